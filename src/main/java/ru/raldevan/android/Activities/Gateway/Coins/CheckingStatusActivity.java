/*
 * Runs a gateway coin purchase behind a progress dialog that cannot be cancelled. It buys product
 * "coins" plus the count, then asks for the status of the returned order. "success" credits the
 * current user locally and opens PremiumCoinsActivity for a result. "fail", a missing order id or
 * a failed purchase request ends with result 0. "pending" hands off to the polling runnable, which
 * shares orderId, countTry and handler with this flow.
 */
package ru.raldevan.android.Activities.Gateway.Coins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.PremiumCoinsActivity;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Api.Model.Gateway.StatusResponse;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class CheckingStatusActivity extends Activity {

    public static final int RESULT_CODE = 8288;
    /**
     * Created while the activity is constructed on the main thread, so posted runs execute on the
     * UI thread.
     */
    Handler handler = new Handler();
    /**
     * Number of polling runs so far; it is never reset during the activity's life.
     */
    int countTry;
    MaterialDialog materialDialog;
    /**
     * Set from the purchase response before any status check, so the runnable can poll the same
     * order.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheking);
        materialDialog = new MaterialDialog.Builder(this)
                .title("Loading")
                .cancelable(false)
                .content("Please wait..")
                .progress(true, 0)
                .show();
        // Example: a coins extra of "500" buys product "coins500".
        RaldevanApp.apiService.buyCoinsGateway("coins" + getIntent().getStringExtra("coins"), new Callback<CoinsResponse>() {
            @Override
            public void success(final CoinsResponse coinsResponse, Response response) {
                if (coinsResponse != null && coinsResponse.orderId != null) {
                    orderId = coinsResponse.orderId;
                    RaldevanApp.apiService.getStatusBuy(coinsResponse.orderId, new Callback<StatusResponse>() {
                        @Override
                        public void success(StatusResponse statusResponse, Response response) {
                            switch (statusResponse.status) {
                                case "success":
                                    materialDialog.dismiss();
                                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Buy 500 coins");
                                    Intent intent = new Intent(CheckingStatusActivity.this, PremiumCoinsActivity.class);
                                    intent.putExtra("coins", getIntent().getStringExtra("coins"));
                                    // RESULT_OK is set before the confirmation screen opens, so
                                    // this result stands when onActivityResult later finishes this
                                    // activity.
                                    setResult(RESULT_OK);
                                    startActivityForResult(intent, 5234);
                                    User user = RaldevanApp.getCurrentUser();
                                    // The coins extra must parse as a decimal integer; "500" adds
                                    // 500 to the locally held balance.
                                    user.coins = user.coins + Integer.valueOf(getIntent().getStringExtra("coins"));

                                    break;
                                case "fail":
                                    materialDialog.dismiss();
                                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail");
                                    setResult(0);
                                    finish();
                                    break;
                                case "pending":
                                    // A pending order is checked again 3 seconds later by the
                                    // runnable.
                                    handler.postDelayed(runnable, 3000);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                } else {
                    materialDialog.dismiss();
                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail null");
                    setResult(0);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                materialDialog.dismiss();
                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail");
                setResult(0);
                finish();
            }
        });
    }

    // Polls the order status every 3 seconds until it resolves or the attempts run out
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: each pending response schedules the next run 3 seconds later. On the 10th run
            // the request is sent and the activity then finishes with result 0. The <= 11 bound
            // keeps any run after the eleventh from sending a request.
            countTry++;
            if (countTry <= 11) {
                RaldevanApp.apiService.getStatusBuy(orderId, new Callback<StatusResponse>() {
                    @Override
                    public void success(StatusResponse statusResponse, Response response) {
                        if (statusResponse.status.equals("success")) {
                            AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Buy 500 coins");
                            materialDialog.dismiss();
                            Intent intent = new Intent(CheckingStatusActivity.this, PremiumCoinsActivity.class);
                            intent.putExtra("coins", getIntent().getStringExtra("coins"));
                            startActivityForResult(intent, 5234);
                            setResult(RESULT_OK);
                            User user = RaldevanApp.getCurrentUser();
                            user.coins = user.coins + Integer.valueOf(getIntent().getStringExtra("coins"));
                        } else if (statusResponse.status.equals("fail")) {
                            AnalyticUtils.sendEvent(RaldevanApp.appVersion, "One Click Buy", "Fail");
                            materialDialog.dismiss();
                            setResult(0);
                            // Clears any queued run before finishing, so no further poll starts
                            // from the queue.
                            handler.removeCallbacks(runnable);
                            finish();
                        } else {
                            handler.postDelayed(runnable, 3000);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
                if (countTry == 10) {
                    setResult(0);
                    handler.removeCallbacks(runnable);
                    finish();
                }
            }
        }
    };

    /**
     * Back is ignored, so the screen closes only through the purchase and status callbacks.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, and 5234 is the code used to open PremiumCoinsActivity. That screen
        // sets RESULT_OK as soon as it is created, so closing it finishes this one with success
        // and stops polling.
        if (resultCode == -1 && requestCode == 5234) {
            setResult(RESULT_OK);
            handler.removeCallbacks(runnable);
            finish();
        }
    }
}
