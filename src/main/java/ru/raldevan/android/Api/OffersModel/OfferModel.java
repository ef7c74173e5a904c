/*
 * Plain holder of an offer's display strings; it carries no Gson annotations.
 */
package ru.raldevan.android.Api.OffersModel;

public class OfferModel {

    public String name;
    public String description;
    public String price;

    public String work;
    public String icon;
    public String link;

}
