/*
 * Bonus amount response; only bonus carries Expose, label and text do not.
 */
package ru.raldevan.android.Api.Model;

import com.google.gson.annotations.Expose;

public class Bonus {
    @Expose
    public int bonus;
    public String label;
    public String text;
}
