/*
 * Gson model of a gift sender, holding its identifier and display name.
 */
package ru.raldevan.android.Api.Model.Gifts.Send;

import com.google.gson.annotations.Expose;

public class From {

    @Expose
    public String id;

    @Expose
    public String name;
}
