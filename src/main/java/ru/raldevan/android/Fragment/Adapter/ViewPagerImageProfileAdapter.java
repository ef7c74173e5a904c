/*
 * Pages through profile photos as cropped images, placing a native ad on some pages when the
 * current user is not premium and the ads mode is not LIGHT. Each photo page opens PhotosActivity_
 * on tap, passing the picture URL and the id set by setUserPhotoID. Because getItemPosition always
 * answers POSITION_NONE, every notifyDataSetChanged makes the pager destroy and rebuild all pages
 * from photoList, which is the caller's own list object.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Activities.PhotosActivity_;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;

public class ViewPagerImageProfileAdapter extends PagerAdapter {

    public static final String TAG = ViewPagerImageProfileAdapter.class.getSimpleName();

    /**
     * Shared with the caller, so changes made there show up after notifyDataSetChanged.
     */
    private List<Photo> photoList;
    private Activity context;
    private User user;
    private int pageId;
    private RaldevanApp app;
    private LayoutInflater inflater;
    private onClickListener onClickListener;
    /**
     * Sent as a string extra with every photo tap; zero until setUserPhotoID is called.
     */
    private int userPhotoID;

    public interface onClickListener{
        void clickSkip();
    }

    /**
     * The current user is captured once here for the premium check, while the ads mode is read
     * again on each page build.
     */
    public ViewPagerImageProfileAdapter(Activity context, RaldevanApp app, List<Photo> photoList, int pageId){
        this.photoList = photoList;
        user = RaldevanApp.getCurrentUser();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.pageId = pageId;
        this.app = app;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setonClickListener(onClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * POSITION_NONE drops every existing page on a data change, giving up page reuse so pages
     * always match photoList.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout;
        // Positions follow the same rule as in the photo pager: with 7 photos only page 5 is an
        // ad; with 6 photos page 5 is last, so no page is.
        if(!user.isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT
                && position %5 == 0 && position != 0 && getCount() - 1 != position){
            imageLayout = inflater.inflate(R.layout.fragment_fb_ad, container, false);
            final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
            TextView title = (TextView)imageLayout.findViewById(R.id.title);
            TextView descr = (TextView)imageLayout.findViewById(R.id.descr);
            final Button accept = (Button)imageLayout.findViewById(R.id.accept);
            final Button skip = (Button)imageLayout.findViewById(R.id.skip);
            RatingBar ratingBar = (RatingBar)imageLayout.findViewById(R.id.ratingBar);

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null)
                        onClickListener.clickSkip();
                }
            });
            // The page is added before the ad request so it exists while loading; Skip shows even
            // on failure, Accept only on success.
            container.addView(imageLayout);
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
            imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
            final ProgressBar ongoingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            ongoingBar.setVisibility(View.VISIBLE);
            // The memory cache is neither read nor written, so each rebuilt page loads its bitmap
            // again instead of keeping full pictures in memory; fit and centerCrop size it to the
            // view.
            Picasso.with(context).load(photoList.get(position).picture).fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().into(imageView);

            imageView.setVisibility(View.VISIBLE);
            // photoList and userPhotoID are read when the tap happens, so the extras reflect the
            // state at tap time, not at page build.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photo = new Intent(context, PhotosActivity_.class);
                    photo.putExtra("url", photoList.get(position).picture);
                    photo.putExtra("id", String.valueOf(userPhotoID));
                    photo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(photo);
                }
            });
            container.addView(imageLayout);
        }
        return imageLayout;
    }

    /**
     * Also applies to pages already built, since their click listeners read the field only when
     * tapped.
     */
    public void setUserPhotoID(int userPhotoID) {
        this.userPhotoID = userPhotoID;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
