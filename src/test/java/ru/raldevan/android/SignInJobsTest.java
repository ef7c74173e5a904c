/*
 * Drives the sign-in screens with Robolectric. Helpers build each activity, fill its fields, click
 * its buttons and then read which activity it started next, so each test walks a chain of screens
 * such as e-mail login, registration, LandingPro and the main screen. A next screen is usually
 * built from the intent the previous one started, so it gets that intent's extras. The Facebook
 * path hands the app a built SDK result through reflection, and the Mail.ru and Yandex paths feed
 * a redirect URL to the OAuth web view. Random e-mails and tokens keep accounts made by one test
 * apart from those of another.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import ru.raldevan.android.Activities.Autorization.FastRegistrationSocialActivity;
import ru.raldevan.android.Activities.Autorization.LoginEmailActivity_;
import ru.raldevan.android.Activities.Autorization.LoginSocialActivity_;
import ru.raldevan.android.Activities.Autorization.RegistrationActivity_;
import ru.raldevan.android.Activities.LandingProActivity_;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Dialog.CaptchaFragmentDialog;
import ru.raldevan.android.Dialog.OAuthFragment;
import ru.raldevan.android.Fragment.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2-6: e-mail sign-in, registration with its captcha, social sign-in (Facebook, VK, Mail.ru,
 * Yandex), fast registration of a social account, and sign-out, run through the app's screens
 * against stubs/server.
 */
