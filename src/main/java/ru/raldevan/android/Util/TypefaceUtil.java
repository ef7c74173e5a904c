package ru.raldevan.android.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets fonts shipped in assets (e.g. "Roboto-Regular.ttf") on text views. Each file is loaded
 * once and kept, since list rows ask for the same fonts again and again.
 */
public class TypefaceUtil {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void setTypeFace(Context context, TextView textView, String fontFile) {
        Typeface typeface;
        synchronized (typefaces) {
            typeface = typefaces.get(fontFile);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontFile);
                typefaces.put(fontFile, typeface);
            }
        }
        textView.setTypeface(typeface);
    }
}
