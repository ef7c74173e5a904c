/*
 * One SuperSonik offer: id, reward amount and text, disclaimer, compatibility string, and a
 * Creative list that starts empty; JSON keys match the field names.
 */
package ru.raldevan.android.Api.OffersModel.superSonik;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Offer {

    @Expose
    public int offerId;

    @Expose
    public int rewards;

    @Expose
    public String rewardsText;

    @Expose
    public String disclaimer;

    @Expose
    public String iPhoneCompatibility;

    @Expose
    public List<Creative> creatives = new ArrayList<>();

}
