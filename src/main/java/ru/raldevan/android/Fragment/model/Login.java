/*
 * Holds a title and an image resource id. Both setters return this, so they can be chained.
 */
package ru.raldevan.android.Fragment.model;

public class Login {

    public String title;
    public int imageRes;

    public Login setName(String name) {
        this.title = name;
        return this;
    }

    public Login setImageResource(int image) {
        this.imageRes = image;
        return this;
    }
}
