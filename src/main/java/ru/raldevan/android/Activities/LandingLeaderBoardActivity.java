/*
 * Guide screen over the leaderboard that steers the user toward coins or rating through its
 * result. It starts with a fully transparent action bar and shows the current user's avatar. The
 * coins and rate buttons return RESULT_OK with a boolean extra naming the choice. The menu button
 * and back leave the default RESULT_CANCELED.
 */
package ru.raldevan.android.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Views.ScrollViewExt;

public class LandingLeaderBoardActivity extends FragmentActivity {
    RelativeLayout actionBar;
    ScrollViewExt scrollView;
    LinearLayout top;
    CircleImageView avatar;

    /**
     * Request code a caller can use to recognise this screen's result.
     */
    public static final int LANDING_LEADERBOARD_CODE = 9182;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_leaderboard);

        scrollView = (ScrollViewExt) findViewById(R.id.scrollView);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        top = (LinearLayout) findViewById(R.id.top_holder);
        avatar = (CircleImageView) findViewById(R.id.avatar);

        // mutate gives this background its own drawable state, so setting alpha 0 does not change
        // other views that share the same drawable.
        actionBar.getBackground().mutate().setAlpha(0);
        Picasso.with(this).load(RaldevanApp.getCurrentUser().getPhotoUser()).into(avatar);

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Leaderboard", "Guide coins");
                Intent intent = new Intent();
                // The caller learns which guide was chosen from the presence of the "coins" or
                // "rate" extra, since both buttons return RESULT_OK.
                intent.putExtra("coins", true);
                setResult(RESULT_OK, intent);
                LandingLeaderBoardActivity.this.finish();
            }
        });

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Leaderboard", "Guide rate");
                Intent intent = new Intent();
                intent.putExtra("rate", true);
                setResult(RESULT_OK, intent);
                LandingLeaderBoardActivity.this.finish();
            }
        });
        // Default result set at the end of onCreate. The coins and rate handlers replace it later,
        // so only they report RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }
}
