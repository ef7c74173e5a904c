/*
 * Shows a screen that offers a rotating list of ready-made messages and lets the user send the
 * current one for coins. onCreate reads the messages, four image URLs and the coins, cost and
 * gender extras from the launching Intent, wires three controls and plays an entry animation. A
 * send first checks the cached user's coins against cost and calls setServiceCoins. When that
 * succeeds it plays the exit animation, lowers the local balance, refreshes the main activity's
 * left menu and only then calls sendFastSpeak. The send and later paths store the close time and
 * an outcome code in shared preferences before finishing; back press finishes without storing
 * either.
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
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class FastSpeakActivity extends FragmentActivity {

    LinearLayout layout;
    LinearLayout background;
    Button send, next;
    TextView text;
    TextView later;
    CircleImageView image1, image2, image3, image4;
    TextView bonus;

    /**
     * Messages the user cycles through; onCreate replaces this list with the Intent's "message"
     * list before it is read.
     */
    ArrayList<String> message = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    /**
     * Position in message of the text on screen; the next button wraps it back to 0, and
     * sendFastSpeak sends message.get(index).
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
        setContentView(R.layout.activity_fast_speak);

        app = (RaldevanApp) getApplicationContext();

        layout = (LinearLayout) findViewById(R.id.layout);
        background = (LinearLayout) findViewById(R.id.background);
        send = (Button) findViewById(R.id.buttonFastSpeak);
        next = (Button) findViewById(R.id.buttonFastSpeakAnyQuestion);
        later = (TextView) findViewById(R.id.textFastSpeakNextTime);
        text = (TextView) findViewById(R.id.textFastSpeak);
        bonus = (TextView) findViewById(R.id.fastBonus);

        image1 = (CircleImageView) findViewById(R.id.image1);
        image2 = (CircleImageView) findViewById(R.id.image2);
        image3 = (CircleImageView) findViewById(R.id.image3);
        image4 = (CircleImageView) findViewById(R.id.image4);

        preferences = app.getSharedPreferences();
        // Both extras must be present: message needs at least one entry, read at index 0 below,
        // and images at least four, or the get calls throw.
        images = getIntent().getStringArrayListExtra("image");
        message = getIntent().getStringArrayListExtra("message");

        text.setText(message.get(index));

        // A missing or zero coins extra hides the bonus label; for example coins 20 shows "Bonus
        // 20".
        if (getIntent().getIntExtra("coins", 0) != 0)
            bonus.setText("Bonus " + getIntent().getIntExtra("coins", 0));
        else
            bonus.setVisibility(View.GONE);

        // The price is appended to the button text only for a non-zero cost extra.
        if (getIntent().getIntExtra("cost", 0) != 0)
            send.setText(getString(R.string.fastSend) + " за " + getIntent().getIntExtra("cost", 999) + " монет");

        // A gender extra makes the bonus label visible even when coins hid it, and replaces its
        // text. A "male" value shows the gender_famale string and any other value shows
        // gender_male, after fastDescr and 50.
        if (getIntent().getStringExtra("gender") != null) {
            bonus.setVisibility(View.VISIBLE);
            bonus.setText(getString(R.string.fastDescr) + " 50 " + (("male").equals(getIntent().getStringExtra("gender")) 
            		? getString(R.string.gender_famale) : getString(R.string.gender_male)));
        }

        // Each of the four circle views loads one URL by position; Picasso loads asynchronously,
        // so the screen shows before the pictures arrive.
        Picasso.with(app).load(images.get(0)).into(image1);
        Picasso.with(app).load(images.get(1)).into(image2);
        Picasso.with(app).load(images.get(2)).into(image3);
        Picasso.with(app).load(images.get(3)).into(image4);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing cost extra makes this check require 999 coins. Too few coins logs a
                // NoMoney event and opens the coin dialog for the cost instead of charging.
                if (RaldevanApp.getCurrentUser().coins >= getIntent().getIntExtra("cost", 999)) {
                    // Disabled while the charge is in flight so repeated taps start no second
                    // request; the failure callbacks here and in sendFastSpeak, and
                    // sendFastSpeak's success, enable it again.
                    send.setEnabled(false);
                    // Charges for service "12" on the server; the message itself goes out only
                    // after the exit animation ends.
                    RaldevanApp.apiService.setServiceCoins("12", new Callback<ServiceResponse>() {

                        @Override
                        public void success(ServiceResponse response, Response response2) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
                            layout.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Fades the background out over 200 ms while the panel slides
                                    // away; fillAfter keeps it transparent afterwards.
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                    alphaAnimation.setDuration(200);
                                    alphaAnimation.setFillAfter(true);
                                    background.startAnimation(alphaAnimation);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The cached balance is lowered only after the server call
                                    // succeeded, for example 100 coins and cost 30 leave 70. The
                                    // left menu is then rebuilt from the current counters, which
                                    // needs app.mainActivity to be set.
                                    RaldevanApp.getCurrentUser().coins -= getIntent().getIntExtra("cost", 0);
                                    app.mainActivity.setupLeftMenu(RaldevanApp.getCounters());
                                    sendFastSpeak();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed charge changed nothing locally, so only the button is
                            // enabled again for a retry.
                            send.setEnabled(true);
                        }
                    });

                } else {
                    AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeakVip", "NoMoney");
                    GetCoinsDialogFragment getCoinsDialogFragment = GetCoinsDialogFragment.getInstance("null", getIntent().getIntExtra("cost", 999));
                    getCoinsDialogFragment.show(getSupportFragmentManager(), "getCoinsDialog");
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeakVip", "FastSpeakAnyQuestion");
                // With three messages, index goes 0, 1, 2 and then back to 0.
                index++;
                if (message.size() == index)
                    index = 0;

                text.setText(message.get(index));
            }
        });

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
                        AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeakVip", "FastSpeakLater");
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

        // Entry animation: the background fades in over 700 ms while the panel slides in; the exit
        // handlers start from this state.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setFillAfter(true);
        background.startAnimation(alphaAnimation);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_out);
        layout.startAnimation(animation);
    }

    /**
     * Sends the message at index; it runs only after the coin charge succeeded and the exit
     * animation ended.
     */
    void sendFastSpeak() {
        app.getApiService().sendFastSpeak(message.get(index),
                new Callback<DataFastAnswer>() {
                    @Override
                    public void success(DataFastAnswer answer, Response response) {
                        send.setEnabled(true);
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
                        AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeakVip", "FastSpeakSend");
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only the button is enabled again; the coins already deducted locally
                        // stay deducted.
                        send.setEnabled(true);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back plays the same exit animation as the other paths instead of closing at once; finish
        // runs when the slide ends.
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
                AnalyticUtils.sendEvent(app.getAppVersion(), "FastSpeakVip", "FastSpeakCancel");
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
