/*
 * Hosts a payment web page in a WebView and exposes a JavaScript bridge. Through the bridge the
 * page can close the screen, mark the current user premium, or open the coin-purchase and bonus
 * activities. Once the views are bound, init enables JavaScript and DOM storage and loads the
 * gateway page with the app token, the price and the context. Results of activities started from
 * the bridge return to onActivityResult, which either credits coins or moves on to a coin status
 * check.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsee.Appsee;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Activities.Gateway.Coins.CheckingStatusActivity;
import ru.raldevan.android.Activities.Gateway.PremiumCoinsActivity;
import ru.raldevan.android.Activities.Gateway.PremiumPremiumCoinsActivity;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

@EFragment(R.layout.fragment_premium_webview)
public class PremiumWebFragment extends BaseNoAdsFragment {
    final static String TAG = PremiumWebFragment.class.getSimpleName();
    /**
     * Cached across getInstance calls. Unlike the generated builder, getInstance sets no
     * arguments.
     */
    private static PremiumWebFragment fragment;
    @App
    RaldevanApp app;
    @FragmentArg
    String price;
    @FragmentArg
    String context = "menu_premium";
    @FragmentArg
    String purcheseContext = "";

    @FragmentArg
    boolean isWallet;
    @ViewById
    WebView webView;
    @ViewById
    ProgressBar progressBar;

    public static Fragment getInstance() {

        if (fragment == null) {
            fragment = new PremiumWebFragment_();
        }
        return fragment;

    }

    @AfterViews
    void init() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // The progress bar is shown at each page start and hidden when the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // The bridge grants premium and starts purchases: only the payment site's pages get it.
                if (url.startsWith(System.getProperty("raldevan.pay", "https://m.datingservice.example") + "/"))
                    view.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
                else view.removeJavascriptInterface("JSInterface");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

            }

            // Every link loads in this same WebView instead of leaving the app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }


        });
        PremiumWebFragment.JavaScriptInterface jsInterface = new PremiumWebFragment.JavaScriptInterface();
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        progressBar.setIndeterminate(true);

        // The wallet variant sends the price as coins_purchase with a "coins" prefix, so price
        // "500" becomes coins500. Otherwise it is sent as price=500. In both cases the context is
        // prefixed with "android:".
        if (isWallet) {
            webView.loadUrl(System.getProperty("raldevan.pay", "https://m.datingservice.example") + "/pay/androidgeteway?token=" + app.getToken() + "&coins_purchase=" + "coins" + price + "&context=android:" + context );
        } else {
            webView.loadUrl(System.getProperty("raldevan.pay", "https://m.datingservice.example") + "/pay/androidgeteway?token=" + app.getToken() + "&price=" + price + "&context=android:" + context );
        }

    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void close() {
            getFragmentManager().popBackStack();
        }

        /**
         * The analytics event is sent only when purcheseContext is non-empty. The premium flag is
         * set on the local user. Two back-stack entries are popped, removing this page and the one
         * beneath it.
         */
        @JavascriptInterface
        public void setPremium(){
            if (!TextUtils.isEmpty(purcheseContext))
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Purchase", "Gateway: " + purcheseContext);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ItemType", "Premium");
            map.put("ItemModel", "Gateway");
            map.put("Price", price);
            map.put("PurchaseDate", new Date());
            Appsee.addEvent("Purchase Premium", map);
            RaldevanApp.getCurrentUser().premium.enabled = true;
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }

        /**
         * Request code 5234 is handled in onActivityResult, which credits the coins.
         */
        @JavascriptInterface
        public void showCongPopup() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ItemType", "Coins");
            map.put("ItemModel", "Gateway");
            map.put("Price", price);
            map.put("PurchaseDate", new Date());
            Appsee.addEvent("Purchase Coins", map);
            Intent intent = new Intent(getActivity(), PremiumCoinsActivity.class);
            intent.putExtra("coins", price);
            startActivityForResult(intent, 5234);
        }

        /**
         * Coin amount and price label are fixed here. Request code 2036 leads on to the status
         * check in onActivityResult.
         */
        @JavascriptInterface
        public void showPurchasepopup() {
            Intent intent = new Intent(getActivity(), BuyCoinsActivity.class);
            intent.putExtra("coins", "1600");
            intent.putExtra("price", "7.99 $");
            startActivityForResult(intent, 2036);

        }

        @JavascriptInterface
        public void buyBonusPremium() {
            Intent intent = new Intent(getActivity(), PremiumPremiumCoinsActivity.class);
            startActivity(intent);

        }
    }

    /**
     * For 5234 with RESULT_OK, price is parsed as an integer and added to the user's coins, so 100
     * coins plus price "500" gives 600, and a non-numeric price throws NumberFormatException. For
     * 2036 with RESULT_OK, the returned coins extra is passed on to the coin status check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5234 && resultCode == Activity.RESULT_OK) {
            int total = RaldevanApp.getCurrentUser().coins + Integer.valueOf(price);
            RaldevanApp.getCurrentUser().coins = total;
            getFragmentManager().popBackStack();
        } else if (requestCode == 2036 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(getActivity(), CheckingStatusActivity.class);
            i.putExtra("coins", data.getStringExtra("coins"));
            startActivityForResult(i, 8288);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
    }

    @Override
    public int getPageID() {
        return 41;
    }
}
