/*
 * Top-level Instagram response: a pagination object plus the list of media entries.
 */
package ru.raldevan.android.Api.Model.Instagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InstagramResponse {

    @SerializedName("pagination")
    @Expose
    public Pagination pagination;
    /**
     * Starts as an empty list, so it stays non-null when the data key is absent.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = new ArrayList<>();

}
