/*
 * Premium price options plus two flags, sub and open_google, each left false when the JSON omits
 * it.
 */
package ru.raldevan.android.Api.Model.Premium;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PriceData {

    @Expose
    public List<Price> price = new ArrayList<>();

    @Expose
    public boolean sub = false;

    @Expose
    public boolean open_google = false;
}
