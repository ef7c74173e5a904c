/*
 * Shows top-user rows and native ad rows in one list, choosing by getItemViewType for each
 * position: type 0 loads the user's photo thumb, type 1 fills the row with a NativeAd icon, and
 * type 2 only inflates the row. All three types use top_people_list_item and the same ViewHolder
 * kept in the view tag. For ad rows the NativeAd lives in the holder, so it is created and
 * requested once per inflated view and reused whenever that view is recycled.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.R;

public class TopUserAdapter<T extends UserResponse> extends ArrayAdapter<T> {
    private static final String TAG = TopUserAdapter.class.getSimpleName();

    public TopUserAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
    }

    /**
     * This and getCount only delegate to ArrayAdapter.
     */
    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 0){
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.top_people_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.topImageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // For every non-null item, user.photo.thumb must be reachable without a null; the
            // holder_top colour fills the view while the image loads.
            T item = getItem(position);
            if (item != null) {
                Picasso.with(getContext()).load(item.user.photo.thumb).placeholder(R.color.holder_top).into(viewHolder.topImageView);
            }
        }

        if(type == 1) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.top_people_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.topImageView);
                // The ad is tied to this row view: it is built and loaded only when the view is
                // first inflated, never when the view is recycled.
                viewHolder.nativeAd = new NativeAd(getContext(), "YOUR_FB_NATIVE_AD_PLACEMENT_ID");

                // Final copies let the anonymous listener reach this view and holder after getView
                // has returned.
                final View finalConvertView = convertView;
                final ViewHolder holder = viewHolder;
                viewHolder.nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Failures are only logged; the row keeps whatever image it already shows.
                        Log.e(TAG, "fb error " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The identity check binds only when the callback belongs to this holder's
                        // ad; it then loads the ad icon and registers the whole row so taps go to
                        // the ad.
                        if (ad == holder.nativeAd) {
                            Picasso.with(getContext()).load(holder.nativeAd.getAdIcon().getUrl()).placeholder(R.color.holder_top).into(holder.topImageView);
                            holder.nativeAd.registerViewForInteraction(finalConvertView);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
                viewHolder.nativeAd.loadAd();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A recycled ad row whose ad finished earlier gets no new callback, so the icon and
            // click registration are redone here; a row still loading waits for onAdLoaded
            // instead.
            if(viewHolder.nativeAd.isAdLoaded()) {
                Picasso.with(getContext()).load(viewHolder.nativeAd.getAdIcon().getUrl()).placeholder(R.color.holder_top).into(viewHolder.topImageView);
                viewHolder.nativeAd.registerViewForInteraction(convertView);
            }
        }

        // Type 2 rows get an inflated row and a holder but no image request.
        if(type == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.top_people_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.topImageView);
                convertView.setTag(viewHolder);
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        return convertView;
    }

    /**
     * Per-row cache; nativeAd is set only for type 1 rows, so other rows leave it null.
     */
    private class ViewHolder{
        ImageView topImageView;
        NativeAd nativeAd;
    }
}
