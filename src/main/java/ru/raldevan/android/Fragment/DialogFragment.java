/*
 * Shows a message thread between the current user and the user whose id arrives as an argument,
 * and lets the current user send text, stickers and gifts. On first display it paints any cached
 * page, then fetches the newest page. That fetch, the retry button and matching broadcasts all
 * post their DataDialog on the app event bus, and success(DataDialog) rebuilds the list from it.
 * Scrolling to the top loads older pages by raising offset by limit. setStatusArray marks
 * same-sender runs within an hour so the adapter can group them. Stickers come from cached JSON
 * and files on external storage, shown in a pager whose backgrounds cross-fade; state_keyboard
 * records whether that panel is open.
 */
package ru.raldevan.android.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Activities.NewUserActivity;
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
import ru.raldevan.android.Fragment.Adapter.DialogAdapter;
import ru.raldevan.android.Fragment.Adapter.GiftAdapter;
import ru.raldevan.android.Fragment.Adapter.StickerAdapter;
import ru.raldevan.android.Fragment.feature.IOnBackPressListener;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.Helper.BonusHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Util.Util;

@EFragment(R.layout.fragment_dialog)
@Deprecated
public class DialogFragment extends BaseFragment implements IOnBackPressListener {

    /**
     * Also reported as the analytics screen name in onStart.
     */
    static final String TAG = DialogFragment.class.getSimpleName();
    @FragmentArg
    int thread_type;
    @ViewById
    TextView title;
    @ViewById
    TextView text;
    @ViewById
    EditText messageInputView;
    @ViewById
    RelativeLayout emptyDialog;
    @ViewById
    CircleImageView profilePhoto;

    @ViewById
    ProgressBar progressBar;
    @ViewById
    RelativeLayout attachView;
    @ViewById
    ListView listView;
    @ViewById
    LinearLayout refreshConnection;
    @App
    RaldevanApp app;
    /**
     * state_keyboard is changed only by showWidget and hideWidget; it starts out null, which every
     * check here treats the same as not SMILES_OPENED.
     */
    enum STATE_KEYBOARD {
        KEYBOARD_OPENED,
        SMILES_OPENED,
        CLOSED
    }
    @ViewById
    LinearLayout topListLinearLayout;
    @ViewById
    CircleImageView imageAds;
    @ViewById
    TextView titleAds;
    @ViewById
    TextView textAds;
    @ViewById
    Button acceptAds;

    /**
     * Created once per retained instance; a non-null adapter when init runs again means only the
     * view was recreated, so the cache read and network fetch are skipped.
     */
    DialogAdapter adapter;
    /**
     * Grouped copy of what the list shows; paging and a confirmed send rebuild the adapter from it
     * rather than from the adapter's own rows.
     */
    List<Message> datumList;

    @FragmentArg
    Profile profile;

    /**
     * The other user's id; it keys the offline cache, every thread and gift API call, and the
     * broadcast filter in receiveMessage.
     */
    @FragmentArg
    String id;

    /**
     * Stays null until the delayed sticker setup in init finds a cached list; addButton refuses to
     * open the panel while it is null.
     */
    List<AvailableSticker> availableStickers;
    /**
     * One background per sticker set, at the same index as availableStickers and as the pager
     * page.
     */
    Drawable[] drawables;
    /**
     * Built in init as a type 4 message whose sender is the current user.
     */
    Message messageAds;
    STATE_KEYBOARD state_keyboard;
    @ViewById(R.id.viewPager1)
    ViewPager pager;

    @ViewById
    PagerSlidingTabStrip tab;
    @ViewById
    ImageView firstImage;

    @Override
    public void onBackClick() {
        // Back first closes an open sticker panel and keeps the thread on screen; only when the
        // panel is not open does it leave by popping the back stack.
        if (STATE_KEYBOARD.SMILES_OPENED.equals(state_keyboard)) {hideWidget();}
        else getFragmentManager().popBackStack();
    }

