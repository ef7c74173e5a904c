/*
 * One page of a dialog: paging info, the messages and attached questions; both lists start empty
 * so a response without them still yields lists.
 */
package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataDialog {
    @Expose
    public Pagination pagination;

    @Expose
    public List<Message> data = new ArrayList<>();

    @Expose
    public List<Question> questions = new ArrayList<>();
}
