/*
 * Settings payload mapping disabled_notifications to a string, which keeps the value "0" when the
 * key is absent.
 */
package ru.raldevan.android.Api.Model.Settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @Expose
    @SerializedName("disabled_notifications")
    public String disabledNotifications = "0";

}
