/*
 * Handles the result of a Google Play purchase flow. On success it enables premium on the cached
 * user when paymentType is 3 and logs analytics. It then stores the receipt JSON, signature, type
 * and context as a pending order in shared preferences and posts them to the server's payment
 * endpoint. It also starts consuming the purchase. The pending-order keys are removed only when
 * the server call succeeds. On failure the billing response code is mapped to an analytics event.
 */
package ru.raldevan.android.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsee.Appsee;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.User.Premium;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.inappbillingv3.util.IabHelper;
import ru.raldevan.android.inappbillingv3.util.IabResult;
import ru.raldevan.android.inappbillingv3.util.Purchase;

class CoinsPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "PurchaseListener";
    Context activity;
    private RaldevanApp app;
    /**
     * Purchase origin string, sent to the server as "android:" plus this value and stored under
     * payment_order_context.
     */
    private final String context;
    /**
     * In the branches below, 3 marks a premium purchase and 0 a coin purchase; the value is also
     * sent to the server as a string and stored as payment_order_type.
     */
    private final int paymentType;
    /**
     * Optional label used only for analytics; an empty or null value skips that event.
     */
    private String purchaseContext;

    /**
     * Keeps the activity's application, which must be a RaldevanApp for the cast to succeed.
     */
    public CoinsPurchaseListener(Activity activity, String context, int paymentType, String purchaseContext) {
        app = (RaldevanApp) activity.getApplicationContext();
        this.activity = activity;
        this.context = context;
        this.paymentType = paymentType;
        this.purchaseContext = purchaseContext;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase info) {
        if (result.isSuccess()) {

            // Premium is switched on in the cached user at once, creating the Premium object if
            // the user has none, before the server has received the order.
            if(paymentType == 3) {
                if(RaldevanApp.getCurrentUser().premium != null){
                    RaldevanApp.getCurrentUser().premium.enabled = true;
                } else {
                    Premium premium = new Premium();
                    premium.enabled = true;
                    RaldevanApp.getCurrentUser().premium = premium;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("ItemType", "Premium");
                params.put("ItemModel", "Google Play");
                params.put("Sku", info.getSku());
                params.put("PurchaseDate", new Date());
                Appsee.addEvent("Purchase Premium", params);
            } else if(paymentType == 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("ItemType", "Coins");
                params.put("ItemModel", "Google Play");
                params.put("Sku", info.getSku());
                params.put("PurchaseDate", new Date());
                Appsee.addEvent("Purchase Coins", params);
            }
            // TextUtils.isEmpty is true for both null and "", so either one skips the event.
            if (!TextUtils.isEmpty(purchaseContext)){
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Purchase", "GooglePlay: " + purchaseContext);
            }
            Log.d(TAG, "OriginalJson: " + info.getOriginalJson());
            Log.d(TAG, "Signature: " + info.getSignature());

            // Written before the network call with payment_finished false, and committed
            // synchronously, so the receipt stays on disk if the upload fails; the success
            // callback removes the same five keys.
            SharedPreferences.Editor preferce = app.getSharedPreferences().edit();
            preferce.putBoolean("payment_finished", false);
            preferce.putString("payment_order_json", info.getOriginalJson());
            preferce.putString("payment_order_signature", info.getSignature());
            preferce.putInt("payment_order_type", paymentType);
            preferce.putString("payment_order_context", context);
            preferce.commit();

            // The server gets the origin with a platform prefix, e.g. "android:shop" for context
            // "shop", plus the app version, raw receipt JSON, signature and type as a string.
            app.getApiService().payment("android:" + context, app.getAppVersion(), info.getOriginalJson(), info.getSignature(), String.valueOf(paymentType), new Callback<ServiceResponse>() {
                @Override
                public void success(ServiceResponse serviceResponse, Response response) {
                    Toast.makeText(app.getApplicationContext(), R.string.thanksForPurchase, Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor preferce = app.getSharedPreferences().edit();
                    preferce.remove("payment_finished");
                    preferce.remove("payment_order_json");
                    preferce.remove("payment_order_signature");
                    preferce.remove("payment_order_context");
                    preferce.remove("payment_order_type");
                    preferce.commit();
                }

                // Leaves the stored pending order in place.
                @Override
                public void failure(RetrofitError error) {
                }
            });

            // Started without waiting for the server callback, so consumption does not depend on
            // the upload succeeding; its outcome is only reported to analytics.
            app.getBillingHelper().getIabHelper().consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        AnalyticUtils.sendEvent(app.getAppVersion(), "Consume", "isSuccess");
                    } else {
                        AnalyticUtils.sendEvent(app.getAppVersion(), "Consume", "isFailure :" + result.getMessage());
                    }
                }
            });
        } else {
            // Only six response codes map to an analytics event; any other code is just logged.
            int code = result.getResponse();
            Log.d(TAG, "ResponseCode: " + code);
            switch (code) {
                case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                    Log.d(TAG,"User cancelled");
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "USER_CANCELED");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "BILLING_UNAVALIABLE");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "ITEM_UNAVALIABLE");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "DEVELOPER_ERROR");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "RESULT_ERROR");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    AnalyticUtils.sendEvent(app.getAppVersion(), "PAYMENT_FAILED", "RESULT_ITEM_ALREADY_OWNED");
                    break;
            }
        }
    }
}
