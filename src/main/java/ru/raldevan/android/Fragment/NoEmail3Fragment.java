/*
 * Collects a password of at least four characters during fast social registration and stores it on
 * the hosting FastRegistrationSocialActivity; the fragment casts getActivity() to that type. When
 * the current user has no name to supply, the button is relabelled and submits email, name and
 * password at once through fastRegPassword. Success broadcasts ACTION_UPDATE_PROFILE and finishes
 * the activity. Otherwise the fragment only stores the password and hands control to the listener
 * given to setListener.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import ru.raldevan.android.Activities.Autorization.FastRegistrationSocialActivity;
import ru.raldevan.android.Activities.Autorization.OnNextFragmentListener;
import ru.raldevan.android.Api.Model.RegistrationError;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class NoEmail3Fragment extends Fragment {

    /**
     * Set through setListener; if it is still null when a valid password is entered, the password
     * is stored but nothing moves on.
     */
    private OnNextFragmentListener nextFragmentListener;
    private FastRegistrationSocialActivity socialActivity;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public NoEmail3Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_email_3, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialActivity =((FastRegistrationSocialActivity) getActivity());
        final EditText password = (EditText) view.findViewById(R.id.password);
        // The branch is chosen once, when the view is created, from getNeed().needName at that
        // moment.
        if (!RaldevanApp.getCurrentUser().getNeed().needName) {
            ((Button) view.findViewById(R.id.save)).setText(R.string.save);
            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Four characters is the minimum: "abc" only shows the inputPassword toast,
                    // while "abcd" is accepted.
                    if (password.getText().length() < 4) {
                        Toast.makeText(getContext(), R.string.inputPassword, Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays disabled until failure re-enables it, so a second
                        // submission cannot start while the request runs.
                        view.findViewById(R.id.save).setEnabled(false);
                        ((FastRegistrationSocialActivity) getActivity()).progressBar.setVisibility(View.VISIBLE);
                        ((FastRegistrationSocialActivity) getActivity()).password = password.getText().toString();
                        // socialActivity is the same object the password was just written to, so
                        // the request sends this input along with whatever email and name the
                        // activity holds.
                        RaldevanApp.apiService.fastRegPassword(socialActivity.email, socialActivity.name, socialActivity.password, new Callback<User>() {
                            @Override
                            public void success(User u, Response response) {
                                // A reply that arrives after the fragment left its activity is
                                // dropped, since both the broadcast and finish need the activity.
                                if (getActivity() == null || !isAdded()) return;
                                getActivity().sendBroadcast(new Intent("ru.raldevan.android.ACTION_UPDATE_PROFILE"));
                                getActivity().finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Any exception here, such as an error without a response body or
                                // a body not shaped as RegistrationError, is caught and only
                                // printed, so no toast appears.
                                try {
                                    view.findViewById(R.id.save).setEnabled(true);
                                    ((FastRegistrationSocialActivity) getActivity()).progressBar.setVisibility(View.GONE);
                                    String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                    RegistrationError rr = new Gson().fromJson(json, RegistrationError.class);
                                    Toast.makeText(getContext(), rr.error.message, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (password.getText().length() < 4) {
                        Toast.makeText(getContext(), R.string.inputPassword, Toast.LENGTH_SHORT).show();
                    } else {
                        ((FastRegistrationSocialActivity) getActivity()).password = password.getText().toString();
                        if (nextFragmentListener != null) nextFragmentListener.nextFragment();
                    }
                }
            });
        }
    }

    public void setListener(OnNextFragmentListener nextFragmentListener) {
        this.nextFragmentListener = nextFragmentListener;
    }
}
