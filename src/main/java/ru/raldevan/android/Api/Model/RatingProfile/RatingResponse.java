/*
 * Wraps rating entries under the data key; the list stays empty when JSON omits it.
 */
package ru.raldevan.android.Api.Model.RatingProfile;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RatingResponse {

    @Expose
    public List<Rating> data = new ArrayList<>();

}
