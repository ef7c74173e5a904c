/*
 * A confirmation screen for a purchase. It shows the "price" and "coins" extras from the starting
 * intent and waits for a yes or no. Yes finishes with RESULT_OK and sends the same "coins" extra
 * back. No finishes with RESULT_CANCELED and no data.
 */
package ru.raldevan.android.Activities.Gateway.Premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ru.raldevan.android.R;

public class BuyPremiumActivity extends FragmentActivity {

    public static final int ACTIVITY_CODE = 2037;

    TextView text, price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);

        text = (TextView) findViewById(R.id.text);
        price = (TextView) findViewById(R.id.price);

        // Each extra is applied only when it is present, so a missing extra leaves the text the
        // layout already has.
        if (getIntent() != null && getIntent().getStringExtra("price") != null)
            price.setText(getIntent().getStringExtra("price"));
        if (getIntent() != null && getIntent().getStringExtra("coins") != null)
            text.setText(getString(R.string.buy)+" "+getIntent().getStringExtra("coins")+" "+getString(R.string.coins)+" ?");

        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "coins" value is read again from the starting intent, so it is null here if
                // it was never passed.
                setResult(Activity.RESULT_OK, new Intent().putExtra("coins", getIntent().getStringExtra("coins")));
                finish();
            }
        });

        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
