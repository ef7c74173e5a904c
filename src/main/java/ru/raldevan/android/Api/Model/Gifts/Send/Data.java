/*
 * Gson model for the data of a sent gift: its identifier and the sender.
 */
package ru.raldevan.android.Api.Model.Gifts.Send;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    public From from;

    @Expose
    public String id;

}
