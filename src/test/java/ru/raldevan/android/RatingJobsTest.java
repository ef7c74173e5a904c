/*
 * Drives the leaderboard and popularity chart screens under Robolectric, reusing LikesJobsTest
 * helpers for accounts, menu opening, pull-to-refresh and request interception. openLeaderBoard
 * opens the menu entry, finds the guide activity that the screen starts for a result, builds it,
 * clicks one answer, returns its result to the main screen and idles the main looper so the answer
 * takes effect. Tests then tap list rows through tapRow, which scrolls first, and check which
 * fragment the main screen shows.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ru.raldevan.android.Activities.LandingLeaderBoardActivity;
import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Autorization.Data;
import ru.raldevan.android.Api.Model.LeaderBoard.LeaderBoardResponse;
import ru.raldevan.android.Api.Model.LeaderBoard.List.Leader;
import ru.raldevan.android.Api.Model.LeaderBoard.List.LeaderBoardListResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.LeaderBoardFragment;
import ru.raldevan.android.Fragment.ProfileFragment;
import ru.raldevan.android.Fragment.RateUserFragment;
import ru.raldevan.android.Fragment.WalletFragment;
import ru.raldevan.android.Fragment.YouRatingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.raldevan.android.LikesJobsTest.call;
import static ru.raldevan.android.LikesJobsTest.fromIvan;
import static ru.raldevan.android.LikesJobsTest.newAccount;
import static ru.raldevan.android.LikesJobsTest.openMenu;
import static ru.raldevan.android.LikesJobsTest.pull;
import static ru.raldevan.android.LikesJobsTest.refreshing;
import static ru.raldevan.android.LikesJobsTest.remove;
import static ru.raldevan.android.LikesJobsTest.shown;
import static ru.raldevan.android.LikesJobsTest.standIn;

/**
 * Jobs 27-28: the leaderboard (own rank, the list, its guide and the guide's two answers) and the
 * popularity chart with its day details and three buttons, opened from the main screen's menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingJobsTest extends AppTest {
    /**
     * Menu position that openMenu uses to open the leaderboard.
     */
    static final int LEADERBOARD = 9;

    /** Opens the leaderboard from the menu; answers its guide, which the menu starts, with the button. */
    static MainFragmentActivity_ openLeaderBoard(int answer) {
        MainFragmentActivity_ main = openMenu(LEADERBOARD);
        assertTrue(shown(main) instanceof LeaderBoardFragment);
        Intent guide;
        // Other activities may have been started for a result first; the loop pops them until it
        // reaches the guide.
        do guide = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!LandingLeaderBoardActivity.class.getName().equals(guide.getComponent().getClassName()));
        Activity landing = Robolectric.buildActivity(LandingLeaderBoardActivity.class, guide).setup().get();
        landing.findViewById(answer).performClick();
        assertTrue(landing.isFinishing());
        shadowOf(main).receiveResult(guide, shadowOf(landing).getResultCode(), shadowOf(landing).getResultIntent());
        // Runs the work that the result posted to the main looper before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the list row at the adapter position (0 is the guide row, leader n is row n + 1). */
    static void tapRow(MainFragmentActivity_ main, int row) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Scrolling first gives the row a view holder; without it the lookup returns null.
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaderBoardShowsRankAndOpensProfiles() {
        Data me = newAccount("Lora");
        fromIvan(me, true);
        LeaderBoardResponse rank = call(cb -> RaldevanApp.apiService.getLeaderBoardUser(cb));
        List<Leader> leaders = ((LeaderBoardListResponse) call(cb -> RaldevanApp.apiService.getLeaderBoard("100", "0", cb))).data;
        int mine = 0;
        while (!leaders.get(mine).id.equals(me.userId)) mine++;
        int other = mine == 0 ? 1 : 0;

        MainFragmentActivity_ main = openLeaderBoard(R.id.btn_menu);
        assertEquals("the guide's see-through bar leaves the main header opaque", 255, main.actionBar.getBackground().getAlpha());
        TextView count = (TextView) main.findViewById(R.id.count);
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals(String.valueOf(rank.data.position), ((TextView) main.findViewById(R.id.position)).getText().toString());
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1);

        // Rows are shifted by one for the guide row, so leader n is row n + 1; another leader
        // opens ProfileActivity_, while her own row switches the main screen to ProfileFragment.
        tapRow(main, other + 1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(leaders.get(other).id, profile.getStringExtra("user_id"));
        tapRow(main, mine + 1);
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void leaderBoardRefreshThatFailsStopsItsSpinner() {
        newAccount("Dina");
        MainFragmentActivity_ main = openLeaderBoard(R.id.btn_menu);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        List<String> asked = new CopyOnWriteArrayList<>();
        // The first pull is answered with "offline" through standIn and the second with a body
        // whose data is null; after each, the spinner must stop.
        AtomicReference<String> reply = new AtomicReference<>("offline");
        Interceptor stand = standIn("/leaderboard/list", asked, reply);
        try {
            pull(main);
            waitFor(() -> asked.size() == 1 && !refreshing(main));
            list.scrollBy(0, 5000);
            reply.set("{\"data\": null}");
            pull(main);
            waitFor(() -> asked.size() == 2 && !refreshing(main));
        } finally {
            remove(stand);
        }
    }

    @Test
    public void leaderBoardGuideAnswers() {
        newAccount("Gala");
        // Each guide answer chooses the screen: rate opens RateUserFragment, coins the wallet, and
        // btn_menu keeps the leaderboard.
        assertTrue(shown(openLeaderBoard(R.id.rate)) instanceof RateUserFragment);
        assertTrue(shown(openLeaderBoard(R.id.coins)) instanceof WalletFragment);
        assertTrue(shown(openLeaderBoard(R.id.btn_menu)) instanceof LeaderBoardFragment);
    }

    @Test
    public void popularityChartShowsDayDetailsAndButtons() {
        Data me = newAccount("Pola");
        fromIvan(me, true);
        MainFragmentActivity_ main = openLeaderBoard(R.id.btn_menu);
        // While the reply is "hold" the rating has not come; the finally block clears it and
        // removes the interceptor before the test waits for d7's text.
        AtomicReference<String> rating = new AtomicReference<>("hold");
        Interceptor stand = standIn("/user/rating", new CopyOnWriteArrayList<>(), rating);
        try {
            // Row 0 is the guide row, which opens the popularity chart.
            tapRow(main, 0);
            assertTrue(shown(main) instanceof YouRatingFragment);
            main.findViewById(R.id.d7).performClick(); // before the rating has come: no day to show
            assertEquals(View.GONE, main.findViewById(R.id.detailView).getVisibility());
        } finally {
            rating.set(null);
            remove(stand);
        }
        TextView today = (TextView) main.findViewById(R.id.d7);
        waitFor(() -> today.getText().length() > 0);
        today.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.detailView).getVisibility());
        assertEquals(today.getText().toString(), ((TextView) main.findViewById(R.id.day)).getText().toString());
        // Today's details must show 1 like and 0 visitors, in the same format strings the screen
        // uses.
        assertEquals(main.getString(R.string.popul_d1, "1"), ((TextView) main.findViewById(R.id.likes)).getText().toString());
        assertEquals(main.getString(R.string.popul_d2, "0"), ((TextView) main.findViewById(R.id.visitors)).getText().toString());

        main.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuyServiceFragmentDialog top = (BuyServiceFragmentDialog) main.getSupportFragmentManager().findFragmentByTag(BuyServiceFragmentDialog.TAG);
        Button ok = (Button) top.getDialog().findViewById(R.id.buttonOk);
        // The top dialog is ready once its OK button reads the in_top_2 text, the price 50 and the
        // coins word.
        waitFor(() -> ok.getText().toString().equals(main.getString(R.string.in_top_2) + " 50 " + main.getString(R.string.coins)));
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With too few coins a child dialog tagged visitors appears, and its buy-premium button is
        // hidden here.
        android.support.v4.app.DialogFragment coins = (android.support.v4.app.DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("visitors");
        assertEquals(View.GONE, coins.getView().findViewById(R.id.buyPremiumButton).getVisibility());
        coins.dismiss();

        // button2 opens the premium landing page, back returns to the chart, and button3 opens
        // rating.
        main.findViewById(R.id.button2).performClick();
        waitFor(() -> shown(main) instanceof LandingPremiumFragment);
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof YouRatingFragment);
        main.findViewById(R.id.button3).performClick();
        waitFor(() -> shown(main) instanceof RateUserFragment);
    }
}
