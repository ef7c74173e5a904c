// Stand-in for the SponsorPay (Fyber) SDK, which is not served here: its offer wall can't be
// reached, so the intent it gives opens the stand-in OfferWallActivity, which has no offers.
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
    public static final String EXTRA_SHOULD_STAY_OPEN = "com.sponsorpay.publisher.SHOULD_STAY_OPEN";

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
        return new Intent(context, OfferWallActivity.class)
                .putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
    }
}
