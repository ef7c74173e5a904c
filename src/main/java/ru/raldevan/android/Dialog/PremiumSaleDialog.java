/*
 * Shows a premium offer in an untitled, transparent, non-cancelable dialog that closes itself
 * after 30 seconds. After inflation the injector fills timerTextView and wires both buttons, then
 * onViewCreated starts a countdown that rewrites that text every second and dismisses the dialog
 * at zero. Buying records an analytics event, sends the host activity to the premium landing
 * screen and closes the dialog.
 */
package ru.raldevan.android.Dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class PremiumSaleDialog extends DialogFragment {

    public static final String TAG = PremiumSaleDialog.class.getSimpleName();
    /**
     * Offer length in seconds; the timer multiplies it by 1000 to get milliseconds.
     */
    private static final Integer COUNTDOWN = 30;

    @InjectView(R.id.timerTextView)
    TextView timerTextView;

    public PremiumSaleDialog() {
    }

    @OnClick(R.id.closeButton)
    public void closeButtonAction() {
        dismiss();
    }

    @OnClick(R.id.buyButton)
    public void buyButtonAction() {
        // The host is cast to MainFragmentActivity, so this dialog must be shown from that
        // activity or the click throws ClassCastException.
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Click", "SaleDialogPressBuy");

        ((MainFragmentActivity) getActivity()).switchContentStack(LandingPremiumFragment.getInstance("PremiumSaleDialog", "30sec_premium"));
        ((MainFragmentActivity) getActivity()).headerTextView.setText(getString(R.string.premium));
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_sale_dialog, null);
        // Fills timerTextView; this must happen before onViewCreated starts the timer that writes
        // to it.
        ButterKnife.inject(this, view);

        AnalyticUtils.setScreenName(TAG);

        return view;
    }

    @TargetApi(14)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Back press and outside taps do nothing, so the dialog ends only through a button or the
        // timer.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Date date = new Date();
        // The remaining milliseconds are wrapped in a Date; the hours are the fixed text "00", and
        // only minutes and seconds come from the value.
        final SimpleDateFormat formatter = new SimpleDateFormat("00:mm:ss", Locale.getDefault());

        // Counts down the sale offer and closes the dialog when time runs out
        final CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN * 1000, 1000) {

            public void onTick(long time) {
                date.setTime(time);
                timerTextView.setText(formatter.format(date));
            }

            public void onFinish() {
                // Exceptions from dismiss are printed and reported to Crashlytics instead of
                // crashing the app.
                try {
                    if (!isDetached()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        };

        countDownTimer.start();
    }
}
