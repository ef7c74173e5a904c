/*
 * Groups three image variants of an Instagram entry, mapping each snake_case JSON key to a
 * camelCase field through SerializedName.
 */
package ru.raldevan.android.Api.Model.Instagram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Images {
    @SerializedName("low_resolution")
    @Expose
    public LowResolution lowResolution;
    @SerializedName("thumbnail")
    @Expose
    public Thumbnail thumbnail;
    @SerializedName("standard_resolution")
    @Expose
    public StandardResolution standardResolution;

}
