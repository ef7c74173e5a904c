/*
 * Gson wrapper whose "data" array holds Photo items; an absent key leaves an empty list.
 */
package ru.raldevan.android.Api.Model.User.Photos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Api.Model.User.Photo;

public class DataPhotos {

    @Expose
    public List<Photo> data = new ArrayList<>();

}
