/*
 * Gson model of one Clicky offer; @SerializedName maps snake_case JSON keys such as offer_id and
 * caps_daily to camelCase fields.
 */
package ru.raldevan.android.Api.OffersModel.clicky;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {

    @Expose
    @SerializedName("offer_id")
    public int offerId;

    /**
     * The four caps values are kept as strings, so any numeric use must parse them first.
     */
    @Expose
    @SerializedName("caps_daily")
    public String capsDaily;

    @Expose
    @SerializedName("caps_daily_remaining")
    public String capsDailyRemaining;

    @Expose
    @SerializedName("caps_total")
    public String capsTotal;

    @Expose
    @SerializedName("caps_total_remaining")
    public String capsTotalRemaining;

    @Expose
    public String icon;

    @Expose
    @SerializedName("app_id")
    public String appId;

    @Expose
    public String name;

    @Expose
    public String description;

    /**
     * Typed Object, so Gson keeps whatever JSON arrives here in its generic form: a String, a
     * Double for numbers, a map or a list; expirationDate works the same way.
     */
    @Expose
    @SerializedName("description_lang")
    public Object descriptionLang;

    @Expose
    public String type;

    @Expose
    @SerializedName("offer_model")
    public String offerModel;

    @Expose
    public float payout;

    @Expose
    public String link;

    @Expose
    public String free;

    @Expose
    @SerializedName("offer_type")
    public String offerType;

    @Expose
    public String instructions;

    @Expose
    @SerializedName("expiration_date")
    public Object expirationDate;

    @Expose
    @SerializedName("traffic_type")
    public String trafficType;
}
