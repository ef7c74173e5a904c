/*
 * Validates the sign-up form, sends it through the application's API service and routes the
 * answer. Fields marked @ViewById are filled from the views whose ids match their names, and
 * @Click binds each method to the view with its name. The register button and the system back both
 * record an action in TrackUnregisterUsers.actionsList before acting. A success shares the
 * post-login path with social sign-in. A failure is decoded from the response body to choose
 * between a generic toast, the captcha dialog or the server's own message.
 */
package ru.raldevan.android.Activities.Autorization;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.RegistrationError;
import ru.raldevan.android.Dialog.CaptchaFragmentDialog;
import ru.raldevan.android.R;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TrackUnregisterUsers;

/**
 * Sign-up with e-mail and password (POST /register). When the server answers that a captcha is
 * needed, CaptchaFragmentDialog is shown and the user sends the form again once it is solved.
 */
@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends AppCompatActivity {
    @App
    RaldevanApp app;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    EditText nameEdit;
    @ViewById
    EditText emailEdit;
    @ViewById
    EditText passwordEdit;
    @ViewById
    EditText ageEdit;
    @ViewById
    Spinner genderSpinner;

    @Click
    void back() {
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.PRESS_REG_BACK);
        finish();
    }

    @Click
    void register() {
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.REGISTRATION_BUTTON_REG_CLICK);
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // TextUtils.isDigitsOnly is true for empty text, so the length check keeps "" from
        // reaching parseInt: "" gives 0, "25" gives 25, "2a" gives 0.
        int age = TextUtils.isDigitsOnly(ageEdit.getText()) && ageEdit.length() > 0 ? Integer.parseInt(ageEdit.getText().toString()) : 0;

        // Checks run in this order and only the first failing one is reported. The name must have
        // at least 3 characters after trim, so " Al " is rejected. The password is not trimmed and
        // needs 4 characters. The age must be 18 to 70 inclusive, so an unreadable age, parsed as
        // 0, lands here.
        if (name.length() < 3) {
            Toast.makeText(this, R.string.inputName, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.inputEmail, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 4) {
            Toast.makeText(this, R.string.inputPassword, Toast.LENGTH_SHORT).show();
        } else if (age < 18 || age > 70) {
            Toast.makeText(this, R.string.inputAge, Toast.LENGTH_SHORT).show();
        } else {
            // partner_id and channel are sent only when stored, as at social sign-in.
            String partnerId = app.getSharedPreferences().contains("partner_id") ? app.getSharedPreferences().getString("partner_id", "0") : null;
            // contains() is checked first, so each value is the stored string, or null when the
            // key is missing; the "0" default is not reached.
            String channel = app.getSharedPreferences().contains("channel") ? app.getSharedPreferences().getString("channel", "0") : null;
            progressBar.setVisibility(View.VISIBLE);
            // Spinner position 1 maps to female and every other position to male; the age goes as
            // text, and the arguments this form does not collect are sent as null.
            app.getApiService().register(email, name, null, password,
                    genderSpinner.getSelectedItemPosition() == 1 ? Constants.GENDER_FEMALE : Constants.GENDER_MALE,
                    String.valueOf(age), null, null, null, partnerId, channel, new retrofit.Callback<UserLogin>() {
                        @Override
                        public void success(UserLogin answer, Response response) {
                            // Both callbacks hide the progress bar first, so it never stays
                            // visible after an answer.
                            progressBar.setVisibility(View.INVISIBLE);
                            AnalyticUtils.sendEvent(app.getAppVersion(), Constants.EVENT_LOGIN, Constants.LABEL_LOGIN_REGISTRATION);
                            // As after social sign-in: session stored, profile fetched, LandingPro for a new user.
                            LoginSocialActivity.successLogin(RegistrationActivity.this, answer);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            progressBar.setVisibility(View.INVISIBLE);
                            RegistrationError registrationError = null;
                            try {
                                // For a network error with no response, or a body that is not a
                                // TypedByteArray, this line throws. The catch then leaves
                                // registrationError null and the generic toast is shown. The bytes
                                // are decoded with the platform default charset.
                                String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                registrationError = new Gson().fromJson(json, RegistrationError.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both an undecodable body and JSON without an error object end in the
                            // generic unavailable message.
                            if (registrationError == null || registrationError.error == null) {
                                Toast.makeText(RegistrationActivity.this, R.string.serviceUnavaliable, Toast.LENGTH_SHORT).show();
                            } else if (registrationError.error.code == Constants.RESPONSE_CODE_NEED_CAPTCHA) {
                                new CaptchaFragmentDialog().show(getSupportFragmentManager(), "CaptchaFragmentDialog");
                            } else {
                                Toast.makeText(RegistrationActivity.this, registrationError.error.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Records the same action as the back button, so both ways of leaving are counted alike.
        TrackUnregisterUsers.actionsList.add(TrackUnregisterUsers.PRESS_REG_BACK);
        super.onBackPressed();
    }
}
