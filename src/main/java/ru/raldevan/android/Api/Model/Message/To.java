/*
 * Recipient side of a conversation, with age, photo, city and online flag.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class To {

    @Expose
    public String name;

    @Expose
    public String age;

    @Expose
    public Photo photo;

    @Expose
    public City city;
    /**
     * Despite the blank line, this annotation applies to isOnline below and maps the is_online
     * key.
     */
    @SerializedName("is_online")

    @Expose
    public Boolean isOnline;

    @Expose
    public String id;

    /**
     * Prints only id and name, leaving out age, photo, city and online state.
     */
    @Override
    public String toString() {
        return "To{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
