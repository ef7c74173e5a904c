/*
 * Wraps Google Play in-app billing and SMS payments for coins and premium subscriptions. The
 * constructor first resends any purchase whose server confirmation failed with a 500, then starts
 * IabHelper setup and consumes every purchase the inventory returns. Purchases started through
 * buyCoins or subscribePremium finish in CoinsPurchaseListener, which posts the order JSON and
 * signature to the payment API; on a 500 it stores them for the next checkPayments. The activity
 * must forward its results to handleActivityResult for the listener to be called, and the static
 * helpers map a price onto three parallel tables.
 */
package ru.raldevan.android.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.SmsCode.DataSms;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.inappbillingv3.util.IabHelper;
import ru.raldevan.android.inappbillingv3.util.IabResult;
import ru.raldevan.android.inappbillingv3.util.Inventory;
import ru.raldevan.android.inappbillingv3.util.Purchase;

public class BillingHelper {


    public static final String SKU_SUBSCRIPTION_PREMIUM_MONTH = "premium_subscription_month_2";
    public static final String SKU_SUBSCRIPTION_PREMIUM_YEAR = "premium_subscription_year_2";
    public static final String SKU_SUBSCRIPTION_PREMIUM_MONTH_CIS = "premium_subscription_month_1";
    public static final String SKU_SUBSCRIPTION_PREMIUM_YEAR_CIS = "premium_subscription_year_1";

    public static final String SKU_COINS_25000 = "coins_25000";
    public static final String SKU_COINS_60000 = "coins_60000";
    public static final String SKU_COINS_100000 = "coins_100000";

    /**
     * Parallel tables indexed together: entry i pairs coins[i] with tariffs[i] and skus[i]. They
     * must keep the same length and ascending coin order, because the lookups below stop at the
     * first amount that reaches the price.
     */
    private static int[] coins = {300, 700, 1600};
    private static int[] tariffs = {2, 5, 8};
    private static String[] skus = {SKU_COINS_25000, SKU_COINS_60000, SKU_COINS_100000};


    // Debug tag, for logging
    private static final String TAG = "CheckoutHelper";

    /**
     * False until the asynchronous setup callback reports success, and it stays false if setup
     * fails, so callers can check isSetup before buying.
     */
    private boolean setup;

    public boolean isSetup() {
        return setup;
    }

