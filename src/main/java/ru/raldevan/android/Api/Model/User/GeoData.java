/*
 * Geographic entry whose toString shows its code, falling back to name when code is null.
 */
package ru.raldevan.android.Api.Model.User;

public class GeoData {
    public int id;
    public String name;
    public String code;

    @Override
    public String toString() {
        return code != null ? code : name;
    }
}
