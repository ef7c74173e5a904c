/*
 * Shows a user's profile: a header with avatar, name, age, premium badge and a blurred background,
 * plus a two-page pager that switches between an info page and an edit page. When the views are
 * ready it renders a copy of the cached current user, then after a short delay posts that user on
 * the app bus and requests a fresh profile, re-rendering when it arrives. A PROFILE_UPDATE
 * broadcast, listened for only between onStart and onStop, refetches the user by id and also
 * refreshes the activity's left header menu. The host activity's action button serves as the page
 * toggle, and onStart restyles the action bar and content frame while onStop puts them back.
 */
package ru.raldevan.android.Fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.Views.SwipeAnimationViewPager;

@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {
    @App
    RaldevanApp app;
    /**
     * Broadcast action that triggers receiveProfile; nothing reacts to it while the fragment is
     * stopped.
     */
    public static final String PROFILE_UPDATE = "PROFILE_UPDATE";
    static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Passed to updateProfile and getUser only; the first render uses
     * RaldevanApp.getCurrentUser(), not this id.
     */
    @FragmentArg
    String user_id;
    @ViewById
    CircleImageView avatar;
    @ViewById
    TextView name;
    @ViewById
    TextView age;
    @ViewById
    ImageView background;
    @ViewById
    SwipeAnimationViewPager pager;
    @ViewById
    ImageView premium;
    /** Picasso holds a Target only weakly; this keeps the background's blur load alive. */
    Target backgroundTarget;

    /**
     * Goes through the generated ProfileFragment_ builder so user_id is stored as a fragment
     * argument.
     */
    static public Fragment getInstance(String user_id) {
        return ProfileFragment_.builder().user_id(user_id).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so anything the base class reads from it during its own
        // onCreate already sees false.
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so fields such as backgroundTarget
        // persist while init runs again for the new views.
        setRetainInstance(true);
    }

    @AfterViews
    void init() {
        TypefaceUtil.setTypeFace(getActivity(), age, "Roboto-Regular.ttf");
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ProfileInfoFragment_.builder().build());
        // The edit page receives the age once, at build time, so later profile refreshes do not
        // reach this argument.
        fragments.add(ProfileEditFragment_.builder().arg("age", RaldevanApp.getCurrentUser().age).build());
        ProfileAdapter adapter = new ProfileAdapter(fragments,
                getChildFragmentManager());
        // With swiping off, pages change only through the action button wired in initControls.
        pager.setPagingEnabled(false);
        pager.setScrollDurationFactor(2);
        pager.setAdapter(adapter);
        // Copy the cached user through a Gson round trip
        User user = new Gson().fromJson(
                new Gson().toJson(RaldevanApp.getCurrentUser()), User.class);
        // If getCurrentUser returns null, Gson writes "null" and reads it back as null, so
        // initProfile renders nothing and only logs.
        initProfile(user);
    }

    private void initProfile(final User user) {
        if (user != null && getActivity() != null && isAdded()) {
            initControls();
            initUser(user);
            // The bus post and the network call run 50 ms after the immediate render, on the
            // looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RaldevanApp.BUS.post(user);
                    ApiRequest.updateProfile(context, user_id,
                            new ApiRequest.CallbackFinish<User>() {
                                @Override
                                public void call(User user) {
                                    // The response can arrive after the fragment is detached;
                                    // isAdded keeps it from touching views that are gone.
                                    if (user != null && isAdded()) {
                                        initControls();
                                        initUser(user);
                                        RaldevanApp.BUS.post(user);
                                    }

                                }
                            });
                }
            }, 50);
        }
        Log.i(TAG, "Profile : " + user_id);
    }

    /**
     * Each refresh replaces the previous listener. Page 0 shows the edit icon and a tap moves to
     * page 1 with the done icon; a tap on page 1 returns to page 0.
     */
    private void initControls() {
        mainFragmentActivity.imageButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (pager.getCurrentItem() == 0) {
                            pager.setCurrentItem(1, true);
                            mainFragmentActivity.imageButton
                                    .setImageResource(R.drawable.ic_action_action_done);
                        } else {
                            pager.setCurrentItem(0, true);
                            mainFragmentActivity.imageButton
                                    .setImageResource(R.drawable.ic_edit);
                        }
                    }
                });
    }

    private void initUser(User user) {
        name.setText(user.name);
        age.setText(user.age());
        premium.setVisibility((user.isPremium() ? View.VISIBLE : View.GONE));
        // With no photo the avatar keeps whatever image it already had.
        if (user.photo != null)
            Picasso.with(app).load(user.photo.thumb).into(avatar);
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                uploadPhotoAvatar();

            }
        });


        final String urlImage;
        // The background URL comes from the first entry of photos if it has a picture, else from
        // photo.picture, else the literal "raldevan". For example, photos empty and photo set
        // gives photo.picture.
        if(user.photos!=null && user.photos.size()>0 && user.photos.get(0).picture!=null)
            urlImage = user.photos.get(0).picture;
        else if(user.photo!=null)
            urlImage = user.photo.picture;
        else urlImage = "raldevan";

        // Show the picture first, then replace it with a blurred copy
        Picasso.with(app.getApplicationContext()).load(urlImage).into(background,new Callback() {

            @Override
            public void onSuccess() {
                // The same URL is loaded a second time as a Bitmap so it can be blurred before
                // replacing the plain image.
                Picasso.with(app.getApplicationContext()).load(urlImage)
                        .into(backgroundTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(
                                    Bitmap bitmap,
                                    Picasso.LoadedFrom loadedFrom) {
                                // The bitmap can arrive after detachment; in that case the plain
                                // image stays.
                                if (isAdded())
                                    try {
                                        // Blurs with radius 12.
                                        Bitmap fastBlurImage = Util.fastblur(
                                                bitmap, 12);
                                        background
                                                .setImageBitmap(fastBlurImage);
                                    } catch (OutOfMemoryError err) {
                                        // If blurring runs out of memory, the unblurred bitmap is
                                        // shown instead.
                                        background.setImageBitmap(bitmap);
                                    }
                            }

                            @Override
                            public void onPrepareLoad(
                                    Drawable drawable) {
                            }

                            @Override
                            public void onBitmapFailed(
                                    Drawable drawable) {
                            }
                        });

            }

            // On failure the background keeps its previous content and no blur is attempted.
            @Override
            public void onError() {

            }
        });
    }

    /**
     * Serves the fixed list built in init; the list order gives the page indices the action button
     * toggles between.
     */
    public class ProfileAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public ProfileAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty for every page.
            return "";
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged makes the pager drop and
            // re-add all its items.
            return POSITION_NONE;
        }
    }

    @Receiver(actions = PROFILE_UPDATE, registerAt = Receiver.RegisterAt.OnStartOnStop)
    public void receiveProfile() {
        // Refetches by user_id; a failure is ignored and the current display stays.
        app.getApiService().getUser(user_id, new retrofit.Callback<DataUser>() {
            @Override
            public void success(DataUser user, Response response) {
                if (user != null && user.data != null && isAdded()) {
                    initControls();
                    initUser(user.data);
                    RaldevanApp.BUS.post(user.data);
                    // Only this refresh path also updates the activity's left header menu.
                    mainFragmentActivity.setupLeftHeaderMenu(user.data);

                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_PROFILE;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.setDialog(false);
        // Half-transparent action bar and zero top padding let the content show under the bar;
        // onStop sets 255 alpha and the bar-height padding.
        mainFragmentActivity.actionBar.getBackground().setAlpha(127);
        mainFragmentActivity.headerTextView.setText("");
        mainFragmentActivity.content_frame.setPadding(0, 0, 0, 0);
        mainFragmentActivity.shadow.setVisibility(View.GONE);
        // Defaults to the edit icon, then matches the pager's page, since pager is null before the
        // views exist.
        mainFragmentActivity.imageButton
                .setImageResource(R.drawable.ic_edit);

        if(pager != null) {
            if (pager.getCurrentItem() == 1) {
                mainFragmentActivity.imageButton
                        .setImageResource(R.drawable.ic_action_action_done);
            } else {
                mainFragmentActivity.imageButton
                        .setImageResource(R.drawable.ic_edit);
            }
        }
        mainFragmentActivity.imageButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The button is hidden rather than unbound, so its listener from initControls remains set.
        mainFragmentActivity.imageButton.setVisibility(View.INVISIBLE);
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
        mainFragmentActivity.actionBar.getBackground().setAlpha(255);
        mainFragmentActivity.content_frame.setPadding(0, (int) getResources()
                .getDimension(R.dimen.abc_action_bar_default_height_material), 0,
                0);

    }

}
