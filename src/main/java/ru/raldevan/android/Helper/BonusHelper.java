/*
 * Grants one-time coin bonuses keyed by seven boolean entries in the app's shared preferences.
 * checkBonus credits the first entry stored as true, in a fixed order, and stores false for it.
 * Crediting goes through bonusNotify: it asks the server to add coins, raises the cached user's
 * balance and shows a toast, or stores true again if the request fails. getBonus walks the same
 * keys in the same order and treats any stored key as already taken. Two further keys make click
 * and finish analytics events fire only once.
 */
package ru.raldevan.android.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Bonus;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class BonusHelper {

    public static final String TAG = "BonusHelper";
    /**
     * Application object cast from the context; every method uses it for the API service, the
     * shared preferences and string resources.
     */
    RaldevanApp app;

    /**
     * Only the application context is kept, so any Context works, but the application must be a
     * RaldevanApp or the cast throws ClassCastException.
     */
    public BonusHelper(Context context) {
        this.app = (RaldevanApp) context.getApplicationContext();
    }

    /**
     * coins goes to the server as its absolute value but is added with its sign to the cached
     * user; every caller here passes a positive amount. label is the preference key restored on
     * failure, and a null activity just skips the toast.
     */
    public void bonusNotify(final int textId, final int coins, final Activity activity, final String label) {
        app.getApiService().addCoins(String.valueOf(Math.abs(coins)), new Callback<ServiceResponse>() {
            @Override
            public void success(ServiceResponse serviceResponse, Response response) {
                // Runs only after the server accepted the request, so the local balance follows
                // it; e.g. a balance of 50 plus the 100 photo bonus becomes 150.
                User user = RaldevanApp.getCurrentUser();
                user.coins = user.coins + coins;
                // With no activity there is nothing to inflate the toast into, so the credit stays
                // silent.
                if (activity != null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_bonus,
                            (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                    Toast toast = new Toast(activity.getApplicationContext());
                    TextView textView = (TextView) layout.findViewById(R.id.textView);
                    // Shows the achievement text and the amount as plain digits, e.g. "20".
                    textView.setText(app.getString(textId));
                    TextView coinsTextView = (TextView) layout.findViewById(R.id.coinsTextView);
                    coinsTextView.setText(String.valueOf(coins));
                    // Placed at the top edge and moved down by the size128dp dimension, converted
                    // to pixels for the screen's density.
                    toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelOffset(R.dimen.size128dp));

                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Not credited: the earned flag that checkBonus cleared is set again, so a later
                // checkBonus credits it.
                app.getSharedPreferences().edit().putBoolean(label, true).commit();
            }
        });
    }

    /**
     * Credits at most one bonus per call, because the else-if chain stops at the first key stored
     * as true; a missing key reads as false and is skipped. The key is set to false right after
     * the request starts, so a second call moves on to the next bonus instead of repeating this
     * one. Example: with FirstPhotoUploaded and FirstGiftSend both true, the first call credits
     * 100 for the photo and the second call credits 20 for the gift.
     */
    public void checkBonus(Activity activity) {
        SharedPreferences preferences = app.getSharedPreferences();
        if (preferences.getBoolean("FirstMessageSend", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstMessageSend");
            bonusNotify(R.string.bonusFirstMessage, 20, activity, "FirstMessageSend");
            preferences.edit().putBoolean("FirstMessageSend", false).commit();
        } else if (preferences.getBoolean("FirstPhotoUploaded", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstPhotoUploaded");
            bonusNotify(R.string.bonusFirstPhotoUploaded, 100, activity, "FirstPhotoUploaded");
            preferences.edit().putBoolean("FirstPhotoUploaded", false).commit();
        } else if (preferences.getBoolean("FirstRate10People", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstRate10People");
            bonusNotify(R.string.bonusFirstRate10, 20, activity, "FirstRate10People");
            preferences.edit().putBoolean("FirstRate10People", false).commit();
        } else if (preferences.getBoolean("FirstMonsterEat", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstMonsterEat");
            bonusNotify(R.string.bonusFirstMonsterEat, 40, activity, "FirstMonsterEat");
            preferences.edit().putBoolean("FirstMonsterEat", false).commit();
        } else if (preferences.getBoolean("FirstMonsterWinTenBattles", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstMonsterWinTenBattles");
            bonusNotify(R.string.bonusFirstWinTenBattles, 100, activity, "FirstMonsterWinTenBattles");
            preferences.edit().putBoolean("FirstMonsterWinTenBattles", false).commit();
        } else if (preferences.getBoolean("FirstFiveQuestionsSend", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstFiveQuestionsSend");
            bonusNotify(R.string.bonusFirstSendFiveQuestions, 60, activity, "FirstFiveQuestionsSend");
            preferences.edit().putBoolean("FirstFiveQuestionsSend", false).commit();
        } else if (preferences.getBoolean("FirstGiftSend", false)) {
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FirstGiftSend");
            bonusNotify(R.string.bonusFirstGiftSend, 20, activity, "FirstGiftSend");
            preferences.edit().putBoolean("FirstGiftSend", false).commit();
        }
    }

    /**
     * Sends the ClickBonus event only the first time: that call stores true, and later calls find
     * it and do nothing until the preferences are cleared.
     */
    public void trackClick() {
        SharedPreferences preferences = app.getSharedPreferences();
        if (!preferences.getBoolean("ClickBonus", false)){
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "ClickBonus");
            preferences.edit().putBoolean("ClickBonus", true).commit();
        }
    }

    /**
     * Same once-only pattern as trackClick, keyed on FinishBonus.
     */
    public void trackFinish() {
        SharedPreferences preferences = app.getSharedPreferences();
        if (!preferences.getBoolean("FinishBonus", false)){
            AnalyticUtils.sendEvent(app.getAppVersion(), "Bonus", "FinishBonus");
            preferences.edit().putBoolean("FinishBonus", true).commit();
        }
    }
    /**
     * Returns the next bonus to earn, or null once all seven keys exist. It checks contains, not
     * the value, so a key stored as true or as false both count as taken. The amount is formatted
     * into the localized text: with only FirstMessageSend and FirstPhotoUploaded stored, it
     * returns label FirstRate10People with 20 filled in.
     */
    public Bonus getBonus() {
        SharedPreferences preferences = app.getSharedPreferences();
        if (!preferences.contains("FirstMessageSend")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstMessageDescription), 20);
            bonus.label = "FirstMessageSend";
            return bonus;
        }
        if (!preferences.contains("FirstPhotoUploaded")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstPhotoUploadedDescription), 100);
            bonus.label = "FirstPhotoUploaded";
            return bonus;
        }
        if (!preferences.contains("FirstRate10People")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstRate10Description), 20);
            bonus.label = "FirstRate10People";
            return bonus;
        }
        if (!preferences.contains("FirstMonsterEat")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstMonsterEatDescription), 40);
            bonus.label = "FirstMonsterEat";
            return bonus;
        }
        if (!preferences.contains("FirstMonsterWinTenBattles")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstWinTenBattlesDescription), 100);
            bonus.label = "FirstMonsterWinTenBattles";
            return bonus;
        }
        if (!preferences.contains("FirstFiveQuestionsSend")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstSendFiveQuestions), 60);
            bonus.label = "FirstFiveQuestionsSend";
            return bonus;
        }
        if (!preferences.contains("FirstGiftSend")) {
            Bonus bonus = new Bonus();
            bonus.text = String.format(app.getString(R.string.bonusFirstGiftSendDescription), 20);
            bonus.label = "FirstGiftSend";
            return bonus;
        }
        return null;
    }
}
