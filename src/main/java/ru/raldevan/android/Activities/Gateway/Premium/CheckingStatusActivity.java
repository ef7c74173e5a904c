/*
 * Starts a one-click premium purchase for the "price_id" extra and waits for the server to settle
 * it, behind a progress dialog that cannot be cancelled. onCreate places the order, keeps its
 * orderId and checks its status once; a "pending" answer hands off to runnable, which checks again
 * through handler. A "success" status marks the current user as premium and opens
 * PremiumPremiumCoinsActivity with request code 5235, and an OK result from it closes this screen
 * with RESULT_OK. A "fail" status, a failed order request or running out of attempts closes it
 * with RESULT_CANCELED.
 */
package ru.raldevan.android.Activities.Gateway.Premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.PremiumPremiumCoinsActivity;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Api.Model.Gateway.StatusResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class CheckingStatusActivity extends Activity {
    public static final int RESULT_CODE = 8290;

    /**
     * Counts the runs of runnable; both the guard at the top of run and the give-up switch read
     * it.
     */
    int countTry;
    MaterialDialog materialDialog;
    /**
     * Set in the order callback before runnable is ever posted, because runnable is only scheduled
     * from a status answer for this order.
     */
    String orderId;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * UI thread, so runnable's delayed runs execute there.
     */
    Handler handler = new Handler();
    // Polls the purchase status until it resolves or the attempts run out
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The counter is incremented before the check, so runs 1 to 11 go ahead and any later
            // run returns without making a request.
            countTry++;
            if (countTry>11) return;

            RaldevanApp.apiService.getStatusBuy(orderId, new Callback<StatusResponse>() {
                @Override
                public void success(StatusResponse statusResponse, Response response) {
                    if (statusResponse.status.equals("success")) {
                        materialDialog.dismiss();
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Buy premium");
                        Intent intent = new Intent(CheckingStatusActivity.this, PremiumPremiumCoinsActivity.class);
                        startActivityForResult(intent, 5235);
                        // The premium flag is set locally as soon as the coins screen starts,
                        // without waiting for that screen's result.
                        RaldevanApp.getCurrentUser().premium.enabled = true;

                    } else if (statusResponse.status.equals("fail")) {
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail");
                        materialDialog.dismiss();
                        Intent intent = new Intent();
                        // Hands back the price_id this screen was started with.
                        intent.putExtra("price_id", getIntent().getStringExtra("price_id"));
                        setResult(RESULT_CANCELED, intent);
                        // Drops any check that is already queued before closing.
                        handler.removeCallbacks(runnable);
                        finish();
                    } else {
                        // Any other status, such as "pending", schedules the next check 3 seconds
                        // after this answer arrives, so attempts are spaced by the response time
                        // plus 3 seconds.
                        handler.postDelayed(runnable, 3000);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            // This runs right after the request is sent, not after its answer. For example, if
            // every reply is "pending", runs 1 to 9 each schedule another check, and run 10 sends
            // its request and then closes the screen with RESULT_CANCELED.
            switch (countTry) {
                case 10:
                    Intent intent = new Intent();
                    intent.putExtra("price_id", getIntent().getStringExtra("price_id"));
                    setResult(RESULT_CANCELED, intent);
                    handler.removeCallbacks(runnable);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheking);

        // The dialog cannot be dismissed by the user, and back is blocked, so the screen stays
        // until one of the outcomes below ends it.
        materialDialog = new MaterialDialog.Builder(this)
                .title("Loading")
                .cancelable(false)
                .content("Please wait..")
                .progress(true, 0)
                .show();

        RaldevanApp.apiService.buyPremiumGateway(getIntent().getStringExtra("price_id"), new Callback<CoinsResponse>() {
            @Override
            public void success(CoinsResponse coinsResponse, Response response) {
                if (coinsResponse != null && coinsResponse.orderId != null) {
                    orderId = coinsResponse.orderId;
                    // This first status check is made directly rather than through runnable, so it
                    // does not raise countTry; only a "pending" answer starts the polling.
                    RaldevanApp.apiService.getStatusBuy(coinsResponse.orderId, new Callback<StatusResponse>() {
                        @Override
                        public void success(StatusResponse statusResponse, Response response) {
                            switch (statusResponse.status) {
                                case "pending":
                                    handler.postDelayed(runnable, 3000);
                                    break;
                                case "success":
                                    materialDialog.dismiss();
                                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Buy premium");
                                    Intent intent = new Intent(CheckingStatusActivity.this, PremiumPremiumCoinsActivity.class);
                                    startActivityForResult(intent, 5235);
                                    RaldevanApp.getCurrentUser().premium.enabled = true;
                                    break;
                                case "fail":
                                    materialDialog.dismiss();
                                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail premium");
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("price_id", getIntent().getStringExtra("price_id"));
                                    setResult(RESULT_CANCELED, intent1);
                                    finish();
                                    break;
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else {
                    // A body without an orderId is treated as a failed order, and the cancel
                    // result here carries no price_id extra.
                    materialDialog.dismiss();
                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail premium null");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                materialDialog.dismiss();
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail premium");
                Intent intent = new Intent();
                intent.putExtra("price_id", getIntent().getStringExtra("price_id"));
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    // Back is blocked while the purchase is being checked
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 5235 ends this screen, and any queued status check is
        // removed first; other results leave it open.
        if (resultCode == RESULT_OK && requestCode == 5235) {
            setResult(RESULT_OK);
            handler.removeCallbacks(runnable);
            finish();
        }
    }
}
