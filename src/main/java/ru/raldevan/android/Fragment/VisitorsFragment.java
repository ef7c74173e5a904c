/*
 * Shows the current user's visitors in a paged grid with pull-to-refresh, offer-wall cells and a
 * paid unlock of visitor photos. onViewCreated fills the grid from an offline cache and, after 50
 * ms, starts a network refresh. loadPeople fetches one page, caches non-empty replies and hands
 * them to setupUI, which adds placeholder and offer-wall entries to the adapter. Inherited fields
 * (inprogress, loadmore, isupdate, limit and offset) tie together refresh, scroll paging and the
 * rollback after a failure. A tap on a cell opens a profile, an offer wall or a purchase dialog,
 * whose listener charges coins and reloads the counters.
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
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Helper.Top_;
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
import ru.raldevan.android.Util.HelperGuide_;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Views.LoadMoreScrollListener;

@EFragment
public class VisitorsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener.ILoadMoreListener {

    /**
     * Replaced on every getInstance call and cleared by deleteInstance.
     */
    private static Fragment fragment;
    static final String TAG = VisitorsFragment.class.getSimpleName();
    @App
    RaldevanApp app;
    @Pref
    HelperGuide_ helperGuide;
    VisitorsAdapter adapter;
    InTopView inTopView;

    @InjectView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.grid_view)
    GridView gridView;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.text)
    TextView text;
    @InjectView(R.id.emptyVisitors)
    LinearLayout emptyVisitors;
    @InjectView(R.id.refreshConnection)
    LinearLayout refreshConnection;

    public static Fragment getInstance() {
        fragment = new VisitorsFragment_();
        return fragment;
    }

    public static void deleteInstance() {
        fragment = null;
    }

    /**
     * Backing list handed to the adapter in onCreate.
     */
    ArrayList<UserResponse> arrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        inTopView = new InTopView();
        // The adapter is built only once per fragment object. Because the instance is retained,
        // the next view gets the same rows, which is what the non-empty branch in onViewCreated
        // relies on.
        if (adapter == null) {
            adapter = new VisitorsAdapter(getActivity(), arrayList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        // The @InjectView fields are filled here, so they are null until this runs; onViewCreated
        // uses them after it.
        ButterKnife.inject(this, view);
        AnalyticUtils.setScreenName(TAG);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this object across configuration changes, so the adapter and the paging fields
        // survive while the views are inflated and injected again.
        setRetainInstance(true);
        mainFragmentActivity.headerTextView.setText(getString(R.string.visitors));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));
        TypefaceUtil.setTypeFace(app, text, "Roboto-Light.ttf");
        restoreOffsetLimit();
        // An empty adapter means a first open. Cached rows under "/user/visitors" are shown at
        // once, and isupdate makes the network reply replace them instead of appending to them.
        if (adapter.isEmpty()) {
            // Gson returns null for a null string, so a missing cache entry falls to the null
            // check below.
            DataVisitors dataVisitors = new Gson().fromJson(CacheOfflineHelper.get("/user/visitors"), DataVisitors.class);
            if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
                setupUI(dataVisitors);
                isupdate = true;
            }
            // The refresh is posted 50 ms later on the main thread. isAdded skips it if the
            // fragment has left its activity by then.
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
            // Rows kept from an earlier view are shown without a new load. Photos start locked,
            // and the premium check below unlocks them again.
            progressBar.setVisibility(View.GONE);
            adapter.setPhotosEnabled(false);
        }
        if (RaldevanApp.getCurrentUser().isPremium()) {
            adapter.setPhotosEnabled(true);
            // Premium users get the same setVisitors call that a type-1 purchase makes, with the
            // current limit and offset and the shared RaldevanApp.callback.
            app.getApiService().setVisitors(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);
        }
        gridView.setAdapter(adapter);
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        gridView.setOnScrollListener(loadMoreScrollListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when the grid or its adapter is gone or holds no rows.
                if (gridView != null && gridView.getAdapter() != null && gridView.getAdapter().getCount() > 0) {
                    int type = gridView.getAdapter().getItemViewType(position);
                    // Type-1 cells act as offer-wall entries. Users whose country_code is "IN" get
                    // the Tapjoy wall, and everyone else gets the SuperSonic wall, keyed by the
                    // user's id.
                    if (type == 1) {
                        if (!"IN".equals(RaldevanApp.getCurrentUser().country_code)) {
                            AnalyticUtils.sendEvent(app.getAppVersion(), "SuperSonic", "OfferWall_Visitors");
                            mainFragmentActivity.ssaPub.showOfferWall(MainFragmentActivity.appKey, String.valueOf(RaldevanApp.getCurrentUser().id(getActivity())), null, null);
                        } else {
                            AnalyticUtils.sendEvent(app.getAppVersion(), "TapJoy", "OfferWall IN");
                            Tapjoy.showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", true);
                        }
                    } else {
                        UserResponse datum = (UserResponse) gridView.getAdapter().getItem(position);
                        // A premium user, or one whose photos are unlocked, always opens the
                        // profile. Without either, a visitor marked isNew opens the purchase
                        // dialog with type 1 instead.
                        if (RaldevanApp.getCurrentUser().premium.enabled) {
                            if (isAdded()) {
                                Intent profile = new Intent(getActivity(), ProfileActivity_.class);
                                profile.putExtra("user_id", datum.id);
                                profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(profile);
                            }
                        } else if (!adapter.isPhotosEnabled()) {
                            if (datum.isNew) {
                                BuyServiceFragmentDialog.getInstance(1, onBuyListener).show(getChildFragmentManager(), BuyServiceFragmentDialog.TAG);
                            } else {
                                if (isAdded()) {
                                    Intent profile = new Intent(getActivity(), ProfileActivity_.class);
                                    profile.putExtra("user_id", datum.id);
                                    profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(profile);
                                }
                            }
                        } else {
                            if (isAdded()) {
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
        // The top-list view receives the same onBuyListener, so purchases started there take the
        // same path, with a type other than 1.
        inTopView.init(context, view, mainFragmentActivity, onBuyListener);
        boolean helperGuideTop = helperGuide.openTop().get();
        // The openTop preference is reset to false before Top_ starts, so that screen opens once,
        // 1.5 s after the view appears, and only while the fragment is still attached.
        if (helperGuideTop) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        helperGuide.openTop().put(false);
                        startActivity(new Intent(getActivity(), Top_.class));
                    }
                }
            }, 1500);
        }
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_VISITORS;
    }

    /**
     * Compares the locally known coin balance with cost. type must be non-null, since 1 == type
     * unboxes it and type.toString() is called. For type 1, photos are unlocked and setVisitors is
     * sent at once, before setServiceCoins replies.
     */
    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyListener = new BuyServiceFragmentDialog.OnBuyServiceClickListener() {
        @Override
        public void onBuyClicked(final int cost, final Integer type) {
            if (RaldevanApp.getCurrentUser().coins >= cost) {
                if (1 == type) {
                    app.getApiService().setVisitors(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);
                    adapter.setPhotosEnabled(true);
                    AnalyticUtils.sendEvent(app.getAppVersion(), "Buy", "Visitors" + cost);
                }
                // The local balance takes the new counters (setCounters) only after the charge and
                // the counters reload both succeed and data is non-null. A failure of either call
                // leaves coins and counters unchanged.
                app.getApiService().setServiceCoins(type.toString(), new Callback<ServiceResponse>() {
                    @Override
                    public void success(ServiceResponse serviceResponse, Response response) {
                        app.getApiService().getCounters(new Callback<CountersResponse>() {
                            @Override
                            public void success(CountersResponse countersResponse, Response response) {
                                if (countersResponse.data != null) {
                                    app.setCounters(countersResponse.data);
                                    mainFragmentActivity.setupLeftMenu(countersResponse.data);
                                    if (1 == type) {
                                        // The top list is reloaded only after a type-1 purchase.
                                        inTopView.updateTopList(getActivity());
                                    }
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
            } else {
                // Picks the dialog's key by type: 1 gives "visitors", and any other value, such as
                // 2, gives "top_visitors".
                GetCoinsDialogFragment.getInstance((type == 1) ? "visitors" : "top_visitors", cost).show(getChildFragmentManager(), "visitors");
            }
        }
    };

    @Override
    public void loadMore() {
        if (!inprogress && loadmore) {
            incrementPage();
            loadPeople(limit, offset);
        }
    }

    @Click
    void findPeople() {
        if (isAdded()) {
            mainFragmentActivity.switchContent(RateUserFragment.getInstance());
        }
    }

    private void loadPeople(int limit, int offset) {
        // The parameters shadow the fields of the same name. inprogress stays true until setupUI
        // or failure clears it, which keeps loadMore and onRefresh from starting a second request.
        inprogress = true;
        app.getApiService().getVisitors(String.valueOf(limit), String.valueOf(offset), new Callback<DataVisitors>() {
            @Override
            public void success(DataVisitors dataVisitors, Response response) {
                ilog("Time", "start save");
                long time = System.currentTimeMillis();
                if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
                    // Empty replies are not cached, so the last non-empty list stays available for
                    // the next open.
                    CacheOfflineHelper.save("/user/visitors", new Gson().toJson(dataVisitors));
                }
                ilog("Time", "end save: " + (System.currentTimeMillis() - time) + " ms");
                // A reply without its list is taken as a failed request.
                if (dataVisitors == null || dataVisitors.data == null) failure(null);
                else setupUI(dataVisitors);
            }

            @Override
            public void failure(RetrofitError error) {
                inprogress = false;
                // The rows shown stay, and a failed later page is asked for again on the next
                // scroll.
                isupdate = false;
                // The test reads the offset parameter but changes the field. A refresh passes 0
                // and never rolls back; a later page subtracts limit from the field.
                if (offset > 0) VisitorsFragment.this.offset -= limit;
                // A null progressBar means the views were released. The other views are injected
                // at the same moment, so one check guards them all.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (adapter != null && adapter.isEmpty()) {
                        // The retry panel appears only when no rows are on screen.
                        refreshConnection.setVisibility(View.VISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    void setupUI(final DataVisitors dataVisitors) {
        // Nothing is shown while detached, but inprogress is still cleared at the end.
        if (isAdded()) {
            if (dataVisitors != null) {
                adapter.setEmptyList(false);
                // An empty first page turns paging off, shows the empty panel and fills the grid
                // with 12 blank users, so the layout keeps its shape behind the panel.
                if (offset == 0 && dataVisitors.data.size() == 0) {
                    loadmore = false;
                    if (emptyVisitors != null)
                        emptyVisitors.setVisibility(View.VISIBLE);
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
                } else if (emptyVisitors != null)
                    emptyVisitors.setVisibility(View.GONE);
                // A refresh or the first cached fill sets isupdate, so this page replaces the old
                // rows; later pages only append.
                if (isupdate) {
                    adapter.clear();
                    isupdate = false;
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // insert an empty entry (offer-wall cell) at every tenth position
                for (int i = 0; i < dataVisitors.data.size(); i++) {
                    if (i % 10 == 0) {
                        UserResponse datum = new UserResponse();
                        dataVisitors.data.add(i, datum);
                    }
                }
                // Only an empty later page reaches here empty, because any other list has received
                // an entry at index 0. An empty later page ends paging.
                if (dataVisitors.data.isEmpty()) {
                    loadmore = false;
                }
                adapter.addAll(dataVisitors.data);
            }
        }
        // Cleared even when the reply comes while detached, so a later load can start.
        inprogress = false;
    }

    @Override
    public void onRefresh() {
        if (refreshConnection != null)
            refreshConnection.setVisibility(View.GONE);
        if (!inprogress) {
            loadmore = true;
            isupdate = true;
            restoreOffsetLimit();
            loadPeople(limit, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's shadow is hidden only while this fragment is started, and onStop shows it
        // again.
        mainFragmentActivity.shadow.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
    }

    @Click
    void refreshConnectionButton() {
        if (isAdded()) {
            refreshConnection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadPeople(limit, offset);
        }
    }
}
