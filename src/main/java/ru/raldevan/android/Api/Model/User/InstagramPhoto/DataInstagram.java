/*
 * Gson wrapper for a response whose "data" array holds Photo items; the list starts empty if the
 * key is absent.
 */
package ru.raldevan.android.Api.Model.User.InstagramPhoto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Api.Model.User.Photo;

public class DataInstagram {

    @Expose
    public List<Photo> data = new ArrayList<>();

}
