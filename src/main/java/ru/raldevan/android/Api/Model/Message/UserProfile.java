/*
 * One conversation entry: sender, recipient, last message text, read flag and update time, plus a
 * type read from JSON and a separate locally set typeArrow.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    /**
     * Three integer type codes, 0, 1 and 2.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_ADS = 1;
    public static final int TYPE_TOP = 2;

    @Expose
    public From from;
    @SerializedName("updated_time")
    @Expose
    public int updatedTime;
    @SerializedName("is_read")
    @Expose
    public int isRead;
    @SerializedName("last_message")
    @Expose
    public String lastMessage;
    @Expose
    public To to;
    @Expose
    public String id;
    @Expose
    public int type;


    /**
     * Not annotated like the other fields; it defaults to 0, equal to TYPE_MESSAGE, and is changed
     * through withType.
     */
    public int typeArrow = 0;


    @Override
    public String toString() {
        return "UserProfile{" +
                "to=" + to +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", typeArrow='" + typeArrow + '\'' +
                '}';
    }

    /**
     * Writes typeArrow, not the JSON-read type field, and returns this for chaining; for example,
     * new UserProfile().withType(TYPE_ADS) leaves typeArrow at 1 and type at 0.
     */
    public UserProfile withType(int type) {
        this.typeArrow = type;
        return this;
    }
}
