/*
 * Plain badge record with id, title, info and image strings and an int level.
 */
package ru.raldevan.android.Api.Model.User;

public class Badge {

    public String id;
    public String title;
    public String info;
    public String image;
    public int level;
}
