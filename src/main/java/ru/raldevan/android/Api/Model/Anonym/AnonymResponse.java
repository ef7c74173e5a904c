/*
 * Wraps a list of anonymous posts under the data key of a response.
 */
package ru.raldevan.android.Api.Model.Anonym;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AnonymResponse {
    @Expose
    public List<Anonym> data = new ArrayList<>();
}
