package ru.raldevan.android.Activities.Autorization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.modelORM.Users;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.TrackUnregisterUsers;
import ru.raldevan.android.Util.TypefaceUtil;

@EActivity(R.layout.activity_login_email)
public class LoginEmailActivity extends AppCompatActivity {
    private static final String TAG = LoginEmailActivity.class.getSimpleName();
    @App
    RaldevanApp app;
    @ViewById(R.id.backToolbar)
    ImageButton backToolbar;
    @ViewById(R.id.progressBar1)
    ProgressBar progressBar;
    @ViewById
    EditText emailEdit;
    @ViewById
    EditText passwordEdit;

    @AfterViews
    void init() {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion,"Language user", Locale.getDefault().getLanguage());
        boolean loggedIn = PreferenceManagerUtils.isLogin(this);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = pInfo.versionCode;
        // Already logged in and no more than 5 versions newer than the last saved one: go straight to the main screen
        if (!PreferenceManagerUtils.isCheckLogin(this) && loggedIn && versionCode <= PreferenceManagerUtils.getLastAppVer(this) + 5) {
            Intent intent = new Intent(LoginEmailActivity.this, MainFragmentActivity_.class);
            intent.putExtra("mail_type", getIntent().getIntExtra("mail_type", 0));
            intent.putExtra("mail_id", getIntent().getStringExtra("mail_id"));
            startActivity(intent);
            finish();
        } else {
            if (PreferenceManagerUtils.getLastAppVer(this) != -1) {
                PreferenceManagerUtils.setUpUntrackEvent(this);
            }
            PreferenceManagerUtils.saveAppVer(this, versionCode);

            AnalyticUtils.getInstance(this);

            backToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            app.getOkHttpClient().setCookieHandler(cookieManager);

            findViewById(R.id.registration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginEmailActivity.this, RegistrationActivity_.class));
                }
            });

            findViewById(R.id.social).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginEmailActivity.this, LoginSocialActivity_.class));
                }
            });

            findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.REGISTRATION_BUTTON_REG_CLICK);
                    final String email = emailEdit.getText().toString();
                    String password = passwordEdit.getText().toString();

                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.inputEmail), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.inputPassword), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);

                        app.getApiService().authLogin(email, password, null, null, new retrofit.Callback<UserLogin>() {
                            @Override
                            public void failure(RetrofitError error) {
                                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                    Log.i("Main", "isNetworkError: " + error);
                                } else {
                                    Log.i("Main", "Error, body: " + error);
                                    Toast.makeText(LoginEmailActivity.this, "Incorrect email or password", Toast.LENGTH_SHORT).show();
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void success(UserLogin answer, Response response) {
                                AnalyticUtils.sendEvent(app.getAppVersion(), "LogIn", "Direct");
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    successLogin(answer);
                                }
                            }
                        });
                    }
                }
            });
            TypefaceUtil.setTypeFace(this, (EditText) findViewById(R.id.emailEdit), "Roboto-Light.ttf");
            TypefaceUtil.setTypeFace(this, (EditText) findViewById(R.id.passwordEdit), "Roboto-Light.ttf");

        }
    }

    private void successLogin(UserLogin answer){
        PreferenceManagerUtils.saveLogin(this, true);
        PreferenceManagerUtils.saveToken(app, answer.data.token);
        PreferenceManagerUtils.saveUserID(app, answer.data.userId);
        Users user = new Select().from(Users.class).where("uid = ?", answer.data.userId).executeSingle();
        if (user == null) {
            Users u = new Users();
            u.id = answer.data.userId;
            u.save();
        }
        ApiRequest.updateProfile(getApplicationContext(), new ApiRequest.CallbackFinish<User>() {
            @Override
            public void call() {
                TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.LOGIN_SUCCESS);
                Intent intent = new Intent(LoginEmailActivity.this, MainFragmentActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(emailEdit, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
