/*
 * Shows a borderless rating dialog whose picture follows the current user's isMan flag. When the
 * user changes the rating, a score above 3 opens the app's store page and stores NEVER_SHOW as the
 * rate-app count. A lower score resets that count to 0 and sends an analytics event. Either way
 * the dialog dismisses itself after the first change.
 */
package ru.raldevan.android.Fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.TypefaceUtil;

@EFragment(R.layout.rate_app_fragment)
public class RateAppFragment
        extends android.support.v4.app.DialogFragment
{

    public static String TAG = RateAppFragment.class.getSimpleName();

    @ViewById ImageView image;

    @ViewById TextView text;

    @ViewById RatingBar ratingBar;

    public static final int SHOW_COUNT = 10;

    /**
     * Stored as the rate-app count once the user rates above 3, in place of an ordinary counter
     * value.
     */
    public static final int NEVER_SHOW = -1;

    public RateAppFragment()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fully transparent colour removes the default dialog frame, so only the layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        return dialog;
    }

    @AfterViews public void init()
    {
        // Picks the picture from the current user's isMan flag. getCurrentUser() must return a user
        // here.
        if(!RaldevanApp.getCurrentUser().isMan()) {
            image.setImageResource(R.drawable.image_girl);
        } else {
            image.setImageResource(R.drawable.image_boy);
        }

        if(getActivity() != null) {
            // Skipped when the fragment is not attached, so a null activity is never passed to the
            // typeface helper.
            TypefaceUtil.setTypeFace(getActivity(), text, "Roboto-Medium.ttf");
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {

            @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Only ratings strictly above 3 count as positive. A rating of 3.5 or 4 goes to
                // the store, while 3 falls to the else branch and sends the label "rate_by_3.0",
                // since the float is printed with its decimal.
                if(rating > 3) {
                    openGP();
                    //save NEVER_SHOW
                    PreferenceManagerUtils.saveRateAppCount(getActivity(), NEVER_SHOW);
                } else {
                    //save counter
                    PreferenceManagerUtils.saveRateAppCount(getActivity(), 0);
                    //send statistics
                    AnalyticUtils.sendEvent("rate_app", "rate_by_" + rating, "rate");
                }

                // Runs after either branch, so the first rating change always closes the dialog.
                dismiss();
            }
        });

    }

    /**
     * go to google play
     */
    private void openGP() {
        String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the store app's market: scheme first; if no installed app handles it, the web
            // page below opens instead with the same package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
