/*
 * Holds the package-scoped permission name used for C2D messaging.
 */
package ru.raldevan.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.raldevan.android.permission.C2D_MESSAGE";
    }
}
