/*
 * Drives the app's messaging screens end to end under Robolectric. Each test first creates
 * accounts and data straight on the server through http(). It then stores a session with
 * useSession and builds activities or services. Finally it clicks views and polls with until()
 * until the screen and a fresh server read agree. The helpers find list rows by their text, pick
 * started intents of one class from the shadow queues, and add OkHttp interceptors that fail
 * matching requests to act as a lost network. Interceptors added with offline() stay on the app's
 * client until the test removes them, and the failed counter and mainScreen are per-test instance
 * state.
 */
package ru.raldevan.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Interceptor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import ru.raldevan.android.Activities.DialogActivity_;
import ru.raldevan.android.Activities.FastSpeak.FastSpeakActivity;
import ru.raldevan.android.Activities.FastSpeak.FastSpeakPremiumActivity;
import ru.raldevan.android.Activities.FastSpeak.FastSpeakService;
import ru.raldevan.android.Activities.Helper.Anonym_;
import ru.raldevan.android.Activities.NewUserActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Anonym.Anonym;
import ru.raldevan.android.Api.Model.Dialog.Message;
import ru.raldevan.android.Cache.CacheOfflineHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18-21: the thread list, the chat (DialogActivity and DialogFragment), anonymous posts and
 * fast speak, run from the main screen against stubs/server.
 */
public class ChatJobsTest extends AppTest {

    /** A call to the server as the given session (setup and server-side checks). */
    static String http(String method, String path, String token, String form) throws Exception {
        // The token always goes in the query string, joined with '&' when the path already has a
        // query (as in '/thread/messages?type=1&...') and with '?' otherwise; account() passes an
        // empty token for its sign-in call.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + (path.contains("?") ? "&" : "?") + "token=" + token).openConnection();
        c.setRequestMethod(method);
        // A null form means no body; otherwise the form is written as given in UTF-8, so callers
        // encode values themselves, as send() and the post texts do with URLEncoder.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        // Status 400 and above reads the error stream, so a refused call returns its body instead
        // of throwing, and the tests can search that text too.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes one token of the whole stream; an empty body has no token and
        // gives an empty string.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return s.hasNext() ? s.next() : ""; }
    }

    /** A new account made by a first social sign-in: {token, id}; named when name is given. */
    static String[] account(String name) throws Exception {
        // A random UUID as the vk access_token makes each call a sign-in the server has not seen,
        // and the answer's data object carries token and user_id.
        JsonObject d = JsonParser.parseString(http("POST", "/auth", "", "method=vk&access_token=" + UUID.randomUUID())).getAsJsonObject().getAsJsonObject("data");
        String[] acc = {d.get("token").getAsString(), d.get("user_id").getAsString()};
        // The name goes into the form unencoded; the tests pass only letters and digits.
        if (name != null) http("POST", "/user", acc[0], "name=" + name);
        return acc;
    }

    /**
     * from is the {token, id} pair from account(); the text is URL-encoded in the query and the
     * recipient id goes in the form body.
     */
    static void send(String[] from, String toId, String text) throws Exception {
        http("POST", "/thread/messages?type=1&message=" + URLEncoder.encode(text, "UTF-8"), from[0], "id=" + toId);
    }

    /**
     * Set by main() or directly by a test that needs an intent on the main screen; closeMainScreen
     * tears it down.
     */
    private ActivityController<MainFragmentActivity_> mainScreen;

    /** The app keeps its message screens in static fields; each test starts with a new main screen. */
    @After
    public void closeMainScreen() {
        // Runs pause, stop and destroy in lifecycle order; tests that never open the main screen
        // leave it null, and nothing runs.
        if (mainScreen != null) mainScreen.pause().stop().destroy();
    }

