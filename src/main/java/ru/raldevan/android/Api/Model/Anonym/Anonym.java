/*
 * JSON model of one anonymous post as sent by the server, with its text, comment and like totals,
 * whether the current user liked or wrote it, a link and an image; toString prints id and text
 * joined by a colon.
 */
package ru.raldevan.android.Api.Model.Anonym;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Anonym implements Serializable {
    @Expose
    public String id;

    @Expose
    public String text;

    @Expose
    @SerializedName("comments_total")
    public int commentsTotal;

    @Expose
    @SerializedName("like_total")
    public int like;

    @Expose
    @SerializedName("liked")
    public boolean isLike;

    @Expose
    public String url;

    @Expose
    public Image image;

    @Expose
    @SerializedName ("my_post")
    public boolean isMyPost;

    @Override
    public String toString() {
        return id+": "+text;
    }
}
