// Stand-in for the VK SDK, which is not served here with the API the app calls.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * The app's callbacks for VK sign-in.
 */
public abstract class VKSdkListener {
    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    public void onReceiveNewToken(VKAccessToken newToken) {
    }

    public void onAcceptUserToken(VKAccessToken token) {
    }
}
