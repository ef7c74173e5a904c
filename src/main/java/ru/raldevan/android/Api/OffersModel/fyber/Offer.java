/*
 * One Fyber offer: title, offer_id, teaser, Thumbnail, link, required_actions and an integer
 * payout; the snake_case keys map to camelCase fields.
 */
package ru.raldevan.android.Api.OffersModel.fyber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {

    @Expose
    public String title;

    @Expose
    @SerializedName("offer_id")
    public int offerId;

    @Expose
    public String teaser;

    @Expose
    public Thumbnail thumbnail;

    @Expose
    public String link;

    @Expose
    @SerializedName("required_actions")
    public String requiredActions;

    @Expose
    public int payout;

}
