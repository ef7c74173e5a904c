/*
 * Holds a nullable timestamp ts and a nullable partner integer, separate from User's inner Info
 * class.
 */
package ru.raldevan.android.Api.Model.User;

import com.google.gson.annotations.Expose;

public class Info {

    @Expose
    public Long ts;

    @Expose
    public Integer partner;
}
