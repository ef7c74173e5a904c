/*
 * Holds a title, a description and an image resource id for one offer. Each setter returns this,
 * so an Offer can be built in one chained expression.
 */
package ru.raldevan.android.Fragment.model;

public class Offer {
    public int imageRes;
    public String descr;
    public String title;

    public Offer setTitle(String name) {
        this.title = name;
        return this;
    }

    public Offer setDescr(String descr) {
        this.descr = descr;
        return this;
    }

    public Offer setImageResource(int image) {
        this.imageRes = image;
        return this;
    }
}
