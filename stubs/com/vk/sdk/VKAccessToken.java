// Stand-in for the VK SDK, which is not served here with the API the app calls.
package com.vk.sdk;

/**
 * What a VK sign-in hands the app: the access token and the VK user id.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }
}
