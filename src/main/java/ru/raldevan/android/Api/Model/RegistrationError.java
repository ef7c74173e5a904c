/*
 * Registration error body whose nested error object carries a numeric code and a message.
 */
package ru.raldevan.android.Api.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationError {

    @Expose
    @SerializedName("error")
    public Error error;

    public class Error {
        @Expose
        @SerializedName("code")
        public int code;
        @Expose
        @SerializedName("message")
        public String message;
    }
}
