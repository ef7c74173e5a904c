/*
 * Shows a paged list of anonymous posts, a dialog for writing a new post, and a native ad block.
 * onResume fills a nearly empty list from the cached "/post" answer and, 50 ms later, calls
 * onRefresh, which calls restoreOffsetLimit and then loadDialogs. Scrolling to the end calls
 * loadMore, which calls incrementPage before loading. loadDialogs asks the API for limit and
 * offset, caches non-empty answers and hands the result to setupUI. The inherited flags
 * inprogress, isupdate and loadmore are shared by these methods: they allow one request at a time
 * and choose between replacing and appending rows.
 */
package ru.raldevan.android.Fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Anonym.Anonym;
import ru.raldevan.android.Api.Model.Anonym.AnonymResponse;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.AnonymAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Views.LoadMoreScrollListener;

@EFragment
public class MessageAnonymFragment extends BaseNoAdsFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreScrollListener.ILoadMoreListener {


    /**
     * Shared instance returned by getInstance until deleteInstance clears it.
     */
    private static Fragment fragment;
    private static final String TAG = MessageAnonymFragment.class.getSimpleName();
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.fab)
    FloatingActionButton fab;
    @InjectView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.refreshConnection)
    LinearLayout refreshConnection;
    @App
    RaldevanApp app;
    AnonymAdapter adapter;
    List<Anonym> anonymList;

    /**
     * Creates the generated subclass on first use, then returns the same object on every call
     * until deleteInstance is called.
     */
    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new MessageAnonymFragment_();
        }
        return fragment;
    }

    public static void deleteInstance() {
        fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);
        // The list and adapter are created once per fragment instance, so rows survive when the
        // view is rebuilt, and onCreateView attaches this same adapter to each new ListView.
        anonymList = new ArrayList<>();
        adapter = new AnonymAdapter(context, app, anonymList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anonym_list, container, false);
        ButterKnife.inject(this, view);

        listView.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The header colour resource is read as a string and parsed into a colour int for the
        // refresh spinner.
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the post at the tapped position in AnonymFragment, pushed onto the
                // activity's content stack.
                if (adapter != null) {
                    mainFragmentActivity.switchContentStack(
                            AnonymFragment_.builder()
                                    .anonym(adapter.getItem(position))
                                    .build()
                    );
                }
            }
        });
        // One listener serves both the fab's scroll handling and paging, and it calls loadMore on
        // this fragment when the end of the list is reached.
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        fab.attachToListView(listView, null, loadMoreScrollListener);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fab stays hidden while the dialog is open, and the dismiss listener shows it
                // again.
                fab.hide(true);
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.newPost)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
                        .input(getString(R.string.comment), "", new MaterialDialog.InputCallback() {
                            // The input callback does nothing, because the text is read from the
                            // edit field in onPositive.
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Only text longer than 5 characters is posted: "hello" (5) gets
                                // the error message, while "hello!" (6) is sent.
                                if (dialog.getInputEditText() != null && dialog.getInputEditText().getText().length() > 5) {
                                    app.getApiService().postAnonym(dialog.getInputEditText().getText().toString(), new retrofit.Callback<Response>() {
                                        @Override
                                        public void success(Response response, Response response2) {
                                            // The answer can arrive after the fragment is
                                            // detached, so the list and dialog are only touched
                                            // while it is added. On success the list is refreshed
                                            // so the new post appears.
                                            if (isAdded()) {
                                                MessageAnonymFragment.this.onRefresh();
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (isAdded()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                                } else
                                    dialog.getInputEditText().setError(getString(R.string.inputMessage));
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // fab is null once the injector's reset has run, so a dismiss that
                                // arrives after that is ignored.
                                if (fab != null)
                                    fab.show(true);
                            }
                        })
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();
                dialog.show();

            }
        });
        AnalyticUtils.setScreenName(TAG);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RelativeLayout adsBlock = (RelativeLayout) view.findViewById(R.id.view);
        CircleImageView imageAds = (CircleImageView) view.findViewById(R.id.image);
        TextView titleAds = (TextView) view.findViewById(R.id.titleAds);
        TextView textAsd = (TextView) view.findViewById(R.id.textAds);
        Button acceptAds = (Button) view.findViewById(R.id.acceptAds);
        // When state is being restored, the ad block is shown at once instead of waiting for the
        // ad callback.
        if (savedInstanceState != null) {
            adsBlock.setVisibility(View.VISIBLE);
        }

        // Ads load only for users who are not premium and whose ads level is not LIGHT. The
        // callbacks show the block when an ad loads and hide it when loading fails.
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT)
            AdUtil.viewMoPubNative(context, imageAds, true, titleAds, textAsd, acceptAds, new AdUtil.onLoaded() {
                @Override
                public void loadAdFb() {
                    adsBlock.setVisibility(View.VISIBLE);
                }

                @Override
                public void failAdFb() {
                    adsBlock.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public void onRefresh() {
        // Hides the retry panel, since a new load is starting.
        if (refreshConnection != null)
            refreshConnection.setVisibility(View.GONE);
        // Ignored while a load is running. Otherwise isupdate makes setupUI clear the old rows
        // before adding new ones, and loadmore turns paging back on.
        if (!inprogress) {
            isupdate = true;
            loadmore = true;
            restoreOffsetLimit();
            loadDialogs();
        }
    }

    /**
     * Sets inprogress, which blocks refresh and loadMore until setupUI or failure clears it. A
     * failed next page puts the offset back one page.
     */
    public void loadDialogs() {
        inprogress = true;

        // limit and offset are sent as strings.
        app.getApiService().getAnonym(String.valueOf(limit), String.valueOf(offset), new Callback<AnonymResponse>() {
            @Override
            public void success(final AnonymResponse dataMessage, Response response) {
                // Only non-empty answers are cached, so an empty page never overwrites the stored
                // list.
                if (dataMessage != null && dataMessage.data != null && dataMessage.data.size() > 0) {
                    CacheOfflineHelper.save("/post", new Gson().toJson(dataMessage));
                }
                // Called even for a null answer, because setupUI handles that case by ending the
                // load.
                setupUI(dataMessage);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // A failed next page is asked for again at the next end of the list.
                    if (offset > startOffset) offset -= limit;
                    // The retry panel is shown only when the list holds at most one row, so a
                    // failed next page leaves the visible rows in place.
                    if (adapter != null && adapter.getCount() <= 1)
                        if (refreshConnection != null)
                            refreshConnection.setVisibility(View.VISIBLE);
                    inprogress = false;
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    void setupUI(AnonymResponse anonymResponse) {
        if (isAdded()) {
            // Only a non-null answer with a data list changes the rows.
            if (anonymResponse != null && anonymResponse.data != null) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                inprogress = false;

                // After a refresh the old rows are cleared before the new page is added, so they
                // are replaced rather than appended to.
                if (isupdate) {
                    isupdate = false;
                    adapter.clear();
                }

                // An empty page stops loadMore from asking for further pages until onRefresh sets
                // loadmore again.
                if (anonymResponse.data.isEmpty()) {
                    loadmore = false;
                }

                adapter.addAll(anonymResponse.data);
                adapter.notifyDataSetChanged();

                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            } else {
                // An empty answer ends the load too, so refresh and paging are not blocked.
                inprogress = false;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    @Override
    public int getPageID() {
        // Returns -1 as this fragment's page id.
        return -1;
    }

    @Override
    public void loadMore() {
        // Pages forward only when no load is running and the last page was not empty.
        // incrementPage runs before the request, and if the request fails it is undone: with a
        // limit of 20, a failed page at offset 40 puts the offset back to 20.
        if (!inprogress) {
            if (loadmore) {
                incrementPage();
                loadDialogs();
            }
        }
    }

    /**
     * Handles a click on the refreshConnectionButton view. It reloads at the current offset
     * without setting isupdate, so the rows that come back are appended.
     */
    @Click
    void refreshConnectionButton() {
        refreshConnection.setVisibility(View.GONE);

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        loadDialogs();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag so that, when the fragment returns, a request still pending cannot block
        // refresh or paging.
        inprogress = false;
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one row counts as empty. The cached "/post" answer is shown first, and isupdate
        // is then set so that the network answer replaces these cached rows instead of being
        // appended to them.
        if (adapter != null && adapter.getCount() <= 1) {
            AnonymResponse anonymResponse = new Gson().fromJson(CacheOfflineHelper.get("/post"), AnonymResponse.class);
            if (anonymResponse != null && anonymResponse.data != null && anonymResponse.data.size() > 0) {
                setupUI(anonymResponse);
                isupdate = true;
            }
            // After 50 ms, if the fragment is still added, shows the spinner and starts a full
            // refresh.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            }, 50);
        } else if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
