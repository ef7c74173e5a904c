/*
 * Pages through photos full-screen with zoomable images, swapping some pages for a native ad when
 * the given user is not premium and the current user's ads mode is not LIGHT. instantiateItem
 * inflates either the ad layout or the zoom-image layout, adds it to the container and returns the
 * view itself as the page key, which isViewFromObject compares and destroyItem removes. Skip taps
 * on an ad page go to the listener set with setonClickListener.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Views.TouchImageView;

public class ViewPagerImagePhotoAdapter extends PagerAdapter {

    private List<Photo> photos;
    private Context context;
    private int pageId;
    private User user;
    private LayoutInflater inflater;
    private onClickListener onClickListener;
    /**
     * Lets the host react when the Skip button on an ad page is pressed.
     */
    public interface onClickListener{
        void clickSkip();
    }

    public ViewPagerImagePhotoAdapter(Context context, Collection<Photo> photos, User user, int pageId){
        // The photos are copied, so removeView changes only this adapter's list and not the
        // caller's collection.
        this.photos = new ArrayList<>(photos);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.user = user;
        this.pageId = pageId;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    public void setonClickListener(onClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout;
        // An ad page also needs a position that is a non-zero multiple of five and not the last
        // page: with 12 photos pages 5 and 10 are ads, with 11 photos only page 5, since 10 is
        // last. The photo at that index is not shown on that page.
        if(!user.isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT
                && position %5 == 0 && position != 0 && getCount() - 1 != position){
            imageLayout = inflater.inflate(R.layout.fragment_fb_ad, container, false);
            final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
            TextView title = (TextView)imageLayout.findViewById(R.id.title);
            TextView descr = (TextView)imageLayout.findViewById(R.id.descr);
            final Button accept = (Button)imageLayout.findViewById(R.id.accept);
            final Button skip = (Button)imageLayout.findViewById(R.id.skip);
            RatingBar ratingBar = (RatingBar)imageLayout.findViewById(R.id.ratingBar);

            // The listener is read at click time, so one set after the page exists is still used;
            // with none set, Skip does nothing.
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null)
                        onClickListener.clickSkip();
                }
            });
            // The page is added before the ad request, so it is in place while AdUtil fills it.
            container.addView(imageLayout);
            // Accept appears only after a successful load; Skip appears on success or failure, so
            // the user can always move on.
            AdUtil.viewMoPubNative(context, imageView, false, title, descr, accept, ratingBar, new AdUtil.onLoaded() {
                @Override
                public void loadAdFb() {
                    accept.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                }

                @Override
                public void failAdFb() {
                    skip.setVisibility(View.VISIBLE);
                }
            });
        }else {
            imageLayout = inflater.inflate(R.layout.item_pager_zoom_image, container, false);
            final ProgressBar ongoingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            // The page view carries its picture URL as its tag, so the photo it shows can be read
            // from the view.
            imageLayout.setTag(photos.get(position).picture);
            ongoingBar.setVisibility(View.VISIBLE);
            Picasso.with(context).load(photos.get(position).picture).into(imageView);
            container.addView(imageLayout);
        }
        return imageLayout;
    }
    /**
     * Returns the original-size URL for a position; an out-of-range position throws.
     */
    public String getPhoto(int postion){
        return photos.get(postion).original;
    }
    /**
     * Only removes from the list; the pager is not told, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void removeView(int postion){
        photos.remove(postion);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
