/*
 * Shows a frameless dialog whose WebView opens a token-flow sign-in page for one of two providers,
 * chosen by the authType argument given to getInstance. The WebView client checks every page
 * start. When a URL carries access_token, it closes the dialog, takes the token out of the URL
 * fragment and sends it, with the stored partner_id and channel preferences, to authSocial. On
 * success the returned token and user ID are saved and the profile is refreshed. Only when that
 * refresh finishes does the main activity start and the host activity finish.
 */
package ru.raldevan.android.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.TrackUnregisterUsers;

public class OAuthFragment extends DialogFragment {
    /**
     * Values for the authType argument: onCreateView maps 1 to MAILRU_AUTH and 2 to YANDEX_AUTH.
     */
    public static final int MAILRU = 1;
    public static final int YANDEX = 2;
    /**
     * Asks for response_type=token, so the provider returns the token in the redirect URL's
     * fragment rather than as a code; the redirect URI is percent-encoded because it sits inside a
     * query value.
     */
    private static final String MAILRU_AUTH = "https://connect.mail.ru/oauth/authorize?client_id=YOUR_MAILRU_CLIENT_ID&" +
            "response_type=token&" +
            "redirect_uri=http%3A%2F%2Fconnect.mail.ru%2Foauth%2Fsuccess.html&display=mobile";
    private static final String YANDEX_AUTH = "https://m.oauth.yandex.ru/authorize?" +
            "response_type=token&" +
            "client_id=YOUR_YANDEX_CLIENT_ID&display=popup";
    /**
     * Set in onCreateView and later compared by equals with the two constants to tell which
     * provider answered; if it matches neither, the token is parsed but no backend call is made.
     */
    private String authUrl;
    private RaldevanApp app;

    /**
     * Keeps authType in the arguments Bundle rather than a field, so the value is still there when
     * the system re-creates the fragment.
     */
    public static OAuthFragment getInstance(int authType) {
        OAuthFragment f = new OAuthFragment();
        Bundle args = new Bundle();
        args.putInt("authType", authType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((RaldevanApp) getActivity().getApplicationContext());
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // CookieSyncManager has to exist before CookieManager is used on older platform versions;
        // removing every cookie makes the provider page start without a session left from an
        // earlier sign-in.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int authType = getArguments().getInt("authType");
        switch (authType) {
            case MAILRU:
                authUrl = MAILRU_AUTH;
                break;
            case YANDEX:
                authUrl = YANDEX_AUTH;
                break;

        }

        View v = inflater.inflate(R.layout.dialog_oauth, container, false);
        WebView webView = (WebView) v.findViewById(R.id.web_oauth);
        webView.loadUrl(authUrl);
        // Without a WebViewClient the WebView would hand navigations to an outside app, and
        // onPageStarted would never see the redirect that carries the token.
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setSupportZoom(false);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class MyWebViewClient extends WebViewClient {
        private static final String TAG = "OAuthFragment";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page starts can still arrive after the dialog is dismissed or detached; without this
            // guard the preference reads below would run with a null activity.
            if (getActivity() == null || !isAdded())
                return;
            // URLs that carry a token are kept out of the log.
            if (!url.contains("access_token")) {
                Log.d(TAG, url);
            }
            if (url.contains("access_token")) {
                // kept before dismiss(), after which getActivity() is null when the answer comes
                final Activity host = getActivity();
                dismiss();
                // the token arrives in the URL fragment; turn it into a query to parse it
                url = url.replace("#", "?");
                Uri uri = Uri.parse(url);
                // For example, a redirect ending in #access_token=abc&expires_in=3600 becomes
                // ?access_token=abc&expires_in=3600, and getQueryParameter returns abc.
                String access_token = uri.getQueryParameter("access_token");
                // The two branches differ only in the provider name sent to the backend and the
                // analytics label.
                if (authUrl.equals(MAILRU_AUTH)) {
                    String partnerId = null;
                    String channel = null;
                    // Each value stays null when its key was never stored, so the backend then
                    // gets null; the "0" default is never returned because contains is checked
                    // first.
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("partner_id")) {
                        partnerId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("partner_id", "0");
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("channel")) {
                        channel = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("channel", "0");
                    }
                    // The answer comes later through the Retrofit callback, after dismiss(), so
                    // the callbacks use app and host instead of anything reached through the
                    // fragment.
                    app.getApiService().authSocial("mailru", access_token, null, null, partnerId, channel, new Callback<UserLogin>() {
                        @Override
                        public void success(UserLogin userLogin, Response response) {
                            TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_PREPARE);
                            // Login flag, backend token and user ID are stored before the profile
                            // refresh starts, and the main activity opens only in that refresh's
                            // finish callback, so it never opens before they are saved.
                            PreferenceManagerUtils.saveLogin(app, true);
                            PreferenceManagerUtils.saveToken(app, userLogin.data.token);
                            PreferenceManagerUtils.saveUserID(app, userLogin.data.userId);
                            ApiRequest.updateProfile(app, new ApiRequest.CallbackFinish<User>() {
                                @Override
                                public void call() {
                                    //Analytic
                                    AnalyticUtils.sendEvent(app.getAppVersion(), "LogIn", "MailRu");
                                    TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_SUCCESS);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from an activity; CLEAR_TASK
                                    // closes the sign-in screens, as LoginSocialActivity.successLogin does.
                                    app.startActivity(new Intent(app, MainFragmentActivity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    host.finish();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Only the failure is recorded; the dialog is already gone, so the
                            // user is left on the host screen with no message from this class.
                            TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FAIL);
                        }
                    });

                } else if (authUrl.equals(YANDEX_AUTH)) {
                    String partnerId = null;
                    String channel = null;
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("partner_id")) {
                        partnerId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("partner_id", "0");
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("channel")) {
                        channel = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("channel", "0");
                    }
                    app.getApiService().authSocial("yandex", access_token, null, null, partnerId, channel, new Callback<UserLogin>() {
                        @Override
                        public void success(UserLogin userLogin, Response response) {
                            TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_PREPARE);
                            PreferenceManagerUtils.saveLogin(app, true);
                            PreferenceManagerUtils.saveToken(app, userLogin.data.token);
                            PreferenceManagerUtils.saveUserID(app, userLogin.data.userId);
                            ApiRequest.updateProfile(app, new ApiRequest.CallbackFinish<User>() {
                                @Override
                                public void call() {
                                    // Analytic
                                    AnalyticUtils.sendEvent(app.getAppVersion(), "LogIn", "Yandex");
                                    TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_SUCCESS);
                                    // Same flags as the MAILRU branch: NEW_TASK because app is not
                                    // an activity context, CLEAR_TASK to drop the sign-in screens.
                                    app.startActivity(new Intent(app, MainFragmentActivity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    host.finish();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FAIL);
                        }
                    });
                }

            } else if (url.contains("user_denied")) {
                // A refused consent only closes the dialog; nothing is sent or stored.
                dismiss();
            }
        }
    }

    /**
     * Takes the text between the first '?' and any second one, splits it on '&' and '=', decodes
     * each key and value as UTF-8 and groups repeated keys in order, with an empty string for a
     * key that has no '='. For example, a?x=1&x=2&y gives {x=[1, 2], y=[""]}, and a URL without
     * '?' gives an empty map.
     */
    public static Map<String, List<String>> getUrlParameters(String url)
            throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                String pair[] = param.split("=");
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8");
                }

                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }
        return params;
    }
}
