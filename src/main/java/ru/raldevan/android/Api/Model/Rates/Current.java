/*
 * Three integer counters for the current bonus: single, group and progress.
 */
package ru.raldevan.android.Api.Model.Rates;

import com.google.gson.annotations.Expose;

public class Current {

    @Expose
    public int single;

    @Expose
    public int group;

    @Expose
    public int progress;
}
