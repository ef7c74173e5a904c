/*
 * Wraps the list of stickers under data, empty when the key is absent.
 */
package ru.raldevan.android.Api.Model.Sticker.Model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class StickerResponse {

    @Expose
    public List<Sticker> data = new ArrayList<>();

}
