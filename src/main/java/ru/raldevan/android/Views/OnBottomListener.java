/*
 * Two-method callback: onBottom passes no data, and onFirstItem passes a boolean flag to the
 * implementer.
 */
package ru.raldevan.android.Views;

public interface OnBottomListener {

    void onBottom();

    void onFirstItem(boolean isFirst);
}
