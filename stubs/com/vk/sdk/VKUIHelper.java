// Stand-in for the VK SDK, which is not served here with the API the app calls: keeps the
// activity that VK sign-in runs from.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class VKUIHelper {
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void onCreate(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public static void onResume(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public static void onDestroy(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }

    /**
     * The stand-in's sign-in starts no activity, so there is no result of its own to take.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    static Activity getTopActivity() {
        return topActivity.get();
    }
}
