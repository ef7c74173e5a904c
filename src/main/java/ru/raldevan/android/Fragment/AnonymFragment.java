/*
 * Shows one anonymous post with its text, like count and avatar, a paged list of its comments and
 * a box for posting a new comment. onCreate builds the adapter over an empty list, onCreateView
 * binds views and fills the post header, and onResume starts the first load while the list is near
 * empty. Pull-to-refresh reloads from the first page and the scroll listener asks for the next
 * one, both through loadDialogs. The inherited flags inprogress, isupdate and loadmore allow one
 * request at a time and decide whether results replace or extend the list.
 */
package ru.raldevan.android.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Anonym.Anonym;
import ru.raldevan.android.Api.Model.Anonym.AnonymResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.AnonymCommentAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Views.LoadMoreScrollListener;

@EFragment
public class AnonymFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreScrollListener.ILoadMoreListener {
    private static final String TAG = AnonymFragment.class.getSimpleName();

    @InjectView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.progressBar)
    ProgressBar progressBar;

    @InjectView(R.id.text)
    TextView text;

    @InjectView(R.id.comment)
    TextView comment;

    @InjectView(R.id.like)
    CheckBox like;

    @InjectView(R.id.imageImage)
    ImageView image;

    @InjectView(R.id.backgroundImage)
    ImageView background;

    @InjectView(R.id.editText)
    EditText editText;

    /**
     * Bound by method name to the send view id. Empty input puts an error on the field instead of
     * posting; on success while attached the text is cleared, the keyboard hidden and inprogress
     * forced false so onRefresh is not skipped and the list reloads.
     */
    @Click
    void send() {
        if (editText.getText().length() > 0) {
            app.getApiService().postAnonymComment(anonym.id, editText.getText().toString(), new Callback<Response>() {
                @Override
                public void success(Response dataMessage, Response response) {
                    if (isAdded()) {
                        editText.getText().clear();
                        KeyboardUtil.hideKeyboard(getActivity());
                        inprogress = false;
                        onRefresh();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            editText.setError(getString(R.string.inputMessage));
        }
    }

    @InjectView(R.id.refreshConnection)
    LinearLayout refreshConnection;

    /**
     * Post shown by this screen; its id keys every comment request and the like toggle changes its
     * like fields in place.
     */
    @FragmentArg
    Anonym anonym;

    /**
     * Backing list of the adapter, which is created once in onCreate and kept across view
     * recreation.
     */
    List<Anonym> anonymList;

    AnonymCommentAdapter adapter;

    @App
    RaldevanApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees false while it runs.
        UPDATE_USER_DATA = false;
        super.onCreate(savedInstanceState);

        anonymList = new ArrayList<>();
        adapter = new AnonymCommentAdapter(context, anonymList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anonym, container, false);
        ButterKnife.inject(this, view);
        mainFragmentActivity.setTitle(getString(R.string.anonymChat));

        listView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));

        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        listView.setOnScrollListener(loadMoreScrollListener);

        text.setText(anonym.text);
        comment.setText(getString(R.string.comment) + " " + anonym.commentsTotal);
        like.setText(String.valueOf(anonym.like));
        // The count changes locally and the server answer is ignored: isLike false with like 5
        // becomes 6 and true, and a second tap returns to 5 and false.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anonym.isLike && anonym.like > 0) {
                    anonym.like--;
                } else {
                    anonym.like++;
                }
                like.setText(String.valueOf(anonym.like));
                anonym.isLike = !anonym.isLike;
                app.getApiService().postAnonymComment(anonym.id, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });

        if (anonym.isLike) {
            like.setChecked(true);
        } else {
            like.setChecked(false);
        }

        // The avatar drawable is found by name, so avatar_id 3 loads ic_anonym_3; getIdentifier
        // returns 0 when no such drawable exists.
        if (anonym.image != null) {
            background.setBackgroundColor(Color.parseColor(anonym.image.color));
            Picasso.with(getActivity())
                    .load(getResources().getIdentifier("ic_anonym_" + anonym.image.avatar_id, "drawable",
                            getActivity().getPackageName()))
                    .into(image);
        }
        AnalyticUtils.setScreenName(TAG);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RelativeLayout adsBlock = (RelativeLayout) view.findViewById(R.id.view);
        final CircleImageView imageAds = (CircleImageView) view.findViewById(R.id.image);
        final TextView titleAds = (TextView) view.findViewById(R.id.titleAds);
        final TextView textAsd = (TextView) view.findViewById(R.id.textAds);
        final Button acceptAds = (Button) view.findViewById(R.id.acceptAds);

        // Native ads load only for users who are not premium and whose ad level is not LIGHT; the
        // block is shown on load and removed from layout on failure.
        if (!RaldevanApp.getCurrentUser().isPremium()
                && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
            AdUtil.viewMoPubNative(getActivity(), imageAds, true, titleAds, textAsd, acceptAds, new AdUtil.onLoaded() {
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

    }

    @Override
    public void onRefresh() {
        if (refreshConnection != null) refreshConnection.setVisibility(View.GONE);
        // Refreshes are dropped while a request runs; otherwise isupdate makes the next result
        // replace the list and loadmore re-enables paging.
        if (!inprogress) {
            isupdate = true;
            loadmore = true;
            restoreOffsetLimit();
            loadDialogs();
        }
    }

    public void loadDialogs() {
        // inprogress is set before the request and cleared in both callbacks, so loadMore and
        // onRefresh wait for the answer.
        inprogress = true;
        app.getApiService().getAnonymComment(anonym.id, String.valueOf(limit), String.valueOf(offset), new Callback<AnonymResponse>() {
            @Override
            public void success(AnonymResponse dataMessage, Response response) {
                if (isAdded() && mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                inprogress = false;
                if (dataMessage != null && dataMessage.data != null && dataMessage.data.size() > 0) {
                    setupUI(dataMessage);
                } else {
                    if (isAdded() && progressBar != null) progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // With startOffset 0 and limit 20, a failure at offset 40 moves offset back to 20,
                // while a failed first page leaves it at 0.
                if (isAdded()) {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    // A failed next page is asked for again at the next end of the list.
                    if (offset > startOffset) offset -= limit;
                    // The retry panel appears only when at most one row is loaded, so a failed
                    // later page keeps the shown comments.
                    if (adapter != null && adapter.getCount() <= 1 && refreshConnection != null) {
                        refreshConnection.setVisibility(View.VISIBLE);
                    }
                    inprogress = false;
                    if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called only for a non-empty page. After a refresh the old rows are cleared once, then rows
     * are appended, and the comment label shows the size of this page.
     */
    void setupUI(AnonymResponse anonymResponse) {
        if (isAdded()) {
            comment.setText(getString(R.string.comment) + " " + anonymResponse.data.size());
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (isupdate) {
                isupdate = false;
                adapter.clear();
            }
            if (anonymResponse.data.isEmpty()) loadmore = false;
            adapter.addAll(anonymResponse.data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPageID() {
        return -1;
    }

    private static Fragment fragment;

    @Override
    public void loadMore() {
        // incrementPage runs before loadDialogs reads limit and offset.
        if (!inprogress && loadmore) {
            incrementPage();
            loadDialogs();
        }
    }

    /**
     * Bound by method name to the refreshConnectionButton view id; retries at the current offset
     * without resetting it.
     */
    @Click
    void refreshConnectionButton() {
        refreshConnection.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        loadDialogs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the activity's banner under the same condition as the native ad; onStop shows it
        // again.
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT)
            mainFragmentActivity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT)
            mainFragmentActivity.adView.setVisibility(View.VISIBLE);
        // Cleared so a request still outstanding at stop does not block loading after return.
        inprogress = false;
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one row counts as not loaded, so a refresh is posted 50 ms later and skipped if
        // the fragment is no longer added; otherwise only the progress bar is hidden.
        if (adapter != null && adapter.getCount() <= 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) onRefresh();
                }
            }, 50);
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    }
}
