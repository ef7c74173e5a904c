// Stand-in for the Supersonic offer-wall SDK, which is not served here: its offer wall can't be
// reached, so showOfferWall shows nothing and tells the listener, if one is given, that no offer
// wall is available.
package com.supersonic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class SupersonicPublisher {
    public static SupersonicPublisher getInstance(Activity activity) {
        return new SupersonicPublisher();
    }

    public void showOfferWall(String appKey, String userId, Map<String, String> extraParameters, final OfferWallListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOfferWallUnavailable("No offers");
            }
        });
    }

    public interface OfferWallListener {
        void onOfferWallUnavailable(String reason);
    }
}
