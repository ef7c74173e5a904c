package ru.raldevan.android.Api.Model.Gifts.Send;

import com.google.gson.annotations.Expose;

/**
 * Сбор данных об ответе подарка
 * Связоно с API
 */

public class DataGiftAnswer {
    /**
     * Gson fills this from the "data" key and leaves it null if absent.
     */
    @Expose
    public Data data;

}
