/*
 * Decides whether to show the fast-speak screen, loads its data from the API and stops itself once
 * a path is done. Non-VIP starts are first checked against a cooldown kept in the default shared
 * preferences, and only a failed load writes that cooldown. A successful load fills the two lists
 * and launches an activity with them. A VIP start first makes a second request for a cost and
 * launches from inside that callback.
 */
package ru.raldevan.android.Activities.FastSpeak;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.FastSpeak.DataFastSpeak;
import ru.raldevan.android.Api.Model.ServiceCoins.DataService;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.Util;

/**
 * Fetches fast-speak data and opens FastSpeakPremiumActivity (FastSpeakActivity on a VIP start)
 * only if it gets at least one question and five or more photos. Nothing binds to it.
 */
public class FastSpeakService extends Service {

    /**
     * Preference key holding the time, in milliseconds, of the last failed load; the cooldown is
     * counted from it.
     */
    private static final String OPEN_LAST_FAST_SPEAK = "open_fast_speak";
    /**
     * Preference key holding the cooldown length in hours; the failure path always stores 1.
     */
    private static final String LAST_FAST_SPEAK = "last_fast_speak";
    RaldevanApp app;
    /**
     * Question texts from the last successful load. The list is cleared before each refill, so it
     * never mixes two responses.
     */
    ArrayList<String> message = new ArrayList<>();
    /**
     * One photo URL per returned user, in response order, cleared and refilled together with
     * message.
     */
    ArrayList<String> images = new ArrayList<>();
    boolean isLoadingImage;
    boolean isLoadintMassage;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isVip = intent.getBooleanExtra("isVip", false);
        loadFastSpeak(isVip);
        // With START_NOT_STICKY, a killed process does not recreate this service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    private void loadFastSpeak(final boolean isVip) {

        app = (RaldevanApp) getApplicationContext();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (!isVip) {
            // With no saved time, the current time is used, so the gap is measured from now.
            long useTime = sharedPreferences.getLong(OPEN_LAST_FAST_SPEAK, System.currentTimeMillis());
            long currentTime = System.currentTimeMillis();
            int between = Util.getHoursBetween(useTime, currentTime);
            // With no saved cooldown the cutoff is -1, so the check below lets the load go ahead
            // whenever the hour count is zero or more.
            int hours = sharedPreferences.getInt(LAST_FAST_SPEAK, -1);

            // Only non-VIP starts are throttled. Example: right after a failure, hours is 1; if 0
            // hours have passed, 0 < 1 and the service stops without a request; once 1 hour has
            // passed, 1 < 1 is false and the load runs.
            if (between < hours) {
                stopSelf();
                return;
            }
        }
        app.getApiService().getFastSpeak(new Callback<DataFastSpeak>() {
            @Override
            public void success(DataFastSpeak dataFastSpeak, Response response) {
                if (dataFastSpeak != null) {
                    message.clear();
                    images.clear();

                    for (int i = 0; i < dataFastSpeak.users.size(); i++) {
                        images.add(dataFastSpeak.users.get(i).photo.picture);
                    }

                    for (int i = 0; i < dataFastSpeak.questions.size(); i++) {
                        message.add(dataFastSpeak.questions.get(i));
                    }

                    // Example: 1 question with 4 users stops without opening anything; 1 question
                    // with 5 users opens the screen.
                    if (message.size() != 0 && images.size() >= 5) {
                        // A VIP start opens the paid screen, which shows the price of service 12.
                        final Intent intent = new Intent(FastSpeakService.this, isVip ? FastSpeakActivity.class : FastSpeakPremiumActivity.class);
                        intent.putStringArrayListExtra("image", images);
                        intent.putStringArrayListExtra("message", message);
                        intent.putExtra("coins", dataFastSpeak.bonus);
                        intent.putExtra("gender", dataFastSpeak.gender);
                        // A service is not an activity context, so it needs NEW_TASK to start an
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (isVip) {
                            // The intent is final so this callback can add the cost to it and
                            // launch it. The screen opens even if the response carries no cost
                            // data.
                            app.getApiService().getServiceCoins("12", new Callback<DataService>() {
                                @Override
                                public void success(DataService dataService, Response response) {
                                    if (dataService != null && dataService.data != null) intent.putExtra("cost", dataService.data.cost);
                                    startActivity(intent);
                                    stopSelf();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // If the cost lookup fails, the VIP screen is not opened at
                                    // all.
                                    stopSelf();
                                }
                            });
                            // Returning here keeps the non-VIP launch below from running, so
                            // launching and stopping are left to the cost callback.
                            return;
                        }
                        startActivity(intent);
                        stopSelf();
                    } else {
                        stopSelf();
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Records the failure time and a 1-hour cooldown, so later non-VIP starts within
                // that hour stop at once. commit writes each edit synchronously before stopSelf.
                sharedPreferences.edit()
                        .putLong(OPEN_LAST_FAST_SPEAK, System.currentTimeMillis())
                        .commit();
                int hours = 1;
                sharedPreferences.edit()
                        .putInt(LAST_FAST_SPEAK, hours)
                        .commit();
                stopSelf();
            }


        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
