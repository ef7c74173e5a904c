/*
 * Shows in a grid the users who liked the current user, loading them page by page through getLiked
 * with the limit and offset kept by the base class. One instance is shared through getInstance;
 * its adapter and list outlive the view, and when the adapter is empty onViewCreated first shows
 * the last cached reply and then starts onRefresh. Each reply goes through setupUI, which fills an
 * empty first page with placeholders, inserts extra entries every ten positions and appends to the
 * adapter, while inprogress keeps refresh and scrolling from overlapping. Taps lead to an offer
 * wall, a profile, or a purchase dialog that unlocks photos for coins.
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
public class LikedMeFragment extends BaseNoAdsFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreScrollListener.ILoadMoreListener {
    static final String TAG = LikedMeFragment.class.getSimpleName();
    ArrayList<UserResponse> arrayList = new ArrayList<UserResponse>();
    @App
    RaldevanApp app;
    @InjectView(R.id.grid_view)
    GridView gridView;
    VisitorsAdapter adapter;
    @InjectView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.text)
    TextView text;
    @InjectView(R.id.emptyVisitors)
    LinearLayout emptyVisitors;
    @InjectView(R.id.refreshConnection)
    LinearLayout refreshConnection;
    /**
     * Holds the instance getInstance hands out until deleteInstance clears it; the next
     * getInstance call then builds a new one with a fresh adapter and list.
     */
    private static LikedMeFragment_ fragment;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new LikedMeFragment_();
        }
        return fragment;
    }

    public static void deleteInstance() {
        fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        // Created once per instance, so rows already loaded survive a recreated view.
        if (adapter == null) {
            adapter = new VisitorsAdapter(getActivity(), arrayList);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_symph, container, false);
        ButterKnife.inject(this, view);
        // listisempty reflects the last reply handled by setupUI, so a recreated view shows the
        // empty-state panel without waiting for a request.
        if (listisempty) {
            emptyVisitors.setVisibility(View.VISIBLE);
        } else {
            emptyVisitors.setVisibility(View.INVISIBLE);
        }
        AnalyticUtils.setScreenName(TAG);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no rows yet, the reply cached under "/user/liked" is shown at once when it has
        // users, and isupdate is set afterwards so the first network reply replaces those cached
        // rows instead of adding to them.
        if (adapter.isEmpty()) {
            final DataVisitors dataVisitors = new Gson().fromJson(CacheOfflineHelper.get("/user/liked"), DataVisitors.class);
            if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
                setupUI(dataVisitors);
                isupdate = true;
            }
            // The refresh runs 50 ms later, and only if the fragment is still attached then.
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
        TypefaceUtil.setTypeFace(app, text, "Roboto-Light.ttf");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (adapter != null) {
                    int type = gridView.getAdapter().getItemViewType(position);
                    // Cells of view type 1 open an offer wall: Tapjoy's when the user's
                    // country_code is "IN", otherwise the ssaPub offer wall keyed by the user's
                    // id.
                    if (type == 1) {
                        if (!"IN".equals(RaldevanApp.getCurrentUser().country_code)) {
                            AnalyticUtils.sendEvent(app.getAppVersion(), "SuperSonic", "OfferWall_LikedMe");
                            mainFragmentActivity.ssaPub.showOfferWall(MainFragmentActivity.appKey, String.valueOf(RaldevanApp.getCurrentUser().id(getActivity())), null, null);
                        } else {
                            AnalyticUtils.sendEvent(app.getAppVersion(), "TapJoy", "OfferWall IN");
                            Tapjoy.showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", true);
                        }
                    } else {
                        UserResponse datum = (UserResponse) gridView.getAdapter().getItem(position);
                        // Premium users open any profile. For others, while photos are locked, a
                        // new entry opens the purchase dialog for service 2 with onBuyListener,
                        // and an entry that is not new opens the profile; once photos are enabled
                        // every entry opens the profile.
                        if (RaldevanApp.getCurrentUser().isPremium()) {
                            Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                            intent.putExtra("user_id", datum.id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            if (!adapter.isPhotosEnabled()) {
                                if (datum.isNew) {
                                    BuyServiceFragmentDialog.getInstance(2, onBuyListener).show(getChildFragmentManager(), "tag");
                                } else {
                                    Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                                    intent.putExtra("user_id", datum.id);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                                intent.putExtra("user_id", datum.id);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }

                    }
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));

        // Photos are set locked on each view creation and unlocked here only for premium users, so
        // an unlock bought through onBuyListener lasts until the view is created again.
        adapter.setPhotosEnabled(false);
        if (RaldevanApp.getCurrentUser().isPremium()) {
            adapter.setPhotosEnabled(true);

            // Also sends setLiked with the current limit and offset, its reply going to the
            // app-wide RaldevanApp.callback.
            app.getApiService().setLiked(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);

        }

        final LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        gridView.setOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onRefresh() {
        refreshConnection.setVisibility(View.GONE);
        // Ignored while a request runs. Otherwise paging is reset, loadmore turned back on and
        // isupdate set, so setupUI clears the old rows before adding the first page from offset 0.
        if (!inprogress) {
            loadmore = true;
            isupdate = true;
            restoreOffsetLimit();
            loadPeople(limit, 0);
        }
    }

    @Override
    public void loadMore() {
        // Called by the scroll listener; loadmore turns false once a later page comes back empty,
        // which ends paging until the next refresh. incrementPage moves the offset before the
        // request.
        if (!inprogress && loadmore) {
            incrementPage();
            loadPeople(limit, offset);
        }
    }

    @Click
    void findPeople() {
        mainFragmentActivity.switchContent(RateUserFragment.getInstance());
    }

    private void loadPeople(final int limit, final int offset) {
        inprogress = true;
        // The final parameters shadow the fields of the same names, so the callback sees this
        // request's limit and offset; LikedMeFragment.this.offset below reaches the field.
        app.getApiService().getLiked(String.valueOf(limit), String.valueOf(offset), new Callback<DataVisitors>() {
            @Override
            public void success(final DataVisitors dataVisitors, final Response response) {
                // Only replies with users are cached, so an empty page does not overwrite the last
                // list with users.
                if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
                    CacheOfflineHelper.save("/user/liked", new Gson().toJson(dataVisitors));
                }
                // A reply without its list is taken as a failed request.
                if (dataVisitors == null || dataVisitors.data == null) failure(null);
                else setupUI(dataVisitors);
            }

            @Override
            public void failure(final RetrofitError error) {
                // A null progressBar means the views are not bound, and then no view is touched;
                // the retry panel appears only when the adapter has no rows at all.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (adapter != null && adapter.isEmpty()) {
                        refreshConnection.setVisibility(View.VISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The rows shown stay, and a failed later page is asked for again on the next
                // scroll.
                isupdate = false;
                // With limit 20, a failed request at offset 40 moves the field back to 20; a
                // failed first page at offset 0 changes nothing.
                if (offset > 0) LikedMeFragment.this.offset -= limit;
                inprogress = false;
            }
        });
    }

    void setupUI(final DataVisitors dataVisitors) {
        if (isAdded()) {
            adapter.setEmptyList(false);
            // Reads the offset field, which onRefresh has reset for a first page. An empty first
            // page ends paging, gets 12 blank entries and marks the adapter as showing an empty
            // list.
            if (offset == 0 && dataVisitors.data.size() == 0) {
                loadmore = false;
                listisempty = true;
                // Blank placeholder entries for the empty state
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
                if (emptyVisitors != null) {
                    emptyVisitors.setVisibility(View.VISIBLE);
                }
                adapter.setEmptyList(true);
            } else {
                listisempty = false;
                if (emptyVisitors != null) {
                    emptyVisitors.setVisibility(View.INVISIBLE);
                }
            }
            // Set by a refresh or after showing the cache, so the old rows are cleared once,
            // before the new ones are added.
            if (isupdate) {
                adapter.clear();
                isupdate = false;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // An empty entry every ten positions
            for (int i = 0; i < dataVisitors.data.size(); i++) {
                if (i % 10 == 0) {
                    final UserResponse userResponse = new UserResponse();
                    dataVisitors.data.add(i, userResponse);
                }
            }
            // Any non-empty list gains an entry at index 0 above, so this holds only for an empty
            // later page, which ends paging.
            if (dataVisitors.data.isEmpty()) {
                loadmore = false;
            }
            adapter.addAll(dataVisitors.data);
        }
        // Cleared even when the reply comes while detached, so the shared instance can load again.
        inprogress = false;
    }

    @Click
    void refreshConnectionButton() {
        refreshConnection.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadPeople(limit, offset);
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_LIKED;
    }

    /**
     * Service 2 matches the dialog opened for locked entries. With enough coins it sends setLiked
     * and the charge for service 2, unlocks photos at once without waiting for either reply, and
     * logs the cost; otherwise it offers coins for the same cost under "open_likes". The which
     * argument is not used.
     */
    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyListener = new BuyServiceFragmentDialog.OnBuyServiceClickListener() {

        @Override
        public void onBuyClicked(final int cost, final Integer which) {
            if (RaldevanApp.getCurrentUser().coins >= cost) {
                app.getApiService().setLiked(String.valueOf(limit), String.valueOf(offset), RaldevanApp.callback);
                adapter.setPhotosEnabled(true);
                app.getApiService().setServiceCoins(String.valueOf(2), RaldevanApp.callback);
                AnalyticUtils.sendEvent(app.getAppVersion(), "Buy", "Liked" + cost);

            } else {
                GetCoinsDialogFragment.getInstance("open_likes", cost).show(getChildFragmentManager(), "GetCoinsDialogFragment");
            }
        }
    };
}
