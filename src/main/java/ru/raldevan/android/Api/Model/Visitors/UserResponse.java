/*
 * One visitor entry: an id, the visiting User, and "is_new", which stays false when the key is
 * absent.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @Expose
    public String id;

    @Expose
    public User user;

    @Expose
    @SerializedName("is_new")
    public Boolean isNew = false;

}
