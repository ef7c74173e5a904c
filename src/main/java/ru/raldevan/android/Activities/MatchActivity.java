/*
 * Announces a match over a blurred capture of the previous screen and returns whether the user
 * wants to write a message. The match text and the other user's photo come from the "name" and
 * "image" extras, and the current user's photo comes from the app's user object. After 400 ms both
 * photos slide in from opposite sides. Every exit returns RESULT_OK, with "isOpen" true only for
 * the message button.
 */
package ru.raldevan.android.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.blur.BlurBehind;

public class MatchActivity extends FragmentActivity {
    /**
     * Request code a caller can use to recognise this screen's result.
     */
    public static final int MATCH_CODE=9801;
    CircleImageView photo1, photo2;
    TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Match", "Open");
        // Uses the blurred capture as the background, tinted black at alpha 235 out of 255, so the
        // previous screen shows only faintly.
        BlurBehind.getInstance()
                .withAlpha(235)
                .withFilterColor(Color.BLACK)
                .setBackground(this);
        photo1 = (CircleImageView) findViewById(R.id.photo1);
        photo2 = (CircleImageView) findViewById(R.id.photo2);
        text = (TextView) findViewById(R.id.text);
        // The match text is formatted only when a "name" extra exists; otherwise the layout text
        // stays.
        if(getIntent() != null && getIntent().getStringExtra("name") != null)
        {
            text.setText(String.format(getString(R.string.match_text), getIntent().getStringExtra("name")));
        }

        if(getIntent() != null && getIntent().getStringExtra("image") != null)
        {
            Picasso.with(this).load(getIntent().getStringExtra("image")).into(photo1);        }

        // Both photo and photo.picture are checked, since the current user may lack either one.
        if(RaldevanApp.getCurrentUser().photo != null && RaldevanApp.getCurrentUser().photo.picture != null)
        {
            Picasso.with(this).load(RaldevanApp.getCurrentUser().photo.picture).into(photo2);
        }

        findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Match", "Write");
                Intent intent = new Intent();
                intent.putExtra("isOpen", true);
                MatchActivity.this.setResult(Activity.RESULT_OK, intent);
                MatchActivity.this.finish();
            }
        });

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Match", "Skip");
                Intent intent = new Intent();
                intent.putExtra("isOpen", false);
                MatchActivity.this.setResult(Activity.RESULT_OK, intent);
                MatchActivity.this.finish();
            }
        });
        // The animations are loaded up front and used by the delayed runnable. Making the photos
        // visible inside it means they appear as the slides begin.
        final Animation left = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_to_right);
        final Animation right= AnimationUtils.loadAnimation(this, R.anim.slide_in_right_to_left);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo1.startAnimation(left);
                photo2.startAnimation(right);
            }
        }, 400);

    }

    /**
     * Back also returns RESULT_OK, with "isOpen" false, so the caller sees it the same as skip.
     * setResult comes before super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Match", "Close");
        Intent intent = new Intent();
        intent.putExtra("isOpen", false);
        MatchActivity.this.setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
