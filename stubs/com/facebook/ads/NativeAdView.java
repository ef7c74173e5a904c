// Stand-in for Facebook Audience Network, which is not served here with the API the app calls.
package com.facebook.ads;

/**
 * Holds the native ad template sizes.
 */
public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }
}
