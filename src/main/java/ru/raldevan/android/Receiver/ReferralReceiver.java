/*
 * Parses an install referrer broadcast into key=value pairs, reports utm_source as an analytics
 * event, and derives a partner id. The id comes from utm_partner, then from a fixed mapping of
 * four utm_source values, then from a partner_<digits> match, each source overriding the one
 * before. A missing id becomes "0", an all-digit id is saved through PreferenceManagerUtils, and
 * utm_channel is stored in app preferences as channel.
 */
package ru.raldevan.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class ReferralReceiver extends BroadcastReceiver {
    private RaldevanApp app;

    private static final String TAG = "ReferralReceiver";
    private static final boolean LOGThumbler = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        app = (RaldevanApp) context.getApplicationContext();
        Bundle extras;
        Log.d(TAG, "Referral Receiver start");

        extras = intent.getExtras();
        if (extras != null) {
            // LOGThumbler is a constant true, so every extra is always written at error level.
            if (LOGThumbler) Log.e(TAG, "Extras:");
            for (String key : extras.keySet()) {
                if (LOGThumbler) Log.e(TAG, key + " -> " + extras.get(key));
            }
        } else {
            if (LOGThumbler) Log.e(TAG, "Extras are null");
        }
        // Touch the extras so they get unparcelled; stop if they can't be read
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.containsKey(null);
            }
        } catch (Exception x) {
            // Unreadable extras end the call silently, before any parsing or saving.
            return;
        }
        Map<String, String> trackingData = new HashMap<>();
        String referrer = intent.getStringExtra("referrer");
        Log.d(TAG, "referrer =" + referrer + "Action" + intent.getAction());

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER") && referrer != null && referrer.length() != 0) {
            String[] intentInfo = referrer.split("&");
            Log.d(TAG, "referrer =" + referrer);

            for (String keyVal : intentInfo) {
                // Splitting on = keeps only the text between the first and second =. A pair like
                // ref= yields one part and is skipped, a repeated key keeps its last value, and
                // values are not URL-decoded.
                String[] param = keyVal.split("=");
                if (param.length >= 2) {
                    trackingData.put(param[0], param[1]);
                    Log.d(TAG, "name = " + param[0] + "  value = " + param[1]);
                }
            }

            String trackingName = trackingData.get("utm_source");
            String partnerId = trackingData.get("utm_partner");
            String channel = trackingData.get("utm_channel");

            if (trackingName != null) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "Referrer", trackingName);

                // A known utm_source replaces any utm_partner value with a fixed id, so
                // utm_source=google&utm_partner=5 ends with the google value, not 5.
                if (trackingName.equals("apps.facebook.com")) partnerId = "1736";
                else if (trackingName.equals("mobile_site")) partnerId = "1737";
                else if (trackingName.equals("site")) partnerId = "1738";
                else if (trackingName.equals("google")) partnerId = "1739";
            }

            Pattern PATTERN = Pattern.compile("partner_(\\d*)");

            Matcher matcher = PATTERN.matcher(referrer);

            // The first partner_ match in the raw referrer wins over both earlier sources. Because
            // \\d* also matches zero digits, a bare partner_ gives an empty id.
            if (matcher.find()) {
                partnerId = matcher.group(1);

                Log.d(TAG, "FIND: " + matcher.group(1));
            }

            Log.d(TAG, "PartnerId = " + partnerId);

            if (partnerId == null) {
                partnerId = "0";
            }

            // Only the check uses the trimmed id; the value that is saved is untrimmed.
            if (TextUtils.isDigitsOnly(partnerId.trim())) {
                PreferenceManagerUtils.savePartnerID(context, partnerId);
                Log.i(TAG, "Google find Partner: " + partnerId);
            }

            if (channel != null) {
                SharedPreferences preferences = app.getSharedPreferences();
                // commit writes synchronously on the thread running onReceive.
                preferences.edit().putString("channel", channel).commit();
            }
        }
    }
}
