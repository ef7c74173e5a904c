package ru.raldevan.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.raldevan.android.GCM.GcmIntentService;
import ru.raldevan.android.R;

/**
 * Tells a user without premium that new messages wait, and offers premium. BaseFragment starts it
 * at most once per warning window.
 */
public class WarningMessageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_message);

        findViewById(R.id.premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WarningMessageActivity.this, MainFragmentActivity_.class);
                intent.setAction(GcmIntentService.ACTION_PREMIUM);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
