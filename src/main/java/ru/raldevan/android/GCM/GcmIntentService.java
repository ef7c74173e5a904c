/*
 * Turns an incoming push message into a system notification. onHandleIntent unpacks the extras,
 * hands them to showNotification, then releases the receiver's wake lock. showNotification parses
 * type, text, title, image link and sound flag and refreshes the unread counters in the
 * background. For message-like types, or when the app reports isClose, it builds a notification
 * with tap and dismiss intents, plus reply and profile actions for some types. The builder is kept
 * in a field and posted from the main thread, where Picasso may first load a large icon; the
 * builder and the Picasso target are the state shared between those steps.
 */
package ru.raldevan.android.GCM;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;

/**
 * Runs on the IntentService worker thread, which handles one intent at a time.
 */
public class GcmIntentService extends IntentService {
    public static final String TAG = "GCMIntentService";
    /**
     * Set at the start of each onHandleIntent and read by showNotification and its callbacks.
     */
    RaldevanApp app;
    public GcmIntentService(String name) {
        super(name);
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        app = ((RaldevanApp)getApplicationContext());
        if(intent!=null) {
            Bundle extras = intent.getExtras();
            // Missing or empty extras show nothing, but the wake lock below is still released.
            if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
                try {
                    showNotification(extras);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void showNotification(final Bundle extras) throws IOException {

        Log.d("GCM", "Bundle: "+extras.toString());
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final String notification_id = extras.getString("notification_id");
        // A missing or non-numeric "type" leaves 0, so such a push is handled as TYPE_PLAIN and
        // does produce a notification.
        int type = 0;
        try {
            type = Integer.parseInt(extras.getString("type"));
        } catch (Exception e) {
            Log.e(TAG, e+"");
        }
        Log.d("GCM", "showNotification() "+type);
        final String text = extras.getString("text");
        final String title = extras.getString("title");
            final String imageUrl = extras.getString("img_src");
        // Only a "sound" value of exactly 1 turns on default sound and vibration; a missing or
        // different value leaves the notification silent.
        int sound = 0;
        try {
            sound = Integer.parseInt(extras.getString("sound"));
        } catch (NullPointerException e){
            Log.e(TAG, e+"");
        } catch (NumberFormatException e){
            Log.e(TAG, e+"");
        }

        for (String key: extras.keySet())
        {
            Log.d("GCM", "Key : " + key + "; Value : " + extras.get(key));
        }
        // "0" is the user id carried by the dialog broadcast and the reply and profile intents
        // when the push names no user.
        final String userId = extras.getString("user_id") != null ?  extras.getString("user_id") : "0";
        // Runs for every push whatever its type and does not hold up the notification. On success
        // the counters are stored and ACTION_UPDATE_MARKERS is broadcast; a failed request leaves
        // the stored counters as they were.
        app.getApiService().getCounters(new Callback<CountersResponse>() {
            @Override
            public void success(CountersResponse countersResponse, Response response) {
                if (countersResponse != null && countersResponse.data != null) {
                    app.setCounters(countersResponse.data);
                    GcmIntentService.this.sendBroadcast(new Intent("ru.raldevan.android.ACTION_UPDATE_MARKERS"));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // Types 0, 10 and 13 always notify. Every other type, such as 1 (visitors) or 99
        // (redirect), notifies only while app.isClose is set.
        if (type == TYPE_GENERATED_MESSAGE || type == TYPE_MESSAGE_GENERATED || type == TYPE_PLAIN || app.isClose) {

            // The ACTION_DIALOG broadcast with userId goes out only for message-like types, even
            // when isClose lets other types through.
            if (type == TYPE_GENERATED_MESSAGE || type == TYPE_MESSAGE_GENERATED || type == TYPE_PLAIN) {
                sendBroadcast(new Intent(ACTION_DIALOG).putExtra("user_id",userId));
            }

            // creating the notification intent
            PendingIntent contentIntent;
            // A redirect push reaches this branch only while isClose is set. Tapping it opens
            // redirect_url with whatever app handles ACTION_VIEW.
            if (type == TYPE_REDIRECT_URL) {
                Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                AnalyticUtils.sendEvent(app.getAppVersion(), "Notification", "notification redirect shown");
                resultIntent.setData(Uri.parse(extras.getString("redirect_url")));
                contentIntent = PendingIntent.getActivity(this, 0,
                        resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // Every other type opens the main activity with ACTION_DEFAULT and the type and
                // id, so the activity can tell which notification was tapped.
                Intent resultIntent = new Intent(getApplicationContext(), MainFragmentActivity_.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.setAction(ACTION_DEFAULT);
                resultIntent.putExtra("notification_type", type);
                resultIntent.putExtra("notification_id", notification_id);
                contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Dismissing the notification starts DeleteNotificationIntentService with the same
            // type and id, and that service reports the deletion.
            Intent resultIntentDelete = new Intent(getApplicationContext(), DeleteNotificationIntentService.class);
            resultIntentDelete.putExtra("notification_type", type);
            resultIntentDelete.putExtra("notification_id", notification_id);
            PendingIntent pendingIntentDelete = PendingIntent.getService(this, 0, resultIntentDelete, PendingIntent.FLAG_UPDATE_CURRENT);

            // constructing builder
            builder = new NotificationCompat.Builder(getApplicationContext());
            // Gift and wink pushes show the generic newMessage text instead of their own text.
            // Redirects get the system info icon.
            builder.setContentIntent(contentIntent)
                    .setDeleteIntent(pendingIntentDelete)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(
                            (type == TYPE_GIFT || type == TYPE_WINK) ? getApplicationContext().getString(R.string.newMessage)
                                    : text)
                    .setSmallIcon(type == TYPE_REDIRECT_URL ? android.R.drawable.ic_dialog_info : R.drawable.ic_notification)
                    .setLights(0xed6d09, 1000, 5000)
                    .setDefaults(sound == 1 ? NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE : 0).setAutoCancel(true);

            // Reply and profile buttons are added for plain, message, wink, gift and rate types; a
            // gift, wink or rate push still needs isClose to get this far.
            if (type == TYPE_PLAIN || type == TYPE_MESSAGE_GENERATED || type == TYPE_GENERATED_MESSAGE
                    || type == TYPE_WINK || type == TYPE_GIFT || type==TYPE_RATE) {
                // Every activity PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT.
                // They stay distinct only because their actions differ (ACTION_DEFAULT,
                // ACTION_PROFILE, ACTION_DIALOG), so a later push updates their extras in place.
                Intent profileIntent = new Intent(getApplicationContext(), MainFragmentActivity_.class);
                profileIntent.setAction(ACTION_PROFILE);
                profileIntent.putExtra("user_id", userId);
                profileIntent.putExtra("notification_type", type);
                profileIntent.putExtra("notification_id", notification_id);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent profilePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, profileIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent dialogIntent = new Intent(getApplicationContext(), MainFragmentActivity_.class);
                dialogIntent.setAction(ACTION_DIALOG);
                dialogIntent.putExtra("user_id", userId);
                dialogIntent.putExtra("notification_type", type);
                dialogIntent.putExtra("notification_id", notification_id);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent dialogPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.addAction(android.R.drawable.ic_dialog_email, app.getString(R.string.reply), dialogPendingIntent);
                builder.addAction(android.R.drawable.ic_dialog_info,  getString(R.string.profile), profilePendingIntent);
            }
            // Delivery is tracked once the notification is built, before the image load or notify
            // call.
            app.getApiService().trackNotification("notification_delivered",
                    notification_id,
                    String.valueOf(type),
                    RaldevanApp.callback);

            AnalyticUtils.sendEvent(app.getAppVersion(), "Notification",
                    "notification_shown");
            // A fixed id means only one notification exists at a time. Each push replaces the
            // previous one.
            // loading bitmap
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without an image link the notification is posted at once: Picasso calls
                    // neither callback for an empty source. Otherwise it is posted from the load
                    // callbacks. With an image it gets a large icon; if loading fails it is posted
                    // without one.
                    if (TextUtils.isEmpty(imageUrl)) mNotificationManager.notify(Constants.NOTIFCATION_ID, builder.build());
                    else Picasso.with(getBaseContext())
                            .load(imageUrl)
                            .into(target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    builder.setLargeIcon(bitmap);
                                    mNotificationManager.notify(Constants.NOTIFCATION_ID, builder.build());
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    mNotificationManager.notify(Constants.NOTIFCATION_ID, builder.build());
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                }
            });
        }
    }
    /**
     * A field rather than a local so the main-thread runnable and Picasso callbacks can still use
     * it after showNotification returns; each new push replaces it.
     */
    NotificationCompat.Builder builder;
    /** Picasso holds its target only weakly: this keeps the one loading from being collected. */
    static Target target;


    /**
     * Push "type" values compared in showNotification. Types with no branch there, such as
     * visitors or liked, notify only when isClose is set.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_VISITORS = 1;
    public static final int TYPE_LIKED = 2;
    public static final int TYPE_MUTUAL = 4;
    public static final int TYPE_GIFT = 7;
    public static final int TYPE_RATE = 8;
    public static final int TYPE_WINK = 9;
    public static final int TYPE_MESSAGE_GENERATED = 10;
    public static final int TYPE_MONSTER = 11;
    public static final int TYPE_GENERATED_MESSAGE = 13;
    public static final int TYPE_REDIRECT_URL = 99;
    /**
     * Intent actions used for the dialog broadcast and for the intents the notification launches.
     */
    public static final String ACTION_PROFILE = "ru.raldevan.android.ACTION_PROFILE";
    public static final String ACTION_DIALOG = "ru.raldevan.android.ACTION_DIALOG";
    public static final String ACTION_WALLET = "ru.raldevan.android.ACTION_WALLET";
    public static final String ACTION_PREMIUM = "ru.raldevan.android.ACTION_PREMIUM";
    public static final String ACTION_YOUR_PROFILE = "ru.raldevan.android.ACTION_YOUR_PROFILE";


    public static final String ACTION_DEFAULT = "ru.raldevan.android.ACTION_DEFAULT";
}
