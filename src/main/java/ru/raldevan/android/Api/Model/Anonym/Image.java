/*
 * Image colour and avatar number for a post, with defaults when absent.
 */
package ru.raldevan.android.Api.Model.Anonym;

import com.google.gson.annotations.Expose;

public class Image {
    @Expose
    public String color = "#ffa726";

    @Expose
    public int avatar_id = 1;
}
