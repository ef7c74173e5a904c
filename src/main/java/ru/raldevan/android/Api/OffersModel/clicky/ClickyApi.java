/*
 * Top-level Gson model of a Clicky offers response: the offer list, which starts empty, plus
 * status, available and count totals, and the page index and page count.
 */
package ru.raldevan.android.Api.OffersModel.clicky;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ClickyApi {

    @Expose
    public List<Offer> offers = new ArrayList<>();

    @Expose
    public String status;

    @Expose
    public int available;

    @Expose
    public int count;

    @Expose
    public int pageindex;

    @Expose
    public int pagecount;

}
