/*
 * One SMS option: an integer number, a text string, and nullable integer coins, price and days,
 * all marked for Gson.
 */
package ru.raldevan.android.Api.Model.SmsCode;

import com.google.gson.annotations.Expose;

public class SmsCode {
    @Expose
    public Integer number;
    @Expose
    public String text;
    @Expose
    public Integer coins;
    @Expose
    public Integer price;
    @Expose
    public Integer days;
}
