package ru.raldevan.android.Util;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class HelperGuide_
    extends SharedPreferencesHelper
{


    public HelperGuide_(Context context) {
        // The file name depends on the Context's class, so different Context classes open
        // different files and don't see each other's flags. For package "ru.raldevan.android" and
        // context class "ru.raldevan.android.MainActivity", the file is "MainActivity_HelperGuide".
        // Mode 0 is MODE_PRIVATE.
        super(context.getSharedPreferences(getLocalClassName(context)+"_HelperGuide", 0));
    }

    public HelperGuide_.HelperGuideEditor_ edit() {
        return new HelperGuide_.HelperGuideEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        // The '.' check strips only a true package prefix. A class in "ru.raldevan.androidX" keeps
        // its full name, and so does a class outside the package.
        if ((className.startsWith(packageName)) && (className.length() > packageLen) && (className.charAt(packageLen) == '.')) {
            className = className.substring((packageLen + 1));
        }
        return className;
    }

    /**
     * Reading a flag that was never written returns true.
     */
    public BooleanPrefField openAnonym() {
        return booleanField("openAnonym", true);
    }

    public BooleanPrefField openTop() {
        return booleanField("openTop", true);
    }

    public BooleanPrefField openMenu() {
        return booleanField("openMenu", true);
    }

    public BooleanPrefField openFastSpeak() {
        return booleanField("openFastSpeak", true);
    }


    public static final class HelperGuideEditor_
        extends EditorHelper<HelperGuide_.HelperGuideEditor_>
    {


        /**
         * The constructor is package-private, so callers get an editor through edit().
         */
        HelperGuideEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<HelperGuide_.HelperGuideEditor_> openAnonym() {
            return booleanField("openAnonym");
        }

        public BooleanPrefEditorField<HelperGuide_.HelperGuideEditor_> openTop() {
            return booleanField("openTop");
        }

        public BooleanPrefEditorField<HelperGuide_.HelperGuideEditor_> openMenu() {
            return booleanField("openMenu");
        }

        public BooleanPrefEditorField<HelperGuide_.HelperGuideEditor_> openFastSpeak() {
            return booleanField("openFastSpeak");
        }

    }

}
