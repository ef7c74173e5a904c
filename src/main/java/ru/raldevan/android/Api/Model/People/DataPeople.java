/*
 * One page of people, with pagination and an open flag that defaults to false.
 */
package ru.raldevan.android.Api.Model.People;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataPeople {

    @Expose
    public Pagination pagination;

    @Expose
    public List<People> data = new ArrayList<>();

    @Expose
    public Boolean open = false;


    /**
     * Non-static inner class whose package-private fields carry no Expose annotation, unlike the
     * fields of the outer class.
     */
    public class Pagination {
        int offset;
        int limit;
        boolean has_more;
    }
}
