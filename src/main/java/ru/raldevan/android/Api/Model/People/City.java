/*
 * City of a person, given as an identifier and name pair.
 */
package ru.raldevan.android.Api.Model.People;

import com.google.gson.annotations.Expose;

public class City {
    @Expose
    public String id;
    @Expose
    public String name;

}
