/*
 * Paging info for a list response; offset and limit arrive as strings, and "has_more" maps to
 * hasMore.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pagination {

    @Expose
    public String offset;

    @Expose
    public String limit;

    @Expose
    @SerializedName("has_more")
    public Boolean hasMore;

}
