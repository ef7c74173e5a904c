/*
 * Wraps one settings Data object under the data key.
 */
package ru.raldevan.android.Api.Model.Settings;

import com.google.gson.annotations.Expose;

public class DataSettings {

    @Expose
    public Data data;
}
