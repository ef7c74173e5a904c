/*
 * Declares four AndroidAnnotations shared-preference booleans, each reading true until it is
 * stored otherwise. The annotation processor generates the class that accesses them.
 */
package ru.raldevan.android.Util;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface HelperGuide {
    @DefaultBoolean(true)
    boolean openAnonym();

    @DefaultBoolean(true)
    boolean openTop();

    @DefaultBoolean(true)
    boolean openMenu();

    @DefaultBoolean(true)
    boolean openFastSpeak();
}
