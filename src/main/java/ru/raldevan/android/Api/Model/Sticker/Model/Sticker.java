/*
 * Sticker with an integer id and big and small string fields.
 */
package ru.raldevan.android.Api.Model.Sticker.Model;

import com.google.gson.annotations.Expose;

public class Sticker {

    @Expose
    public int id;

    @Expose
    public String big;

    @Expose
    public String small;

}
