/*
 * Shows another user's profile: name, age, city, online marker, a paged photo viewer, a strip of
 * received gifts, and buttons to like, message or send a gift. After the views are bound, init
 * draws the profile from userInfo or the offline cache, then always asks the API for fresh data
 * and redraws through initControls, initUser and initGifts. The like and gift buttons belong to
 * the host activity, so they are shown in onStart and hidden in onStop. The gift dialog reads the
 * shared gifts list, and the counter text reads the shared sizeList. A PROFILE_UPDATE broadcast
 * triggers the same fetch and redraw while the fragment is started.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Activities.GiftUserActivity;
import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.Model.Gifts.DataGifts;
import ru.raldevan.android.Api.Model.Gifts.Gifts;
import ru.raldevan.android.Api.Model.Gifts.Send.DataGiftAnswer;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.Gift;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.GiftAdapter;
import ru.raldevan.android.Fragment.Adapter.ViewPagerImageProfileAdapter;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.Helper.BonusHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Views.HorizontalListView;

@Deprecated
@EFragment(R.layout.fragment_people_profile)
public class ProfilePeopleFragment extends BaseFragment {

    public static final String PROFILE_UPDATE = "PROFILE_UPDATE";
    static final String TAG = ProfilePeopleFragment.class.getSimpleName();
    @App
    RaldevanApp app;
    @ViewById
    TextView profileNameView, profileAgeView, city, location, gift, pointer;
    @ViewById
    ImageView profilePremiumMarker;
    @ViewById
    ViewPager contentView;
    @FragmentArg
    String user_id, url;
    User userInfo;
    @ViewById
    ImageButton profileWriteMessageButton;
    @ViewById
    ImageView onlineView, imageGift;
    @ViewById(R.id.giftsListview)
    HorizontalListView giftsListView;
    ImageButton likeButton, giftButton;
    GiftAdapter giftAdapter;
    List<Gifts> gifts = new ArrayList<>();
    int sizeList;
    Dialog dialog;
    @ViewById(R.id.thumbsListview)
    HorizontalListView thumbsListView;

    public static Fragment getInstance(String user_id) {
        return ProfileFragment_.builder().user_id(user_id).build();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so anything reading this flag during the base class's
        // onCreate sees false.
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_PROFILE;
    }


    @AfterViews
    void init() {
        // Keeps the fragment instance across configuration changes, so userInfo survives and the
        // profile can be drawn at once instead of waiting for the network.
        setRetainInstance(true);
        // These must be taken from the activity before initProfile, because initControls sets
        // icons and listeners on them.
        likeButton = mainFragmentActivity.imageButton;
        giftButton = mainFragmentActivity.imageButton2;
        initFonts();
        initProfile(userInfo);
    }

    private void initFonts() {
        TypefaceUtil.setTypeFace(getActivity(), profileNameView, "Roboto-Regular.ttf");
        TypefaceUtil.setTypeFace(getActivity(), profileAgeView, "Roboto-Regular.ttf");
        TypefaceUtil.setTypeFace(getActivity(), city, "Roboto-Regular.ttf");
        TypefaceUtil.setTypeFace(getActivity(), gift, "Roboto-Medium.ttf");
        TypefaceUtil.setTypeFace(getActivity(), location, "Roboto-Medium.ttf");
    }

    /**
     * Draws in two passes. First it uses the given user, or the cached JSON under "/user" for
     * user_id when none is given. Then it always fetches the user from the API, caches the answer
     * and redraws from it.
     */
    private void initProfile(User user) {
        if (user == null)
            user = new Gson().fromJson(CacheOfflineHelper.get("/user", user_id), User.class);
        // The drawing methods need the activity and bound views, so a cache hit is ignored while
        // the fragment is not attached.
        if (user != null && getActivity() != null && isAdded()) {
            initControls(user);
            initUser(user);
            initGifts(user);
        }
        Log.i(TAG, "Profile : " + user_id);
        app.getApiService().getUser(user_id, new Callback<DataUser>() {
            @Override
            public void success(DataUser dataUser, Response response) {
                if (dataUser != null && dataUser.data != null) {
                    CacheOfflineHelper.save("/user", new Gson().toJson(dataUser.data));
                    // The callback can arrive after the fragment has left its activity, and
                    // redrawing then would touch views with no host.
                    if (ProfilePeopleFragment.this.isAdded()) {
                        initControls(dataUser.data);
                        initUser(dataUser.data);
                        initGifts(dataUser.data);
                        // Stored only after a successful redraw, so a later init or a gift send
                        // reuses the latest server copy.
                        userInfo = dataUser.data;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void initControls(final User user) {

        // The heart icon mirrors the server's isLiked flag on each redraw.
        if (user.isLiked)
            likeButton.setImageResource(R.drawable.ic_action_navigation_heart_act);
        else
            likeButton.setImageResource(R.drawable.ic_action_navigation_heart);
        // Reports a visit to the server on each call of initControls.
        app.getApiService().addVisit(String.valueOf(user.id), app.getCurrentUserId(), RaldevanApp.callback);
        profilePremiumMarker.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        profileWriteMessageButton.setVisibility(View.VISIBLE);
        // setOnClickListener replaces the previous listener, so each redraw leaves exactly one
        // handler bound to the current user object.
        profileWriteMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "SendGiftProfile");
                // The message screen gets the whole user wrapped in a Profile, plus the id as a
                // string.
                Profile profile = new Profile(user);
                ((MainFragmentActivity) getActivity()).switchContentStack(DialogFragment_.builder().profile(profile).id(String.valueOf(user.id)).build());
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Like");
                // The toggle updates the icon and the captured user's flag at once, without
                // waiting for the server answer. The next tap therefore sends the opposite request
                // even if the previous one failed.
                if (user.isLiked) {
                    app.getApiService().deleteLike(String.valueOf(user.id), RaldevanApp.callback);
                    likeButton.setImageResource(R.drawable.ic_action_navigation_heart);
                    user.isLiked = false;
                } else {
                    app.getApiService().addLike(app.getCurrentUserId(), String.valueOf(user.id), RaldevanApp.callback);
                    likeButton.setImageResource(R.drawable.ic_action_navigation_heart_act);
                    user.isLiked = true;
                }
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGifts();
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.imageButton.setVisibility(View.VISIBLE);
        mainFragmentActivity.imageButton2.setVisibility(View.VISIBLE);
        mainFragmentActivity.headerTextView.setText(getString(R.string.profile));
        mainFragmentActivity.setDialog(false);
        // Gives the photo pager the frame height minus the action bar minus 100dp in pixels. For
        // example, with a 1800px frame, a 168px bar and density 3, the height is 1800 - 168 - 300
        // = 1332px. Both activity views must already be laid out for these heights to be
        // meaningful.
        contentView.getLayoutParams().height = mainFragmentActivity.content_frame.getHeight() - mainFragmentActivity.actionBar.getHeight() - (int)(100*getResources().getDisplayMetrics().density);
        contentView.requestLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hidden again so screens shown after this one do not display the profile's like and gift
        // buttons.
        mainFragmentActivity.imageButton.setVisibility(View.INVISIBLE);
        mainFragmentActivity.imageButton2.setVisibility(View.INVISIBLE);
    }


    /**
     * Request code used when opening the gift view. onActivityResult reopens the gift dialog when
     * that screen returns RESULT_OK.
     */
    final static int GIFT_CODE = 37418;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GIFT_CODE && resultCode == Activity.RESULT_OK) {
            openGifts();
        }
    }


    /**
     * Fills the text fields, the top gift, the online marker, the photo pager and the page counter
     * from one user.
     */
    private void initUser(final User user) {

        profileNameView.setText(user.name);
        profileAgeView.setText(user.age());
        city.setText(user.city != null ? user.city.name : "");
        /** Выставляем верхний подарок */

        if (user.gifts != null && user.gifts.size() > 0) {
            // The first element of user.gifts is treated as the top gift, both for the image and
            // for the extras passed when it is tapped.
            Picasso.with(context).load(user.gifts.get(0).image).into(imageGift);
            imageGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GiftUserActivity.class);

                    // photo1 is added only when the nested sender and their picture exist, so the
                    // receiving screen must cope with it being absent.
                    if (user.gift != null && user.gift.from != null) {
                        if (user.gift.from.photo.picture != null)
                            intent.putExtra("photo1", user.gift.from.photo.picture);
                    }

                    intent.putExtra("photo2", user.getPhotoUser());
                    intent.putExtra("fromName", user.gifts.get(0).from.name);
                    intent.putExtra("fromId", String.valueOf(user.gifts.get(0).from.id));
                    intent.putExtra("toName", user.name);

                    intent.putExtra("gift", user.gifts.get(0).image);

                    startActivityForResult(intent, GIFT_CODE);
                }
            });
        }

        onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.INVISIBLE);
        // Keeps two pages on each side of the current one alive, so neighbouring photos do not
        // reload while swiping.
        contentView.setOffscreenPageLimit(2);
        // The cast requires user.photos to be an ArrayList at runtime. The list is then edited in
        // place, so the user object's own list changes too.
        ArrayList<Photo> temp = (ArrayList<Photo>) user.photos;
        if (temp != null) {
            if (user.photo != null)
                temp.add(0, user.photo);
            // Puts the avatar first, then removes later entries with the same picture URL. The i--
            // rechecks the element that shifted into the removed slot. For example, with avatar a
            // and photos [a,b,a], the list becomes [a,a,b,a] and then [a,b].
            if (user.photo != null && user.photo.picture != null) {
                String avatar = user.photo.picture;
                for (int i = 1; i < temp.size(); i++)
                    if (avatar.equals(temp.get(i).picture)) {
                        temp.remove(i);
                        i--;
                    }
            }
            User imUser = RaldevanApp.getCurrentUser();
            // Every fifth page gets an empty placeholder page
            if (!imUser.isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
                for (int i = 0; temp.size() > i; i++) {
                    // Inserts an empty Photo at each index divisible by 5 except 0 and the last
                    // index. Each insert grows the list while the loop runs. With 7 photos, one
                    // placeholder goes in at 5, and the old fifth photo moves to 6. With 6 photos,
                    // index 5 is last, so nothing is inserted.
                    if (i % 5 == 0 && i != 0 && temp.size() - 1 != i) {
                        temp.add(i, new Photo());
                    }
                }
            }
        } else {
            // Without a photos list the pager still gets one page: the avatar, or a Photo whose
            // picture is the literal "no_photo".
            temp = new ArrayList<>();
            if (user.photo != null)
                temp.add(user.photo);
            else {
                Photo photo = new Photo();
                photo.picture = "no_photo";
                temp.add(photo);
            }
        }
        ViewPagerImageProfileAdapter mViewPagerImageAdapter = new ViewPagerImageProfileAdapter(getActivity(), app, temp, getPageID());
        mViewPagerImageAdapter.setUserPhotoID(user.id);
        // The adapter's skip action advances one page, and does nothing on the last page.
        mViewPagerImageAdapter.setonClickListener(new ViewPagerImageProfileAdapter.onClickListener() {
            @Override
            public void clickSkip() {
                if (contentView.getAdapter().getCount() > contentView.getCurrentItem() + 1) {
                    contentView.setCurrentItem(contentView.getCurrentItem() + 1);
                }
            }
        });
        contentView.setAdapter(mViewPagerImageAdapter);

        // Counts pages after the first, placeholders included. For example, 4 pages give sizeList
        // 3, and selecting position 2 shows "2/3". A single page gives 0, so the counter shows "1"
        // instead.
        sizeList = temp.size() - 1;
        if (sizeList == 0) {

            pointer.setVisibility(View.VISIBLE);
            pointer.setText("1");
        } else {
            pointer.setVisibility(View.VISIBLE);
            pointer.setText(String.valueOf(sizeList));
        }
        contentView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the avatar page, so it shows only the total, while later pages
                // show "position/total".
                if (position == 0) {
                    pointer.setText(String.valueOf(sizeList));
                } else {
                    pointer.setText(position + "/" + sizeList);
                }
                profileWriteMessageButton.setVisibility(View.VISIBLE);
                giftButton.setVisibility(View.VISIBLE);
                // The ad view is visible by default. It turns INVISIBLE on positions 5, 10 and so
                // on when the viewed user is not premium, and GONE when they are.
                mainFragmentActivity.adView.setVisibility(View.VISIBLE);
                if (!user.isPremium()) {
                    if (((position % 5) == 0) && (position != 0)) {
                        mainFragmentActivity.adView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mainFragmentActivity.adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Binds the gift strip and its count, and opens the sender's profile when a gift is tapped.
     */
    private void initGifts(final User user) {
        giftsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the parent is told not to intercept, so horizontal swipes in the
                // strip are not taken by an enclosing scroll. ACTION_UP releases it. Returning
                // true after forwarding the event means this listener consumes every touch.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        giftsListView.setVisibility(View.VISIBLE);
        // A missing list is replaced with an empty one, so the label shows "(0)" and the adapter
        // gets a list, not null.
        if (user.gifts == null) user.gifts = new ArrayList<Gift>();
        gift.setText(getResources().getString(R.string.gifts) + " (" + user.gifts.size() + ")");
        giftsListView.setAdapter(new GiftAdapter(app.getApplicationContext(), R.layout.item_image, user.gifts));
        giftsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Gift");
                // A gift sent by the signed-in user opens their own profile screen. Any other
                // sender opens a new instance of this screen for that sender.
                if (!RaldevanApp.getCurrentUser().id.equals(user.gifts.get(position).from.id))
                    mainFragmentActivity.switchContentStack(ProfilePeopleFragment_.builder().user_id(String.valueOf(user.gifts.get(position).from.id)).build());
                else mainFragmentActivity.switchContentStack(ProfileFragment.getInstance(app.getCurrentUserId()));
            }
        });
    }

    /**
     * Shows a translucent dialog with the coin balance, then loads the gift catalog into its grid.
     * Taps on the grid read the shared gifts field by position, which matches the grid order
     * because both are built from the same server list.
     */
    private void openGifts() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_gifts);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setTitle(null);
            final ProgressBar ongoingBar = (ProgressBar) dialog.findViewById(R.id.ongoingBar);
            final TextView coinsMarker = (TextView) dialog.findViewById(R.id.coinsMarker);
            final GridView gridView = (GridView) dialog.findViewById(R.id.gridView1);
            View dialogButton = dialog.findViewById(R.id.button1);
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // The balance is read once when the dialog opens and is not refreshed while it is
            // open.
            coinsMarker.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));
            dialog.show();
            app.getApiService().getGifts(new Callback<DataGifts>() {
                @Override
                public void success(DataGifts dataGifts, Response response) {
                    if (isAdded()) {
                        // The field is emptied and then replaced by the server list. The local
                        // list declared next shadows it and holds only the adapter's view models,
                        // with id, image and price turned into strings.
                        gifts.clear();
                        gifts = dataGifts.data;
                        List<Gift> gifts = new ArrayList<>();
                        for (Gifts gift : dataGifts.data) {
                            Gift gif = new Gift();
                            gif.id = String.valueOf(gift.id);
                            gif.image = String.valueOf(gift.image);
                            gif.price = String.valueOf(gift.cost);
                            gifts.add(gif);
                        }
                        giftAdapter = new GiftAdapter(getActivity(), R.layout.item_image, new ArrayList<Gift>(gifts));
                        gridView.setAdapter(giftAdapter);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("Main", error.getMessage());
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Compares the local coin balance with the gift's cost. When the balance
                    // covers it, the gift is sent to user_id and the progress bar shows until the
                    // answer comes.
                    if (RaldevanApp.getCurrentUser().coins >= gifts.get(position).cost) {
                        ongoingBar.setVisibility(View.VISIBLE);
                        app.getApiService().sendGifts(user_id, String.valueOf(gifts.get(position).id), new Callback<DataGiftAnswer>() {
                            @Override
                            public void success(DataGiftAnswer giftAnswer, Response response) {
                                if (isAdded()) {
                                    // The cost is subtracted from the local balance rather than
                                    // reloaded, and the left menu is redrawn from the counters.
                                    RaldevanApp.getCurrentUser().coins = RaldevanApp.getCurrentUser().coins - gifts.get(position).cost;
                                    mainFragmentActivity.setupLeftMenu(RaldevanApp.getCounters());
                                    ongoingBar.setVisibility(View.GONE);
                                    AnalyticUtils.sendEvent(app.getAppVersion(), "Buy", "Gift" + gifts.get(position).cost);
                                    // The "FirstGiftSend" preference is written once, so the bonus
                                    // check runs only on the first gift sent on this install.
                                    if (!app.getSharedPreferences().contains("FirstGiftSend")) {
                                        app.getSharedPreferences().edit().putBoolean("FirstGiftSend", true).commit();
                                        new BonusHelper(getActivity()).checkBonus(getActivity());
                                    }
                                    dialog.cancel();

                                    // Re-runs the two-pass load, so the newly sent gift appears in
                                    // the strip and the top slot.
                                    initProfile(userInfo);

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    } else {
                        // Not enough coins. A user with a card added goes straight to the coin
                        // purchase screen with a fixed pack. Any other user is asked whether to
                        // open the wallet screen.
                        if (isAdded() || gifts.size() > position) {
                            dialog.dismiss();

                            if (RaldevanApp.getCurrentUser().isCardAdded()) {
                                Intent intent = new Intent(getActivity(), BuyCoinsActivity.class);
                                intent.putExtra("coins", "1600");
                                intent.putExtra("price", "7.99 $");
                                // Request code 2036 is not handled by onActivityResult here, which
                                // acts only on GIFT_CODE.
                                startActivityForResult(intent, 2036);
                            } else {
                                new MaterialDialog.Builder(getActivity())
                                                .title(R.string.coins_no_coins)
                                                .content(R.string.coins_get)
                                                .positiveText(R.string.yes)
                                                .negativeText(R.string.no)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        super.onPositive(dialog);
                                                        mainFragmentActivity.switchContentStack(WalletFragment_.builder().context("gifts").purchaseContext("Gifts").build());
                                                    }
                                                })
                                .show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the fragment is
     * stopped are not received. Unlike initProfile, this refresh does not write the cache, but it
     * does update the activity's left header menu.
     */
    @Receiver(actions = PROFILE_UPDATE, registerAt = Receiver.RegisterAt.OnStartOnStop)
    public void receiveProfile() {
        app.getApiService().getUser(user_id, new Callback<DataUser>() {
            @Override
            public void success(DataUser dataUser, Response response) {
                // As in initProfile: the answer can come after the fragment has left its activity.
                if (dataUser != null && dataUser.data != null && isAdded()) {
                    initControls(dataUser.data);
                    initUser(dataUser.data);
                    initGifts(dataUser.data);
                    mainFragmentActivity.setupLeftHeaderMenu(dataUser.data);
                    userInfo = dataUser.data;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
