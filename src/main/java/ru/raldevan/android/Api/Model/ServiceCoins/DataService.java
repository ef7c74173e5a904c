/*
 * Wraps a single payment entry, cost and id, under the data key.
 */
package ru.raldevan.android.Api.Model.ServiceCoins;

import com.google.gson.annotations.Expose;

public class DataService {

    @Expose
    public Paymants data;
}
