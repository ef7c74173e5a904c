/*
 * Picture and thumbnail strings for a message participant's photo.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;

public class Photo {


    @Expose
    public String picture;
    @Expose
    public String thumb;

}
