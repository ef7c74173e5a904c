package ru.raldevan.android.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.MatchActivity;
import ru.raldevan.android.Activities.OfferActivity;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Peoples.DataPeoples;
import ru.raldevan.android.Api.Model.Rates.DataRates;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Helper.BonusHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.Util;
import ru.raldevan.android.Util.blur.BlurBehind;
import ru.raldevan.android.Util.blur.OnBlurCompleteListener;

/**
 * Shows people one at a time (GET /peoples, filtered by the search preferences ProfileEditFragment
 * saves) and sends the user's rate of each (POST /user/rates). Rating someone who liked the user
 * opens MatchActivity; rating a popular user opens OfferActivity.
 */
public class RateUserFragment extends BaseFragment {
    static final String TAG = RateUserFragment.class.getSimpleName();

    List<User> users = new ArrayList<>();
    User current;
    String matchUserId;
    int rated;

    View card, empty, progressBar;
    ImageView photo;
    TextView name, city;

    public static Fragment getInstance() {
        return new RateUserFragment();
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_RATES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_user, container, false);
        card = view.findViewById(R.id.card);
        empty = view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progressBar);
        photo = (ImageView) view.findViewById(R.id.photo);
        name = (TextView) view.findViewById(R.id.name);
        city = (TextView) view.findViewById(R.id.city);

        view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        view.findViewById(R.id.wink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate("1", Constants.LABEL_RATE_WINK);
            }
        });
        view.findViewById(R.id.kiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate("2", Constants.LABEL_RATE_KISS);
            }
        });
        view.findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate("3", Constants.LABEL_RATE_LOVE);
            }
        });
        view.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPeople();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity_.class);
                intent.putExtra("user_id", String.valueOf(current.id));
                startActivity(intent);
            }
        });
        loadPeople();
        return view;
    }

    /**
     * The search preferences, or on first use the range ProfileEditFragment derives from the
     * user's own age, and the other gender.
     */
    Map<String, String> searchOptions() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = app.getCurrentUserId();
        User me = RaldevanApp.getCurrentUser();
        Map<String, String> options = new HashMap<>();
        options.put(Constants.AGE_START_PARAM, String.valueOf(pref.getInt(Constants.AGE_START_PARAM + userId, Util.getAgeMin(me.age))));
        options.put(Constants.AGE_END_PARAM, String.valueOf(pref.getInt(Constants.AGE_END_PARAM + userId, Util.getAgeMax(me.age))));
        options.put(Constants.GENDER_PARAM, pref.getInt(Constants.GENDER_PARAM + userId, me.isMan() ? 1 : 0) == 1 ? Constants.GENDER_FEMALE : Constants.GENDER_MALE);
        if (pref.getBoolean(Constants.USE_CITY + userId, false)) {
            options.put(Constants.CITY_ID, String.valueOf(pref.getInt(Constants.CITY_ID + userId, 0)));
        }
        return options;
    }

    void loadPeople() {
        progressBar.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        app.getApiService().getPeoples(String.valueOf(limit), searchOptions(), new Callback<DataPeoples>() {
            @Override
            public void success(DataPeoples dataPeoples, Response response) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                users.clear();
                users.addAll(dataPeoples.data);
                next();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                card.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    void next() {
        if (users.isEmpty()) {
            current = null;
            card.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        current = users.remove(0);
        card.setVisibility(View.VISIBLE);
        name.setText(current.toString());
        city.setText(current.getCity());
        Picasso.with(context).load(current.getPhotoUser()).placeholder(R.drawable.photo_profile_holder).into(photo);
    }

    void rate(String rate, String label) {
        final User user = current;
        AnalyticUtils.sendEvent(app.getAppVersion(), Constants.EVENT_RATE, label);
        app.getApiService().rates(String.valueOf(user.id), rate, new Callback<DataRates>() {
            @Override
            public void success(DataRates dataRates, Response response) {
                if (!isAdded()) return;
                if (dataRates != null && dataRates.bonus != null && dataRates.bonus.received > 0) {
                    AnalyticUtils.sendEvent(app.getAppVersion(), Constants.EVENT_RATE, Constants.LABEL_RATE_BONUS);
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.toast_rate_bonus, null);
                    ((ImageView) layout.findViewById(R.id.image)).setImageResource(R.drawable.coin_1);
                    ((TextView) layout.findViewById(R.id.text)).setText(getString(R.string.rate_bonus, String.valueOf(dataRates.bonus.received)));
                    Toast toast = new Toast(app);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    updateProfileAndCounter();
                }
                // The one-time bonus for the first ten people rated.
                if (++rated >= 10 && !app.getSharedPreferences().contains(Constants.LABEL_BONUS_FIRST_RATE_10_PEOPLE)) {
                    app.getSharedPreferences().edit().putBoolean(Constants.LABEL_BONUS_FIRST_RATE_10_PEOPLE, true).commit();
                    new BonusHelper(app).checkBonus(getActivity());
                }
                if (user.liked) {
                    matchUserId = String.valueOf(user.id);
                    final Intent intent = new Intent(getActivity(), MatchActivity.class);
                    intent.putExtra("name", user.name);
                    intent.putExtra("image", user.getPhotoUser());
                    BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            if (isAdded()) startActivityForResult(intent, MatchActivity.MATCH_CODE);
                        }
                    });
                } else if (user.pop) {
                    Intent intent = new Intent(getActivity(), OfferActivity.class);
                    intent.putExtra("title", user.name + ", " + getString(user.isMan() ? R.string.startDialogWithHim : R.string.startDialogWithHer));
                    intent.putExtra("image", user.getPhotoUser());
                    intent.putExtra("user_id", String.valueOf(user.id));
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        next();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MatchActivity.MATCH_CODE) {
            if (data != null && data.getBooleanExtra("isOpen", false)) {
                mainFragmentActivity.switchContentStack(DialogFragment_.builder().id(matchUserId).build());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(TAG);
        mainFragmentActivity.headerTextView.setText(getString(R.string.menu_rate));
    }
}