    MainFragmentActivity_ main() {
        // setup() runs create, start, resume and the first layout; the controller is kept in
        // mainScreen for the teardown.
        MainFragmentActivity_ main = (mainScreen = Robolectric.buildActivity(MainFragmentActivity_.class).setup()).get();
        // Waits until both sticker entries exist in the offline cache, so tests that open the
        // sticker panel later find its pages filled.
        until(() -> CacheOfflineHelper.get("stickers_available") != null && CacheOfflineHelper.get("sticker_cats") != null);
        return main;
    }

    /** The child of a list (RecyclerView, ListView, GridView) that shows the text, or null. */
    static View row(ViewGroup list, String text) {
        // Only direct children are checked, each searched in depth by has(); a RecyclerView or
        // ListView holds only the rows laid out now, so callers scroll and poll.
        for (int i = 0; i < list.getChildCount(); i++)
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static boolean has(View v, String text) {
        // Matches by substring on the whole text, spans included, so a search term must be
        // specific enough not to hit a longer text in another row.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The next intent of the queue (started activities or services) for the class; others are dropped. */
    static Intent next(Callable<Intent> queue, Class<?> cls) throws Exception {
        // Each call of queue removes one intent, so intents of other classes skipped here are gone
        // for later calls; an empty queue returns null and ends the loop.
        for (Intent i = queue.call(); i != null; i = queue.call())
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    static void clickItem(AdapterView<?> list, View item) {
        // The position comes from the list for that view, so the click reports the adapter row the
        // view shows, whichever child it is.
        int p = list.getPositionForView(item);
        list.performItemClick(item, p, list.getItemIdAtPosition(p));
    }

    /**
     * Counts the requests refused by any interceptor from offline(); tests poll it to know a
     * refusal has happened.
     */
    int failed;

    /** Fails the app's requests whose method and URL match (a network failure), counted in failed; remove it again. */
    Interceptor offline(String method, String urlPattern) {
        // String.matches must match the whole URL, query included, which is why callers' patterns
        // start and end with .*.
        Interceptor i = chain -> {
            if (chain.request().method().equals(method) && chain.request().urlString().matches(urlPattern)) {
                failed++;
                // The IOException reaches the app as a network failure of that call; the request
                // never goes out.
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        };
        // Added to the app's own OkHttp client, so it applies to every matching app call until the
        // test removes it.
        app().getOkHttpClient().interceptors().add(i);
        return i;
    }

    /** Scrolls the list to its end (or back a little when there) until it holds the texts. */
    static void scrollUntilShown(ListView list, Set<String> texts) {
        // seen collects across polls, so texts loaded earlier still count after they scroll out.
        Set<String> seen = new HashSet<>();
        until(() -> {
            // A huge positive step jumps toward the end to trigger the next page; at the end, a
            // small step back lets the next poll scroll forward again, so the end is reached again
            // and again.
            list.smoothScrollBy(list.canScrollVertically(1) ? 100000 : -300, 10);
            // getItemAtPosition reads the adapter, not the views, so every loaded Anonym counts
            // whether or not its row is laid out.
            for (int i = 0; i < list.getCount(); i++)
                if (list.getItemAtPosition(i) instanceof Anonym) seen.add(((Anonym) list.getItemAtPosition(i)).text);
            return seen.containsAll(texts);
        });
    }

    @Test
    public void threadListOpensMarksReadAndDeletes() throws Exception {
        String[] me = account(null), zoe = account("Zoe");
        // Sixteen senders, Pg10 to Pg25, each in a thread of its own; with zoe's that makes the 17
        // threads the later comment counts.
        for (int i = 10; i < 26; i++) {
            send(account("Pg" + i), me[1], "page test");
            server.shiftClock(1);  // the newest thread comes first
        }
        // zoe writes after all the clock shifts, so her thread is the newest and comes first.
        send(zoe, me[1], "Hi from Zoe 0:) :))");
        // The session is stored only once all server data exists, so the first load of the screens
        // sees all of it.
        useSession(me[0], me[1]);
        MainFragmentActivity_ main = main();
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        // Menu position 4 opens the thread list that the wait below looks for.
        menu.performItemClick(null, 4, 4);
        final RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda keep the view it found; the RecyclerView exists
        // only once the fragment is shown.
        until(() -> (list[0] = (RecyclerView) main.findViewById(R.id.recyclerView)) != null && row(list[0], "Zoe") != null);
        // Before any click, the server still lists zoe's message as unread, so the later read
        // check has something to change.
        assertTrue(http("GET", "/user/threads?filter=unread", me[0], null).contains("Hi from Zoe"));
        // one smiley each for "0:)" and ":))", none for the ":)" inside them
        TextView last = (TextView) row(list[0], "Zoe").findViewById(R.id.messagesTextView);
        assertEquals(2, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

        // 17 threads, 15 a page: scrolling to the end loads the next page, with the oldest thread
        until(() -> {
            // A small scroll up and back makes fresh scroll events on each poll, even when the
            // list already sits at its end, so the end-of-list load gets another chance.
            list[0].scrollBy(0, -50);
            list[0].scrollBy(0, 50);
            // The item count grows when a page arrives, so each poll jumps to the current last
            // item.
            list[0].scrollToPosition(list[0].getAdapter().getItemCount() - 1);
            return row(list[0], "Pg10") != null;
        });
        // Back to the top so zoe's row, the newest, is laid out again for the clicks below.
        list[0].scrollToPosition(0);
        until(() -> row(list[0], "Zoe") != null);

        row(list[0], "Zoe").performClick();
        // getNextStartedActivity takes the intent off the queue; the chat screen is not built,
        // only its intent is checked.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(zoe[1], chat.getStringExtra("user_id"));
        // The chat activity is never built, so the read mark must come from the click on the list.
        until(() -> !http("GET", "/user/threads?filter=unread", me[0], null).contains("Hi from Zoe"));

        // A long click opens a MaterialDialog; its positive button deletes, and the wait checks
        // both the row and the server's thread list.
        row(list[0], "Zoe").performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> row(list[0], "Zoe") == null && !http("GET", "/user/threads", me[0], null).contains("Hi from Zoe"));
    }

    /**
     * The first 50 messages of the thread with withId, as me sees them; tests search the raw JSON
     * text.
     */
    static String thread(String[] me, String withId) throws Exception {
        return http("GET", "/thread/messages?limit=50&offset=0&id=" + withId, me[0], null);
    }

    @Test
    public void chatFromProfileSendsTextStickerGiftAndAsksName() throws Exception {
        String[] me = account(null);
        useSession(me[0], me[1]);
        main();
        // User 1 is an existing user on the server; main() ran first so the sticker data and the
        // session's shared state are loaded.
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class, new Intent().putExtra("user_id", "1")).setup().get();
        View write = profile.findViewById(R.id.profileWriteMessageButton);
        // The write button gets its listener only after the profile loads, hence the wait before
        // the click.
        until(() -> shadowOf(write).getOnClickListener() != null);
        write.performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The intent the profile started is built into a real DialogActivity_, so the chat gets
        // the extras the profile put in.
        DialogActivity_ chat = Robolectric.buildActivity(DialogActivity_.class, next).setup().get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);

        // the name form: a short name is refused, a good one saved
        EditText name = (EditText) chat.findViewById(R.id.name);
        // Two letters are refused: the toast shows the inputName text and the form stays.
        name.setText("Al");
        chat.findViewById(R.id.save).performClick();
        assertEquals(chat.getString(R.string.inputName), ShadowToast.getTextOfLatestToast());
        name.setText("Alina");
        chat.findViewById(R.id.save).performClick();
        // The name form leaves the layout once saved, which findViewById returning null shows; the
        // server read then confirms the saved name.
        until(() -> chat.findViewById(R.id.name) == null);
        assertTrue(http("GET", "/user?id=" + me[1], me[0], null).contains("\"Alina\""));

        ((EditText) chat.findViewById(R.id.messageInputView)).setText("Hello Anna");
        chat.findViewById(R.id.sendButton).performClick();
        // Waits until both the server thread and the chat list show the message.
        until(() -> thread(me, "1").contains("Hello Anna") && row(list, "Hello Anna") != null);

        chat.findViewById(R.id.addButton).performClick();
        // isShown needs the view and all its parents visible, so the attach panel must really be
        // open.
        assertTrue(chat.findViewById(R.id.attachView).isShown());
        ViewGroup pager = (ViewGroup) chat.findViewById(R.id.viewPager);
        // The pager's first page is an AdapterView of stickers; the wait covers both the page
        // being added and its adapter being filled.
        until(() -> pager.getChildCount() > 0 && ((AdapterView<?>) pager.getChildAt(0)).getCount() > 0);
        AdapterView<?> stickers = (AdapterView<?>) pager.getChildAt(0);
        stickers.performItemClick(null, 0, 0);
        // The sent sticker shows in the thread JSON by its name, and the check looks only for that
        // text.
        until(() -> thread(me, "1").contains("sticker-cats-1-big"));

        chat.findViewById(R.id.sendGift).performClick();
        // The gift dialog is the latest dialog shown; picking its first gift must close it and put
        // a message of type 10 in the thread.
        Dialog gifts = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = (AdapterView<?>) gifts.findViewById(R.id.gridView1);
        until(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0);
        until(() -> !gifts.isShowing() && thread(me, "1").contains("\"type\":10"));
    }

    @Test
    public void chatRefusalsOpenPopularUserBuyCoinsAndCaptcha() throws Exception {
        // The account has a name, so no name form stands in the way of sending.
        String[] me = account("Lea");
        useSession(me[0], me[1]);
        // her profile not loaded (the request failed): the refusal still opens the popular-user screen
        Interceptor noProfile = offline("GET", ".*/user\\?(.*&)?id=3(&.*)?");
        // Built while the interceptor is in place, so this screen's load of user 3 fails.
        DialogActivity_ unnamed = Robolectric.buildActivity(DialogActivity_.class, new Intent().putExtra("user_id", "3")).setup().get();
        ((EditText) unnamed.findViewById(R.id.messageInputView)).setText("Hi Olga");
        unnamed.findViewById(R.id.sendButton).performClick();
        until(() -> shadowOf(unnamed).peekNextStartedActivity() != null);
        // The started intent still carries user_id 3 though the profile never loaded;
        // getNextStartedActivity also removes it from the queue.
        assertEquals("3", shadowOf(unnamed).getNextStartedActivity().getStringExtra("user_id"));
        // Removed before the second screen, so that one loads the profile.
        app().getOkHttpClient().interceptors().remove(noProfile);

        DialogActivity_ olga = Robolectric.buildActivity(DialogActivity_.class, new Intent().putExtra("user_id", "3")).setup().get();
        // The toolbar title fills only when the profile arrives, so the send below happens with
        // the profile known.
        until(() -> ((TextView) olga.findViewById(R.id.titleToolbar)).getText().length() > 0);
        ((EditText) olga.findViewById(R.id.messageInputView)).setText("Hi Olga");
        olga.findViewById(R.id.sendButton).performClick();
        until(() -> shadowOf(olga).peekNextStartedActivity() != null);
        Intent popular = shadowOf(olga).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), popular.getComponent().getClassName());
        // This time the title in the intent comes from the loaded profile of user 3.
        assertEquals("Olga, 31", popular.getStringExtra("title"));

        for (int i = 0; i < 3; i++) send(me, account(null)[1], "hi");  // 30 welcome coins spent on 3 new contacts
        // User 2 is one more new contact after the coins ran out: the send must bring up the
        // coins_no_coins dialog instead of going out.
        DialogActivity_ maria = Robolectric.buildActivity(DialogActivity_.class, new Intent().putExtra("user_id", "2")).setup().get();
        ((EditText) maria.findViewById(R.id.messageInputView)).setText("Hi Maria");
        maria.findViewById(R.id.sendButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(maria.getString(R.string.coins_no_coins), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The refused message never reached the server.
        assertFalse(thread(me, "2").contains("Hi Maria"));

        // 100 coins added on the server, so the next refusal is not about coins.
        http("POST", "/user/coins", me[0], "add=100");
        for (int i = 0; i < 2; i++) send(me, account(null)[1], "hi");  // the 5th new contact: the next asks a captcha
        ((EditText) maria.findViewById(R.id.messageInputView)).setText("Hi Maria");
        maria.findViewById(R.id.sendButton).performClick();
        // With coins at hand, the captcha dialog appears under its tag instead, and again nothing
        // is sent.
        until(() -> maria.getSupportFragmentManager().findFragmentByTag("CaptchaFragmentDialog") != null);
        assertFalse(thread(me, "2").contains("Hi Maria"));
    }

    @Test
    public void chatInMainScreenSendsAndRefreshesOnDialogBroadcast() throws Exception {
        String[] me = account("Max"), eva = account("Eva");
        useSession(me[0], me[1]);
        // The ACTION_DIALOG intent with user_id opens the chat inside the main screen; mainScreen
        // is set directly, so the teardown still runs.
        mainScreen = Robolectric.buildActivity(MainFragmentActivity_.class,
                new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", eva[1])).setup();
        MainFragmentActivity_ main = mainScreen.get();
        // The send button exists only once the chat fragment is in place.
        until(() -> main.findViewById(R.id.send_messageButton) != null);
        ListView list = (ListView) main.findViewById(R.id.listView);
        ((EditText) main.findViewById(R.id.messageInputView)).setText("Hi Eva");
        main.findViewById(R.id.send_messageButton).performClick();
        until(() -> thread(me, eva[1]).contains("Hi Eva") && row(list, "Hi Eva") != null);

        // a send the network loses leaves the list again
        Interceptor lost = offline("POST", ".*/thread/messages.*");
        // The count before the send; the next assert runs with no looper idling, so the row is
        // added at once on click, before the request fails.
        int count = list.getAdapter().getCount();
        ((EditText) main.findViewById(R.id.messageInputView)).setText("Lost");
        main.findViewById(R.id.send_messageButton).performClick();
        assertEquals(count + 1, list.getAdapter().getCount());
        // Once the refused POST is reported, the list returns to its earlier size.
        until(() -> list.getAdapter().getCount() == count);
        app().getOkHttpClient().interceptors().remove(lost);

        send(eva, me[1], "Hi Max");
        // Checked right after the server send with no refresh, so the row is absent; only the
        // broadcast below brings it.
        assertNull(row(list, "Hi Max"));
        app().sendBroadcast(new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", eva[1]));
        until(() -> row(list, "Hi Max") != null);
    }

    @Test
    public void chatInMainScreenShowsAGiftSentAfterOlderPages() throws Exception {
        String[] me = account("Kim"), ben = account("Ben");
        // Thirty messages, b10 to b39.
        for (int i = 10; i < 40; i++) send(ben, me[1], "b" + i);
        useSession(me[0], me[1]);
        mainScreen = Robolectric.buildActivity(MainFragmentActivity_.class,
                new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", ben[1])).setup();
        MainFragmentActivity_ main = mainScreen.get();
        // The first load shows 25 of the 30.
        until(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getCount() == 25);
        ListView list = (ListView) main.findViewById(R.id.listView);
        until(() -> {
            list.smoothScrollBy(-100000, 10);  // the top loads the 5 older messages
            return list.getCount() == 30;
        });
        main.findViewById(R.id.sendGift).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        // The gift must land at the end after older pages were put in front: the item at the last
        // position must be of type 10.
        AdapterView<?> grid = (AdapterView<?>) gifts.findViewById(R.id.gridView1);
        until(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0);
        until(() -> !gifts.isShowing() && ((Message) list.getItemAtPosition(list.getCount() - 1)).type == 10);
    }

    @Test
    public void chatInMainScreenSendsPopularUserToNewUserScreen() throws Exception {
        String[] ned = account("Ned");
        useSession(ned[0], ned[1]);
        mainScreen = Robolectric.buildActivity(MainFragmentActivity_.class,
                new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", "3")).setup();
        MainFragmentActivity_ main = mainScreen.get();
        // Waits for user 3's name in the title, so the send happens with her profile loaded.
        until(() -> main.findViewById(R.id.title) != null && ((TextView) main.findViewById(R.id.title)).getText().toString().startsWith("Olga"));
        ListView list = (ListView) main.findViewById(R.id.listView);
        ((EditText) main.findViewById(R.id.messageInputView)).setText("Hi Olga");
        main.findViewById(R.id.send_messageButton).performClick();
        final Intent[] started = new Intent[1];
        // Read from the application's queue of started activities; intents of other classes there
        // are dropped.
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedActivity, NewUserActivity.class)) != null);
        assertEquals("Olga, 31", started[0].getStringExtra("title"));
        // The refused message leaves the chat list again.
        until(() -> row(list, "Hi Olga") == null);
    }

    /**
     * Opens menu position 4, waits until the tab strip's first child holds two tabs, then clicks
     * the second.
     */
    static void anonymousTab(MainFragmentActivity_ main) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 4, 4);
        // The casts assume the tab view's first child is a ViewGroup whose children are the tabs.
        until(() -> main.findViewById(R.id.tab) != null && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0)).getChildCount() == 2);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void anonymousPostsAndCommentsPageOnScrollAfterAFailedPage() throws Exception {
        String[] me = account("Uma");
        Set<String> posts = new HashSet<>(), comments = new HashSet<>();
        String newest = null;
        // 31 posts, Page post 10 to 40, each ending with the account id so they differ from other
        // accounts' posts; newest ends up holding the last one posted.
        for (int i = 10; i < 41; i++) {
            posts.add(newest = "Page post " + i + " " + me[1]);
            http("POST", "/post", me[0], "text=" + URLEncoder.encode(newest, "UTF-8"));
        }
        // The single item at offset 0 is taken as the newest post, and the 16 comments go on it.
        String postId = JsonParser.parseString(http("GET", "/post?limit=1&offset=0", me[0], null)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        for (int i = 10; i < 26; i++) {
            comments.add("Comment " + i);
            http("POST", "/post/comments", me[0], "post_id=" + postId + "&text=Comment+" + i);
        }
        useSession(me[0], me[1]);
        MainFragmentActivity_ main = main();
        anonymousTab(main);
        until(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getCount() == 15);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // 31 posts, 15 a page: the second page fails once, then comes at the next end, none skipped
        Interceptor secondPage = offline("GET", ".*/post\\?.*offset=15.*");
        // Scrolls until the interceptor has refused at least one request.
        until(() -> {
            list.smoothScrollBy(list.canScrollVertically(1) ? 100000 : -300, 10);
            return failed > 0;
        });
        // A second of looper time lets any delayed work run; the list must still hold only the
        // first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(15, list.getCount());
        app().getOkHttpClient().interceptors().remove(secondPage);
        // With the network back, scrolling must bring all 31 posts.
        scrollUntilShown(list, posts);

        // the newest post's 16 comments, 15 a page: scrolling down loads the last
        for (int p = 0; p < list.getCount(); p++)
            if (newest.equals(((Anonym) list.getItemAtPosition(p)).text)) list.performItemClick(null, p, list.getItemIdAtPosition(p));
        // The send button shows that the comment screen is open; its list uses the same listView
        // id.
        until(() -> main.findViewById(R.id.send) != null);
        scrollUntilShown((ListView) main.findViewById(R.id.listView), comments);
    }

    @Test
    public void anonymousPostsHelpNewPostCommentAndLike() throws Exception {
        String[] me = account("Ann");
        useSession(me[0], me[1]);
        MainFragmentActivity_ main = main();
        anonymousTab(main);
        // the help waits a second: leaving the screen before puts it off to the next visit
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(shadowOf(app())::getNextStartedActivity, Anonym_.class));
        anonymousTab(main);  // the screen comes back on the anonymous tab: it is chosen anew
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
        final Intent[] started = new Intent[1];
        // Once the tab is chosen again, Anonym_ is started on the application's queue.
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedActivity, Anonym_.class)) != null);
        Intent help = started[0];
        Anonym_ overlay = Robolectric.buildActivity(Anonym_.class, help).setup().get();
        overlay.findViewById(R.id.accept).performClick();
        // Accepting closes the help screen.
        assertTrue(overlay.isFinishing());

        main.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Short");  // 5 letters: refused
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal shows as the input's error text, and the dialog stays open for a second try.
        assertEquals(main.getString(R.string.inputMessage), dialog.getInputEditText().getError().toString());
        String post = "Who wants coffee " + me[1];
        dialog.getInputEditText().setText(post);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ListView posts = (ListView) main.findViewById(R.id.listView);
        until(() -> row(posts, post) != null);
        // The refused short text never reached the server.
        assertFalse(http("GET", "/post?limit=100&offset=0", me[0], null).contains("Short"));

        clickItem(posts, row(posts, post));
        until(() -> main.findViewById(R.id.send) != null);
        // The comment screen shows the post's text.
        assertEquals(post, ((TextView) main.findViewById(R.id.text)).getText().toString());
        ((EditText) main.findViewById(R.id.editText)).setText("Me too");
        main.findViewById(R.id.send).performClick();
        ListView comments = (ListView) main.findViewById(R.id.listView);
        until(() -> row(comments, "Me too") != null);
        main.findViewById(R.id.like).performClick();
        // The like count shows 1 at once, before the server answers.
        assertEquals("1", ((TextView) main.findViewById(R.id.like)).getText().toString());
        // Matches the JSON text right after the post's text, so the check needs the server to give
        // comments_total then like_total in that order, both 1.
        until(() -> http("GET", "/post?limit=100&offset=0", me[0], null).contains(post + "\",\"comments_total\":1,\"like_total\":1"));
    }

    @Test
    public void fastSpeakAsksOnceSendsAndWaits() throws Exception {
        String[] me = account("Leo");
        useSession(me[0], me[1]);
        MainFragmentActivity_ main = main();
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 4, 4);
        final Intent[] started = new Intent[1];
        // Opening menu position 4 starts FastSpeakService; the test runs that service itself with
        // start id 1.
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedService, FastSpeakService.class)) != null);
        Intent start = started[0];
        Robolectric.buildService(FastSpeakService.class, start).create().startCommand(0, 1);
        // The service then starts FastSpeakPremiumActivity with the question.
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedActivity, FastSpeakPremiumActivity.class)) != null);
        Intent ask = started[0];
        FastSpeakPremiumActivity fs = Robolectric.buildActivity(FastSpeakPremiumActivity.class, ask).setup().get();
        TextView question = (TextView) fs.findViewById(R.id.textFastSpeak);
        String first = question.getText().toString();
        fs.findViewById(R.id.buttonFastSpeakAnyQuestion).performClick();
        String chosen = question.getText().toString();
        // The any-question button must change the shown question.
        assertNotEquals(first, chosen);
        // a failed send brings the screen back with an error, and the next send goes
        Interceptor lost = offline("POST", ".*/thread/fastspeak.*");
        fs.findViewById(R.id.buttonFastSpeak).performClick();
        until(() -> fs.getString(R.string.errorRetrying).equals(ShadowToast.getTextOfLatestToast()));
        // No animation remains on the background or the layout after the failure.
        assertNull(fs.findViewById(R.id.background).getAnimation());
        assertNull(fs.findViewById(R.id.layout).getAnimation());
        assertFalse(fs.isFinishing());
        app().getOkHttpClient().interceptors().remove(lost);
        fs.findViewById(R.id.buttonFastSpeak).performClick();
        // Finishing means the send went through; the thread list must then hold the chosen
        // question.
        until(fs::isFinishing);
        assertTrue(http("GET", "/user/threads", me[0], null).contains(chosen));

        // The same start intent again with start id 2, run through onStartCommand.
        FastSpeakService again = Robolectric.buildService(FastSpeakService.class, start).create().startCommand(0, 2).get();
        assertTrue(shadowOf(again).isStoppedBySelf());  // asked again only 48 hours after a send
    }

    @Test
    public void paidFastSpeakFromItsThreadNeedsCoinsThenChargesService12() throws Exception {
        String[] me = account("Ian");
        http("POST", "/thread/fastspeak", me[0], "message=Coffee+or+tea%3F");  // 30 coins + 5 bonus of the day
        useSession(me[0], me[1]);
        MainFragmentActivity_ main = main();
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 4, 4);
        final RecyclerView[] list = new RecyclerView[1];
        // The fast-speak thread shows in the list by its question text.
        until(() -> (list[0] = (RecyclerView) main.findViewById(R.id.recyclerView)) != null && row(list[0], "Coffee or tea?") != null);
        row(list[0], "Coffee or tea?").performClick();  // a fast-speak thread: its help offers the paid variant
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.button).performClick();
        final Intent[] started = new Intent[1];
        // Only a FastSpeakService intent with isVip true counts; others are dropped by next().
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedService, FastSpeakService.class)) != null && started[0].getBooleanExtra("isVip", false));
        Robolectric.buildService(FastSpeakService.class, started[0]).create().startCommand(0, 1);
        until(() -> (started[0] = next(shadowOf(app())::getNextStartedActivity, FastSpeakActivity.class)) != null);
        Intent ask = started[0];
        FastSpeakActivity fs = Robolectric.buildActivity(FastSpeakActivity.class, ask).setup().get();
        fs.findViewById(R.id.buttonFastSpeak).performClick();  // 35 coins, it costs 40
        // With too few coins, the getCoinsDialog fragment shows and the screen stays open.
        until(() -> fs.getSupportFragmentManager().findFragmentByTag("getCoinsDialog") != null);

        http("POST", "/user/coins", me[0], "add=50");
        // useSession again reloads the profile after the server change.
        useSession(me[0], me[1]);
        String chosen = ((TextView) fs.findViewById(R.id.textFastSpeak)).getText().toString();
        fs.findViewById(R.id.buttonFastSpeak).performClick();
        until(fs::isFinishing);
        // 35 + 50 - 40 = 45 coins left on the server, the 40 charged for the paid send.
        assertTrue(http("GET", "/counters", me[0], null).contains("\"coins\":\"45\""));
        assertTrue(http("GET", "/user/threads", me[0], null).contains(chosen));
    }

    @Test
    public void chatLoadsOlderPagesOnScrollUp() throws Exception {
        String[] me = account("Roy"), tia = account("Tia");
        // tia sends m10 to m39, 30 messages.
        for (int i = 10; i < 40; i++) send(tia, me[1], "m" + i);
        useSession(me[0], me[1]);
        DialogActivity_ chat = Robolectric.buildActivity(DialogActivity_.class, new Intent().putExtra("user_id", tia[1])).setup().get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        // 30 messages, 25 a page: scrolling up loads the older ones, none missing
        Set<String> seen = new HashSet<>();
        final int[] dir = {-1};
        until(() -> {
            // Turns around at either end, so the list keeps moving and the top can trigger a load
            // again.
            if (!list.canScrollVertically(dir[0])) dir[0] = -dir[0];
            list.scrollBy(0, dir[0] * 300);
            // Collects every message seen on any poll, since the RecyclerView holds only the rows
            // laid out.
            for (int i = 10; i < 40; i++) if (row(list, "m" + i) != null) seen.add("m" + i);
            return seen.size() == 30;
        });
    }
}
