// Stand-in for the Play Store's in-app billing service (version 3), which does not exist here: it
// knows the app's products and their prices, and answers every purchase unpaid (the buyer did not
// pay), so no purchase ever completes. Only test code may set `paid`, after which purchases
// complete with an unsigned order. Answers use the bundle keys and response codes of the store's
// billing API.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Unpaid unless a test sets it. */
    public static volatile boolean paid = false;

    private static final Map<String, String[]> products = new LinkedHashMap<>();
    /** Purchases the store holds as owned: token to {type, order JSON}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    static {
        // sku -> type, title, price, price in micros
        products.put("coins_25000", new String[]{ITEM_TYPE_INAPP, "300 coins", "$1.99", "1990000"});
        products.put("coins_60000", new String[]{ITEM_TYPE_INAPP, "700 coins", "$4.99", "4990000"});
        products.put("coins_100000", new String[]{ITEM_TYPE_INAPP, "1600 coins", "$7.99", "7990000"});
        products.put("premium_subscription_month_1", new String[]{ITEM_TYPE_SUBS, "Premium, 1 month", "$4.99", "4990000"});
        products.put("premium_subscription_year_1", new String[]{ITEM_TYPE_SUBS, "Premium, 1 year", "$29.99", "29990000"});
        products.put("premium_subscription_month_2", new String[]{ITEM_TYPE_SUBS, "Premium, 1 month", "$9.99", "9990000"});
        products.put("premium_subscription_year_2", new String[]{ITEM_TYPE_SUBS, "Premium, 1 year", "$59.99", "59990000"});
    }

    private final String packageName;

    private InAppBillingService(Context context) {
        packageName = context.getPackageName();
    }

    /** What binding to the store's service gives an app. */
    public static InAppBillingService connect(Context context) {
        return new InAppBillingService(context);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || !this.packageName.equals(packageName)) return RESULT_DEVELOPER_ERROR;
        return ITEM_TYPE_INAPP.equals(type) || ITEM_TYPE_SUBS.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Details of the asked products that are of the given type; others are left out. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> asked = skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (asked == null || isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : asked) {
                String[] product = products.get(sku);
                if (product == null || !product[0].equals(type)) continue;
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", product[0])
                        .put("title", product[1])
                        .put("price", product[2])
                        .put("price_amount_micros", Long.parseLong(product[3]))
                        .put("price_currency_code", "USD")
                        .toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * The store's answer to a purchase, as its purchase screen would return it: unpaid
     * (RESULT_USER_CANCELED) unless a test set `paid`; then the product is owned and the answer
     * holds the order (its signature is empty: the stand-in has no key to sign with).
     */
    public synchronized Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        String[] product = products.get(sku);
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
        } else if (product == null || !product[0].equals(type)) {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        } else if (ownedSku(sku)) {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        } else if (!paid) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        } else {
            String token = UUID.randomUUID().toString();
            String order;
            try {
                order = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload != null ? developerPayload : "")
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(token, new String[]{type, order});
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putString(INAPP_PURCHASE_DATA, order);
            answer.putString(INAPP_DATA_SIGNATURE, "");
        }
        return answer;
    }

    /** The owned purchases of the given type. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> orders = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (!purchase[0].equals(type)) continue;
            try {
                skus.add(new JSONObject(purchase[1]).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            orders.add(purchase[1]);
            signatures.add("");
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, orders);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Uses up an owned one-time product, so it can be bought again. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (isBillingSupported(apiVersion, packageName, ITEM_TYPE_INAPP) != RESULT_OK) return RESULT_DEVELOPER_ERROR;
        String[] purchase = owned.get(purchaseToken);
        if (purchase == null || !purchase[0].equals(ITEM_TYPE_INAPP)) return RESULT_ITEM_NOT_OWNED;
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    private boolean ownedSku(String sku) {
        for (String[] purchase : owned.values()) {
            try {
                if (sku.equals(new JSONObject(purchase[1]).getString("productId"))) return true;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
