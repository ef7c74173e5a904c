/*
 * Declares one callback, onBackClick, for reacting to back presses.
 */
package ru.raldevan.android.Fragment.feature;

public interface IOnBackPressListener {
    void onBackClick();
}
