package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

/**
 * Full and thumbnail picture links for a dialog photo.
 */
public class Photo {

    @Expose
    public String picture;

    @Expose
    public String thumb;
}
