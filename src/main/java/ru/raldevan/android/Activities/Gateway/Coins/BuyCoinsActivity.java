/*
 * Confirmation screen for buying coins. It fills the price and a "buy N coins ?" line from string
 * extras. Yes returns RESULT_OK with the same coins string, and No returns RESULT_CANCELED.
 */
package ru.raldevan.android.Activities.Gateway.Coins;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ru.raldevan.android.R;

public class BuyCoinsActivity extends FragmentActivity {

    public static final int ACTIVITY_CODE = 2036;
    TextView text;
    TextView price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        text = (TextView) findViewById(R.id.text);
        price = (TextView) findViewById(R.id.price);
        // Each label is set only when its extra is present; otherwise the text from the layout
        // stays.
        if (getIntent() != null && getIntent().getStringExtra("price") != null)
            price.setText(getIntent().getStringExtra("price"));
        if (getIntent() != null && getIntent().getStringExtra("coins") != null)
            text.setText(getString(R.string.buy) + " " + getIntent().getStringExtra("coins") + " " + getString(R.string.coins) + " ?");
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coins value is passed back unchanged as a string; it is null if the caller
                // never supplied it.
                setResult(RESULT_OK, new Intent().putExtra("coins", getIntent().getStringExtra("coins")));
                finish();
            }
        });
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with Back also yields RESULT_CANCELED, since that is an activity's
                // default result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
