/*
 * Runs the e-mail step of this registration in the activity's own layout, then hands the remaining
 * steps to fragments placed in one container. On Next, an empty field shows a toast. Otherwise the
 * trimmed text goes into the public email field, the e-mail step is hidden and NoEmail3Fragment
 * replaces the container with this activity as its listener. When nextFragment is called,
 * NoEmail4Fragment takes the container on the back stack, so back returns to the password step.
 */
package ru.raldevan.android.Activities.Autorization;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.raldevan.android.Fragment.NoEmail3Fragment;
import ru.raldevan.android.Fragment.NoEmail4Fragment;
import ru.raldevan.android.R;

/**
 * Gives an account made through a social network an e-mail and a password (POST /user/fastreg):
 * the e-mail step here, then NoEmail3Fragment (password) and, when a name is needed,
 * NoEmail4Fragment (name). The fragments read and write the public fields.
 */
public class FastRegistrationSocialActivity extends AppCompatActivity implements OnNextFragmentListener {

    public String email;
    public String name;
    public String password;
    public View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_registration);
        progressBar = findViewById(R.id.progressBar);
        final EditText emailEdit = (EditText) findViewById(R.id.email);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the raw text, so input made only of spaces passes and is
                // stored as an empty string after trim.
                if (TextUtils.isEmpty(emailEdit.getText())) {
                    Toast.makeText(FastRegistrationSocialActivity.this, R.string.inputEmail, Toast.LENGTH_SHORT).show();
                } else {
                    email = emailEdit.getText().toString().trim();
                    findViewById(R.id.emailStep).setVisibility(View.GONE);
                    NoEmail3Fragment fragment = new NoEmail3Fragment();
                    fragment.setListener(FastRegistrationSocialActivity.this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
            }
        });
    }

    @Override
    public void nextFragment() {
        // Unlike the first fragment, this one is added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new NoEmail4Fragment())
                .addToBackStack(null).commit();
    }
}
