/*
 * One creative of a SuperSonik offer: its id, title, description, Image and url string.
 */
package ru.raldevan.android.Api.OffersModel.superSonik;

import com.google.gson.annotations.Expose;

public class Creative {

    @Expose
    public String creativeId;

    @Expose
    public String title;

    @Expose
    public String description;

    @Expose
    public Image image;

    @Expose
    public String url;

}
