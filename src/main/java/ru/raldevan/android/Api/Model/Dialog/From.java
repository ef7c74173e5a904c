package ru.raldevan.android.Api.Model.Dialog;

import com.google.gson.annotations.Expose;

/**
 * Sender of a message. The id is kept as a string, as the server sends it; photo is never null,
 * so a message built locally can take the sender's thumb at once. Two senders are equal when
 * their ids are.
 */
public class From {

    @Expose
    public String id;

    @Expose
    public Photo photo = new Photo();

    public From() {
    }

    public From(Integer id) {
        this.id = String.valueOf(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        From from = (From) o;
        return id != null ? id.equals(from.id) : from.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
