/*
 * Wraps the "data" array of UserResponse entries; the list starts empty.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DataVisitors {

    @Expose
    public ArrayList<UserResponse> data = new ArrayList<>();

}
