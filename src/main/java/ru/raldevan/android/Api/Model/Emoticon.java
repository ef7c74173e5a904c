package ru.raldevan.android.Api.Model;

/**
 * Pairs large and small drawable resource ids with the text code of one emoticon.
 */
public class Emoticon {
    public int resIdBig;
    public int resIdSmall;
    public String text;

    public Emoticon(int resIdBig, int resIdSmall, String text) {
        this.resIdBig = resIdBig;
        this.resIdSmall = resIdSmall;
        this.text = text;
    }
}
