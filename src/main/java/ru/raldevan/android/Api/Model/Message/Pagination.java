/*
 * Paging state for message lists: offset, limit and whether more pages exist.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pagination {

    @Expose
    public Integer offset;
    /**
     * limit is held as a String while offset is an Integer.
     */
    @Expose
    public String limit;
    @SerializedName("has_more")
    @Expose
    public Boolean hasMore;


    /**
     * Omits the class name and braces, so it reads inline inside DataMessage's toString.
     */
    @Override
    public String toString() {
        return "offset=" + offset +
                ", limit=" + limit +
                ", hasMore=" + hasMore;
    }
}
