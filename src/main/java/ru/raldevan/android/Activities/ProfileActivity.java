/*
 * Shows another user's profile: the target id and a from-dialog flag come from the launching
 * Intent. The screen is filled first from an offline cache and then again from a network fetch of
 * that user. initProfile drives initControls, initUser and initGifts, and these can run more than
 * once for one screen: for the cached copy, for the fetched copy, and again after a gift is sent.
 * openGifts keeps the fetched gift catalogue in the gifts field so that grid taps map back to gift
 * ids and prices. The inner InstagramPagerAdapter pages linked photos six at a time, and an
 * interstitial is checked against the app-wide view counter half a second after creation.
 */
package ru.raldevan.android.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tapjoy.Tapjoy;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Api.Model.Gifts.DataGifts;
import ru.raldevan.android.Api.Model.Gifts.Gifts;
import ru.raldevan.android.Api.Model.Gifts.Send.DataGiftAnswer;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.Gift;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Dialog.OAuthInstagramFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.GiftAdapter;
import ru.raldevan.android.Fragment.Adapter.InstagramProfileAdapter;
import ru.raldevan.android.Fragment.Adapter.ViewPagerImageProfileAdapter;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Views.HorizontalListView;

@EActivity
public class ProfileActivity extends AppCompatActivity {

    /**
     * Used both as the log tag and as the analytics screen name in onStart.
     */
    static final String TAG = ProfileActivity.class.getSimpleName();

    @App
    RaldevanApp app;

    @ViewById
    protected ViewPager pagerView;

    @ViewById
    protected CirclePageIndicator indicator;

    @ViewById
    protected RelativeLayout content;

    @ViewById
    protected ImageView onlineView;

    @ViewById
    protected TextView profileNameView;

    @ViewById
    protected TextView profileAgeView;

    @ViewById
    protected TextView city;

    @ViewById
    protected TextView pointer;

    @ViewById
    protected TextView gift;

    @ViewById
    protected ImageButton profileWriteMessageButton;

    @ViewById
    ImageButton likeToolbar;

    @ViewById
    TextView titleToolbar;

    @ViewById
    TextView subTitleToolbar;

    @ViewById
    protected ImageView statusBar;

    @ViewById
    protected LinearLayout instagramView;

    @ViewById
    protected LinearLayout adView;

    @ViewById
    protected Button loginInstagram;

    /**
     * Read from the "user_id" extra; it is the key for the cache lookup, the profile fetch and the
     * recipient of sent gifts.
     */
    private String user_id;

    /**
     * Index of the last pager item, shown as the photo total by the pointer text.
     */
    private int sizeList;

    @ViewById(R.id.giftsListview)
    protected HorizontalListView giftsListView;

    @ViewById
    protected ViewPager pagerViewInstagram;

    /**
     * Replaced on every openGifts call; the close button and a successful send both cancel
     * whichever dialog is current.
     */
    Dialog dialog;
    @ViewById
    protected ImageView imageGift;

    /**
     * Stays null until the first successful fetch, so the call in onCreate falls through to the
     * cache, while a reload after sending a gift reuses the fetched user.
     */
    private User userInfo;

    /**
     * Adapter for the gift catalogue grid inside the picker dialog.
     */
    GiftAdapter giftAdapter;

    /**
     * True when opened from a conversation; the message button then just finishes instead of
     * opening a new dialog screen.
     */
    private boolean isOpenFromDialog;

    /**
     * Catalogue from the last getGifts response; its order matches the grid, so a grid position
     * indexes straight into it.
     */
    List<Gifts> gifts = new ArrayList<Gifts>();

