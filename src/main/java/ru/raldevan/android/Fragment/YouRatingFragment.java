/*
 * Shows the current user's rating over eight days as a line chart, with seven tappable day labels
 * below it and a detail panel giving three counts for the chosen day. init wires the labels,
 * styles the chart and requests the rating. When the reply arrives, it fills mValues and mLabels,
 * sets the axis range and an entry click handler, then draws the set. Tapping a chart dot or a day
 * label fills the same panel; both share ratingResponse, mLabels and isOpenDeatailView, so the
 * slide-down animation plays only on the first opening. Three buttons lead to a coin purchase, a
 * premium screen and a rating screen.
 */
package ru.raldevan.android.Fragment;

import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;
import com.db.chart.view.animation.easing.SineEase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.RatingProfile.Rating;
import ru.raldevan.android.Api.Model.RatingProfile.RatingResponse;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Dialog.BuyServiceFragmentDialog;
import ru.raldevan.android.Dialog.GetCoinsDialogFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;

@EFragment(R.layout.fragment_you_rating)
public class YouRatingFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = YouRatingFragment.class.getSimpleName();

    /**
     * Eight placeholder labels and values keep both arrays indexable by chart entry before data
     * arrives. The reply writes labels into this array in place and replaces the value array with
     * a new one.
     */
    String[] mLabels = {"", "", "", "", "", "", "", ""};
    float[] mValues = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};

    @ViewById(R.id.linechart)
    LineChartView mChart;

    /**
     * Day labels in display order, built in init; d[k] stands for chart entry k + 1, never entry
     * 0.
     */
    TextView[] d;

    @ViewById
    LinearLayout detailView;

    @ViewById
    TextView month, day;
    @ViewById
    TextView likes, visitors, gifts;

    @ViewById
    TextView d1, d2, d3, d4, d5, d6, d7;
    @ViewById
    CircleImageView avatar1, avatar2, avatar3;

    /**
     * Becomes true once the detail panel has slid in. The first two buttons and the buy listener
     * clear it, so the next tap plays the animation again.
     */
    boolean isOpenDeatailView;

    /**
     * Set only when a reply with data arrives; onClick reads it to fill the panel.
     */
    RatingResponse ratingResponse;

    @AfterViews
    void init() {
        AnalyticUtils.setScreenName(TAG);
        d1.setOnClickListener(this);
        d2.setOnClickListener(this);
        d3.setOnClickListener(this);
        d4.setOnClickListener(this);
        d5.setOnClickListener(this);
        d6.setOnClickListener(this);
        d7.setOnClickListener(this);

        // Built after the listeners are set; both the chart handler and onClick index into this
        // array.
        d = new TextView[]{d1, d2, d3, d4, d5, d6, d7};

        Tooltip tip = new Tooltip(getActivity(), R.layout.linechart_three_tooltip);
        // Tooltips fade and scale in and out over 100 ms. This is done only on API 14 and up,
        // where the View.ALPHA and scale properties exist.
        if (Build.VERSION.SDK_INT >= 14) {
            tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1)).setDuration(100);
            tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0)).setDuration(100);
        }
        mChart.setTooltips(tip);

        // A 1 dp translucent white grid. With both axes and both label rows turned off below, the
        // grid is the chart's only visual reference.
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#30FFFFFF"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(Tools.fromDpToPx(1));

        mChart.setXLabels(AxisController.LabelPosition.NONE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor(Color.WHITE)
                .setXAxis(false)
                .setYAxis(false)
                .setStep(3)
                .setBorderSpacing(Tools.fromDpToPx(40))
                .setGrid(ChartView.GridType.FULL, gridPaint);

        // The request is keyed by the current user's id as a string. The reply can land after the
        // fragment is detached, hence the isAdded check before touching views.
        RaldevanApp.apiService.getRatingUser(String.valueOf(RaldevanApp.getCurrentUser().id(context)), new Callback<RatingResponse>() {
            @Override
            public void success(final RatingResponse ratingResponse, Response response) {
                if (!isAdded()) return;
                if (ratingResponse == null || ratingResponse.data == null) return;
                YouRatingFragment.this.ratingResponse = ratingResponse;

                // A fresh zeroed array of eight, so entries the reply does not cover plot as 0
                // instead of the placeholder 1.
                mValues = new float[8];

                for (int i = 0; i < ratingResponse.data.size(); i++) {
                    Rating rating = ratingResponse.data.get(i);
                    // Totals under 1 plot as 0, e.g. 0.4 becomes 0 while 3 stays 3.
                    mValues[i] = rating.total < 1 ? 0 : rating.total;

                    mLabels[i] = Util.getDateDay(rating.day);
                    // d[i] gets the date of entry i + 1, so the seven labels name entries 1
                    // through 7. This reads one entry ahead of the loop index.
                    if (i < 7) {
                        d[i].setText(Util.getDateDay(ratingResponse.data.get(i + 1).day));
                    }
                }

                // max starts at 10 so small ratings still get a readable range; larger values are
                // truncated, e.g. 23.7 gives 23.
                int max = 10;
                for (float v : mValues) {
                    if (v > max) max = ((int) v);
                }

                // A quarter of max is added below 0 and about as much above max so dots at either
                // end are not clipped; the chart needs the step to divide the range, so the top is
                // five steps above the bottom. With max = 20 the bounds are -5 to 25, step 6.
                int step = (max + max / 4) / 4;
                mChart.setAxisBorderValues(0 - max / 4, 0 - max / 4 + 5 * step, step);

                // entryIndex indexes ratingResponse.data and mLabels alike, because the set was
                // built from them in the same order. Here ratingResponse is the callback's
                // parameter, not the field.
                mChart.setOnEntryClickListener(new OnEntryClickListener() {
                    @Override
                    public void onClick(int setIndex, int entryIndex, Rect rect) {
                        if (!isOpenDeatailView) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_banner);
                            detailView.setAnimation(animation);
                            animation.start();
                            isOpenDeatailView = true;
                        }
                        month.setText(Util.getDateMonth(ratingResponse.data.get(entryIndex).day));
                        day.setText(mLabels[entryIndex]);
                        likes.setText(String.format(getString(R.string.popul_d1), ratingResponse.data.get(entryIndex).st1));
                        visitors.setText(String.format(getString(R.string.popul_d2), ratingResponse.data.get(entryIndex).st2));
                        gifts.setText(String.format(getString(R.string.popul_d3), ratingResponse.data.get(entryIndex).st3));

                        detailView.setVisibility(View.VISIBLE);
                        // Every label is reset to grey first, then the one for this entry is
                        // highlighted. For example, entryIndex 3 lights d[2], the label shown as
                        // d3.
                        for (TextView t : d) {
                            t.setBackgroundResource(0);
                            t.setTextColor(Color.parseColor("#acacac"));
                        }

                        // The first chart entry has no day label below the chart
                        if (entryIndex >= 1) {
                            TextView t = d[entryIndex - 1];
                            t.setBackgroundResource(R.drawable.shape_oval);
                            t.setTextColor(Color.WHITE);
                        }
                    }
                });

                // Label and value arrays are both eight long, one dot per day.
                LineSet dataset = new LineSet(mLabels, mValues);
                dataset.setColor(Color.parseColor("#ffffff"))
                        .setThickness(Tools.fromDpToPx(2))
                        .setDotsRadius(Tools.fromDpToPx(8))
                        .setDotsStrokeThickness(Tools.fromDpToPx( 2))
                        .setDotsStrokeColor(Color.parseColor("#ffffff"))
                        .setDotsColor(Color.parseColor("#3abcf5"));

                mChart.addData(dataset);

                // The chart is made visible just before the 600 ms sine-eased entrance animation
                // runs.
                com.db.chart.view.animation.Animation anim = new com.db.chart.view.animation.Animation(600).setEasing(new SineEase());

                mChart.setVisibility(View.VISIBLE);
                mChart.show(anim);
            }

            // On failure nothing is drawn and the field stays null, so taps on the day labels keep
            // returning early.
            @Override
            public void failure(RetrofitError error) {
            }
        });


        // One download of the user's photo fills all three avatar views. Failure and placeholder
        // callbacks leave them unchanged.
        Picasso.with(context).load(RaldevanApp.getCurrentUser().getPhotoUser()).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                avatar1.setImageBitmap(bitmap);
                avatar2.setImageBitmap(bitmap);
                avatar3.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    @Click
    void button1() {
        isOpenDeatailView = false;
        BuyServiceFragmentDialog.
                getInstance(10, onBuyServiceClickListener).
                show(mainFragmentActivity.getSupportFragmentManager(), BuyServiceFragmentDialog.TAG);
    }

    @Click
    void button2() {
        isOpenDeatailView = false;
        if (isAdded()) {
            mainFragmentActivity.switchContentStack(LandingPremiumFragment.getInstance("purchaseContext", "context"));
        }
    }

    @Click
    void button3() {
        if (isAdded()) {
            mainFragmentActivity.switchContent(RateUserFragment.getInstance());
        }
    }

    /**
     * Runs when the user confirms a purchase in the dialog opened by button1.
     */
    private BuyServiceFragmentDialog.OnBuyServiceClickListener onBuyServiceClickListener =
            new BuyServiceFragmentDialog.OnBuyServiceClickListener() {
                @Override
                public void onBuyClicked(final int cost, final Integer type) {
                    isOpenDeatailView = false;
                    // Coins are checked against the locally held balance. That balance is updated
                    // (setCounters) only after the counters refresh returns data.
                    if (RaldevanApp.getCurrentUser().coins >= cost) {
                        // The server applies the service by type. Only on success are the counters
                        // fetched again, so the local coin balance and the left menu reflect the
                        // spend.
                        app.getApiService().setServiceCoins(type.toString(), new Callback<ServiceResponse>() {
                            @Override
                            public void success(ServiceResponse serviceResponse, Response response) {
                                app.getApiService().getCounters(new Callback<CountersResponse>() {
                                    @Override
                                    public void success(CountersResponse countersResponse, Response response) {
                                        // Counters are applied only when the refresh carries data;
                                        // otherwise the local state stays as it was.
                                        if (countersResponse.data != null) {
                                            app.setCounters(countersResponse.data);
                                            mainFragmentActivity.setupLeftMenu(countersResponse.data);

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
                        // Too few coins: the coins dialog is opened with a key picked by type, so
                        // 1 gives "visitors" and any other type "top_visitors".
                        GetCoinsDialogFragment
                                .getInstance(type == 1 ? "visitors" : "top_visitors", cost)
                                .show(getChildFragmentManager(), "visitors");
                    }
                }
            };

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName("Popular");
        mainFragmentActivity.headerTextView.setText(getString(R.string.popul_title));
    }

    @Override
    public int getPageID() {
        // Fixed page number 19 reported to the base fragment.
        return 19;
    }

    @Override
    public void onClick(View v) {
        // Until the rating has come there is no day to show.
        if (ratingResponse == null) return;

        if (!isOpenDeatailView) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_banner);
            detailView.setAnimation(animation);
            animation.start();
            isOpenDeatailView = true;
        }

        // Tooltips are dismissed so a dot's tooltip is not left showing next to another day's
        // details.
        mChart.dismissAllTooltips();
        detailView.setVisibility(View.VISIBLE);
        // The tapped label is found by view id. For example, d1 at index 0 shows entry 1, with its
        // month, mLabels[1] and the three counts.
        for (int i = 0; i < d.length; i++) {
            TextView t = d[i];
            if (v.getId() == t.getId()) {
                t.setBackgroundResource(R.drawable.shape_oval);
                t.setTextColor(Color.WHITE);

                month.setText(Util.getDateMonth(ratingResponse.data.get(i + 1).day));
                day.setText(mLabels[i + 1]);
                likes.setText(String.format(getString(R.string.popul_d1), ratingResponse.data.get(i + 1).st1));
                visitors.setText(String.format(getString(R.string.popul_d2), ratingResponse.data.get(i + 1).st2));
                gifts.setText(String.format(getString(R.string.popul_d3), ratingResponse.data.get(i + 1).st3));

            } else {
                t.setBackgroundResource(0);
                t.setTextColor(Color.parseColor("#acacac"));
            }
        }

    }
}
