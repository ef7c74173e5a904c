/*
 * Drives the app's left-menu screens for visitors, likes received, mutual likes and own likes, end
 * to end through the app's own Retrofit client against the test's server. New accounts are
 * registered and signed in by storing session preferences and waiting for a profile load. A fixed
 * second account, Ivan, visits or likes the current one, which then signs back in. Tests open the
 * main activity, click a menu row, then tap grid cells, pay in the buy dialog, and check coins,
 * the entry's new flag and which profile activity starts. An OkHttp interceptor can hold, replace
 * or fail list requests on one path; it is added to the app's client and is removed in finally
 * blocks.
 */
package ru.raldevan.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.Data;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.Visitors.Gift;
import ru.raldevan.android.Api.Model.Visitors.Photo;
import ru.raldevan.android.Api.Model.Visitors.User;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Fragment.Adapter.ILikeAdapter;
import ru.raldevan.android.Fragment.Adapter.VisitorsAdapter;
import ru.raldevan.android.Fragment.BaseNoAdsFragment;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.RateUserFragment;
import ru.raldevan.android.Fragment.VisitorsFragment;
import ru.raldevan.android.Fragment.WalletFragment;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Views.LoadMoreScrollListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13-17: visitors, liked me, mutual sympathies and I like, opened from the main screen's left
 * menu; locked entries opened for coins, or the get-coins dialog when coins are short.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikesJobsTest extends AppTest {
    /**
     * Menu row positions; menu() passes each one as both the position and the id of the click, so
     * they must match the menu list's order.
     */
    static final int VISITORS = 5, LIKED = 6, MUTUAL = 7, I_LIKE = 8;
    /**
     * Written by every fromIvan call and read by later assertions and likes, so fromIvan must run
     * before any use in a test.
     */
    static String ivanId;

    /** Registers a new account (30 welcome coins) through the app's client and acts as it. */
    static Data newAccount(String name) {
        // The nanoTime suffix makes each address distinct, so that, for example, "Vera" becomes
        // vera followed by digits @example.com, even across the sixteen accounts made in
        // iLikePagesOnScroll.
        final String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        // The same address fills two argument slots; call blocks until the answer arrives.
        UserLogin login = call(cb -> RaldevanApp.apiService.register(email, name, null, "pass1234", "f", "25", null, null, email, null, null, cb));
        // From here every request the test makes acts as the new account, until the next signInAs.
        signInAs(login.data);
        return login.data;
    }

    /** Stores the account's session as LoginEmailActivity does and loads its profile (coins, premium). */
    static void signInAs(Data account) {
        Context app = RuntimeEnvironment.getApplication();
        // The login flag, token and user id are saved before updateProfile so that the profile
        // request which follows uses this session.
        PreferenceManagerUtils.saveLogin(app, true);
        PreferenceManagerUtils.saveToken(app, account.token);
        PreferenceManagerUtils.saveUserID(app, account.userId);
        // A one-element array lets the anonymous callback set a flag that the lambda can read,
        // because captured locals must be effectively final.
        final boolean[] loaded = new boolean[1];
        ApiRequest.updateProfile(app, new ApiRequest.CallbackFinish<ru.raldevan.android.Api.Model.User.User>() {
            @Override public void call() { loaded[0] = true; }
        });
        // Coins and premium state are current only once this returns.
        waitFor(() -> loaded[0]);
    }

    /** Runs a call through the app's client and waits for its answer (the RetrofitError on failure). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T call(java.util.function.Consumer<Callback> request) {
        // Uses the same single-slot trick; the wait ends on the first non-null answer.
        final Object[] answer = new Object[1];
        request.accept(new Callback<Object>() {
            // A successful answer with a null body stores the raw Response instead, so the wait
            // still ends.
            @Override public void success(Object t, Response response) { answer[0] = t == null ? response : t; }
            // A failure is returned as the RetrofitError itself, not thrown; the unchecked cast
            // then shows up at the caller's assignment when a model type was expected.
            @Override public void failure(RetrofitError error) { answer[0] = error; }
        });
        waitFor(() -> answer[0] != null);
        // T is inferred from the caller's assignment target.
        return (T) answer[0];
    }

    /** Ivan visits or likes the account, which is then signed in again. */
    static void fromIvan(Data me, boolean like) {
        // Logs in as the fixed Ivan account; signInAs then replaces the current session with his.
        UserLogin ivan = call(cb -> RaldevanApp.apiService.authLogin("ivan@example.com", "ivan1234", null, null, cb));
        signInAs(ivan.data);
        ivanId = ivan.data.userId;
        // Both arguments are the target's id; the request runs as Ivan because of the signInAs
        // above.
        if (like) call(cb -> RaldevanApp.apiService.addLike(me.userId, me.userId, cb));
        else call(cb -> RaldevanApp.apiService.addVisit(me.userId, me.userId, cb));
        // Restores the caller's session, so the test goes on as the account that was visited or
        // liked.
        signInAs(me);
    }

    static MainFragmentActivity_ openMenu(int item) {
        // setup() takes the activity through create, start and resume before the menu row is
        // clicked.
        return menu(Robolectric.buildActivity(MainFragmentActivity_.class).setup().get(), item);
    }

    static MainFragmentActivity_ menu(MainFragmentActivity_ main, int item) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, item, item);
        // Advances 100 ms of main-looper time so that the click's fragment transaction and posted
        // work run before callers read the shown fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /**
     * Stands in for the server on one GET path until removed: records the offset each request asks
     * for, keeps it waiting while the reply is "hold", and answers the next one in the server's
     * place when the reply is set: "offline" fails as with no network, other text is the body.
     */
    static Interceptor standIn(String path, List<String> offsets, AtomicReference<String> reply) {
        // Runs on OkHttp's thread, which is why callers pass a CopyOnWriteArrayList and an
        // AtomicReference.
        Interceptor stand = chain -> {
            com.squareup.okhttp.Request request = chain.request();
            // Other methods and paths pass straight through and are not recorded.
            if (!request.method().equals("GET") || !request.url().getPath().equals(path)) return chain.proceed(request);
            // Records the offset value, so "…/user/visitors?offset=15" records "15"; a URL without
            // an offset parameter does not match and is recorded whole.
            offsets.add(request.urlString().replaceAll(".*[?&]offset=(\\d+).*", "$1"));
            try {
                while ("hold".equals(reply.get())) Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt surfaces as an IOException, which the client reports as a failed
                // request.
                throw new IOException(e);
            }
            // getAndSet(null) consumes the reply so that it answers one request only; later
            // requests reach the server until the test sets a reply again.
            String body = reply.getAndSet(null);
            // Also the path taken once a "hold" is released with set(null).
            if (body == null) return chain.proceed(request);
            // Retrofit then calls failure(), as with no network.
            if (body.equals("offline")) throw new IOException("no network");
            // Builds a 200 JSON answer without contacting the server; for example "{\"data\":
            // null}" gives a successful answer that has no list.
            return new com.squareup.okhttp.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        };
        ((RaldevanApp) RuntimeEnvironment.getApplication()).getOkHttpClient().interceptors().add(stand);
        // Returned so the caller can hand it to remove() in a finally block.
        return stand;
    }

    static void remove(Interceptor stand) {
        ((RaldevanApp) RuntimeEnvironment.getApplication()).getOkHttpClient().interceptors().remove(stand);
    }

    /** Pulls the shown list down, as a user does. */
    static void pull(MainFragmentActivity_ main) {
        ((SwipeRefreshLayout) shown(main).getView().findViewById(R.id.refresh)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
    }

    /**
     * Tests wait for this to be false to know that a load has ended.
     */
    static boolean refreshing(MainFragmentActivity_ main) {
        return ((SwipeRefreshLayout) shown(main).getView().findViewById(R.id.refresh)).isRefreshing();
    }

    static int rows(MainFragmentActivity_ main) {
        // The count includes any extra first cell a screen adds, so Ivan alone on the visitors
        // screen gives 2.
        return ((GridView) shown(main).getView().findViewById(R.id.grid_view)).getAdapter().getCount();
    }

    static Fragment shown(MainFragmentActivity_ main) {
        // Changes with each menu click, so callers read it again after menu() rather than keeping
        // it.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the grid to list Ivan after the offer-wall cell, then taps him. */
    static GridView tapIvan(MainFragmentActivity_ main) {
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        // Two cells: the offer-wall cell at position 0 and Ivan at position 1.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Ivan", ((UserResponse) grid.getAdapter().getItem(1)).user.name);
        // For a locked entry this opens the buy dialog instead of the profile.
        grid.performItemClick(null, 1, 1);
        // Runs the queued dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** The dialog shown by the screen under the tag, once its view is up. */
    static DialogFragment dialog(MainFragmentActivity_ main, String tag) {
        // Dialogs belong to the shown fragment's child manager; the wait covers the asynchronous
        // show.
        waitFor(() -> shown(main).getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Pays in the buy dialog once it shows the price from GET /service. */
    static void buy(MainFragmentActivity_ main, String tag, int description) {
        DialogFragment buy = dialog(main, tag);
        Button ok = (Button) buy.getDialog().findViewById(R.id.buttonOk);
        // Waits until the price has loaded and reads 30 coins, which equals an account's welcome
        // coins.
        waitFor(() -> ok.getText().toString().endsWith(" 30 " + main.getString(R.string.coins)));
        // The description tells which service the dialog is selling.
        assertEquals(main.getString(description), ((TextView) buy.getDialog().findViewById(R.id.textView1)).getText().toString());
        // The outcome depends on the balance: an opened entry, or a get-coins dialog.
        ok.performClick();
    }

    void assertOpensProfile(MainFragmentActivity_ main, GridView grid, int position, String userId) {
        // An opened or unlocked entry starts ProfileActivity_; the intent is taken from the
        // shadow's queue of started activities.
        grid.performItemClick(null, position, position);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(userId, profile.getStringExtra("user_id"));
    }

    boolean firstIsNew(String path) {
        // Asks for the list as the signed-in account with the arguments "15" and "0"; any path
        // other than "visitors" or "liked" asks for mutual sympathies.
        DataVisitors list = call(cb -> {
            if (path.equals("visitors")) app().getApiService().getVisitors("15", "0", cb);
            else if (path.equals("liked")) app().getApiService().getLiked("15", "0", cb);
            else app().getApiService().getMutualSympathies("15", "0", cb);
        });
        // Throws on an empty list, so callers use it only after a person is listed.
        return list.data.get(0).isNew;
    }

    int coins() {
        // Reads the balance from a fresh profile request rather than from cached state.
        DataUser profile = call(cb -> app().getApiService().getUser("", null, cb));
        return profile.data.coins;
    }

    @Test
    public void visitorOpenedForCoins() {
        Data me = newAccount("Vera");
        fromIvan(me, false);
        MainFragmentActivity_ main = openMenu(VISITORS);
        GridView grid = tapIvan(main);
        buy(main, BuyServiceFragmentDialog.TAG, R.string.visitorsDescription);
        // Paying clears the new flag on the server; the wait covers the asynchronous purchase.
        waitFor(() -> !firstIsNew("visitors"));
        // 30 welcome coins minus the 30-coin price leaves 0.
        waitFor(() -> coins() == 0);
        assertOpensProfile(main, grid, 1, ivanId);
    }

    @Test
    public void likedMeShortOfCoinsOffersPremium() {
        Data me = newAccount("Lida");
        // With this set, the purchase below is refused and the get-coins dialog appears.
        call(cb -> app().getApiService().setServiceCoins("8", cb));
        fromIvan(me, true);
        MainFragmentActivity_ main = openMenu(LIKED);
        tapIvan(main);
        // "tag" is the tag under which this screen shows its buy dialog.
        buy(main, "tag", R.string.likedDescription);
        View premium = dialog(main, "GetCoinsDialogFragment").getView().findViewById(R.id.buyPremiumButton);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        waitFor(() -> shown(main) instanceof LandingPremiumFragment);
        // Nothing was bought, so the entry is still new.
        assertTrue(firstIsNew("liked"));
        assertEquals(20, coins());
    }

    @Test
    public void mutualSympathyOpenedForCoins() {
        Data me = newAccount("Mila");
        fromIvan(me, true);
        // Runs as the current account again, so it likes Ivan back and makes the sympathy mutual.
        call(cb -> app().getApiService().addLike(ivanId, ivanId, cb));
        MainFragmentActivity_ main = openMenu(MUTUAL);
        GridView grid = tapIvan(main);
        // The buy dialog's tag is "BuyServiceFragmentDialog" here, where the visitors tests use
        // BuyServiceFragmentDialog.TAG.
        buy(main, "BuyServiceFragmentDialog", R.string.mutualSympathiesDescription);
        waitFor(() -> !firstIsNew("mutual"));
        waitFor(() -> coins() == 0);
        assertOpensProfile(main, grid, 1, ivanId);
    }

    @Test
    public void shortOfCoinsGoesToWallet() {
        Data me = newAccount("Nina");
        call(cb -> app().getApiService().setServiceCoins("8", cb));
        fromIvan(me, false);
        MainFragmentActivity_ main = openMenu(VISITORS);
        tapIvan(main);
        buy(main, BuyServiceFragmentDialog.TAG, R.string.visitorsDescription);
        // On this screen the get-coins dialog carries the tag "visitors".
        dialog(main, "visitors").getView().findViewById(R.id.walletButton).performClick();
        waitFor(() -> shown(main) instanceof WalletFragment);
        assertTrue(firstIsNew("visitors"));
        assertEquals(20, coins());
    }

    @Test
    public void premiumUserSeesVisitorsWithoutLocks() {
        Data me = newAccount("Rita");
        // Creates a premium order, and the test server marks it paid directly, with no payment
        // flow.
        CoinsResponse order = call(cb -> app().getApiService().buyPremiumGateway("card_week", cb));
        assertTrue(server.setOrderPaid(order.orderId));
        // The signInAs inside fromIvan reloads the profile, which is now premium.
        fromIvan(me, false);
        MainFragmentActivity_ main = openMenu(VISITORS);
        // For a premium account, just showing the list clears the new flag.
        waitFor(() -> !firstIsNew("visitors"));
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertOpensProfile(main, grid, 1, ivanId);
        // No buy dialog is opened for a premium account.
        assertNull(shown(main).getChildFragmentManager().findFragmentByTag(BuyServiceFragmentDialog.TAG));
    }

    @Test
    public void iLikePagesOnScroll() {
        List<String> liked = new ArrayList<>();
        // Sixteen accounts, one more than the fifteen rows of the first page.
        for (int i = 0; i < 16; i++) liked.add(newAccount("Liked" + i).userId);
        Data me = newAccount("Zoe");
        // Each like is made as Zoe, who is now signed in.
        for (String id : liked) call(cb -> app().getApiService().addLike(id, id, cb));
        MainFragmentActivity_ main = openMenu(I_LIKE);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        // The first page alone; this screen has no offer-wall cell, so the count equals the number
        // of people.
        waitFor(() -> grid.getAdapter().getCount() == 15);
        // Scrolls far past the end so that the load-more listener fires.
        grid.smoothScrollBy(5000, 100);
        // Gives the fling and the listener main-looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> grid.getAdapter().getCount() == 16);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 16; i++) shown.add(((UserResponse) grid.getAdapter().getItem(i)).id);
        // All sixteen rows are distinct and are exactly the liked accounts.
        assertEquals(new HashSet<>(liked), shown);
        assertOpensProfile(main, grid, 15, ((UserResponse) grid.getAdapter().getItem(15)).id);
    }

    @Test
    public void noVisitorsShowsFindPeople() {
        newAccount("Ola");
        MainFragmentActivity_ main = openMenu(VISITORS);
        View empty = main.findViewById(R.id.emptyVisitors);
        // Waits because the empty panel appears only after the first load answers.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.findPeople).performClick();
        waitFor(() -> shown(main) instanceof RateUserFragment);
    }

    static UserResponse card(String picture) {
        UserResponse row = new UserResponse();
        row.user = new User();
        row.user.isOnline = false;
        // A bare user with neither a photo nor a gift, used to rebind a card that had both.
        if (picture == null) return row;
        row.user.photo = new Photo();
        row.user.photo.picture = picture;
        row.user.gift = new Gift();
        row.user.gift.image = picture;
        return row;
    }

    /** The view shows a loaded picture, not the holder colour (2 by 2 once rounded) or nothing. */
    static boolean pictured(View row, int id) {
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        // A width above 2 excludes the 2 by 2 holder colour.
        return shown != null && shown.getIntrinsicWidth() > 2;
    }

    /** A card bound anew while its picture and gift still load shows neither for the next person. */
    @Test
    public void recycledCardDropsThePreviousPictures() {
        Context context = RuntimeEnvironment.getApplication();
        List<UserResponse> rows = Arrays.asList(card(server.url() + "/img/card.png"), card(null));
        FrameLayout grid = new FrameLayout(context);
        for (ArrayAdapter<UserResponse> adapter : Arrays.asList(new ILikeAdapter(context, rows), new VisitorsAdapter(context, rows))) {
            // Pausing keeps the first card's loads pending while the view is rebound.
            Picasso.with(context).pauseTag(context); // as while the grid scrolls
            View recycled = adapter.getView(0, null, grid);
            // Rebinds the same view to the person without pictures; the pending loads must not
            // land in it.
            adapter.getView(1, recycled, grid);
            // A fresh view for the same row, whose loads are allowed to finish.
            View other = adapter.getView(0, null, grid);
            Picasso.with(context).resumeTag(context);
            // Once the fresh view shows both pictures, the earlier loads would also have finished,
            // so the checks below mean something.
            until(() -> pictured(other, R.id.photoView) && pictured(other, R.id.imageGift));
            assertFalse(pictured(recycled, R.id.photoView));
            assertFalse(pictured(recycled, R.id.imageGift));
        }
    }

    /** An empty answer or one without its list ends the load; a failed page or refresh loses no rows. */
    @Test
    public void visitorsLoadOnAfterBadAnswersAndFailedPages() {
        Data me = newAccount("Tina");
        fromIvan(me, false);
        List<String> asked = new CopyOnWriteArrayList<>();
        // The first visitors request is answered with an empty body.
        AtomicReference<String> reply = new AtomicReference<>("");
        Interceptor stand = standIn("/user/visitors", asked, reply);
        try {
            MainFragmentActivity_ main = openMenu(VISITORS);
            VisitorsFragment visitors = (VisitorsFragment) shown(main);
            // One request made, and the spinner is off after the empty answer.
            until(() -> asked.size() == 1 && !refreshing(main));
            // The next request gets a 200 whose data is null.
            reply.set("{\"data\": null}");
            pull(main);
            until(() -> asked.size() == 2 && !refreshing(main));
            // No reply is set now, so this refresh reaches the server and shows the offer cell
            // plus Ivan.
            pull(main);
            until(() -> rows(main) == 2);

            reply.set("offline");
            // Fails as if offline.
            visitors.loadMore();
            until(() -> asked.size() == 4 && !visitors.inprogress);
            // No reply is set, so this retry reaches the server.
            visitors.loadMore();
            until(() -> asked.size() == 5 && !visitors.inprogress);
            // The retry asked for the same offset as the failed page.
            assertEquals("the failed page is asked for again", asked.get(3), asked.get(4));

            reply.set("offline");
            // A refresh that fails while offline.
            pull(main);
            until(() -> asked.size() == 6 && !visitors.inprogress);
            visitors.loadMore();
            // This page comes from the server after the failed refresh.
            until(() -> asked.size() == 7 && !visitors.inprogress);
            assertEquals("a page after a failed refresh adds to the rows", 2, rows(main));
        } finally {
            remove(stand);
        }
    }

    /** The empty panel goes once people come; an answer without its list and a failed page are borne. */
    @Test
    public void likesListsShowPeopleAfterEmptyAnswersAndFailedPages() {
        Data me = newAccount("Ines");
        MainFragmentActivity_ main = openMenu(LIKED);
        // An account with no likes shows the empty panel.
        until(() -> shown(main).getView().findViewById(R.id.emptyVisitors).getVisibility() == View.VISIBLE);
        fromIvan(me, true);
        // Refreshes after Ivan's like so that he appears.
        pull(main);
        until(() -> rows(main) == 2);
        assertTrue(shown(main).getView().findViewById(R.id.emptyVisitors).getVisibility() != View.VISIBLE);

        // The account likes Ivan back, which makes the mutual list non-empty.
        call(cb -> app().getApiService().addLike(ivanId, ivanId, cb));
        List<String> asked = new CopyOnWriteArrayList<>();
        AtomicReference<String> reply = new AtomicReference<>("{\"data\": null}");
        Interceptor mutual = standIn("/user/mutual", asked, reply);
        Interceptor iLike = standIn("/user/likes", asked, reply);
        try {
            menu(main, MUTUAL);
            // The first mutual load receives data null.
            until(() -> asked.size() == 1 && !refreshing(main));
            pull(main);
            // This refresh reaches the server: the offer cell plus Ivan.
            until(() -> rows(main) == 2);

            menu(main, I_LIKE);
            // The reply is already used up, so the third request reaches the server; a single row
            // means Ivan with no offer cell.
            until(() -> asked.size() == 3 && rows(main) == 1);
            BaseNoAdsFragment iLikes = (BaseNoAdsFragment) shown(main);
            reply.set("offline");
            ((LoadMoreScrollListener.ILoadMoreListener) iLikes).loadMore();
            until(() -> asked.size() == 4 && !iLikes.inprogress);
            ((LoadMoreScrollListener.ILoadMoreListener) iLikes).loadMore();
            until(() -> asked.size() == 5 && !iLikes.inprogress);
            // As on the visitors screen, a failed page is asked for again at the same offset.
            assertEquals("the failed page is asked for again", asked.get(3), asked.get(4));
        } finally {
            remove(mutual);
            remove(iLike);
        }
    }

    /** A screen kept while away, answered meanwhile, loads again when shown again. */
    @Test
    public void sharedScreensLoadAgainAfterAnAnswerWhileAway() {
        Data me = newAccount("Ada");
        fromIvan(me, true);
        call(cb -> app().getApiService().addLike(ivanId, ivanId, cb));
        MainFragmentActivity_ main = openMenu(VISITORS);
        int[] items = {LIKED, MUTUAL, I_LIKE};
        String[] paths = {"/user/liked", "/user/mutual", "/user/likes"};
        for (int i = 0; i < items.length; i++) {
            List<String> asked = new CopyOnWriteArrayList<>();
            // "hold" keeps the screen's first list request pending.
            AtomicReference<String> reply = new AtomicReference<>("hold");
            Interceptor stand = standIn(paths[i], asked, reply);
            try {
                BaseNoAdsFragment screen = (BaseNoAdsFragment) shown(menu(main, items[i]));
                until(() -> asked.size() == 1);
                // Switches away while that request is still pending.
                menu(main, VISITORS);
                // Releases the held request, which now reaches the server.
                reply.set(null);
                // The screen kept while away still receives the answer.
                until(() -> !screen.inprogress); // answered while away
                menu(main, items[i]);
                // Showing the screen again makes a second request.
                until(() -> asked.size() == 2 && !refreshing(main));
            } finally {
                // Releases any request still held if the test fails, so OkHttp's thread stops
                // polling.
                reply.set(null);
                remove(stand);
            }
        }
    }
}
