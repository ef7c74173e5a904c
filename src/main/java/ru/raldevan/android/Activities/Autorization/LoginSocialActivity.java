package ru.raldevan.android.Activities.Autorization;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.activeandroid.query.Select;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.LandingProActivity_;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.modelORM.Users;
import ru.raldevan.android.Dialog.OAuthFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.TrackUnregisterUsers;

@EActivity(R.layout.activity_login_social)
public class LoginSocialActivity extends AppCompatActivity {
    private static final String TAG = LoginSocialActivity.class.getSimpleName();

    private CallbackManager callbackManager;


    public static final String[] sMyScope = new String[]{
            "friends",
            "status",
            "photos",
            "offline",
            "wall",
            "email"
    };

    @App
    RaldevanApp app;

    @ViewById(R.id.backToolbar)
    ImageButton backToolbar;
    @ViewById(R.id.progressBar1)
    ProgressBar progressBar;
    @ViewById
    Button mailru;
    @ViewById
    Button yandex;
    @ViewById
    Button vk;


    @Click
    void facebook() {
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FB_BUTTON_CLICK);
        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Facebook");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Click
    void mailru() {
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_MAIL_BUTTON_CLICK);
        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "MailRu");
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        OAuthFragment.getInstance(OAuthFragment.MAILRU).show(ft, null);
    }

    @Click
    void yandex(){
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_YANDEX_BUTTON_CLICK);
        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Yandex");
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        OAuthFragment.getInstance(OAuthFragment.YANDEX).show(ft, null);
    }



    @Click
    void vk() {
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_VK_BUTTON_CLICK);
        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Vk");
        VKSdk.authorize(sMyScope);
    }

    @AfterViews
    void init() {
        Log.i("Facebook", "key: " + FacebookSdk.getApplicationSignature(LoginSocialActivity.this));
        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                login("facebook", loginResult.getAccessToken().getToken(), null, null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FAIL);
            }

            @Override
            public void onError(FacebookException e) {
                TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FAIL);
            }
        });

        backToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        app.getOkHttpClient().setCookieHandler(cookieManager);

        VKUIHelper.onCreate(this);

        VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
        VKUtil.getCertificateFingerprint(this, this.getPackageName());

        vk.setText(getString(R.string.enterSocial) + " VK");

        mailru.setText(getString(R.string.enterSocial) + " Mail.ru");

        yandex.setText(getString(R.string.enterSocial) + " " + getString(R.string.yandex));
    }

    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken oldToken) {
            VKSdk.authorize(sMyScope, true, false);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            new AlertDialog.Builder(LoginSocialActivity.this)
                    .setMessage(authorizationError.errorMessage)
                    .show();
            TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_FAIL);
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            progressBar.setVisibility(View.VISIBLE);
            login("vk", newToken.accessToken, newToken.userId, newToken.userId + "@vkontakte.ru");
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            progressBar.setVisibility(View.VISIBLE);
            login("vk", token.accessToken, token.userId, token.userId + "@vkontakte.ru");
        }
    };

    /** Also the end of RegistrationActivity's sign-up. */
    static void successLogin(final Activity activity, UserLogin answer){
        PreferenceManagerUtils.saveLogin(activity, true);
        PreferenceManagerUtils.saveToken(activity, answer.data.token);
        PreferenceManagerUtils.saveUserID(activity, answer.data.userId);
        Users user = new Select().from(Users.class).where("uid = ?", answer.data.userId).executeSingle();
        if (user == null) {
            Users u = new Users();
            u.id = answer.data.userId;
            u.save();
        }

        ApiRequest.updateProfile(activity.getApplicationContext(), new ApiRequest.CallbackFinish<User>() {
            @Override
            public void call() {
                TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_SUCCESS);
                if (PreferenceManagerUtils.isLandingProLaunch(activity)) {
                    Intent intent = new Intent(activity, LandingProActivity_.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, MainFragmentActivity_.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        if (callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void login(final String type, String token, String user_id, String possibleEmail){
        String partnerId = null;
        String channel = null;
        if (app.getSharedPreferences().contains("partner_id")) {
            partnerId = app.getSharedPreferences().getString("partner_id", "0");
        }
        if (app.getSharedPreferences().contains("channel")) {
            channel = app.getSharedPreferences().getString("channel", "0");
        }
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_PREPARE);
        app.getApiService().authSocial(type, token, user_id, possibleEmail, partnerId, channel, new retrofit.Callback<UserLogin>() {
            @Override
            public void success(UserLogin answer, Response response) {
                if (type.equals("vk"))  {
                    AnalyticUtils.sendEvent(app.getAppVersion(), "LogIn", "Vk");
                    VKSdk.logout();

                }
                successLogin(LoginSocialActivity.this, answer);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ondestroy unreg user");
        VKUIHelper.onDestroy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
