/*
 * Wraps the "data" array of Wink items; the list starts empty.
 */
package ru.raldevan.android.Api.Model.Winks;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataWinks {

    @Expose
    public List<Wink> data = new ArrayList<>();

}
