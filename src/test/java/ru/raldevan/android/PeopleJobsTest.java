/*
 * Drives the people-nearby, profile, gallery, gift-popup and rating screens under Robolectric
 * against the server that AppTest holds. Small helpers make accounts, buy coins and read users
 * straight through the API service, so each test can set up state and then check it on the server.
 * Each test builds activities, performs clicks and polls with until or waitFor, because API
 * callbacks and screen loads arrive asynchronously. Interceptors that a test adds to the shared
 * OkHttp client are removed again within that test, so later tests see plain requests.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import ru.raldevan.android.Activities.DialogActivity_;
import ru.raldevan.android.Activities.GiftUserActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Activities.PhotosActivity_;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.Dialog.DataDialog;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Api.Model.Gifts.Send.DataGiftAnswer;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.ClosePageDialog;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.Fragment.Adapter.PeopleRecyclerAdapter;
import ru.raldevan.android.Fragment.DialogFragment_;
import ru.raldevan.android.Fragment.PeopleFragment;
import ru.raldevan.android.Fragment.PhotoFragment;
import ru.raldevan.android.Fragment.PhotoFragment_;
import ru.raldevan.android.Fragment.ProfileFragment;
import ru.raldevan.android.Fragment.RateUserFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8-12: people nearby (paging, refresh, the top strip, the closed page), another user's
 * profile, the photo gallery, the received-gift popup and rating people, run from the main screen
 * against the server replacement.
 */
public class PeopleJobsTest extends AppTest {
    static int accounts;
    /**
     * Id of the account made by the latest register call; tests copy it straight after
     * registering, because a later register or signInNew overwrites it.
     */
    String lastId;

