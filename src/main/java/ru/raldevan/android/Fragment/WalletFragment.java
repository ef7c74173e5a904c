/*
 * Shows the coin shop and sends each tap to a payment or offer-wall flow. The grid holds three
 * fixed coin packs, plus a free-coins entry when the bonus helper has a bonus. onAttach creates
 * the bonus helper, onCreateView inflates and binds the views, and onViewCreated builds the list,
 * adapter and listeners, in that order. A paid tap stores the pack's purchase id in TARIF. It then
 * opens either the card purchase screen or a payment chooser, which leads to a web page, SMS, or
 * in-app billing through buyInApp. onStart and onStop switch the host activity's action bar and
 * pointer between the wallet look and the default one.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import ru.raldevan.android.Activities.Gateway.Coins.BuyCoinsActivity;
import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.Model.Bonus;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.WalletAdapter;
import ru.raldevan.android.Fragment.model.Wallet;
import ru.raldevan.android.Helper.BonusHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.Views.ExpandableHeightGridView;
import ru.raldevan.android.Views.ScrollViewExt;

@EFragment
public class WalletFragment extends BaseFragment {

    /**
     * Overwritten by every getInstance call with the newest instance; because it is static, all
     * callers share it.
     */
    public static Fragment fragment;

    @InjectView(R.id.gridView)
    ExpandableHeightGridView gridView;
    @InjectView(R.id.scrollView)
    ScrollViewExt scrollView;

    /**
     * Fragment arguments whose defaults apply when none is supplied. context labels the analytics
     * event and goes to SMS billing, and both values go to in-app billing.
     */
    @FragmentArg
    String context = "menu_wallet";
    @FragmentArg
    String purchaseContext = "Menu";
    BonusHelper bonusHelper;

    @App
    RaldevanApp app;
    static final String TAG = WalletFragment.class.getSimpleName();

    /**
     * Creates the WalletFragment_ subclass rather than this class, and also stores it in the
     * static field.
     */
    public static Fragment getInstance(){
        fragment = new WalletFragment_();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so it exists before onViewCreated reads the bonus and before any tap tracks
        // a click.
        bonusHelper = new BonusHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_new, container, false);
        // Binds gridView and scrollView through the injector; onViewCreated dereferences both, so
        // binding must happen first.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainFragmentActivity.headerTextView.setText(getString(R.string.wallet));

        // Skipped when the argument was explicitly set to null.
        if (context != null)
            AnalyticUtils.sendEvent(app.getAppVersion(), "WalletContext", context);

        Bonus bonus = bonusHelper.getBonus();
        final List<Wallet> wallets = new ArrayList<>();
        // setInfoPay pairs a coin count with a purchase id. The click handler reads both, and
        // passes the price text to the card screen.
        wallets.add(new Wallet().setName("300 " + getString(R.string.coins)).setPrice("$ 1.99").setBonus(null).setImageResource(R.drawable.coin_1).setInfoPay(300,"coins_25000"));
        wallets.add(new Wallet().setName("700 " + getString(R.string.coins)).setPrice("$ 4.99").setBonus("+100 bonus").setImageResource(R.drawable.coin_2).setInfoPay(700,"coins_60000"));
        wallets.add(new Wallet().setName("1600 " + getString(R.string.coins)).setPrice("$ 7.99").setBonus("+500 bonus").setImageResource(R.drawable.coin_3).setInfoPay(1600,"coins_100000"));

        // With no bonus, the free entry is left out and trackFinish is called. Otherwise a fourth
        // item is appended without setInfoPay, and the click handler tells it apart by that.
        if (bonus == null) {
            bonusHelper.trackFinish();
        } else wallets.add(new Wallet().setName("Free").setPrice("Click here").setBonus(null).setImageResource(R.drawable.coin_4));

        WalletAdapter walletAdapter = new WalletAdapter(getActivity(), wallets);
        gridView.setExpanded(true);
        gridView.setAdapter(walletAdapter);

        walletAdapter.setOnButtonClickItemListener(new WalletAdapter.OnButtonClickItemListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes straight into wallets, so the adapter must show items in
                // the same order as this list.
                Wallet wallet = wallets.get(position);
                if (wallet.infoPay != null) {
                    // Kept on the fragment so that a later cancelled result in onActivityResult
                    // can retry the same purchase through buyInApp.
                    TARIF = wallet.infoPay.purchase;
                    // Users with a card go straight to the card purchase screen, with the coin
                    // count sent as a string such as "700".
                    if (RaldevanApp.getCurrentUser().isCardAdded()) {
                        Intent intent = new Intent(getActivity(), BuyCoinsActivity.class);
                        intent.putExtra("coins", String.valueOf(wallet.infoPay.coins));
                        intent.putExtra("price", wallet.price);
                        startActivityForResult(intent, 2036);
                    }else {
                        createChooser(wallet.infoPay.coins, wallet.infoPay.purchase);
                    }
                }else {
                    // Free coins item: show an offer wall
                    bonusHelper.trackClick();
                    // Because the constant comes first in equals, a null country code also takes
                    // this branch; only a code of exactly IN reaches the Tapjoy wall.
                    if (!"IN".equals(RaldevanApp.getCurrentUser().country_code)) {
                        AnalyticUtils.sendEvent(app.getAppVersion(), "SuperSonic", "OfferWall_NoVideo");
                        mainFragmentActivity.ssaPub.showOfferWall(MainFragmentActivity.appKey, String.valueOf(RaldevanApp.getCurrentUser().id(getActivity())), null, null);
                    } else{
                        AnalyticUtils.sendEvent(app.getAppVersion(), "TapJoy", "OfferWall IN");
                        Tapjoy.showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", true);
                    }
                }
            }
        });

        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                // Fade the action bar in over the first half of its height of scrolling
                int height = mainFragmentActivity.actionBar.getHeight()/2;

                // Clamps y to [0, height] and scales it to 0..1. With a 112 px bar, height is 56,
                // so y = 28 gives 0.5 and alpha 127, y <= 0 gives 0, and y >= 56 gives 255.
                float diff = (float) (Math.min(Math.max(y, 0), height)) / height;

                int alfa = (int) (255 * diff);

                mainFragmentActivity.actionBar.getBackground().setAlpha(alfa);
            }
        });

        LinearLayout hasCard = (LinearLayout) view.findViewById(R.id.hasCard);

        // The card notice is shown only to users who already have a card.
        hasCard.setVisibility(RaldevanApp.getCurrentUser().isCardAdded() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request 8288 retries in-app billing with the stored TARIF,
        // and only while attached, so getActivity is non-null. Every other result, including
        // request 2036, goes to the superclass.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 8288) {
            if (isAdded())
            buyInApp(getActivity(), TARIF, context, purchaseContext);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Purchase id of the last paid pack tapped; it keeps this default until a tap replaces it.
     */
    String TARIF = "700";

    /**
     * The TARIF parameter hides the field, so the caller decides which purchase id is bought.
     */
    public void buyInApp(Activity mActivity, final String TARIF, String context, String purchaseContext) {
        // Shows a short unavailable toast and stops when billing is not set up or there is no
        // activity.
        if (!app.getBillingHelper().isSetup() || mActivity == null) {
            Toast.makeText(app.getApplicationContext(),
                    app.getResources().getString(R.string.serviceUnavaliable), Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing happens when the helper is absent. Otherwise the helper's async flag is ended
        // before the purchase starts, and any exception from buyCoins is logged to Crashlytics
        // instead of propagating.
        if(app.getBillingHelper().getIabHelper() != null) {
            app.getBillingHelper().getIabHelper().flagEndAsync();
            try {
                app.getBillingHelper().buyCoins(mActivity, TARIF, context, purchaseContext);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * tariff is the coin count used for the web page and for SMS; TARIF is the purchase id passed
     * to in-app billing.
     */
    private void createChooser(final int tariff, final String TARIF) {
        final List<String> strings = new ArrayList<>();
        strings.add("Credit card");
        // The SMS entry is listed only when SMS is available, which shifts the index of every
        // later entry.
        if (Util.isSmsAvailable(app.getApplicationContext()))
            strings.add("Sms");
        strings.add("Google wallet");

        String[] items = new String[strings.size()];
        strings.toArray(items);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.buyCoins)
                .titleColorRes(R.color.header)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The list size shows which list was built. With three entries, index 0 is
                        // the card page, 1 is SMS and 2 is in-app billing; with two, index 1 is
                        // in-app billing. For example, without SMS, tapping the last entry gives i
                        // = 1 and runs buyInApp.
                        if (strings.size() == 3) {
                            if (i == 0) {
                                // The card option opens the web payment page in the activity's
                                // content stack, priced by coin count.
                                mainFragmentActivity.switchContentStack(PremiumWebFragment_.builder()
                                        .isWallet(true)
                                        .price(String.valueOf(tariff))
                                        .context("coins")
                                        .purcheseContext("Coins").build());
                            }else if (i == 1) {
                                // Availability is checked again at tap time, and a toast is shown
                                // if SMS was lost after the dialog opened.
                                if (Util.isSmsAvailable(app.getApplicationContext())){
                                    AnalyticUtils.sendEvent(app.getAppVersion(), "StartPayment", "SmsChoose" + tariff);
                                    app.getBillingHelper().buyCoinsSMS(getActivity(), tariff, context);
                                }
                                else
                                    Toast.makeText(getActivity(), R.string.serviceUnavaliable, Toast.LENGTH_SHORT).show();
                            } else if (i == 2) {
                                AnalyticUtils.sendEvent(app.getAppVersion(), "StartPayment", "CardChoose");
                                buyInApp(getActivity(), TARIF, context, purchaseContext);
                            }

                        }else {
                            if (i == 0) {
                                mainFragmentActivity.switchContentStack(PremiumWebFragment_.builder()
                                        .isWallet(true)
                                        .price(String.valueOf(tariff))
                                        .context("coins")
                                        .purcheseContext("Coins").build());
                            } else if (i == 1) {
                                AnalyticUtils.sendEvent(app.getAppVersion(), "StartPayment", "CardChoose");
                                buyInApp(getActivity(), TARIF, context, purchaseContext);
                            }
                        }
                    }
                }).show();
    }

    @Override
    public int getPageID() {
        return 41;
    }


    /**
     * Switches the host to the wallet look: a transparent action bar, content drawn under it with
     * no top padding, no shadow, and the pointer showing the user's coin balance. Scrolling then
     * raises the bar's alpha from zero.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.setDialog(false);
        mainFragmentActivity.actionBar.getBackground().setAlpha(0);
        mainFragmentActivity.content_frame.setPadding(0, 0, 0, 0);
        mainFragmentActivity.shadow.setVisibility(View.GONE);
        mainFragmentActivity.pointer.setBackgroundResource(R.drawable.tab_bar_ic);
        mainFragmentActivity.pointer.setText(String.valueOf(RaldevanApp.getCurrentUser().coins));
        mainFragmentActivity.pointer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the opaque bar, a top padding equal to the action bar's height, the shadow, and a
     * hidden, emptied pointer with the photo background. Any new change made in onStart needs a
     * matching reset here.
     */
    @Override
    public void onStop() {
        super.onStop();
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
        mainFragmentActivity.actionBar.getBackground().setAlpha(255);
        mainFragmentActivity.content_frame.setPadding(0, (int)getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0, 0);
        mainFragmentActivity.pointer.setVisibility(View.GONE);
        mainFragmentActivity.pointer.setBackgroundResource(R.drawable.photo_pointer);
        mainFragmentActivity.pointer.setText("");
    }
}
