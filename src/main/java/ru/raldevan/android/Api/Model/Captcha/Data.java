/*
 * Captcha check payload carrying a success value kept as text.
 */
package ru.raldevan.android.Api.Model.Captcha;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    public String success;
}
