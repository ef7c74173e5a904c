/*
 * Gson model of a visitor's profile; age() turns the raw age string into a localized plural phrase
 * and falls back to the raw string.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class User {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public Photo photo;

    @Expose
    public String age;

    @Expose
    public Gift gift;

    @Expose
    @SerializedName("is_online")
    public Boolean isOnline;

    @Expose
    @SerializedName("photos_count")
    public int photoCount = 0;

    public String age() {
        /**
         * Parse age to plural string from plurals.xml
         */
        try {
            // Integer.valueOf parses age for both the plural quantity and the format argument; a
            // null or non-numeric age, or any other failure, returns age unchanged.
            return String.valueOf(RaldevanApp.pluralResources.getQuantityString(R.plurals.agePlural, Integer.valueOf(age), Integer.valueOf(age)));
        } catch (Exception e) {
            return age;
        }
    }
}
