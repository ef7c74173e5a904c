/*
 * Shows a one-to-one chat thread with another user and lets the current user send text, stickers
 * and gifts to that user. onCreate resolves the partner either from a Profile extra or by fetching
 * the user by id, shows any cached thread at once, then fetches the newest page from the server.
 * successLoadDialog replaces the shared messagesList and caches the page, and setStatusArray
 * recomputes bubble grouping statuses. Scrolling near the top prepends older pages, gated by the
 * loading flag. Outgoing messages are appended before the server call and removed again on network
 * failure or on some error codes, while a broadcast for the same user reloads the thread from
 * offset zero.
 */
package ru.raldevan.android.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.tapjoy.Tapjoy;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Api.Model.Dialog.DataDialog;
import ru.raldevan.android.Api.Model.Dialog.DataSend;
import ru.raldevan.android.Api.Model.Dialog.From;
import ru.raldevan.android.Api.Model.Dialog.Message;
import ru.raldevan.android.Api.Model.Gifts.DataGifts;
import ru.raldevan.android.Api.Model.Gifts.Gifts;
import ru.raldevan.android.Api.Model.Gifts.Send.DataGiftAnswer;
import ru.raldevan.android.Api.Model.RestError;
import ru.raldevan.android.Api.Model.Sticker.AvailableSticker;
import ru.raldevan.android.Api.Model.Sticker.AvailableStickerResponse;
import ru.raldevan.android.Api.Model.Sticker.Model.StickerResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.Gift;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Dialog.CaptchaFragmentDialog;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.DialogRecycleAdapter;
import ru.raldevan.android.Fragment.Adapter.GiftAdapter;
import ru.raldevan.android.Fragment.Adapter.StickerAdapter;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.Funnels.SetupName;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.Views.DividerItemDecoration;

@EActivity
public class DialogActivity extends AppCompatActivity {
    private static final String TAG = DialogActivity.class.getSimpleName();
    /**
     * Made visible only when a loaded page holds no messages, and hidden again once a page with
     * messages arrives or a send succeeds.
     */
    @ViewById
    protected RelativeLayout emptyDialog;

    /**
     * Hidden when the first network load fails, when any page is applied through
     * successLoadDialog, or when a send succeeds.
     */
    @ViewById
    protected ProgressBar progressBar;

    /**
     * Reserves a strip as tall as the system status bar on KitKat and later, and is hidden on
     * older versions.
     */
    @ViewById
    protected ImageView statusBar;

    @ViewById
    protected EditText messageInputView;
    @ViewById
    protected TextView title;
    @ViewById
    protected RecyclerView recyclerView;
    @ViewById
    protected CircleImageView profilePhoto;
    @ViewById
    protected CircleImageView imageAds;

    @ViewById
    protected TextView titleAds;
    @ViewById
    protected TextView textAds;
    @ViewById
    protected LinearLayout adView;
    /**
     * Hidden half a second after creation for premium users and for users whose ad level is LIGHT.
     */
    @ViewById
    protected LinearLayout topListLinearLayout;

    @ViewById
    CircleImageView profileToolbar;
    @ViewById
    TextView subTitleToolbar;
    @ViewById
    TextView titleToolbar;
    /**
     * Container of the sticker panel, shown and hidden only through showWidget and hideWidget so
     * that state_keyboard stays in step with it.
     */
    @ViewById
    protected FrameLayout attachView;
    /**
     * Holds one page per sticker pack, and the page index matches the index into availableStickers
     * and into drawables.
     */
    @ViewById
    protected ViewPager viewPager;
    @ViewById
    protected PagerSlidingTabStrip tabPager;
    /**
     * Displays the LayerDrawable of pack backgrounds whose layer alphas the page transformer
     * changes as pages are swiped.
     */
    @ViewById
    protected ImageView backgroundPager;

    /**
     * Holds the same LinkedList object as messagesList, so the list must be changed in place and
     * not replaced by a new one.
     */
    private DialogRecycleAdapter dialogAdapter;
    /**
     * Assigned only when loadInterstitial decides to show an ad, and released in onDestroy.
     */
    private InterstitialAd interstitial;
    /**
     * Tracks whether the sticker panel is open, and decides what a tap on the input, a touch on
     * the list, the add button and the back button do.
     */
    private STATE_KEYBOARD state_keyboard = STATE_KEYBOARD.CLOSED;
    // MARK: - Pagination
    private int limit = 25;
    /**
     * Offset of the oldest page requested so far. It grows by limit with each older page and is
     * reset to 0 by updateDialog.
     */
    private int offset = 0;