    /** A new account made through POST /register (its own client key, so no captcha). */
    String register(String gender, String name) {
        final String email = "people" + (++accounts) + "." + System.nanoTime() + "@example.com";
        final UserLogin[] answer = new UserLogin[1];
        // The callback writes into a one-element array because the anonymous class may only
        // capture effectively final locals; waitFor then polls until the answer has arrived.
        app().getApiService().register(email, name, null, "pass1234", gender, "25", null, null, email, null, null, new Callback<UserLogin>() {
            @Override public void success(UserLogin userLogin, Response response) { answer[0] = userLogin; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        lastId = answer[0].data.userId;
        return email;
    }

    /** Signs in as a new account and returns its e-mail. */
    String signInNew(String gender, String name) {
        String email = register(gender, name);
        signIn(email, "pass1234");
        return email;
    }

    /** Coins bought through the card gateway, the order marked paid by the test hook, profile reloaded. */
    void giveCoins(int coins) {
        final String[] order = new String[1];
        app().getApiService().buyCoinsGateway(String.valueOf(coins), new Callback<CoinsResponse>() {
            @Override public void success(CoinsResponse r, Response response) { order[0] = r.orderId; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> order[0] != null);
        // The server's test hook must report the order as paid, or the test fails here; only after
        // that does reloadProfile bring the new balance into the app.
        assertTrue(server.setOrderPaid(order[0]));
        reloadProfile();
    }

    void reloadProfile() {
        final boolean[] loaded = new boolean[1];
        // updateProfile signals completion through CallbackFinish.call, which sets the flag that
        // waitFor watches.
        ApiRequest.updateProfile(app(), new ApiRequest.CallbackFinish<User>() {
            @Override public void call() { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
    }

    /** GET /user for one user, as the signed-in user sees it. */
    User user(String id) {
        final DataUser[] answer = new DataUser[1];
        app().getApiService().getUser(id, new Callback<DataUser>() {
            @Override public void success(DataUser d, Response response) { answer[0] = d; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        return answer[0].data;
    }

    MainFragmentActivity_ openMain() {
        return Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
    }

    /**
     * The fragment now in the main screen's content frame; tests poll it to see which screen a tap
     * switched to.
     */
    static Fragment shown(MainFragmentActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void click(DialogFragment dialog, int id) {
        // Looks the view up in the dialog's own window, which the activity's findViewById does not
        // search.
        dialog.getDialog().findViewById(id).performClick();
    }

    @Test
    public void peopleNearbyPagesAndRefreshes() {
        // Sixteen accounts against a first page of 15 rows: the list first shows 15 and grows past
        // 15 only when scrolling to the end loads more.
        for (int i = 0; i < 16; i++) register("f", "Nadia");
        signInNew("m", "Boris");
        MainFragmentActivity_ main = openMain();
        assertTrue(shown(main) instanceof PeopleFragment);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(main.getString(R.string.people), main.headerTextView.getText().toString());

        // Scrolling far past the end reaches the last row, which starts loading the next page.
        list.scrollBy(0, 100000);
        until(() -> list.getAdapter().getItemCount() > 15);

        register("f", "Zoya");
        ((PeopleFragment) shown(main)).onRefresh();
        until(() -> list.getAdapter().getItemCount() == 15
                && "Zoya".equals(((PeopleRecyclerAdapter) list.getAdapter()).getItem(0).name));
    }

    @Test
    public void topStripBearsAnAnswerWithoutItsList() {
        signInNew("m", "Lev");
        // Collects each request that the LikesJobsTest.standIn interceptor sees for
        // /users/toplist; its answer is a body whose data is null.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.squareup.okhttp.Interceptor stand = LikesJobsTest.standIn("/users/toplist", asked,
                new java.util.concurrent.atomic.AtomicReference<>("{\"data\": null}"));
        try {
            // Opening the main screen asks for the top list once; a second request made directly
            // must then also get through after the null-data answer.
            openMain();
            until(() -> asked.size() == 1);
            LikesJobsTest.call(cb -> app().getApiService().getTopUsers(cb)); // answered after it
            until(() -> asked.size() == 2);
        } finally {
            LikesJobsTest.remove(stand);
        }
    }

    /** The top strip's button opens the buy dialog of service 10, once its price has come. */
    static BuyServiceFragmentDialog openTopDialog(final MainFragmentActivity_ main) {
        main.findViewById(R.id.inTopButton).performClick();
        final BuyServiceFragmentDialog[] buy = new BuyServiceFragmentDialog[1];
        // The assignment inside the condition keeps the dialog once it is found; the wait also
        // requires the OK button to contain 50, so the returned dialog has its price loaded.
        until(() -> (buy[0] = (BuyServiceFragmentDialog) main.getSupportFragmentManager().findFragmentByTag(BuyServiceFragmentDialog.TAG)) != null
                && ((Button) buy[0].getDialog().findViewById(R.id.buttonOk)).getText().toString().contains("50"));
        return buy[0];
    }

    static String coinsShown(DialogFragment dialog) {
        // Reads the balance label inside a dialog's window, for example "280" after the purchase
        // below.
        return ((TextView) dialog.getDialog().findViewById(R.id.coinsMarker)).getText().toString();
    }

    @Test
    public void buyPlaceInTopWithCoinsOrGetCoins() {
        signInNew("m", "Gleb");
        final MainFragmentActivity_ main = openMain();
        until(() -> shown(main) instanceof PeopleFragment && main.findViewById(R.id.inTopButton) != null);

        // 30 welcome coins do not cover the 50 of service 10: the get-coins dialog opens.
        click(openTopDialog(main), R.id.buttonOk);
        // The get-coins dialog is a child of the shown fragment under the tag top_likes, not of
        // the activity's manager; the balance stays 30 because nothing was charged.
        until(() -> shown(main).getChildFragmentManager().findFragmentByTag("top_likes") instanceof GetCoinsDialogFragment);
        assertEquals(30, (int) user("").coins);

        // 30 + 300 = 330 coins; buying the top place for 50 leaves 280, which is checked on the
        // server and in the reopened dialog.
        giveCoins(300);
        click(openTopDialog(main), R.id.buttonOk);
        final String me = app().getCurrentUserId();
        final TwoWayView strip = (TwoWayView) main.findViewById(R.id.twoWayView);
        // Scans the horizontal strip's adapter until one of its users is the signed-in account.
        until(() -> {
            for (int i = 0; i < strip.getAdapter().getCount(); i++)
                if (me.equals(((UserResponse) strip.getAdapter().getItem(i)).id)) return true;
            return false;
        });
        assertEquals(280, (int) user("").coins);
        assertEquals("280", coinsShown(openTopDialog(main)));
    }

    @Test
    public void closedPageBuysNearbyOrAsksForCoins() {
        signInNew("f", "Vera");
        // Moves the server clock 73 hours (73 * 3600 = 262800 seconds) ahead so that the main
        // screen opens on ClosePageDialog; the finally block moves it back for later tests.
        server.shiftClock(73 * 3600);
        try {
            final MainFragmentActivity_ main = openMain();
            until(() -> shown(main) instanceof ClosePageDialog);
            final Button buy = (Button) main.findViewById(R.id.buyButton);
            until(() -> buy.isEnabled());
            // The price 99 is checked through the same formatted string resource the button uses.
            assertEquals(main.getString(R.string.buy_for, 99), buy.getText().toString());
            buy.performClick();
            until(() -> shown(main).getChildFragmentManager().findFragmentByTag(ClosePageDialog.TAG) instanceof GetCoinsDialogFragment);

            // 30 + 100 = 130 coins, and buying for 99 leaves 31.
            giveCoins(100);
            buy.performClick();
            until(() -> shown(main) instanceof PeopleFragment);
            assertEquals(31, (int) user("").coins);
            final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
            until(() -> list.getAdapter().getItemCount() > 0);
        } finally {
            server.shiftClock(-73 * 3600);
        }
    }

    /** The row of people nearby at a position, tapped. */
    static void tapRow(RecyclerView list, int position) {
        // The row must be laid out, since findViewHolderForAdapterPosition returns null for rows
        // without a bound view.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static ProfileActivity_ openProfile(Intent intent) {
        final ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
        // A filled gift label is taken as the sign that the profile's user data has loaded.
        until(() -> ((TextView) profile.findViewById(R.id.gift)).getText().length() > 0);
        return profile;
    }

    @Test
    public void profileRecordsVisitLikesSendsGiftAndWrites() {
        String her = register("f", "Liza");
        // Copied at once because signInNew below overwrites lastId.
        final String herId = lastId;
        signInNew("m", "Oleg");
        final String me = app().getCurrentUserId();
        final MainFragmentActivity_ main = openMain();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() > 0 && herId.equals(((PeopleRecyclerAdapter) list.getAdapter()).getItem(0).id));
        tapRow(list, 0);
        // Under Robolectric the tap only records the intent, so the profile activity is built from
        // that intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), next.getComponent().getClassName());
        final ProfileActivity_ profile = openProfile(next);
        assertEquals("Liza", ((TextView) profile.findViewById(R.id.profileNameView)).getText().toString());

        // The same toolbar button toggles the like: the first tap sets isLiked on the server and
        // the second clears it.
        profile.findViewById(R.id.likeToolbar).performClick();
        until(() -> user(herId).isLiked);
        profile.findViewById(R.id.likeToolbar).performClick();
        until(() -> !user(herId).isLiked);

        // A gift of 5 coins out of 30 is sent; one of 200 leads to the wallet instead.
        profile.findViewById(R.id.giftToolbar).performClick();
        // The latest dialog is the gift picker the tap opened; all six gifts must be loaded before
        // an item is clicked.
        final GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        grid.performItemClick(null, 0, 0);
        final TextView gifts = (TextView) profile.findViewById(R.id.gift);
        // The "(1)" suffix counts the gift that was just sent.
        until(() -> gifts.getText().toString().endsWith("(1)"));
        assertEquals(25, (int) user("").coins);
        profile.findViewById(R.id.giftToolbar).performClick();
        final GridView grid2 = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
        until(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 6);
        // Position 5 is the 200-coin gift; with 25 coins the app shows a dialog whose positive
        // button starts the wallet action instead of sending.
        grid2.performItemClick(null, 5, 5);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("ru.raldevan.android.ACTION_WALLET", shadowOf(profile).getNextStartedActivity().getAction());

        profile.findViewById(R.id.profileWriteMessageButton).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(DialogActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for her id, passed as the user_id extra.
        assertEquals(herId, chat.getStringExtra("user_id"));

        // Signed in as Liza, her visitors list must begin with Oleg, which shows that opening her
        // profile recorded a visit.
        signIn(her, "pass1234");
        final DataVisitors[] visitors = new DataVisitors[1];
        app().getApiService().getVisitors("20", "0", new Callback<DataVisitors>() {
            @Override public void success(DataVisitors d, Response response) { visitors[0] = d; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        until(() -> visitors[0] != null);
        assertEquals(me, visitors[0].data.get(0).id);
    }

    @Test
    public void profileInsideMainScreenLikesAndWrites() throws Exception {
        signInNew("f", "Alla");
        final String herId = lastId;
        upload(7);
        signInNew("m", "Egor");
        // The ACTION_PROFILE intent with a user_id makes the main screen show her profile inside
        // its content frame rather than in a separate activity.
        final MainFragmentActivity_ main = Robolectric.buildActivity(MainFragmentActivity_.class,
                new Intent("ru.raldevan.android.ACTION_PROFILE").putExtra("user_id", herId)).setup().get();
        until(() -> "Alla".equals(((TextView) main.findViewById(R.id.profileNameView)).getText().toString()));
        // seven photos and, for a user who sees ads, an ad page after the fifth
        assertEquals("7", ((TextView) shown(main).getView().findViewById(R.id.pointer)).getText().toString());
        // On this screen imageButton is the like control, which the server's isLiked turning true
        // confirms.
        main.imageButton.performClick();
        until(() -> user(herId).isLiked);
        main.findViewById(R.id.profileWriteMessageButton).performClick();
        until(() -> shown(main) instanceof DialogFragment_);
    }

    /** Uploads photos for the signed-in user through POST /uploadphotos. */
    void upload(int count) throws Exception {
        // One temp file is uploaded count times; each upload is awaited before the next starts, so
        // the photos arrive one after another.
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        for (int i = 0; i < count; i++) {
            final boolean[] done = new boolean[1];
            app().getApiService().uploadPhoto(new TypedFile("image/png", png), false, new Callback<Response>() {
                @Override public void success(Response r, Response response) { done[0] = true; }
                @Override public void failure(RetrofitError error) { throw error; }
            });
            waitFor(() -> done[0]);
        }
    }

    @Test
    public void galleryLikesAndSendsSympathy() throws Exception {
        signInNew("f", "Mila");
        final String herId = lastId;
        upload(7);
        signInNew("m", "Yuri");
        final ProfileActivity_ profile = openProfile(new Intent(app(), ProfileActivity_.class).putExtra("user_id", herId));
        final ViewPager pager = (ViewPager) profile.findViewById(R.id.pagerView);
        until(() -> pager.getAdapter() != null && pager.findViewById(R.id.image) != null);
        // Eight pages hold seven photos plus the ad page, while the pointer label counts only the
        // 7 photos.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("7", text(profile, R.id.pointer));
        pager.findViewById(R.id.image).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotosActivity_.class.getName(), next.getComponent().getClassName());
        final PhotosActivity_ photos = Robolectric.buildActivity(PhotosActivity_.class, next).setup().get();
        // seven photos and, for a user who sees ads, an ad page after the fifth
        until(() -> text(photos, R.id.photoCounterButton).equals("1/8"));

        photos.findViewById(R.id.likeButton).performClick();
        until(() -> user(herId).isLiked);
        // After button2 the test polls the dialog with her, sending a new request each round and
        // ignoring failures, until a message is there.
        photos.findViewById(R.id.button2).performClick();
        final DataDialog[] thread = new DataDialog[1];
        until(() -> {
            app().getApiService().getDialog(herId, "10", "0", new Callback<DataDialog>() {
                @Override public void success(DataDialog d, Response response) { thread[0] = d; }
                @Override public void failure(RetrofitError error) { }
            });
            return thread[0] != null && !thread[0].data.isEmpty();
        });
        assertEquals(45, thread[0].data.get(0).type);
        assertEquals("12", thread[0].data.get(0).message);
    }

    @Test
    public void ownPhotosSetAsAvatarAndDeleted() throws Exception {
        signInNew("f", "Rita");
        upload(2);
        // URL of the second photo, the one later made the avatar and the one left after the first
        // is deleted.
        final String second = user("").photos.get(1).picture;
        final MainFragmentActivity_ main = openMain();
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 11, 11);
        // the own profile's photo strip opens the gallery at the photo tapped
        openTile(main, 1);
        until(() -> text(main, R.id.photoCounterButton).equals("2/2"));
        // a failed update says so and keeps the photo open for another try
        Interceptor offline = chain -> {
            if ("POST".equals(chain.request().method()) && chain.request().urlString().contains("/user?")) throw new IOException("no network");
            return chain.proceed(chain.request());
        };
        app().getOkHttpClient().interceptors().add(offline);
        main.findViewById(R.id.avatarImageView).performClick();
        until(() -> main.getString(R.string.errorRetrying).equals(ShadowToast.getTextOfLatestToast()));
        app().getOkHttpClient().interceptors().remove(offline);
        // After the failure the photo screen stays open, so the same button is pressed again once
        // the interceptor is gone.
        assertTrue(shown(main) instanceof PhotoFragment);
        main.findViewById(R.id.avatarImageView).performClick();
        until(() -> !(shown(main) instanceof PhotoFragment));
        assertEquals(second, user("").photo.picture);

        // Deleting tile 0 leaves only the second photo; this screen's counter then reads " 1/1"
        // with a leading space.
        openTile(main, 0);
        main.findViewById(R.id.photoDeleteButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> text(main, R.id.photoCounterButton).equals(" 1/1"));
        assertEquals(1, user("").photos.size());
        assertEquals(second, user("").photos.get(0).picture);

        // the gallery screen deletes the last one and closes
        final PhotosActivity_ gallery = Robolectric.buildActivity(PhotosActivity_.class, new Intent(app(), PhotosActivity_.class).putExtra("id", app().getCurrentUserId())).setup().get();
        until(() -> text(gallery, R.id.photoCounterButton).equals("1/1"));
        gallery.findViewById(R.id.photoDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(gallery::isFinishing);
        assertEquals(0, user("").photos.size());
    }

    @Test
    public void likedProfilesPhotosSendNoSecondLike() throws Exception {
        signInNew("f", "Nina");
        final String herId = lastId;
        upload(2);
        signInNew("m", "Pavel");
        // The like is placed through the API first, so any POST to /user/likes counted below would
        // be a second like.
        app().getApiService().addLike(app().getCurrentUserId(), herId, RaldevanApp.callback);
        until(() -> user(herId).isLiked);
        final int[] likes = new int[1];
        Interceptor count = chain -> {
            if ("POST".equals(chain.request().method()) && chain.request().urlString().contains("/user/likes")) likes[0]++;
            return chain.proceed(chain.request());
        };
        app().getOkHttpClient().interceptors().add(count);
        // the gallery, and the photo screen that a photo in a chat opens
        final PhotosActivity_ photos = Robolectric.buildActivity(PhotosActivity_.class, new Intent(app(), PhotosActivity_.class).putExtra("id", herId)).setup().get();
        until(() -> ((ToggleButton) photos.findViewById(R.id.likeButton)).isChecked());
        final MainFragmentActivity_ main = openMain();
        // switchContentStack puts the photo fragment into the main screen; its like toggle must
        // come up checked from the existing like.
        main.switchContentStack(PhotoFragment_.builder().id(herId).build());
        until(() -> shown(main) instanceof PhotoFragment && ((ToggleButton) shown(main).getView().findViewById(R.id.likeButton)).isChecked());
        assertTrue(user(herId).isLiked);
        app().getOkHttpClient().interceptors().remove(count);
        // Neither screen sent a like; both only showed the state that was already set.
        assertEquals(0, likes[0]);
    }

    /** Taps a tile of the own profile's two-photo strip, which opens the gallery on that photo. */
    static void openTile(final MainFragmentActivity_ main, int tile) {
        final List<View> tiles = new ArrayList<>();
        // Waits for the own profile and its two-photo label before searching the strip's tiles.
        until(() -> shown(main) instanceof ProfileFragment && text(main, R.id.photo).equals(main.getString(R.string.myPhotos) + " (2)"));
        // Depth-first collection of every view with the id image, so the tile index follows their
        // order in the strip.
        find(main.findViewById(R.id.horizontalScrollView), R.id.image, tiles);
        View view = tiles.get(tile);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        until(() -> shown(main) instanceof PhotoFragment);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that appends matches to found; the root view is checked too.
     */
    static void find(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
    }

    @Test
    public void giftPopupAcceptedOpensGifts() {
        signInNew("m", "Ilya");
        register("f", "Dina");
        final String herId = lastId;
        final boolean[] sent = new boolean[1];
        // Gift 1 is sent from Ilya to Dina through the API before her profile is opened.
        app().getApiService().sendGifts(herId, "1", new Callback<DataGiftAnswer>() {
            @Override public void success(DataGiftAnswer a, Response response) { sent[0] = true; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> sent[0]);
        final ProfileActivity_ profile = openProfile(new Intent(app(), ProfileActivity_.class).putExtra("user_id", herId));
        profile.findViewById(R.id.imageGift).performClick();
        // The popup is started for a result; the test builds it, accepts, and feeds its result
        // back to the profile by hand.
        Intent popup = shadowOf(profile).getNextStartedActivityForResult().intent;
        GiftUserActivity gift = Robolectric.buildActivity(GiftUserActivity.class, popup).setup().get();
        assertEquals("Ilya", ((TextView) gift.findViewById(R.id.fromName)).getText().toString());
        assertEquals("Dina", ((TextView) gift.findViewById(R.id.toName)).getText().toString());
        gift.findViewById(R.id.accept).performClick();
        assertTrue(gift.isFinishing());
        // receiveResult delivers the popup's result code and intent to the profile, which then
        // opens the gift picker checked below.
        shadowOf(profile).receiveResult(popup, shadowOf(gift).getResultCode(), shadowOf(gift).getResultIntent());
        final GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
    }

    @Test
    public void ratePeopleOneByOneWithBonus() {
        // Ten accounts to rate, so ten winks reach the tenth rate.
        for (int i = 0; i < 10; i++) register("m", "Kirill");
        signInNew("f", "Lena");
        final MainFragmentActivity_ main = openMain();
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 3, 3);
        until(() -> shown(main) instanceof RateUserFragment);
        until(() -> main.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        // Each wink rates the card that is shown and moves on to the next one.
        for (int i = 0; i < 10; i++) main.findViewById(R.id.wink).performClick();
        // every 10th rate earns 20 coins (its toast), and the first ten rated the one-time bonus of 20 more
        final String bonus = app().getString(R.string.rate_bonus, "20");
        until(() -> {
            // Looks at every shown toast for the bonus text in its custom view's text field;
            // toasts without a custom view are skipped.
            for (Toast toast : shadowOf(app()).getShownToasts())
                if (toast.getView() != null && toast.getView().findViewById(R.id.text) != null
                        && bonus.equals(((TextView) toast.getView().findViewById(R.id.text)).getText().toString())) return true;
            return false;
        });
        // 30 welcome coins + 20 for the tenth rate + 20 bonus = 70.
        until(() -> user("").coins == 70);
    }
}
