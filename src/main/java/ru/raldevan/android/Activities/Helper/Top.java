/*
 * A help screen whose view is bound from its layout through AndroidAnnotations; the accept button
 * closes it.
 */
package ru.raldevan.android.Activities.Helper;

import android.app.Activity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import ru.raldevan.android.R;

@EActivity(R.layout.activity_help_top)
public class Top extends Activity {

    @Click
    void accept() {
        finish();
    }
}
