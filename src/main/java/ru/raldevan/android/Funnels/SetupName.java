/*
 * Shows a form that asks the user for a display name and sends it to the profile API. setup
 * inflates the form into the given root and sends both the keyboard's done action and the save
 * button to saveName. saveName checks the length and then posts the name. On success the form is
 * removed from root and a profile-update broadcast goes out; on failure the form stays so the user
 * can try again.
 */
package ru.raldevan.android.Funnels;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

public class SetupName {
    Activity context;
    FrameLayout root;

    public SetupName(Activity context, FrameLayout root) {
        this.context = context;
        this.root = root;
    }

    /**
     * The form is only attached here. It is taken down in saveName's success callback through
     * root.removeAllViews, which also clears anything else root holds.
     */
    public void setup(){
        View v = View.inflate(context, R.layout.fragment_no_name, null);
        final EditText name = (EditText) v.findViewById(R.id.name);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; any other IME action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveName(name.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        Button save = (Button) v.findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName(name.getText().toString());
            }
        });
        root.addView(v);
    }

    private void saveName(String n){
        // A name shorter than three characters, such as "Al", only shows a hint toast and sends
        // nothing.
        if(n.length()<3) {
            Toast.makeText(context, context.getString(R.string.inputName), Toast.LENGTH_SHORT).show();
        } else {
            KeyboardUtil.hideKeyboard(context);
            Map<String, String> p = new HashMap<>();
            p.put("name", n);
            RaldevanApp.apiService.editUserProfileString(p, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    // Clearing root removes the form, so the name cannot be submitted again after
                    // a success.
                    root.removeAllViews();
                    Toast.makeText(context, context.getString(R.string.settingsUpdated), Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent("ru.raldevan.android.ACTION_UPDATE_PROFILE"));
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, context.getString(R.string.errorRetrying), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
