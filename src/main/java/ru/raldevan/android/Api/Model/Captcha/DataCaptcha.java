/*
 * Top-level captcha response wrapping the success payload under data.
 */
package ru.raldevan.android.Api.Model.Captcha;

import com.google.gson.annotations.Expose;

public class DataCaptcha {

    @Expose
    public Data data;
}
