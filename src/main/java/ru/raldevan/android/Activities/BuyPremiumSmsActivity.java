/*
 * Presents a premium offer that the user buys by sending a text message. onCreate fills the title
 * and image from intent extras, plays the entry animations and asks the API for SMS codes, keeping
 * the number and text of the three-day code. The buy button registers receivers for the sent and
 * delivered broadcasts and then sends the message. An OK result on either broadcast marks the
 * current user premium and closes the screen. The close label and the back key both play an exit
 * animation and finish with the system transition suppressed.
 */
package ru.raldevan.android.Activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.SmsCode.DataSms;
import ru.raldevan.android.Api.Model.SmsCode.SmsCode;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class BuyPremiumSmsActivity  extends FragmentActivity
{
    TextView close;
    CircleImageView image;
    TextView newTitle;
    Button premium;
    LinearLayout background;
    LinearLayout layout;
    /**
     * Destination number and message body of the three-day code. Both stay null until the code
     * request succeeds, and the buy handler reads whatever they hold at the moment of the tap.
     */
    String text, number;

    /**
     * Application object cast from getApplicationContext; it is used only for its version string
     * in analytics events.
     */
    RaldevanApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_sms);
        app = (RaldevanApp) getApplicationContext();
        AnalyticUtils.sendEvent(app.getAppVersion(), "BuyPremiumSms", "Open");

        layout = (LinearLayout) findViewById(R.id.layout);
        background = (LinearLayout) findViewById(R.id.background);
        premium = (Button) findViewById(R.id.premium);
        image = (CircleImageView) findViewById(R.id.image);
        newTitle = (TextView) findViewById(R.id.newTitle);
        close = (TextView) findViewById(R.id.newClose);

        // The title always comes from the "title" extra. The image loads only when an "image" URL
        // extra is present; otherwise the view keeps its layout default.
        newTitle.setText(getIntent().getStringExtra("title"));
        if (getIntent().getStringExtra("image") != null) {
            Picasso.with(this).load(getIntent().getStringExtra("image")).into(image);
        }

        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "BuyPremiumSms", "Buy");
                try {
                    // Each action string links one PendingIntent to the receiver registered for it
                    // below. Both pending intents use request code 0 but different actions, so
                    // they stay distinct, and FLAG_UPDATE_CURRENT reuses an existing one with the
                    // same action.
                    String SENT = "sent";
                    String DELIVERED = "delivered";
                    Intent sentIntent = new Intent(SENT);
        /*Create Pending Intents*/
                    PendingIntent sentPI = PendingIntent.getBroadcast(
                            getApplicationContext(), 0, sentIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    Intent deliveryIntent = new Intent(DELIVERED);
        /*Create Pending Intents*/
                    PendingIntent deliverPI = PendingIntent.getBroadcast(
                            getApplicationContext(), 0, deliveryIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        /*Register for SMS send action*/
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The result code carries the outcome reported by SmsManager. Only
                            // RESULT_OK grants premium locally and closes the screen; any other
                            // code is ignored and the offer stays open.
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:
                                    RaldevanApp.getCurrentUser().premium.enabled = true;
                                    BuyPremiumSmsActivity.this.finish();
                                    break;
                            }
                        }
                    }, new IntentFilter(SENT));

        /*Register for Delivery event*/
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The delivery report is handled the same way. When both reports come
                            // back OK, the premium flag is set twice and finish is called a second
                            // time.
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:
                                    RaldevanApp.getCurrentUser().premium.enabled = true;
                                    BuyPremiumSmsActivity.this.finish();
                                    break;
                            }
                        }
                    }, new IntentFilter(DELIVERED));
        /*Send SMS*/
                    SmsManager smsManager = SmsManager.getDefault();
                    // Sends through the default SmsManager with no service-center address; sentPI
                    // and deliverPI trigger the two receivers above.
                    smsManager.sendTextMessage(number, null,
                            text,
                            sentPI, deliverPI);
                } catch (Exception ex) {
                    // Any exception from registering or sending is only printed, and the user gets
                    // no feedback.
                    ex.printStackTrace();
                }  }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "BuyPremiumSms", "CloseOffer");
                // slide_scale_in plays on the content layout, and as soon as it starts the
                // listener fades the background out over 200 ms.
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
                layout.startAnimation(slideUp);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                        fadeOut.setDuration(200);
                        fadeOut.setFillAfter(true);
                        background.startAnimation(fadeOut);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the layout keeps it from reappearing when the animation ends.
                        // overridePendingTransition(0, 0) suppresses the system exit animation so
                        // only the custom one is seen.
                        layout.setVisibility(View.GONE);
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        // Entry: the background fades in over 700 ms and stays opaque through setFillAfter, while
        // the layout plays slide_scale_out.
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(700);
        fadeIn.setFillAfter(true);
        background.startAnimation(fadeIn);

        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_out);
        layout.startAnimation(slideUp);
        // Requests codes tagged "android-sms-premium" with the app version. Success scans the list
        // in order and keeps the first entry whose days equals 3, so a list with 1, 3 and 7 day
        // codes yields the 3-day one. With no match, number and text stay null, and a failure is
        // ignored.
        RaldevanApp.apiService.getSmsPremiumCodesRu("android-sms-premium", RaldevanApp.appVersion, new Callback<DataSms>() {
            @Override
            public void success(DataSms dataSms, Response response) {
                for (SmsCode sms : dataSms.data) {
                    if (sms.days == 3) {
                        number = String.valueOf(sms.number);
                        text = sms.text;
                        break;
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * super.onBackPressed is not called, so the activity closes only when the exit animation ends.
     * Unlike the close label, this path does not hide the layout first.
     */
    public void onBackPressed()
    {
        AnalyticUtils.sendEvent(app.getAppVersion(), "BuyPremiumSms", "CloseBack");
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
        layout.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(200);
                fadeOut.setFillAfter(true);
                background.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
