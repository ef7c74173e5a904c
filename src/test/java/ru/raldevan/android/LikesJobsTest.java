package ru.raldevan.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.RateUserFragment;
import ru.raldevan.android.Fragment.WalletFragment;
import ru.raldevan.android.Util.PreferenceManagerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13-17: visitors, liked me, mutual sympathies and I like, opened from the main screen's left
 * menu; locked entries opened for coins, or the get-coins dialog when coins are short.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikesJobsTest extends AppTest {
    static final int VISITORS = 5, LIKED = 6, MUTUAL = 7, I_LIKE = 8;
    static String ivanId;

    /** Registers a new account (30 welcome coins) through the app's client and acts as it. */
    static Data newAccount(String name) {
        final String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        UserLogin login = call(cb -> RaldevanApp.apiService.register(email, name, null, "pass1234", "f", "25", null, null, email, null, null, cb));
        signInAs(login.data);
        return login.data;
    }

    /** Stores the account's session as LoginEmailActivity does and loads its profile (coins, premium). */
    static void signInAs(Data account) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManagerUtils.saveLogin(app, true);
        PreferenceManagerUtils.saveToken(app, account.token);
        PreferenceManagerUtils.saveUserID(app, account.userId);
        final boolean[] loaded = new boolean[1];
        ApiRequest.updateProfile(app, new ApiRequest.CallbackFinish<ru.raldevan.android.Api.Model.User.User>() {
            @Override public void call() { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
    }

    /** Runs a call through the app's client and waits for its answer (the RetrofitError on failure). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T call(java.util.function.Consumer<Callback> request) {
        final Object[] answer = new Object[1];
        request.accept(new Callback<Object>() {
            @Override public void success(Object t, Response response) { answer[0] = t == null ? response : t; }
            @Override public void failure(RetrofitError error) { answer[0] = error; }
        });
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** Ivan visits or likes the account, which is then signed in again. */
    static void fromIvan(Data me, boolean like) {
        UserLogin ivan = call(cb -> RaldevanApp.apiService.authLogin("ivan@example.com", "ivan1234", null, null, cb));
        signInAs(ivan.data);
        ivanId = ivan.data.userId;
        if (like) call(cb -> RaldevanApp.apiService.addLike(me.userId, me.userId, cb));
        else call(cb -> RaldevanApp.apiService.addVisit(me.userId, me.userId, cb));
        signInAs(me);
    }

    static MainFragmentActivity_ openMenu(int item) {
        MainFragmentActivity_ main = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    static Fragment shown(MainFragmentActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the grid to list Ivan after the offer-wall cell, then taps him. */
    static GridView tapIvan(MainFragmentActivity_ main) {
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Ivan", ((UserResponse) grid.getAdapter().getItem(1)).user.name);
        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** The dialog shown by the screen under the tag, once its view is up. */
    static DialogFragment dialog(MainFragmentActivity_ main, String tag) {
        waitFor(() -> shown(main).getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Pays in the buy dialog once it shows the price from GET /service. */
    static void buy(MainFragmentActivity_ main, String tag, int description) {
        DialogFragment buy = dialog(main, tag);
        Button ok = (Button) buy.getDialog().findViewById(R.id.buttonOk);
        waitFor(() -> ok.getText().toString().endsWith(" 30 " + main.getString(R.string.coins)));
        assertEquals(main.getString(description), ((TextView) buy.getDialog().findViewById(R.id.textView1)).getText().toString());
        ok.performClick();
    }

    void assertOpensProfile(MainFragmentActivity_ main, GridView grid, int position, String userId) {
        grid.performItemClick(null, position, position);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(userId, profile.getStringExtra("user_id"));
    }

    boolean firstIsNew(String path) {
        DataVisitors list = call(cb -> {
            if (path.equals("visitors")) app().getApiService().getVisitors("15", "0", cb);
            else if (path.equals("liked")) app().getApiService().getLiked("15", "0", cb);
            else app().getApiService().getMutualSympathies("15", "0", cb);
        });
        return list.data.get(0).isNew;
    }

    int coins() {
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
        waitFor(() -> !firstIsNew("visitors"));
        waitFor(() -> coins() == 0);
        assertOpensProfile(main, grid, 1, ivanId);
    }

    @Test
    public void likedMeShortOfCoinsOffersPremium() {
        Data me = newAccount("Lida");
        call(cb -> app().getApiService().setServiceCoins("8", cb));
        fromIvan(me, true);
        MainFragmentActivity_ main = openMenu(LIKED);
        tapIvan(main);
        buy(main, "tag", R.string.likedDescription);
        View premium = dialog(main, "GetCoinsDialogFragment").getView().findViewById(R.id.buyPremiumButton);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        waitFor(() -> shown(main) instanceof LandingPremiumFragment);
        assertTrue(firstIsNew("liked"));
        assertEquals(20, coins());
    }

    @Test
    public void mutualSympathyOpenedForCoins() {
        Data me = newAccount("Mila");
        fromIvan(me, true);
        call(cb -> app().getApiService().addLike(ivanId, ivanId, cb));
        MainFragmentActivity_ main = openMenu(MUTUAL);
        GridView grid = tapIvan(main);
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
        dialog(main, "visitors").getView().findViewById(R.id.walletButton).performClick();
        waitFor(() -> shown(main) instanceof WalletFragment);
        assertTrue(firstIsNew("visitors"));
        assertEquals(20, coins());
    }

    @Test
    public void premiumUserSeesVisitorsWithoutLocks() {
        Data me = newAccount("Rita");
        CoinsResponse order = call(cb -> app().getApiService().buyPremiumGateway("card_week", cb));
        assertTrue(server.setOrderPaid(order.orderId));
        fromIvan(me, false);
        MainFragmentActivity_ main = openMenu(VISITORS);
        waitFor(() -> !firstIsNew("visitors"));
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertOpensProfile(main, grid, 1, ivanId);
        assertNull(shown(main).getChildFragmentManager().findFragmentByTag(BuyServiceFragmentDialog.TAG));
    }

    @Test
    public void iLikePagesOnScroll() {
        List<String> liked = new ArrayList<>();
        for (int i = 0; i < 16; i++) liked.add(newAccount("Liked" + i).userId);
        Data me = newAccount("Zoe");
        for (String id : liked) call(cb -> app().getApiService().addLike(id, id, cb));
        MainFragmentActivity_ main = openMenu(I_LIKE);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 15);
        grid.smoothScrollBy(5000, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> grid.getAdapter().getCount() == 16);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 16; i++) shown.add(((UserResponse) grid.getAdapter().getItem(i)).id);
        assertEquals(new HashSet<>(liked), shown);
        assertOpensProfile(main, grid, 15, ((UserResponse) grid.getAdapter().getItem(15)).id);
    }

    @Test
    public void noVisitorsShowsFindPeople() {
        newAccount("Ola");
        MainFragmentActivity_ main = openMenu(VISITORS);
        View empty = main.findViewById(R.id.emptyVisitors);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.findPeople).performClick();
        waitFor(() -> shown(main) instanceof RateUserFragment);
    }
}
