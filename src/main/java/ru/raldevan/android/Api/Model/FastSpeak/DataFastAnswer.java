/*
 * Response to a quick answer, holding only a true or false result.
 */
package ru.raldevan.android.Api.Model.FastSpeak;

import com.google.gson.annotations.Expose;

public class DataFastAnswer {

    @Expose
    public boolean data;

}
