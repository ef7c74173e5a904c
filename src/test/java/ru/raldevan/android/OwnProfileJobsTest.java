/*
 * Exercises the own-profile screen and its edit tab against the test server, with the Android side
 * faked where needed: a content provider stands in for the media store and two package-manager
 * entries stand in for a gallery and a camera. openProfile registers a fresh account, installs its
 * session, starts MainFragmentActivity_ and opens the profile through the menu, waiting for both
 * user events on RaldevanApp.BUS so later changes are not overwritten. Each test then drives the
 * UI, answers the started picker or camera intents itself with receiveResult, and checks the
 * outcome both on screen and in the server's copy read with me(). The activity is torn down after
 * each test so its bus subscriptions do not leak into the next.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Activities.PhotosInstagramActivity_;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.Geo.Geo;
import ru.raldevan.android.Dialog.OAuthInstagramFragment;
import ru.raldevan.android.Fragment.ProfileFragment;
import ru.raldevan.android.Fragment.ProfilePeopleFragment;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Views.HorizontalListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22-23: the own profile (photos from the gallery or the camera sent to POST /uploadphotos,
 * the avatar, gifts, the Instagram connect and pager) and its edit tab (name, age, gender, city,
 * search preferences), opened from the main screen's menu for a newly registered account.
 */
public class OwnProfileJobsTest extends AppTest {
    /**
     * Menu positions, the same order as in MainScreenTest's screens array: 11 is ProfileFragment
     * and 12 SettingsFragment.
     */
    static final int MENU_PROFILE = 11, MENU_SETTINGS = 12;

    ActivityController<MainFragmentActivity_> controller;
    MainFragmentActivity_ main;

