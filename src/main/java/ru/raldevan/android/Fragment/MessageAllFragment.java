/*
 * Shows message threads in a RecyclerView, loaded page by page from the API, with
 * swipe-to-refresh, endless scrolling, an offline copy and extra top and ad rows. onRefresh,
 * scroll loading and the retry button all go through loadDialogs. Its success hands the response
 * to setupUI, which inserts the extra rows and appends everything to userProfiles, the list the
 * adapter shows. The inprogress, loadmore and isupdate flags and the offset and limit used in
 * requests coordinate these calls: inprogress keeps refreshes and scroll loads from overlapping,
 * loadmore gates paging, and isupdate makes the next response replace the list.
 */
package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.Autorization.FastRegistrationSocialActivity;
import ru.raldevan.android.Activities.DialogActivity_;
import ru.raldevan.android.Activities.FastSpeak.FastSpeakService;
import ru.raldevan.android.Api.Model.Message.DataMessage;
import ru.raldevan.android.Api.Model.Message.UserProfile;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Cache.CacheOfflineHelper;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.MessagesRecycleAdapter;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.Helper.SharedPrefenceHelper_;
import ru.raldevan.android.Otto.ChangeMessageTabEvent;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.HelperGuide_;
import ru.raldevan.android.Views.EndlessRecyclerOnScrollListener;

