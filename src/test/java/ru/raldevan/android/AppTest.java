package ru.raldevan.android;

import android.os.Looper;
import android.widget.EditText;

import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Autorization.RegistrationActivity_;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Cache.modelORM.Users;
import ru.raldevan.android.Dialog.CaptchaFragmentDialog;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.server.FakeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs under Robolectric against stubs/server, started once on a
 * loopback port, with every host setting pointed at it before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static FakeServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = FakeServer.start(0);
        for (String host : new String[]{"api", "captcha", "pay", "backend", "offers"}) System.setProperty("raldevan." + host, server.url());
    }

    /**
     * Each test is a new app process, but Robolectric keeps one class loader for all: the app's
     * static state (cached user and counters, the event bus, the screens' single instances) starts
     * anew, as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        RaldevanApp.BUS = new Bus();
        for (String name : new String[]{"user", "counters"}) {
            Field f = RaldevanApp.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (String name : new String[]{"AnonymFragment", "ILikeFragment", "LikedMeFragment", "MessageAllFragment",
                "MessageAnonymFragment", "MessageTabsFragment", "MutualSympathiesFragment", "PremiumFragment",
                "PremiumWebFragment", "SettingsFragment", "VisitorsFragment", "WalletFragment"}) {
            Field f = Class.forName("ru.raldevan.android.Fragment." + name).getDeclaredField("fragment");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected RaldevanApp app() {
        return (RaldevanApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    /** waitFor, with the main looper's clock moving on too (the screens post delayed work). */
    protected static void until(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Sends the registration form; a phone's later accounts meet the captcha, answered with the picture's code. */
    protected static void sendRegistration(RegistrationActivity_ form) {
        form.findViewById(R.id.register).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null || captcha(form) != null);
        CaptchaFragmentDialog captcha = captcha(form);
        if (captcha == null) return;
        ((EditText) captcha.getView().findViewById(R.id.editText)).setText(server.lastCaptcha());
        captcha.getView().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> !captcha.isAdded());
        form.findViewById(R.id.register).performClick();
    }

    protected static CaptchaFragmentDialog captcha(RegistrationActivity_ form) {
        return (CaptchaFragmentDialog) form.getSupportFragmentManager().findFragmentByTag("CaptchaFragmentDialog");
    }

    /** Stores the session as the sign-in screens do (preferences, the local Users row) and loads the profile. */
    protected void useSession(String token, String userId) {
        PreferenceManagerUtils.saveLogin(app(), true);
        PreferenceManagerUtils.saveToken(app(), token);
        PreferenceManagerUtils.saveUserID(app(), userId);
        Users row = new Users();
        row.id = userId;
        row.save();
        final boolean[] loaded = new boolean[1];
        ApiRequest.updateProfile(app(), new ApiRequest.CallbackFinish<ru.raldevan.android.Api.Model.User.User>() {
            @Override public void call() { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
    }

    /** Signs in through the app's own API client and stores the session as LoginEmailActivity does. */
    protected void signIn(String email, String password) {
        final UserLogin[] answer = new UserLogin[1];
        app().getApiService().authLogin(email, password, null, null, new Callback<UserLogin>() {
            @Override public void success(UserLogin userLogin, Response response) { answer[0] = userLogin; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> answer[0] != null);
        useSession(answer[0].data.token, answer[0].data.userId);
        assertTrue(RaldevanApp.getCurrentUser().id != null);
    }
}
