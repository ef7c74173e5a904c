/*
 * Wraps a billing service connection so that each operation calls the service directly and then
 * posts its result to the main thread. startSetup connects and checks support, and it must succeed
 * first, or checkSetupDone throws. The purchase flow, the inventory query and consuming each take
 * an in-progress mark with flagStartAsync, which throws if another operation holds it. The mark is
 * cleared just before that operation's listener runs. A purchase keeps its request code and
 * listener in fields until handleActivityResult matches the code and turns the store's answer into
 * a Purchase or an error result.
 */
package ru.raldevan.android.inappbillingv3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing through the store's billing service (API version 3): setup, product details and
 * owned purchases, the purchase flow and consuming. One operation runs at a time
 * (getAsyncInProgress); its listener is called later on the main thread. A purchase answer
 * reaches the listener through handleActivityResult, with the request code the flow was started
 * with. Orders are not checked here: the caller hands each order with its signature to the
 * server, which checks them.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    // Billing response codes of the store
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // This helper's own results
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Negative codes keep the helper's own results apart from the store's codes, which start at 0.
     */
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = InAppBillingService.ITEM_TYPE_INAPP;
    public static final String ITEM_TYPE_SUBS = InAppBillingService.ITEM_TYPE_SUBS;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context context;
    /**
     * Bound to the main looper, so every posted result runs on the main thread, whatever thread
     * started the operation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    /**
     * Set only by a successful startSetup and cleared by dispose. Every operation except setup
     * requires it.
     */
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * Once set, posted setup, inventory and consume results are dropped instead of reaching their
     * listeners.
     */
    private boolean disposed;

    /**
     * The single in-progress mark, together with the name of the operation holding it, which
     * appears in the exception message.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /**
     * State of the one pending purchase. handleActivityResult accepts an answer only with this
     * request code while purchaseListener is set, and builds the Purchase with this item type.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The public key the store signs orders with belongs to the server's check of the orders, so
     * it is not kept here.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so an Activity passed in here is not held.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs once: calling it again after a success throws.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        service = InAppBillingService.connect(context);
        // In-app product support decides success. Subscription support is only recorded, and it
        // later gates subscription purchases and the subscription half of inventory queries.
        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        final IabResult result;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Error checking for billing v3 support.");
        } else {
            subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS)
                    == BILLING_RESPONSE_RESULT_OK;
            setupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }
        // The result is posted even though it is already known, so the listener runs later on the
        // main thread and never inside startSetup.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void dispose() {
        // Afterwards every operation throws from checkSetupDone, and a pending purchase answer is
        // refused because its listener is gone.
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    public boolean getAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * Clears the mark whether or not an operation holds it; with nothing in progress it changes
     * nothing.
     */
    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void flagStartAsync(String operation) {
        // Operations don't queue: starting a second one while the mark is held throws at once.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
    }

    /**
     * Asks the store to sell the product. The store's purchase screen answers as an activity
     * result would; the answer is handed to handleActivityResult on the main thread.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, final int requestCode,
                                    final OnIabPurchaseFinishedListener listener, String extraData) {
        // Setup is checked before the mark is taken, so a helper that is not set up throws without
        // leaving an operation marked.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        // An unsupported subscription releases the mark at once but still reports through the
        // listener, later, on the main thread.
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            flagEndAsync();
            deliver(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }

        // The service answers within this call. The answer is wrapped in an Intent with a result
        // code taken from its response, so handleActivityResult parses it as it would an activity
        // result.
        Bundle answer = service.buy(API_VERSION, context.getPackageName(), sku, itemType, extraData);
        final Intent data = new Intent();
        data.putExtras(answer);
        // Any response other than OK gives RESULT_CANCELED. For example, ITEM_ALREADY_OWNED
        // becomes a cancel that still reports code 7.
        final int resultCode = getResponseCode(answer) == BILLING_RESPONSE_RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        // These fields are set before posting, so the posted call finds its own request code and
        // listener.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        this.purchasingItemType = itemType;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after launchPurchaseFlow has returned.
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Takes the purchase answer for the request code the flow was started with and tells the
     * flow's listener; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A mismatched code, or no pending flow, returns false without touching the in-progress
        // mark.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so each answer is delivered at most once,
        // and a second call with the same code returns false.
        purchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);

        // Success needs both RESULT_OK and an OK response, plus order data and a signature that
        // parse into a Purchase.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel that carries no error code is reported as USER_CANCELED.
            int code = response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Reads owned purchases and their product details, with no extra products.
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Owned purchases of both kinds and, when querySkuDetails is set, the details of the owned
     * products and of moreSkus. Each of moreSkus is asked for as a one-time product and as a
     * subscription, and comes back as what the store sells it as.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // A fresh Inventory is filled for each query. The listener gets it even on failure,
        // holding whatever was read before the error.
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            List<String> types = new ArrayList<>();
            types.add(ITEM_TYPE_INAPP);
            // Subscriptions are queried only when setup found them supported.
            if (subscriptionsSupported) types.add(ITEM_TYPE_SUBS);
            for (String type : types) {
                int response = queryPurchases(inventory, type);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    // The first failing type stops the loop, and its code becomes the result.
                    break;
                }
            }
            if (result.isSuccess() && querySkuDetails) {
                // Details are asked for the owned products plus moreSkus, with duplicates dropped:
                // owned [a] with moreSkus [a, b] asks for [a, b].
                List<String> skus = inventory.getAllOwnedSkus();
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) skus.add(sku);
                    }
                }
                for (String type : types) {
                    // Each type gets the whole list, and each returned entry is stored with the
                    // type it was asked under.
                    int response = querySkuDetails(inventory, type, skus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // One malformed order or detail entry fails the whole query with
            // IABHELPER_BAD_RESPONSE.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }

        final IabResult finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The mark is cleared on the main thread just before the listener runs, so the
                // listener may start the next operation. The mark is cleared even after dispose.
                flagEndAsync();
                if (!disposed && listener != null) listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    private int queryPurchases(Inventory inventory, String itemType) throws JSONException {
        // A null continuation token is passed, and one answer is read per type.
        Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> orders = answer.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = answer.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        // Both lists must be present, and orders are paired with signatures by index.
        if (orders == null || signatures == null) return IABHELPER_BAD_RESPONSE;
        for (int i = 0; i < orders.size(); i++) {
            inventory.addPurchase(new Purchase(itemType, orders.get(i), signatures.get(i)));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws JSONException {
        // An empty list makes no service call and counts as success.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle asked = new Bundle();
        // Copied because putStringArrayList takes an ArrayList.
        asked.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, asked);
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> details = answer.getStringArrayList(InAppBillingService.DETAILS_LIST);
        if (details == null) return IABHELPER_BAD_RESPONSE;
        for (String json : details) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final Purchase consumed = purchase;
        // The consume call runs on the calling thread; only the report waits for the main thread.
        final IabResult result = consume(purchase);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) listener.onConsumeFinished(consumed, result);
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        // The caller's list is copied first, so later changes to it don't alter what is consumed
        // or reported.
        final List<Purchase> consumed = Collections.unmodifiableList(new ArrayList<>(purchases));
        final List<IabResult> results = new ArrayList<>();
        // Each purchase is consumed in turn, and a failure does not stop the rest. Results line up
        // with purchases by index.
        for (Purchase purchase : consumed) {
            results.add(consume(purchase));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) listener.onConsumeMultiFinished(consumed, results);
            }
        });
    }

    /** Subscriptions can't be consumed; a one-time product can, once. */
    private IabResult consume(Purchase purchase) {
        // Checked before the service is called, so a subscription yields
        // IABHELPER_INVALID_CONSUMPTION without any service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A missing or empty token is refused the same way, without a service call.
        if (token == null || token.isEmpty()) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        // Any response other than OK is logged with its readable name and returned as this
        // purchase's result.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            Log.d(TAG, "Error consuming sku " + purchase.getSku() + ": " + getResponseDesc(response));
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private static int getResponseCode(Bundle bundle) {
        // The code may arrive as an Integer or a Long. A missing code means OK, and any other type
        // counts as a bad response.
        Object code = bundle.get(InAppBillingService.RESPONSE_CODE);
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        // A Long code is narrowed to int.
        if (code instanceof Long) return (int) (long) (Long) code;
        return IABHELPER_BAD_RESPONSE;
    }

    /** A readable name of a response code, e.g. "User Canceled". */
    public static String getResponseDesc(int code) {
        // Codes not listed still get a name that carries the number, e.g. "Unknown response 42".
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "Subscriptions not available";
            case IABHELPER_INVALID_CONSUMPTION: return "Invalid consumption attempt";
            default: return "Unknown response " + code;
        }
    }

    /**
     * Posts the result, so even an immediate failure reaches the listener later, on the main
     * thread, as a store answer does.
     */
    private void deliver(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }
}
