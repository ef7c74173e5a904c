/*
 * Three sizes of a person's photo: thumb, picture and original.
 */
package ru.raldevan.android.Api.Model.People;

import com.google.gson.annotations.Expose;

public class Photo {
    @Expose
    public String thumb;
    @Expose
    public String picture;
    @Expose
    public String original;

}
