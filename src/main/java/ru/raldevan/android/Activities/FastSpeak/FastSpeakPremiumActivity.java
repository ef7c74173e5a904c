/*
 * Shows a fast speak screen with five images that sends the chosen message without checking or
 * charging coins. onCreate reads the messages, five image URLs and a coins extra from the
 * launching Intent, wires the send, next and later controls and plays an entry animation. A send
 * plays the exit animation first and calls sendFastSpeak from its end. Success stores the time and
 * SEND in shared preferences and finishes, while failure restores the screen and keeps it open.
 * Later stores LATER and finishes, back finishes without storing, and analytics events use the
 * "FastSpeak" category.
 */
package ru.raldevan.android.Activities.FastSpeak;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.FastSpeak.DataFastAnswer;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class FastSpeakPremiumActivity extends FragmentActivity {

    LinearLayout layout;
    LinearLayout background;
    Button send;
    ImageButton next;
    TextView text;
    TextView later;
    CircleImageView image1, image2, image3, image4, image5;
    TextView bonus;

    /**
     * Messages the user cycles through; onCreate replaces this list with the Intent's "message"
     * list before it is read.
     */
    ArrayList<String> message = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    /**
     * Position in message of the text on screen; next wraps it to 0 and sendFastSpeak sends
     * message.get(index).
     */
    int index = 0;

    RaldevanApp app;

    /**
     * Preference keys: the time the screen was last closed by sending or postponing, and which of
     * the two it was.
     */
    private static final String OPEN_LAST_FAST_SPEAK = "open_fast_speak";
    private static final String LAST_FAST_SPEAK = "last_fast_speak";
    /**
     * Outcome codes stored under LAST_FAST_SPEAK: SEND after a successful send, LATER after the
     * later link.
     */
    private static final int SEND = 48;
    private static final int LATER = 1;

    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_speak_premium);

        app = (RaldevanApp) getApplicationContext();

        layout = (LinearLayout) findViewById(R.id.layout);
        background = (LinearLayout) findViewById(R.id.background);
        send = (Button) findViewById(R.id.buttonFastSpeak);
        next = (ImageButton) findViewById(R.id.buttonFastSpeakAnyQuestion);
        later = (TextView) findViewById(R.id.textFastSpeakNextTime);
        text = (TextView) findViewById(R.id.textFastSpeak);
        bonus = (TextView) findViewById(R.id.fastBonus);

        image1 = (CircleImageView) findViewById(R.id.image1);
        image2 = (CircleImageView) findViewById(R.id.image2);
        image3 = (CircleImageView) findViewById(R.id.image3);
        image4 = (CircleImageView) findViewById(R.id.image4);
        image5 = (CircleImageView) findViewById(R.id.image5);

        preferences = app.getSharedPreferences();
        // Both extras must be present: message needs at least one entry and images at least five,
        // or the get calls below throw.
        images = getIntent().getStringArrayListExtra("image");
        message = getIntent().getStringArrayListExtra("message");

        text.setText(message.get(index));

        // A missing or zero coins extra hides the bonus label; for example coins 15 shows "Bonus
        // 15".
        if (getIntent().getIntExtra("coins", 0) != 0)
            bonus.setText("Bonus " + getIntent().getIntExtra("coins", 0));
        else
            bonus.setVisibility(View.GONE);

        // Five circle views each load one URL by position; Picasso fills them asynchronously after
        // the screen shows.
        Picasso.with(app).load(images.get(0)).into(image1);
        Picasso.with(app).load(images.get(1)).into(image2);
        Picasso.with(app).load(images.get(2)).into(image3);
        Picasso.with(app).load(images.get(3)).into(image4);
        Picasso.with(app).load(images.get(4)).into(image5);

        // There is no coin check or charge on this path: the tap goes straight to the exit
        // animation.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel slides out first; the request is made only in onAnimationEnd, so the
                // user sees the screen close while it is in flight.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
                layout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The background fades out over 200 ms while the panel slides away.
                        // fillAfter keeps it transparent until the activity finishes or a
                        // failed send clears it.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillAfter(true);
                        background.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The send starts only after the slide finishes, so the exit animation and
                        // the request do not overlap.
                        sendFastSpeak();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Cycles to the next message and logs the tap; with three messages index goes 0, 1, 2,
        // then 0.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeak", "FastSpeakAnyQuestion");
                index++;
                if (message.size() == index)
                    index = 0;

                text.setText(message.get(index));
            }
        });

        // Postpones: plays the exit animation, then records the time and LATER and closes.
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
                layout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setFillAfter(true);
                        background.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Two separate commits write the close time and LATER, which the keys
                        // above expose to whatever reads them later.
                        preferences.edit().putLong(OPEN_LAST_FAST_SPEAK, System.currentTimeMillis()).commit();
                        preferences.edit().putInt(LAST_FAST_SPEAK, LATER).commit();
                        AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeak", "FastSpeakLater");
                        finish();
                        // Passing 0, 0 adds no system transition on top of the slide just played.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });

        // Entry animation: the background fades in over 700 ms while the panel slides in, the
        // reverse of the exit handlers.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setFillAfter(true);
        background.startAnimation(alphaAnimation);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_out);
        layout.startAnimation(animation);
    }

    /**
     * Sends the message shown at index. On success it shows a custom toast, stores the time and
     * SEND, and closes. On failure the screen shows again with an error toast and stays open.
     */
    void sendFastSpeak() {
        // The text sent is whichever message is on screen when the exit animation ends.
        app.getApiService().sendFastSpeak(message.get(index),
                new Callback<DataFastAnswer>() {
                    @Override
                    public void success(DataFastAnswer answer, Response response) {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_rate_bonus,
                                (ViewGroup) findViewById(R.id.toast_layout_root));
                        ImageView imageView = (ImageView) layout.findViewById(R.id.image);
                        imageView.setImageResource(android.R.drawable.ic_dialog_email);

                        TextView textView = (TextView) layout.findViewById(R.id.text);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setText(getString(R.string.fastSendMessage));

                        // The toast is built on the application context, so it keeps showing after
                        // finish closes this activity.
                        Toast toast = new Toast(app);
                        toast.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.size96dp));
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                        // Records the send time and SEND, then logs and closes with no extra
                        // transition.
                        preferences.edit().putLong(OPEN_LAST_FAST_SPEAK, System.currentTimeMillis()).commit();
                        preferences.edit().putInt(LAST_FAST_SPEAK, SEND).commit();
                        AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeak", "FastSpeakSend");
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The faded background comes back with the panel, so the user can send
                        // again.
                        background.clearAnimation();
                        layout.clearAnimation();
                        // The activity stays open and index is unchanged, so tapping send again
                        // retries the same message.
                        Toast.makeText(app, R.string.errorRetrying, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back plays the same exit animation as send and later; finish runs when the slide ends.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
        layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setFillAfter(true);
                background.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unlike send and later, cancelling stores nothing in preferences.
                finish();
                overridePendingTransition(0, 0);
                AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeak", "FastSpeakCancel");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fade transitions are applied each time the screen resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports start and stop as a pair so analytics sees how long the screen was visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }



}
