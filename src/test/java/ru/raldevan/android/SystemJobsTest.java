/*
 * Drives settings, push handling, install tracking, the ad paths and the offline cache from the
 * main screen. Results are checked on the screen through views, toasts and started intents, and on
 * the server through its tracked events, device list and settings read back over the API. Helpers
 * make a fresh account either straight through the API service or through the registration form,
 * open the main screen, and switch its content fragment by clicking menu positions, waiting until
 * the new fragment has a view. Each API callback writes into a one-element array that a wait then
 * checks. The last test needs no server and checks the Russian age text of the User model.
 */
package ru.raldevan.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.AboutActivity_;
import ru.raldevan.android.Activities.Autorization.LoginEmailActivity_;
import ru.raldevan.android.Activities.Autorization.RegistrationActivity_;
import ru.raldevan.android.Activities.InterstitialNativeActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.Settings.DataSettings;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Fragment.DialogFragment;
import ru.raldevan.android.Fragment.ProfilePeopleFragment;
import ru.raldevan.android.Fragment.RateAppFragment;
import ru.raldevan.android.Fragment.SettingsFragment;
import ru.raldevan.android.GCM.DeleteNotificationIntentService;
import ru.raldevan.android.GCM.GcmIntentService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 29-33: settings, push notifications, the install referrer, the ad stand-ins' no-ad paths
 * and the offline cache, run from the main screen against the server replacement; and the age
 * plural of the model's age text.
 */
public class SystemJobsTest extends AppTest {
    /**
     * Positions in the main menu list: 2 opens People, 5 holds the visitors badge, 12 opens
     * Settings.
     */
    static final int MENU_PEOPLE = 2, MENU_VISITORS = 5, MENU_SETTINGS = 12;

    MainFragmentActivity_ openMain() {
        ActivityController<MainFragmentActivity_> c = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        // setup() alone can return before the content frame has a fragment; this wait makes the
        // returned screen already show one.
        waitFor(() -> shown(c.get()) != null);
        return c.get();
    }

