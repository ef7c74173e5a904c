/*
 * Single-method callback that reports that a blur operation has finished.
 */
package ru.raldevan.android.Util.blur;

public interface OnBlurCompleteListener {

    void onBlurComplete();


}
