/*
 * Plain list of User models under data; it is empty rather than null when the key is absent.
 */
package ru.raldevan.android.Api.Model.Peoples;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Api.Model.User.User;

public class DataPeoples {

    @Expose
    public List<User> data = new ArrayList<>();
}