    /**
     * Messages ordered oldest first, because older pages are inserted at the head and sent
     * messages are added at the tail.
     */
    private LinkedList<Message> messagesList = new LinkedList<>();

    /**
     * May stay null until getUser succeeds when the activity was started with only a user_id, so
     * readers must check it for null.
     */
    private Profile profile;
    /**
     * Set synchronously in onCreate from either source, and used as the key for every thread
     * request and for the offline cache.
     */
    private String profileUserId;

    @App
    RaldevanApp app;
    /**
     * True means another older-page request may start. It starts false, so no paging happens until
     * the first network load returns, whether it succeeds or fails.
     */
    private boolean loading = false;

    /**
     * The server gift catalogue, indexed by grid position, whose cost and id the grid click
     * handler reads.
     */
    List<Gifts> gifts = new ArrayList<>();
    GiftAdapter giftAdapter;
    Dialog dialog;
    /**
     * One background per sticker pack, in the same order as availableStickers, and used as the
     * layers of the pager background.
     */
    Drawable[] drawables;


    /**
     * When true, tapping the toolbar avatar closes this screen instead of opening another profile
     * screen on top of it.
     */
    private boolean isOpenFromProfile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of the @ViewById fields below, because binding happens when the
        // layout is set.
        setContentView(R.layout.activity_dialog);
        isOpenFromProfile = getIntent().getBooleanExtra("from_profile", false);

        final KeyboardUtil mKeyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        mKeyboardUtil.enable();

