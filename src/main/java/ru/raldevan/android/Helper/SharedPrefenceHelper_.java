package ru.raldevan.android.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SharedPrefenceHelper_
    extends SharedPreferencesHelper {

    public SharedPrefenceHelper_(Context context) {
        super(context.getSharedPreferences(getLocalClassName(context) +"_SharedPrefenceHelper", Context.MODE_PRIVATE));
    }

    public SharedPrefenceHelperEditor_ edit() {
        return new SharedPrefenceHelperEditor_(getSharedPreferences());
    }

    public static final class SharedPrefenceHelperEditor_
        extends EditorHelper<SharedPrefenceHelperEditor_> {

        SharedPrefenceHelperEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<SharedPrefenceHelperEditor_> openAnonymWithMessage() {
            return intField("openAnonymWithMessage");
        }

    }

    private static String getLocalClassName(Context context) {
        String pkg = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = pkg.length();
        if (!className.startsWith(pkg) || className.length() <= packageLen 
            || className.charAt(packageLen) != '.') {
            return className;
        }
        return className.substring(packageLen + 1);
    }

    public IntPrefField openAnonymWithMessage() {
        return intField("openAnonymWithMessage", 0);
    }

}
