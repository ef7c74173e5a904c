/*
 * Quick-chat setup: question texts, candidate users, gender and bonus, each with a default when
 * the key is absent.
 */
package ru.raldevan.android.Api.Model.FastSpeak;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DataFastSpeak {
    @Expose
    public List<String> questions = new ArrayList<>();

    @Expose
    public List<User> users = new ArrayList<>();

    @Expose
    public String gender = "male";

    @Expose
    public Integer bonus = 0;

}
