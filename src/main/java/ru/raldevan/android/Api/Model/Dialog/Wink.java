package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

/**
 * Wink attached to a message, identified by id with an image.
 */
public class Wink {

    @Expose
    public String id;

    @Expose
    public String image;
}
