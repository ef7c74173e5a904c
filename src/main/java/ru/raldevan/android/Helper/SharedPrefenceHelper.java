/*
 * Declares an int preference openAnonymWithMessage, defaulting to 0, for AndroidAnnotations to
 * generate accessors.
 */
package ru.raldevan.android.Helper;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SharedPrefenceHelper {
    @DefaultInt(0)
    int openAnonymWithMessage();
}
