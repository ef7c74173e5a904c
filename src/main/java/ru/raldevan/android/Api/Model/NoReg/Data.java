/*
 * Payload of an anonymous-user response: a token string and the user it belongs to.
 */
package ru.raldevan.android.Api.Model.NoReg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("user")
    @Expose
    public User user;

}
