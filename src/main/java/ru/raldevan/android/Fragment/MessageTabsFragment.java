/*
 * Hosts a two-tab pager, with dialogs on the first tab and the anonymous chat on the second, and
 * sets up the main activity's header for the messages screen. onAttach builds the pager adapter.
 * onViewCreated wires the tab strip and attaches the adapter 200 ms later. Page changes switch the
 * activity's ad view and can open the anonymous chat guide. A ChangeMessageTabEvent can switch to
 * the anonymous tab, and an ACTION_DIALOG broadcast, received between onStart and onStop, reloads
 * counters and rebuilds the pages. onStart configures the header button and shadow, and onStop
 * hides the button and restores the shadow.
 */
package ru.raldevan.android.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.FastSpeak.FastSpeakService;
import ru.raldevan.android.Activities.Helper.Anonym_;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Helper.SharedPrefenceHelper_;
import ru.raldevan.android.Otto.ChangeMessageTabEvent;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.HelperGuide_;

@EFragment
public class MessageTabsFragment extends BaseFragment {

    static final String TAG = MessageTabsFragment.class.getSimpleName();
    PagerSlidingTabStrip tab;
    ViewPager contentView;
    /**
     * Shared instance returned by getInstance until deleteInstance clears it.
     */
    private static Fragment fragment;
    private MessageAdapter adapter;
    @Pref
    HelperGuide_ helperGuide;
    @Pref
    SharedPrefenceHelper_ prefenceHelper;

    /**
     * Creates the generated subclass on first use, then returns the same object until
     * deleteInstance is called.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new MessageTabsFragment_();
        }
        return fragment;
    }

    public static void deleteInstance() {
        fragment = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new adapter is built on each attach, using the child fragment manager so that the tab
        // pages belong to this fragment.
        adapter = new MessageAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
        contentView = (ViewPager) view.findViewById(R.id.contentView);
        // Tab title colours come from a state-list drawable, so selected and unselected tabs
        // differ.
        tab.setTextColorStateListResource(R.drawable.button_text);
        tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the anonymous chat tab. Its guide screen opens at most once, after
                // a 1 s delay, if this screen is still shown then. The flag is cleared when the
                // screen opens.
                if (position == 1) {
                    if (helperGuide.openAnonym().get())
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded() || !helperGuide.openAnonym().get()) return;
                                helperGuide.openAnonym().put(false);
                                startActivity(new Intent(getActivity(), Anonym_.class));
                            }
                        }, 1000);
                    // For users who are not premium and whose ads level is not LIGHT, the
                    // activity's ad view is hidden on the anonymous tab and shown again on the
                    // other tab.
                    if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT)
                        mainFragmentActivity.adView.setVisibility(View.GONE);
                } else if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT)
                    mainFragmentActivity.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts FastSpeakService with isVip set to false each time the view is created.
        app.startService(new Intent(app, FastSpeakService.class).putExtra("isVip", false));
        AnalyticUtils.setScreenName(TAG);

        // The adapter is attached 200 ms later. The tab strip is bound only after that, since it
        // reads its tabs and titles from the pager's adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.setAdapter(adapter);
                tab.setViewPager(contentView);
            }
        }, 200);
    }

    @Subscribe
    public void changeTab(ChangeMessageTabEvent changeMessageTabEvent) {
        // Index 1 is the anonymous chat tab. The null check covers events that arrive before the
        // view exists.
        if (contentView != null && changeMessageTabEvent.showAnonym) {
            contentView.setCurrentItem(1, true);
        }
    }

    @Receiver(actions = "ru.raldevan.android.ACTION_DIALOG", registerAt = Receiver.RegisterAt.OnStartOnStop)
    public void receiveMessage(Intent intent) {
        // Reloads the counters and broadcasts ACTION_UPDATE_MARKERS only when data came back;
        // failures are ignored.
        app.getApiService().getCounters(new Callback<CountersResponse>() {
            @Override
            public void success(CountersResponse countersResponse, Response response) {
                if (countersResponse.data != null) {
                    app.setCounters(countersResponse.data);
                    app.sendBroadcast(new Intent("ru.raldevan.android.ACTION_UPDATE_MARKERS"));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // both pages.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public class MessageAdapter extends FragmentPagerAdapter {

        /**
         * The order of the titles matches the positions in getItem, and their length of 2 sets the
         * page count.
         */
        String[] titles = {getString(R.string.dialog), getString(R.string.anonymChat)};

        public MessageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns the shared instances from each fragment's getInstance, so the same page objects
         * are reused. Positions other than 0 and 1 give null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MessageAllFragment.getInstance();
                    break;
                case 1:
                    fragment = MessageAnonymFragment.getInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so each notifyDataSetChanged rebuilds all pages.
            return POSITION_NONE;
        }
    }

    @Override
    public int getPageID() {
        // Identifies this screen as the messages page.
        return Constants.PAGE_ID_MESSAGES;
    }

    @Override
    public void onStart() {
        super.onStart();
        mainFragmentActivity.headerTextView.setText(getString(R.string.messages));
        mainFragmentActivity.setDialog(false);
        mainFragmentActivity.imageButton.setImageResource(R.drawable.switch_vip);
        mainFragmentActivity.imageButton.setVisibility(View.VISIBLE);
        mainFragmentActivity.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded())
                    mainFragmentActivity.switchContentStack(LandingPremiumFragment.getInstance("Switch", "switch_vip"));
            }
        });
        // The switch button is shown above and then hidden again for premium users.
        if (RaldevanApp.getCurrentUser().isPremium()) {
            mainFragmentActivity.imageButton.setVisibility(View.GONE);
        }
        mainFragmentActivity.shadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the header button and restores the shadow that onStart hid, so the next screen
        // starts from this state.
        mainFragmentActivity.imageButton.setVisibility(View.INVISIBLE);
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
    }

}
