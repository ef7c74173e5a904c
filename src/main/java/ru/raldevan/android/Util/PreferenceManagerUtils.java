/*
 * Static helpers that read and write single values in the app's default SharedPreferences, one key
 * per setting, so callers never hold a preferences object themselves. Each write goes through
 * edit() and then commit(), which writes synchronously on the calling thread; the success flag it
 * returns is thrown away. Some values are stored as JSON strings and parsed again with Gson on
 * every read. Others are flags whose meaning comes from the default returned when the key was
 * never written. Each getter pairs with a setter only through the same key literal, so changing
 * the text on one side breaks the pair without any error.
 */
package ru.raldevan.android.Util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.Model.funnels.Funnels;
import ru.raldevan.android.Api.Model.funnels.FunnelsResponse;
import ru.raldevan.android.RaldevanApp;

public class PreferenceManagerUtils {

    private static final String TAG = PreferenceManagerUtils.class.getSimpleName();

    public static String getUserID(Context context) {
        // Returns an empty string when no user id has been saved yet.
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "");
        return id;
    }

    public static void saveUserID(Context context, String userID) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", userID).commit();
    }

    public static String getToken(Context context) {
        // The default token string is returned until saveToken has been called, so callers can
        // tell a missing token from an empty one.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "empty_android_token");
    }

    public static void saveToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", token).commit();
    }

    public static int getLastAppVer(Context context) {
        // -1 means no version was ever saved, so any real version compares as newer on the first
        // launch.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("appVer", -1);
    }

    public static void saveAppVer(Context context, int ver) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("appVer", ver).commit();
    }

    public static boolean isLogin(Context context) {
        boolean isLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loggedIn", false);
        return isLogin;
    }

    public static void saveLogin(Context context, boolean isLogin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("loggedIn", isLogin).commit();
    }

    public static boolean isCheckLogin(Context context) {
        boolean isLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkLogin", false);
        return isLogin;
    }

    public static void saveCheckLogin(Context context, boolean isLogin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("checkLogin", isLogin).commit();
    }

    public static boolean untrackEvent(Context context) {
        // Reads true until setUpUntrackEvent has run once, because that method only ever writes
        // false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "untrackEvent", true);
    }

    public static void setUpUntrackEvent(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("untrackEvent", false).commit();
    }

    public static boolean isFirstOpen(Context context) {
        // The first-open flag is stored under the key "AppsFlyerLib"; it reads true until
        // setFirstOpen writes false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "AppsFlyerLib", true);
    }

    public static void setFirstOpen(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AppsFlyerLib", false).commit();
    }

    public static void saveAgeStartParam(Context context, String userId, Integer startAge) {
        // Each user gets their own key by appending the user id to the prefix, so user "42" is
        // stored under "age_start42". A null Integer throws NullPointerException when it is
        // unboxed for putInt.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("age_start" + userId, startAge).commit();
    }

    public static void saveAgeEndParam(Context context, String userId, Integer endAge) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("age_end" + userId, endAge).commit();
    }

    public static void saveGenderParam(Context context, String userId, Integer position) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("gender" + userId, position).commit();
    }

    public static void savePartnerID(Context context, Integer id) {
        // Keeps the in-memory RaldevanApp.partnerId in step with the stored value, which is saved
        // as a string so that getPartnerID can return it without conversion.
        RaldevanApp.partnerId = id;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("partner_id", id.toString()).commit();
    }

    public static void savePartnerID(Context context, String id) {
        // Integer.valueOf throws NumberFormatException on non-numeric text before anything is
        // saved, so a bad id leaves both the field and the preference unchanged.
        savePartnerID(context, Integer.valueOf(id));
    }

    public static String getPartnerID(Context context) {
        // Returns "0" when no partner has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("partner_id", "0");
    }

    public static void sendNoRegPartner(Context context) {
        // This method and getSendNoRegPartner must keep the same key spelling,
        // "no_reg_pertner_setup".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("no_reg_pertner_setup", true).commit();
    }

    public static boolean getSendNoRegPartner(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("no_reg_pertner_setup", false);
    }

    public static User getUserProfile(Context context) {
        User user;
        // Profiles are stored as the JSON of the DataUser wrapper, not of a bare User, so only its
        // data field is returned. When nothing is stored, an empty User is returned in place of
        // null. Malformed JSON makes Gson throw.
        String u = PreferenceManager.getDefaultSharedPreferences(context).getString("user", "");
        if (TextUtils.isEmpty(u)) {
            user = new User();
        } else {
            Gson gson = new Gson();
            user = gson.fromJson(u, DataUser.class).data;
        }
        return user;
    }

    public static void saveUserProfile(Context context, String user) {
        // Stores the string exactly as given; getUserProfile can read it back only if it is
        // DataUser-shaped JSON.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", user).commit();
    }

    public static void saveUserCounter(Context context, String counter) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("counter", counter).commit();
    }

    public static Counters getUserCounter(Context context) {
        // Unlike the profile and funnels getters, this returns null when nothing is stored, so
        // callers must check for null. The JSON is parsed directly as Counters, with no wrapper.
        String u = PreferenceManager.getDefaultSharedPreferences(context).getString("counter", "");
        Counters counters;
        if (TextUtils.isEmpty(u)) {
            counters = null;
        } else {
            Gson gson = new Gson();
            counters = gson.fromJson(u, Counters.class);
        }
        return counters;
    }

    public static int getRateAppCount(Context context) {
        // Defaults to 0, so the count starts from zero for a fresh install.
        int rateApp = PreferenceManager.getDefaultSharedPreferences(context).getInt("rateAppCount", 0);
        return rateApp;
    }

    public static void saveRateAppCount(Context context, int rateAppCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("rateAppCount", rateAppCount).commit();
    }

    public static void saveLastPage(Context context, int lastIs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_page", lastIs).commit();
    }

    public static void oneshotSale(Context context) {
        // Writes false, which permanently turns canOneshotSale from its default true into false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("oneshotSale", Boolean.FALSE).commit();
    }

    public static boolean canOneshotSale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "oneshotSale", Boolean.TRUE);
    }

    public static void saveTopList(Context context, String saveTopList) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("saveTopList", saveTopList).commit();
    }

    public static String getTopList(Context context) {
        // Returns null rather than an empty string when no list has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("saveTopList", null);
    }

    /**
     * Returns saved funnels if they exist or returns empty {@link Funnels}
     *
     * @param context required to read the default shared preferences, may not be null
     * @return {@link Funnels} parsed from the saved json value
     */
    public static Funnels getFunnels(Context context) {
        Funnels funnels;
        // Funnels are stored as the JSON of the FunnelsResponse wrapper and only its data field is
        // returned. An empty Funnels object stands in for a missing value.
        String u = PreferenceManager.getDefaultSharedPreferences(context).getString("funnels", "");
        if (TextUtils.isEmpty(u)) {
            funnels = new Funnels();
        } else {
            Gson gson = new Gson();
            funnels = gson.fromJson(u, FunnelsResponse.class).data;
        }
        return funnels;
    }

    /**
     * Save funnels json value
     *
     * @param context     required to write the default shared preferences, may not be null
     * @param userFunnels {@link String} json value which you want to save
     */
    public static void saveFunnels(Context context, String userFunnels) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("funnels", userFunnels).commit();
    }

    public static void setSecondLaunch(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("secondLaunch", Boolean.TRUE).commit();
    }

    public static boolean isSecondLaunch(Context context) {
        // Stays false until setSecondLaunch has been called at least once.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("secondLaunch", Boolean.FALSE);
    }

    public static void setWarningWindow(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("warningWindow", System.currentTimeMillis()).commit();
    }

    public static long getWarningWindow(Context context) {
        // When nothing is saved, this defaults to the current time, so the elapsed time (now minus
        // result) comes out as about 0, as if the window had just been shown.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("warningWindow", System.currentTimeMillis());
    }

    public static void setLastWarning(Context context) {
        // Always stores the fixed value 3. getLastWarning returns -1 until this has been called.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("warningWindowLast", 3).commit();
    }

    public static int getLastWarning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("warningWindowLast", -1);
    }

    public static void setVideoTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("videoPlay", time).commit();
    }

    public static long isVideoTime(Context context) {
        // Returns the stored long time value, with 0 when none was saved, despite the
        // boolean-style name.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("videoPlay", 0);
    }

    public static void setLandingProLaunch(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("landing_pro", Boolean.FALSE).commit();
    }

    public static boolean isLandingProLaunch(Context context) {
        // Reads true until setLandingProLaunch writes false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("landing_pro", Boolean.TRUE);
    }

    public static void setOpenInstateOffer(Context context) {
        // Read-modify-write increment: it reads the current count and stores it plus one, so
        // successive calls store 1, 2, 3 and so on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("view_offer_user", isOpenInstateOffer(context) + 1).commit();
    }

    public static int isOpenInstateOffer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("view_offer_user", 0);
    }

    public static void setAvailableAppsee(Context context, boolean isAvailable) {
        // Stores 1 or 0, so together with the getter's default of -1 the value has three states:
        // available, unavailable, and never set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("available_appsee", isAvailable ? 1:0).commit();
    }

    public static int isAvailableAppsee(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("available_appsee", -1);
    }
}
