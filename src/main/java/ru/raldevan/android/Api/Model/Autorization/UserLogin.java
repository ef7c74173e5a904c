/*
 * Top-level login response wrapping the token and user id payload.
 */
package ru.raldevan.android.Api.Model.Autorization;

import com.google.gson.annotations.Expose;

public class UserLogin {
    @Expose
    public Data data;
}
