/*
 * Shows a user's photos in a swipeable pager, loaded from the API by the user id passed in the
 * intent, and lets the viewer act on the photo on screen. onCreate chooses controls by whether
 * that id is the signed-in user's: one's own photos get set-as-avatar and delete buttons, another
 * user's photos get four sympathy buttons. The getUser success callback stores the user, wires the
 * like toggle, fills sympathyMap with codes chosen by the user's sex, and only then builds the
 * pager, so the sympathy listener does nothing before the profile arrives. For non-premium users
 * without light ads, placeholder pages are inserted into the photo list, and the page listener
 * hides the photo controls on them. Half a second after opening, an interstitial may be shown,
 * driven by counters kept on the application object.
 */
package ru.raldevan.android.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.InterstitialAd;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.ViewPagerImagePhotoAdapter;
import ru.raldevan.android.Fragment.PhotoFragment;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TypefaceUtil;

@EActivity
public class PhotosActivity extends AppCompatActivity {

    static final String TAG = PhotosActivity.class.getSimpleName();
    /**
     * Index of the page opened first; it stays 0 unless the intent url matches a photo.
     */
    private int position = 0;

    @ViewById
    protected TextView photoCounterButton;
    @ViewById
    protected ToggleButton likeButton;
    @ViewById
    protected ViewPager pager;


    @ViewById
    protected LinearLayout adView;
    @ViewById
    protected LinearLayout symphLinearLayout;

    private InterstitialAd interstitial;

    @ViewById
    protected ImageButton photoDeleteButton;
    @ViewById
    protected ImageButton avatarImageView;

    @ViewById(R.id.relativeLayout1)
    protected RelativeLayout relativeLayoutProfile;

    @ViewById
    protected ImageView button1;
    @ViewById
    protected ImageView button2;
    @ViewById
    protected ImageView button3;
    @ViewById
    protected ImageView button4;

    /**
     * Application instance injected by AndroidAnnotations; its openView and openAfterViewInterst
     * counters are also used by PhotosInstagramActivity.
     */
    @App
    RaldevanApp app;

    /**
     * Picture address to open at, from the intent extra "url"; null or empty opens the first page.
     */
    private String url;
    /**
     * Id of the user whose photos are shown, from the intent extra "id"; compared with the
     * signed-in user's id to tell one's own profile from another's.
     */
    private String id;

    /**
     * Sympathy type codes, sent as strings by setSympathy; which four are used depends on the
     * shown user's sex and is chosen in the getUser callback.
     */
    Integer sympathyCute = 1;
    Integer sympathyHandsome = 14;

    Integer sympathyChicMale = 3;

    Integer sympathySexyMale = 13;


    Integer sympathyUndefined = 0;

    Integer sympathyBeautiful = 12;

    Integer sympathySexyFemale = 10;

    Integer sympathyChicFemale = 13;

    // Maps sympathy button view ids to sympathy type codes
    Map<Integer, Integer> sympathyMap = new HashMap<>();

