/*
 * Reports to the server that a notification was dismissed. GcmIntentService sets this service as
 * the notification's delete intent; it reads the notification id and type from the extras and
 * sends a notification_deleted tracking event.
 */
package ru.raldevan.android.GCM;

import android.app.IntentService;
import android.content.Intent;

import ru.raldevan.android.RaldevanApp;

public class DeleteNotificationIntentService extends IntentService {

    public static final String TAG = DeleteNotificationIntentService.class.getSimpleName();

    public DeleteNotificationIntentService(String name) {
        super(name);
    }

    public DeleteNotificationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RaldevanApp app = ((RaldevanApp)getApplicationContext());
        // When the extra is missing, the type is reported as "-1".
        int type = intent.getIntExtra("notification_type", -1);
        String notification_id = intent.getStringExtra("notification_id");
        app.getApiService().trackNotification("notification_deleted",
                notification_id,
                String.valueOf(type),
                RaldevanApp.callback);
    }
}
