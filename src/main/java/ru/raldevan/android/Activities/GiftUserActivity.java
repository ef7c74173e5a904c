/*
 * Shows a gift sent from one user to another and returns the viewer's choice through the activity
 * result. onCreate fills the names and images from intent extras. When only the sender id is
 * given, it fetches the sender's photo from the API. Accept returns RESULT_OK; skip and back
 * return RESULT_CANCELED, and the back case adds an "isOpen" extra set to false.
 */
package ru.raldevan.android.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class GiftUserActivity extends FragmentActivity {

    /**
     * Request code a caller can pass when starting this screen for a result, so it can recognise
     * the reply.
     */
    public static final int GIFT_CODE = 37418;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_user);
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "GiftUser", "Open");

        TextView fromName = (TextView) findViewById(R.id.fromName);
        TextView toName = (TextView) findViewById(R.id.toName);
        CircleImageView photo1 = (CircleImageView) findViewById(R.id.photo1);
        CircleImageView photo2  = (CircleImageView) findViewById(R.id.photo2);
        CircleImageView gift  = (CircleImageView) findViewById(R.id.gift);
        if (getIntent() != null) {
            fromName.setText(getIntent().getStringExtra("fromName"));
            toName.setText(getIntent().getStringExtra("toName"));
            // A direct "photo1" URL wins. Otherwise, given a "fromId" extra, the user is requested
            // with the "photo" field and the image loads when the response arrives. With neither
            // extra, or on a failed request, the view keeps its default.
            if(getIntent().getStringExtra("photo1") != null)
            {
                Picasso.with(this).load(getIntent().getStringExtra("photo1")).into(photo1);
            } else if (getIntent().getStringExtra("fromId") != null)
            {
                RaldevanApp.apiService.getUser(getIntent().getStringExtra("fromId"), "photo", new Callback<DataUser>() {
                    @Override
                    public void success(DataUser dataUser, Response response) {
                        Picasso.with(GiftUserActivity.this).load(dataUser.data.getPhotoUser()).into(photo1);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
            // The receiver photo and the gift image load only from URL extras, with no API
            // fallback.
            if(getIntent().getStringExtra("photo2") != null)
            {
                Picasso.with(this).load(getIntent().getStringExtra("photo2")).into(photo2);
            }
            if(getIntent().getStringExtra("gift") != null)
            {
                Picasso.with(this).load(getIntent().getStringExtra("gift")).into(gift);
            }
        }

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "GiftUser", "Accept");
                // The result intent is empty, so the caller tells accept from skip by the result
                // code alone.
                Intent intent = new Intent();
                GiftUserActivity.this.setResult(Activity.RESULT_OK, intent);
                GiftUserActivity.this.finish();
            }
        });

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "GiftUser", "Skip");
                Intent intent = new Intent();
                GiftUserActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                GiftUserActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "GiftUser", "Close");
        Intent intent = new Intent();
        // Unlike skip, back adds "isOpen" set to false. setResult must run before
        // super.onBackPressed, which finishes the activity with the result set so far.
        intent.putExtra("isOpen", false);
        GiftUserActivity.this.setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
