/*
 * Fills a horizontal TwoWayView with top users and lets the current user pay coins to join that
 * list. init must be called first: it binds views from the fragment view, shows any list cached
 * through PreferenceManagerUtils at once, then calls updateTopList. On success, updateTopList
 * caches the reply again and replaces the rows. The in-top button opens a BuyServiceFragmentDialog
 * for service 10; unless the caller passes its own listener, onBuyListener spends the coins and
 * then refreshes the counters and the top list. Tapping a user opens their profile, or the
 * caller's own profile page when the row is the current user.
 */
package ru.raldevan.android.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.TopUserAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;

@SuppressWarnings("unchecked")
public class InTopView implements AdapterView.OnItemClickListener{

    @InjectView(R.id.twoWayView)
    TwoWayView twoWayView;
    @InjectView(R.id.topListLinearLayout)
    LinearLayout topListLinearLayout;
    @InjectView(R.id.avatar)
    CircleImageView avatar;

    /**
     * Created empty in init; rows come from the cache and then from each successful updateTopList.
     */
    private TopUserAdapter<UserResponse> topUserAdapter;
    private Context context;
    MainFragmentActivity mainFragmentActivity;
    BuyServiceFragmentDialog
            .OnBuyServiceClickListener onBuyServiceClickListener;


    public LinearLayout init(Context context, View fragmentView, MainFragmentActivity mainFragmentActivity, BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyServiceClickListener) {
        ButterKnife.inject(this, fragmentView);

        this.context = context;
        this.onBuyServiceClickListener = onBuyServiceClickListener;
        // A null listener falls back to onBuyListener, so the buy dialog is always given a
        // handler.
        if (onBuyServiceClickListener == null) {
            this.onBuyServiceClickListener = onBuyListener;
        }

        this.mainFragmentActivity = mainFragmentActivity;
        topUserAdapter = new TopUserAdapter<>(context, new ArrayList<UserResponse>());
        twoWayView.setAdapter(topUserAdapter);

        // The cache holds the Gson JSON that updateTopList saved; the empty value stored after a
        // purchase skips this step.
        if (!TextUtils.isEmpty(PreferenceManagerUtils.getTopList(context))) {
            DataVisitors dataVisitors = new Gson().fromJson(PreferenceManagerUtils.getTopList(context), DataVisitors.class);

            for (UserResponse datum : dataVisitors.data) {
                topUserAdapter.add(datum);
            }
            topUserAdapter.notifyDataSetChanged();
        }

        updateTopList(context);


        twoWayView.setOnItemClickListener(this);

        // The avatar is loaded only when the current user has a photo with a picture; otherwise
        // the view is left as it is.
        if (RaldevanApp.getCurrentUser().photo != null && RaldevanApp.getCurrentUser().photo.picture != null) {
            Picasso.with(context).load(RaldevanApp.getCurrentUser().photo.picture).into(avatar);
        }

        return topListLinearLayout;
    }

    /**
     * Relies on topUserAdapter, which init creates, so it must not run before init.
     */
    public void updateTopList(final Context context) {
        RaldevanApp.apiService.getTopUsers(new Callback<DataVisitors>() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void success(DataVisitors dataVisitors, Response response) {
                // A response with its list replaces the whole list and is cached again. A failure
                // leaves the current list as it is.
                if (context != null && dataVisitors != null && dataVisitors.data != null) {
                    PreferenceManagerUtils.saveTopList(context, new Gson().toJson(dataVisitors));
                    topUserAdapter.clear();
                    for (UserResponse datum : dataVisitors.data) {
                        topUserAdapter.add(datum);
                    }
                    topUserAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @OnClick(R.id.inTopButton)
    public void inTopButtonAction() {
        // Logs the click under the app version, then shows the purchase dialog for service 10 with
        // the chosen listener.
        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "Click", "inTopButtonAction");
        BuyServiceFragmentDialog.getInstance(10, onBuyServiceClickListener).show(mainFragmentActivity.getSupportFragmentManager(), BuyServiceFragmentDialog.TAG);
    }


    /**
     * Default buy handler. With coins >= cost and service 10, it buys the service and then fetches
     * counters; only a counters reply with data updates the app counters and the left menu,
     * empties the cached list and reloads it. For example, 15 coins against a cost of 10 buys,
     * while 5 coins opens GetCoinsDialogFragment with "top_likes" and the cost. Any other service
     * does nothing, and the empty failure callbacks simply end the chain.
     */
    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyListener = new BuyServiceFragmentDialog.OnBuyServiceClickListener() {

        public void onBuyClicked(final int cost, final Integer service) {

            if (RaldevanApp.getCurrentUser().coins>=cost) {

                if (10==service)
                {
                    RaldevanApp.apiService.setServiceCoins(service.toString(), new Callback<ServiceResponse>() {
                        @Override
                        public void success(ServiceResponse serviceResponse, Response response) {
                            RaldevanApp.apiService.getCounters(new Callback<CountersResponse>() {
                                @Override
                                public void success(CountersResponse countersResponse, Response response) {
                                    if (countersResponse.data!=null) {
                                        ((RaldevanApp) context.getApplicationContext()).setCounters(countersResponse.data);
                                        mainFragmentActivity.setupLeftMenu(countersResponse.data);
                                        // Emptied before the refetch, so a later init does not
                                        // show the old list if that refetch fails.
                                        PreferenceManagerUtils.saveTopList(context,"");
                                        updateTopList(context);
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
                }
            }else {
                GetCoinsDialogFragment.getInstance("top_likes",cost)
                        .show(mainFragmentActivity.getSupportFragmentManager(), "top_likes");
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Other users open ProfileActivity_ in a new task with their id as "user_id"; the current
        // user's own row switches the main content to ProfileFragment instead.
        if (!RaldevanApp.getCurrentUser().id.equals(Integer.valueOf(topUserAdapter.getItem(i).id))) {
            Intent intent = new Intent(context, ProfileActivity_.class);
            intent.putExtra("user_id", topUserAdapter.getItem(i).id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            mainFragmentActivity.switchContentStack(ProfileFragment.getInstance(topUserAdapter.getItem(i).id));
        }
    }
}
