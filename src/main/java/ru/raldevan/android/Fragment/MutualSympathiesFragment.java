/*
 * Shows a paged grid of users fetched with getMutualSympathies. Cached rows are shown first, then
 * the list is refreshed from the API. onRefresh loads page 0 and replaces the rows, while
 * scroll-driven loadMore appends the next page; both go through loadPeople, whose callback hands
 * the reply to setupUI. Shared flags coordinate these paths: inprogress blocks overlapping
 * requests, isupdate tells setupUI to clear first, and loadmore stops paging. One instance, with
 * its adapter and paging state, is kept in a static field and reused until deleteInstance.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.Visitors.Photo;
import ru.raldevan.android.Api.Model.Visitors.User;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.VisitorsAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Views.LoadMoreScrollListener;

@EFragment
public class MutualSympathiesFragment extends BaseNoAdsFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreScrollListener.ILoadMoreListener {
    static final String TAG = MutualSympathiesFragment.class.getSimpleName();
    public static final String TYPE = "mutual";
    @App
    RaldevanApp app;

    VisitorsAdapter adapter;
    /**
     * Because getInstance keeps returning this object, its adapter, rows and paging fields outlive
     * the fragment's view until deleteInstance clears the reference.
     */
    private static MutualSympathiesFragment_ fragment;
    ArrayList<UserResponse> arrayList = new ArrayList<>();
    @InjectView(R.id.refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.grid_view) GridView gridView;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @InjectView(R.id.text) TextView text;
    @InjectView(R.id.emptyVisitors) LinearLayout emptyVisitors;
    @InjectView(R.id.refreshConnection) LinearLayout refreshConnection;

    /**
     * Creates the instance on the first call only; later calls return the same object even after
     * its view was destroyed.
     */
    public static Fragment getInstance() {
        if (fragment == null) fragment = new MutualSympathiesFragment_();
        return fragment;
    }

    public static void deleteInstance() {
        fragment = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        // The adapter is built once per instance, so a reused instance keeps its rows and
        // onViewCreated can show them without a request.
        if (adapter == null)
            adapter = new VisitorsAdapter(getActivity(),arrayList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symph, container, false);
        ButterKnife.inject(this, view);
        // listisempty holds the outcome of the last setupUI, so a recreated view shows the empty
        // panel at once.
        if (listisempty) {
            emptyVisitors.setVisibility(View.VISIBLE);
        } else emptyVisitors.setVisibility(View.INVISIBLE);

        AnalyticUtils.setScreenName(TAG);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TypefaceUtil.setTypeFace(app, text, "Roboto-Light.ttf");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));

        // An empty adapter means this instance has no data yet. Cached rows under "/user/mutual"
        // are shown first, and isupdate is set after setupUI so the network reply replaces them
        // instead of being appended.
        if (adapter.isEmpty()) {
            DataVisitors dataVisitors = new Gson().fromJson(CacheOfflineHelper.get("/user/mutual"), DataVisitors.class);
            if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
                // Runs before setupUI, which reads offset to decide whether an empty page means an
                // empty list.
                restoreOffsetLimit();
                setupUI(dataVisitors);
                isupdate = true;
            }

            // The refresh is posted 50 ms later instead of running here; isAdded() skips it if the
            // fragment was detached in the meantime, since onRefresh touches the views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            }, 50);
        } else {
            progressBar.setVisibility(View.GONE);
            adapter.setPhotosEnabled(false);
        }

        gridView.setAdapter(adapter);
        // Photos start disabled. The premium branch below turns them on, and for other users
        // onBuyListener does so after a purchase.
        adapter.setPhotosEnabled(false);

        if (RaldevanApp.getCurrentUser().isPremium()) {
            adapter.setPhotosEnabled(true);
            app.getApiService().setMutualSympathies(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) return;

                // View type 1 is an offer-wall cell; any other type is a user row whose item is a
                // UserResponse.
                int type = gridView.getAdapter().getItemViewType(position);
                if (type == 1) {
                    // Only a country code of exactly "IN" gets the Tapjoy offers. All others, a
                    // null code included, get the offer wall from mainFragmentActivity.ssaPub,
                    // keyed by the user's id.
                    if(!("IN".equals(RaldevanApp.getCurrentUser().country_code))) {
                        AnalyticUtils.sendEvent(app.getAppVersion(), "SuperSonic", "OfferWall_Mutual");
                        mainFragmentActivity.ssaPub.showOfferWall(MainFragmentActivity.appKey, String.valueOf(RaldevanApp.getCurrentUser().id(getActivity())), null, null);
                    }else{
                        AnalyticUtils.sendEvent(app.getAppVersion(), "TapJoy", "OfferWall IN");
                        Tapjoy.showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", true);
                    }
                } else {
                    UserResponse datum = (UserResponse) gridView.getAdapter().getItem(position);

                    // A profile opens for premium users, for anyone once photos were enabled by a
                    // purchase, and for rows not flagged isNew. Only a new row seen by a
                    // non-premium user without the purchase shows the buy dialog for service 6.
                    if (RaldevanApp.getCurrentUser().premium.enabled) {
                        Intent profile = new Intent(getActivity(), ProfileActivity_.class);
                        profile.putExtra("user_id", datum.id);
                        profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(profile);
                    } else {
                        if(adapter.isPhotosEnabled()) {
                            Intent profile = new Intent(getActivity(), ProfileActivity_.class);
                            profile.putExtra("user_id", datum.id);
                            profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(profile);
                        }else{
                            if (datum.isNew) {
                                BuyServiceFragmentDialog.getInstance(6, onBuyListener).show(getChildFragmentManager(), "BuyServiceFragmentDialog");
                            } else {
                                Intent profile = new Intent(getActivity(), ProfileActivity_.class);
                                profile.putExtra("user_id", datum.id);
                                profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(profile);
                            }
                        }
                    }
                }
            }
        });

        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        gridView.setOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onRefresh() {
        // The retry panel is hidden even while a request runs; in that case no second request
        // starts, and the running one stops the spinner through setupUI or failure.
        refreshConnection.setVisibility(View.GONE);
        if (!inprogress) {
            // A refresh turns paging back on, marks the reply as a replacement, and always asks
            // for offset 0 whatever the offset field holds.
            loadmore = true;
            isupdate = true;
            restoreOffsetLimit();
            loadPeople(limit, 0);
        }
    }

    @Override
    public void loadMore() {
        // This does nothing while a request runs or after an empty page turned loadmore off.
        // incrementPage moves offset before the request, and failure moves it back.
        if (!inprogress && loadmore) {
            incrementPage();
            loadPeople(limit, offset);
        }
    }


    @Click
    void findPeople() {
        mainFragmentActivity.switchContent(RateUserFragment.getInstance());

    }

    /**
     * inprogress is cleared only by setupUI or failure, so every outcome of the callback has to
     * reach one of them or paging stays blocked.
     */
    private void loadPeople(int limit, int offset) {
        inprogress = true;
        app.getApiService().getMutualSympathies(String.valueOf(limit), String.valueOf(offset), new Callback<DataVisitors>() {
            @Override
            public void success(DataVisitors dataVisitors, Response response) {
                // Only a non-empty reply is written to the offline cache, so an empty answer
                // leaves the earlier cached rows for the next time the adapter starts empty.
                if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0)
                    CacheOfflineHelper.save("/user/mutual", new Gson().toJson(dataVisitors));
                // A reply without its list is taken as a failed request.
                if (dataVisitors == null || dataVisitors.data == null) failure(null);
                else setupUI(dataVisitors);
            }

            @Override
            public void failure(RetrofitError error) {
                // progressBar is null until the views are injected, so it guards all view updates
                // in this callback.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    // The retry panel appears only when nothing is on screen; with rows shown, a
                    // failure just stops the spinners.
                    if (adapter != null && adapter.isEmpty())
                        refreshConnection.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The rows shown stay, and a failed later page is asked for again on the next
                // scroll.
                isupdate = false;
                if (offset > 0) MutualSympathiesFragment.this.offset -= limit;
                inprogress = false;
            }
        });
    }

    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyListener = new BuyServiceFragmentDialog.OnBuyServiceClickListener() {
        @Override
        public void onBuyClicked(final int cost, Integer type) {
            // The check uses the locally held coin balance. With enough coins, photos are unlocked
            // at once, before setServiceCoins answers.
            if (RaldevanApp.getCurrentUser().coins >= cost) {

                app.getApiService().setMutualSympathies(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);
                adapter.setPhotosEnabled(true);

                // Service 6 is the id the buy dialog was opened with. On success the counters are
                // fetched again to update the app and the left menu; failures of either call
                // change nothing.
                app.getApiService().setServiceCoins(String.valueOf(6), new Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse s, Response response) {
                        app.getApiService().getCounters(new Callback<CountersResponse>() {
                            @Override
                            public void success(CountersResponse c, Response response) {
                                if (c.data != null) {
                                    app.setCounters(c.data);
                                    mainFragmentActivity.setupLeftMenu(c.data);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

                AnalyticUtils.sendEvent(app.getAppVersion(), "Buy", "Visitors" + cost);

            } else {
                // Without enough coins, the coin dialog opens with the same cost.
                GetCoinsDialogFragment.getInstance("open_likes", cost).show(getChildFragmentManager(), "mutualSympathies");
            }
        }
    };

    void setupUI(DataVisitors dataVisitors) {
        // A reply for a detached screen only ends the request, so the shared instance loads again.
        if (!isAdded()) {
            inprogress = false;
            return;
        }
        // The empty-list flag is cleared on every reply and set again only in the placeholder
        // branch below.
        adapter.setEmptyList(false);

        // This tests the offset field, not the offset the request was sent with.
        if (offset == 0 && dataVisitors.data.size() == 0) {
            loadmore = false;
            if (emptyVisitors != null) emptyVisitors.setVisibility(View.VISIBLE);
            listisempty = true;
            // An empty first page is padded with 12 blank users so the grid still shows cells.
            // After the blanks are inserted below, it holds 14 items, and loadmore stays off so
            // scrolling requests nothing more.
            for (int i = 0; i < 12; i++) {
                UserResponse datum = new UserResponse();
                datum.isNew = false;
                User user = new User();
                user.name = "";
                user.age = "";
                user.isOnline = false;
                user.photo = new Photo();
                datum.user = user;
                dataVisitors.data.add(datum);
            }
            adapter.setEmptyList(true);
        } else {
            listisempty = false;
            if (emptyVisitors != null) emptyVisitors.setVisibility(View.INVISIBLE);
        }

        // With isupdate set, this reply replaces the adapter's rows; a load-more reply, with
        // isupdate false, is appended.
        if (isupdate) {
            adapter.clear();
            isupdate = false;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Insert an empty item at every tenth position
        for (int i = 0; i < dataVisitors.data.size(); i++) {
            if (i % 10 == 0) {
                UserResponse datum = new UserResponse();
                dataVisitors.data.add(i, datum);
            }
        }

        // Only an empty later page is still empty here, because any non-empty list gained a blank
        // at index 0. That page turns paging off.
        if (dataVisitors.data.isEmpty())
            loadmore = false;
        adapter.addAll(dataVisitors.data);
        inprogress = false;
    }


    /**
     * Retries with the current limit and offset and shows the spinner while it waits.
     */
    @Click
    void refreshConnectionButton() {
        refreshConnection.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadPeople(limit, offset);
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_MUTUALS;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
    }
}
