// Stand-in for the SponsorPay (Fyber) offer wall screen, which is not served here: there are no
// offers to show, so it closes at once with RESULT_CANCELED (nothing earned).
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Bundle;

public class OfferWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
