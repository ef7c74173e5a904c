/*
 * Catalogue of gifts returned under the data key.
 */
package ru.raldevan.android.Api.Model.Gifts;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataGifts {
    @Expose
    public List<Gifts> data = new ArrayList<>();

}
