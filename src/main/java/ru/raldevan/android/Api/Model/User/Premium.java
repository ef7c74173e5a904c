/*
 * Premium status: an enabled flag, false by default, and a long value named to.
 */
package ru.raldevan.android.Api.Model.User;

public class Premium {

    public boolean enabled = false;

    public long to;
}
