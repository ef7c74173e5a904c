/*
 * Robolectric tests that drive the app's coin wallet, its premium price screens, and the free-coin
 * and bonus paths against the test server. They check what each payment way sends out (pay URLs,
 * SMS text, orders) and what the server then holds for the user. Each test first registers a fresh
 * account with newAccount, so coins, prefs and premium start from a known state (the asserts
 * expect 30 coins). It then builds the main screen and moves through it by menu index. All helpers
 * share the main looper: most steps idle it or advance its clock, so posted and delayed work runs
 * before the next assertion.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Objects;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Activities.Gateway.Coins.CheckingStatusActivity;
import ru.raldevan.android.Activities.Gateway.PremiumCoinsActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Activities.BuyPremiumSmsActivity;
import ru.raldevan.android.Activities.Gateway.PremiumPremiumCoinsActivity;
import ru.raldevan.android.Activities.NewUserActivity;
import ru.raldevan.android.Activities.OfferActivity;
import ru.raldevan.android.Api.Model.Dialog.DataDialog;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.PremiumSaleDialog;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.OffersFragment;
import ru.raldevan.android.Fragment.PremiumFragment;
import ru.raldevan.android.Fragment.PremiumWebFragment;
import ru.raldevan.android.Fragment.WalletFragment;
import ru.raldevan.android.Helper.BonusHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 24-26: the wallet and its three ways to pay, premium, and free coins and premium. Every
 * payment host answers unpaid; only these tests mark an order or the billing stand-in paid.
 */
public class CoinsJobsTest extends AppTest {

