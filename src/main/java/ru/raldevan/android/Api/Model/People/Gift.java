/*
 * A gift attached to a person: id, sender as a User, price and image, with every field except the
 * sender held as a string.
 */
package ru.raldevan.android.Api.Model.People;

import com.google.gson.annotations.Expose;

import ru.raldevan.android.Api.Model.User.User;

public class Gift {

    @Expose
    public String id;
    @Expose
    public User from;
    @Expose
    public String price;
    @Expose
    public String image;


}
