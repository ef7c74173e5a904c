package ru.raldevan.android.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.RaldevanApp;

/**
 * Push registration: the GCM id this install got is kept with the app version it was made for,
 * since an update may change it. An empty id means "not registered" (sign-out stores "").
 */
public class UtilGCM {

    private static final String TAG = "UtilGCM";
    private static final String PROPERTY_REG_ID = "gcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "gcm_app_version";

    public static void storeRegistrationId(Context context, String regId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PROPERTY_REG_ID, regId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .commit();
    }

    /**
     * The stored id, or "" when there is none or it was made for another app version.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String regId = preferences.getString(PROPERTY_REG_ID, "");
        if (preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            return "";
        }
        return regId;
    }

    /**
     * Unless this install already has an id, asks GCM for one off the main thread, hands it to
     * the server, and stores it once the server took it (so a failed hand-over is retried on the
     * next call).
     */
    public static void register(final Context context) {
        if (!TextUtils.isEmpty(getRegistrationId(context))) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String regId;
                try {
                    regId = GoogleCloudMessaging.getInstance(context).register(Constants.GCM_SENDER_ID);
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed: " + e);
                    return;
                }
                RaldevanApp.apiService.registerGCM(regId, new Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse serviceResponse, Response response) {
                        storeRegistrationId(context, regId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "GCM id not sent: " + error);
                    }
                });
            }
        }).start();
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
