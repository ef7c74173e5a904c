/*
 * Sends Google Analytics events and screen views through the tracker that RaldevanApp supplies.
 * The static app field is set only by the private constructor, so getInstance must have run once
 * before sendEvent or setScreenName is called.
 */
package ru.raldevan.android.Util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.raldevan.android.RaldevanApp;

public class AnalyticUtils {
    private static RaldevanApp app;

    private AnalyticUtils(final Context context) {
        app = (RaldevanApp) context.getApplicationContext();
    }

    private static AnalyticUtils analyticUtils;

    public static AnalyticUtils getInstance(final Context context) {
        // Lazy singleton without synchronization; the context from the first call is the one kept.
        if (analyticUtils == null) analyticUtils = new AnalyticUtils(context);
        return analyticUtils;
    }

    public static void sendEvent(String category, String action, String label) {
        Tracker tracker = app.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void setScreenName(String name) {
        Tracker tracker = app.getTracker();

        tracker.setScreenName(name);

        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, RaldevanApp.partnerId.toString())  //partner
                .build());
    }
}
