// Stand-in for the VK SDK, which is not served here with the API the app calls.
package com.vk.sdk.api;

/**
 * An error VK reports to the app.
 */
public class VKError {
    public String errorMessage;
}