    /**
     * With setRetainInstance the fields outlive a recreated view, so this can run again with
     * adapter and datumList already filled; the adapter check below tells the two cases apart.
     */
    @AfterViews
    void init() {
        long start = System.currentTimeMillis();
        ilog("Time", "start read");
        setRetainInstance(true);

        // The header avatar belongs to the activity and opens the other user's profile.
        mainFragmentActivity.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays on the activity's view, so it can fire when this fragment is
                // not attached; getString and the activity calls need it attached.
                if(isAdded()) {
                    KeyboardUtil.hideKeyboard(getActivity());

                    mainFragmentActivity.onlineBadge.setVisibility(View.GONE);
                    mainFragmentActivity.headerTextView.setText(getString(R.string.profile));

                    mainFragmentActivity.switchContentStack(
                            ProfilePeopleFragment_
                                    .builder()
                                    .user_id(id)
                                    .build()
                    );
                }
            }
        });

        TypefaceUtil.setTypeFace(app, title, "Roboto-Regular.ttf");
        TypefaceUtil.setTypeFace(app, text, "Roboto-Light.ttf");

        if (adapter == null) {
            adapter = new DialogAdapter(getActivity(), id, new ArrayList<Message>(), getChildFragmentManager());
            datumList = new ArrayList<Message>();
            listView.setAdapter(adapter);

            // Last non-empty page saved for this thread; Gson returns null when nothing is cached,
            // so the null checks cover a first visit.
            DataDialog response = new Gson().fromJson(CacheOfflineHelper.get("/thread/messages", id), DataDialog.class);
            if (response != null && response.data != null && response.data.size() > 0) {
                if(!isAdded()) return;
                if(getActivity() != null) {

                    // An endless crouton marks the cached page as provisional until the network
                    // callback below hides it.
                    View v = View.inflate(context, R.layout.crouton_load, null);

                    crouton = Crouton.make(getActivity(), v,R.id.frameView, new Configuration.Builder()
                            .setDuration(Configuration.DURATION_INFINITE)
                             .build());

                    crouton.show();
                }

                // Cached data goes through the same method the bus delivers to, so it is grouped
                // and displayed exactly like a fresh page.
                success(response);
            }

            // offset is still 0 here, so this is the newest page of limit (25) messages.
            app.getApiService().getDialog(id, String.valueOf(limit),String.valueOf(offset), new Callback<DataDialog>() {
                @Override
                public void success (DataDialog dataMessage, Response response){
                    if(crouton != null) Crouton.hide(crouton);

                    // Only non-empty pages are cached, so an empty reply never wipes an older
                    // cached page.
                    if (dataMessage != null && dataMessage.data != null && dataMessage.data.size() > 0)
                        CacheOfflineHelper.save("/thread/messages", new Gson().toJson(dataMessage),id);

                    // The reply reaches success(DataDialog) through the event bus rather than by a
                    // direct call.
                    if (dataMessage != null) RaldevanApp.BUS.post(dataMessage);
                }

                @Override
                public void failure (RetrofitError error){
                    if(crouton != null) Crouton.hide(crouton);
                    // The retry panel appears only when nothing, not even a cached page, is on
                    // screen.
                    if (adapter != null && adapter.isEmpty()) {
                        refreshConnection.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Retained adapter: with rows the spinner is hidden, with none the empty-thread view
            // is shown instead.
            if (!adapter.isEmpty()) {
                progressBar.setVisibility(View.GONE);
            } else {
                emptyDialog.setVisibility(View.VISIBLE);
            }
            // The recreated ListView must be bound to the retained adapter again.
            listView.setAdapter(adapter);
        }

        emptyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        });

        // A profile passed as argument avoids a request; otherwise only the fields initUserData
        // needs are asked for.
        if (profile != null) {
            initUserData(profile);
        } else {
            app.getApiService().getUser(id, "avatar, age, name, is_online, gender", new Callback<DataUser>() {
                @Override
                public void success(DataUser user, Response response) {
                    // On failure profile stays null, which the 501 branch of sendMessage checks
                    // before reading it.
                    profile = new Profile(user.data);
                    initUserData(profile);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        messageAds = new Message();
        messageAds.type = 4;
        messageAds.from = new From(RaldevanApp.getCurrentUser().id);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load older messages when the list is scrolled to the top
                if (firstItem == 0 && !load && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // load blocks repeat requests while a page is in flight; it is cleared only
                    // when a page comes back with messages.
                    load = true;
                    // With limit 25 the offset steps 0 -> 25 -> 50. It is reset to 0 only by
                    // updateDialog().
                    offset = offset + limit;
                    app.getApiService().getDialog(id, String.valueOf(limit), String.valueOf(offset), new Callback<DataDialog>() {
                        @Override
                        public void success(DataDialog dataMessage, Response response) {
                            if (dataMessage.data.size() > 0) {
                                load = false;
                                // Older messages go in front, then the whole list is regrouped so
                                // the boundary between old and new pages gets correct statuses.
                                datumList.addAll(0, dataMessage.data);
                                datumList = setStatusArray(datumList);
                                adapter.clear();
                                adapter.addAll(datumList);
                                adapter.notifyDataSetChanged();
                                // Selecting the count of new rows keeps the reader in place: after
                                // 25 older messages are prepended, position 25 is the message that
                                // was at the top before.
                                listView.setSelection(dataMessage.data.size());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembered so the idle check above can tell when the list is scrolled to its
                // top.
                firstItem = firstVisibleItem;
            }
        });

        long end = System.currentTimeMillis();

        ilog("Time", "end read: " +  (( end - start))  + " ms");


        // Touching the list closes the sticker panel; returning false leaves the touch to the list
        // so it still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) hideWidget();
                return false;
            }
        });

       // Tapping the input closes the sticker panel and jumps to the newest message, ahead of the
       // soft keyboard covering the list.
       messageInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) hideWidget();
                scrollMyListViewToBottom();
            }
        });

        // Premium users and users with the LIGHT ad level never see the banner; for others its
        // visibility follows the native ad load result.
        if (RaldevanApp.getCurrentUser().isPremium() || RaldevanApp.getCurrentUser().ads() == AdUtil.adsLoadInfo.LIGHT) {
            topListLinearLayout.setVisibility(View.GONE);
        } else {
            AdUtil.viewMoPubNative(context, imageAds, true, titleAds, textAds, acceptAds, new AdUtil.onLoaded() {
                @Override
                public void loadAdFb() {
                    topListLinearLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void failAdFb() {
                    topListLinearLayout.setVisibility(View.GONE);
                }
            });
        }

        // The Handler is created on the main thread, so the sticker setup runs there 100 ms later,
        // after the rest of init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only cached data is used; with no "stickers_available" entry the pager stays
                // empty and availableStickers stays null.
                AvailableStickerResponse availableStickersFromCache = new Gson().fromJson(CacheOfflineHelper.get("stickers_available"), AvailableStickerResponse.class);
                if (availableStickersFromCache != null && availableStickersFromCache.data != null) {
                    availableStickers = availableStickersFromCache.data;
                    drawables = new Drawable[availableStickers.size()];

                    for (int j = 0; j < availableStickersFromCache.data.size(); j++) {

                        // Backgrounds are read from "<name>_bg.png" in the .raldevan folder on
                        // external storage. A missing file falls back to the bundled background
                        // while the fragment is attached.
                        File dst = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".raldevan" + File.separator, availableStickersFromCache.data.get(j).name + "_bg.png");
                        // createFromPath yields null when the file is missing or cannot be
                        // decoded.
                        drawables[j] = Drawable.createFromPath(dst.getAbsolutePath());
                        // The delayed run may come after the fragment is detached; then
                        // getResources cannot be used and a missing file leaves a null entry.
                        if (drawables[j] == null && isAdded() && getResources() != null) {
                            drawables[j] = getResources().getDrawable(R.drawable.stickers_background);
                        }
                    }

                    // This local adapter shadows the message list adapter field.
                    MyPagerAdapter adapter = new MyPagerAdapter(context);
                    pager.setAdapter(adapter);
                    tab.setViewPager(pager);


                    // Keeps every page alive, so with 4 sticker sets the limit is 3 and no page is
                    // destroyed and re-inflated while swiping.
                    if (adapter.getCount() > 0) pager.setOffscreenPageLimit(adapter.getCount() - 1);

                    if (drawables != null && drawables.length > 0) {

                        // Layers stack in index order; all start transparent except the last, the
                        // top layer, which is fully visible.
                        final LayerDrawable background = new LayerDrawable(drawables);

                        for (int j = 0; j < drawables.length; j++) background.getDrawable(j).setAlpha(0);

                        if (drawables.length > 0) background.getDrawable(drawables.length - 1).setAlpha(255);

                        firstImage.setImageDrawable(background);

                        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
                            @Override
                            public void transformPage(View view, float position) {
                                // The tag is the page index stored in instantiateItem, so it picks
                                // the matching layer.
                                int pos = (int) view.getTag();
                                Drawable currentDrawableInLayerDrawable = background.getDrawable(pos);

                                if (position <= -1.0F || position >= 1.0F) {
                                    // This page is off-screen.
                                    currentDrawableInLayerDrawable.setAlpha(0);
                                } else if (position == 0.0F) {
                                    // This page is centered.
                                    currentDrawableInLayerDrawable.setAlpha(255);

                                } else {
                                    // This page is partly visible.
                                    currentDrawableInLayerDrawable.setAlpha((int) (255 - Math.abs(position * 255)));
                                }
                            }
                        });


                    }
                    // Gap of 12 pixels between sticker pages.
                    pager.setPageMargin(12);
                }
            }
        }, 100);



    }

    /**
     * Registered from onCreate to onDestroy, so broadcasts are handled even while the fragment is
     * stopped; only those for this thread's user trigger a reload.
     */
    @Receiver(actions = "ru.raldevan.android.ACTION_DIALOG",
            registerAt = Receiver.RegisterAt.OnCreateOnDestroy)
    public void receiveMessage(Intent intent) {
        if (intent.getStringExtra("user_id").equals(id)) updateDialog();
    }

    /**
     * Resets paging and fetches the newest page again; the bus delivery replaces the whole list,
     * so older pages loaded by scrolling are dropped.
     */
    void updateDialog() {
        offset = 0;
        app.getApiService().getDialog(id, String.valueOf(limit), "0", new Callback<DataDialog>() {
            @Override
            public void success (DataDialog dataMessage, Response response){
                if (dataMessage != null) RaldevanApp.BUS.post(dataMessage);
            }

            @Override
            public void failure (RetrofitError error){}
        });
    }


    @Click
    void addButton() {
        // The panel needs the sticker list; before the delayed setup has found it, a toast is
        // shown instead.
        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "addAttach");
        if (availableStickers != null) onAddButtonClick();
        else Toast.makeText(context, "Not load stickers!", Toast.LENGTH_SHORT).show();
    }

    private void hideKeybord() {
        // Uses the application context's input service; messageInputView supplies the window
        // token.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInputView.getWindowToken(), 0);
    }

    /**
     * Toggles the sticker panel, always hiding the soft keyboard first so the two do not stack.
     */
    private void onAddButtonClick() {
        hideKeybord();

        if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) hideWidget();
        else showWidget();
    }

    private void hideWidget() {
        state_keyboard = STATE_KEYBOARD.CLOSED;
        attachView.setVisibility(View.GONE);
    }

    private void showWidget() {
        state_keyboard = STATE_KEYBOARD.SMILES_OPENED;
        attachView.setVisibility(View.VISIBLE);
    }

    @Click(R.id.send_messageButton)
    void sendButton() {
        // Plain text is sent with a null type; stickers pass their own type.
        sendMessage(messageInputView.getText().toString(), null);
    }

    /**
     * Adds the text at once as a local stub, then sends it; a parsed reply replaces the stub, a
     * failed request removes it, and error codes in the body or status are handled below. Empty
     * text only hides the keyboard.
     */
    private void sendMessage(final String message, String type) {

        hideKeybord();

        if (!message.isEmpty()) {

            // The preference key marks the first message ever sent from this install, so the bonus
            // check runs once.
            if (!app.getSharedPreferences().contains("FirstMessageSend")) {
                app.getSharedPreferences().edit().putBoolean("FirstMessageSend", true).commit();
                new BonusHelper(app).checkBonus(getActivity());
            }

            // Clearing before the request means a failed send does not restore the typed text.
            messageInputView.getText().clear();
            From from = new From(RaldevanApp.getCurrentUser().id);
            // Copies the current user's thumbnail so the stub shows their own avatar.
            from.photo.thumb = RaldevanApp.getCurrentUser().photo.thumb;
            final Message messageStub = new Message.Builder().setType(type).setFrom(from).setMessage(message).build();
            // The stub goes into the adapter only, not datumList; on a parsed reply the adapter is
            // refilled from datumList, which swaps the stub for the server's message.
            adapter.add(messageStub);
            scrollMyListViewToBottom();

            app.getApiService().setDialog(id, message, type, new Callback<Response>() {
                @Override
                public void success(Response response1, Response response2) {

                    if(isAdded())
                        {
                            // The raw body is needed as a string because it may be either a
                            // DataSend or a RestError.
                            String response = Util.getResponse(response1);
                            emptyDialog.setVisibility(View.GONE);

                            try {
                                // A body that does not parse as DataSend, or carries no message,
                                // is read as a RestError. Each code is then matched against either
                                // the body code or the HTTP status.
                                DataSend dataSend = new Gson().fromJson(response, DataSend.class);
                                // Throwing here sends a well-formed but empty reply down the same
                                // error path as malformed JSON.
                                if (dataSend == null || dataSend.data == null) throw new JsonSyntaxException(response);
                                datumList.add(dataSend.data);
                                datumList = setStatusArray(datumList);
                                adapter.clear();
                                adapter.addAll(datumList);
                                adapter.notifyDataSetChanged();
                                scrollMyListViewToBottom();
                            } catch (JsonSyntaxException e) {
                                RestError error = new Gson().fromJson(response, RestError.class);

                                // 407: the user lacks coins; with a saved card the purchase screen
                                // opens directly, otherwise a dialog offers the wallet.
                                if (error.code == 407 || response1.getStatus() == 407) {
                                    if (RaldevanApp.getCurrentUser().isCardAdded()) {
                                        Intent i = new Intent(getActivity(), BuyCoinsActivity.class);
                                        i.putExtra("coins", "1600");
                                        i.putExtra("price", "7.99 $");
                                        // Started for a result with request code 2036.
                                        startActivityForResult(i, 2036);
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
                                                        mainFragmentActivity.switchContentStack(
                                                                WalletFragment_
                                                                        .builder()
                                                                        .context("gifts")
                                                                        .purchaseContext("Gifts")
                                                                        .build()
                                                        );
                                                    }
                                                })
                                                .show();
                                    }
                                } else if (error.code == 408 || response1.getStatus() == 408) {
                                    // 408 asks for a captcha, shown as a child dialog of this
                                    // fragment.
                                    CaptchaFragmentDialog f = new CaptchaFragmentDialog();
                                    f.show(getChildFragmentManager(), "CaptchaFragmentDialog");
                                } else if (error.code == 501 || response1.getStatus() == 501) {
                                    // 501 opens NewUserActivity for this user and removes the
                                    // stub, since the message was not delivered.
                                    Intent intent = new Intent(app, NewUserActivity.class);
                                    // profile stays null while getUser has not answered.
                                    if (profile != null) intent.putExtra("title", profile.name + ", " + profile.age);
                                    intent.putExtra("user_id", id);
                                    if (profile != null && profile.photo != null && profile.photo.picture != null)
                                        intent.putExtra("image", profile.photo.picture);
                                    // Required because the activity is started from the
                                    // application context, not an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    app.startActivity(intent);
                                    adapter.remove(messageStub);
                                }
                            }
                        }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The stub was never sent, so it leaves the list.
                    if (isAdded()) adapter.remove(messageStub);
                }
            });
        }
    }

   @Click
  void sendGift() {
      // The gift picker is also reachable from the activity's gift button wired in onStart.
      openGifts();
   }

    @Subscribe
    public void success(DataDialog dataMessage) {
        if (dataMessage.data.size() == 0) emptyDialog.setVisibility(View.VISIBLE);
        else emptyDialog.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        // Both the adapter and datumList are emptied and refilled from the same grouped data, so
        // they stay in step.
        adapter.clear();
        datumList.clear();

        DataDialog grouped = setStatusArray(dataMessage);

        adapter.addAll(grouped.data);
        datumList.addAll(grouped.data);

        scrollMyListViewToBottom();
    }

    /**
     * Walks adjacent pairs and sets grouping status. Same sender within 3600 seconds extends a
     * run; otherwise a run is closed and the message becomes DEFAULT. Trace for A at 0 s, A at 100
     * s, A at 200 s, then B: index 1 sees DEFAULT before it, so 0 becomes START and 1 END; index 2
     * sees END, so 1 becomes CENTRE and 2 END; index 3 has another sender and becomes DEFAULT.
     * Result START, CENTRE, END, DEFAULT. Statuses are changed in place on the same Message
     * objects.
     */
    private DataDialog setStatusArray(DataDialog dataMessage) {
        for (int i = 0; i < dataMessage.data.size(); i++) {
            // Index 0 has no predecessor; its status changes only when message 1 joins its run.
            if (i == 0) continue;

            Message messagePreview = dataMessage.data.get(i - 1);
            Message message = dataMessage.data.get(i);

            // одинаковый юзер ?
            if (message.from.id.equals(messagePreview.from.id)) {

                // первый ли то сообщение ?
                if (message.createdTime - messagePreview.createdTime <= 3600 /* 1 час */) {
                    if (messagePreview.status == DialogAdapter.DEFAULT)       {
                        messagePreview.status = DialogAdapter.START;
                        message.status = DialogAdapter.END;
                    } else if (messagePreview.status == DialogAdapter.START) {
                        message.status = DialogAdapter.END;
                    } else if (messagePreview.status == DialogAdapter.CENTRE)  {
                        message.status = DialogAdapter.END;
                    } else if (messagePreview.status == DialogAdapter.END)   {
                        messagePreview.status = DialogAdapter.CENTRE;
                        message.status = DialogAdapter.END;
                    }
                } else {
                    if (message.from.id.equals(messagePreview.from.id)) {
                        // A gap over an hour closes the earlier run: a lone START goes back to
                        // DEFAULT and a CENTRE becomes the run's END.
                        if (messagePreview.status == DialogAdapter.START) {
                            messagePreview.status = DialogAdapter.DEFAULT;
                        } else if (messagePreview.status == DialogAdapter.CENTRE) {
                            messagePreview.status = DialogAdapter.END;
                        }
                    }
                    message.status = DialogAdapter.DEFAULT;
                }
            } else {
                message.status = DialogAdapter.DEFAULT;
            }
        }

        return dataMessage;
    }

    /**
     * Same rules as the DataDialog variant, run over a list that may already be grouped, for
     * paging and sends. Messages with a null sender are skipped, and in the gap and other-sender
     * cases the current message's status is left as it is, not forced to DEFAULT. Trace: [START,
     * END] from A plus a new A message within the hour: index 1 sees START and keeps END; index 2
     * sees END, so index 1 becomes CENTRE and the new one END.
     */
    private List<Message> setStatusArray(List<Message> dataMessage) {

        // Lists of zero or one message are returned untouched.
        if (dataMessage.size() >= 2) {

            for (int i = 1; i < dataMessage.size(); i++) {
                Message messagePreview = dataMessage.get(i - 1);
                Message message = dataMessage.get(i);


                if(message.from != null)
                {
                    // одинаковый юзер ?
                    if (message.from.id.equals(messagePreview.from.id)) {

                        // первый ли то сообщение ?
                        if (message.createdTime - messagePreview.createdTime <= 3600 /* 1 час */) {
                            if (messagePreview.status == DialogAdapter.DEFAULT) {
                                messagePreview.status = DialogAdapter.START;
                                message.status = DialogAdapter.END;
                            } else if (messagePreview.status == DialogAdapter.START) {
                                message.status = DialogAdapter.END;
                            } else if (messagePreview.status == DialogAdapter.CENTRE) {
                                message.status = DialogAdapter.END;
                            } else if (messagePreview.status == DialogAdapter.END) {
                                messagePreview.status = DialogAdapter.CENTRE;
                                message.status = DialogAdapter.END;
                            }
                        } else {
                            if (messagePreview.status == DialogAdapter.START) {
                                messagePreview.status = DialogAdapter.DEFAULT;
                            } else if (messagePreview.status == DialogAdapter.CENTRE) {
                                messagePreview.status = DialogAdapter.END;
                            }
                        }
                    }
                }

            }
        }
            return dataMessage;

    }


    /**
     * Called from init or from the getUser callback, which can answer after the fragment is
     * detached; isAdded gates every view and resource access.
     */
    public void initUserData(Profile profile) {
        if(isAdded()) {

            // Any gender value other than "m" gets the female greeting.
            if ("m".equals(profile.gender))
                title.setText(profile.name + ", " + getString(R.string.startDialogWithHim));
            else
                title.setText(profile.name + ", " + getString(R.string.startDialogWithHer));


            // The same picture goes into the activity header and into the empty-thread view.
            Picasso
                    .with(app)
                    .load(profile.photo.picture)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .priority(Picasso.Priority.HIGH)
                    .into(mainFragmentActivity.userImageView);


            Picasso
                    .with(app)
                    .load(profile.photo.picture)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .priority(Picasso.Priority.HIGH)
                    .into(profilePhoto);


            if (profile.isOnline) mainFragmentActivity.onlineBadge.setVisibility(View.VISIBLE);
            else mainFragmentActivity.onlineBadge.setVisibility(View.GONE);

            // The header text comes from Profile.toString.
            mainFragmentActivity.headerTextView.setText(profile.toString());

        }
    }

    private void scrollMyListViewToBottom() {
        // Posting waits until pending adapter changes are laid out; selecting the position one
        // past the last row scrolls to the newest message.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount());
            }
        });
    }

    @Click
    void refreshConnectionButton() {
        // Swaps the retry panel for the spinner, then reloads with the current offset and delivers
        // the reply over the bus.
        refreshConnection.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        app.getApiService().getDialog(id, String.valueOf(limit), String.valueOf(offset), new Callback<DataDialog>() {
            @Override
            public void success(DataDialog dataMessage, Response response) {
                RaldevanApp.BUS.post(dataMessage);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    int currentScrollState;
    /**
     * First visible list position, updated on every scroll.
     */
    int firstItem;
    /**
     * Number of newest messages already skipped when paging: 0, 25, 50 and so on.
     */
    int offset;
    /**
     * Page size sent to the API for every thread request.
     */
    int limit = 25;
    /**
     * True while an older page is being fetched.
     */
    boolean load;
    /**
     * Held in a field so the gift callbacks can close the picker.
     */
    Dialog dialog;
    GiftAdapter giftAdapter;
    /**
     * Raw gift list from the API; grid positions index into it for cost and id.
     */
    List<Gifts> gifts = new ArrayList<>();
    /**
     * Shown while the cached page is on screen and hidden by the first fetch's callback.
     */
    Crouton crouton;
    /**
     * Shows a translucent picker with the user's coin balance, fills it with gifts fetched from
     * the API, and sends the tapped gift if the local balance covers its cost, otherwise offers
     * coins.
     */
    private void openGifts() {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_gifts);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle(null);

        final ProgressBar ongoingBar = (ProgressBar) dialog.findViewById(R.id.ongoingBar);
        final TextView coinsMarker = (TextView) dialog.findViewById(R.id.coinsMarker);
        final GridView gridView = (GridView) dialog.findViewById(R.id.gridView1);

        View cancel = dialog.findViewById(R.id.button1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Balance shown is the locally held value, which a gift send lowers by the gift's cost.
        coinsMarker.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));

        dialog.show();

        app.getApiService().getGifts(new Callback<DataGifts>() {
            @Override
            public void success(DataGifts giftses, Response response) {

                if(isAdded()) {
                    gifts.clear();

                        // The field now holds the API list; the local List<Gift> below shadows it
                        // and holds string copies for the grid adapter.
                        gifts = giftses.data;
                        List<Gift> gifts = new ArrayList<Gift>();
                        for (Gifts gift : giftses.data) {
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
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Affordability is judged on the locally held coin count against the gift's cost.
                if ((RaldevanApp.getCurrentUser().coins >= gifts.get(position).cost)) {

                    ongoingBar.setVisibility(View.VISIBLE);

                    // DialogFragment.this.id is required because the listener's long parameter id
                    // shadows the field.
                    app.getApiService().sendGifts(DialogFragment.this.id, String.valueOf(gifts.get(position).id), new Callback<DataGiftAnswer>() {
                        @Override
                        public void success(DataGiftAnswer giftAnswer, Response response) {

                          if(isAdded()) {
                                // The balance is lowered locally and the side menu redrawn from
                                // the app counters.
                                RaldevanApp.getCurrentUser().coins = RaldevanApp.getCurrentUser().coins - gifts.get(position).cost;
                                mainFragmentActivity.setupLeftMenu(RaldevanApp.getCounters());
                                ongoingBar.setVisibility(View.GONE);

                                AnalyticUtils.sendEvent(app.getAppVersion(), "Buy", "Gift" + gifts.get(position).cost);

                                // Like the first message, the first gift ever sent from this
                                // install triggers one bonus check.
                                if (!app.getSharedPreferences().contains("FirstGiftSend")) {
                                    app.getSharedPreferences().edit().putBoolean("FirstGiftSend", true).commit();
                                    new BonusHelper(getActivity()).checkBonus(getActivity());
                                }

                                dialog.cancel();

                                // Reloads the newest page so the gift message just sent appears.
                                updateDialog();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else {
                    // Not enough coins: the picker closes, then the purchase screen or wallet
                    // offer appears as in sendMessage's 407 branch.
                    if(isAdded() || !(gifts.size() <= position)) {
                        dialog.dismiss();

                        if (RaldevanApp.getCurrentUser().isCardAdded()) {
                            Intent i = new Intent(getActivity(), BuyCoinsActivity.class);
                            i.putExtra("coins", "1600");
                            i.putExtra("price", "7.99 $");
                            startActivityForResult(i, 2036);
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
                                            mainFragmentActivity.switchContentStack(
                                                    WalletFragment_
                                                            .builder()
                                                            .context("gifts")
                                                            .purchaseContext("Gifts")
                                                            .build()
                                            );
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        });
    }


    @Override
    public int getPageID() { return Constants.PAGE_ID_DIALOG; }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        // Puts the activity into thread mode and shows its gift button; onStop hides the button
        // and restores the shadow.
        mainFragmentActivity.setDialog(true);

        mainFragmentActivity.shadow.setVisibility(View.GONE);
        mainFragmentActivity.imageButton2.setVisibility(View.VISIBLE);
        mainFragmentActivity.imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The button belongs to the activity, so the fragment may be detached when it is
               // tapped.
               if(isAdded())  openGifts();
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();

        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
        mainFragmentActivity.imageButton2.setVisibility(View.INVISIBLE);

        // Hides the keyboard when leaving the screen so it does not stay over the next one.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInputView.getWindowToken(), 0);
    }

    /**
     * One page per sticker set: each page is a grid filled from the cached "sticker_<name>" JSON,
     * and each tab shows the set's icon file. Tapping a cell sends that sticker as a message and
     * closes the panel.
     */
    private class MyPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View v = View.inflate(context, R.layout.view_gridview, null);
            GridView gridView = (GridView) v;
            if (availableStickers != null && availableStickers.size() > position) {
                // Without a cached entry for the set the grid has no adapter and the page is
                // empty.
                StickerResponse fromCache = new Gson().fromJson(CacheOfflineHelper.get("sticker_" + availableStickers.get(position).name), StickerResponse.class);
                if (fromCache != null && fromCache.data != null) {
                    gridView.setAdapter(new StickerAdapter(context, 0, fromCache.data));
                }

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positionGrid, long id) {
                        // Sticker code is the set name and 1-based cell number, so the third cell
                        // of set "cats" sends ":cats_3:", with type "51".
                        sendMessage(":" + availableStickers.get(position).name + "_" + (positionGrid + 1) + ":", "51");
                        hideWidget();
                    }
                });
            }

            container.addView(gridView);
            // Page index, read back by the page transformer
            gridView.setTag(position);

            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Only created after availableStickers is assigned in init, so it is not null here.
            return availableStickers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public View getCustomTabView(ViewGroup viewGroup, int i) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab, viewGroup, false);
            ImageView image = (ImageView) v.findViewById(R.id.image);

            if (availableStickers != null) {
                // Icons are read from "<name>_icon.png" in the same folder as the backgrounds; a
                // missing file falls back to the bundled icon.
                File dst = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".raldevan" + File.separator, availableStickers.get(i).name + "_icon" + ".png");
                Drawable img = Drawable.createFromPath(dst.getPath());
                if (img != null) image.setImageDrawable(img);
                else image.setImageResource(R.drawable.sticker_ic);
            } else {
                image.setImageResource(R.drawable.sticker_ic);
            }

            return v;
        }

        @Override
        public void tabSelected(View tab) { }
        @Override
        public void tabUnselected(View tab) {}

    }
}
