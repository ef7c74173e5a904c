/*
 * Shows the leaderboard screen: the current user's card (avatar, name, city, rank and total) above
 * a list of leaders fetched from the API service. Because the instance is retained, its fields
 * outlive the view. onViewCreated finds the views again each time and uses isProfileLoaded and
 * isListLoaded to skip requests that already succeeded, showing the saved rank strings and the
 * kept list instead. Swipe-to-refresh empties the list and calls loadInfo again. Taps on rows open
 * a guide, another user's profile or the user's own profile fragment, and results from the landing
 * leaderboard activity switch to the rating or wallet screen.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.LandingLeaderBoardActivity;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.LeaderBoard.LeaderBoardResponse;
import ru.raldevan.android.Api.Model.LeaderBoard.List.Leader;
import ru.raldevan.android.Api.Model.LeaderBoard.List.LeaderBoardListResponse;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.LeaderBoardAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;

public class LeaderBoardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The last fetched rank and total as text. They are shown again without a request once
     * isProfileLoaded is true.
     */
    String pos, cou;

    /**
     * Each becomes true only after a reply with data arrives and false again on failure, so the
     * next onViewCreated repeats just the request that has not yet succeeded.
     */
    boolean isListLoaded, isProfileLoaded;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LeaderBoardAdapter leaderBoardAdapter;
    /**
     * The list the adapter shows; loadInfo appends to it and onRefresh empties it, each followed
     * by notifyDataSetChanged.
     */
    List<Leader> leaders = new ArrayList<>();

    CircleImageView avatar;
    TextView position, name, city, count;

    public static LeaderBoardFragment newInstance() {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, leaders and load flags across configuration changes, which is what
        // lets onViewCreated skip requests for a recreated view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UPDATE_USER_DATA = false;
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(getString(R.color.header)));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        position = (TextView) view.findViewById(R.id.position);
        name = (TextView) view.findViewById(R.id.name);
        city = (TextView) view.findViewById(R.id.city);
        count = (TextView) view.findViewById(R.id.count);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        leaderBoardAdapter = new LeaderBoardAdapter(context, leaders, new LeaderBoardAdapter.ViewHolderClicks() {
            @Override
            public void onClick(int position) {

                // Adapter position 0 is the guide row, so leaders sit one place later: a tap at
                // position 3 reads leaders.get(2), and the size check ignores taps past the end of
                // the list, for example while it is emptied for a refresh.
                if (position == 0) {
                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Leaderboard", "Guide open");
                    mainFragmentActivity.switchContentStack(new YouRatingFragment_());
                } else if (leaders != null && leaders.size() > position - 1) {
                    // Compares the current user's id, turned to text, with the tapped leader's id;
                    // on a match the own profile opens inside this activity's content stack
                    // instead of a separate ProfileActivity_.
                    if (!String.valueOf(RaldevanApp.getCurrentUser().id).equals(leaders.get(position - 1).id)) {
                        Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                        intent.putExtra("user_id", String.valueOf(leaders.get(position - 1).id));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        mainFragmentActivity.switchContentStack(ProfileFragment.getInstance(app.getCurrentUserId()));
                    }
                }
            }
        });
        recyclerView.setAdapter(leaderBoardAdapter);

        // The user's own details come from the local current user on every view creation; only
        // rank and total need the network.
        Picasso.with(getActivity()).load(RaldevanApp.getCurrentUser().getPhotoUser()).into(avatar);
        name.setText(RaldevanApp.getCurrentUser().name);
        city.setText(RaldevanApp.getCurrentUser().getCity());

        if (!isProfileLoaded) {

            RaldevanApp.apiService.getLeaderBoardUser(new Callback<LeaderBoardResponse>() {
                @Override
                public void success(LeaderBoardResponse serviceResponse, Response response) {
                    // The reply may arrive after the fragment is detached, when these text views
                    // belong to no shown screen, so it is dropped.
                    if (!isAdded()) return;
                    if (serviceResponse != null && serviceResponse.data != null) {
                        isProfileLoaded = true;
                        position.setText(String.valueOf(serviceResponse.data.position));
                        count.setText(String.valueOf(serviceResponse.data.total));

                        // Kept as text so a recreated view can show them in the else branch below
                        // without a new request.
                        pos = String.valueOf(serviceResponse.data.position);
                        cou = String.valueOf(serviceResponse.data.total);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isProfileLoaded = false;
                }
            });
        } else {
            position.setText(pos);
            count.setText(cou);
        }

        if (!isListLoaded) {
            loadInfo();
        }
    }

    void loadInfo() {
        // Requests up to 100 leaders from offset 0, both passed as strings; there is no paging
        // here.
        RaldevanApp.apiService.getLeaderBoard("100", "0", new Callback<LeaderBoardListResponse>() {
            @Override
            public void success(LeaderBoardListResponse serviceResponse, Response response) {
                if (!isAdded()) return;
                // The spinner stops on any reply to an attached fragment, but the list and the
                // flag change only when the reply carries data.
                swipeRefreshLayout.setRefreshing(false);
                if (serviceResponse != null && serviceResponse.data != null) {
                    leaders.addAll(serviceResponse.data);
                    leaderBoardAdapter.notifyDataSetChanged();
                    isListLoaded = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                isListLoaded = false;
                // The view may be gone by now, so the spinner is touched only while attached.
                if (isAdded()) swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies from the landing leaderboard activity are handled; "rate" is
        // checked before "coins", so a result with both extras opens the rating screen, not the
        // wallet.
        if (requestCode == LandingLeaderBoardActivity.LANDING_LEADERBOARD_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("rate", false)) {
                    mainFragmentActivity.switchContent(RateUserFragment.getInstance());
                } else if (data != null && data.getBooleanExtra("coins", false)) {
                    mainFragmentActivity.switchContent(WalletFragment_.builder().context("gifts_leaderboard").purchaseContext("LeaderBoard").build());
                }
            }
        }
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_LEADER_BOARD;
    }

    @Override
    public void onRefresh() {
        // The list is cleared before reloading because loadInfo appends to it, and the rows shown
        // go with it, so none is bound to a leader no longer there.
        isListLoaded = false;
        leaders.clear();
        leaderBoardAdapter.notifyDataSetChanged();
        loadInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName("Leaderboard");
        // Runs on every start, so the header shows the leaderboard title again after returning
        // from another screen.
        mainFragmentActivity.headerTextView.setText(getString(R.string.leaderboard));
    }
}
