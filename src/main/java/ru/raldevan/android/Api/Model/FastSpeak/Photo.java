/*
 * Full and thumbnail picture links for a quick-chat user.
 */
package ru.raldevan.android.Api.Model.FastSpeak;

import com.google.gson.annotations.Expose;

public class Photo {

    @Expose
    public String picture;

    @Expose
    public String thumb;
}
