/*
 * Top-level Fyber response: code and message, count and pages, app Information, and the offer
 * list, which starts empty.
 */
package ru.raldevan.android.Api.OffersModel.fyber;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class FyberApi {

    @Expose
    public String code;

    @Expose
    public String message;

    @Expose
    public int count;

    @Expose
    public int pages;

    @Expose
    public Information information;

    @Expose
    public List<Offer> offers = new ArrayList<>();

}
