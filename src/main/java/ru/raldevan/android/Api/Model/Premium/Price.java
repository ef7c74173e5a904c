/*
 * One purchasable premium option, with id, type, sum, title, texts, an SMS text and numeric
 * fields.
 */
package ru.raldevan.android.Api.Model.Premium;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Price {

    @Expose
    public String id;


    @Expose
    public String type;


    @Expose
    public String sum;


    @Expose
    public String title;


    @Expose
    public String text_html;


    @Expose
    public String text;

    @Expose
    public int number ;

    @SerializedName("sms_text")
    @Expose
    public String smsText;

    @Expose
    public String cpd;

    /**
     * Stays 0 when the econ key is missing.
     */
    @Expose
    public int econ = 0;

    @Expose
    public String perday;




    /**
     * Local selection state: it defaults to false and has no Expose annotation.
     */
    public boolean isChecked = false;

}
