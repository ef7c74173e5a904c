/*
 * List of geographic entries returned under the data key.
 */
package ru.raldevan.android.Api.Model.Geo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataGeo {

    @Expose
    public List<Geo> data = new ArrayList<>();

}
