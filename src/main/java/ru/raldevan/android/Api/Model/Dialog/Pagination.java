package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging info for a dialog page; boxed types stay null when a key is missing.
 */
public class Pagination {

    @Expose
    public Integer offset;

    @Expose
    public Integer limit;

    @Expose
    @SerializedName("has_more")
    public Boolean hasMore;
}
