/*
 * Quick-chat candidate user, with id, age, gender and name kept as text, plus a photo.
 */
package ru.raldevan.android.Api.Model.FastSpeak;

import com.google.gson.annotations.Expose;

public class User {

    @Expose
    public String id;

    @Expose
    public String age;

    @Expose
    public String gender;

    @Expose
    public String name;

    @Expose
    public Photo photo;
}
