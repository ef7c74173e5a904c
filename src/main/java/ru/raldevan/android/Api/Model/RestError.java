/*
 * Generic error reply with a numeric code and data text.
 */
package ru.raldevan.android.Api.Model;

import com.google.gson.annotations.Expose;

public class RestError {
    @Expose
    public int code;

    @Expose
    public String data;
}
