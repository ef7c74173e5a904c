/*
 * Offers a paid unlock of the nearby-people screen. onViewCreated disables the buy button and
 * calls getPrice, which fetches the service cost and re-enables the button with the price on it.
 * If the current user has more coins than the cost, pressing buy pays, refreshes the counters and
 * switches to the people list. Otherwise it opens GetCoinsDialogFragment for the missing coins.
 */
package ru.raldevan.android.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.ServiceCoins.DataService;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.BaseFragment;
import ru.raldevan.android.Fragment.PeopleFragment;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;

public class ClosePageDialog extends BaseFragment {
    public static final String TAG = ClosePageDialog.class.getSimpleName();

    @InjectView(R.id.buyButton)
    Button buyButton;
    /**
     * Integer.MAX_VALUE until getPrice answers, so no balance passes the check in buyButtonAction
     * before a real price is known.
     */
    private Integer serviceCost = Integer.MAX_VALUE;

    @OnClick(R.id.buyButton)
    public void buyButtonAction() {
        // The comparison is strict: with 50 coins and a cost of 50 the user is sent to the coin
        // dialog instead of paying.
        if (RaldevanApp.getCurrentUser().coins > serviceCost) {
            AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Click", TAG + "PressBuy");
            RaldevanApp.apiService.setServiceCoins(Constants.SERVICE_NEAR_PEOPLE.toString(), new Callback<ServiceResponse>() {
                @Override
                public void success(ServiceResponse serviceResponse, Response response) {
                    // Counters are refreshed first (setCounters takes the new balance from them);
                    // the people screen is opened only once they arrive.
                    ApiRequest.updateCounter(getActivity(), new ApiRequest.CallbackFinish<Counters>() {
                        @Override
                        public void call(Counters response) {
                            ((RaldevanApp) getActivity().getApplicationContext()).setCounters(response);
                            ((MainFragmentActivity) getActivity()).setupLeftMenu(response);
                            // Marks the cached current user as having nearby people unlocked
                            // before switching to PeopleFragment.
                            RaldevanApp.getCurrentUser().isOpenPeopleNear = true;
                            ((MainFragmentActivity) getActivity()).switchContent(PeopleFragment.getInstance());
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            // isAdded keeps the coin dialog from being shown through the child fragment manager
            // while the fragment is not attached.
            if (isAdded()) {
                // The "open_nearby" context and the cost go into GetCoinsDialogFragment's
                // arguments.
                GetCoinsDialogFragment.getInstance("open_nearby", serviceCost).show(getChildFragmentManager(), TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_people_close, container, false);
        ButterKnife.inject(this, v);
        AnalyticUtils.setScreenName(TAG);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button stays disabled, showing a loading label, until getPrice succeeds.
        buyButton.setEnabled(false);
        buyButton.setText(R.string.com_facebook_loading);
        getPrice();
    }

    public void getPrice() {
        RaldevanApp.apiService.getServiceCoins(Constants.SERVICE_NEAR_PEOPLE.toString(), new Callback<DataService>() {
            @Override
            public void success(DataService serviceResponse, Response response) {
                serviceCost = serviceResponse.data.cost;
                // The answer can arrive when the button is not bound; the null check then skips
                // the button update but still keeps the cost.
                if (buyButton != null) {
                    // buy_for is a format string filled with the cost.
                    buyButton.setText(getString(R.string.buy_for, serviceCost));
                    buyButton.setEnabled(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public int getPageID() {
        return -1;
    }
}
