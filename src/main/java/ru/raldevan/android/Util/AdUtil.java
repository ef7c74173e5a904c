/*
 * Creates Facebook Audience Network interstitial and native ads and starts loading them. When an
 * ad loads, it is shown or bound to views, and the impression is reported to analytics and the
 * app's API service. Placement ids and the lifetime label sent with impressions share three
 * buckets of Util.getUserDayLifetime(): 0, 1 to 30, and anything else. The native overloads funnel
 * into the ten-argument one, and getNameAds maps adapter class names to short network labels.
 */
package ru.raldevan.android.Util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;

public class AdUtil {
    /**
     * Days 0 gives the DAY_0 id, 1 through 30 the DAYS_1_30 id, and any other value, including 31
     * and negatives, the DAYS_31 id. The ad is only constructed here, not loaded.
     */
    public static InterstitialAd getInterstitial(Activity activity) {
        String id;

        int days = Util.getUserDayLifetime();

        if (days == 0) {
            id = "FB_INTERSTITIAL_PLACEMENT_ID_DAY_0";
        } else if (days > 0 && days <= 30) {
            id = "FB_INTERSTITIAL_PLACEMENT_ID_DAYS_1_30";
        } else {
            id = "FB_INTERSTITIAL_PLACEMENT_ID_DAYS_31";
        }


        return new InterstitialAd(activity, id);
    }

    /**
     * Attaches the listener, starts loading and returns at once. The ad shows itself from
     * onAdLoaded, so the caller only needs to keep the returned reference. pageId is reported only
     * on a click.
     */
    public static InterstitialAd viewMoPubInterstitial(final Activity activity, User user, final int pageId) {
        final RaldevanApp app = (RaldevanApp) activity.getApplicationContext();

        // Sent before loading starts, so it is counted whatever the load outcome.
        AnalyticUtils.sendEvent(app.getAppVersion(), "MoPub", "Interstetial Request");

        final InterstitialAd mInterstitial = getInterstitial(activity);

        mInterstitial.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load only reaches the base listener: nothing is shown and no tracking
                // is sent.
                super.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);

                if (mInterstitial.isAdLoaded()) {
                    // Show the ad
                    mInterstitial.show();
                }

