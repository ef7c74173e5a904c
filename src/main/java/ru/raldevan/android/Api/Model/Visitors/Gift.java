/*
 * Gson model of a gift with an id, an image string and a nested From object holding the sender's
 * id and name.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;

public class Gift {

    @Expose
    public String id;

    @Expose
    public String image;

    public class From {

        @Expose
        public String id;

        @Expose
        public String name;

    }

    @Expose
    public From from;

}
