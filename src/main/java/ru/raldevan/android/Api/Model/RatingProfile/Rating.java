/*
 * Gson-mapped rating entry holding a day value, a total count and three string fields.
 */
package ru.raldevan.android.Api.Model.RatingProfile;

import com.google.gson.annotations.Expose;

public class Rating {

    @Expose
    public long day;

    @Expose
    public int total;

    @Expose
    public String st1;

    @Expose
    public String st2;

    @Expose
    public String st3;

}