    static Fragment shown(MainFragmentActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static Fragment openMenu(MainFragmentActivity_ main, int position, Class<?> screen) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, position, position);
        // The wait needs both the right fragment class and its view, since callers read views from
        // it at once.
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null);
        return shown(main);
    }

    String register() {
        // nanoTime gives a new address on each call. The password is pass1234, which callers use
        // to sign in.
        String email = "system." + System.nanoTime() + "@example.com";
        // Anonymous callbacks can only write to an effectively final variable, so the answer goes
        // into a one-element array that the wait below checks.
        UserLogin[] answer = new UserLogin[1];
        app().getApiService().register(email, "Sys", null, "pass1234", "m", "25", null, null, email, null, null, new Callback<UserLogin>() {
            @Override public void success(UserLogin userLogin, Response response) { answer[0] = userLogin; }
            // A failure throws the RetrofitError from the callback instead of filling the array.
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        return email;
    }

    /** A new account made on the registration screen, signed in as that screen leaves it. */
    void registerOnScreen() {
        RegistrationActivity_ form = Robolectric.buildActivity(RegistrationActivity_.class).setup().get();
        ((EditText) form.findViewById(R.id.nameEdit)).setText("Sys");
        ((EditText) form.findViewById(R.id.emailEdit)).setText("screen." + System.nanoTime() + "@example.com");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("pass1234");
        ((EditText) form.findViewById(R.id.ageEdit)).setText("30");
        sendRegistration(form);
        // The form has finished registering once it starts its next activity, and the new account
        // is signed in by then.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    List<Map<String, String>> tracked(String event) {
        List<Map<String, String>> all = server.tracked();
        // Entries whose "event" value differs or is missing are dropped, leaving only the asked
        // event.
        all.removeIf(e -> !event.equals(e.get("event")));
        return all;
    }

    /** The notification level the server holds (GET /user/settings). */
    String serverLevel() {
        DataSettings[] answer = new DataSettings[1];
        app().getApiService().getSettings(new Callback<DataSettings>() {
            @Override public void success(DataSettings s, Response response) { answer[0] = s; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        // The level comes back as a string, such as "4" or "3" in the settings test.
        return answer[0].data.disabledNotifications;
    }

    @Test
    public void settingsSaveLevelAskSignInAboutShareVote() {
        signIn(register(), "pass1234");
        // Level "4" is set on the server before the screen opens, so the screen must load it and
        // show it as the day option.
        app().getApiService().setSettings("4", new Callback<DataSettings>() {
            @Override public void success(DataSettings s, Response response) { }
            @Override public void failure(RetrofitError error) { }
        });
        waitFor(() -> "4".equals(serverLevel()));
        MainFragmentActivity_ main = openMain();
        View settings = openMenu(main, MENU_SETTINGS, SettingsFragment.class).getView();
        waitFor(() -> ((RadioButton) settings.findViewById(R.id.notif_day)).isChecked());
        settings.findViewById(R.id.notif_hour).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        waitFor(() -> app().getString(R.string.settingsUpdated).equals(ShadowToast.getTextOfLatestToast()));
        // Choosing the hourly option and saving sends level "3".
        assertEquals("3", serverLevel());

        ((CheckBox) settings.findViewById(R.id.logOut)).performClick();
        // After the logOut box is clicked, a new login screen forwards nowhere and shows its
        // e-mail field, so the session is gone.
        ActivityController<LoginEmailActivity_> login = Robolectric.buildActivity(LoginEmailActivity_.class).setup();
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertNotNull(login.get().findViewById(R.id.emailEdit));

        settings.findViewById(R.id.aboutButton).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), about.getComponent().getClassName());
        TextView version = Robolectric.buildActivity(AboutActivity_.class, about).setup().get().findViewById(R.id.textView1);
        // The about screen shows the same version string the application reports.
        assertEquals(app().getAppVersion(), version.getText().toString());

        settings.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser whose wrapped intent carries the store link in its text.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ru.raldevan.android"));

        settings.findViewById(R.id.voteButton).performClick();
        assertEquals("market://details?id=ru.raldevan.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptComesOnEveryTenthStartAndHighRatingOpensTheStore() {
        signIn(register(), "pass1234");
        MainFragmentActivity_ main;
        int starts = 0;
        // Each start is followed by two seconds of main-looper time, so work the start posts
        // within that span has run before the check. The loop ends at the first start with the
        // prompt or after 13 starts, so 12 means the prompt came on the twelfth start and not
        // before.
        do {
            main = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            starts++;
        } while (main.getSupportFragmentManager().findFragmentByTag(RateAppFragment.TAG) == null && starts < 13);
        // The first start shows the menu guide, the second the premium sale, then every tenth the prompt.
        assertEquals(12, starts);
        // Setting the rating bar to five stars removes the prompt and opens the store page.
        RateAppFragment prompt = (RateAppFragment) main.getSupportFragmentManager().findFragmentByTag(RateAppFragment.TAG);
        ((RatingBar) prompt.getDialog().findViewById(R.id.ratingBar)).setRating(5);
        waitFor(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(RateAppFragment.TAG));
        assertEquals("market://details?id=ru.raldevan.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushShowsNotificationRefreshesCountersOpensScreensAndTracks() {
        String email = register();
        signIn(email, "pass1234");
        String me = app().getCurrentUserId();
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        MainFragmentActivity_ main = controller.get();
        // The push checks below need this device to be registered on the server first.
        waitFor(() -> server.deviceOf(Integer.parseInt(me)) != null);
        ListView menu = main.findViewById(R.id.menuList);
        // No visits exist yet, so the visitors badge is hidden.
        assertEquals(View.INVISIBLE, badge(menu, MENU_VISITORS).getVisibility());

        signIn("ivan@example.com", "ivan1234");
        String ivan = app().getCurrentUserId();
        boolean[] visited = new boolean[1];
        // Ivan is signed in while the visit is added. The test then signs back in as the new
        // account, which should see one visitor.
        app().getApiService().addVisit(me, me, new Callback<ServiceResponse>() {
            @Override public void success(ServiceResponse r, Response response) { visited[0] = true; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> visited[0]);
        signIn(email, "pass1234");

        String id = "n" + System.nanoTime();
        // The broadcast carries the GCM receive action with the app's package as category, a push
        // of type "0", and a picture link on the server.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("ru.raldevan.android")
                .putExtra("type", "0").putExtra("title", "Ivan").putExtra("text", "Привет!").putExtra("user_id", ivan)
                .putExtra("notification_id", id).putExtra("img_src", server.url() + "/img/nophoto-m.png"));
        waitFor(() -> true);
        Intent started;
        // Services that are not GcmIntentService are skipped. The matching intent is then run with
        // start id 1.
        do started = shadowOf(app()).getNextStartedService();
        while (started.getComponent() == null || !GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, with its title and text and two actions in order:
        // reply first, then profile.
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ivan", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Привет!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app().getString(R.string.reply), notification.actions[0].title.toString());
        assertEquals(app().getString(R.string.profile), notification.actions[1].title.toString());
        // The push also refreshes counters, so the visitors badge shows 1 for Ivan's visit.
        waitFor(() -> "1".equals(badge(menu, MENU_VISITORS).getText().toString()));
        waitFor(() -> tracked("notification_delivered").stream().anyMatch(e -> id.equals(e.get("notification_id"))));

        // Each action's saved intent goes to the running main screen as a new intent. Reply opens
        // the dialog fragment and profile opens the people profile, and both count as opened, so
        // the count reaches 2.
        controller.newIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        waitFor(() -> shown(main) instanceof DialogFragment);
        controller.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        waitFor(() -> shown(main) instanceof ProfilePeopleFragment);
        waitFor(() -> tracked("notification_opened").stream().filter(e -> id.equals(e.get("notification_id"))).count() == 2);

        // The notification's delete intent runs DeleteNotificationIntentService, which reports the
        // deletion with push type "0".
        Intent delete = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(DeleteNotificationIntentService.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildService(DeleteNotificationIntentService.class, delete).create().startCommand(0, 1);
        waitFor(() -> tracked("notification_deleted").stream().anyMatch(e -> id.equals(e.get("notification_id")) && "0".equals(e.get("type"))));

        // A push without a picture link is shown too.
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra("type", "0").putExtra("title", "Olga")
                .putExtra("text", "Hi").putExtra("user_id", ivan).putExtra("notification_id", id + "b")).create().startCommand(0, 2);
        // The second push, with id suffix "b" and start id 2, has no img_src. It must still post,
        // and the first listed notification then has the title Olga.
        waitFor(() -> "Olga".equals(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
    }

    static TextView badge(ListView menu, int position) {
        // The row is built fresh from the adapter with no recycled view, so the badge shows the
        // adapter's current data, not a row on screen.
        return menu.getAdapter().getView(position, null, menu).findViewById(R.id.badgeMenu);
    }

    @Test
    public void installReferrerPartnerGoesWithRegistrationAndFirstStart() {
        // The referrer's campaign partner_42 yields partner id 42.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_campaign=partner_42&utm_channel=promo"));
        waitFor(() -> true);
        registerOnScreen();
        // An account registered after the referrer broadcast carries partner 42.
        assertEquals(42, RaldevanApp.getCurrentUser().partner());
        String me = app().getCurrentUserId();
        openMain();
        // The first main-screen start reports /trackinstall for this user with partner_id 42 and
        // first_open 1.
        waitFor(() -> server.tracked().stream().anyMatch(e -> "/trackinstall".equals(e.get("path")) && me.equals(e.get("user"))
                && "42".equals(e.get("partner_id")) && "1".equals(e.get("first_open"))));
    }

    @Test
    public void noAdLoadsAndNoScreenWaitsForOne() {
        signIn(register(), "pass1234");
        MainFragmentActivity_ main = openMain();
        // openMain shows one screen and four clicks add four more, five in all, after which the
        // interstitial must have been started.
        for (int i = 0; i < 4; i++) {
            Fragment before = shown(main);
            ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, MENU_PEOPLE, MENU_PEOPLE);
            // Each round waits for a new fragment instance, so a click that keeps the old fragment
            // does not count.
            waitFor(() -> shown(main) != before && shown(main).getView() != null);
        }
        // With no ad loaded, the banner stays GONE.
        assertEquals(View.GONE, main.adView.getVisibility());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("the interstitial opens after five screens", InterstitialNativeActivity.class.getName(), next.getComponent().getClassName());
        InterstitialNativeActivity interstitial = Robolectric.buildActivity(InterstitialNativeActivity.class, next).setup().get();
        // The interstitial finishes by itself when no ad loads, and no dialog is left showing.
        waitFor(interstitial::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineScreenShowsTheLastAnswer() {
        registerOnScreen();
        MainFragmentActivity_ main = openMain();
        RecyclerView online = main.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The online list must have items, and the answer must be cached under /users/bycity,
        // before the network is cut.
        waitFor(() -> online.getAdapter().getItemCount() > 0);
        int people = online.getAdapter().getItemCount();
        waitFor(() -> CacheOfflineHelper.get("/users/bycity") != null);

        // From here on, every request through this client fails with an IOException.
        app().getOkHttpClient().interceptors().add(chain -> { throw new IOException("no network"); });
        Fragment before = shown(main);
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, MENU_PEOPLE, MENU_PEOPLE);
        waitFor(() -> shown(main) != before && shown(main).getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SwipeRefreshLayout refresh = shown(main).getView().findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        RecyclerView offline = shown(main).getView().findViewById(R.id.recyclerView);
        // Reopened offline, People shows as many people as the last online answer and hides
        // refreshConnection.
        assertEquals(people, offline.getAdapter().getItemCount());
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.refreshConnection).getVisibility());
    }

    @Test
    @Config(qualifiers = "ru")
    public void ageTextTakesTheRussianPluralForm() {
        User user = new User();
        // Russian uses three plural forms here: 1 takes год, 3 takes года, and 5 takes лет.
        String[] expected = {"1 год", "3 года", "5 лет"};
        int[] ages = {1, 3, 5};
        for (int i = 0; i < ages.length; i++) {
            user.age = ages[i];
            assertEquals(expected[i], user.age());
        }
    }
}
