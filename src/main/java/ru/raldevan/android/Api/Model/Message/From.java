/*
 * Sender side of a conversation.
 */
package ru.raldevan.android.Api.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class From {

    @Expose
    public String name;
    /**
     * age and id are typed Object, so Gson accepts any JSON type here, and numbers arrive as
     * Double.
     */
    @Expose
    public Object age;
    @Expose
    public Photo photo;
    @SerializedName("is_online")
    @Expose
    public Boolean isOnline;
    @Expose
    public Object id;

}
