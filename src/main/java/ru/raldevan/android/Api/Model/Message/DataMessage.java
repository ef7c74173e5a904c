/*
 * One page of conversation entries read from JSON, together with its paging state.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataMessage {

    @Expose
    public Pagination pagination;
    @Expose
    public List<UserProfile> data = new ArrayList<>();

    /**
     * Output nests Pagination's bare field list and each UserProfile's own toString inside the
     * braces.
     */
    @Override
    public String toString() {
        return "DataMessage{" +
                "pagination=" + pagination +
                ", data=" + data +
                '}';
    }
}
