/*
 * Generic response whose data list holds untyped entries.
 */
package ru.raldevan.android.Api.Model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ServiceResponse {
    @Expose
    public List<Object> data = new ArrayList<>();

}
