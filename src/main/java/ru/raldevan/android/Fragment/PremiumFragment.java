/*
 * Shows a tabbed premium purchase screen. It fetches the price list from the API and splits it by
 * each price's type into card, SMS and Google groups. It then builds one child tab for each
 * non-empty group, plus a trailing free-offers tab. Each child gets its price list and the host's
 * arguments, whose purchaseContext and context strings are passed on to the purchase calls, with
 * Menu and menu_premium as fallbacks. The Google tab asks the billing helper for store details to
 * relabel its buttons, the SMS tab sends a text, and the card tab opens either a status check or
 * the web payment page. Every button takes its id from one shared atomic counter.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Gateway.Premium.CheckingStatusActivity;
import ru.raldevan.android.Api.Model.Premium.Price;
import ru.raldevan.android.Api.Model.Premium.PriceData;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Helper.BillingHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.inappbillingv3.util.IabHelper;
import ru.raldevan.android.inappbillingv3.util.IabResult;
import ru.raldevan.android.inappbillingv3.util.Inventory;
import ru.raldevan.android.inappbillingv3.util.SkuDetails;

@EFragment
public class PremiumFragment extends BaseFragment {
    /**
     * Used as the analytics screen name in onStart.
     */
    final static String TAG = PremiumFragment.class.getSimpleName();
    /**
     * The type strings below are compared case-insensitively in setupGroup, so "CARD" and "card"
     * land in the same group.
     */
    public static final String GOOGLE = "google";
    public static final String CARD = "card";
    public static final String SMS = "sms";
    /**
     * Holds the instance built by the most recent getInstance call of either overload, and is
     * overwritten on each call.
     */
    private static Fragment fragment;
    /**
     * fragments and titles are parallel lists: index i of one belongs to index i of the other. The
     * adapter reads both directly, so they must stay the same length.
     */
    List<Fragment> fragments
            = new ArrayList<>();
    List<String> titles
            = new ArrayList<>();
    PremiumAdapter adapter;
    PagerSlidingTabStrip tab;
    @App
    RaldevanApp app;
    /**
     * Rebuilt from scratch on every setupGroup call.
     */
    ArrayList<Price> googlePrice;
    ArrayList<Price> cardPrice;
    ArrayList<Price> smsPrice;
    ViewPager pager;
    ProgressBar progressBar;
    /**
     * The instance is retained across configuration changes, so its fields, including the tab
     * lists, survive a rotation while the view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * The int argument is ignored. The arguments are fixed to Menu and menu_premium, the same
     * values the child tabs use as fallbacks.
     */
    public static Fragment getInstance(int anInt) {
        fragment = new PremiumFragment_();
        Bundle args = new Bundle();
        args.putString("purchaseContext", "Menu");
        args.putString("context", "menu_premium");
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getInstance(String purchaseContext, String context) {
        fragment = new PremiumFragment_();
        Bundle args = new Bundle();
        args.putString("purchaseContext", purchaseContext);
        args.putString("context", context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every view creation starts a new price request through initView. The progress bar stays
     * until setupGroup hides it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_tab, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        pager = (ViewPager) view.findViewById(R.id.contentView);
        tab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
        tab.setShouldExpand(true);
        tab.setTextColorStateListResource(R.drawable.button_text);
        // At most four tabs can exist (card, SMS, Google, free), so a limit of 3 keeps every page
        // alive once the pager has created it.
        pager.setOffscreenPageLimit(3);
        mainFragmentActivity.headerTextView.setText(getString(R.string.premium));
        initView();
        return view;
    }

    /**
     * The request is asynchronous. On success setupGroup runs only if the fragment is not
     * detached, and a failure changes nothing, so the screen stays as inflated.
     */
    private void initView() {
        RaldevanApp.apiService.getPremiumPrice(new Callback<PriceData>() {
            @Override
            public void success(PriceData priceData, Response response) {
                if (!isDetached()) setupGroup(priceData);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Guarded by isAdded because the response can arrive after the fragment has left, when
     * getArguments and getChildFragmentManager are not usable. Prices of any other type are
     * dropped. Example: types [card, CARD, google] give tabs Card with two prices, Google with
     * one, and Free, so titles become ["Card","Google","Free"].
     */
    void setupGroup(PriceData response) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            cardPrice = new ArrayList<Price>();
            smsPrice = new ArrayList<Price>();
            googlePrice = new ArrayList<Price>();
            for (Price price : response.price) {
                if (price.type.equalsIgnoreCase(CARD)) {
                    cardPrice.add(price);
                } else if (price.type.equalsIgnoreCase(SMS)) {
                    smsPrice.add(price);
                } else if (price.type.equalsIgnoreCase(GOOGLE)) {
                    googlePrice.add(price);
                }
            }
            // Both lists are cleared first. The instance is retained and this can run once per
            // created view, so without clearing the tabs would be appended again.
            fragments.clear();
            titles.clear();
            if (cardPrice.size() > 0) {
                fragments.add(PremiumFragment_.PremiumCard_.builder().price(cardPrice).arg(getArguments()).build());
                titles.add("Card");
            }
            if (smsPrice.size() > 0) {
                fragments.add(PremiumFragment_.PremiumSms_.builder().price(smsPrice).arg(getArguments()).build());
                titles.add("Sms");
            }
            if (googlePrice.size() > 0) {
                fragments.add(PremiumFragment_.PremiumGoogle_.builder().price(googlePrice).arg(getArguments()).build());
                titles.add("Google");
            }
            // The free tab is always added last, so the pager has at least one page even when no
            // prices match.
            fragments.add(OffersFragment_.builder().arg(getArguments()).build());
            titles.add("Free");

            // The child fragment manager nests the pages inside this fragment rather than the
            // activity.
            adapter = new PremiumAdapter(fragments, titles, getChildFragmentManager());
            pager.setAdapter(adapter);
            tab.setViewPager(pager);
        }
    }

    /**
     * Starts at 1 and is shared by every tab that builds buttons.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: it reads the counter, computes the next value and retries if
        // another thread changed the counter in between. Example: when the counter holds
        // 0x00FFFFFF, that value is returned and the counter becomes 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Tab for store purchases. It first shows buttons labelled with the server text, then asks the
     * billing helper for store details of the same ids and relabels the buttons from the result.
     */
    @EFragment
    public static class PremiumGoogle extends android.support.v4.app.Fragment {
        @App
        RaldevanApp app;
        @FragmentArg
        ArrayList<Price> price;
        LinearLayout category;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_premium, container, false);
            category = (LinearLayout) view.findViewById(R.id.category);
            // Collects the SKU ids sent to the inventory query.
            for (Price aPrice : price) {
                google.add(aPrice.id);
            }

            // Skipped while another asynchronous billing operation is running. Exceptions are only
            // printed, so the buttons keep the server labels.
            try {
                if (!app.getBillingHelper().getIabHelper().getAsyncInProgress())
                    app.getBillingHelper().getIabHelper().queryInventoryAsync(true, google, mQueryFinishedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Clearing first means a recreated view never shows duplicate buttons.
            category.removeAllViews();
            for (int i = 0; i < price.size(); i++) {
                category.addView(getButton(price.get(i)));
            }
        }

        List<String> google = new ArrayList<>();
        /**
         * On failure, or once the fragment is no longer added, the current labels stay. Otherwise
         * each label becomes the store title with everything from the first "(" to the last ")"
         * removed, then a space and the store price. Example: title "Premium (App)" with price
         * "$4.99" gives "Premium  $4.99". The buttons are then rebuilt.
         */
        IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
                new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        if (result.isFailure()) {
                            return;
                        }

                        if (!isAdded() || getResources() == null) return;
                        for (int i = 0; i < price.size(); i++) {
                            SkuDetails d1month = inventory.getSkuDetails(price.get(i).id);
                            String text = d1month.getTitle().replaceAll("\\(.*\\)", "") + " " + d1month.getPrice();
                            price.get(i).text = text;
                        }
                        category.removeAllViews();
                        for (int i = 0; i < price.size(); i++) {
                            category.addView(getButton(price.get(i)));
                        }
                    }
                };

        /**
         * Purchases only when the billing helper reports setup and an activity is present, and
         * otherwise shows a service-unavailable toast. context1 receives the context argument and
         * context2 the purchaseContext, and exceptions from the purchase are swallowed.
         */
        public void subscribePremium(Activity context, String id, String context1, String context2) {
            if (app.getBillingHelper().isSetup() && context != null)
                try {
                    app.getBillingHelper().subscribePremium(context, id, context1, context2);
                } catch (Exception e) {
                    e.getMessage();
                }
            else
                Toast.makeText(app.getApplicationContext(), app.getResources().getString(R.string.serviceUnavaliable), Toast.LENGTH_SHORT).show();
        }

        /**
         * Margins are 15dp converted to pixels. Example: density 2.0 gives val 30, so the left and
         * right margins are 60, the top is 30 and the bottom is 0.
         */
        View getButton(final Price price) {
            Button btn = new Button(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int val = (int) (15 * metrics.density);
            params.setMargins(2 * val, val, 2 * val, 0);
            btn.setBackgroundResource(R.drawable.btn_gray);
            btn.setText(price.text);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setId(generateViewId());
            btn.setLayoutParams(params);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribePremium(getActivity(), price.id, getArguments().getString("context") != null ? getArguments().getString("context") : "menu_premium", getArguments().getString("purchaseContext") != null ? getArguments().getString("purchaseContext") : "Menu");
                }
            });
            return btn;
        }

    }

    /**
     * Hides the activity's shadow view while this screen is started, and onStop shows it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.shadow.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
    }


    /**
     * Clears the support Fragment's private child manager field by reflection, so
     * getChildFragmentManager builds a new one after this retained instance is attached again. A
     * missing field is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }



    /**
     * SMS tab: each button sends an SMS to the price's number with its text, passing
     * purchaseContext or Menu.
     */
    @EFragment
    public static class PremiumSms extends Fragment {
        @App
        RaldevanApp app;
        @FragmentArg
        ArrayList<Price> price;
        LinearLayout category;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_premium, container, false);
            category = (LinearLayout) view.findViewById(R.id.category);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            category.removeAllViews();
            for (int i = 0; i < price.size(); i++) {
                category.addView(getButton(price.get(i)));
            }
        }

        /**
         * Same sizing and id scheme as the Google tab's buttons; only the click action differs.
         */
        View getButton(final Price price) {
            Button btn = new Button(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int val = (int) (15 * metrics.density);
            params.setMargins(2 * val, val, 2 * val, 0);
            btn.setBackgroundResource(R.drawable.btn_gray);
            btn.setText(price.text);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setId(generateViewId());
            btn.setLayoutParams(params);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingHelper.sendSMS(String.valueOf(price.number), price.smsText, (getArguments().getString("purchaseContext") != null) ? getArguments().getString("purchaseContext") : "Menu");
                }
            });
            return btn;
        }


    }

    /**
     * Card tab built from item_premium_card rows. A positive econ shows an economy percentage, for
     * example econ 20 appends " 20%". Otherwise that label is made INVISIBLE, so it keeps its
     * space and the rows stay aligned.
     */
    @EFragment
    public static class PremiumCard extends android.support.v4.app.Fragment {
        @App
        RaldevanApp app;
        LinearLayout category;
        @FragmentArg
        ArrayList<Price> price;
        String lastPriceId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Price price1 = new Price();
            price1.econ = 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_premium, container, false);
            category = (LinearLayout) view.findViewById(R.id.category);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            category.removeAllViews();
            for (int i = 0; i < price.size(); i++) {
                category.addView(getButtonCard(price.get(i)));
            }
        }

        View getButtonCard(final Price price) {
            View view = LayoutInflater.from(app)
                    .inflate(R.layout.item_premium_card, null, false);
            TextView inTotal = (TextView) view.findViewById(R.id.inTotal);
            TextView econ = (TextView) view.findViewById(R.id.econ);
            Button btn = (Button) view.findViewById(R.id.button);
            if (price.econ > 0) {
                econ.setText(getString(R.string.ecomomy) + " " + price.econ + "%");
            } else {
                econ.setVisibility(View.INVISIBLE);
            }

            // A price without an id is a wallet-offer row whose button opens the offers fragment
            // with the same arguments. Otherwise the row shows the formatted sum and an HTML
            // button label.
            if (price.id == null) {
                btn.setText(R.string.ow_btn);
                btn.setBackgroundResource(R.drawable.btn_green_wallet);
                inTotal.setText(R.string.wallet_offer);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.mainActivity.switchContentStack(OffersFragment_.builder()
                                .arg(getArguments())
                                .build());
                    }
                });

            } else {
                inTotal.setText(String.format(getString(R.string.summ), price.sum));
                btn.setText(Html.fromHtml(price.text_html));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user with a saved card goes to the status-check activity with the
                        // price id, and the id is remembered in lastPriceId. Any other user goes
                        // to the web payment fragment with the price id and both contexts.
                        if (RaldevanApp.getCurrentUser().isCardAdded()) {
                            lastPriceId = price.id;
                            Intent i = new Intent(getActivity(), CheckingStatusActivity.class);
                            i.putExtra("price_id", price.id);
                            startActivityForResult(i, 8290);
                        } else {
                            app.mainActivity.switchContentStack(PremiumWebFragment_.builder()
                                    .price(price.id)
                                    .purcheseContext((getArguments().getString("purchaseContext") != null) ? getArguments().getString("purchaseContext") : "Menu")
                                    .context(getArguments().getString("context") != null ? getArguments().getString("context") : "menu_premium")
                                    .build());
                        }
                    }
                });
            }

            return view;
        }
    }




    /**
     * Returns the same value as PremiumWebFragment.
     */
    @Override
    public int getPageID() {
        return 41;
    }

    /**
     * The adapter keeps the host's own list objects rather than copies, so the clearing and
     * refilling in setupGroup is what it reads. getCount uses titles and getItem uses fragments.
     */
    public class PremiumAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        List<String> titles;

        public PremiumAdapter(List<Fragment> fragments, List<String> titles, FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * With POSITION_NONE, notifyDataSetChanged drops every page and asks getItem again.
         */
        @Override
        public int getItemPosition(Object object) {
            //force refresh fragments in FragmentPagerAdapter
            return POSITION_NONE;
        }
    }
}
