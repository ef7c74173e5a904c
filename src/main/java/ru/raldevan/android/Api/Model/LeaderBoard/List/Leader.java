/*
 * One row of a leaderboard list, giving user id, name, city, photo and an integer total.
 */
package ru.raldevan.android.Api.Model.LeaderBoard.List;

import com.google.gson.annotations.Expose;

import ru.raldevan.android.Api.Model.User.Photo;

public class Leader {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String city;

    @Expose
    public Photo photo;

    @Expose
    public int total;

}