public class SignInJobsTest extends AppTest {

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /**
     * The cast is unchecked, so the id has to belong to an EditText on that screen or the test
     * ends with a ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The activity the given one starts next, once the server has answered. */
    private static String next(Activity a) {
        // Peeking leaves the intent in place while waiting, and the get on the next line consumes
        // it, so two calls in a row return two different starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Only the latest toast is compared, so a matching toast that a newer one has replaced does
     * not end the wait.
     */
    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginEmailActivity_ login() {
        return Robolectric.buildActivity(LoginEmailActivity_.class).setup().get();
    }

    /**
     * The social screen is built from the exact intent the login screen started from its social
     * button, which consumes that start.
     */
    private LoginSocialActivity_ social() {
        LoginEmailActivity_ login = login();
        login.findViewById(R.id.social).performClick();
        return Robolectric.buildActivity(LoginSocialActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private RegistrationActivity_ registration() {
        LoginEmailActivity_ login = login();
        login.findViewById(R.id.registration).performClick();
        return Robolectric.buildActivity(RegistrationActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call fills all four fields, so calling it again on the same form replaces the earlier
     * values, as the taken-email test does before its second try.
     */
    private void fillRegistration(Activity reg, String email) {
        type(reg, R.id.nameEdit, "Olga");
        type(reg, R.id.emailEdit, email);
        type(reg, R.id.passwordEdit, "secret1");
        type(reg, R.id.ageEdit, "27");
    }

    /** The main screen after a registration's LandingPro. */
    private MainFragmentActivity_ landingToMain(RegistrationActivity_ reg) {
        // The registration must have started LandingPro first. LandingPro is then built on its
        // own, and its "no" button has to lead to the main screen.
        assertEquals(LandingProActivity_.class.getName(), next(reg));
        LandingProActivity_ landing = Robolectric.buildActivity(LandingProActivity_.class).setup().get();
        landing.findViewById(R.id.no).performClick();
        assertEquals(MainFragmentActivity_.class.getName(), next(landing));
        return Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
    }

    /** Settings' "change profile" from the main screen: back to the e-mail sign-in screen. */
    private void changeProfile(MainFragmentActivity_ main) {
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        // Menu position 12 opens Settings; the id passed equals the position.
        menu.performItemClick(null, 12, 12);
        // The change-profile button belongs to the settings fragment, so it can only be clicked
        // once that fragment fills the content frame.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        main.findViewById(R.id.changeProfileButton).performClick();
        assertEquals(LoginEmailActivity_.class.getName(), next(main));
        // Because the main screen finishes as it opens login, back from the login screen cannot
        // return to the signed-out account.
        assertTrue(main.isFinishing());
    }

    /** The Facebook login activity answers with the given token, as the SDK hands it back. */
    private void facebookAnswers(Activity social, String token) throws Exception {
        social.findViewById(R.id.facebook).performClick();
        // The request intent is taken before next() consumes the started activity, so
        // receiveResult below answers that same request.
        Intent request = shadowOf(social).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", next(social));
        // LoginClient.Request's constructor is not public, so it is reached through reflection
        // with permission public_profile, audience FRIENDS, auth type "rerequest", application id
        // "0" and auth id "auth1".
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> c = requestClass.getDeclaredConstructor(com.facebook.login.LoginBehavior.class, java.util.Set.class,
                com.facebook.login.DefaultAudience.class, String.class, String.class, String.class);
        c.setAccessible(true);
        Object req = c.newInstance(com.facebook.login.LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(Collections.singleton("public_profile")),
                com.facebook.login.DefaultAudience.FRIENDS, "rerequest", "0", "auth1");
        // The token expires one hour from now (3600000 ms), and its user id is "fb" plus the
        // token, so each random token gives a distinct user.
        AccessToken accessToken = new AccessToken(token, "0", "fb" + token, Collections.singleton("public_profile"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        result.setAccessible(true);
        // The built result goes under the LoginFragment result extra and is delivered with
        // RESULT_OK, as if FacebookActivity had returned it.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result.invoke(null, req, accessToken));
        shadowOf(social).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void emailSignInOpensMainScreen() {
        LoginEmailActivity_ login = login();
        type(login, R.id.emailEdit, "anna@example.com");
        type(login, R.id.passwordEdit, "anna1234");
        login.findViewById(R.id.enter).performClick();
        assertEquals(MainFragmentActivity_.class.getName(), next(login));
    }

    @Test
    public void emailSignInRefusesEmptyAndWrongInput() {
        LoginEmailActivity_ login = login();
        // Empty fields are refused before any request: no e-mail gives the inputEmail toast, and
        // with an e-mail but no password the inputPassword toast follows.
        login.findViewById(R.id.enter).performClick();
        assertEquals(login.getString(R.string.inputEmail), ShadowToast.getTextOfLatestToast());
        type(login, R.id.emailEdit, "anna@example.com");
        login.findViewById(R.id.enter).performClick();
        assertEquals(login.getString(R.string.inputPassword), ShadowToast.getTextOfLatestToast());
        type(login, R.id.passwordEdit, "wrong");
        login.findViewById(R.id.enter).performClick();
        // Only the wrong password reaches the server. Its refusal text comes back as a toast, and
        // no screen is started.
        waitToast("Incorrect email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationOpensLandingProThenMainScreen() {
        RegistrationActivity_ reg = registration();
        String email = newEmail();
        fillRegistration(reg, email);
        sendRegistration(reg);
        landingToMain(reg);
        // Signing in again and reading the current user's name checks that the server stored the
        // name the form sent.
        signIn(email, "secret1");
        assertEquals("Olga", RaldevanApp.getCurrentUser().name);
    }

    @Test
    public void registrationRefusesTakenEmailAndAsksTheNextAccountOfThePhoneForTheCaptcha() {
        RegistrationActivity_ reg = registration();
        fillRegistration(reg, "anna@example.com");
        reg.findViewById(R.id.register).performClick();
        waitToast("This e-mail is already registered");
        fillRegistration(reg, newEmail());
        sendRegistration(reg);
        // The first new account signs out through settings, so the next registration comes from
        // the same phone.
        changeProfile(landingToMain(reg));

        // a second account from the same phone after signing out: the picture comes from the server
        RegistrationActivity_ second = registration();
        fillRegistration(second, newEmail());
        second.findViewById(R.id.register).performClick();
        // The second registration is answered with a captcha dialog instead of an account.
        waitFor(() -> captcha(second) != null);
        CaptchaFragmentDialog captcha = captcha(second);
        ImageView picture = (ImageView) captcha.getView().findViewById(R.id.captcha);
        until(() -> picture.getDrawable() != null);
        String shown = server.lastCaptcha();
        EditText code = (EditText) captcha.getView().findViewById(R.id.editText);
        // "1" is a wrong code. The field is cleared, the dialog stays added, and the server issues
        // a new picture, which the inequality with the earlier captcha shows.
        code.setText("1");
        captcha.getView().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> code.length() == 0);
        assertTrue(captcha.isAdded());
        assertNotEquals(shown, server.lastCaptcha());
        // The server's latest captcha is the right answer. Once it is accepted, the dialog is
        // removed and register is pressed again.
        code.setText(server.lastCaptcha());
        captcha.getView().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> !captcha.isAdded());
        second.findViewById(R.id.register).performClick();
        // This phone has already seen LandingPro with the first account, so the second account
        // goes straight to the main screen.
        assertEquals("LandingPro is shown once", MainFragmentActivity_.class.getName(), next(second));
    }

    @Test
    public void facebookAndVkSignInOpenLandingProOnFirstSignInElseMainScreen() throws Exception {
        LoginSocialActivity_ social = social();
        // A random token makes a Facebook user the server has never seen, so this counts as a
        // first sign-in and LandingPro follows.
        facebookAnswers(social, "fb" + UUID.randomUUID());
        assertEquals(LandingProActivity_.class.getName(), next(social));
        Robolectric.buildActivity(LandingProActivity_.class).setup();
        // The social screen is rebuilt without an intent. A click on VK alone leads to the main
        // screen, and the signed-in user then has needEmail false.
        social = Robolectric.buildActivity(LoginSocialActivity_.class).setup().get();
        social.findViewById(R.id.vk).performClick();
        assertEquals(MainFragmentActivity_.class.getName(), next(social));
        assertTrue(!RaldevanApp.getCurrentUser().getNeed().needEmail);
    }

    @Test
    public void mailruAndYandexSignInOpenMainScreen() {
        for (int button : new int[]{R.id.mailru, R.id.yandex}) {
            // Each button gets a fresh social screen, declared inside the loop because the lambdas
            // below read it.
            LoginSocialActivity_ social = Robolectric.buildActivity(LoginSocialActivity_.class).setup().get();
            social.findViewById(button).performClick();
            waitFor(() -> !social.getSupportFragmentManager().getFragments().isEmpty());
            OAuthFragment oauth = (OAuthFragment) social.getSupportFragmentManager().getFragments().get(0);
            WebView web = (WebView) oauth.getView().findViewById(R.id.web_oauth);
            // Calling onPageStarted with a redirect whose fragment carries access_token and
            // expires_in=86400 (one day in seconds) completes the OAuth sign-in without loading a
            // page, and a random token per round signs in a distinct user.
            shadowOf(web).getWebViewClient().onPageStarted(web, "http://redirect.example/#access_token=t" + UUID.randomUUID() + "&expires_in=86400", null);
            // The main screen is started through the application, so the start is looked for on
            // the application's shadow rather than on the social screen.
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent main = shadowOf(app()).getNextStartedActivity();
            assertEquals(MainFragmentActivity_.class.getName(), main.getComponent().getClassName());
            // the sign-in screens are closed: back from the main screen leaves the app
            assertTrue(social.isFinishing());
            // FLAG_ACTIVITY_CLEAR_TASK drops any activity left under the main screen in its task.
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    @Test
    public void fastRegistrationGivesSocialAccountEmailAndPassword() throws Exception {
        LoginSocialActivity_ social = social();
        facebookAnswers(social, "fb" + UUID.randomUUID());
        // The start that follows Facebook's answer is consumed but not checked, and the fast
        // registration screen is then built directly.
        next(social);
        FastRegistrationSocialActivity fast = Robolectric.buildActivity(FastRegistrationSocialActivity.class).setup().get();
        fast.findViewById(R.id.next).performClick();
        assertEquals(fast.getString(R.string.inputEmail), ShadowToast.getTextOfLatestToast());
        String email = newEmail();
        type(fast, R.id.email, email);
        fast.findViewById(R.id.next).performClick();
        // The password field exists only after the e-mail step is accepted, so findViewById
        // returns null until then.
        waitFor(() -> fast.findViewById(R.id.password) != null);
        type(fast, R.id.password, "abc");
        // "abc" is refused with the inputPassword toast, while "secret2" below is accepted and
        // brings up the name field.
        fast.findViewById(R.id.save).performClick();
        assertEquals(fast.getString(R.string.inputPassword), ShadowToast.getTextOfLatestToast());
        type(fast, R.id.password, "secret2");
        fast.findViewById(R.id.save).performClick();
        waitFor(() -> fast.findViewById(R.id.name) != null);
        type(fast, R.id.name, "Boris");
        fast.findViewById(R.id.save).performClick();
        // Saving the name finishes the screen. Signing in with the new e-mail and password then
        // proves the social account got them and the name Boris.
        waitFor(fast::isFinishing);
        signIn(email, "secret2");
        assertEquals("Boris", RaldevanApp.getCurrentUser().name);
    }

    /** The main screen's Messages, once its list shows the thread from the given name. */
    private static void messagesShow(MainFragmentActivity_ main, String name) {
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 4, 4);
        // until keeps going until the recycler view exists and ChatJobsTest.row finds a row for
        // the given name.
        until(() -> main.findViewById(R.id.recyclerView) != null && ChatJobsTest.row(main.findViewById(R.id.recyclerView), name) != null);
    }

    @Test
    public void changeProfileSignsOutToLoginAndTheNextAccountSeesItsOwnThreads() throws Exception {
        String[] first = ChatJobsTest.account(null), next = ChatJobsTest.account(null);
        // two threads: a list of one row would reload on resume anyway
        ChatJobsTest.send(ChatJobsTest.account("Zoe"), first[1], "Hi");
        ChatJobsTest.send(ChatJobsTest.account("Zara"), first[1], "Hi");
        // Yana writes only to the second account, so her thread must show for it and Zoe's must
        // not.
        ChatJobsTest.send(ChatJobsTest.account("Yana"), next[1], "Hi");
        useSession(first[0], first[1]);
        int id = RaldevanApp.getCurrentUser().id;
        MainFragmentActivity_ main = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        // The signed-in device has to be registered on the server before sign-out, or the removal
        // checked below would prove nothing.
        waitFor(() -> server.deviceOf(id) != null);
        messagesShow(main, "Zoe");
        assertTrue(!app().persistentCookieStore.getCookies().isEmpty());
        changeProfile(main);
        // Changing profile removes the device from the server and empties the persistent cookie
        // store.
        waitFor(() -> server.deviceOf(id) == null);
        assertTrue(app().persistentCookieStore.getCookies().isEmpty());
        // Empties the application's list of started activities, so only what the new login screen
        // starts can be seen next.
        while (shadowOf(app()).getNextStartedActivity() != null) { } // the main screen's own starts (menu guide)
        LoginEmailActivity_ login = login();
        // With the session gone, the login screen stays put instead of forwarding to the main
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        useSession(next[0], next[1]);
        MainFragmentActivity_ nextMain = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        messagesShow(nextMain, "Yana");
        // Zoe's thread belongs to the first account, so no row for her shows that no list from the
        // earlier session carried over.
        assertNull(ChatJobsTest.row(nextMain.findViewById(R.id.recyclerView), "Zoe"));
    }
}
