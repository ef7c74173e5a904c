/*
 * City of a message participant, given as an identifier and name pair.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;

public class City {
    @Expose
    public String id;
    @Expose
    public String name;
}