    /**
     * Runs after each test. InAppBillingService.paid is static and the SMS shadow belongs to the
     * shared default SmsManager, so without this reset a test that set paid or sent an SMS would
     * spoil the next test's unpaid or null checks.
     */
    @After
    public void unpaid() {
        InAppBillingService.paid = false;
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** A new account (its own coins, prefs and premium), signed in as the app stores a session. */
    private void newAccount() {
        // The random 8-character UUID suffix makes each email unique, so every test registers a
        // new account rather than one made earlier.
        final String email = "coins" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // A one-element array lets the anonymous callback hand back its result, since locals
        // captured by inner classes must be effectively final; waitFor then polls it until the
        // asynchronous register call answers.
        final UserLogin[] answer = new UserLogin[1];
        app().getApiService().register(email, "Coiner", null, "pass1234", "m", "30", null, null,
                email, null, null, new Callback<UserLogin>() {
                    @Override public void success(UserLogin u, Response response) { answer[0] = u; }
                    // Rethrows the Retrofit error rather than leaving answer[0] null for waitFor
                    // to poll.
                    @Override public void failure(RetrofitError error) { throw error; }
                });
        waitFor(() -> answer[0] != null);
        signIn(email, "pass1234");
    }

    private MainFragmentActivity_ mainScreen() {
        // setup() runs create, start and resume. The wait then holds until a fragment sits in
        // content_frame, and settled() drops any starts made so far, so later
        // getNextStartedActivity checks see only what the test itself triggers.
        MainFragmentActivity_ main = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        waitFor(() -> shown(main) != null);
        settled();
        return main;
    }

    /** Lets the first start's delayed help screen open, and forgets what was started so far. */
    private void settled() {
        // Advancing the main looper's clock by two seconds runs every post that falls due within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After this, the next peek or get of a started activity returns only starts made from
        // this point on.
        shadowOf(app()).clearNextStartedActivities();
    }

    private static Fragment shown(MainFragmentActivity_ main) {
        // The screen's current page is the fragment in content_frame; this is null until the first
        // one is committed.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void menu(MainFragmentActivity_ main, int item) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, item, item);
        // idle() runs the fragment transaction the click posted, so shown() returns the new page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the buy button of a wallet pack and picks the payment way named in the chooser. */
    private void buyPack(MainFragmentActivity_ main, int pack, String way) {
        // Asks the grid adapter for a fresh view at position pack and clicks its buy button. In
        // the tests below, pack 1 by card loads a coins700 pay URL and pack 2 by Google adds 2100
        // coins.
        GridView grid = (GridView) shown(main).getView().findViewById(R.id.gridView);
        grid.getAdapter().getView(pack, null, grid).findViewById(R.id.buy).performClick();
        // The buy click opens a MaterialDialog that lists the payment ways; the latest dialog
        // shadow is that chooser.
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches on the item's toString, so way must equal the listed label exactly, such as
            // "Credit card", "Sms" or "Google wallet".
            if (way.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row matched the requested way.
        fail(way + " not offered");
    }

    /** Lets a status check poll until it has closed or opened its next screen. */
    private static void poll(Activity checking) {
        waitFor(() -> {
            // Each round advances the clock by one second, so the activity's scheduled status
            // requests run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Stops once the check is finishing, which means its result is set, or once it has
            // started its next screen; peek leaves that intent in place for the test to take.
            return checking.isFinishing() || shadowOf(checking).peekNextStartedActivity() != null;
        });
    }

    /** The signed-in user as the server has it now. */
    private User me() {
        final User[] me = new User[1];
        // Fetches the user from the server, so assertions on coins and premium see the server's
        // state and not the app's cached current user.
        app().getApiService().getUser("", new Callback<DataUser>() {
            @Override public void success(DataUser u, Response response) { me[0] = u.data; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> me[0] != null);
        return me[0];
    }

    // ---- job 24: wallet ----

    @Test
    public void walletCardPaymentPollsTheOrderAndEndsUnpaid() throws Exception {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        menu(main, 1);
        assertTrue(shown(main) instanceof WalletFragment);
        // Pack 1 paid by card replaces the wallet with the pay page, whose URL carries the session
        // token and the coins700 pack.
        buyPack(main, 1, "Credit card");
        assertTrue(shown(main) instanceof PremiumWebFragment);
        WebView web = (WebView) shown(main).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/pay/androidgeteway?token=" + app().getToken() + "&coins_purchase=coins700"));

        // The pay page's script asks to confirm a pack; yes starts the status check.
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        // Called through reflection because the bridge is typed only as Object here; this mimics
        // the page script calling the JS interface.
        bridge.getClass().getMethod("showPurchasepopup").invoke(bridge);
        // The confirm screen is started from main, so main's shadow holds its intent.
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyCoinsActivity.class.getName(), confirm.getComponent().getClassName());
        BuyCoinsActivity buy = Robolectric.buildActivity(BuyCoinsActivity.class, confirm).setup().get();
        assertEquals(app().getString(R.string.buy) + " 1600 " + app().getString(R.string.coins) + " ?", ((TextView) buy.findViewById(R.id.text)).getText().toString());
        buy.findViewById(R.id.yes).performClick();
        // Robolectric's separately built activities do not pass results back on their own, so the
        // confirm screen's result is handed to main here, and main then starts the status check.
        shadowOf(main).receiveResult(confirm, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckingStatusActivity.class.getName(), check.getComponent().getClassName());

        // Recording the last order id lets the test wait until the check has created its own
        // order.
        String before = server.lastOrderId();
        CheckingStatusActivity checking = Robolectric.buildActivity(CheckingStatusActivity.class, check).setup().get();
        // Waiting for a new order makes poll below observe the check against that order.
        waitFor(() -> !Objects.equals(server.lastOrderId(), before));
        poll(checking);
        assertTrue(checking.isFinishing());
        // No one marks the order paid, so the check closes with RESULT_CANCELED and starts no
        // success screen, and the balance stays at the new account's 30.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checking).getResultCode());
        assertNull(shadowOf(checking).getNextStartedActivity());
        assertEquals(30, (int) me().coins);

        // The pay page's congratulation closes it back to the wallet.
        bridge.getClass().getMethod("showCongPopup").invoke(bridge);
        // showCongPopup makes main start PremiumCoinsActivity, whose text names the 700-coin pack.
        Intent congrats = shadowOf(main).getNextStartedActivity();
        PremiumCoinsActivity done = Robolectric.buildActivity(PremiumCoinsActivity.class, congrats).setup().get();
        assertEquals("700 " + app().getString(R.string.coins), ((TextView) done.findViewById(R.id.text)).getText().toString());
        done.findViewById(R.id.accept).performClick();
        // Handing the done screen's result back to main makes main return to the wallet page.
        shadowOf(main).receiveResult(congrats, shadowOf(done).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof WalletFragment);
    }

    @Test
    public void walletSmsHandsTheServersCodeToTheSmsManager() {
        newAccount();
        // Telephony and a ready SIM are declared before the main screen starts, so the Sms way
        // runs on a device that reports it can send.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        MainFragmentActivity_ main = mainScreen();
        menu(main, 1);
        buyPack(main, 1, "Sms");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The send happens asynchronously after the chooser click, so the test waits for it to be
        // recorded.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("7132", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The text joins the pack code and the signed-in user's id: "RLD C700 " followed by the
        // id.
        assertEquals("RLD C700 " + RaldevanApp.getCurrentUser().id, sms.getLastSentTextMessageParams().getText());
        assertEquals(app().getString(R.string.thanksForPurchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletGoogleBillingSendsThePurchaseOnlyWhenTheStorePaid() {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        // Waits until the billing helper is set up and has no async operation running, so the
        // purchase click does not land while setup is still in flight.
        waitFor(() -> app().getBillingHelper().isSetup() && !app().getBillingHelper().getIabHelper().getAsyncInProgress());
        menu(main, 1);
        String before = server.lastOrderId();
        buyPack(main, 2, "Google wallet");
        shadowOf(Looper.getMainLooper()).idle();
        // With paid false, the purchase reports nothing, so the last order id is unchanged.
        assertEquals("the store answered unpaid: nothing is reported", before, server.lastOrderId());

        // The static flag makes the billing service answer paid for the next purchase; @After
        // resets it.
        InAppBillingService.paid = true;
        buyPack(main, 2, "Google wallet");
        waitFor(() -> !Objects.equals(server.lastOrderId(), before));
        // The server can't confirm the order without the store: the app says so.
        waitFor(() -> app().getString(R.string.errorRetrying).equals(ShadowToast.getTextOfLatestToast()));
        // The test marks the order paid itself, as the store would.
        assertTrue(server.setOrderPaid(server.lastOrderId()));
        // Pack 2 is worth 2100 coins, added to the starting 30, for 2130.
        assertEquals(30 + 2100, (int) me().coins);
    }

    @Test
    public void payPageFromGetInstanceKeepsItsBridgeToThePaySite() {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        // getInstance() builds the pay page without a pack, and switchContentStack shows it on
        // main.
        main.switchContentStack(PremiumWebFragment.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) shown(main).getView().findViewById(R.id.webView);
        // The URL starts with the test server's pay path and the session token.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/pay/androidgeteway?token=" + app().getToken()));

        // A link on the pay page leads to another site: that page gets no bridge; back on the pay site it has it again.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling onPageStarted directly simulates navigation; on a host other than the server,
        // the JSInterface bridge is removed.
        client.onPageStarted(web, "https://help.example.org/faq", null);
        assertNull(shadowOf(web).getJavascriptInterface("JSInterface"));
        // Returning to a URL under server.url() adds the bridge back.
        client.onPageStarted(web, server.url() + "/pay/done", null);
        assertNotNull(shadowOf(web).getJavascriptInterface("JSInterface"));
    }

    /** The people screen's buy dialog, open when the screen is recreated (rotation), closes: it has nothing to buy through; the screen opens it again. */
    @Test
    public void buyDialogOpenAtRotationCloses() {
        newAccount();
        // The controller is kept so that this same main screen can be recreated below.
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        until(() -> controller.get().findViewById(R.id.inTopButton) != null);
        PeopleJobsTest.openTopDialog(controller.get());
        // recreate() destroys and rebuilds the activity as a rotation does; the restored buy
        // dialog is expected to dismiss itself.
        controller.recreate();
        until(() -> controller.get().getSupportFragmentManager().findFragmentByTag(BuyServiceFragmentDialog.TAG) == null);
        // The retained people screen opens it again on the new main screen.
        PeopleJobsTest.openTopDialog(controller.get());
    }

    // ---- job 25: premium ----

    @Test
    public void premiumTabsFromThePriceListPayByCardSmsAndGoogle() throws Exception {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        menu(main, 0);
        assertTrue(shown(main) instanceof LandingPremiumFragment);
        shown(main).getView().findViewById(R.id.premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof PremiumFragment);
        ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.contentView);
        // The pager's adapter is set asynchronously, so the test waits for it before reading the
        // tabs.
        waitFor(() -> pager.getAdapter() != null);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(4, tabs.getCount());
        // Four tabs in this order: index 0 is card, 1 sms, 2 Google and 3 free.
        assertEquals("Card Sms Google Free", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2) + " " + tabs.getPageTitle(3));

        // Google: the store's titles and prices on the buttons; unpaid, nothing is reported.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the page's existing fragment, which gives access to its category
        // list of price buttons.
        ViewGroup google = (ViewGroup) ((Fragment) tabs.instantiateItem(pager, 2)).getView().findViewById(R.id.category);
        // Titles and prices come from the billing service's product details, which arrive
        // asynchronously.
        waitFor(() -> ((TextView) google.getChildAt(0)).getText().toString().equals("Premium, 1 month $9.99"));
        assertEquals("one month and one year", 2, google.getChildCount());
        String before = server.lastOrderId();
        google.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // paid is false, so the click reports no order.
        assertEquals(before, server.lastOrderId());

        // Sms: the price's number and text go to the SMS manager.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sms = (ViewGroup) ((Fragment) tabs.instantiateItem(pager, 1)).getView().findViewById(R.id.category);
        assertEquals("3 days, 99 RUB", ((TextView) sms.getChildAt(0)).getText().toString());
        sms.getChildAt(0).performClick();
        // The SMS text for the 3-day price is its price code followed by the user's id.
        assertEquals("RLD P3 " + RaldevanApp.getCurrentUser().id, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // Card (no saved card): the pay page for the price; its close() comes back to the tabs.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup card = (ViewGroup) ((Fragment) tabs.instantiateItem(pager, 0)).getView().findViewById(R.id.category);
        // Child 1 of the card list; with no saved card, its button opens the pay page for that
        // price.
        card.getChildAt(1).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof PremiumWebFragment);
        WebView web = (WebView) shown(main).getView().findViewById(R.id.webView);
        // The URL ends with the price id and a context that names the premium menu as the source.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&price=card_month&context=android:menu_premium"));
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        // close() called through the bridge returns from the pay page to the tabs.
        bridge.getClass().getMethod("close").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof PremiumFragment);
        assertFalse(me().isPremium());
    }

    @Test
    public void premiumCardCheckEndsUnpaidUnlessTheOrderIsPaid() {
        newAccount();
        // This is premium's own CheckingStatusActivity, a different class from the coins check of
        // the same name, given a price id.
        Intent check = new Intent(app(), ru.raldevan.android.Activities.Gateway.Premium.CheckingStatusActivity.class).putExtra("price_id", "card_month");
        Activity unpaid = Robolectric.buildActivity(ru.raldevan.android.Activities.Gateway.Premium.CheckingStatusActivity.class, check).setup().get();
        // First run: no order is paid, so the check ends canceled and returns the price id in its
        // result intent.
        poll(unpaid);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertEquals("card_month", shadowOf(unpaid).getResultIntent().getStringExtra("price_id"));
        assertFalse(me().isPremium());

        String before = server.lastOrderId();
        // Second run with the same intent; once its new order exists, the test marks it paid
        // before polling.
        Activity paid = Robolectric.buildActivity(ru.raldevan.android.Activities.Gateway.Premium.CheckingStatusActivity.class, check).setup().get();
        waitFor(() -> !Objects.equals(server.lastOrderId(), before));
        assertTrue(server.setOrderPaid(server.lastOrderId()));
        poll(paid);
        // When the order is paid, the check starts PremiumPremiumCoinsActivity instead of
        // finishing on its own.
        Intent done = shadowOf(paid).getNextStartedActivity();
        assertEquals(PremiumPremiumCoinsActivity.class.getName(), done.getComponent().getClassName());
        PremiumPremiumCoinsActivity screen = Robolectric.buildActivity(PremiumPremiumCoinsActivity.class, done).setup().get();
        screen.findViewById(R.id.accept).performClick();
        // Accepting the success screen and handing its result back makes the check finish with
        // RESULT_OK.
        shadowOf(paid).receiveResult(done, shadowOf(screen).getResultCode(), null);
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertTrue(me().isPremium());
    }

    @Test
    public void newUserOfferLeadsToPremiumOrAfterThreeClosesToThePremiumSms() {
        newAccount();
        // An offer intent for a user titled "Olga" with id "3", reused for every showing below.
        Intent offer = new Intent(app(), NewUserActivity.class).putExtra("title", "Olga").putExtra("user_id", "3");
        NewUserActivity first = Robolectric.buildActivity(NewUserActivity.class, offer).setup().get();
        assertEquals("Olga", ((TextView) first.findViewById(R.id.newTitle)).getText().toString());
        first.findViewById(R.id.premium).performClick();
        // Two seconds let the start that is delayed after the premium click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent premium = shadowOf(first).getNextStartedActivity();
        assertEquals("ru.raldevan.android.ACTION_PREMIUM", premium.getAction());
        // Built with the action intent, main opens PremiumFragment directly.
        MainFragmentActivity_ main = Robolectric.buildActivity(MainFragmentActivity_.class, premium).setup().get();
        waitFor(() -> shown(main) instanceof PremiumFragment);
        // Clears main's starts, so the application's next started activity can come only from the
        // offers closed below.
        settled();

        // The first showing happened above, so the loop runs the second and third. Only closing
        // the third opens the premium SMS screen; closing the second starts nothing.
        for (int shown = 2; shown <= 3; shown++) {
            NewUserActivity again = Robolectric.buildActivity(NewUserActivity.class, offer).setup().get();
            again.findViewById(R.id.newClose).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(again.isFinishing());
            // Read from the application's shadow rather than from the closed activity's shadow.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (shown < 3) assertNull(next);
            else {
                assertEquals(BuyPremiumSmsActivity.class.getName(), next.getComponent().getClassName());
                BuyPremiumSmsActivity sms = Robolectric.buildActivity(BuyPremiumSmsActivity.class, next).setup().get();
                // Repeats the click on each poll until an SMS has been recorded.
                waitFor(() -> { sms.findViewById(R.id.premium).performClick();
                    return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null; });
                assertEquals("RLD P3 " + RaldevanApp.getCurrentUser().id, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
                assertFalse("unpaid: no premium", me().isPremium());
            }
        }
    }

    @Test
    public void saleDialogOnceOnTheSecondStartOpensPremium() {
        newAccount();
        mainScreen();
        // Lets the first start's delayed work run, so this start counts as the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The sale dialog is expected on this second main screen.
        MainFragmentActivity_ second = mainScreen();
        Fragment sale = second.getSupportFragmentManager().findFragmentByTag(PremiumSaleDialog.TAG);
        assertNotNull(sale);
        sale.getView().findViewById(R.id.buyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(second) instanceof LandingPremiumFragment);
        // A third start shows no sale dialog, so it appears only once.
        assertNull(mainScreen().getSupportFragmentManager().findFragmentByTag(PremiumSaleDialog.TAG));
    }

    // ---- job 26: free coins and premium ----

    @Test
    public void offersReachTheGoalAndActivatePremiumForCoins() {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        menu(main, 10);
        assertTrue(shown(main) instanceof OffersFragment);
        View offers = shown(main).getView();
        // The starting balance is 30; the goal is 2000, so the centre text asks for 2000 - 30 =
        // 1970 more, and the activate button stays hidden below the goal.
        assertEquals("30", ((TextView) offers.findViewById(R.id.startCoins)).getText().toString());
        assertEquals(String.format(app().getString(R.string.ow_more), 1970), ((TextView) offers.findViewById(R.id.centerCoins)).getText().toString());
        assertEquals(View.GONE, offers.findViewById(R.id.activate).getVisibility());
        ListView walls = (ListView) offers.findViewById(R.id.listView);
        walls.performItemClick(walls.getAdapter().getView(1, null, walls), 1, 1);
        // Row 1 of the walls list starts the SponsorPay offer wall.
        assertEquals(com.sponsorpay.publisher.OfferWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Coins earned elsewhere (a paid order, set by the test) show after a refresh.
        final boolean[] ordered = new boolean[1];
        // Buys the coins2000 pack directly through the API and marks that order paid, so the
        // server balance becomes 2030 without any offer.
        app().getApiService().buyCoinsGateway("coins2000", new Callback<CoinsResponse>() {
            @Override public void success(CoinsResponse r, Response response) { ordered[0] = server.setOrderPaid(r.orderId); }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> ordered[0]);
        offers.findViewById(R.id.refresh).performClick();
        // Refresh reloads the balance, and the text updates asynchronously.
        waitFor(() -> "2030".equals(((TextView) offers.findViewById(R.id.startCoins)).getText().toString()));
        // Opened again with more coins than the goal, the bar is full.
        menu(main, 1);
        menu(main, 10);
        View again = shown(main).getView();
        // Progress is capped at the goal of 2000, although the balance is 2030.
        assertEquals(2000, ((ProgressBar) again.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, again.findViewById(R.id.activate).getVisibility());
        again.findViewById(R.id.activate).performClick();
        // Activation spends 2000 coins, leaving 30, and first sets premium on the app's current
        // user; me() then confirms this on the server.
        waitFor(() -> RaldevanApp.getCurrentUser().isPremium());
        User me = me();
        assertTrue(me.isPremium());
        assertEquals(30, (int) me.coins);
    }

    @Test
    public void firstMessageBonusIsCreditedOnce() {
        newAccount();
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        MainFragmentActivity_ main = controller.get();
        menu(main, 1);
        GridView grid = (GridView) shown(main).getView().findViewById(R.id.gridView);
        // While a first-message bonus is left, the wallet grid holds four packs, one of them the
        // free one.
        assertEquals("the free pack shows while a bonus is left", 4, grid.getAdapter().getCount());
        // newIntent with the dialog action and user id "1" opens that chat on the running main
        // screen.
        controller.newIntent(new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", "1"));
        waitFor(() -> shown(main) instanceof ru.raldevan.android.Fragment.DialogFragment);
        // Two messages are sent; only the first should earn the bonus.
        for (String text : new String[]{"Hello", "Again"}) {
            ((EditText) shown(main).getView().findViewById(R.id.messageInputView)).setText(text);
            shown(main).getView().findViewById(R.id.send_messageButton).performClick();
        }
        final DataDialog[] thread = new DataDialog[1];
        // Each poll fetches the chat afresh. It ends once both messages are on the server, the
        // balance is 30 less 10 plus the 20 bonus (so 40), and a toast has been shown.
        waitFor(() -> {
            // Resetting thread[0] makes the inner wait see only this round's answer.
            thread[0] = null;
            app().getApiService().getDialog("1", "20", "0", new Callback<DataDialog>() {
                @Override public void success(DataDialog d, Response response) { thread[0] = d; }
                @Override public void failure(RetrofitError error) { throw error; }
            });
            waitFor(() -> thread[0] != null);
            return thread[0].data.size() == 2 && me().coins == 30 - 10 + 20 && ShadowToast.getLatestToast() != null;
        });
        TextView coins = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.coinsTextView);
        assertEquals("20", coins.getText().toString());
        // A single toast shows that the bonus was credited once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void bonusNotCreditedForANetworkErrorIsCreditedAtTheNextCheck() {
        newAccount();
        ActivityController<MainFragmentActivity_> controller = Robolectric.buildActivity(MainFragmentActivity_.class).setup();
        MainFragmentActivity_ main = controller.get();
        // The interceptor fails every request to /user/coins with an IOException, as if offline,
        // while all other calls go through.
        com.squareup.okhttp.Interceptor noCoins = chain -> {
            if (chain.request().url().getPath().equals("/user/coins")) throw new IOException("no network");
            return chain.proceed(chain.request());
        };
        // Added to the app's own OkHttp client, so it affects the app's requests; it is removed
        // before the retry below.
        app().getOkHttpClient().interceptors().add(noCoins);
        controller.newIntent(new Intent("ru.raldevan.android.ACTION_DIALOG").putExtra("user_id", "1"));
        waitFor(() -> shown(main) instanceof ru.raldevan.android.Fragment.DialogFragment);
        ((EditText) shown(main).getView().findViewById(R.id.messageInputView)).setText("Hello");
        shown(main).getView().findViewById(R.id.send_messageButton).performClick();
        // The first message's bonus could not be credited: it stays earned.
        waitFor(() -> app().getSharedPreferences().getBoolean("FirstMessageSend", false));
        app().getOkHttpClient().interceptors().remove(noCoins);
        // A new BonusHelper check runs the credit again with the network back, and the balance
        // reaches 30 less 10 plus 20, so 40.
        new BonusHelper(main).checkBonus(main);
        waitFor(() -> me().coins == 30 - 10 + 20);
    }

    @Test
    @Config(instrumentedPackages = "ru.raldevan.android.Activities.OfferActivity")
    public void popularUserOfferOpensTheChatAfterTheOfferWall() {
        newAccount();
        MainFragmentActivity_ main = mainScreen();
        menu(main, 3);
        Intent offer = null;
        // Clicks wink up to 20 times until some start intent appears; the loop stops at the first
        // one, which the assert expects to be the offer.
        for (int i = 0; i < 20 && offer == null; i++) {
            final View rate = shown(main).getView();
            // Waits until the next card shows or a screen has been started.
            waitFor(() -> rate.findViewById(R.id.card).getVisibility() == View.VISIBLE || shadowOf(main).peekNextStartedActivity() != null);
            offer = shadowOf(main).getNextStartedActivity();
            if (offer == null) rate.findViewById(R.id.wink).performClick();
        }
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        ActivityController<OfferActivity> controller = Robolectric.buildActivity(OfferActivity.class, offer).setup();
        OfferActivity activity = controller.get();
        // One second lets the panel's opening animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the panel's opening animation has ended and let it go at full alpha (none is kept faded)
        assertNull(activity.findViewById(R.id.layout).getAnimation());
        activity.findViewById(R.id.premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The premium click shows the offer wall dialog under this tag.
        Fragment wall = activity.getSupportFragmentManager().findFragmentByTag("OfferWallDialog");
        assertNotNull(wall);
        // Polls in 100 ms steps until the wall's progress bar is gone.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return wall.getView().findViewById(R.id.ongoingBar).getVisibility() == View.GONE;
        });

        // Two minutes in the offer wall open the popular user's chat.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        controller.start().resume();
        Button premium = (Button) activity.findViewById(R.id.premium);
        // After that time the button reads writeMessage; clicking it closes the offer and opens
        // the chat.
        waitFor(() -> premium.getText().toString().equals(app().getString(R.string.writeMessage)));
        premium.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(shown(main) instanceof ru.raldevan.android.Fragment.DialogFragment);
        final String[] answer = new String[1];
        // Sends a message straight to the offered user and keeps the raw reply body.
        app().getApiService().setDialog(offer.getStringExtra("user_id"), "Hi", null, new Callback<Response>() {
            @Override public void success(Response r, Response response) {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token.
                try { answer[0] = new java.util.Scanner(r.getBody().in()).useDelimiter("\\A").next(); } catch (java.io.IOException e) { answer[0] = e.toString(); }
            }
            @Override public void failure(RetrofitError error) { answer[0] = error.toString(); }
        });
        waitFor(() -> answer[0] != null);
        // Fails if either the reply body or the error text contains "501".
        assertFalse(answer[0], answer[0].contains("501"));
    }
}
