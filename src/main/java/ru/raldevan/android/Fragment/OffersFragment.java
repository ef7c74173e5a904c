/*
 * Shows the user's coin balance against a fixed premium threshold of 2000 and lists three offer
 * walls where coins can be earned. On view creation the progress bar and its labels are filled
 * from the current user's coins, and once coins reach the threshold an activate button is
 * revealed. The refresh button fetches counters from the API, writes the new coin count into both
 * the app-wide counters and the current user, and redraws the same labels, animating the activate
 * button in when the threshold is met. Tapping a list row logs analytics and opens the offer wall
 * matching its position, while the activate button asks the API for a service and marks premium
 * enabled on success.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sponsorpay.publisher.SponsorPayPublisher;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.OffersAdapter;
import ru.raldevan.android.Fragment.model.Offer;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;

@EFragment
public class OffersFragment extends BaseFragment {
    /**
     * Labels around the progress bar: the current coins on the left, the coins still needed in the
     * middle, and the threshold on the right.
     */
    TextView startCoins, centerCoins, endCoins;
    ProgressBar progressBar;
    ImageView imagePremium2;
    ImageButton refresh;
    Button activate;
    ListView listView;
    ScrollView scrollView;


    /**
     * Coins needed for premium, used as the progress bar maximum, as the right-hand label and as
     * the base of the remaining-coins count.
     */
    private static final int SIZE_PREMIUM = 2000;
    /**
     * Endless spin for the refresh button while a counters request is pending; built once in
     * onViewCreated and reused on every click.
     */
    RotateAnimation anim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_offers, container, false);
        startCoins = (TextView) view.findViewById(R.id.startCoins);
        centerCoins = (TextView) view.findViewById(R.id.centerCoins);
        endCoins = (TextView) view.findViewById(R.id.endCoins);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imagePremium2 = (ImageView) view.findViewById(R.id.imagePremium2);
        refresh = (ImageButton) view.findViewById(R.id.refresh);
        activate = (Button) view.findViewById(R.id.activate);
        listView = (ListView) view.findViewById(R.id.listView);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferWallPremium", "Open");

        startCoins.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));
        // The maximum first: setProgress clamps to the maximum it finds (100 by default).
        progressBar.setMax(SIZE_PREMIUM);
        progressBar.setProgress(RaldevanApp.getCurrentUser().coins);
        endCoins.setText(String.valueOf(SIZE_PREMIUM));
        // Remaining coins are clamped at zero: 1500 coins give 2000 - 1500 = 500, while 2300 coins
        // give -300, shown as 0.
        centerCoins.setText(String.format(getString(R.string.ow_more), SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins < 0 ? 0 : SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins));
        // True once coins reach 2000, for example 2000 - 2000 = 0; here the button text turns
        // white at once, whereas after a refresh it turns white only when its animation ends.
        if (SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins <= 0) {
            imagePremium2.setImageResource(R.drawable.ic_premium_progress_bar3);
            activate.setVisibility(View.VISIBLE);
            activate.setTextColor(getResources().getColor(R.color.white));
        }

        // One turn every 800 ms around the button's own centre, repeated until clearAnimation is
        // called in the reply.
        anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(800);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that repeated taps cannot start overlapping requests; both success
                // and failure enable it again.
                refresh.setEnabled(false);
                refresh.startAnimation(anim);
                app.getApiService().getCounters(new Callback<CountersResponse>() {
                    @Override
                    public void success(CountersResponse countersResponse, Response response) {
                        // The spinner is stopped before the data check, so a reply without data
                        // still releases the button; isAdded skips view work once the fragment is
                        // detached.
                        if (isAdded()) {
                            refresh.clearAnimation();
                            refresh.setEnabled(true);
                        }
                        if (countersResponse.data != null && isAdded()) {
                            // The same balance goes into the shared counters and the current user,
                            // with Integer.valueOf converting it for the user's int field.
                            RaldevanApp.getCounters().coins = countersResponse.data.coins;
                            RaldevanApp.getCurrentUser().coins = Integer.valueOf(countersResponse.data.coins);
                            startCoins.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));
                            // The maximum of 2000 is already set in onViewCreated, so a balance
                            // above it shows as a full bar.
                            progressBar.setProgress(RaldevanApp.getCurrentUser().coins);
                            centerCoins.setText(String.format(getString(R.string.ow_more), SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins < 0 ? 0 : SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins));
                            // Unlike the check in onViewCreated, this one runs on every successful
                            // refresh, so the button's entrance animation replays each time while
                            // the threshold is met.
                            if (SIZE_PREMIUM - RaldevanApp.getCurrentUser().coins <= 0) {
                                imagePremium2.setImageResource(R.drawable.ic_premium_progress_bar3);
                                activate.setVisibility(View.VISIBLE);

                                // Grows the button's width from 20% to full about its horizontal
                                // centre over 300 ms, with the height unchanged; fillAfter keeps
                                // the final size.
                                ScaleAnimation fade_in = new ScaleAnimation(0.2f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                fade_in.setDuration(300);
                                fade_in.setFillAfter(true);
                                fade_in.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The text only becomes white when the growth has
                                        // finished.
                                        activate.setTextColor(getResources().getColor(R.color.white));
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                activate.startAnimation(fade_in);

                            }


                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (isAdded()) {
                            refresh.clearAnimation();
                            refresh.setEnabled(true);
                        }
                    }
                });
            }
        });


        // The order of these rows fixes the positions 0, 1 and 2 used by the click switch below,
        // so reordering them means reordering its cases.
        List<Offer> offers = new ArrayList<>();
        offers.add(new Offer().setTitle("SuperSonic").setImageResource(R.drawable.logo_supersonic));
        offers.add(new Offer().setTitle("Fyber").setImageResource(R.drawable.logo_fyber));
        offers.add(new Offer().setTitle("Tapjoy").setImageResource(R.drawable.logo_tapjoy));
        listView.setAdapter(new OffersAdapter(getActivity(), 0, offers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case sends an analytics event and a Tapjoy event before opening that
                // provider's wall; positions outside 0 to 2 do nothing.
                switch (position) {
                    case 0:
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferWallPremium", "SuperSonic");
                        Tapjoy.trackEvent("OfferWall", "SuperSonic", 1);
                        // The current user's id is passed as a string to the SuperSonic wall.
                        mainFragmentActivity.ssaPub.showOfferWall(MainFragmentActivity.appKey, String.valueOf(RaldevanApp.getCurrentUser().id(getActivity())), null, null);
                        break;
                    case 1:
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferWallPremium", "Fyber");
                        Tapjoy.trackEvent("OfferWall", "Fyber", 1);
                        final int OFFERWALL_REQUEST_CODE = 123;
                        Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(getActivity(), true);
                        startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
                        break;
                    case 2:
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferWallPremium", "Tapjoy");
                        Tapjoy.trackEvent("OfferWall", "Tapjoy", 1);
                        Tapjoy.showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", true);
                        break;
                }
            }
        });
        Util.setListViewHeightBasedOnChildren(listView);

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success only the local premium flag is set; the shown balance and button are
                // not changed, and a failure leaves everything as it was.
                app.getApiService().setServiceCoins("13", new Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse serviceResponse, Response response) {
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferWallPremium", "Activate");
                        RaldevanApp.getCurrentUser().premium.enabled = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });
    }

    @Override
    public int getPageID() {
        // Identifies this page to the base class as 0.
        return 0;
    }
}
