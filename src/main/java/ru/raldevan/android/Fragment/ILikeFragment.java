/*
 * Shows, in a grid, the users returned by the getILike endpoint, paged by limit and offset. The
 * last non-empty reply is cached in CacheOfflineHelper under "/user/likes", so it can be shown at
 * once while a fresh first page loads. onRefresh and loadMore both go through loadPeople, whose
 * callback hands rows to setupUI or rolls back in failure. The inherited flags inprogress,
 * loadmore, isupdate and listisempty tie these steps together. inprogress is set when a request
 * starts and cleared only at the end of setupUI or failure, so onRefresh and loadMore start
 * nothing while a request is pending.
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

import com.google.gson.Gson;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.Visitors.Photo;
import ru.raldevan.android.Api.Model.Visitors.User;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.ILikeAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Views.LoadMoreScrollListener;

@EFragment
@SuppressWarnings("all")
public class ILikeFragment extends BaseNoAdsFragment implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreScrollListener.ILoadMoreListener {

	/**
	 * Also sent as the analytics screen name each time the view is built.
	 */
	static final String TAG = ILikeFragment.class.getSimpleName();

	@App
	RaldevanApp app;
	ArrayList<UserResponse> arrayList = new ArrayList<>();
	ILikeAdapter adapter;
	SwipeRefreshLayout mSwipeRefreshLayout;
	GridView gridView;
	ProgressBar progressBar;
	LinearLayout emptyVisitors, refreshConnection;
	TextView text;
	/**
	 * Shared instance returned by getInstance; because the same object is reused, its adapter and
	 * rows outlive each view built for it.
	 */
	private static ILikeFragment_ fragment;

	public ILikeFragment() {
	}

	/**
	 * Creates the instance on the first call and returns that same one until deleteInstance clears
	 * it.
	 */
	public static Fragment getInstance() {
		if (fragment == null)
			fragment = new ILikeFragment_();
		return fragment;
	}

	public static void deleteInstance() {
		fragment = null;
	}

	@Override
	public int getPageID() {
		return Constants.PAGE_ID_ILIKE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UPDATE_USER_DATA = false;
		super.onCreate(savedInstanceState);

		// Built only once per instance, so rows already loaded survive when the view is torn down
		// and built again.
		if (adapter == null) {
			adapter = new ILikeAdapter(getActivity(), arrayList);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_symph, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		gridView = (GridView) view.findViewById(R.id.grid_view);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		emptyVisitors = (LinearLayout) view.findViewById(R.id.emptyVisitors);
		refreshConnection = (LinearLayout) view.findViewById(R.id.refreshConnection);
		text = (TextView) view.findViewById(R.id.text);

		TypefaceUtil.setTypeFace(app, text, "Roboto-Light.ttf");
		// An adapter with zero or one row counts as unloaded: cached rows, if any, are shown first
		// and a refresh is started; otherwise the existing rows are kept and no request is made.
		if (adapter.isEmpty() || adapter.getCount() == 1) {
			DataVisitors dataVisitors = new Gson().fromJson(CacheOfflineHelper.get("/user/likes"), DataVisitors.class);
			if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0) {
				setupUI(dataVisitors);
				// Set after setupUI, which clears it, so the first network reply replaces the
				// cached rows instead of being appended after them.
				isupdate = true;
			}

			// Delayed 50 ms and checked with isAdded, so the spinner and request start only while
			// the fragment is still attached.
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


		}

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (adapter != null) {
					// Reads the row at the tapped position from the grid's adapter and passes its
					// id as "user_id" to the profile screen.
					UserResponse datum = (UserResponse) gridView.getAdapter().getItem(i);

					Intent intent = new Intent(getActivity(), ProfileActivity_.class);
					intent.putExtra("user_id", datum.id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}
			}
		});

		LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
		loadMoreScrollListener.setLoadMoreListener(this);
		gridView.setOnScrollListener(loadMoreScrollListener);

		// Restores the empty view from the flag setupUI left, since a rebuilt view does not keep
		// the old visibility.
		if (listisempty) {
			emptyVisitors.setVisibility(View.VISIBLE);
		} else {
			emptyVisitors.setVisibility(View.INVISIBLE);
		}

		AnalyticUtils.setScreenName(TAG);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!adapter.isEmpty())
			mSwipeRefreshLayout.setRefreshing(false);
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

	@Override
	public void loadMore() {
		if (!inprogress) {
			if (loadmore) {
				incrementPage();
				loadPeople(limit, offset);
			}
		}
	}

	@Click
	void findPeople() {
		mainFragmentActivity.switchContent(RateUserFragment.getInstance());
	}

	/**
	 * The offset parameter is the value this request used; ILikeFragment.this.offset in failure is
	 * the fragment's field.
	 */
	private void loadPeople(int limit, int offset) {
		inprogress = true;
		app.getApiService().getILike(String.valueOf(limit), String.valueOf(offset), new Callback<DataVisitors>() {
			@Override
			public void success(DataVisitors dataVisitors, Response response) {
				if (dataVisitors != null && dataVisitors.data != null && dataVisitors.data.size() > 0)
					CacheOfflineHelper.save("/user/likes", new Gson().toJson(dataVisitors));
				// A reply without its list is taken as a failed request.
				if (dataVisitors == null || dataVisitors.data == null) failure(null);
				else setupUI(dataVisitors);
			}

			@Override
			public void failure(RetrofitError error) {
				progressBar.setVisibility(View.GONE);
				if (adapter != null && adapter.isEmpty()) {
					refreshConnection.setVisibility(View.VISIBLE);

				}


				mSwipeRefreshLayout.setRefreshing(false);
				// The rows shown stay, and a failed later page is asked for again on the next scroll.
				isupdate = false;
				// Subtracts limit from the field: with limit 20, a field offset of 40 becomes 20.
				if (offset > 0) ILikeFragment.this.offset -= limit;
				inprogress = false;
			}
		});
	}

	/**
	 * Does nothing but end the request if the fragment is not added.
	 */
	void setupUI(DataVisitors dataVisitors) {
		if (isAdded()) {
			adapter.setEmptyList(false);
			// A first page with no rows shows the empty view, stops paging and fills the grid with
			// 12 blank placeholder users, which the adapter is told about through
			// setEmptyList(true).
			if (offset == 0 && dataVisitors.data.size() == 0) {
				loadmore = false;
				emptyVisitors.setVisibility(View.VISIBLE);
				listisempty = true;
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
				emptyVisitors.setVisibility(View.INVISIBLE);
			}

			// Set by onRefresh or by the cached load, so a fresh first page replaces every row;
			// otherwise the rows are appended.
			if (isupdate) {
				adapter.clear();
				isupdate = false;
			}

			progressBar.setVisibility(View.GONE);

			// An empty later page ends paging; in the placeholder case the list already holds 12
			// rows and loadmore is already false.
			if (dataVisitors.data.isEmpty()) loadmore = false;

			adapter.addAll(dataVisitors.data);

			mSwipeRefreshLayout.setRefreshing(false);

		}
		// Cleared even when the fragment is detached, so a later onRefresh or loadMore is not
		// blocked.
		inprogress = false;
	}

	@Click
	void refreshConnectionButton() {
		refreshConnection.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Retries at the current offset. A failed later page is rolled back in failure, so the next
		// scroll asks for it again.
		loadPeople(limit, offset);
	}

}