    /** The gallery app's side: MediaStore answers the path of the picture the user picked. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric; each test sets it before
         * delivering the gallery result.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and always answers one row with the DATA
         * column, so any media lookup resolves to the current path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Returns the file uri for the path passed in arg under EXTRA_STREAM, whatever the method
         * name.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        /**
         * Writes are not needed by these tests; they report nothing inserted, deleted or updated.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void installGalleryAndCamera() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The package names are placeholders; only the intent filters matter for resolving the
        // actions.
        ComponentName gallery = new ComponentName("com.example.gallery", "Pick"), camera = new ComponentName("com.example.camera", "Shoot");
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception; with a literal type it cannot happen, so it is
        // turned into an AssertionError rather than declared.
        try { pick.addDataType("image/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity must exist before a filter can be attached to it, hence this order for both
        // components.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, shoot);
    }

    /** The screens leave RaldevanApp.BUS (a static one) as they stop, so later tests get their own events only. */
    @After
    public void closeMainScreen() {
        // Lifecycle steps run in order so the screens reach their stop handling, where they leave
        // the bus.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Registers a new account (female, 27, Moscow), signs in as RegistrationActivity does and opens the profile from the menu. */
    ProfileFragment openProfile() {
        final UserLogin[] answer = new UserLogin[1];
        // The first eight characters make the e-mail; the full key is passed as another
        // registration field.
        String key = UUID.randomUUID().toString();
        app().getApiService().register(key.substring(0, 8) + "@example.com", "Olesya", null, "pass1234", "f", "27", null, null, key, null, null, new Callback<UserLogin>() {
            @Override public void success(UserLogin userLogin, Response response) { answer[0] = userLogin; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        // Uses the token and id straight from the registration answer instead of signing in
        // through the UI.
        useSession(answer[0].data.token, answer[0].data.userId);
        controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        main = controller.get();
        // The profile posts the cached user, then its own refresh (GET /user): waiting for that
        // answer keeps it from arriving after, and overwriting, what the test changes next.
        final int[] posted = new int[1];
        // Otto dispatches by parameter type, so every User event posted while this object is
        // registered increments the count.
        Object profilePosts = new Object() {
            @Subscribe public void user(ru.raldevan.android.Api.Model.User.User user) { posted[0]++; }
        };
        RaldevanApp.BUS.register(profilePosts);
        ProfileFragment profile = (ProfileFragment) menu(MENU_PROFILE, ProfileFragment.class);
        // Two events are the cached user and the refreshed one; unregistering right after stops
        // the counter from reacting to later posts.
        until(() -> posted[0] >= 2);
        RaldevanApp.BUS.unregister(profilePosts);
        return profile;
    }

    Fragment menu(int item, Class<?> screen) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, item, item);
        // Waits on the fragment class only; the view may still be loading its data, so callers
        // wait for the text they need.
        until(() -> screen.isInstance(shown()));
        return shown();
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets the app's delayed posts (the profile refresh after 50 ms, the Instagram pager after 200 ms) run. */
    static void settle() {
        // Advancing the main looper's clock by 500 ms runs anything posted with a delay up to
        // that, which covers both the 50 ms and 200 ms posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        // Throws ClassCastException if the newest dialog is not a MaterialDialog, which surfaces a
        // wrong dialog early.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The last screen started with the given action (the main screen starts others of its own, e.g. the menu guide). */
    ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult found = null;
        // Drains the whole queue of activities started for result and keeps the last match, so a
        // later call only sees intents started after this one.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (action.equals(next.intent.getAction())) found = next;
        assertNotNull(action, found);
        return found;
    }

    static void choose(int item) {
        ListView list = dialog().getListView();
        // Passes a freshly built row as the clicked view, with the position doubling as the id,
        // then lets delayed work run.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        settle();
    }

    static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** The own profile as the server keeps it. */
    JsonObject me() throws Exception {
        // The token from preferences is the one installed by useSession, so this reads the account
        // under test.
        return call("GET", "/user?token=" + PreferenceManagerUtils.getToken(app()), null).getAsJsonObject("data");
    }

    static JsonObject call(String method, String path, String form) throws Exception {
        // Paths are relative to the test server; the whole answer must be a JSON object.
        return JsonParser.parseString(new String(fetch(method, server.url() + path, form), "UTF-8")).getAsJsonObject();
    }

    static byte[] fetch(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // With a form the body is sent url-encoded; without one the request has no body.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        // Codes of 400 and above are read from the error stream, so the caller gets the server's
        // error body instead of an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) b.write(n);
            return b.toByteArray();
        }
    }

    /** A small picture the user's gallery or camera holds. */
    File picture(String name, int bytes) throws Exception {
        // Every byte holds the size cast to a byte, so files of different sizes have different
        // contents; 300 bytes gives 300 - 256 = 44 in each byte.
        File file = new File(app().getCacheDir(), name);
        byte[] data = new byte[bytes];
        Arrays.fill(data, (byte) bytes);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void photoFromGalleryIsUploadedAndShown() throws Exception {
        openProfile();
        // The photo label shows the count in parentheses; a new account starts at zero.
        until(() -> text(R.id.photo).equals("Мои фото (0)"));
        assertEquals("Olesya", text(R.id.name));

        main.findViewById(R.id.addPhoto).performClick();
        // The first option in the add-photo dialog picks from the gallery.
        choose(0);
        ShadowActivity.IntentForResult pick = started(Intent.ACTION_PICK);
        File file = picture("picked.jpg", 300);
        // The path must be set before the result is delivered, since the app resolves the returned
        // content uri through the Gallery provider.
        Gallery.path = file.getPath();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        until(() -> text(R.id.photo).equals("Мои фото (1)"));

        JsonObject me = me();
        assertEquals(1, me.getAsJsonArray("photos").size());
        // The server's stored picture must be byte-for-byte the picked file, proving the upload
        // read the resolved path.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch("GET", me.getAsJsonObject("photo").get("picture").getAsString(), null));
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        openProfile();
        until(() -> text(R.id.photo).equals("Мои фото (0)"));
        main.findViewById(R.id.addPhoto).performClick();
        choose(0);
        // A first photo exists so the avatar change below can be checked as a second, distinct
        // upload of 100 versus 200 bytes.
        Gallery.path = picture("first.jpg", 100).getPath();
        shadowOf(main).receiveResult(started(Intent.ACTION_PICK).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        until(() -> text(R.id.photo).equals("Мои фото (1)"));

        main.findViewById(R.id.avatarHelper).performClick();
        // The second option in the avatar dialog takes a camera shot.
        choose(1);
        Intent shoot = started(MediaStore.ACTION_IMAGE_CAPTURE).intent;
        // The camera writes where the app asked through EXTRA_OUTPUT; the test plays the camera by
        // writing there itself.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] shot = new byte[200];
        Arrays.fill(shot, (byte) 9);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) { out.write(shot); }
        // No result data, as with a camera that saved to EXTRA_OUTPUT; the app must read the file
        // it named.
        shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, null);
        until(() -> text(R.id.photo).equals("Мои фото (2)"));

        JsonObject me = me();
        // The avatar is the camera bytes, not the earlier gallery photo.
        assertArrayEquals(shot, fetch("GET", me.getAsJsonObject("photo").get("picture").getAsString(), null));
    }

    @Test
    public void receivedGiftIsShownAndOpensTheSender() throws Exception {
        openProfile();
        String sender = UUID.randomUUID().toString().substring(0, 8);
        // The sender registers by a form POST; %40 is the url-encoded at sign.
        JsonObject login = call("POST", "/register", "email=" + sender + "%40example.com&name=Viktor&password=pass1234&gender=m&i=" + sender);
        String token = login.getAsJsonObject("data").get("token").getAsString();
        // Sends gift 1 to the account under test, identified by the app's current user id.
        call("POST", "/user/gifts?gift_id=1&token=" + token, "id=" + app().getCurrentUserId());

        // Leaving and returning makes the profile load again and pick up the new gift.
        menu(MENU_SETTINGS, Fragment.class);
        menu(MENU_PROFILE, ProfileFragment.class);
        until(() -> text(R.id.gift).equals("Подарки (1)"));
        HorizontalListView gifts = (HorizontalListView) main.findViewById(R.id.giftsListview);
        gifts.performItemClick(null, 0, 0);
        // Tapping the gift opens the sender's profile.
        waitFor(() -> shown() instanceof ProfilePeopleFragment);

        // A refresh (PROFILE_UPDATE, as after an upload) whose answer comes once the user has left.
        final CountDownLatch held = new CountDownLatch(1);
        final boolean[] asked = new boolean[1], answered = new boolean[1];
        // Blocks only the first user request on the OkHttp thread until the latch is released,
        // then records that its answer came back; every other request passes straight through.
        Interceptor hold = chain -> {
            if (!asked[0] && chain.request().urlString().contains("/user?")) {
                asked[0] = true;
                try { held.await(); } catch (InterruptedException e) { throw new IOException(e); }
                com.squareup.okhttp.Response r = chain.proceed(chain.request());
                answered[0] = true;
                return r;
            }
            return chain.proceed(chain.request());
        };
        app().getOkHttpClient().interceptors().add(hold);
        app().sendBroadcast(new Intent(ProfilePeopleFragment.PROFILE_UPDATE));
        // The request is now held, so the screen is left before any answer exists.
        waitFor(() -> asked[0]);
        menu(MENU_SETTINGS, Fragment.class);
        // Releasing after leaving means the answer arrives once ProfilePeopleFragment is gone.
        held.countDown();
        waitFor(() -> answered[0]);
        app().getOkHttpClient().interceptors().remove(hold);
        // Extra time for any delayed handling of the late answer before checking which screen is
        // shown.
        final long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
        // The late answer must not bring the sender's profile back.
        assertFalse(shown() instanceof ProfilePeopleFragment);
    }

    @Test
    public void instagramConnectShowsItsPhotosInThePager() throws Exception {
        ProfileFragment profile = openProfile();
        main.findViewById(R.id.loginInstagram).performClick();
        settle();
        // The info tab is the profile's first child fragment; the OAuth dialog is added to its
        // child manager.
        Fragment info = profile.getChildFragmentManager().getFragments().get(0);
        OAuthInstagramFragment oauth = (OAuthInstagramFragment) info.getChildFragmentManager().findFragmentByTag("OAuthInstagramFragment");
        WebView web = (WebView) oauth.getView().findViewById(R.id.web_oauth);
        String auth = shadowOf(web).getLastLoadedUrl();
        assertTrue(auth, auth.startsWith("https://api.instagram.com/oauth/authorize"));
        // The user signs in at Instagram, which sends the page to the redirect with a code.
        String redirect = Uri.parse(auth).getQueryParameter("redirect_uri") + "&code=granted";
        // Requests the redirect from the test server, as the browser page would.
        fetch("GET", redirect, null);
        // The WebView client is called directly since Robolectric loads no page; seeing the
        // redirect is what makes the fragment finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        settle();
        // The OAuth fragment is removed once the code is taken.
        assertFalse(oauth.isAdded());

        menu(MENU_SETTINGS, Fragment.class);
        menu(MENU_PROFILE, ProfileFragment.class);
        ViewPager pages = (ViewPager) main.findViewById(R.id.pagerViewInstagram);
        until(() -> pages.getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.instagramView).getVisibility());
        // Two pages of grid thumbnails for the connected account's photos.
        assertEquals(2, pages.getAdapter().getCount());
        AdapterView<?> grid = (AdapterView<?>) pages.getChildAt(0);
        // Tapping the second thumbnail of the first page opens the photo viewer at that index.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotosInstagramActivity_.class.getName(), open.getComponent().getClassName());

        PhotosInstagramActivity_ photos = Robolectric.buildActivity(PhotosInstagramActivity_.class, open).setup().get();
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        // The viewer starts at the tapped index, 1.
        assertEquals(1, pager.getCurrentItem());
        // Seven photos and, for a user who sees ads, one ad page after the fifth.
        assertEquals("2/8", ((TextView) photos.findViewById(R.id.photoCounterButton)).getText().toString());
        // With the ad page at index 5, page 6 holds the sixth photo, whose file name ends in -5.
        pager.setCurrentItem(6);
        settle();
        assertNotNull(pager.findViewWithTag(server.url() + "/img/insta-" + app().getCurrentUserId() + "-5.png"));
    }

    /** Opens the edit tab with the header's edit button. */
    void openEditTab() {
        main.imageButton.performClick();
        settle();
        // Pager index 1 is the edit tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void editNameAgeGenderAndCity() throws Exception {
        openProfile();
        openEditTab();

        main.findViewById(R.id.editNameButton).performClick();
        dialog().getInputEditText().setText("Marina");
        ok();
        until(() -> text(R.id.editProfileNameView).equals("Marina"));
        // The new name also reaches the menu header.
        assertEquals("Marina", text(R.id.menuName));

        main.findViewById(R.id.editAgeButton).performClick();
        Spinner ages = (Spinner) dialog().getCustomView();
        // Ages 18 to 70 inclusive: 70 - 18 + 1 = 53 entries.
        assertEquals(53, ages.getCount());
        assertEquals(18, ages.getItemAtPosition(0));
        assertEquals(70, ages.getItemAtPosition(52));
        // Preselected with the age given at registration.
        assertEquals(27, ages.getSelectedItem());
        // Position 12 is 18 + 12 = 30.
        ages.setSelection(12);
        ok();
        assertEquals("30", text(R.id.editProfileAgeView));

        ((Spinner) main.findViewById(R.id.sex)).setSelection(0);
        until(() -> "m".equals(me().get("gender").getAsString()));

        main.findViewById(R.id.editCityButton).performClick();
        View cityDialog = dialog().getCustomView();
        Spinner countries = (Spinner) cityDialog.findViewById(R.id.icsSpinnerCountries);
        // Countries load from the server; the city list follows the selected country.
        until(() -> countries.getCount() == 3);
        assertEquals("Germany", ((Geo) countries.getItemAtPosition(1)).name);
        countries.setSelection(1);
        Spinner cities = (Spinner) cityDialog.findViewById(R.id.icsSpinnerCities);
        until(() -> cities.getCount() > 0 && "Berlin".equals(((Geo) cities.getItemAtPosition(0)).name));
        // Cities of Germany: position 0 is Berlin, position 1 Munich.
        cities.setSelection(1);
        ok();
        until(() -> text(R.id.editCityView).equals("Munich"));

        JsonObject me = me();
        assertEquals("Marina", me.get("name").getAsString());
        assertEquals(30, me.get("age").getAsInt());
        assertEquals("Munich", me.getAsJsonObject("city").get("name").getAsString());

        // The search range follows the new age (a woman of 30: 27-35) once the screen is left,
        // and the search by city takes the new city.
        menu(MENU_SETTINGS, Fragment.class);
        // The stored search city is keyed by user id and defaults to 0 when absent.
        assertEquals(me.getAsJsonObject("city").get("id").getAsInt(),
                PreferenceManager.getDefaultSharedPreferences(app()).getInt("city_id" + app().getCurrentUserId(), 0));
        menu(MENU_PROFILE, ProfileFragment.class);
        openEditTab();
        // The range label shows the bounds computed for the new age and gender.
        assertEquals("Возраст 27 — 35", text(R.id.ageView));
    }

    @Test
    public void nameTakesOnlyLettersAndAtLeastThree() throws Exception {
        openProfile();
        openEditTab();
        main.findViewById(R.id.editNameButton).performClick();
        // A digit makes the whole input rejected, leaving the field empty.
        dialog().getInputEditText().setText("Ol9");
        assertEquals("", dialog().getInputEditText().getText().toString());
        // Letters only, but two are fewer than the three required.
        dialog().getInputEditText().setText("Ol");
        ok();
        assertEquals(app().getString(R.string.inputName), ShadowToast.getTextOfLatestToast());
        assertEquals("Olesya", text(R.id.editProfileNameView));
        // The rejected name changes nothing, on screen or on the server.
        assertEquals("Olesya", me().get("name").getAsString());
    }

    @Test
    public void searchPreferencesAreKept() {
        openProfile();
        openEditTab();
        Spinner seek = (Spinner) main.findViewById(R.id.spinner);
        // A new account starts with the first search option.
        assertEquals(0, seek.getSelectedItemPosition());
        seek.setSelection(1);
        ((CheckBox) main.findViewById(R.id.checkBox)).performClick();
        // Lets delayed saves run before the screen is left.
        settle();

        menu(MENU_SETTINGS, Fragment.class);
        menu(MENU_PROFILE, ProfileFragment.class);
        openEditTab();
        // Both choices survive leaving and reopening the profile.
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
    }
}
