/*
 * Shows a purchase confirmation for one paid service and hands the chosen cost back to the
 * caller's listener. The service number travels in the arguments, but the listener lives only in
 * the field that getInstance sets. onCreateDialog first labels the buy button from a per-service
 * cost cached in shared preferences. It then asks the API for the current cost, writes it back to
 * that cache and relabels the button. Pressing OK reports whatever cost the field holds at that
 * moment and closes the dialog.
 */
package ru.raldevan.android.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceCoins.DataService;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class BuyServiceFragmentDialog extends DialogFragment {
    public static final String TAG = BuyServiceFragmentDialog.class.getSimpleName();
    /**
     * Prefix of the preferences key with the service number appended, so service 8 is cached under
     * "cached_cost8".
     */
    private static final String CACHED_COST = "cached_cost";
    /**
     * Cost reported on OK when neither the cache nor the API has supplied one yet.
     */
    private int cost = 99;
    private RaldevanApp app;
    private int serviceId;
    private OnBuyServiceClickListener mListener;

    public interface OnBuyServiceClickListener {
        void onBuyClicked(int cost, Integer serviceId);
    }

    /**
     * Pass a non-null listener: onCreate closes the dialog when it is missing, and the OK handler
     * calls it without a check.
     */
    public static BuyServiceFragmentDialog getInstance(int number, OnBuyServiceClickListener listener) {
        BuyServiceFragmentDialog f = new BuyServiceFragmentDialog();
        f.mListener = listener;

        Bundle args = new Bundle();
        args.putInt("service", number);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates (rotation, process restore) has no listener to buy
        // through: it closes, and the user opens it again from the screen.
        if (mListener == null) dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        serviceId = getArguments().getInt("service");
        app = (RaldevanApp) getActivity().getApplicationContext();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_visitors, null, false);
        final TextView coinsMarker = (TextView) dialogLayout.findViewById(R.id.coinsMarker);
        TextView textView = (TextView) dialogLayout.findViewById(R.id.textView1);
        final Resources res = app.getResources();
        final Button buttonOk = (Button) dialogLayout.findViewById(R.id.buttonOk);

        // contains is tested first so that a never-fetched service keeps the default 99 and the
        // button keeps its layout text instead of showing an assumed price.
        if (app.getSharedPreferences().contains(CACHED_COST + serviceId)) {
            cost = app.getSharedPreferences().getInt(CACHED_COST + serviceId, cost);
            // R.string.payContact is used for 8, R.string.in_top_2 for 10 and R.string.payVisitors
            // for every other number; the success callback below repeats the same choice.
            if (serviceId == 8) {
                buttonOk.setText(res.getString(R.string.payContact) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
            }else if (serviceId == 10){
                buttonOk.setText(res.getString(R.string.in_top_2) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
            }else{
                buttonOk.setText(res.getString(R.string.payVisitors) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
            }
        }
        textView.setText(getStringId(serviceId));
        coinsMarker.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));
        // The request runs asynchronously; until it answers, OK reports the cached or default
        // cost.
        app.getApiService().getServiceCoins(String.valueOf(serviceId), new Callback<DataService>() {
            @Override
            public void success(DataService dataService, Response response) {
                cost = dataService.data.cost;
                // commit writes the preference synchronously, so the next dialog for the same
                // service starts from this price.
                app.getSharedPreferences().edit().putInt(CACHED_COST + serviceId, cost).commit();
                if (serviceId == 8) {
                    buttonOk.setText(res.getString(R.string.payContact) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
                }else if (serviceId == 10) {
                    buttonOk.setText(res.getString(R.string.in_top_2) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
                }else{
                    buttonOk.setText(res.getString(R.string.payVisitors) + " " + String.valueOf(cost) + " " + res.getString(R.string.coins));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        Button buttonCancel = (Button) dialogLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost is read at click time, so a price that arrived after the dialog opened
                // is the one reported; serviceId is boxed to Integer for the listener.
                mListener.onBuyClicked(cost, serviceId);
                dismiss();
            }
        });
        builder.setView(dialogLayout);

        return builder.create();

    }

    /**
     * Picks the description text: 2, 6 and 8 have their own strings, 10 shows R.string.empty, and
     * any other number falls back to the visitors description.
     */
    private int getStringId(int serviceId) {
        switch (serviceId) {
            case 2:
                return R.string.likedDescription;
            case 6:
                return R.string.mutualSympathiesDescription;
            case 8:
                return R.string.openNewContact;
            case 10:
                return R.string.empty;
            default:
                return R.string.visitorsDescription;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base implementation runs only below Honeycomb; on newer releases nothing is written
        // to outState.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.onSaveInstanceState(outState);
        }
    }
}
