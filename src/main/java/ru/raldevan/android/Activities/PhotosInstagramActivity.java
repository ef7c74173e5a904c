/*
 * Shows a list of photos passed in the intent in a swipeable pager, opening at the photo whose
 * thumb equals the intent url. No network loading happens: onCreate reads the extras and builds
 * the pager, and half a second later may show an interstitial, counted with the same
 * application-wide counters as PhotosActivity. For non-premium users without light ads,
 * placeholder pages are inserted into the list, and the page listener hides the ad view on them.
 */
package ru.raldevan.android.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.ViewPagerImagePhotoAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TypefaceUtil;

@EActivity
public class PhotosInstagramActivity extends AppCompatActivity {

    static final String TAG = PhotosInstagramActivity.class.getSimpleName();
    private int position = 0;

    @ViewById
    protected TextView photoCounterButton;

    @ViewById
    protected ViewPager pager;

    @ViewById
    protected LinearLayout adView;

    private InterstitialAd interstitial;

    @App
    RaldevanApp app;

    /**
     * Thumb address to open at, from the intent extra "url"; null or empty opens the first page.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_photos);

        TypefaceUtil.setTypeFace(this, photoCounterButton, "Roboto-Regular.ttf");
        url = getIntent().getStringExtra("url");
        // The "photos" extra must be an ArrayList of Photo; initPager inserts placeholders into it
        // directly.
        initPager((ArrayList<Photo>) getIntent().getSerializableExtra("photos"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 500 ms after onCreate, through a Handler created there.
                loadInterstitial(Constants.PAGE_ID_PROFILE);
            }
        }, 500);

    }


    /**
     * Shows an interstitial ad once the configured number of views has been opened
     * by a non-premium user.
     */
    private void loadInterstitial(int pageId) {
        // openView and openAfterViewInterst live on the application, so openings of this screen
        // and of PhotosActivity count toward the same threshold.
        app.openView++;
        if (app.openView == app.openAfterViewInterst
                && (!RaldevanApp.getCurrentUser().isPremium())) {
            if (RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                app.openAfterViewInterst = 10;
                // Kept so onDestroy can release it.
                interstitial = AdUtil.viewMoPubInterstitial(this, RaldevanApp.getCurrentUser(), pageId);
                app.openView = 0;
            }
        }

    }

    /**
     * Returns the index of the first photo whose thumb equals url, skipping photos with no thumb;
     * returns 0 when nothing matches.
     */
    private int getPositionByUrl(String url, List<Photo> photos) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).thumb != null && url.equals(photos.get(i).thumb)) {
                return i;
            }
        }

        return 0;
    }

    private void initPager(ArrayList<Photo> photosUrls) {

        // Insert an empty placeholder page after every fifth photo, where the adapter shows an ad
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
            // Same insertion as in PhotosActivity: with 12 photos the placeholders land at indices
            // 5 and 10, and an index that is then the last one gets none.
            for (int i = 0; photosUrls.size() > i; i++) {
                if (i % 5 == 0 && i != 0 && photosUrls.size() - 1 != i) {
                    photosUrls.add(i, new Photo());
                }
            }
        }
        if (!TextUtils.isEmpty(url)) {
            position = getPositionByUrl(url, (ArrayList<Photo>) getIntent().getSerializableExtra("photos"));
        }
        ViewPagerImagePhotoAdapter photoAdapter = new ViewPagerImagePhotoAdapter(this, photosUrls, RaldevanApp.getCurrentUser(), Constants.PAGE_ID_PROFILE);
        photoAdapter.setonClickListener(new ViewPagerImagePhotoAdapter.onClickListener() {
            @Override
            public void clickSkip() {
                // Moves one page forward unless the pager is already on its last page.
                if (pager.getAdapter().getCount() > pager.getCurrentItem() + 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.setAdapter(photoAdapter);
        pager.setOffscreenPageLimit(3);
        // Set here because the page listener below is added only after setCurrentItem, so the
        // starting page never calls it.
        photoCounterButton.setText((position + 1) + "/" + pager.getAdapter().getCount());
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                photoCounterButton.setText((position + 1) + "/" + pager.getAdapter().getCount());
                    if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                        // Same test as the insertion loop, so it is true only on placeholder
                        // pages, where the ad view keeps its space but is not drawn.
                        if (position % 5 == 0 && position != 0 && pager.getAdapter().getCount() - 1 != position) {

                            adView.setVisibility(View.INVISIBLE);
                        } else {
                            adView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // These users get no placeholders, so the ad view is taken out of the
                        // layout.
                        adView.setVisibility(View.GONE);
                    }

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Click
    protected void backToolbar() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tapjoy.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only when loadInterstitial showed an ad.
        if (interstitial != null)
            interstitial.destroy();
    }
}