@EFragment
public class MessageAllFragment extends BaseNoAdsFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MessageAllFragment.class.getSimpleName();
    private static Fragment fragment;
    @App
    RaldevanApp app;

    @Pref
    HelperGuide_ helperGuide;

    public static Fragment getInstance() {
        // One shared instance, created lazily as the generated MessageAllFragment_ subclass and
        // kept in a static field until deleteInstance, so every caller gets the same fragment and its state.
        return fragment == null ? fragment = new MessageAllFragment_() : fragment;
    }

    /**
     * Dropping the shared instance makes the next getInstance build a fresh fragment with an empty
     * list and a new adapter.
     */
    public static void deleteInstance() {
        fragment = null;
    }
    MessagesRecycleAdapter messagesRecycleAdapter;

    @InjectView(R.id.recyclerView) RecyclerView recyclerView;
    @InjectView(R.id.refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @Pref
    SharedPrefenceHelper_ prefenceHelper;

    @InjectView(R.id.refreshConnection) LinearLayout refreshConnection;

    /**
     * Backing list for the adapter, handed to it in onCreate; the code changes this same list in
     * place and calls notifyDataSetChanged after each change, and onLongClick uses adapter
     * positions as indexes into it.
     */
    ArrayList<UserProfile> userProfiles = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        UPDATE_USER_DATA = Boolean.FALSE;
        super.onCreate(savedInstanceState);
        messagesRecycleAdapter = new MessagesRecycleAdapter(getActivity(), userProfiles);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_list, container, false);
        // Binds the four @InjectView fields through the ViewInjector; the network callbacks below
        // still null-check them before use.
        ButterKnife.inject(this, v);
        AnalyticUtils.setScreenName(TAG);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messagesRecycleAdapter.setViewHolderClicks(new MessagesRecycleAdapter.ViewHolderClicks() {

            @Override
            public void onClick(int position) {
                // Position 0 while the counter is at most 3 counts a tap, switches to the
                // anonymous tab and, when the count reaches 3, reloads. Example: counter 2 becomes
                // 3 and triggers onRefresh; at 3 a tap still matches and raises it to 4, after
                // which neither this branch nor setupUI's top row applies.
                if (position == 0 && prefenceHelper.openAnonymWithMessage().get() <= 3) {
                    prefenceHelper.openAnonymWithMessage().put(prefenceHelper.openAnonymWithMessage().get() + 1);
                    RaldevanApp.BUS.post(new ChangeMessageTabEvent(true));
                    if (prefenceHelper.openAnonymWithMessage().get() == 3) {
                        onRefresh();
                    }
                } else if (messagesRecycleAdapter.getItem(position).type == MessagesRecycleAdapter.TYPE_FP && helperGuide.openFastSpeak().get()) {
                    final View custom = View.inflate(getActivity(), R.layout.dialog_help_message_fantom, null);
                    custom.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the button first keeps repeated taps from starting the
                            // service again while the dialog stays open.
                            custom.findViewById(R.id.button).setEnabled(false);
                            Intent intent = new Intent(app, FastSpeakService.class).putExtra("isVip", false);
                            intent.putExtra("isVip", true);
                            app.startService(intent);
                        }
                    });

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.help_fs_title)
                            .titleColor(Color.parseColor(getString(R.color.header)))
                            .customView(custom, true)
                            .positiveText(R.string.newUserClose)
                            .positiveColor(Color.BLACK)
                            .show();
                    helperGuide.edit().openFastSpeak().put(false).apply();
                } else if (messagesRecycleAdapter.getItemViewType(position) == MessagesRecycleAdapter.TYPE_ADS) {
                    if (!isAdded()) return;
                    // Only an ad slot whose ad has not loaded reacts: even positions open the
                    // premium landing page and odd ones the wallet, so the slot setupUI puts at 1
                    // leads to the wallet and one at 14 to the landing page.
                    if (!messagesRecycleAdapter.getStatusLoadAds(position))
                        if (position % 2 == 0)
                            mainFragmentActivity.switchContentStack(LandingPremiumFragment.getInstance("Message", "menu_premium"));
                        else {
                            mainFragmentActivity.switchContentStack(WalletFragment.getInstance());
                        }
                } else {
                    final UserProfile message = messagesRecycleAdapter.getItem(position);
                    // Rows without a recipient are ignored. The conversation screen opens at once
                    // and the read mark is sent to the server alongside it; the local unread flag
                    // changes only after the server confirms.
                    if (message.to != null) {
                        String userId = message.to.id;
                        Profile user = new Profile(message.to);
                        Intent intent = new Intent(getActivity(), DialogActivity_.class);
                        intent.putExtra("profile", user);
                        intent.putExtra("user_id", userId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        app.getApiService().setMessage(userId, new Callback<ServiceResponse>() {
                            @Override
                            public void success(ServiceResponse response, Response response2) {
                                AnalyticUtils.sendEvent(app.getAppVersion(), "Message", "Read");
                                // A refresh or a delete may have changed the list while the
                                // request was in flight, so the opened thread itself is marked.
                                if (userProfiles.contains(message))
                                    if (message.isRead == 0) {
                                        message.isRead = 1;
                                        messagesRecycleAdapter.notifyDataSetChanged();
                                    }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure the error goes to the app's event bus and the row
                                // stays unread.
                                RaldevanApp.BUS.post(error);
                            }
                        });
                    }

                }
            }

            @Override
            public void onLongClick(int position) {
                // Deletes without confirmation: the request goes out with the shared app callback
                // and the row is removed locally right away, without waiting for the server's
                // answer; rows with no recipient id are not removable.
                if (userProfiles.get(position).to != null && userProfiles.get(position).to.id != null) {
                    app.getApiService().deleteMessage(userProfiles.get(position).to.id,
                            RaldevanApp.callback);
                    AnalyticUtils.sendEvent(app.getAppVersion(), "Message", "Remove");
                    userProfiles.remove(position);
                    messagesRecycleAdapter.notifyDataSetChanged();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(messagesRecycleAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onFirstItem(boolean firstItem) {

            }

            @Override
            public void onBottom() {
                super.onBottom();
                // Loads the next page only when no request is in flight and the last response
                // allowed more; incrementPage runs before loadDialogs so the request uses the
                // advanced offset, and because isupdate stays false, setupUI appends the page.
                if (!inprogress && loadmore) {
                    incrementPage();
                    loadDialogs(null);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));
    }


    @Override
    public void onRefresh() {
        // The retry panel is hidden even when a load is already running; in that case the running
        // load's result stands and nothing new is requested.
        if (refreshConnection != null) refreshConnection.setVisibility(View.GONE);
        if (inprogress) return;
        // isupdate makes setupUI clear the list only when the new first page arrives, so old rows
        // stay on screen until then; restoreOffsetLimit runs before loadDialogs so the request
        // reads the restored offset and limit.
        loadmore = true;
        isupdate = true;
        restoreOffsetLimit();

        loadDialogs(null);

    }

    /**
     * Keeps the registration screen from opening more than once per attachment; onDetach clears
     * it.
     */
    boolean openNeedEmail;

    public void loadDialogs(String type) {
        // Marks a request as in flight; setupUI, failure and onStop clear the flag. The type
        // argument is passed straight to the API, and every call here passes null.
        inprogress = true;
        app.getApiService().getMessage(String.valueOf(limit), String.valueOf(offset), type, new Callback<DataMessage>() {
            @Override
            public void success(final DataMessage response, Response response2) {

                if (response != null && response.data != null && response.data.size() > 0 ) {
                    // Only non-empty responses are cached, and this happens before setupUI adds
                    // its top and ad rows, so the cached JSON holds just the server's threads
                    // under the key onResume reads.
                    CacheOfflineHelper.save("/user/threads/all", new Gson().toJson(response));
                }
                setupUI(response);
                // Runs after setupUI, so a pagination flag from the server overrides the false
                // that setupUI sets for an empty page.
                if (response != null && response.pagination != null) loadmore = response.pagination.hasMore;
                // An empty first page (offset 0) for a user who still needs an email opens the
                // registration screen, at most once thanks to openNeedEmail.
                if (isAdded() && offset == 0 && response != null && response.data != null && response.data.size() == 0 && RaldevanApp.getCurrentUser().getNeed().needEmail && !openNeedEmail) {
                    startActivity(new Intent(getActivity(), FastRegistrationSocialActivity.class));
                    openNeedEmail = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // The retry panel appears only when the list holds at most one row, so a failed
                // page load under an existing list just stops the spinner.
                if (messagesRecycleAdapter != null && userProfiles.size() <= 1 && refreshConnection != null)
                    refreshConnection.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                inprogress = false;
            }
        });
    }


    void setupUI(DataMessage dataMessage) {
        // Both the network success path and the cached copy in onResume end here; a detached
        // fragment or a null body is ignored.
        if (!isAdded() || dataMessage == null) return;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        inprogress = false;
        // On a refresh the old rows are dropped now, when the replacement data is already in hand.
        if (isupdate) {
            isupdate = false;
            userProfiles.clear();
            messagesRecycleAdapter.notifyDataSetChanged();
        }
        // An empty page stops endless scrolling unless loadDialogs then sets loadmore from the
        // pagination data.
        if (dataMessage.data.isEmpty()) loadmore = false;
        // Insert the anonymous-chat entry on the first page and ad placeholders for non-premium users
        for (int i = 0; i < dataMessage.data.size(); i++) {
            // The size is read on each pass, so inserted rows shift the data and are counted.
            // Example, non-premium user, first page of 10 threads, counter at most 3: i=0 adds the
            // top row at 0 and an ad at 1 (size 12); i=7 adds an ad at 7 (size 13); the loop ends
            // at 13, giving top, ad, 5 threads, ad, 5 threads. On later pages i=0 puts an ad
            // first.
            if (i == 0 && prefenceHelper.openAnonymWithMessage().get() <= 3 && offset == 0) {
                dataMessage.data.add(0, new UserProfile().withType(UserProfile.TYPE_TOP));
                if (!RaldevanApp.getCurrentUser().isPremium())
                    dataMessage.data.add(1, new UserProfile().withType(UserProfile.TYPE_ADS));
            } else if (i % 7 == 0 && !RaldevanApp.getCurrentUser().isPremium())
                dataMessage.data.add(i, new UserProfile().withType(UserProfile.TYPE_ADS));
        }
        // The page, with its inserted rows, is appended to the shared list, so adapter positions
        // include the top and ad rows.
        userProfiles.addAll(dataMessage.data);
        messagesRecycleAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public int getPageID() {
        return -1;
    }

    /**
     * Bound by AndroidAnnotations to the view whose id matches the method name. Unlike onRefresh,
     * it leaves offset and isupdate as they are, so it retries the same page and appends the
     * result.
     */
    @Click
    void refreshConnectionButton() {
        if (refreshConnection != null) refreshConnection.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        loadDialogs(null);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets onRefresh and scroll loading start again after the fragment comes
        // back, even if a request begun before the stop is still pending.
        inprogress = false;
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        openNeedEmail = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With at most one row (nothing yet, or only an inserted row), the cached threads are
        // shown first. isupdate is then set so that the next response replaces them instead of
        // appending. The refresh is posted 50 ms later and runs only if the fragment is still
        // attached. Otherwise the existing list stays and only the progress bar is hidden.
        if (messagesRecycleAdapter != null && userProfiles.size() <= 1) {
            DataMessage dataMessage = new Gson().fromJson(CacheOfflineHelper.get("/user/threads/all"), DataMessage.class);
            if (dataMessage != null && dataMessage.data != null && dataMessage.data.size() > 0) {
                setupUI(dataMessage);
                isupdate = true;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            }, 50);
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }

    }
}
