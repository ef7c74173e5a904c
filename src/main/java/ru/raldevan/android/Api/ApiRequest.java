/*
 * Static helpers that fetch the user profile, the counters and the funnels asynchronously through
 * the application's API service. A successful response with non-null data may be saved to
 * preferences and is then passed to an optional CallbackFinish. Failures are only logged, so
 * callbacks fire only for non-empty successful responses. Every helper casts the application
 * context to RaldevanApp.
 */
package ru.raldevan.android.Api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.Model.funnels.Funnels;
import ru.raldevan.android.Api.Model.funnels.FunnelsResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class ApiRequest {

    private static final String TAG = ApiRequest.class.getSimpleName();

    /**
     * Refreshes the signed-in user's profile and also requests the counters. The counters call
     * gets a null callback, so its data is fetched but handed to no one; the given callback
     * receives only the profile.
     */
    public static void updateProfile(final Context context, CallbackFinish<User> callbackFinish) {
        updateProfile(context, null, callbackFinish);
        updateCounter(context, null);
    }

    /**
     * When userId is non-null, that user's profile is fetched and passed to the callback, but it
     * is neither cached nor set on the app.
     */
    public static void updateProfile(final Context context, final String userId, final CallbackFinish<User> callbackFinish) {

        // The application object must be a RaldevanApp, or this cast throws.
        final RaldevanApp app = (RaldevanApp) context.getApplicationContext();

        // A null userId means the signed-in user's id from getCurrentUserId.
        app.getApiService().getUser(userId != null ? userId : app.getCurrentUserId(), "id,name,city,age,coins,gender,is_liked,is_online,photos,badges,gifts,premium,info,country_code,need,social,insta_photos",
                new Callback<DataUser>() {
                    @Override
                    public void success(DataUser dataUser, Response response) {
                        // A response without data skips everything, including the callback.
                        if (dataUser != null && dataUser.data != null) {
                            // Only the own profile is cached locally
                            if (userId == null) {
                                // The partner id is saved only when the info block is present;
                                // otherwise any previously saved value is left untouched.
                                if (dataUser.data.info != null)
                                    PreferenceManagerUtils.savePartnerID(context, dataUser.data.info.partner);
                                // The whole DataUser wrapper is serialized, not just its data
                                // field.
                                PreferenceManagerUtils.saveUserProfile(context, new Gson().toJson(dataUser));
                                app.setUser(dataUser.data);
                            }
                            if (callbackFinish != null) {
                                // The no-argument call fires first, then the typed call with the
                                // same data.
                                callbackFinish.call();
                                callbackFinish.call(dataUser.data);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w(TAG, "error: " + error.getMessage());
                    }
                });
    }

    public static void updateCounter(final Context context, final CallbackFinish<Counters> callbackFinish) {

        // Unlike funnels, counters are not written to preferences; they reach only the callback.
        final RaldevanApp app = (RaldevanApp) context.getApplicationContext();

        app.getApiService().getCounters(new Callback<CountersResponse>() {
            @Override
            public void success(CountersResponse countersResponse, Response response) {
                if (countersResponse != null && countersResponse.data != null) {
                    if (callbackFinish != null) {
                        callbackFinish.call();
                        callbackFinish.call(countersResponse.data);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w(TAG, "error: " + error.getMessage());
            }
        });
    }

    public static void updateFunnels(final Context context, final CallbackFinish<Funnels> callbackFinish) {

        final RaldevanApp app = (RaldevanApp) context.getApplicationContext();

        app.getApiService().getFunnels(new Callback<FunnelsResponse>() {
            @Override
            public void success(FunnelsResponse funnelsResponse, Response response) {
                if (funnelsResponse != null && funnelsResponse.data != null) {
                    // The full response is saved as JSON before the callback runs.
                    PreferenceManagerUtils.saveFunnels(context, new Gson().toJson(funnelsResponse));
                    if (callbackFinish != null) {
                        callbackFinish.call();
                        callbackFinish.call(funnelsResponse.data);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w(TAG, "error: " + error.getMessage());
            }
        });
    }

    /**
     * A no-op base that callers subclass, overriding either method or both. call() always fires
     * before call(T), and neither fires on a failure or on empty data.
     */
    public static class CallbackFinish<T> {
        public void call() {
        }

        public void call(T t) {
        }
    }
}
