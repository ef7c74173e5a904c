/*
 * Login result payload holding the session token and the user id, read from user_id.
 */
package ru.raldevan.android.Api.Model.Autorization;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @Expose
    public String token;

    @Expose
    @SerializedName ("user_id")
    public String userId;
}
