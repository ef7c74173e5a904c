// Stand-in for Crashlytics, which is not served here: accepts the calls and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {
    }
}
