package ru.raldevan.android.Api.Model.NoReg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user the server made for a visitor who skipped registration (/user/gen): its id and the
 * e-mail, gender and age it was made with.
 */
public class User {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("age")
    @Expose
    public Integer age;

}
