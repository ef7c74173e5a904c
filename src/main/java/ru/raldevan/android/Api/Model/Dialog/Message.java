/*
 * Chat message model read from JSON and also built locally through the nested Builder, holding
 * sender, text, extra photos, gift, wink, sticker, type and creation time. The status field has no
 * Expose and starts at 0, so it can be set on the client. Equality and hashing look only at
 * sender, text and type, so two messages with different times, photos or status still count as
 * equal.
 */
package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Message {
    @Expose
    public From from;

    @Expose
    public String message;

    @Expose
    @SerializedName("additional_photos")
    public ArrayList<String> additionalPhotos = new ArrayList<>();

    @Expose
    public Gift gift;

    @Expose
    public Wink wink;

    @Expose
    public int type;

    @Expose
    @SerializedName("created_time")
    public long createdTime;

    public int status = 0;

    @Expose
    public String sticker_img;


    /**
     * Builder fills one Message in place and build hands back that same object, so setters called
     * after build still change it.
     */
    public static class Builder {
        private Message message;

        public Builder() {
            message = new Message();
            // Stamps local time in milliseconds so a message built without setCreateTime still has
            // a creation time.
            message.createdTime = System.currentTimeMillis();
        }

        public Builder setFrom(From from) {
            message.from = from;
            return this;
        }

        public Builder setMessage(String textMessage) {
            message.message = textMessage;
            return this;
        }

        public Builder setType(Integer type) {
            message.type = type;
            return this;
        }

        /**
         * A null type becomes 0; any other value goes through Integer.valueOf, so text like "3"
         * sets 3 and non-numeric text throws NumberFormatException.
         */
        public Builder setType(String type) {
            if(type == null){
                message.type = 0;
            }else {
                message.type = Integer.valueOf(type);
            }
            return this;
        }

        /**
         * Stores the given list itself, untyped, in place of the default empty list.
         */
        public Builder setAdditionalPhotos(ArrayList additionalPhotos) {
            message.additionalPhotos = additionalPhotos;
            return this;
        }

        public Builder setGift(Gift gift) {
            message.gift = gift;
            return this;
        }

        public Builder setWink(Wink wink) {
            message.wink = wink;
            return this;
        }

        public Builder setCreateTime(Long createTime) {
            message.createdTime = createTime;
            return this;
        }

        public Builder setSticker(String sticker) {
            message.sticker_img = sticker;
            return this;
        }

        public Message build() {
            return message;
        }
    }

    @Override
    public String toString() {
        return "Message{" +
                "message='" + message + '\'' +
                '}';
    }

    /**
     * Compares type first, then sender and text, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message1 = (Message) o;

        if (type != message1.type) return false;
        if (from != null ? !from.equals(message1.from) : message1.from != null) return false;
        if (message != null ? !message.equals(message1.message) : message1.message != null)
            return false;

        return true;
    }

    /**
     * Combines the same fields as equals, for example null sender, null text and type 2 give 31
     * times 0 plus 2, which is 2.
     */
    @Override
    public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
