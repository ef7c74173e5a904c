/*
 * Shows a dialog that gathers reward offers from three HTTP feeds, merges them into one list
 * sorted by price, and lets the user open an offer's detail and follow its link. onViewCreated
 * fires the three requests asynchronously. Each callback maps its feed's JSON into OfferModel
 * entries in the shared synchronized list, then sets its own volatile finished flag on success and
 * on failure alike. A handler poll checks the flags every 100 ms and, once all are set, sorts the
 * list and shows it. Item clicks fill the detail panel and remember the link that openUrl opens.
 */
package ru.raldevan.android.Dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.raldevan.android.Api.OffersModel.OfferModel;
import ru.raldevan.android.Api.OffersModel.clicky.ClickyApi;
import ru.raldevan.android.Api.OffersModel.fyber.FyberApi;
import ru.raldevan.android.Api.OffersModel.superSonik.SuperSonikApi;
import ru.raldevan.android.Dialog.adapter.OffersCoinsAdapter;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Util;

public class OfferWallCoinsDialog extends DialogFragment {

    /**
     * Used both as the analytics screen name and as a short class name.
     */
    public final static String TAG = OfferWallCoinsDialog.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the fragment. The polling Runnable runs on
     * that thread, and that is where it touches listView and ongoingBar.
     */
    private Handler mHandler = new Handler();
    @InjectView(R.id.ongoingBar)
    ProgressBar ongoingBar;
    @InjectView(R.id.listView)
    ListView listView;
    OkHttpClient okHttpClient;

