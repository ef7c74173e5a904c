/*
 * Response wrapper placing the counters object under the data key.
 */
package ru.raldevan.android.Api.Model.Counters;

import com.google.gson.annotations.Expose;

public class CountersResponse {
    @Expose
    public Counters data;
}
