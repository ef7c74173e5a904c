package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

/**
 * Question shown in a dialog, with id, text and image.
 */
public class Question {

    @Expose
    public String id;

    @Expose
    public String text;

    @Expose
    public String image;
}
