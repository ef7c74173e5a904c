/*
 * Drives the main screen end to end against the test server: accounts are made and visited through
 * the app's own API client, sign-in goes through the real login form, and the resulting intent
 * starts MainFragmentActivity_. The static helpers shown, badge and await read the fragment in
 * content_frame and the menu rows, so each step waits for the expected screen rather than assuming
 * it appeared at once. Because the API calls switch the app's session, each test signs back in as
 * the account under test before looking at its screen. Menu positions are fixed by the order of
 * the screens array in the first test.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Autorization.LoginEmailActivity_;
import ru.raldevan.android.Activities.LandingLeaderBoardActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Fragment.*;
import ru.raldevan.android.GCM.GcmIntentService;
import ru.raldevan.android.Util.PreferenceManagerUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7, the main screen: it opens after sign-in with the user's name and the counters badges,
 * each left-menu item shows its screen, the back key returns from a stacked screen and from the
 * chat (through IOnBackPressListener), the ACTION_* intents open their screens, and activity
 * results reach the screen shown.
 */
public class MainScreenTest extends AppTest {
    /**
     * Indexes into the left menu, matching the screens array below: position 1 is WalletFragment,
     * 5 VisitorsFragment and 9 LeaderBoardFragment.
     */
    static final int MENU_WALLET = 1, MENU_VISITORS = 5, MENU_LEADERBOARD = 9;

    /**
     * Whatever fragment currently fills content_frame, or null before the first screen is added.
     */
    static Fragment shown(MainFragmentActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Asks the adapter for the row without a recycled view, so the badge reflects the adapter's
     * current counters even when the row is not on screen.
     */
    static TextView badge(MainFragmentActivity_ main, int position) {
        ListView menu = main.findViewById(R.id.menuList);
        return menu.getAdapter().getView(position, null, menu).findViewById(R.id.badgeMenu);
    }

    /** Waits until the screen of the class is shown with its view. */
    static Fragment await(MainFragmentActivity_ main, Class<?> screen) {
        // Requiring getView() to be non-null waits past the fragment's view creation, not just its
        // addition, so callers can look up its widgets at once.
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null);
        return shown(main);
    }

