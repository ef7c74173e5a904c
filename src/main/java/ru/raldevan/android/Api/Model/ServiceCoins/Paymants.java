/*
 * Payment entry with a nullable integer cost and a string id.
 */
package ru.raldevan.android.Api.Model.ServiceCoins;

import com.google.gson.annotations.Expose;

public class Paymants {
    @Expose
    public Integer cost;
    @Expose
    public String id;
}
