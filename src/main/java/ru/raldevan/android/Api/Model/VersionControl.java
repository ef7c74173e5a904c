/*
 * Version check reply carrying a numeric code and content text.
 */
package ru.raldevan.android.Api.Model;

import com.google.gson.annotations.Expose;

public class VersionControl {
    @Expose
    public int code;

    @Expose
    public String content;
}
