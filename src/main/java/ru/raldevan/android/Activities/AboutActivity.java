/*
 * Shows the application's version string in one text view once the annotation-generated activity
 * has inflated the about layout and injected the application object.
 */
package ru.raldevan.android.Activities;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

@EActivity(R.layout.fragment_about)
public class AboutActivity extends FragmentActivity {
    @App
    RaldevanApp app;

    @ViewById
    TextView textView1;

    /**
     * Runs after view injection, so both app and textView1 are set by the time it reads the
     * version.
     */
    @AfterViews
    void init()
    {
        textView1.setText(app.getAppVersion());
    }


}
