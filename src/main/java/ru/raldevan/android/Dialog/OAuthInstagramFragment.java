/*
 * Shows a frameless WebView dialog for a code-flow sign-in whose redirect goes to the backend's
 * insta_token path, carrying the current user's ID. The client checks each page start and closes
 * the dialog once a URL contains code= or user_denied; the code is parsed only to log whether it
 * came back.
 */
package ru.raldevan.android.Dialog;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class OAuthInstagramFragment extends DialogFragment {
    /**
     * Built in onCreate rather than as a constant because it embeds the current user's ID read
     * through getContext(). The backend base comes from the raldevan.backend system property, with
     * a built-in fallback.
     */
    private String INSTAGRAM_AUTH;

    public static OAuthInstagramFragment getInstance() {
        OAuthInstagramFragment f = new OAuthInstagramFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        INSTAGRAM_AUTH = "https://api.instagram.com/oauth/authorize?client_id=YOUR_INSTAGRAM_CLIENT_ID" +
        		"&redirect_uri=" + System.getProperty("raldevan.backend", "https://api.app-backend.example") + "/insta_token/?user_id="+RaldevanApp.getCurrentUser().id(getContext())+"" +
                "&response_type=code&scope=basic";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_oauth, container, false);
        WebView webView = (WebView) v.findViewById(R.id.web_oauth);
        webView.loadUrl(INSTAGRAM_AUTH);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setSupportZoom(false);
        return v;
    }

    private class MyWebViewClient extends WebViewClient {
        private static final String TAG = "Instagram";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.contains("code=")) {
                Log.d(TAG, url);
            }
            // The dialog closes as soon as navigation to the redirect that carries code= begins.
            if (url.contains("code=")) {
                dismiss();
                // Treats a fragment as a query, as the token flow does, so getQueryParameter also
                // finds a code that arrives after '#'.
                url = url.replace("#", "?");
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                // Only whether a code came back is logged, never the code itself, and the value is
                // not passed on from here.
                Log.i(TAG, code != null ? "authorization code received" : "no authorization code");
            } else if (url.contains("user_denied")) {
                dismiss();
            }
        }

    }
}
