/*
 * Geographic entry with id, code and a name that defaults to empty.
 */
package ru.raldevan.android.Api.Model.Geo;

import com.google.gson.annotations.Expose;

public class Geo {

    @Expose
    public String id;

    @Expose
    public String code;

    @Expose
    public String name = "";
}
