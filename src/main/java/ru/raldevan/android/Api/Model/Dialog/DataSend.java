/*
 * Response to sending a message, returning the stored message under data.
 */
package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

public class DataSend {
    @Expose
    public Message data;
}
