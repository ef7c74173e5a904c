/*
 * Wraps the available stickers as an ArrayList under data, empty by default.
 */
package ru.raldevan.android.Api.Model.Sticker;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AvailableStickerResponse {

    @Expose
    public ArrayList<AvailableSticker> data = new ArrayList<>();
}
