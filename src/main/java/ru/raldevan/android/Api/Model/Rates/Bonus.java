/*
 * Bonus status: an integer received count, coins as a string, and current counters.
 */
package ru.raldevan.android.Api.Model.Rates;

import com.google.gson.annotations.Expose;

public class Bonus {

    @Expose
    public int received;

    @Expose
    public String coins;

    @Expose
    public Current current;
}
