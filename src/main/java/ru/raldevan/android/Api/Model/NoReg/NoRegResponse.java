package ru.raldevan.android.Api.Model.NoReg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Сбор данных об ответе анонимного пользователя
 * Связоно с API
 */

public class NoRegResponse {
    /**
     * Null when the answer has no "data" key; check it before use.
     */
    @SerializedName("data")
    @Expose
    public Data data;

}
