/*
 * Gift response whose data shape is left generic as Object.
 */
package ru.raldevan.android.Api.Model.Gifts;

import com.google.gson.annotations.Expose;

public class DataGift {

    @Expose
    public Object data;
}
