// Stand-in for Facebook Audience Network, which is not served here with the API the app calls.
package com.facebook.ads;

/**
 * Callbacks of a single ad. The stand-ins call onError with AdError.NO_FILL and nothing else.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
