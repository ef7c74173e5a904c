// Stand-in for the Yandex Metrica SDK, which is not served here with the API the app calls:
// accepts the calls and sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
