/*
 * Shows a two-column grid of nearby people loaded page by page from the API, together with a
 * top-list strip whose service purchases are paid in coins. On first view it shows the last cached
 * response at once, then starts a refresh 50 ms later; reaching the bottom while scrolling loads
 * further pages. The inherited flags inprogress, loadmore and isupdate, together with the paging
 * fields limit and offset, coordinate these loads: inprogress blocks overlapping requests, and
 * isupdate makes the next setupUI replace the list rather than append to it. Each successful page
 * is cached offline, and an answer marked as not open switches to a ClosePageDialog.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.People.DataPeople;
import ru.raldevan.android.Api.Model.People.People;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.ClosePageDialog;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.PeopleRecyclerAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Views.EndlessRecyclerOnScrollListener;

@EFragment
public class PeopleFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also sent as the analytics screen name.
     */
    static final String TAG = PeopleFragment.class.getSimpleName();
    @InjectView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Created once in onCreate; because the instance is retained, it and its rows outlive each
     * recreated view.
     */
    PeopleRecyclerAdapter adapter;
    /**
     * Shared with the adapter and changed in place by setupUI before notifyDataSetChanged, so it
     * must not be replaced with a new list.
     */
    List<People> arrayList = new ArrayList<People>();
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.topListLinearLayout)
    LinearLayout topListLinearLayout;
    @InjectView(R.id.refreshConnection)
    LinearLayout refreshConnection;
    /**
     * Created in onCreate, bound to each new view in onCreateView, and asked to update its top
     * list after a purchase.
     */
    InTopView inTopView;
    @App
    RaldevanApp app;
    /**
     * Buys service type only when the local balance covers the cost, for example 150 coins for a
     * cost of 100; then counters are fetched again. With 50 coins for the same cost, the coin
     * dialog opens with the cost instead.
     */
    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyListener = new BuyServiceFragmentDialog.OnBuyServiceClickListener() {
        @Override
        public void onBuyClicked(final int cost, final Integer type) {
            if (RaldevanApp.getCurrentUser().coins >= cost) {
                // Only type 10 sends this analytics event.
                if (10 == type.intValue()) {
                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Click", "inTopActionBuy");
                }

                RaldevanApp.apiService.setServiceCoins(type.toString(), new Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse response, Response response2) {
                        // After a purchase, counters are re-fetched to update the menu; setCounters
                        // takes the new balance from them.
                        app.getApiService().getCounters(new Callback<CountersResponse>() {
                            @Override
                            public void success(CountersResponse countersResponse, Response response2) {
                                // A reply without data leaves the menu and top list unchanged.
                                if (countersResponse.data != null) {
                                    app.setCounters(countersResponse.data);
                                    mainFragmentActivity.setupLeftMenu(countersResponse.data);
                                    inTopView.updateTopList(getActivity());
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
            } else {
                GetCoinsDialogFragment
                        .getInstance("top_likes", cost)
                        .show(getChildFragmentManager(), "top_likes");
            }
        }
    };

    public static Fragment getInstance() {
        return new PeopleFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place for it.
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        // A retained fragment skips onCreate when its activity is recreated, so the adapter and
        // list persist.
        setRetainInstance(true);
        if (adapter == null)
            adapter = new PeopleRecyclerAdapter(getActivity(), arrayList, new PeopleRecyclerAdapter.ViewHolderClicks() {
                @Override
                public void onClick(int position) {
                    if (adapter != null) {
                        People people = adapter.getItem(position);
                        Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                        intent.putExtra("user_id", people.id);
                        // NEW_TASK is added to the profile intent, which carries the tapped
                        // person's id as user_id.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        inTopView = new InTopView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);
        ButterKnife.inject(this, view);
        // A retained list that already has rows hides the loading spinner straight away.
        if (adapter.getItemCount() != 0)
            progressBar.setVisibility(View.GONE);

        // Two columns, vertical orientation.
        StaggeredGridLayoutManager glm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        mainFragmentActivity.headerTextView.setText(getString(R.string.people));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));
        // A page is loaded only while none is in flight and loadmore is set; incrementPage moves
        // the paging state on first, and loadPeople then uses limit and offset.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!inprogress && loadmore) {
                    incrementPage();
                    loadPeople(limit, offset);
                }
            }
        });

        AnalyticUtils.setScreenName(TAG);
        inTopView.init(context, view, mainFragmentActivity, onBuyListener);
        topListLinearLayout.setVisibility(View.VISIBLE);
        // With no rows yet, the cached reply is shown and isupdate is set, so the fresh reply
        // replaces those rows instead of being added after them.
        if (adapter.getItemCount() == 0) {
            DataPeople dataCounters = new Gson().fromJson(CacheOfflineHelper.get("/users/bycity"), DataPeople.class);
            if (dataCounters != null) {
                // A page opened since the answer was cached (ClosePageDialog's purchase) stays open.
                dataCounters.open |= RaldevanApp.getCurrentUser().isOpenPeopleNear;
                setupUI(dataCounters);
                isupdate = true;
            }

            // The refresh starts 50 ms later, after the view has been returned, and only if the
            // fragment is still attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            }, 50);
        }

        return view;
    }

    @Override
    public int getPageID() {
        // Identifies this page to the base class as 20.
        return 20;
    }

    @Override
    public void onRefresh() {
        refreshConnection.setVisibility(View.GONE);
        if (!inprogress) {
            loadmore = true;
            isupdate = true;
            restoreOffsetLimit();
            loadPeople(limit, 0);
        }
    }

    private void loadPeople(final int limit, final int offset) {
        // Cleared in failure and in setupUI, attached or not.
        inprogress = true;
        // Limit and offset are sent as strings.
        app.getApiService().getByCity(String.valueOf(limit), String.valueOf(offset), new Callback<DataPeople>() {
            @Override
            public void success(DataPeople dataCounters, Response response) {
                // A reply without its list is taken as a failed request, and not cached.
                if (dataCounters == null || dataCounters.data == null) {
                    failure(null);
                    return;
                }
                // Each successful page overwrites the same key, so the cache holds the most recent
                // page received.
                CacheOfflineHelper.save("/users/bycity", new Gson().toJson(dataCounters));
                setupUI(dataCounters);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (adapter != null && adapter.getItemCount() == 0) {
                        refreshConnection.setVisibility(View.VISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The rows shown stay, and a failed later page is asked for again on the next
                // scroll.
                isupdate = false;
                // The parameter decides and the field is changed: if a page at offset 40 with
                // limit 20 fails, the field drops back to 20.
                if (offset > 0) PeopleFragment.this.offset -= limit;
                inprogress = false;
            }
        });
    }

    void setupUI(DataPeople dataCounters) {
        if (isAdded()) {
            // Stored on the user so a later cached reply can be merged with it in onCreateView.
            RaldevanApp.getCurrentUser().isOpenPeopleNear = dataCounters.open;
            // The rows are still added below even when the page is closed.
            if (getActivity() != null && !dataCounters.open) {
                mainFragmentActivity.switchContentAfter(new ClosePageDialog());
            }
            // With isupdate set, the list is replaced; otherwise the page is appended, as for
            // scroll-loaded pages.
            if (isupdate) {
                arrayList.clear();
                isupdate = false;
            }
            arrayList.addAll(dataCounters.data);

            if (mSwipeRefreshLayout != null) {
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            adapter.notifyDataSetChanged();
        }
        // Cleared even when detached, so later loads are not blocked.
        inprogress = false;
    }

    /**
     * With no id given, AndroidAnnotations binds this to the view whose id matches the method
     * name; it retries at the current offset.
     */
    @Click
    void refreshConnectionButton() {
        refreshConnection.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadPeople(limit, offset);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's shadow is hidden while this fragment is started and shown again in
        // onStop.
        mainFragmentActivity.shadow.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
    }
}
