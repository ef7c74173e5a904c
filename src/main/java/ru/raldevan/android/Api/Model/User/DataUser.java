/*
 * Wraps a single User object under the data key.
 */
package ru.raldevan.android.Api.Model.User;

import com.google.gson.annotations.Expose;

public class DataUser {
    @Expose
    public User data;
}
