/*
 * A single leaderboard entry: user id and name, integer rank position, photo and integer total;
 * the photo reuses the User photo model.
 */
package ru.raldevan.android.Api.Model.LeaderBoard;

import com.google.gson.annotations.Expose;

import ru.raldevan.android.Api.Model.User.Photo;

public class Data {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public int position;

    @Expose
    public Photo photo;

    @Expose
    public int total;
}
