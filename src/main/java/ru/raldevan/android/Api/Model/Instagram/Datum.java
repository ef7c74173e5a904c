/*
 * One Instagram media entry in a response, carrying only its image variants.
 */
package ru.raldevan.android.Api.Model.Instagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("images")
    @Expose
    public Images images;

}
