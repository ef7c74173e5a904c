/*
 * Wraps the list of SMS code options, which is empty by default.
 */
package ru.raldevan.android.Api.Model.SmsCode;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataSms {
    @Expose
    public List<SmsCode> data = new ArrayList<>();
}
