// Stand-in for the Tapjoy SDK, which is not served here: no offer wall can be reached, so none
// is shown, and events are accepted and sent nowhere.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void trackEvent(String category, String name, long value) {
    }

    public static void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
    }
}