    /**
     * Created only when loadInterstitial actually shows an ad, and destroyed in onDestroy.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_profile);
        // A missing "user_id" extra leaves user_id null, and both the cache lookup and the fetch
        // then use null.
        user_id = getIntent().getStringExtra("user_id");
        isOpenFromDialog = getIntent().getBooleanExtra("from_dialog", false);


        // On API 19 and later the statusBar view is sized to the system status bar height to act
        // as a spacer; on older versions it is removed.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

        } else {
            statusBar.setVisibility(View.GONE);
        }

        // userInfo is still null at this point, so this first pass tries the offline cache before
        // fetching.
        initProfile(userInfo);

        // Makes the photo area square: its height is set to the screen width in pixels.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getApplicationContext().getResources().getDisplayMetrics().widthPixels)
        );
        // Runs half a second after creation; the page id is passed through unchanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(Constants.PAGE_ID_PROFILE);
            }
        }, 500);


    }

    /**
     * Counts profile openings in the shared app object and shows an ad only when the count lands
     * exactly on the threshold and the current user is neither premium nor in LIGHT ads mode. When
     * that happens the threshold becomes 10 and the counter restarts. For example, with a
     * threshold of 10, a counter of 9 becomes 10, the ad is created and the counter goes back to
     * 0.
     */
    private void loadInterstitial(int pageId) {
        app.openView++;
        if (app.openView == app.openAfterViewInterst) {
            if (!app.getCurrentUser().isPremium()) {

                if (app.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                    app.openAfterViewInterst = 10;
                    interstitial = AdUtil.viewMoPubInterstitial(ProfileActivity.this, app.getCurrentUser(), pageId);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // Reached only on the branch that created an ad; every other branch returns early, so the
        // count keeps growing.
        app.openView = 0;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when that resource
     * id is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A null user means try the cache, which is keyed by "/user" and the target id. Whatever is
     * found is drawn at once, and the network fetch is then always started.
     */
    private void initProfile(User user) {

        if (user == null) // если не присланы данные, то можно попробовать взять из кеша

            user = new Gson().fromJson(CacheOfflineHelper.get("/user", user_id), User.class);

        if (user != null) {
            initControls(user);
            initUser(user);
            initGifts(user);
        }

        Log.i(TAG, "Profile : " + user_id);

        // The comma list selects which fields the server returns. A failure is ignored, so the
        // cached data, if any, stays on screen.
        RaldevanApp.apiService.getUser(user_id,
                "id,name,city,age,coins,gender,is_liked,is_online,photos,badges,gifts,premium,info,country_code,need,social,insta_photos",
                new Callback<DataUser>() {
            @Override
            public void success(DataUser user, Response response) {
                if (user != null && user.data != null) {
                    //кешируем профиль
                    CacheOfflineHelper.save("/user", new Gson().toJson(user.data));

                    // The fresh data redraws every section, replacing what the cached pass set up.
                    initControls(user.data);
                    initUser(user.data);
                    initGifts(user.data);
                    // Assigned after the redraw so that a later initProfile(userInfo) call skips
                    // the cache lookup.
                    userInfo = user.data;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // GIFT_CODE results are the only ones acted on here.
        super.onActivityResult(requestCode, resultCode, data);

        // GIFT_CODE matches the request started from the gift image. Only a RESULT_OK return opens the
        // gift picker.
        if (requestCode == GiftUserActivity.GIFT_CODE) {
            if (resultCode == RESULT_OK) {
                openGifts();
            }
        }

    }

    /**
     * Sets up the horizontal gift strip: its count label, its adapter and the taps on a gift's
     * sender.
     */
    private void initGifts(final User user) {

        // On press, the parent is asked not to intercept touches so that a horizontal drag stays
        // with the list; release hands control back. The event is still passed to the view and
        // then reported as consumed.
        giftsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        giftsListView.setVisibility(View.VISIBLE);
        // A missing list is replaced on the user object itself, so the label reads "(0)" and the
        // adapter gets an empty list rather than null.
        if (user.gifts == null) user.gifts = new ArrayList<Gift>();

        gift.setText(getResources().getString(R.string.gifts) + " (" + user.gifts.size() + ")");
        giftsListView.setAdapter(new GiftAdapter(this, R.layout.item_image, user.gifts));
        giftsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A gift sent by someone else opens that sender's profile. A gift sent by the
                // current user opens their own profile in the main screen, clearing the screens
                // above it.
                if (!app.getCurrentUser().id.equals(user.gifts.get(position).from.id)) {

                    Intent profile = new Intent(ProfileActivity.this, ProfileActivity_.class);
                    profile.putExtra("user_id", String.valueOf(user.gifts.get(position).from.id));
                    profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(profile);

                } else {
                    Intent profile = new Intent(ProfileActivity.this, MainFragmentActivity_.class);
                    profile.setAction("ru.raldevan.android.ACTION_YOUR_PROFILE");
                    profile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(profile);
                }

            }
        });
    }

    /**
     * Shows the translucent picker with the current coin balance straight away, then loads the
     * catalogue asynchronously; the grid stays empty until that request succeeds.
     */
    private void openGifts() {

        dialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.dialog_gifts);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setTitle(null);

        final ProgressBar ongoingBar = (ProgressBar) dialog.findViewById(R.id.ongoingBar);

        TextView coinsMarker = (TextView) dialog.findViewById(R.id.coinsMarker);

        final GridView gridView = (GridView) dialog.findViewById(R.id.gridView1);

        View button = dialog.findViewById(R.id.button1);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        coinsMarker.setText(String.valueOf(app.getCurrentUser().coins));

        dialog.show();

        RaldevanApp.apiService.getGifts(new Callback<DataGifts>() {
            @Override
            public void success(DataGifts result, Response response) {

                // The gifts field is replaced by the response list, and the display list below is
                // built in the same order, so positions in the two lists match.
                gifts.clear();
                gifts = result.data;

                List<Gift> gift = new ArrayList<>();

                // Each catalogue entry's id, image and cost are converted to strings for the
                // display model.
                for (Gifts value : result.data) {
                    Gift gif = new Gift();
                    gif.id = String.valueOf(value.id);
                    gif.image = String.valueOf(value.image);
                    gif.price = String.valueOf(value.cost);
                    gift.add(gif);
                }

                giftAdapter = new GiftAdapter(ProfileActivity.this, R.layout.item_image, new ArrayList<>(gift));

                gridView.setAdapter(giftAdapter);

            }

            @Override
            public void failure(RetrofitError error) {
                // Only logged; the dialog stays open with an empty grid.
                Log.d("Main", error.getMessage());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // Compares the balance with the tapped gift's cost. For example, 100 coins against
                // a cost of 150 goes to the buy-coins branch.
                if (app.getCurrentUser().coins >= gifts.get(position).cost) {

                    ongoingBar.setVisibility(View.VISIBLE);

                    // The progress bar stays up until the server answers; on failure nothing
                    // resets it.
                    RaldevanApp.apiService.sendGifts(user_id, String.valueOf(gifts.get(position).id), new Callback<DataGiftAnswer>() {

                        @Override
                        public void success(DataGiftAnswer result, Response response) {

                            // The local balance drops only after the server confirms, e.g. 500 −
                            // 150 leaves 350. The profile is then reloaded so that the new gift
                            // appears.
                            app.getCurrentUser().coins = app.getCurrentUser().coins - gifts.get(position).cost;

                            ongoingBar.setVisibility(View.GONE);
                            dialog.cancel();

                            initProfile(userInfo);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });


                } else {

                    // Guards the tapped position against the catalogue size before leaving the
                    // dialog.
                    if (gifts.size() > position) {
                        dialog.dismiss();

                        // Users with a saved card go straight to the coin purchase screen with
                        // fixed offer extras. Everyone else is first asked whether to open the
                        // wallet in the main screen.
                        if (app.getCurrentUser().isCardAdded()) {

                            Intent p = new Intent(ProfileActivity.this, BuyCoinsActivity.class);

                            p.putExtra("coins", "1600");
                            p.putExtra("price", "7.99 $");
                            startActivityForResult(p, 2036);

                        } else {

                            new MaterialDialog.Builder(ProfileActivity.this)
                                    .title(R.string.coins_no_coins)
                                    .content(R.string.coins_get)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);

                                            Intent intent = new Intent(ProfileActivity.this, MainFragmentActivity_.class);
                                            intent.setAction("ru.raldevan.android.ACTION_WALLET");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                        }
                                    })
                                    .show();

                        }
                    }
                }
            }
        });

    }

    /**
     * Records a visit to the viewed user and wires the like and message buttons. Because it runs
     * on every initProfile pass, a cache hit followed by a fetch records the visit twice.
     */
    private void initControls(final User user) {

        RaldevanApp.apiService.addVisit(String.valueOf(user.id),
                app.getCurrentUser().id(ProfileActivity.this).toString(), RaldevanApp.callback);

        // The heart icon reflects the server's isLiked flag at the time of loading.
        if (user.isLiked) {
            likeToolbar.setImageResource(R.drawable.ic_heart_profile_push);
        } else {
            likeToolbar.setImageResource(R.drawable.ic_heart_profile);
        }

        // Toggles like state optimistically: the icon and the flag on the captured user change
        // immediately, and the shared callback is not waited on, so repeated taps alternate
        // between add and delete.
        likeToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (user.isLiked) {
                    app.getApiService().deleteLike(String.valueOf(user.id), RaldevanApp.callback);
                    likeToolbar.setImageResource(R.drawable.ic_heart_profile);
                    user.isLiked = false;
                } else {
                    app.getApiService().addLike(app.getCurrentUserId(), String.valueOf(user.id), RaldevanApp.callback);
                    likeToolbar.setImageResource(R.drawable.ic_heart_profile_push);
                    user.isLiked = true;
                }
            }
        });

        // Wraps the user in a Profile extra for the conversation screen. When the screen was
        // opened from a conversation, finishing returns to it instead of stacking another.
        profileWriteMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Profile newData = new Profile(user);
                if (!isOpenFromDialog) {
                    Intent intent = new Intent(ProfileActivity.this, DialogActivity_.class);
                    intent.putExtra("profile", newData);
                    intent.putExtra("user_id", String.valueOf(user.id(ProfileActivity.this)));
                    intent.putExtra("from_profile", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Holds the photo list for the main pager; it is read later by the delayed adapter setup.
     */
    ArrayList<Photo> temp;

    /**
     * Fills the header, builds the main photo pager list and sets up the Instagram section. The
     * cast below requires user.photos to be an ArrayList at runtime. temp is the same list object,
     * so the inserts change the user's own list.
     */
    private void initUser(final User user) {

        // Only the first gift in the list is shown as the preview image and opens the detail
        // screen.
        if (user.gifts != null && user.gifts.size() > 0) {
            Picasso.with(this)
                    .load(user.gifts.get(0).image)
                    .into(imageGift);

            imageGift.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ProfileActivity.this, GiftUserActivity.class);
                    // photo1 is added only when the whole chain down to the picture is non-null.
                    // The remaining extras come from the viewed user and the first gift.
                    if (user.gift != null && user.gift.from != null && user.gift.from.photo.picture != null) {
                        intent.putExtra("photo1", user.gift.from.photo.picture);
                    }
                    intent.putExtra("photo2", user.getPhotoUser());
                    intent.putExtra("fromName", user.gifts.get(0).from.name);
                    intent.putExtra("fromId", String.valueOf(user.gifts.get(0).from.id));

                    intent.putExtra("toName", user.name);
                    intent.putExtra("gift", user.gifts.get(0).image);
                    // A RESULT_OK return from this screen opens the gift picker through
                    // onActivityResult.
                    startActivityForResult(intent, GiftUserActivity.GIFT_CODE);
                }
            });
        }

        profileNameView.setText(user.name);

        profileAgeView.setText(user.age());

        city.setText(user.city != null ? user.city.name : "");

        // INVISIBLE keeps the indicator's space in the layout, so the header does not shift.
        onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.INVISIBLE);

        pagerView.setOffscreenPageLimit(2);

        temp = (ArrayList<Photo>) user.photos;

        if (temp != null) {

            // добавляем аватар в первую позицию пейджера
            if (user.photo != null) {
                // After this insert the avatar sits at index 0, so the duplicate scan below starts
                // at 1.
                temp.add(0, user.photo);
            }

            if (user.photo != null && user.photo.picture != null) {
                String avatar = user.photo.picture;

                // The i-- after a removal re-checks the element that shifted into that slot. For
                // example, with avatar A, [A, A, B, A] becomes [A, B].
                for (int i = 1; i < temp.size(); i++) { // проходимся по листу фотографий
                    if (avatar.equals(temp.get(i).picture)) { // если изображение текущего аватара равно фотке из коллекции, то удаляем это фото
                        temp.remove(i--);
                    }
                }
            }

            // Users who see ads (not premium, ads mode not LIGHT) get an empty Photo inserted at every fifth
            // index except the first and last. For example, 12 items gain entries at 5 and 10,
            // giving 14.
            User user2 = app.getCurrentUser();
            if (!user2.isPremium()) {
                if (app.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                    // The bound is re-read on each pass, and every insert shifts later items
                    // right, so the indices tested are positions in the growing list.
                    for (int i = 0; temp.size() > i; i++) {

                        if (i % 5 == 0) {
                            if (i != 0 && temp.size() - 1 != i) {
                                temp.add(i, new Photo());
                            }
                        }
                    }
                }
            }
        } else {
            // With no photo list the pager gets one item: the avatar, or a placeholder whose
            // picture is "no_photo".
            temp = new ArrayList<>();
            if (user.photo != null) {
                temp.add(user.photo);
            } else {
                Photo photo = new Photo();
                photo.picture = "no_photo";
                temp.add(photo);
            }
        }

        // Ad slots count here too. For example, four items give 3, so the pointer shows "3" on
        // page 0 and "2/3" on page 2; a single item gives 0, shown as "1".
        sizeList = temp.size() - 1;

        if (sizeList == 0) {
            pointer.setVisibility(View.VISIBLE);
            pointer.setText("1");
        } else {
            pointer.setVisibility(View.VISIBLE);
            pointer.setText(String.valueOf(sizeList));
        }

        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                if (i == 0) {
                    pointer.setText(String.valueOf(sizeList));
                } else {
                    pointer.setText(i + "/" + sizeList);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Hides the link button when the current user already has an Instagram token.
        if (app.getCurrentUser().getSocial().tokenInstagram) {
            loginInstagram.setVisibility(View.GONE);
        }

        // The section is shown only when the viewed user has linked Instagram; the delayed setup
        // below hides it again if there are no photos.
        if (user.getSocial().tokenInstagram) {
            instagramView.setVisibility(View.VISIBLE);
        } else {
            instagramView.setVisibility(View.GONE);
        }

        // InstagramPagerAdapter sizes its cards from pagerViewInstagram.getWidth(), which is only
        // nonzero once the view has been laid out, so the adapters are attached after a 200 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPagerImageProfileAdapter mViewPagerImageAdapter = new ViewPagerImageProfileAdapter(ProfileActivity.this, (RaldevanApp) getApplication(), temp, 0);
                mViewPagerImageAdapter.setUserPhotoID(user.id);
                mViewPagerImageAdapter.setonClickListener(new ViewPagerImageProfileAdapter.onClickListener() {
                    @Override
                    public void clickSkip() {
                        // Moves to the next page unless the current page is already the last.
                        if (pagerView.getAdapter().getCount() > pagerView.getCurrentItem() + 1)
                            pagerView.setCurrentItem(pagerView.getCurrentItem() + 1);
                    }
                });

                pagerView.setAdapter(mViewPagerImageAdapter);

                if (user.getSocial().tokenInstagram
                        && user.insta_photos != null && user.insta_photos.size() > 0) {


                    pagerViewInstagram.setAdapter(
                            new InstagramPagerAdapter(ProfileActivity.this, user.insta_photos));

                    // Uses the same touch handling as the gift strip, so horizontal paging is not
                    // taken over by the parent.
                    pagerViewInstagram.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                            v.onTouchEvent(event);
                            return true;
                        }
                    });

                    indicator.setStrokeColor(Color.WHITE); // обводка
                    indicator.setPageColor(Color.GRAY); // цвет круга
                    // The fill colour is parsed from the header colour resource read as a string.
                    indicator.setFillColor(Color.parseColor(getString(R.color.header))); // заполнение
                    indicator.setViewPager(pagerViewInstagram);
                    indicator.setSnap(true);


                } else {
                    instagramView.setVisibility(View.GONE);
                }

            }
        }, 200);

        // Opens the Instagram OAuth dialog and hides the button at once, whatever the outcome of
        // the login.
        loginInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OAuthInstagramFragment mOAuthInstagramFragment =
                        OAuthInstagramFragment.getInstance();
                mOAuthInstagramFragment.show(getSupportFragmentManager(), "OAuthInstagramFragment");

                loginInstagram.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Bound by method name to the view with id backToolbar.
     */
    @Click
    protected void backToolbar() {
        finish();
    }

    /**
     * Bound to giftToolbar, and opens the same picker as a RESULT_OK return from the gift screen.
     */
    @Click
    protected void giftToolbar() {
        openGifts();
    }

    /**
     * Reports the screen name and starts a Tapjoy session that onStop ends.
     */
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

    /**
     * Releases the interstitial only if loadInterstitial created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * Shows linked photos as pages of up to six thumbnails in a three-column grid. Its constructor
     * also sizes the pager, so it must run after the pager has a width.
     */
    private class InstagramPagerAdapter extends PagerAdapter {

        Context context;

        List<Photo> instagramPhoto;

        int cardSize, cardPadding;

        public InstagramPagerAdapter(Context context, List<Photo> instagramPhoto) {
            this.context = context;
            this.instagramPhoto = instagramPhoto;

            int fullSize = pagerViewInstagram.getWidth();
            int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);

            // The spacing is about 12 % of a card width, halved, with integer division first. For
            // example, a width of 1080 and a padding of 48 give (984 / 3) = 328, then 328 / 100 =
            // 3, and 3 × 12 / 2 = 18.
            cardPadding = (((fullSize - (padding * 2)) / 3) / 100) * 12 / 2;
            // Three cards plus two spacings fill the inner width: (1080 − 96 − 36) / 3 = 316.
            cardSize = (fullSize - (padding * 2) - (cardPadding * 2)) / 3;

            pagerViewInstagram.setPageMargin(padding * 2);
            // Keeps every page (at most five) alive, so none are destroyed while paging.
            pagerViewInstagram.setOffscreenPageLimit(getCount());

            // More than three photos needs two rows plus one spacing, e.g. 316 × 2 + 18 = 650;
            // otherwise the height is one row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pagerViewInstagram.getWidth(),
                    instagramPhoto.size() > 3 ? cardSize * 2 + cardPadding : cardSize);
            layoutParams.setMargins(0, padding, 0, 0);

            pagerViewInstagram.setPadding(padding, 0, padding, 0);
            pagerViewInstagram.setClipToPadding(false);

            pagerViewInstagram.setLayoutParams(layoutParams);

            // A single page hides the dot indicator.
            if (getCount() == 1) {
                indicator.setVisibility(View.GONE);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {


            // Six cards per page, shown as two rows of three.
            int CARD_IN_FRAME = 6;


            final List<String> cache = new ArrayList<>();
            // Page p covers indices 6p to 6p + 5 and stops at the end of the list. For example,
            // with 14 photos, page 2 holds indices 12 and 13.
            for (int j = 0, i = j + CARD_IN_FRAME * position; i < instagramPhoto.size(); j++, i = j + CARD_IN_FRAME * position) {

                if (j == CARD_IN_FRAME) {
                    break;
                }

                if ((getCount() == position) && (i + 1 == instagramPhoto.size())) {
                    Log.i("main", "lol");
                } else {
                    cache.add(instagramPhoto.get(i).thumb);
                }
            }


            GridView gridView = new GridView(context);

            gridView.setNumColumns(3);
            gridView.setColumnWidth(cardSize);

            gridView.setVerticalSpacing(cardPadding);
            gridView.setHorizontalSpacing(cardPadding);

            gridView.setStretchMode(GridView.STRETCH_SPACING);

            gridView.setAdapter(new InstagramProfileAdapter(context, cache, cardSize));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int positionGrid, long id) {

                    Intent intent = new Intent(context, PhotosInstagramActivity_.class);
                    // The tapped thumbnail plus the whole list are passed on; the Serializable
                    // cast requires the list to be serializable at runtime.
                    intent.putExtra("url", cache.get(positionGrid));
                    intent.putExtra("photos", (Serializable) instagramPhoto);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });


            container.addView(gridView);
            gridView.setTag(position);
            return gridView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Capped at five pages, so at most 30 photos are shown. For example, 40 photos would
            // need 7 pages but get 5.
            return getCountPager(instagramPhoto.size()) <= 5 ? getCountPager(instagramPhoto.size()) : 5;
        }

        private int getCountPager(int size) {

            // Ceiling division by six: 12 gives 2, 13 gives 3 and 0 gives 0.
            return size % 6 == 0 ? size / 6 : (size / 6) + 1;

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