    private IabHelper iabHelper;

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public BillingHelper(Context context){
        app = (RaldevanApp) context.getApplicationContext();
        String base64EncodedPublicKey = context.getResources().getString(R.string.base64EncodedPublicKey);
        // Runs before IabHelper exists and reads app, so the assignment of app above must come
        // first.
        checkPayments();
        iabHelper = new IabHelper(context, base64EncodedPublicKey);
        // Setup is asynchronous: the constructor returns before its outcome is known.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    setup = false;
                    return;
                }
                setup = true;
                try{
                    iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv)                  {
                            if (result.isSuccess()){
                                // Consuming every owned purchase lets the same coin SKUs be bought
                                // again; the result is only logged.
                                iabHelper.consumeAsync(inv.getAllPurchases(), new IabHelper.OnConsumeMultiFinishedListener() {
                                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                        Log.d(TAG, "Consume done");

                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

    }


    /**
     * Returns whether IabHelper took the result. IabHelper passes request code 10001 to the
     * listener given at launch.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose(){
        iabHelper.dispose();
    }

    /**
     * Nothing is launched while another billing operation is running, yet true is returned either
     * way. Coin purchases are reported with payment type 0.
     */
    public boolean buyCoins(Activity context, String sku, String payload, String purchaseContext) {
        if (!iabHelper.getAsyncInProgress()) {
            iabHelper.launchPurchaseFlow(context, sku, 10001, new BillingHelper.CoinsPurchaseListener(context, payload, 0, purchaseContext));
        }
        return true;
    }

    /**
     * The device language picks the route: "in" asks the server for codes with country "id", "pt"
     * asks for "pt", and every other language uses the Russian endpoint. The server's code list is
     * indexed with getSmsNumber(tariff), then the SMS is sent and a thanks toast shown; failures
     * show nothing.
     */
    public boolean buyCoinsSMS(final Activity context, final int tariff, final String payload){
        String language = Locale.getDefault().getLanguage();
        boolean ru = true;
        String smsCountry = String.valueOf(tariff);
        if (language != null) {
            if (language.equals("in")) {
                ru = false;
                smsCountry = "id";
            } else if (language.equals("pt")){
                ru = false;
                smsCountry = "pt";
            }
        }
        if (ru) {
            app.getApiService().getSmsCodesRu("android:"+payload, app.getAppVersion(), new Callback<DataSms>() {
                @Override
                public void success(DataSms dataSms, Response response) {
                    // For example, outside the pt and in localities a tariff of 500 picks entry 1,
                    // because 700 is the first coin amount of at least 500.
                    int n = getSmsNumber(tariff);
                    BillingHelper.sendSMS(String.valueOf(dataSms.data.get(n).number), dataSms.data.get(n).text, payload);
                    Toast.makeText(app.getApplicationContext(), R.string.thanksForPurchase, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            app.getApiService().getSmsCodes("android:"+payload, app.getAppVersion(), smsCountry, new Callback<DataSms>() {
                @Override
                public void success(DataSms dataSms, Response response) {
                    int n = getSmsNumber(tariff);
                    BillingHelper.sendSMS(String.valueOf(dataSms.data.get(n).number), dataSms.data.get(n).text, payload);
                    Toast.makeText(app.getApplicationContext(), R.string.thanksForPurchase, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        return true;
    }

    public boolean subscribePremium(Activity context, String sku, String payload, String purchaseContext){
        // Subscriptions skip the in-progress check and are reported with payment type 3.
        iabHelper.launchSubscriptionPurchaseFlow(context, sku, 10001, new BillingHelper.CoinsPurchaseListener(context, payload, 3,purchaseContext));
        return true;
    }
    // resends a stored payment that the server has not confirmed yet
    private void checkPayments(){
        // The flag stops a second resend from starting while one is pending; only the success
        // callback clears it.
        if(!paymentMutex){
            paymentMutex = true;
            // Only the presence of payment_finished is checked. The stored context gets the
            // "android:" prefix here.
            if(app.getSharedPreferences().contains("payment_finished")){
                final String signature = app.getSharedPreferences().getString("payment_order_signature", null);
                final String order = app.getSharedPreferences().getString("payment_order_json", null);
                final String context = app.getSharedPreferences().getString("payment_order_context", null);
                final int orderType = app.getSharedPreferences().getInt("payment_order_type", 0);
                app.getApiService().payment("android:"+context,
                        app.getAppVersion(),
                        order,
                        signature,
                        String.valueOf(orderType), new Callback<ServiceResponse>() {
                            @Override
                            public void success(ServiceResponse serviceResponse, Response response) {
                                // Success removes the stored order so it is not sent again.
                                // payment_order_type stays in preferences but is read only while
                                // payment_finished exists.
                                SharedPreferences.Editor editor = app.getSharedPreferences().edit();
                                editor.remove("payment_finished");
                                editor.remove("payment_order_json");
                                editor.remove("payment_order_signature");
                                editor.remove("payment_order_context");
                                editor.commit();
                                paymentMutex = false;
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });

            }
        }
    }
    private RaldevanApp app;
    private boolean paymentMutex;

    /**
     * True when Util.getLocality returns one of the eleven listed codes.
     */
    public static boolean isCountryCIS() {
        final String locality = Util.getLocality();
        return locality.equals("ru") ||
                locality.equals("uk") ||
                locality.equals("uz") ||
                locality.equals("tm") ||
                locality.equals("tj") ||
                locality.equals("md") ||
                locality.equals("kg") ||
                locality.equals("kz") ||
                locality.equals("by") ||
                locality.equals("am") ||
                locality.equals("az");
    }

    /**
     * Picks the first SKU whose coin amount covers the price, e.g. 500 gives SKU_COINS_60000 since
     * 700 ≥ 500. Any price above 1600 falls back to the last SKU.
     */
    public static String getSkufFromPrice(int price){
        for (int i = 0; i < tariffs.length;i++ ) {
            if (coins[i] >= price) return skus[i];
        }
        return skus[skus.length-1];
    }

    /**
     * Same lookup but returns the coin amount, e.g. 800 gives 1600. Locality pt always gives 400
     * and in gives 300.
     */
    public static int getCoinsTariffFromPrice(int price){
        if (Util.getLocality().equals("pt")) {
            return 400;
        } else if(Util.getLocality().equals("in")) {
            return 300;
        }

        for (int i = 0; i < tariffs.length;i++ ) {
            if (coins[i] >= price) return coins[i];
        }
        return coins[skus.length-1];
    }

    /**
     * Same lookup but returns the SMS tariff, e.g. 800 gives 8. Locality pt gives 3 and in gives
     * 2.
     */
    public static int getSmsTariffFromPrice(int price){
        if (Util.getLocality().equals("pt")) {
            return 3;
        } else if(Util.getLocality().equals("in")) {
            return 2;
        }
        for (int i = 0; i < tariffs.length;i++ ) {
            if (coins[i] >= price) return tariffs[i];
        }
        return tariffs[tariffs.length-1];
    }

    /**
     * Returns an index into the server's SMS code list: 0 for pt and in, otherwise the first index
     * whose coins reach the price, e.g. 300 gives 0. A price above 1600 gives 1, not the last
     * index.
     */
    public static int getSmsNumber(int price){
        if (Util.getLocality().equals("pt") || Util.getLocality().equals("in")) {
            return 0;
        }
        for (int i = 0; i < coins.length; i++){
            if (coins[i] >= price) return i;
        }
        return 1;
    }

    public static void sendSMS(String no, String textToSend, String context){
        Log.d("Sms", "Sms number:"+no+" Message: "+textToSend);
        final SmsManager manager = SmsManager.getDefault();
        // No sent or delivery PendingIntents are passed, so the SMS outcome is not reported back.
        // The analytics event is sent only for a non-empty context.
        manager.sendTextMessage(no, null, textToSend, null, null);
        if (!TextUtils.isEmpty(context)) {
            AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Purchase", "SMS: "+context);
        }
    }

    /**
     * An inner class so it can use the helper's app. Each launched flow gets its own instance,
     * carrying that flow's payload, payment type and analytics label.
     */
    public class CoinsPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener{
        private Activity activity;
        private String context;
        private int paymentType;
        private String purchaseContext;

        public CoinsPurchaseListener(Activity activity, String context, int paymentType, String purchaseContext){
            this.activity = activity;
            this.context = context;
            this.paymentType = paymentType;
            this.purchaseContext = purchaseContext;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // A failed or cancelled purchase is only logged and nothing reaches the server.
            if (result.isFailure()) {
                Log.d("IAB", "Error purchasing: " + result);
                return;
            }

            AnalyticUtils.sendEvent(app.getAppVersion(), "Purchase", "Google: "+ purchaseContext);

            final String order = info.getOriginalJson();
            final String signature = info.getSignature();

            // The payload given to buyCoins or subscribePremium is sent as is, without the
            // "android:" prefix that checkPayments adds.
            app.getApiService().payment(context,
                    app.getAppVersion(),
                    order,
                    signature,
                    String.valueOf(paymentType),
                    new Callback<ServiceResponse>() {

                @Override
                public void success(ServiceResponse resp, Response response) {
                    Toast.makeText(activity.getApplicationContext(), R.string.thanksForPurchase, Toast.LENGTH_LONG).show();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Only a server 500 keeps the order for a resend when the next helper is
                    // constructed. Errors with no response or another status are only reported,
                    // and each save overwrites the previous pending order.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
                        SharedPreferences.Editor e =  app.getSharedPreferences().edit();
                        e.putBoolean("payment_finished", true);
                        e.putString("payment_order_json", order);
                        e.putString("payment_order_signature", signature);
                        e.putString("payment_order_context", context);
                        e.putInt("payment_order_type", paymentType);
                        e.commit();
                    }
                    Toast.makeText(activity.getApplicationContext(), R.string.errorRetrying, Toast.LENGTH_LONG).show();
                    Crashlytics.logException(error);
                }
            });
        }
    }
}
