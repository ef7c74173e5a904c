/*
 * Gift attached to a message, identified by id with an image.
 */
package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

public class Gift {

    @Expose
    public String id;

    @Expose
    public String image;
}
