/*
 * Sticker entry whose icon, name and background strings Gson fills from JSON and which moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the three strings in the same order (icon, name, background), because Parcel values are read
 * back by position, not by name. Adding a field means adding it at the same position in both
 * methods.
 */
package ru.raldevan.android.Api.Model.Sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AvailableSticker implements Parcelable {

    @Expose
    public String icon;

    @Expose
    public String name;

    @Expose
    public String background;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.background);
    }

    public AvailableSticker() {
    }

    /**
     * Called only through CREATOR; it reads the strings in exactly the order writeToParcel wrote
     * them, so a mismatch would swap values.
     */
    protected AvailableSticker(Parcel in) {
        this.icon = in.readString();
        this.name = in.readString();
        this.background = in.readString();
    }

    public static final Parcelable.Creator<AvailableSticker> CREATOR = new Parcelable.Creator<AvailableSticker>() {
        @Override
        public AvailableSticker createFromParcel(Parcel source) {
            return new AvailableSticker(source);
        }

        @Override
        public AvailableSticker[] newArray(int size) {
            return new AvailableSticker[size];
        }
    };
}