        // A Profile extra lets the header be filled at once. Otherwise only the id is known, and
        // the header waits for getUser.
        profile = (Profile) getIntent().getSerializableExtra("profile");
        if (profile != null) {
            profileUserId = profile.id;
            initUserData(profile);
        } else {
            profileUserId = getIntent().getStringExtra("user_id");
            // Only the listed fields are requested. A failure is ignored, so the header simply
            // stays empty.
            RaldevanApp.apiService.getUser(profileUserId, "avatar, age, name, is_online, gender", new Callback<DataUser>() {
                @Override
                public void success(DataUser dataUser, Response response) {
                    if (dataUser != null) {
                        profile = new Profile(dataUser.data);
                        initUserData(profile);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        // Created only after profileUserId is known, because the adapter receives that id along
        // with the shared message list.
        dialogAdapter = new DialogRecycleAdapter(this, profileUserId, messagesList);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        // The divider height is 3 dp turned into pixels, so a density of 2.0 gives 6 px.
        recyclerView.addItemDecoration(new DividerItemDecoration((int) (3 * getResources().getDisplayMetrics().density)));

        recyclerView.setAdapter(dialogAdapter);

        // The cached thread is stored under the same path and user id that successLoadDialog saves
        // to. Gson returns null for a missing entry, so nothing is shown when there is no cache.
        DataDialog dataDialog = new Gson().fromJson(CacheOfflineHelper.get("/thread/messages", profileUserId), DataDialog.class);
        if (dataDialog != null && dataDialog.data != null && dataDialog.data.size() > 0) {
            View crouton = View.inflate(this, R.layout.crouton_load, null);
            // A duration of -1 keeps the loading banner up until one of the network callbacks
            // below hides it.
            this.crouton = Crouton.make(this, crouton, R.id.frameView, new Configuration.Builder().setDuration(-1).build());
            this.crouton.show();
            successLoadDialog(dataDialog);
        }

        // Fetches the newest page at the current offset, which is 0 here, and its result replaces
        // the cached page shown above.
        RaldevanApp.apiService.getDialog(profileUserId, String.valueOf(limit), String.valueOf(offset), new Callback<DataDialog>() {
            @Override
            public void success(DataDialog dataDialog, Response response) {
                // The crouton field is non-null only when a cached thread was shown.
                if (crouton != null){
                    Crouton.hide(crouton);
                }
                if (dataDialog != null && dataDialog.data != null) {
                    successLoadDialog(dataDialog);
                }
                // Paging is allowed from now on, even if this response carried no data.
                loading = true;
            }

            @Override
            public void failure(RetrofitError error) {
                if (crouton != null){
                    Crouton.hide(crouton);
                }
                progressBar.setVisibility(View.GONE);
                loading = true;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only pastVisiblesItems takes part in the paging decision below, while the other
                // two counts are only stored.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Fires when one of the first three items is visible, which means the user has
                    // scrolled close to the oldest loaded message.
                    if ((pastVisiblesItems) < 3) {
                        // Cleared before the request so that further scroll events cannot start a
                        // duplicate request while this one is in flight.
                        loading = false;
                        // With limit 25, the requested offsets go 0, then 25, then 50.
                        offset = offset + limit;

                        RaldevanApp.apiService.getDialog(profileUserId, String.valueOf(limit), String.valueOf(offset), new Callback<DataDialog>() {
                            @Override
                            public void success(DataDialog dataDialog, Response response) {
                                // An empty page leaves loading false, so paging stops for good
                                // once the server returns no more history.
                                if (dataDialog != null && dataDialog.data != null && dataDialog.data.size() > 0) {
                                    loading = true;
                                    // Older messages go in front, and statuses are recomputed over
                                    // the whole list so that the join between the old and new
                                    // parts is grouped as well.
                                    messagesList.addAll(0, dataDialog.data);
                                    messagesList = setStatusArray(messagesList);
                                    dialogAdapter.notifyDataSetChanged();
                                    // Keeps the message that used to be first in view. For
                                    // example, after 25 older messages are prepended, that message
                                    // now sits at position 25.
                                    recyclerView.scrollToPosition(dataDialog.data.size());

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                loading = true;
                            }
                        });

                    }
                }
            }
        });
        // Closes the sticker panel so it does not overlap the keyboard, then jumps to the newest
        // message.
        messageInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED){
                    hideWidget();
                }
                scrollDialogDown();
            }
        });
        // The keyboard's Send action does the same as the send button, and only that action is
        // reported as handled.
        messageInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton();
                    handled = true;
                }
                return handled;
            }
        });
        // Returns false so that the list still scrolls while the touch closes the sticker panel.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED){
                    hideWidget();
                }
                return false;
            }
        });

        // Runs 100 ms after creation. If there is no cached sticker list, availableStickers stays
        // null, and the add button then shows a toast instead of the panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AvailableStickerResponse stickerResponse = new Gson().fromJson(CacheOfflineHelper.get("stickers_available"), AvailableStickerResponse.class);
                if (stickerResponse != null && stickerResponse.data != null) {
                    availableStickers = stickerResponse.data;
                    drawables = new Drawable[availableStickers.size()];
                    for (int i = 0; i < stickerResponse.data.size(); i++) {
                        // Each pack's background is read from a hidden folder on external storage
                        // as the pack name followed by "_bg.png".
                        File pathFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".raldevan" + File.separator, stickerResponse.data.get(i).name + "_bg.png");
                        // Decodes the background scaled toward 256 px, and decodeFile returns null
                        // for a missing file.
                        drawables[i] = new BitmapDrawable(getResources(), decodeFile(pathFile, 256));
                        if(drawables[i] == null) {
                            drawables[i] = getResources().getDrawable(R.drawable.stickers_background);
                        }
                    }
                    StickersPageAdapter pAdapter = new StickersPageAdapter(DialogActivity.this);
                    viewPager.setAdapter(pAdapter);
                    tabPager.setViewPager(viewPager);
                    tabPager.setShouldExpand(false);

                    if (pAdapter.getCount() > 0){
                        // Keeps every page alive so that the transformer can update each page's
                        // layer. For example, 4 packs give an offscreen limit of 3.
                        viewPager.setOffscreenPageLimit(pAdapter.getCount()-1);
                    }

                    if (drawables != null && drawables.length > 0){
                        // Every layer starts transparent except the top one, the last pack's
                        // background, and the transformer sets alphas once pages are laid out.
                        final LayerDrawable background = new LayerDrawable(drawables);
                        for (int i = 0; i < drawables.length; i++){
                            background.getDrawable(i).setAlpha(0);
                        }
                        if (drawables.length > 0){
                            background.getDrawable(drawables.length - 1).setAlpha(255);
                        }
                        backgroundPager.setImageDrawable(background);
                        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                            @Override
                            public void transformPage(View view, float position) {
                                // The tag is the page index set in instantiateItem, which is also
                                // the index of that pack's layer.
                                final int index = (Integer) view.getTag();
                                final Drawable currentDrawableInLayerDrawable = background.getDrawable(index);
                                // Alpha falls linearly with the distance from centre. A page at
                                // position 0.4 gets 255 − 102 = 153, and a page one full width
                                // away or more gets 0.
                                if (position <= -1.0F || position >= 1.0F) {
                                    currentDrawableInLayerDrawable.setAlpha(0);
                                } else if (position == 0.0F) {
                                    currentDrawableInLayerDrawable.setAlpha(255);
                                } else {
                                    currentDrawableInLayerDrawable.setAlpha((int) (255.0F - Math.abs(position * 255.0F)));
                                }
                            }
                        });
                    }
                    // Leaves a 12 px gap between sticker pages.
                    viewPager.setPageMargin(12);
                }
            }
        }, 100);
        // Deferred by 500 ms so that the ad counter and the top-list check run after the screen is
        // set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Interstitial
                loadInterstitial(Constants.PAGE_ID_DIALOG);

                if (RaldevanApp.getCurrentUser().isPremium() || RaldevanApp.getCurrentUser().ads() == AdUtil.adsLoadInfo.LIGHT) {
                    topListLinearLayout.setVisibility(View.GONE);
                }
            }
        }, 500);

        // Status bar HACK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sizes the placeholder to the real status bar height so the content starts below it.
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight()));
        } else {
            statusBar.setVisibility(View.GONE);
        }
        // Users who still need to set a name get the name setup overlay placed into the container.
        if (RaldevanApp.getCurrentUser().getNeed().needName){
            SetupName setupName = new SetupName(this, (FrameLayout) findViewById(R.id.container));
            setupName.setup();
        }
    }

    /**
     * Counts screen openings in the application object. The ad is shown only when the count equals
     * the threshold and the user is neither premium nor on LIGHT ads, after which the threshold
     * becomes 10 and the count restarts at 0.
     */
    private void loadInterstitial(int pageId) {
        app.openView++;
        if (app.openView == app.openAfterViewInterst && !RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
            app.openAfterViewInterst = 10;
            interstitial = AdUtil.viewMoPubInterstitial(this, RaldevanApp.getCurrentUser(), pageId);
            app.openView = 0;
        }
    }
    /**
     * Decodes in two passes: it first reads only the image bounds, then picks a power-of-two
     * sample size. It returns null when the file is missing, and on OutOfMemoryError it retries
     * with half, then a quarter, of the target size.
     */
    private Bitmap decodeFile(File f, int REQUIRED_SIZE) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Doubles the scale while both halved dimensions stay at or above the target. For
                // example, 1024×800 with a target of 256 stops at scale 2 (800/2/2 = 200 < 256)
                // and gives a 512×400 bitmap.
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            try {
                bitmap = decodeFile(f, REQUIRED_SIZE /2);
            } catch (OutOfMemoryError e2) {
                bitmap = decodeFile(f, REQUIRED_SIZE /4);
            }
        }
        return bitmap;
    }

    /**
     * Registered from onCreate to onDestroy, so thread broadcasts are heard only while this
     * activity exists.
     */
    @Receiver(actions = "ru.raldevan.android.ACTION_DIALOG", registerAt = Receiver.RegisterAt.OnCreateOnDestroy)
    public void receiveMessage(final Intent intent) {
        // Reloads only for broadcasts about the user of this thread.
        if (intent.getStringExtra("user_id").equals(profileUserId)) {
            updateDialog();
        }
    }

    /**
     * Resets offset to 0 inside the call and reloads the newest page. successLoadDialog then
     * replaces the whole list, so older pages loaded by scrolling are dropped, while the loading
     * flag is left as it is.
     */
    void updateDialog() {
        RaldevanApp.apiService.getDialog(profileUserId, String.valueOf(limit), String.valueOf(offset = 0), new Callback<DataDialog>() {
            @Override
            public void success(DataDialog dataDialog, Response response) {
                if (dataDialog != null) {
                    successLoadDialog(dataDialog);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Click
    void sendGift() {
        openGifts();
    }

    /**
     * Also called by the keyboard's Send action, and it sends whatever text is in the input.
     */
    @Click
    void sendButton() {
        sendTextMessage(messageInputView.getText().toString());
    }

    /**
     * Works only after the delayed sticker setup has filled availableStickers. It hides the
     * keyboard first, then toggles the panel.
     */
    @Click
    void addButton() {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Click", "addAttach");
        if (availableStickers != null) {
            KeyboardUtil.hideKeyboard(this);
            if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED){
                hideWidget();
            } else {
                showWidget();
            }
        } else {
            Toast.makeText(this, "Stickers are not loaded.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the platform dimension named status_bar_height and returns 0 when no such resource
     * exists.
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
     * Builds a local sticker message whose text is the sticker code and whose image is the big
     * image of the tapped grid position. Nothing is sent when the pack data is missing.
     */
    private void sendStickersMessage(final String codeStickers, final int position, final StickerResponse stickerResponse) {
        if (stickerResponse != null && stickerResponse.data != null) {
            final From from = new From(RaldevanApp.getCurrentUser().id);
            from.photo.thumb = RaldevanApp.getCurrentUser().photo.thumb;
            final Message messageStub = new Message.Builder()
                    .setType(DialogRecycleAdapter.STICKER_TYPE)
                    .setFrom(from)
                    .setMessage(codeStickers)
                    .setCreateTime(System.currentTimeMillis() / 1000L)
                    .setSticker(stickerResponse.data.get(position).big)
                    .build();
            sendMessage(messageStub);
        }
    }

    /**
     * Empty input is ignored. Any other text becomes a local text message stamped with the current
     * time in seconds.
     */
    private void sendTextMessage(String message) {
        if (!message.isEmpty()) {
            final From from = new From(RaldevanApp.getCurrentUser().id);
            from.photo.thumb = RaldevanApp.getCurrentUser().getPhotoUserThumb();
            final Message messageStub = new Message.Builder()
                    .setType(DialogRecycleAdapter.MESSAGE_TYPE)
                    .setFrom(from)
                    .setMessage(message)
                    .setCreateTime(System.currentTimeMillis() / 1000L)
                    .build();
            sendMessage(messageStub);
        }
    }

    /**
     * Clears the input and shows the message at the bottom before the server answers. The
     * callbacks later remove this same object for some outcomes.
     */
    private void sendMessage(final Message message) {
        KeyboardUtil.hideKeyboard(this);
        messageInputView.getText().clear();

        messagesList.addLast(message);
        messagesList = setStatusArray(messagesList);
        dialogAdapter.notifyDataSetChanged();
        scrollDialogDown();
        // Sends only the text and the type number as a string, and the rest of the local message
        // stays on the device.
        RaldevanApp.apiService.setDialog(profileUserId, message.message, String.valueOf(message.type), new Callback<Response>() {
            @Override
            public void success(Response dataDialog, Response response) {
                String result = Util.getResponse(dataDialog);
                // A body that does not parse as DataSend, or carries no message, is treated as an
                // error body and reparsed as RestError. Each code is checked against both the body
                // and the HTTP status.
                try {
                    DataSend dataSend = new Gson().fromJson(result, DataSend.class);
                    if (dataSend == null || dataSend.data == null) throw new JsonSyntaxException(result);
                    emptyDialog.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    scrollDialogDown();
                } catch (JsonSyntaxException e) {
                    RestError error = new Gson().fromJson(result, RestError.class);
                    // On a payment error, users with a card go straight to the coin purchase
                    // screen with fixed extras, while others get a dialog that offers the wallet.
                    // In this branch the message stays in the list.
                    if (error.code == 407 || dataDialog.getStatus() == 407) { // Payment is required
                        if (RaldevanApp.getCurrentUser().isCardAdded()) {
                            Intent intent = new Intent(DialogActivity.this, BuyCoinsActivity.class);
                            intent.putExtra("coins", "1600");
                            intent.putExtra("price", "7.99 $");
                            startActivityForResult(intent, 2036);
                        } else {
                            new MaterialDialog.Builder(DialogActivity.this)
                                    .title(R.string.coins_no_coins)
                                    .content(R.string.coins_get)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // CLEAR_TOP brings an existing main screen forward
                                            // with the wallet action instead of stacking a new
                                            // one.
                                            Intent intent = new Intent(DialogActivity.this, MainFragmentActivity_.class);
                                            intent.setAction("ru.raldevan.android.ACTION_WALLET");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }

                    } else if (error.code == 408 || dataDialog.getStatus() == 408) { // 408 ошибка капчи
                        // The rejected message is removed before the captcha dialog opens.
                        messagesList.remove(message);
                        dialogAdapter.notifyDataSetChanged();
                        try {
                            DialogFragment fragment = new CaptchaFragmentDialog();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(fragment, "CaptchaFragmentDialog");
                            // Committing while allowing state loss avoids an exception if the
                            // activity state has already been saved when the response arrives.
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception df) {
                            e.printStackTrace();
                            Crashlytics.logException(df);
                        }
                    } else if (error.code == 501 || dataDialog.getStatus() == 501) {
                        Intent intent = new Intent(DialogActivity.this, NewUserActivity.class);
                        // When the activity was opened with only a user_id, profile is set only
                        // after getUser succeeds; until then the new-user screen gets no title
                        // or image.
                        if (profile != null) intent.putExtra("title", profile.name + ", " + profile.age);
                        intent.putExtra("user_id", profileUserId);
                        if (profile != null && profile.photo != null && profile.photo.picture != null) {
                            intent.putExtra("image", profile.photo.picture);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        messagesList.remove(message);
                        dialogAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network failure, the message added for display is taken out of the list
                // again.
                messagesList.remove(message);
                dialogAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A gender of "m" selects the "him" string, and any other value, including null, selects
     * "her". Tapping the toolbar avatar either opens the profile or, when this screen came from a
     * profile, closes back to it.
     */
    private void initUserData(Profile profile) {
        if ("m".equals(profile.gender)) {
            title.setText(profile.name + ", " + getString(R.string.startDialogWithHim));
        } else {
            title.setText(profile.name + ", " + getString(R.string.startDialogWithHer));
        }
        Picasso.with(this).load(profile.photo.thumb).into(profilePhoto);
        // Shows a placeholder in the toolbar avatar while the thumbnail loads, while the large
        // photo has none.
        Picasso.with(this).load(profile.photo.thumb).placeholder(R.drawable.holder).into(profileToolbar);
        if (profile.isOnline) {
            subTitleToolbar.setVisibility(View.VISIBLE);
            subTitleToolbar.setText("Online");
        } else {
            subTitleToolbar.setVisibility(View.GONE);
        }
        titleToolbar.setText(profile.toString());
        profileToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOpenFromProfile) {
                    Intent profile = new Intent(DialogActivity.this, ProfileActivity_.class);
                    profile.putExtra("user_id", profileUserId);
                    profile.putExtra("from_dialog", true);
                    profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(profile);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Caches the page under the key that onCreate reads, so the cache always holds the latest
     * newest page. It expects dataMessage.data to be non-null.
     */
    protected void successLoadDialog(DataDialog dataMessage) {
        CacheOfflineHelper.save("/thread/messages",  new Gson().toJson(dataMessage), profileUserId);
        if (dataMessage.data.size() == 0) {
            emptyDialog.setVisibility(View.VISIBLE);
        } else {
            emptyDialog.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);

        // Cleared and refilled in place so that the adapter, which holds this same list, sees the
        // new contents.
        messagesList.clear();
        dataMessage = setStatusArray(dataMessage);
        messagesList.addAll(dataMessage.data);
        dialogAdapter.notifyDataSetChanged();

        scrollDialogDown();
    }

    /**
     * Groups runs of messages from the same sender sent within 3600 seconds. Status 1 marks the
     * head of a run, 2 a middle message, 3 the tail and 0 a lone message. For example, three
     * messages from one sender a minute apart, all starting at 0, end as 1, 2, 3. Unlike the
     * DataDialog overload, a message's own status is not reset when the sender changes or the gap
     * is longer.
     */
    private LinkedList<Message> setStatusArray(LinkedList<Message> dataMessage) {

        if (dataMessage.size() >= 2) {
            for (int i = 1; i < dataMessage.size(); i++) {
                Message messagePreview = dataMessage.get(i - 1);
                Message message = dataMessage.get(i);
                if (message.from != null && message.from.id.equals(messagePreview.from.id)) {
                    if (message.createdTime - messagePreview.createdTime <= 3600L) {
                        // Если статус главного бабла 0, то поситавить статус 1, а у дочернего 3
                        if (messagePreview.status == 0) {
                            messagePreview.status = 1;
                            message.status = 3;
                            // Если статус главного бабла 1, то поситавить статус у дочернего бабла 3
                        } else if (messagePreview.status == 1) {
                            message.status = 3;
                        } else if (messagePreview.status == 2) {
                            message.status = 3;
                        } else if (messagePreview.status == 3) {
                            messagePreview.status = 2;
                            message.status = 3;
                        }
                    } else {
                        // Если статус главного бабла 1, то поситавить статус 0
                        if (messagePreview.status == 1) {
                            messagePreview.status = 0;
                        } else if (messagePreview.status == 2) {
                            messagePreview.status = 3;
                        }
                    }
                }
            }
        }
        return dataMessage;
    }
    /**
     * Applies the same grouping to a freshly loaded page, but also sets the current message to 0
     * whenever the sender changes or the gap exceeds an hour, so every run starts again from a
     * lone bubble.
     */
    private DataDialog setStatusArray(DataDialog dataMessage) {

        for (int i = 0; i < dataMessage.data.size(); i++) {
            if (i != 0) {
                Message messagePreview = dataMessage.data.get(i - 1);
                Message message = dataMessage.data.get(i);
                if (message.from.id.equals(messagePreview.from.id)) {
                    if (message.createdTime - messagePreview.createdTime <= 3600L) {
                        // Если статус главного бабла 0, то поситавить статус 1, а у дочернего 3
                        if (messagePreview.status == 0) {
                            messagePreview.status = 1;
                            message.status = 3;
                            // Если статус главного бабла 1, то поситавить статус у дочернего бабла 3
                        } else if (messagePreview.status == 1) {
                            message.status = 3;
                        } else if (messagePreview.status == 2) {
                            message.status = 3;
                        } else if (messagePreview.status == 3) {
                            messagePreview.status = 2;
                            message.status = 3;
                        }
                    } else {
                        // Если статус главного бабла 1, то поситавить статус 0, а у дочернего 0
                        if (message.from.id.equals(messagePreview.from.id)) {
                            if (messagePreview.status == 1) {
                                messagePreview.status = 0;
                            } else if (messagePreview.status == 2) {
                                messagePreview.status = 3;
                            }
                        }
                        message.status = 0;
                    }
                } else {
                    // Если с другой аватарки заменить статус 0 для дочернего бабла
                    message.status = 0;
                }
            }
        }
        return dataMessage;
    }

    /**
     * Posted to the list so that it runs after pending adapter changes are laid out, and it does
     * nothing when the list is empty.
     */
    private void scrollDialogDown() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (messagesList.size() > 0) {
                    recyclerView.scrollToPosition(messagesList.size() - 1);
                }
            }
        });
    }




    /**
     * Null until the delayed sticker setup finds a cached list. StickersPageAdapter reads it
     * directly and is created only after it is set.
     */
    List<AvailableSticker>  availableStickers;
    /**
     * Keeps the panel flag and the panel's visibility in step, and showWidget below is its
     * counterpart.
     */
    private void hideWidget() {
        state_keyboard = STATE_KEYBOARD.CLOSED;
        attachView.setVisibility(View.GONE);
    }
    private void showWidget() {
        state_keyboard = STATE_KEYBOARD.SMILES_OPENED;
        attachView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a full-screen gift picker with a transparent background that shows the current coin
     * balance. The catalogue is fetched again each time, and a gift is sent only when the balance
     * covers its cost.
     */
    private void openGifts() {
        dialog = new Dialog(DialogActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_gifts);
        // A colour of 0 is fully transparent, so only the dialog layout is drawn.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setTitle(null);
        final ProgressBar ongoingBar = (ProgressBar) dialog.findViewById(R.id.ongoingBar);
        final TextView coinsMarker = (TextView) dialog.findViewById(R.id.coinsMarker);
        final GridView gridView = (GridView) dialog
                .findViewById(R.id.gridView1);
        View button1 = dialog.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        coinsMarker.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));

        dialog.show();

        RaldevanApp.apiService.getGifts(new Callback<DataGifts>() {
            @Override
            public void success(DataGifts dataGifts, Response response) {
                gifts.clear();
                // The field takes the server list for the click handler. Inside this method, the
                // local list named gifts shadows it and holds the mapped items for the adapter.
                gifts = dataGifts.data;
                List<Gift> gifts = new ArrayList<Gift>();
                for (Gifts gift : dataGifts.data) {
                    Gift gif = new Gift();
                    gif.id = String.valueOf(gift.id);
                    gif.image = String.valueOf(gift.image);
                    gif.price = String.valueOf(gift.cost);
                    gifts.add(gif);
                }
                giftAdapter = new GiftAdapter(DialogActivity.this, R.layout.item_image, new ArrayList<>(gifts));
                gridView.setAdapter(giftAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Main", error.getMessage());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Compares the balance with the cost of the tapped gift from the server catalogue.
                if (RaldevanApp.getCurrentUser().coins >= gifts.get(i).cost) {
                    ongoingBar.setVisibility(View.VISIBLE);

                    RaldevanApp.apiService.sendGifts(profileUserId, String.valueOf(gifts.get(i).id), new Callback<DataGiftAnswer>() {
                        @Override
                        public void success(DataGiftAnswer data, Response response) {
                            // Deducts the cost locally, refreshes the counters in the main
                            // screen's left menu, closes the picker and reloads the thread.
                            RaldevanApp.getCurrentUser().coins -= gifts.get(i).cost;
                            ((RaldevanApp) getApplicationContext()).mainActivity.setupLeftMenu(RaldevanApp.getCounters());
                            ongoingBar.setVisibility(View.GONE);
                            dialog.cancel();
                            updateDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else if (gifts.size() > i) {
                    dialog.dismiss();
                    if (RaldevanApp.getCurrentUser().isCardAdded()) {
                        Intent intent = new Intent(DialogActivity.this, BuyCoinsActivity.class);
                        intent.putExtra("coins", "1600");
                        intent.putExtra("price", "7.99 $");
                        startActivityForResult(intent, 2036);
                    } else {
                        new MaterialDialog.Builder(DialogActivity.this)
                                .title(R.string.coins_no_coins)
                                .content(R.string.coins_get)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.no)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        Intent intent = new Intent(DialogActivity.this, MainFragmentActivity_.class);
                                        intent.setAction("ru.raldevan.android.ACTION_WALLET");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }
            }
        });

    }

    @Click
    protected void backToolbar() {
        finish();
    }

    @Click
    protected void giftToolbar() {
        openGifts();
    }

    /**
     * Back first closes an open sticker panel instead of leaving. On every press, a non-premium
     * user sees an interstitial when the shared counter is a multiple of 5, for example 0, 5 or
     * 10, and the counter then goes up by one.
     */
    @Override
    public void onBackPressed() {
        if (STATE_KEYBOARD.SMILES_OPENED.equals(state_keyboard)) {
            hideWidget();
        } else {
            super.onBackPressed();
        }
        if (RaldevanApp.openAfterDialog % 5 == 0 && !RaldevanApp.getCurrentUser().isPremium()) {
            AdUtil.viewMoPubInterstitial(this, RaldevanApp.getCurrentUser(), 0);
        }
        RaldevanApp.openAfterDialog++;
    }

    /**
     * Reports this screen's simple class name to analytics and starts the Tapjoy session, which
     * onStop ends.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an interstitial created by loadInterstitial is released here.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * Scroll metrics written by the scroll listener in onCreate.
     */
    int totalItemCount;
    int visibleItemCount;
    int pastVisiblesItems;
    /**
     * The indefinite loading banner shown while a cached thread is displayed, and hidden by either
     * callback of the first network load.
     */
    private Crouton crouton;

    /**
     * Builds one grid page per sticker pack from the cached pack data, and supplies each tab as
     * the pack's icon instead of a text title.
     */
    private class StickersPageAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        Context context;

        public StickersPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View gridView = View.inflate(context, R.layout.view_gridview, null);
            if(availableStickers != null && availableStickers.size() > position ){
                // Reads the pack's sticker list from the cache under "sticker_" plus the pack
                // name, and a pack with no cached list shows an empty grid.
                final StickerResponse stickerResponse = new Gson().fromJson(CacheOfflineHelper.get("sticker_" + availableStickers.get(position).name), StickerResponse.class);
                if (stickerResponse != null && stickerResponse.data!=null) {
                    ((GridView) gridView).setAdapter(new StickerAdapter(context, 0, stickerResponse.data));
                }
                ((GridView) gridView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int positionGrid, long l) {
                        // The sticker code is the pack name and the 1-based grid position between
                        // colons. For example, the third sticker of a pack named cats sends
                        // ":cats_3:".
                        sendStickersMessage(":" + availableStickers.get(position).name + "_" + (positionGrid + 1) + ":", positionGrid, stickerResponse);
                        hideWidget();
                    }
                });
            }
            container.addView(gridView);
            // The page transformer reads this tag to find the background layer of this page.
            gridView.setTag(position);
            return gridView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return availableStickers.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            // instantiateItem returns the page view itself, so a page matches its key only when
            // both are the same object.
            return view == o;
        }

        /**
         * Uses the pack icon, the pack name followed by "_icon.png" in the same storage folder,
         * decoded toward 128 px, and falls back to a default icon when no sticker list is loaded.
         */
        @Override
        public View getCustomTabView(final ViewGroup viewGroup, final int i) {
            LinearLayout customLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab, viewGroup, false);
            final ImageView imageView = (ImageView) customLayout.findViewById(R.id.image);
            if (availableStickers != null) {
                File pathFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".raldevan" + File.separator, availableStickers.get(i).name + "_icon.png");
                Drawable image = new BitmapDrawable(getResources(), decodeFile(pathFile, 128));
                if (image != null) {
                    imageView.setImageDrawable(image);
                } else {
                    imageView.setImageResource(R.drawable.sticker_ic);
                }
            } else {
                imageView.setImageResource(R.drawable.sticker_ic);
            }
            return customLayout;
        }

        @Override
        public void tabSelected(final View view) {

        }

        @Override
        public void tabUnselected(final View view) {

        }
    }
    /**
     * States of the area below the input, of which only CLOSED and SMILES_OPENED are assigned by
     * this activity.
     */
    private enum STATE_KEYBOARD {
        KEYBOARD_OPENED,
        SMILES_OPENED,
        CLOSED,
    }
}
