// Stand-in for the VK SDK, which is not served here with the API the app calls. VK's sign-in
// pages can't be reached, so authorize() stands for a user who approves at once: it hands the
// registered listener a fresh access token and this device's VK user id, as VK would.
package com.vk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class VKSdk {
    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String vkAppId) {
        listener = sdkListener;
        appId = vkAppId;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /**
     * Issues a new token on the main thread, after the caller has returned, as the end of VK's
     * sign-in flow would.
     */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        final VKSdkListener target = listener;
        final String userId = deviceUserId(VKUIHelper.getTopActivity());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                accessToken = new VKAccessToken(newToken(), userId);
                if (target != null) {
                    target.onReceiveNewToken(accessToken);
                }
            }
        });
    }

    public static void logout() {
        accessToken = null;
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return hex(bytes);
    }

    /**
     * One VK account per app id and device, so signing in again gives the same user.
     */
    private static String deviceUserId(Activity activity) {
        String device = "";
        if (activity != null) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            device = activity.getPackageName() + ":" + (androidId == null ? "" : androidId);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + device).getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 4; i++) {
                id = (id << 8) | (digest[i] & 0xff);
            }
            return String.valueOf(id % 900000000L + 100000000L);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