    /** A new account made through the app's API client (the app's session stays as it was); its e-mail. */
    String register() {
        // nanoTime makes the address unique per call, so repeated runs and both tests that
        // register never collide on the server.
        String email = "main." + System.nanoTime() + "@example.com";
        UserLogin[] answer = new UserLogin[1];
        // The single-element array lets the anonymous callback hand back its result; a failed
        // registration rethrows the RetrofitError instead of leaving waitFor to time out.
        app().getApiService().register(email, "Mira", null, "pass1234", "f", "25", null, null, email, null, null, new Callback<UserLogin>() {
            @Override public void success(UserLogin userLogin, Response response) { answer[0] = userLogin; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        return email;
    }

    /** Ivan opens the profile of the user (a new visitor for the counters); the session is Ivan's after. */
    void ivanVisits(String userId) {
        // Switching to Ivan's session is needed because the visit is recorded for whoever is
        // signed in.
        signIn("ivan@example.com", "ivan1234");
        boolean[] visited = new boolean[1];
        app().getApiService().addVisit(userId, userId, new Callback<ServiceResponse>() {
            @Override public void success(ServiceResponse r, Response response) { visited[0] = true; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> visited[0]);
    }

    @Test
    public void signedInUserSeesBadgesEachMenuScreenAndBack() {
        // A fresh account starts with no visitors, so the single visit below makes the expected
        // badge value exactly 1.
        String email = register();
        signIn(email, "pass1234");
        String me = app().getCurrentUserId();
        ivanVisits(me);
        // The flag is reset after the helper sign-ins so the login form below goes through a full
        // sign-in.
        PreferenceManagerUtils.saveLogin(app(), false);

        LoginEmailActivity_ login = Robolectric.buildActivity(LoginEmailActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("pass1234");
        login.findViewById(R.id.enter).performClick();
        // Peeking first leaves the intent queued until the login request has answered;
        // getNextStartedActivity then takes it off the queue.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainFragmentActivity_.class.getName(), next.getComponent().getClassName());

        // Starting with the intent the login screen built carries over any extras it passed.
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class, next).setup();
        MainFragmentActivity_ main = controller.get();
        await(main, PeopleFragment.class);
        assertEquals("Mira", ((TextView) main.findViewById(R.id.menuName)).getText().toString());
        waitFor(() -> badge(main, MENU_VISITORS).getVisibility() == View.VISIBLE);
        // One visit from Ivan, made before the screen read its counters.
        assertEquals("1", badge(main, MENU_VISITORS).getText().toString());

        Class<?>[] screens = {LandingPremiumFragment.class, WalletFragment.class, PeopleFragment.class,
                RateUserFragment.class, MessageTabsFragment.class, VisitorsFragment.class, LikedMeFragment.class,
                MutualSympathiesFragment.class, ILikeFragment.class, LeaderBoardFragment.class, OffersFragment.class,
                ProfileFragment.class, SettingsFragment.class};
        ListView menu = main.findViewById(R.id.menuList);
        // The adapter must hold exactly one row per expected screen (13), so a new or removed menu
        // item fails here before the loop.
        assertEquals(screens.length, menu.getAdapter().getCount());
        // Clicks run in menu order, so the last screen shown is SettingsFragment, which is what
        // the header check below relies on.
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            await(main, screens[i]);
        }
        assertEquals(main.getString(R.string.settings), main.headerTextView.getText().toString());

        // LandingPremiumFragment at position 0 is stacked over Settings, so back must return to
        // Settings rather than leave the activity.
        menu.performItemClick(null, 0, 0);
        await(main, LandingPremiumFragment.class);
        main.onBackPressed();
        await(main, SettingsFragment.class);

        // newIntent delivers the action to the running activity as a push notification would; user
        // 1 opens a chat that back must also close.
        controller.newIntent(new Intent(GcmIntentService.ACTION_DIALOG).putExtra("user_id", "1"));
        await(main, DialogFragment.class);
        main.onBackPressed();
        await(main, SettingsFragment.class);
        // Back was consumed by the chat screen, so the activity itself must not be finishing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void intentsOpenTheirScreensAndResultsReachTheScreen() {
        // The seeded account is enough here since no counters are checked.
        signIn("anna@example.com", "anna1234");
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class,
                new Intent(GcmIntentService.ACTION_WALLET)).setup();
        MainFragmentActivity_ main = controller.get();
        await(main, WalletFragment.class);
        controller.newIntent(new Intent(GcmIntentService.ACTION_PREMIUM));
        await(main, PremiumFragment.class);
        controller.newIntent(new Intent(GcmIntentService.ACTION_YOUR_PROFILE));
        await(main, ProfileFragment.class);
        // The profile of another user is opened by id; the name check below confirms its data
        // loaded, not just its view.
        controller.newIntent(new Intent(GcmIntentService.ACTION_PROFILE).putExtra("user_id", "6")); // Ivan, the sixth seed user
        View profile = await(main, ProfilePeopleFragment.class).getView();
        waitFor(() -> "Ivan".equals(((TextView) profile.findViewById(R.id.profileNameView)).getText().toString()));
        // ACTION_DEFAULT falls back to the people list.
        controller.newIntent(new Intent(GcmIntentService.ACTION_DEFAULT));
        await(main, PeopleFragment.class);

        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, MENU_LEADERBOARD, MENU_LEADERBOARD);
        await(main, LeaderBoardFragment.class);
        Intent landing;
        // The leaderboard also starts other activities; this drains the started queue until the
        // LandingLeaderBoardActivity intent is found, keeping it for the result.
        while (!LandingLeaderBoardActivity.class.getName().equals((landing = shadowOf(main).getNextStartedActivity()).getComponent().getClassName())) { }
        LandingLeaderBoardActivity guide = Robolectric.buildActivity(LandingLeaderBoardActivity.class, landing).setup().get();
        guide.findViewById(R.id.rate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // Feeding the guide's OK result back under the original request makes main react as if the
        // guide had returned, which switches it to the rating screen.
        shadowOf(main).receiveResult(landing, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        await(main, RateUserFragment.class);
    }

    /** A relaunched main screen holds the counters it read; a gift sent after they changed keeps the latest. */
    @Test
    public void badgesKeepTheLatestCountersAfterAGift() {
        // A new account keeps the counters deterministic: no visitors before Ivan's visit below.
        String email = register();
        signIn(email, "pass1234");
        String me = app().getCurrentUserId();
        MainFragmentActivity_ first = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        // The first launch must have fetched and stored the counters before it is finished, so the
        // relaunch starts with counters read before the visit.
        waitFor(() -> PreferenceManagerUtils.getUserCounter(app()) != null);
        first.finish();
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        MainFragmentActivity_ main = controller.get();
        // The visit happens after the relaunched screen has its stored counters, so it changes
        // them behind the screen's back.
        ivanVisits(me);
        // Back to the account under test, since ivanVisits left Ivan's session active.
        signIn(email, "pass1234");

        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, MENU_WALLET, MENU_WALLET);
        await(main, WalletFragment.class);
        waitFor(() -> badge(main, MENU_VISITORS).getVisibility() == View.VISIBLE);
        // User 6 is Ivan; the gift goes to him from the chat.
        controller.newIntent(new Intent(GcmIntentService.ACTION_DIALOG).putExtra("user_id", "6"));
        await(main, DialogFragment.class).getView().findViewById(R.id.sendGift).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        GridView grid = gifts.findViewById(R.id.gridView1);
        // The gift grid fills asynchronously; clicking before it has items would do nothing.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        // The dialog closing marks the gift as handled, which is when the counters are updated.
        waitFor(() -> !gifts.isShowing());
        // The wallet badge shows the balance the gift answer left.
        assertEquals("25", badge(main, MENU_WALLET).getText().toString());
        assertEquals(View.VISIBLE, badge(main, MENU_VISITORS).getVisibility());
        // The visitors badge still shows Ivan's visit, so the gift's update did not fall back to
        // the counters stored before the relaunch.
        assertEquals("1", badge(main, MENU_VISITORS).getText().toString());
    }
}
