/*
 * Confirmation screen for a purchase that grants premium plus coins. Accept closes it, and
 * RESULT_OK is set during creation, so the caller gets OK however the screen is closed.
 */
package ru.raldevan.android.Activities.Gateway;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ru.raldevan.android.R;

public class PremiumPremiumCoinsActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prem_premium_coins);

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView text = (TextView) findViewById(R.id.text);
        if (getIntent() != null && getIntent().getStringExtra("coins") != null)
            text.setText(getString(R.string.premium) + "\n & \n" + getIntent().getStringExtra("coins") + " " + getString(R.string.coins));
        setResult(RESULT_OK);
    }
}
