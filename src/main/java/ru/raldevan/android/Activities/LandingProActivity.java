/*
 * Pro offer landing that records its launch through PreferenceManagerUtils and then hands off to
 * the main screen. Both buttons start the main activity in a fresh task. Yes also passes
 * "landing_pro" true and the context "first_login", so the main screen can react to the accepted
 * offer.
 */
package ru.raldevan.android.Activities;

import android.app.Activity;
import android.content.Intent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;

@EActivity(R.layout.activity_landing_pro)
public class LandingProActivity extends Activity {

    @Click
    void yes()
    {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "LandingPro", "ClickYes");
        Intent intent = new Intent(this, MainFragmentActivity_.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from the
        // main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("landing_pro", true);
        intent.putExtra("context", "first_login");
        startActivity(intent);
        finish();
    }

    @Click
    void no()
    {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "LandingPro", "ClickNo");
        Intent intent = new Intent(this, MainFragmentActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @AfterViews
    void init() {
        PreferenceManagerUtils.setLandingProLaunch(this);
    }
}