   /**
    * Shared by button1 to button4: sends the code mapped to the tapped button's view id, about the
    * photo on the current page. user is set in the same main-thread callback that fills
    * sympathyMap, so once it is non-null the map holds a code for every button; before that a tap
    * does nothing.
    */
   View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user != null) {
                List<Photo> photoList = user.data.photos;
                int position = pager.getCurrentItem();
                // photoList is the same list object initPager inserted placeholders into, so its
                // indices match the pager's pages; this only skips an index past its end.
                if (photoList.size() > position) {
                    Photo currentPhoto = photoList.get(position);
                    // The toast is shown before the request and both callbacks are empty, so the
                    // user sees the same message whatever the server answers.
                    Toast.makeText(PhotosActivity.this, R.string.fastSendMessage, Toast.LENGTH_SHORT).show();
                    RaldevanApp.apiService.setSympathy(id, sympathyMap.get(v.getId()).toString(), currentPhoto.picture, new retrofit.Callback<PhotoFragment.SympathyResponse>() {
                        @Override
                        public void success(PhotoFragment.SympathyResponse sympResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });

                }
            }
        }
    };



    /**
     * Set only by the getUser success callback; null until the profile has loaded.
     */
    private DataUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        this.id = getIntent().getStringExtra("id");
        this.url = getIntent().getStringExtra("url");

        TypefaceUtil.setTypeFace(this, photoCounterButton, "Roboto-Regular.ttf");

        // Another user's photos hide the avatar and delete buttons; one's own photos show the
        // profile controls and hide the sympathy row.
        if (!id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))) {
            photoDeleteButton.setVisibility(View.GONE);
            avatarImageView.setVisibility(View.GONE);
        } else {
            relativeLayoutProfile.setVisibility(View.VISIBLE);
            symphLinearLayout.setVisibility(View.GONE);

        }

        // Loads the profile asynchronously; everything that needs the photo list happens in
        // success, and a failure leaves the pager without an adapter, so updatePhoto then does
        // nothing.
        RaldevanApp.apiService.getUser(id, new retrofit.Callback<DataUser>() {
            @Override
            public void success(final DataUser dataUser, Response response) {
                user = dataUser;

                // The current state is shown before the listener is set, so it sends no like.
                likeButton.setChecked(dataUser.data.isLiked);
                // Each toggle sends one request: checked adds a like from the signed-in user to
                // this user, unchecked removes it; both requests use the app's shared callback.
                likeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            RaldevanApp.apiService.addLike(String.valueOf(RaldevanApp.getCurrentUser().id(PhotosActivity.this)), String.valueOf(dataUser.data.id), RaldevanApp.callback);
                        } else {
                            RaldevanApp.apiService.deleteLike(String.valueOf(dataUser.data.id), RaldevanApp.callback);

                        }
                    }
                });

                // button1 always sends the cute code; the other three get male or female codes
                // depending on isMan().
                if (user.data.isMan()) {
                    sympathyMap.put(R.id.button1, sympathyCute);
                    sympathyMap.put(R.id.button2, sympathyHandsome);
                    sympathyMap.put(R.id.button3, sympathyChicMale);
                    sympathyMap.put(R.id.button4, sympathySexyMale);
                } else {
                    sympathyMap.put(R.id.button1, sympathyCute);
                    sympathyMap.put(R.id.button2, sympathyBeautiful);
                    sympathyMap.put(R.id.button3, sympathyChicFemale);
                    sympathyMap.put(R.id.button4, sympathySexyFemale);
                }
                // Built last, so the pager only appears once user and sympathyMap are ready.
                initPager(dataUser.data.photos);

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePhoto();
            }
        });
        photoDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhoto();
            }
        });
        // The four buttons share one listener, which tells them apart by view id through
        // sympathyMap.
        button1.setOnClickListener(onClickListener);
        button2.setOnClickListener(onClickListener);
        button3.setOnClickListener(onClickListener);
        button4.setOnClickListener(onClickListener);

        // The Handler is created on the main thread, so the interstitial check runs there 500 ms
        // after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(Constants.PAGE_ID_PROFILE);
            }
        }, 500);

    }


    /**
     * Shows an interstitial ad once the configured number of views has been opened
     * by a non-premium user.
     */
    private void loadInterstitial(int pageId) {
        // openView is counted on the application, so openings of both photo screens add up
        // together. Example: after an ad is shown the threshold becomes 10 and openView restarts
        // at 0, so the tenth later opening reaches the threshold again.
        app.openView++;
        if (app.openView == app.openAfterViewInterst
                && (!RaldevanApp.getCurrentUser().isPremium())) {
            if (RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                app.openAfterViewInterst = 10;
                // The returned ad is kept so onDestroy can release it.
                interstitial = AdUtil.viewMoPubInterstitial(this, RaldevanApp.getCurrentUser(), pageId);
                app.openView = 0;
            }
        }

    }

    /**
     * Returns the index of the first photo whose picture equals url, skipping photos with no
     * picture; returns 0 when nothing matches, so an unknown url opens the first page. url must be
     * non-null.
     */
    private int getPositionByUrl(String url, List<Photo> photos) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).picture != null && url.equals(photos.get(i).picture)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Asks for confirmation, then deletes the photo on the current page; the server's answer is
     * handled by callbackDelete.
     */
    void deletePhoto() {

                // A plain dialog: support FragmentManager refuses anonymous DialogFragments.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotosActivity.this);
                builder.setMessage(R.string.deletePhotoDialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The photo is read from the adapter when OK is tapped, so it
                                    // is whichever page is current then. Any exception here, such
                                    // as a pager that has no adapter yet, is caught and printed,
                                    // and no request is sent.
                                    RaldevanApp.apiService.deletePhoto(((ViewPagerImagePhotoAdapter) pager.getAdapter()).getPhoto(pager.getCurrentItem()), callbackDelete);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

    }


    /**
     * Works only when the pager has pages and the current page has a photo. The screen closes once
     * the request succeeds; a failure is shown and the screen stays for another try.
     */
    void updatePhoto() {
        // Without an adapter (profile not loaded) or with no pages there is nothing to set.
        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {

            String photo = ((ViewPagerImagePhotoAdapter) pager.getAdapter()).getPhoto(pager.getCurrentItem());
            if (photo != null) {
                Map<String, String> stringMap = new HashMap<>();
                // Only the photo key is put in the map, so the profile edit sends no other fields.
                stringMap.put("photo", photo);

                RaldevanApp.apiService.editUserProfile(stringMap, new retrofit.Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse serviceResponse, Response response) {
                        Toast.makeText(PhotosActivity.this, R.string.photoUpdated, Toast.LENGTH_LONG).show();
                        PhotosActivity.this.finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(PhotosActivity.this, R.string.errorRetrying, Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }

    /**
     * Runs after a successful delete: removes the current page, refreshes the pager, updates the
     * counter, and closes the screen once no pages are left.
     */
    retrofit.Callback<ServiceResponse> callbackDelete = new retrofit.Callback<ServiceResponse>() {
        @Override
        public void success(ServiceResponse serviceResponse, Response response) {
            ((ViewPagerImagePhotoAdapter) pager.getAdapter()).removeView(pager.getCurrentItem());
            pager.getAdapter().notifyDataSetChanged();
            // Setting the same adapter again drops and rebuilds every page, so pages already
            // created show the list as it is after the removal.
            pager.setAdapter(pager.getAdapter());
            photoCounterButton.setText(" " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount());
            // An empty pager means the last page was removed; the counter is blanked and the
            // screen closed.
            if (pager.getAdapter().getCount() == 0) {
                photoCounterButton.setText("  ");
                PhotosActivity.this.finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };


    /**
     * Expects the ArrayList from the loaded profile; the cast keeps the same object, so
     * placeholders inserted here also appear in user.data.photos, which the sympathy listener and
     * getPositionByUrl read.
     */
    private void initPager(Collection<Photo> photosUrls) {
        ArrayList<Photo> temp = (ArrayList<Photo>) photosUrls;

        // Insert an empty placeholder page after every fifth photo
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
            // size() is read on every pass, so the loop also walks the pages it inserts. Example
            // with 12 photos: i=5 inserts at 5 (size 13), then i=10 inserts at 10 (size 14),
            // leaving placeholders at 5 and 10. With 6 photos nothing is added, since index 5 is
            // then the last one.
            for (int i = 0; temp.size() > i; i++) {
                if (i % 5 == 0 && i != 0 && temp.size() - 1 != i) {
                    temp.add(i, new Photo());
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // The search runs after insertion in the same list, so the index already counts
            // placeholders and matches the pager.
            position = getPositionByUrl(url, user.data.photos);
        }
        // PAGE_ID_PROFILE is the same page id that is passed to loadInterstitial.
        ViewPagerImagePhotoAdapter photoAdapter = new ViewPagerImagePhotoAdapter(this, temp, RaldevanApp.getCurrentUser(), Constants.PAGE_ID_PROFILE);
        photoAdapter.setonClickListener(new ViewPagerImagePhotoAdapter.onClickListener() {
            @Override
            public void clickSkip() {
                if (pager.getAdapter().getCount() > pager.getCurrentItem() + 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.setAdapter(photoAdapter);
        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // The counter is 1-based, e.g. position 0 of 14 pages shows 1/14; it is set here because
        // the page listener is added only after setCurrentItem.
        photoCounterButton.setText((position + 1) + "/" + pager.getAdapter().getCount());
        // The listener is added after this call, so the starting page does not run onPageSelected;
        // control visibility stays as onCreate left it until the first page change.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                photoCounterButton.setText((position + 1) + "/" + pager.getAdapter().getCount());
                if (id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))) {
                    if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                        // Same test as the insertion loop, so it is true exactly on placeholder
                        // pages; there the avatar and delete buttons are hidden and the ad view
                        // keeps its space without being drawn.
                        if (position % 5 == 0 && position != 0 && pager.getAdapter().getCount() - 1 != position) {
                            avatarImageView.setVisibility(View.GONE);
                            photoDeleteButton.setVisibility(View.GONE);

                            adView.setVisibility(View.INVISIBLE);

                        } else {
                            avatarImageView.setVisibility(View.VISIBLE);
                            photoDeleteButton.setVisibility(View.VISIBLE);
                            adView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Premium or light-ads users get no placeholders, so the ad view is taken
                        // out of the layout.
                        adView.setVisibility(View.GONE);
                    }


                }
                
                // On another user's photos, placeholder pages hide the sympathy row instead.
                if(!id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))){
                    if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                        if (position % 5 == 0 && position != 0 && pager.getAdapter().getCount() - 1 != position) {
                            symphLinearLayout.setVisibility(View.GONE);
                            adView.setVisibility(View.INVISIBLE);


                        } else {
                            symphLinearLayout.setVisibility(View.VISIBLE);
                            adView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adView.setVisibility(View.GONE);


                    }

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

    /**
     * Bound by AndroidAnnotations to the view whose id is backToolbar.
     */
    @Click
    protected void backToolbar() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name each time the screen becomes visible, and starts the ad SDK's
        // activity session, which onStop ends.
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
        // interstitial is set only when loadInterstitial showed an ad.
        if (interstitial != null)
            interstitial.destroy();
    }
}
