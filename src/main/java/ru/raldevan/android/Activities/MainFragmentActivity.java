/*
 * Hosts the whole signed-in screen. init builds the left menu, draws the header and badges from
 * cached data and then from GET /counters, and shows the people screen unless fragments were
 * restored. It then handles the launching intent, runs one-time install and sign-in tracking,
 * caches stickers, registers for push, and shows at most one startup prompt. Navigation has two
 * paths: switchContent resets the back stack and swaps the root, while switchContentStack pushes
 * on top. Intents from first creation and onNewIntent both go through handleIntent. The activity
 * writes shared state on the application object: mainActivity, isClose, openView and
 * openAfterViewInterst.
 */
package ru.raldevan.android.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.supersonic.SupersonicPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Helper.Menu_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.Sticker.AvailableSticker;
import ru.raldevan.android.Api.Model.Sticker.AvailableStickerResponse;
import ru.raldevan.android.Api.Model.Sticker.Model.StickerResponse;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Dialog.PremiumSaleDialog;
import ru.raldevan.android.Fragment.DialogFragment_;
import ru.raldevan.android.Fragment.ILikeFragment;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.LeaderBoardFragment;
import ru.raldevan.android.Fragment.LikedMeFragment;
import ru.raldevan.android.Fragment.MessageTabsFragment;
import ru.raldevan.android.Fragment.MutualSympathiesFragment;
import ru.raldevan.android.Fragment.OffersFragment_;
import ru.raldevan.android.Fragment.PeopleFragment;
import ru.raldevan.android.Fragment.PremiumFragment;
import ru.raldevan.android.Fragment.ProfileFragment;
import ru.raldevan.android.Fragment.ProfilePeopleFragment_;
import ru.raldevan.android.Fragment.RateAppFragment;
import ru.raldevan.android.Fragment.RateAppFragment_;
import ru.raldevan.android.Fragment.RateUserFragment;
import ru.raldevan.android.Fragment.SettingsFragment;
import ru.raldevan.android.Fragment.VisitorsFragment;
import ru.raldevan.android.Fragment.WalletFragment;
import ru.raldevan.android.Fragment.feature.IOnBackPressListener;
import ru.raldevan.android.GCM.GcmIntentService;
import ru.raldevan.android.R;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.HelperGuide_;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.TrackUnregisterUsers;
import ru.raldevan.android.Util.UtilGCM;

/**
 * The main screen: a shared header, the content frame the fragments are switched in, and the
 * left menu with the counters badges. Started with the ACTION_* intents of GcmIntentService.
 */
@EActivity(R.layout.activity_main)
public class MainFragmentActivity extends AppCompatActivity {
    private static final String TAG = MainFragmentActivity.class.getSimpleName();

    public static String appKey = "YOUR_SUPERSONIC_APP_KEY";

    /**
     * Menu positions. MenuAdapter draws 0 in orange, 1 with a plain badge (the coins) and selects
     * 2 at start, so premium, wallet and people come first.
     */
    static final int MENU_PREMIUM = 0, MENU_WALLET = 1, MENU_PEOPLE = 2, MENU_RATE = 3, MENU_MESSAGES = 4,
            MENU_VISITORS = 5, MENU_LIKED = 6, MENU_MUTUAL = 7, MENU_I_LIKE = 8, MENU_LEADERBOARD = 9,
            MENU_OFFERS = 10, MENU_PROFILE = 11, MENU_SETTINGS = 12;
    /**
     * Analytics labels indexed by the MENU_ positions; openMenuItem reads MENU_LABELS[position],
     * so this array must keep the order of the constants and of the names and icons built in init.
     */
    static final String[] MENU_LABELS = {"PREMIUM", Constants.LABEL_LEFTMENU_WALLET, "PEOPLE",
            Constants.LABEL_LEFTMENU_RATE, Constants.LABEL_LEFTMENU_MESSAGES, Constants.LABEL_LEFTMENU_VISITORS,
            Constants.LABEL_LEFTMENU_LIKED_ME, Constants.LABEL_LEFTMENU_MUTUAL, Constants.LABEL_LEFTMENU_I_LIKE,
            "LEADERBOARD", "OFFERS", Constants.LABEL_LEFTMENU_MY_PROFILE, Constants.LABEL_LEFTMENU_SETTINGS};

