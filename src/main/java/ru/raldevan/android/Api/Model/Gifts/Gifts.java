package ru.raldevan.android.Api.Model.Gifts;

import com.google.gson.annotations.Expose;

/**
 * One catalogue gift with numeric id, cost, category and image link.
 */
public class Gifts {

    @Expose
    public int id;

    @Expose
    public int cost;

    @Expose
    public int category;

    @Expose
    public String image;

}