                // These run on every onAdLoaded callback outside the isAdLoaded check, so they are
                // sent even when show() was skipped.
                AnalyticUtils.sendEvent(app.getAppVersion(), "MoPub", "Interstetial View");
                // Reports a full-screen impression with the getLifeTimeAds label and the partner
                // id read through PreferenceManagerUtils.
                app.getApiService().trackAdShowm("fb", "full", getLifeTimeAds(), PreferenceManagerUtils.getPartnerID(activity), RaldevanApp.callback);
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);

                AnalyticUtils.sendEvent(app.getAppVersion(), "MoPub", "Interstetial Clicked");
                // The click report passes a fixed numeric id and the captured pageId as strings.
                // It reads the partner id from the app preferences key partner_id, defaulting to
                // "0".
                app.getApiService().trackAdClick(String.valueOf(26729), String.valueOf(pageId), app.getSharedPreferences().getString("partner_id", "0"), RaldevanApp.callback);
            }
        });


        // The listener is set before loading begins, so it is in place when the result arrives.
        mInterstitial.loadAd();

        return mInterstitial;
    }

    /**
     * Same bucket rule as getInterstitial, but with native placement ids; the ad is returned
     * unloaded.
     */
    public static NativeAd getMoPubNative(Context context) {
        String id;

        int days = Util.getUserDayLifetime();

        if (days == 0) {
            id = "FB_NATIVE_PLACEMENT_ID_DAY_0";
        } else if (days > 0 && days <= 30) {
            id = "FB_NATIVE_PLACEMENT_ID_DAYS_1_30";
        } else {
            id = "FB_NATIVE_PLACEMENT_ID_DAYS_31";
        }

        return new NativeAd(context, id);
    }

    /**
     * @param context     -
     * @param imageView   - imgview to load image
     * @param picIsAdIcon - decide if imgView has small icon size or cover size
     * @param title       - view to present add title . If null - NOT
     * @param subTitle    - subtitle to present
     * @param acceptView  - selectable view including title and buttons. If null - NOT
     */
    public static void viewMoPubNative(Context context, final ImageView imageView, final boolean picIsAdIcon, final TextView title, final TextView subTitle, final View acceptView, AdUtil.onLoaded onLoaded) {
        // Passes null for alternateTitle, clickableView and starView, so only acceptView can take
        // clicks.
        viewMoPubNative(context, imageView, picIsAdIcon, title, null, subTitle, acceptView, null, null, onLoaded);
    }

    /**
     * @param context     -
     * @param imageView   - imgview to load image
     * @param picIsAdIcon - decide if imgView has small icon size or cover size
     * @param title       - view to present add title. If null - NOT
     * @param subTitle    - subtitle to present
     * @param acceptView  - selectable views
     * @param starView    - rating star view
     */
    public static void viewMoPubNative(Context context, final ImageView imageView, final boolean picIsAdIcon, final TextView title, final TextView subTitle, final View acceptView, final RatingBar starView, AdUtil.onLoaded onLoaded) {
        // Like the shorter overload, but forwards starView so the rating is filled when the ad has
        // one.
        viewMoPubNative(context, imageView, picIsAdIcon, title, null, subTitle, acceptView, null, starView, onLoaded);
    }

    /**
     * @param context      -
     * @param imageView    - imgview to load image
     * @param picIsAdIcon  - decide if imgView has small icon size or cover size
     * @param title        - main title
     * @param alternateTitle - alternate title id different than null -> set text this one
     * @param subTitle     - subTitle。 If null - NOT
     * @param acceptView   - selectable view including title and buttons.
     * @param clickableView - OTHER view from view xml components, not in accept view. If null - NOT
     * @param starView     - rating star view. If null - NOT
     */
    public static void viewMoPubNative(final Context context, final ImageView imageView, final boolean picIsAdIcon, final TextView title, final TextView alternateTitle, final TextView subTitle, final View acceptView, final View clickableView, final RatingBar starView, final AdUtil.onLoaded onLoaded) {

        // Each call builds a fresh NativeAd, which only the listener below reads once loading
        // ends.
        final NativeAd pubNative = getMoPubNative(context);

        pubNative.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.i("Facebook", error.getErrorMessage());
                if (onLoaded != null) {
                    onLoaded.failAdFb();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

                Log.i("Facebook", String.valueOf(pubNative.getAdTitle()));

                if (onLoaded != null) {
                    // The caller is notified before any view is filled or any click target is
                    // registered.
                    onLoaded.loadAdFb();
                }

                // Native impressions go through the static RaldevanApp.apiService with type native
                // and the current lifetime label.
                RaldevanApp.apiService.trackAdShowm("fb", "native", getLifeTimeAds(), PreferenceManagerUtils.getPartnerID(context), RaldevanApp.callback);

                // Each view is written only when both it and the matching ad field are non-null;
                // otherwise it keeps its previous text.
                if (title != null && pubNative.getAdTitle() != null)
                    title.setText(pubNative.getAdTitle());

                if (alternateTitle != null && pubNative.getAdTitle() != null)
                    alternateTitle.setText(pubNative.getAdTitle());
                if (subTitle != null && pubNative.getAdBody() != null)
                    subTitle.setText(pubNative.getAdBody());

                // picIsAdIcon picks the icon URL when true and the cover URL when false. If the
                // chosen image is missing, the other is not tried and imageView is left as is.
                if (imageView != null && pubNative.getAdIcon() != null && picIsAdIcon) {
                    Picasso.with(context)
                            .load(pubNative.getAdIcon().getUrl())
                            .into(imageView);
                }
                if (imageView != null && pubNative.getAdCoverImage() != null && !picIsAdIcon) {
                    Picasso.with(context)
                            .load(pubNative.getAdCoverImage().getUrl())
                            .into(imageView);
                }

                if (starView != null && pubNative.getAdStarRating() != null) {
                    starView.setRating((float) pubNative.getAdStarRating().getValue());
                }

                if (acceptView != null) {
                    // Only a Button gets the call-to-action text. A text of 7 or more characters
                    // drops the size to 12, so "Install" (7) shrinks and "Open" (4) keeps its
                    // size. The size is never set back.
                    if (acceptView instanceof Button && pubNative.getAdCallToAction() != null) {
                        if (pubNative.getAdCallToAction().length() >= 7)
                            ((Button) acceptView).setTextSize(12);
                        ((Button) acceptView).setText(pubNative.getAdCallToAction());
                    }
                    // Registering makes the view trigger the ad click. Without an acceptView, only
                    // clickableView is registered.
                    pubNative.registerViewForInteraction(acceptView);
                }


                if (clickableView != null)
                    pubNative.registerViewForInteraction(clickableView);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });
        pubNative.loadAd();
    }


    /**
     * Same three buckets as the placement ids, returned as the labels "0", "1_30" and "31".
     */
    public static String getLifeTimeAds() {
        String label;

        int days = Util.getUserDayLifetime();

        if (days == 0) {
            label = "0";
        } else if (days > 0 && days <= 30) {
            label = "1_30";
        } else {
            label = "31";
        }

        return label;
    }

    /**
     * Matches exact, case-sensitive class names, so com.mopub.mobileads.YandexBanner gives yandex.
     * Null becomes an empty string first, so it and any unknown name fall through to marketplace.
     */
    public static String getNameAds(String className) {
        String network;

        if (className == null) className = "";

        switch (className) {
            case "com.mopub.mobileads.SomaMopubAdapterInterstitial":
            case "com.mopub.mobileads.SomaMopubAdapterBanner":
                network = "smaato";
                break;
            case "com.mopub.mobileads.FacebookInterstitial":
            case "com.mopub.nativeads.FacebookNative":
            case "com.mopub.mobileads.FacebookBanner":
                network = "fb";
                break;
            case "com.mopub.mobileads.InMobiBanner":
            case "com.mopub.mobileads.InMobiInterstitial":
            case "com.mopub.nativeads.InMobiNative":
                network = "in_mobi";
                break;
            case "com.mopub.mobileads.MyTargetMopubCustomEventInterstitial":
            case "com.mopub.nativeads.MyTargetCustomEventNative":
                network = "mail_ru";
                break;
            case "com.mopub.mobileads.YandexBanner":
            case "com.mopub.mobileads.YandexInterstitial":
                network = "yandex";
                break;
            case "com.mopub.mobileads.GooglePlayServicesBanner":
            case "com.mopub.mobileads.GooglePlayServicesInterstitial":
                network = "admob";
                break;
            default:
                network = "marketplace";
                break;
        }
        return network;
    }


    /**
     * Compares against partner() of RaldevanApp.getCurrentUser(), which must return a user.
     */
    public static boolean isPartner(int partnerId) {
        return partnerId == RaldevanApp.getCurrentUser().partner();
    }

    /**
     * In the ten-argument viewMoPubNative, loadAdFb runs from onAdLoaded before views are bound,
     * and failAdFb runs from onError; a null onLoaded is skipped.
     */
    public interface onLoaded {
        void loadAdFb();

        void failAdFb();
    }

    public enum adsLoadInfo {
        LIGHT,
        MEDIUM,
        HARD
    }

    public class InMobiNative {
        @Expose
        public String landingURL;
        @Expose
        public String cta;
        @Expose
        public Icon icon;
        @Expose
        public String title;
        @Expose
        public Screenshots screenshots;
        @Expose
        public String description;
        @Expose
        public String rating;

        public class Screenshots {
            @Expose
            public String url;
            @Expose
            public double aspectRatio;
            @Expose
            public int width;
            @Expose
            public int height;
        }

        public class Icon {
            @Expose
            public String url;
            @Expose
            public double aspectRatio;
            @Expose
            public int width;
            @Expose
            public int height;
        }
    }
}
