package ru.raldevan.android.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import retrofit.client.Response;

import ru.raldevan.android.RaldevanApp;

/**
 * Static helpers shared by the screens: dates, age bounds, list sizing, blur, device data and
 * URL encoding. Server times (message, premium and rating days) are in seconds.
 */
public class Util {

    private static final long HOUR_MILLIS = 60 * 60 * 1000L;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Search ages the app offers, and how far the first search reaches around the user's own age.
     */
    private static final int AGE_MIN = 18;
    private static final int AGE_MAX = 80;
    private static final int AGE_SPREAD = 5;

    /**
     * Whole hours from start to end, both in milliseconds; 0 until the first hour has passed.
     */
    public static int getHoursBetween(long start, long end) {
        return (int) ((end - start) / HOUR_MILLIS);
    }

    /**
     * Day, month and year, e.g. 05.03.2016, of a time in seconds.
     */
    public static String getDate(long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Day of the month, e.g. "5", of a time in seconds.
     */
    public static String getDateDay(long seconds) {
        return new SimpleDateFormat("d", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Name of the month, e.g. "March", of a time in seconds.
     */
    public static String getDateMonth(long seconds) {
        return new SimpleDateFormat("LLLL", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Time of a message sent in seconds: the clock time alone for today, the date and time for
     * older ones. The clock follows the device's 12/24-hour setting.
     */
    public static String getDateDialogFormat(long seconds, Context context) {
        long millis = seconds * 1000;
        if (DateUtils.isToday(millis)) {
            return DateFormat.getTimeFormat(context).format(new Date(millis));
        }
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gives a list placed inside a scroll view the height of all its rows and dividers, so it
     * shows every row instead of scrolling on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Returns a blurred copy of the bitmap; the source is left as it is. Each pixel becomes the
     * mean of the square of side 2 * radius + 1 around it, taken as three box passes in each
     * direction, which comes close to a gaussian blur.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < 3; pass++) {
            // rows into buffer, then columns back into pixels
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box pass along lines of length count: step moves along a line, lineStep to the next
     * line. Edge pixels are repeated beyond the ends, so borders keep their colour.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, count) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, count) * step];
                int entering = in[start + clamp(i + radius + 1, count) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }

    /**
     * True when the device has a phone part with a SIM that is ready, so an SMS can be sent.
     */
    public static boolean isSmsAvailable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The body of a raw Retrofit response as UTF-8 text; "" when there is none or it can't be read.
     */
    public static String getResponse(Response response) {
        if (response == null || response.getBody() == null) return "";
        InputStream in = null;
        try {
            in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static int getAgeMin() {
        return AGE_MIN;
    }

    public static int getAgeMax() {
        return AGE_MAX;
    }

    /**
     * Lower end of the first search range around the given age, within getAgeMin()..getAgeMax().
     */
    public static int getAgeMin(int age) {
        return Math.min(Math.max(age - AGE_SPREAD, AGE_MIN), AGE_MAX);
    }

    /**
     * Upper end of the first search range around the given age, within getAgeMin()..getAgeMax().
     */
    public static int getAgeMax(int age) {
        return Math.max(Math.min(age + AGE_SPREAD, AGE_MAX), AGE_MIN);
    }

    /**
     * Whole days since the signed-in user registered (User.ts()); 0 on the first day.
     */
    public static int getUserDayLifetime() {
        return (int) ((System.currentTimeMillis() - RaldevanApp.getCurrentUser().ts()) / DAY_MILLIS);
    }

    /**
     * The device's language code in lower case, e.g. "ru" or "pt" (Java reports Indonesian as
     * "in").
     */
    public static String getLocality() {
        return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }

    /**
     * MAC address of the Wi-Fi adapter, or "" when it can't be read.
     */
    public static String getMAC(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Name of the mobile network the phone is on, or "" without one.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * The newest position any location provider has, or null when none has one or location is
     * not allowed.
     */
    public static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return null;
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // this provider is not allowed; try the others
            }
        }
        return best;
    }

    /**
     * Query string of the map: key=value pairs joined by '&', keys and values URL-encoded as
     * UTF-8, in the map's own order.
     */
    public static String urlEncodeUTF8(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    /**
     * The same query string in the form the Fyber hash is taken over: values as they are, not
     * encoded, in the map's own order (the caller passes a sorted map).
     */
    public static String urlEncodeFyberUTF8(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
