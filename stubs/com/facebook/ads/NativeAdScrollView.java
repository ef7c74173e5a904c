// Stand-in for Facebook Audience Network, which is not served here with the API the app calls:
// a real view that a layout can hold, showing the manager's ads; the stand-in manager has none,
// so the row stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
