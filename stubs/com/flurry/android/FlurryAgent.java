// Stand-in for the Flurry SDK, which is not served here: accepts the calls and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setGender(byte gender) {
    }

    public static void setAge(int age) {
    }

    public static void init(Context context, String apiKey) {
    }
}