    @InjectView(R.id.detail)
    RelativeLayout detail;
    // Filled from the three providers' network threads.
    List<OfferModel> models = Collections.synchronizedList(new ArrayList<OfferModel>());

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.descr)
    TextView descr;
    @InjectView(R.id.work)
    TextView work;
    @InjectView(R.id.coins)
    TextView coins;

    OffersCoinsAdapter adapter;
    @InjectView(R.id.image)
    CircleImageView image;

    /**
     * Each flag is written by a network callback thread and read by the handler poll. volatile
     * makes a write on one thread visible to the poll on another.
     */
    volatile boolean isSuperSonikFinish;
    volatile boolean isFyberFinish;
    volatile boolean isClickyFinish;

    /**
     * Link of the offer last tapped in the list, read by openUrl.
     */
    String link;

    @OnClick(R.id.backList)
    public void backList() {
        // Hides the detail panel and returns to the list underneath.
        detail.setVisibility(View.GONE);
    }

    @OnClick(R.id.openUrl)
    public void openUrl() {
        // Opens the stored link in whatever app handles ACTION_VIEW, then closes the dialog.
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // the host's state is saved.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
        dismissAllowingStateLoss();

    }

    @OnClick(R.id.close)
    public void close() {
        dismissAllowingStateLoss();
    }

    public OfferWallCoinsDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offers_coins, container, false);

        // Must run before any view field is used, because onViewCreated relies on the fields
        // injected here.
        ButterKnife.inject(this, view);
        AnalyticUtils.setScreenName(TAG);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // custom dialog
        setStyle(STYLE_NO_FRAME, R.style.Base_Theme_AppCompat_Dialog);
        // setStyle above has to come before super.onCreateDialog builds the dialog, or the
        // frameless theme does not apply. The transparent background lets the layout's own shapes
        // show, and the no-title feature is requested before any content is set, as Window
        // requires.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The list is a field that outlives the view, so clearing it drops offers from any earlier
        // view of this same fragment instance.
        models.clear();
        detail.setVisibility(View.GONE);
        //get data
        okHttpClient = new OkHttpClient();
        // The base host can be overridden through the raldevan.offers system property.
        // Util.urlEncodeUTF8 turns the map below into the query string.
        String url = System.getProperty("raldevan.offers", "http://www.supersonicads.com") + "/delivery/mobilePanel.php";
        Map<String, Object> params = new HashMap<>();
        params.put("applicationUserId", RaldevanApp.getCurrentUser().id);
        params.put("applicationKey", "SUPERSONIC_APPLICATION_KEY");
        params.put("deviceOs", "android");
        params.put("deviceIdsMAC", Util.getMAC(getActivity()));
        params.put("mobileCarrier", Util.getOperatorName(getActivity()));
        params.put("deviceModel", Build.MODEL);
        params.put("deviceOEM", Build.MANUFACTURER);
        params.put("deviceOSVersion", Build.VERSION.RELEASE);

        Location location = Util.getLastLocation(getActivity());
        if (location != null) {
            // Sent as "lat,lng", e.g. "12.5,-3.25". The parameter is left out entirely when no
            // last location is known.
            params.put("location", location.getLatitude() + "," + location.getLongitude());
        }
        params.put("scope", "6");
        params.put("format", "json");

        params.put("custom_owner_id", "000000");
        params.put("custom_type", "0");

        url += "?" + Util.urlEncodeUTF8(params);

        Request request = new Request.Builder().url(url).build();

        // Callbacks run on OkHttp worker threads, not the UI thread, so they touch only the
        // synchronized list and the flags.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isSuperSonikFinish = true;
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Reader reader = response.body().charStream();
                SuperSonikApi ofers;
                try {
                    ofers = new Gson().fromJson(reader, SuperSonikApi.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    isSuperSonikFinish = true;
                    return;
                }
                // A null parse result or a missing response object yields no offers, but the feed
                // is still marked finished below.
                if (ofers != null && ofers.response != null) {
                    List<ru.raldevan.android.Api.OffersModel.superSonik.Offer> ofersResult = ofers.response.offers;
                    AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferSuperSonic", RaldevanApp.getCurrentUser().country_code + "_" + ofersResult.size());
                    for (ru.raldevan.android.Api.OffersModel.superSonik.Offer offer : ofersResult) {
                        OfferModel offerModel = new OfferModel();
                        // Offers without creatives are skipped. Only the first creative supplies
                        // the icon, title, description and link.
                        if (offer.creatives.size() > 0) {
                            ru.raldevan.android.Api.OffersModel.superSonik.Creative creative = offer.creatives.get(0);
                            offerModel.icon = creative.image.url;
                            offerModel.name = creative.title;
                            offerModel.work = offer.disclaimer;
                            offerModel.description = creative.description;
                            offerModel.price = String.valueOf(offer.rewards);
                            offerModel.link = creative.url;
                            models.add(offerModel);
                        }
                    }
                }
                isSuperSonikFinish = true;
            }
        });

        // Without a country code the second and third feeds are never requested. Their flags are
        // set at once so the poll does not wait on them forever.
        if (RaldevanApp.getCurrentUser().country_code != null) {

            url = System.getProperty("raldevan.offers", "http://cpactions.com") + "/api/v1.0/feed/public/offers?site_id=CLICKY_SITE_ID&hash=CLICKY_API_HASH&os=android&type=4&traffic_type=1&";
            Map<String, Object> clickyparams = new HashMap<>();

            clickyparams.put("user_id", RaldevanApp.getCurrentUser().id);
            clickyparams.put("country", RaldevanApp.getCurrentUser().country_code);
            // Appended after the fixed query that ends in '&', so user and country join the same
            // query string.
            url += Util.urlEncodeUTF8(clickyparams);

            request = new Request.Builder().url(url).build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    isClickyFinish = true;
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Reader reader = response.body().charStream();

                    ClickyApi ofers;
                    try {
                        ofers = new Gson().fromJson(reader, ClickyApi.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isClickyFinish = true;
                        return;

                    }

                    if (ofers != null && ofers.offers != null) {
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferClicky", RaldevanApp.getCurrentUser().country_code + "_" + ofers.offers.size());
                        for (ru.raldevan.android.Api.OffersModel.clicky.Offer offer : ofers.offers) {
                            OfferModel offerModel = new OfferModel();
                            offerModel.icon = offer.icon;
                            offerModel.name = offer.name;
                            offerModel.work = offer.instructions;
                            offerModel.description = offer.description;
                            // The payout is scaled by 1000 and truncated to an int, e.g. 0.25
                            // becomes "250" and 0.0015 becomes "1". This keeps the price a whole
                            // number that CustomComparator can parse.
                            offerModel.price = String.valueOf((int) (offer.payout * 1000));
                            // The user id and fixed owner and type values are appended to the
                            // offer link as extra query parameters.
                            offerModel.link = offer.link + "&user_id=" + RaldevanApp.getCurrentUser().id + "&owner_id=0000000&type=0";
                            models.add(offerModel);
                        }
                    }
                    isClickyFinish = true;
                }
            });
        } else {
            isClickyFinish = true;
        }

        if (RaldevanApp.getCurrentUser().country_code != null) {

            // Runs on its own thread because AdvertisingIdClient.getAdvertisingIdInfo blocks, and
            // Play services rejects it on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //make offer wall fyber
                    //offer wall

                    String url = System.getProperty("raldevan.offers", "http://api.sponsorpay.com") + "/feed/v1/offers.json?";

                    Map<String, Object> params = new HashMap<>();
                    params.put("appid", "FYBER_APP_ID");
                    params.put("uid", RaldevanApp.getCurrentUser().id);
                    params.put("os_version", Build.VERSION.RELEASE);
                    // Unix time in seconds.
                    params.put("timestamp", System.currentTimeMillis() / 1000);
                    params.put("offer_types", "101,113");
                    params.put("pub0 ", "owner_value");
                    params.put("pub1 ", "type_value");
                    // If the advertising id cannot be read, the two ad-id parameters are simply
                    // omitted and the request still goes ahead.
                    try {
                        params.put("google_ad_id", AdvertisingIdClient.getAdvertisingIdInfo(getActivity()).getId());
                        params.put("google_ad_id_limited_tracking_enabled", AdvertisingIdClient.getAdvertisingIdInfo(getActivity()).isLimitAdTrackingEnabled());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    params.put("locale", RaldevanApp.getCurrentUser().country_code);

                    // TreeMap orders the keys alphabetically, so the hashed string always has the
                    // same parameter order. The API key string is appended after the encoded
                    // parameters before hashing.
                    Map<String, Object> hashParam = new TreeMap<>(params);
                    String sha = Util.urlEncodeFyberUTF8(hashParam) + "&FYBER_API_KEY";
                    try {
                        // hashkey is added after the digest is computed, so it is not part of its
                        // own input. If hashing throws, the request goes out without it.
                        hashParam.put("hashkey", SHA1(sha));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Encodes the same sorted map, now including hashkey, into the query.
                    url += Util.urlEncodeUTF8(hashParam);

                    Request request = new Request.Builder().url(url).build();

                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            isFyberFinish = true;
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Reader reader = response.body().charStream();

                            FyberApi ofers;
                            try {
                                ofers = new Gson().fromJson(reader, FyberApi.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isFyberFinish = true;
                                return;

                            }
                            if (ofers != null && ofers.offers != null) {
                                AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferFyber", RaldevanApp.getCurrentUser().country_code + "_" + ofers.offers.size());
                                for (ru.raldevan.android.Api.OffersModel.fyber.Offer offer : ofers.offers) {
                                    OfferModel offerModel = new OfferModel();
                                    offerModel.icon = offer.thumbnail.hires;
                                    offerModel.name = offer.title;
                                    offerModel.work = offer.requiredActions;
                                    offerModel.description = offer.teaser;
                                    offerModel.price = String.valueOf(offer.payout);
                                    offerModel.link = offer.link;
                                    models.add(offerModel);
                                }
                            }
                            isFyberFinish = true;
                        }
                    });
                }
            }).start();
        } else {
            isFyberFinish = true;
        }

        mHandler.postDelayed(new Runnable() {
            @Override

            public void run() {
                // Reposts itself every 100 ms until all three flags are set, then stops.
                if (isSuperSonikFinish && isClickyFinish && isFyberFinish) {
                    // Clearing the flags leaves them false for the next onViewCreated on this
                    // instance. Otherwise stale true values would let the poll show the list
                    // before the new requests finish.
                    isSuperSonikFinish = false;
                    isClickyFinish = false;
                    isFyberFinish = false;
                    // The sort runs only after every feed has reported, so no callback adds to the
                    // list while it is being sorted.
                    Collections.sort(models, new CustomComparator());
                    // When the fragment has no dialog, the list is never built and the fragment is
                    // dismissed instead.
                    if (getDialog() == null) {
                        dismiss();
                    } else {
                        AnalyticUtils.sendEvent(RaldevanApp.appVersion, "OfferCountrySize", RaldevanApp.getCurrentUser().country_code + "_" + models.size());
                        // The adapter wraps the same shared list and uses the dialog's context.
                        adapter = new OffersCoinsAdapter(getDialog().getContext(), models);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        ongoingBar.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.postDelayed(this, 100);
                }
            }

        }, 100);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                detail.setVisibility(View.VISIBLE);
                // The description is parsed as HTML while the other fields are plain text. Picasso
                // loads the icon asynchronously into the round image view.
                descr.setText(Html.fromHtml(adapter.getItem(position).description));
                work.setText(adapter.getItem(position).work);
                title.setText(adapter.getItem(position).name);
                coins.setText(adapter.getItem(position).price);
                Picasso.with(getDialog().getContext()).load(adapter.getItem(position).icon).into(image);
                // Kept for openUrl, so the Open button follows whichever item was tapped last.
                link = adapter.getItem(position).link;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the polling that onViewCreated started
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Orders offers by ascending price, parsing each price string as an Integer. For example, "50"
     * sorts before "120", whereas string order would put "120" first.
     */
    public class CustomComparator implements Comparator<OfferModel> {
        @Override

        public int compare(OfferModel o1, OfferModel o2) {
            return Integer.valueOf(o1.price).compareTo(Integer.valueOf(o2.price));
        }
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first, so 0xAF gives "af" and
     * 0x05 gives "05". The do-while runs exactly twice per byte, with two_halfs counting 0 then 1,
     * and switches halfbyte to the low nibble after the first digit. The mask after >>> keeps a
     * negative byte's sign bits out of the high nibble.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes every char as exactly one byte, so text.length() equals the byte
        // array's length.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        // The 20-byte digest becomes 40 hex characters.
        return convertToHex(sha1hash);
    }
}
