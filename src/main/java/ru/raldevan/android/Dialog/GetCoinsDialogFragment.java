/*
 * Prompts the user to obtain coins for a purchase they cannot yet afford. The context tag and the
 * price arrive as arguments; onCreateDialog strips the title and the background. onCreateView
 * shows SMS tariffs for the price when SMS billing is available. The wallet button then starts an
 * SMS purchase or opens the wallet screen, and for the "visitors" and "open_likes" contexts a
 * premium button opens the premium landing screen; each button closes the dialog.
 */
package ru.raldevan.android.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.LandingPremiumFragment;
import ru.raldevan.android.Fragment.WalletFragment_;
import ru.raldevan.android.Helper.BillingHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;

public class GetCoinsDialogFragment extends DialogFragment {

    private RaldevanApp app;
    /**
     * Free-form tag for where the offer came from; it is forwarded to billing and to the wallet
     * and premium screens.
     */
    private String context;
    private int price;


    private String TAG = "GetCoinsDialogFragment";

    public static GetCoinsDialogFragment getInstance(String context, int price) {
        GetCoinsDialogFragment f = new GetCoinsDialogFragment();
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putInt("price", price);
        f.setArguments(args);
        return f;
    }

    public static GetCoinsDialogFragment getInstance(Activity activity, String context, int price) {
        GetCoinsDialogFragment f = new GetCoinsDialogFragment();
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putInt("price", price);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // app is set here because DialogFragment creates its dialog before onCreateView runs, and
        // onCreateView reads app at once.
        app = (RaldevanApp) getActivity().getApplicationContext();

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticUtils.sendEvent(app.getAppVersion(), "GetCoins", "shown");
        context = this.getArguments().getString("context");
        price = this.getArguments().getInt("price");

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_coins_layout, container, false);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is given in raw pixels, not dp, so its visible size varies with screen density.
        viewGroup.setPadding(10, 0, 10, 0);

        // Without SMS billing the text view keeps its layout text; with it, the text is formatted
        // with the coin and SMS tariffs that BillingHelper maps from the price.
        if (Util.isSmsAvailable(app.getApplicationContext())) {
            int smsTariff = BillingHelper.getSmsTariffFromPrice(price);
            int coinsTariff = BillingHelper.getCoinsTariffFromPrice(price);
            String res = String.format(app.getResources().getString(R.string.buyCoinsWithSmsDialog), String.valueOf(coinsTariff), String.valueOf(smsTariff));
            ((TextView) viewGroup.findViewById(R.id.buyCoinsTextView)).setText(res);
        }

        viewGroup.findViewById(R.id.walletButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent(app.getAppVersion(), "GetCoins", "buyWallet");
                BillingHelper billingHelper = app.getBillingHelper();
                // Availability is checked again at click time, so the branch follows the current
                // state rather than what the text showed.
                if (Util.isSmsAvailable(app.getApplicationContext())) {
                    billingHelper.buyCoinsSMS(getActivity(), price, context);
                } else {
                    // The same context string is given as both context and purchaseContext of the
                    // wallet screen.
                    app.mainActivity.switchContentStack(WalletFragment_.builder().context(context).purchaseContext(context).build());
                }
                dismiss();
            }
        });

        // The null test comes first because getString yields null when no context was put in the
        // arguments.
        if (context != null && (context.equals("visitors") || context.equals("open_likes"))) {
            View buyPremiumButton = viewGroup.findViewById(R.id.buyPremiumButton);
            buyPremiumButton.setVisibility(View.VISIBLE);
            buyPremiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtils.sendEvent(app.getAppVersion(), "GetCoins", "buyWallet");
                    app.mainActivity.switchContentStack(LandingPremiumFragment.getInstance(context, context));
                    dismiss();
                }
            });
        }

        return viewGroup;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
