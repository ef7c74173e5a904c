/*
 * Gift record with an id, the sending User, an image and a price kept as a string.
 */
package ru.raldevan.android.Api.Model.User;

public class Gift {

    public String id;
    public User from;
    public String image;
    public String price;
}
