/*
 * Collects a name of at least three characters and submits it through fastRegPassword, with the
 * email and password already stored on the hosting FastRegistrationSocialActivity. When the
 * current user needs no name, the field is hidden and pre-filled with the existing name, so the
 * length check runs against that name. Success broadcasts ACTION_UPDATE_PROFILE and finishes the
 * activity. Failure re-enables the button and shows the server's error message.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import ru.raldevan.android.Activities.Autorization.FastRegistrationSocialActivity;
import ru.raldevan.android.Api.Model.RegistrationError;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class NoEmail4Fragment extends Fragment {
    /**
     * Cached in onViewCreated; the request reads email, name and password from this same activity
     * object.
     */
    private FastRegistrationSocialActivity socialActivity;
    public NoEmail4Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_email_4, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialActivity =((FastRegistrationSocialActivity) getActivity());
        final EditText name = (EditText) view.findViewById(R.id.name);
        if (!RaldevanApp.getCurrentUser().getNeed().needName) {
            name.setVisibility(View.GONE);
            name.setText(RaldevanApp.getCurrentUser().name);
        }
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names shorter than three characters, such as "Al", only show the inputName
                // toast; "Ann" is submitted.
                if (name.getText().length() < 3) {
                    Toast.makeText(getContext(), R.string.inputName, Toast.LENGTH_SHORT).show();
                } else {
                    ((FastRegistrationSocialActivity) getActivity()).name = name.getText().toString();
                    // Disabled until failure turns it back on, so a request in flight cannot be
                    // sent twice.
                    view.findViewById(R.id.save).setEnabled(false);
                    socialActivity.progressBar.setVisibility(View.VISIBLE);
                    RaldevanApp.apiService.fastRegPassword(socialActivity.email, socialActivity.name, socialActivity.password, new Callback<User>() {
                        @Override
                        public void success(User o, Response response) {
                            // Dropped once the fragment is detached, since both the broadcast and
                            // finish need the activity.
                            if (getActivity() == null || !isAdded()) return;
                            getActivity().sendBroadcast(new Intent("ru.raldevan.android.ACTION_UPDATE_PROFILE"));
                            getActivity().finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // An error without a readable RegistrationError body ends in the
                            // catch, which only prints the exception.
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
    }
}