    @App
    RaldevanApp app;
    /**
     * Preference holding whether the menu guide still has to open; init clears it after opening
     * the guide once.
     */
    @Pref
    HelperGuide_ helperGuide;

    @ViewById
    public TextView headerTextView;
    @ViewById
    public ImageView userImageView;
    @ViewById
    public View onlineBadge;
    @ViewById
    public View shadow;
    @ViewById
    public View adView;
    @ViewById
    public View content_frame;
    @ViewById
    public View actionBar;
    @ViewById
    public ImageButton imageButton;
    @ViewById
    public ImageButton imageButton2;
    @ViewById
    public TextView pointer;
    @ViewById
    DrawerLayout drawerLayout;
    @ViewById
    ListView menuList;
    @ViewById
    ImageView menuAvatar;
    @ViewById
    TextView menuName;
    @ViewById
    ImageView adImage;
    @ViewById
    TextView adTitle;

    /**
     * Obtained in init; null until then.
     */
    public SupersonicPublisher ssaPub;

    /**
     * One entry per menu position, in MENU_ order. MenuAdapter draws this list, and setupLeftMenu
     * changes its badges in place and then notifies the adapter.
     */
    List<MenuModel> menu = new ArrayList<>();
    MenuAdapter menuAdapter;

    @AfterViews
    void init() {
        // Registers this activity on the application object first, before any callback started
        // below can answer.
        app.mainActivity = this;
        ssaPub = SupersonicPublisher.getInstance(this);

        // names and icons must have the same length and order as the MENU_ constants. The loop
        // indexes icons by the names index, so a shorter icons array would throw.
        String[] names = {getString(R.string.premium), getString(R.string.wallet), getString(R.string.people),
                getString(R.string.menu_rate), getString(R.string.messages), getString(R.string.visitors),
                getString(R.string.menu_liked_me), getString(R.string.menu_mutual), getString(R.string.menu_i_like),
                getString(R.string.leaderboard), getString(R.string.menu_offers), getString(R.string.profile),
                getString(R.string.settings)};
        int[] icons = {R.drawable.switch_vip, R.drawable.coin_1, android.R.drawable.ic_menu_mylocation,
                android.R.drawable.btn_star_big_on, android.R.drawable.ic_dialog_email, android.R.drawable.ic_menu_view,
                R.drawable.ic_heart_profile, R.drawable.ic_action_navigation_heart_act, R.drawable.ic_action_navigation_heart,
                android.R.drawable.ic_menu_sort_by_size, R.drawable.free_coin, android.R.drawable.ic_menu_myplaces,
                android.R.drawable.ic_menu_preferences};
        for (int i = 0; i < names.length; i++) {
            menu.add(new MenuModel().setName(names[i]).setImageResource(icons[i]));
        }
        menuAdapter = new MenuAdapter(this, menu);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });
        // The header and badges are first drawn from the cached user and counters, then redrawn
        // when updateCounter answers. Null cached counters only skip the network badges.
        setupLeftHeaderMenu(RaldevanApp.getCurrentUser());
        setupLeftMenu(RaldevanApp.getCounters());
        // The badges of the signed-in account come from GET /counters.
        ApiRequest.updateCounter(this, new ApiRequest.CallbackFinish<Counters>() {
            @Override
            public void call(Counters counters) {
                app.setCounters(counters);
                setupLeftMenu(counters);
            }
        });

        // A recreated activity keeps the fragments the system restored.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            // The people screen is set as root first, so a screen the intent opens is pushed on
            // top of it and back returns here. Keeping handleIntent inside this check means a
            // recreated activity does not replay the notification tracking or the navigation.
            switchContent(PeopleFragment.getInstance());
            handleIntent(getIntent());
        }

        // On the first open the install is reported once, with the partner id, the device's
        // ANDROID_ID, the app version and the OS release, and the flag is stored. Any later start
        // records the second launch instead.
        if (PreferenceManagerUtils.isFirstOpen(this)) {
            app.getApiService().trackInstall(PreferenceManagerUtils.getPartnerID(this),
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                    app.getAppVersion(), "1", Build.VERSION.RELEASE, RaldevanApp.callback);
            PreferenceManagerUtils.setFirstOpen(this);
        } else {
            PreferenceManagerUtils.setSecondLaunch(this);
        }
        // The log of the sign-in steps is sent once, on the session of the first install.
        if (PreferenceManagerUtils.untrackEvent(this) && !TrackUnregisterUsers.actionsList.isEmpty()) {
            // The action list is sent as a JSON array and then cleared, and the stored flag keeps
            // it from being sent again.
            app.getApiService().noReg(new Gson().toJson(TrackUnregisterUsers.actionsList), PreferenceManagerUtils.getPartnerID(this), RaldevanApp.callback);
            TrackUnregisterUsers.actionsList.clear();
            PreferenceManagerUtils.setUpUntrackEvent(this);
        }
        loadStickers();
        UtilGCM.register(this);

        // The three startup prompts exclude one another: the menu guide wins, then the one-shot
        // premium sale, then the rate-app counter.
        if (helperGuide.openMenu().get()) {
            // The guide opens after 1000 ms. The flag is cleared just before starting it, so it
            // opens only once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    helperGuide.openMenu().put(false);
                    startActivity(new Intent(MainFragmentActivity.this, Menu_.class));
                }
            }, 1000);
        } else if (PreferenceManagerUtils.isSecondLaunch(this) && PreferenceManagerUtils.canOneshotSale(this) && !RaldevanApp.getCurrentUser().isPremium()) {
            // The sale dialog needs the second-launch flag, canOneshotSale and a non-premium user;
            // oneshotSale is called before the dialog is shown.
            PreferenceManagerUtils.oneshotSale(this);
            new PremiumSaleDialog().show(getSupportFragmentManager(), PremiumSaleDialog.TAG);
        } else {
            // The rate prompt comes on every SHOW_COUNT-th start until the user rates the app.
            int rateCount = PreferenceManagerUtils.getRateAppCount(this);
            // NEVER_SHOW leaves the stored count untouched, so the prompt stays off. Otherwise a
            // stored SHOW_COUNT - 1 becomes SHOW_COUNT, which shows the prompt and saves 0, so the
            // cycle starts again.
            if (rateCount != RateAppFragment.NEVER_SHOW) {
                if (++rateCount >= RateAppFragment.SHOW_COUNT) {
                    rateCount = 0;
                    new RateAppFragment_().show(getSupportFragmentManager(), RateAppFragment.TAG);
                }
                PreferenceManagerUtils.saveRateAppCount(this, rateCount);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent(intent);
        // ACTION_DEFAULT resets the root to the people screen. handleIntent still runs afterwards,
        // but for this action it only sends the tracking calls.
        if (GcmIntentService.ACTION_DEFAULT.equals(intent.getAction())) openMenuItem(MENU_PEOPLE);
        handleIntent(intent);
    }

    /**
     * Opens the screen the intent asks for; the default screen stays otherwise.
     */
    void handleIntent(Intent intent) {
        // Read once; only the profile and dialog actions use it, and it may be null.
        String userId = intent.getStringExtra("user_id");
        // A missing notification_type is sent as "-1" and a missing mail_type as "0"; the two
        // tracking calls are independent, so one intent can send both.
        if (intent.getStringExtra("notification_id") != null) {
            app.getApiService().trackNotification("notification_opened", intent.getStringExtra("notification_id"),
                    String.valueOf(intent.getIntExtra("notification_type", -1)), RaldevanApp.callback);
        }
        if (intent.getStringExtra("mail_id") != null) {
            app.getApiService().trackNotification("mail_opened", intent.getStringExtra("mail_id"),
                    String.valueOf(intent.getIntExtra("mail_type", 0)), RaldevanApp.callback);
        }
        // This runs before the action check, so a landing_pro intent that also carries a pushing
        // action stacks two screens, the action's on top.
        if (intent.getBooleanExtra("landing_pro", false)) {
            switchContentStack(PremiumFragment.getInstance("LandingPro", intent.getStringExtra("context")));
        }
        // A null or unknown action leaves the current screen as it is.
        String action = intent.getAction();
        if (GcmIntentService.ACTION_WALLET.equals(action)) {
            openMenuItem(MENU_WALLET);
        } else if (GcmIntentService.ACTION_PREMIUM.equals(action)) {
            switchContentStack(PremiumFragment.getInstance(0));
        } else if (GcmIntentService.ACTION_YOUR_PROFILE.equals(action)) {
            openMenuItem(MENU_PROFILE);
        } else if (GcmIntentService.ACTION_PROFILE.equals(action)) {
            switchContentStack(ProfilePeopleFragment_.builder().user_id(userId).build());
        } else if (GcmIntentService.ACTION_DIALOG.equals(action)) {
            switchContentStack(DialogFragment_.builder().id(userId).build());
        }
    }

    /**
     * position must be one of the 13 MENU_ values; anything else fails at MENU_LABELS before the
     * switch is reached. Selection, analytics and title happen before the screen changes.
     */
    void openMenuItem(int position) {
        menuAdapter.setSelectedIndex(position);
        AnalyticUtils.sendEvent(app.getAppVersion(), Constants.EVENT_CLICK_LEFTMENU, MENU_LABELS[position]);
        setTitle(menu.get(position).name);
        switch (position) {
            case MENU_PREMIUM:
                // Premium is the only item pushed on the back stack; every other item resets it,
                // so back from premium returns to the screen that was shown before.
                switchContentStack(LandingPremiumFragment.getInstance("Menu", "menu_premium"));
                break;
            case MENU_WALLET:
                switchContent(WalletFragment.getInstance());
                break;
            case MENU_PEOPLE:
                switchContent(PeopleFragment.getInstance());
                break;
            case MENU_RATE:
                switchContent(RateUserFragment.getInstance());
                break;
            case MENU_MESSAGES:
                switchContent(MessageTabsFragment.getInstance());
                break;
            case MENU_VISITORS:
                switchContent(VisitorsFragment.getInstance());
                break;
            case MENU_LIKED:
                switchContent(LikedMeFragment.getInstance());
                break;
            case MENU_MUTUAL:
                switchContent(MutualSympathiesFragment.getInstance());
                break;
            case MENU_I_LIKE:
                switchContent(ILikeFragment.getInstance());
                break;
            case MENU_LEADERBOARD:
                // The leaderboard fragment becomes the root before the landing activity starts, so
                // it is the current fragment when the result arrives.
                switchContent(LeaderBoardFragment.newInstance());
                // The landing's answer comes back through onActivityResult to LeaderBoardFragment.
                startActivityForResult(new Intent(this, LandingLeaderBoardActivity.class), LandingLeaderBoardActivity.LANDING_LEADERBOARD_CODE);
                break;
            case MENU_OFFERS:
                switchContent(OffersFragment_.builder().build());
                break;
            case MENU_PROFILE:
                switchContent(ProfileFragment.getInstance(app.getCurrentUserId()));
                break;
            case MENU_SETTINGS:
                switchContent(SettingsFragment.getInstance());
                break;
        }
    }

    @Click
    void menuButton() {
        // The drawer opens from the start edge, left in left-to-right layouts.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Replaces the root screen and drops the back stack.
     */
    public void switchContent(Fragment fragment) {
        // A new root is never a chat, so the chat photo and online badge are hidden.
        setDialog(false);
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. Both the pop
        // and the replace below are queued and run in that order, so the new root lands on an
        // empty stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets callbacks that arrive after the state is saved switch
        // screens without throwing; such a change can be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        drawerLayout.closeDrawers();
    }

    /**
     * Opens the screen on top of the current one; back returns to it.
     */
    public void switchContentStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
        drawerLayout.closeDrawers();
    }

    /**
     * Replaces the root screen once the running callback or transaction is over.
     */
    public void switchContentAfter(final Fragment fragment) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // with one, normally the main thread. The switch runs on a later pass of that loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                switchContent(fragment);
            }
        });
    }

    /**
     * The header shows the other user's photo only in a chat.
     */
    public void setDialog(boolean isDialog) {
        userImageView.setVisibility(isDialog ? View.VISIBLE : View.GONE);
        // When isDialog is true, the online badge is left as it is for the chat screen to set.
        if (!isDialog) onlineBadge.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        headerTextView.setText(title);
    }

    public void setupLeftHeaderMenu(User user) {
        // user must not be null; the photo placeholder shows until Picasso loads the thumbnail.
        menuName.setText(user.name);
        Picasso.with(this).load(user.getPhotoUserThumb()).placeholder(R.drawable.photo_profile_holder).into(menuAvatar);
    }

    /**
     * The wallet item shows the local coin balance, which purchases update before the counters.
     */
    public void setupLeftMenu(Counters counters) {
        // The coin badge is set on every call. With null counters the other four badges keep their
        // previous values.
        menu.get(MENU_WALLET).setCountBadge(RaldevanApp.getCurrentUser().coins);
        if (counters != null) {
            menu.get(MENU_MESSAGES).setCountBadge(counters.dialogs);
            menu.get(MENU_VISITORS).setCountBadge(counters.visitors);
            menu.get(MENU_LIKED).setCountBadge(counters.liked);
            menu.get(MENU_MUTUAL).setCountBadge(counters.mutual);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The banner and, every few screens, the native interstitial, for users who see ads.
     */
    public void loadAdView(int pageId) {
        // Premium users and users on the LIGHT ad level get no banner and do not advance the
        // interstitial count.
        if (RaldevanApp.getCurrentUser().isPremium() || RaldevanApp.getCurrentUser().ads() == AdUtil.adsLoadInfo.LIGHT) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        // With no ad to show, the banner goes away.
        AdUtil.viewMoPubNative(this, adImage, true, adTitle, null, adView, new AdUtil.onLoaded() {
            @Override
            public void loadAdFb() {
            }

            @Override
            public void failAdFb() {
                adView.setVisibility(View.GONE);
            }
        });
        // Each call with ads counts one screen. When the count equals openAfterViewInterst, the
        // interstitial opens, the count restarts at 0 and the threshold becomes 10. For example,
        // with a threshold of 10, calls 1 to 9 do nothing and call 10 opens it.
        app.openView++;
        if (app.openView == app.openAfterViewInterst) {
            app.openAfterViewInterst = 10;
            app.openView = 0;
            startActivity(new Intent(this, InterstitialNativeActivity.class));
        }
    }

    @Receiver(actions = Constants.ACTION_UPDATE_MARKERS)
    void updateMarkers() {
        // This broadcast redraws the badges from the counters saved in preferences, without a
        // network call.
        setupLeftMenu(PreferenceManagerUtils.getUserCounter(this));
    }

    @Receiver(actions = Constants.ACTION_UPDATE_PROFILE)
    void updateProfile() {
        ApiRequest.updateProfile(this, new ApiRequest.CallbackFinish<User>() {
            @Override
            public void call(User user) {
                setupLeftHeaderMenu(user);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Next, a current fragment that handles back is given
        // the event instead of the default. Otherwise the default pops the back stack or finishes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof IOnBackPressListener) {
            ((IOnBackPressListener) current).onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Billing results go to the billing helper; results of activities this activity started go
     * to the screen shown. Fragments' own requests reach them through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper consumes its own requests, and they stop here.
        if (app.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The support library puts a requesting fragment's index in the upper 16 bits of the
        // request code, so zero there means this activity started the request. For example,
        // 0x10005 >> 16 is 1 and is not forwarded again.
        if ((requestCode >> 16) == 0 && current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isClose is false exactly while this activity is between onResume and onPause.
        app.isClose = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.isClose = true;
    }

    /**
     * Fills the cache keys and files the chat screens read the stickers from.
     */
    void loadStickers() {
        // The sticker list is cached as JSON under "stickers_available". Then, for each sticker,
        // its icon and background are downloaded and its pack is cached under "sticker_" plus its
        // name. Failed calls write nothing, so earlier cached data stays.
        app.getApiService().getStickerAvailable(new Callback<AvailableStickerResponse>() {
            @Override
            public void success(AvailableStickerResponse available, Response response) {
                CacheOfflineHelper.save("stickers_available", new Gson().toJson(available));
                for (final AvailableSticker sticker : available.data) {
                    downloadFile(sticker.icon, sticker.name + "_icon.png");
                    downloadFile(sticker.background, sticker.name + "_bg.png");
                    app.getApiService().getStickerPack(sticker.name, new Callback<StickerResponse>() {
                        @Override
                        public void success(StickerResponse stickerResponse, Response response) {
                            CacheOfflineHelper.save("sticker_" + sticker.name, new Gson().toJson(stickerResponse));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Background
    void downloadFile(String url, String fileName) {
        // Files go to a ".raldevan" folder in external storage and are overwritten under the same
        // name each run.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".raldevan");
        dir.mkdirs();
        try {
            com.squareup.okhttp.Response response = app.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx answer writes no file; an invalid URL or an I/O failure is only logged.
            if (response.isSuccessful()) {
                FileOutputStream out = new FileOutputStream(new File(dir, fileName));
                out.write(response.body().bytes());
                out.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "sticker " + fileName + ": " + e);
        }
    }
}
