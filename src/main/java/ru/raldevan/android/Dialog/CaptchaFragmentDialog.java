/*
 * Shows a captcha image and sends the typed code to the API, closing on success. onCreateView
 * installs an accept-all cookie handler on the app's OkHttp client and builds a Picasso instance
 * on that client, so image fetches go through the client's cookies. It then loads the image with
 * the app token in the URL. A failed check clears the input and loads a new image; state saving is
 * disabled, and onDetach clears the support library's child fragment manager by reflection.
 */
package ru.raldevan.android.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Captcha.DataCaptcha;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class CaptchaFragmentDialog extends DialogFragment {

    Picasso picasso;

    RaldevanApp app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (RaldevanApp) getActivity().getApplicationContext();

        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_captcha, container, false);
        final ImageView imageView = (ImageView)dialogLayout.findViewById(R.id.captcha);
        final EditText editText=(EditText)dialogLayout.findViewById(R.id.editText);
        // Replaces any cookie handler already set on the app-wide client, so the change reaches
        // every later request made through that client.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        app.getOkHttpClient().setCookieHandler(cookieManager);
        OkHttpDownloader downloader = new OkHttpDownloader(app.getOkHttpClient());
        picasso = new Picasso.Builder(getActivity())
                .downloader(downloader)
                .build();
        // The query is "image=1" followed by a random number from 0 to 254, e.g. 37 gives
        // image=137, so each load has a new URL and Picasso cannot serve the previous image from
        // its cache.
        picasso.load(System.getProperty("raldevan.captcha", "https://api.dating.example") + "/captcha?image=1" + new Random().nextInt(255) + "&token=" + app.getToken())
                .into(imageView);
        picasso.load(System.getProperty("raldevan.captcha", "https://api.dating.example") + "/captcha?image=1" + new Random().nextInt(255) + "&token=" + app.getToken())
                .into(imageView);

        dialogLayout.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has detached; without an activity the
                // code is not sent.
                if(getActivity()!=null){
                final String code=editText.getText().toString();
                app.getApiService().verifyCaptcha(code, new Callback<DataCaptcha>() {
                    @Override
                    public void success(DataCaptcha dataCaptcha, Response response) {
                        // Success alone closes the dialog; the response body is not read.
                        dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Wrong code: clear the input and load a fresh captcha image
                        editText.getText().clear();
                        picasso.load(System.getProperty("raldevan.captcha", "https://api.dating.example") + "/captcha?image=1" + new Random().nextInt(255) + "&token=" + app.getToken())
                                .into(imageView);
                    }
                });
                }
            }
        });

        // getDialog is non-null only when the fragment is shown as a dialog; used as a plain
        // fragment this line would throw.
        getDialog().setTitle(getString(R.string.captchaHeader));

        return dialogLayout;

    }
    public static CaptchaFragmentDialog getInstance(String  id) {
        return new CaptchaFragmentDialog();
    }

    /**
     * Leaves the Bundle empty and skips the base implementation, so no fragment state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so it is not reused after detaching
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
