/*
 * Rates response with an untyped data field, read as generic objects, plus a bonus.
 */
package ru.raldevan.android.Api.Model.Rates;

import com.google.gson.annotations.Expose;

public class DataRates {

    @Expose
    public Object data;

    @Expose
    public Bonus bonus;
}
