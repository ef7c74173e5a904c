/*
 * Shows a full-screen native ad from the Facebook Audience Network SDK behind a modal loading
 * dialog. onCreate gets the ad object from AdUtil, attaches a listener and starts loading. An
 * error dismisses the dialog and closes the screen. A successful load reports the impression to
 * the API, fills the title, body, button, icon and cover image, and enables the close image.
 * onDestroy releases the ad.
 */
package ru.raldevan.android.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class InterstitialNativeActivity extends FragmentActivity {
    ImageView icon, image, close;
    Button more;
    TextView text;
    TextView title;
    /**
     * Shared by the listener and onDestroy. The listener compares each loaded ad with it and
     * ignores callbacks for any other instance.
     */
    NativeAd pubNative;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intestitial_custom);

        icon = (ImageView) findViewById(R.id.icon);
        image = (ImageView) findViewById(R.id.image);
        close = (ImageView) findViewById(R.id.close);
        more = (Button) findViewById(R.id.more);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);


        // The indeterminate progress dialog is shown before loadAd, so the user waits behind a
        // spinner until one of the listener callbacks dismisses it.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Loading")
                .content("Please wait..")
                .progress(true, 0)
                .build();
        materialDialog.show();
        pubNative = AdUtil.getMoPubNative(this);
        pubNative.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Dismiss and finish are wrapped so that an exception is printed and sent to
                // Crashlytics instead of propagating out of the callback.
                try {
                    materialDialog.dismiss();
                    finish();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(ad == pubNative && ad != null) {
                    // Records the impression with network "fb", format "native", AdUtil's lifetime
                    // ad count and the stored partner id, reporting through the app's shared
                    // callback.
                    RaldevanApp.apiService.trackAdShowm("fb", "native", AdUtil.getLifeTimeAds(), PreferenceManagerUtils.getPartnerID(InterstitialNativeActivity.this), RaldevanApp.callback);
                    try {
                        materialDialog.dismiss();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    more.setText(pubNative.getAdCallToAction());
                    title.setText(pubNative.getAdTitle());
                    text.setText(pubNative.getAdBody());
                    // Only the call-to-action button is registered as the clickable ad area.
                    pubNative.registerViewForInteraction(more);
                    Picasso.with(InterstitialNativeActivity.this).load(pubNative.getAdIcon().getUrl()).into(icon);
                    Picasso.with(InterstitialNativeActivity.this).load(pubNative.getAdCoverImage().getUrl()).into(image);

                    // The close listener is attached only after a successful load. Before that,
                    // the close image does nothing and the screen can be left by back or by the
                    // error path.
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        pubNative.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad after the superclass teardown. It relies on pubNative having been
        // assigned in onCreate.
        pubNative.destroy();
    }
}
