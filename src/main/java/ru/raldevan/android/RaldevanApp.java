/*
 * Application subclass that starts the analytics, crash and social SDKs when the process is
 * created. It also installs a persistent process-wide cookie store and builds the Retrofit API
 * service. Every request through that service carries the stored cookies and version code, plus
 * the token when logged in. The class also keeps static state read across the app: the context, a
 * lazily loaded user profile and counters, the HTTP client, an event bus and a no-op callback.
 * onCreate must run before the static getters, because they read the context it assigns.
 */
package ru.raldevan.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.seppius.i18n.plurals.PluralResources;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import org.androidannotations.annotations.EApplication;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.ApiService;
import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.PersistentCookieStore;
import ru.raldevan.android.Helper.BillingHelper;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;

@EApplication
public class RaldevanApp extends MultiDexApplication {

    public static final String FLURRI_KEY = "YOUR_FLURRY_API_KEY";
    public MainFragmentActivity mainActivity;
    /**
     * Stays null until onCreate assigns it; getCurrentUser and getCounters pass it to the
     * preference loaders.
     */
    public static Context context;
    /**
     * Filled lazily by getCurrentUser and replaced by setUser; setCounters also updates its coins.
     */
    private static User user;
    private static Counters counters;
    public static ApiService apiService;
    public static OkHttpClient okHttpClient;
    public PersistentCookieStore persistentCookieStore;
    /**
     * onCreate appends the package version name, so "Version " plus "2.1" becomes "Version 2.1";
     * if the lookup fails it keeps just the prefix.
     */
    public static String appVersion = "Version ";
    public static Integer partnerId = 0;

    private BillingHelper billingHelper;

    public static PluralResources pluralResources;
    private SharedPreferences preferenceManager;
    public static int openAfterDialog = 0;
    GoogleAnalytics analytics;

    /**
     * One Otto bus shared by the whole process; by default Otto requires posting from the main
     * thread.
     */
    public static Bus BUS = new Bus();
    public int openView = 0;
    public int openAfterViewInterst = 5;
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Holds at most the single APP_TRACKER entry, created on the first getTracker call.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Builds the tracker on the first call and returns that same instance afterwards; synchronized
     * so concurrent first calls cannot create two. Relies on analytics, which onCreate assigns, so
     * it must be called after onCreate.
     */
    public synchronized Tracker getTracker() {
        if(mTrackers.isEmpty()) {
            Tracker mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
            mTrackers.put(TrackerName.APP_TRACKER ,mTracker);
        }
        return mTrackers.get(TrackerName.APP_TRACKER);
    }
    public boolean isClose;

    @Override
    public void onCreate() {

        super.onCreate();
        // Set first because the static getCurrentUser and getCounters read it, and getCurrentUser is called
        // a few lines below.
        context = getApplicationContext();

        YandexMetrica.activate(this, "YOUR_YANDEX_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setLogEnabled(false);
        // Gender and age are handed to Flurry before FlurryAgent.init, and only when a profile is
        // available; male maps to 1, anything else to 0.
        if (getCurrentUser() != null) {
            FlurryAgent.setGender(getCurrentUser().isMan()?(byte) 1:(byte) 0);
            FlurryAgent.setAge(getCurrentUser().age);
        }
        FlurryAgent.init(this, FLURRI_KEY);

        ActiveAndroid.initialize(this);
        preferenceManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        analytics = GoogleAnalytics.getInstance(this);
        analytics.enableAutoActivityReports(this);
        AnalyticUtils.getInstance(this);

        persistentCookieStore = new PersistentCookieStore(getApplicationContext());
        // Set as the process default CookieHandler so cookies received over HTTP land in the
        // persistent store; ACCEPT_ALL keeps cookies from any host.
        CookieManager cookieManager = new CookieManager(persistentCookieStore, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        okHttpClient = new OkHttpClient();
        // Starts at 0 so a failed package lookup still yields the string "0" for the v parameter;
        // a versionCode of 42 yields "42".
        Integer versionCode = 0;
        try {
            appVersion += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode += getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Copied into a final String so the anonymous interceptor below can capture it.
        final String finalVersionCode = versionCode.toString();

        // Every request carries the stored cookies, the app version and, when logged in, the token
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("RETROFIT"))
                .setEndpoint(System.getProperty("raldevan.api", "https://api.app.example"))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // The interceptor runs for each request, so it always reads the current
                        // cookie store and login state rather than values fixed at startup.
                        requestFacade.addHeader("Cookie", TextUtils.join("; ", persistentCookieStore.getCookies()));
                        requestFacade.addQueryParam("v", finalVersionCode);
                        // Because the token is read per request, logging in or out takes effect
                        // without rebuilding the adapter.
                        if (PreferenceManagerUtils.isLogin(getApplicationContext()))
                            requestFacade.addQueryParam("token", getToken());
                    }
                })
                .setClient(new OkClient(okHttpClient))
                .build();

        apiService = restAdapter.create(ApiService.class);
        // On failure the exception is only printed and pluralResources stays null, so code that
        // reads it must tolerate null.
        try {
            pluralResources = new PluralResources(getResources());
        } catch (SecurityException | NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        billingHelper = new BillingHelper(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        if (billingHelper != null) billingHelper.dispose();
        ActiveAndroid.dispose();
    }

    public synchronized BillingHelper getBillingHelper() {
        return this.billingHelper;
    }


    public String getToken() {
        return PreferenceManagerUtils.getToken(getApplicationContext());
    }

    public String getCurrentUserId() {
        return PreferenceManagerUtils.getUserID(getApplicationContext());
    }

    public ApiService getApiService() {
        return apiService;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public SharedPreferences getSharedPreferences() {
        return preferenceManager;
    }


    /**
     * Reads the profile from preferences on the first call and caches it. It also fills funnels
     * from preferences whenever they are null, so a user passed to setUser without funnels gets
     * them on the next read.
     */
    public static User getCurrentUser() {
        if (user == null) {
            user = PreferenceManagerUtils.getUserProfile(context);
        }
        if (user.funnels == null) {
            user.funnels = PreferenceManagerUtils.getFunnels(context);
        }
        return user;
    }

    public void setUser(User user) {
        RaldevanApp.user = user;
    }


    /**
     * Same lazy pattern as getCurrentUser: counters are read from preferences once, and the cached
     * object is returned until setCounters replaces it.
     */
    public static Counters getCounters() {
        if (counters == null) {
            counters = PreferenceManagerUtils.getUserCounter(context);
        }
        return counters;
    }

    /**
     * Saves the counters as JSON before caching them, so a new process reloads the latest values
     * through getCounters.
     */
    public void setCounters(Counters counters) {
        PreferenceManagerUtils.saveUserCounter(getApplicationContext(), new Gson().toJson(counters));
        RaldevanApp.counters = counters;
        // The coins string is copied only when a user is already cached; "120" becomes 120, while
        // a non-numeric value throws NumberFormatException after the save and cache have already
        // happened.
        if (user != null && !TextUtils.isEmpty(counters.coins)) {
            user.coins = Integer.valueOf(counters.coins);
        }
    }
    /**
     * Ignores both success and failure; passing it to an API call sends the request without
     * reacting to the response or error.
     */
    public static Callback<ServiceResponse> callback = new Callback<ServiceResponse>() {
        @Override
        public void success(ServiceResponse postResponse, Response response) {

        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

}
