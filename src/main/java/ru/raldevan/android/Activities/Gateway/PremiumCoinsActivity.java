/*
 * Shows the purchased amount as "N coins" from the coins extra; Accept just closes the screen. The
 * result is set to RESULT_OK during creation, so the caller receives it however the screen is
 * closed, which is what CheckingStatusActivity waits for.
 */
package ru.raldevan.android.Activities.Gateway;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ru.raldevan.android.R;

public class PremiumCoinsActivity extends FragmentActivity {
    TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prem_coins);
        text = (TextView) findViewById(R.id.text);
        if (getIntent() != null && getIntent().getStringExtra("coins") != null)
            text.setText(getIntent().getStringExtra("coins") + " " + getString(R.string.coins));

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set at creation rather than on Accept, so leaving with Back also reports RESULT_OK.
        setResult(RESULT_OK);
    }
}
