// Stand-in for Facebook Audience Network, which is not served here with the API the app calls.
package com.facebook.ads;

/**
 * AdListener with empty callbacks, so a caller overrides only what it needs.
 */
public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
