// Stand-in for Facebook Audience Network, which is not served here with the API the app calls.
package com.facebook.ads;

/**
 * An ad unit that can be loaded and released.
 */
public interface Ad {
    void loadAd();

    void destroy();
}
