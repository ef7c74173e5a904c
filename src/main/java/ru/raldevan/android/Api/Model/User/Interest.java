/*
 * Serializable interest with an id, name, parent id and a mutable isChecked flag; the fixed
 * serialVersionUID keeps stored serialized forms readable when the class changes.
 */
package ru.raldevan.android.Api.Model.User;

import java.io.Serializable;

public class Interest implements Serializable {
    private static final long serialVersionUID = 878169973466194569L;
    public int id;
    public String name;
    public int parent;
    public boolean isChecked;
}
