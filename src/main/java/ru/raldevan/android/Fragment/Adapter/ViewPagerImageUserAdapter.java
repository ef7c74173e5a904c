/*
 * Pages through photos held in a Set, which a pager cannot index, so notifyDataSetChanged copies
 * the set into the list array and instantiateItem reads each page from that array. addAll and
 * clear change the set and then notify, which rebuilds the array; because getItemPosition answers
 * POSITION_NONE, the pager also recreates every page. loadAds can prepare a separate ad view whose
 * state is tracked by two flags, read through isLoadAds and set through setLoadAds.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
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
import java.util.Set;

import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;

public class ViewPagerImageUserAdapter extends PagerAdapter {

    public static final String TAG = ViewPagerImageUserAdapter.class.getSimpleName();

    /**
     * Page order follows the set's iteration order, and photos equal under Photo's equals collapse
     * into one page.
     */
    private Set<Photo> photoList;
    private Context context;
    private User user;
    private int pageId;
    private LayoutInflater inflater;
    private onClickListener onClickListener;
    private FragmentManager fragmentManager;
    /**
     * Null until the first notifyDataSetChanged; it must be rebuilt after every change to
     * photoList, or getCount and the array disagree.
     */
    Photo[] list;
    /**
     * isLoadingAds is true while an ad request runs; isLoadAds turns true only on success; after a
     * failure both are false.
     */
    boolean isLoadingAds, isLoadAds;
    private View adsView;
    private int userPhotoID;

    public interface onClickListener{
        void clickSkip();
    }

    public ViewPagerImageUserAdapter(Context context, FragmentManager fragmentManager, Set<Photo> photoList, int pageId){
        this.photoList = photoList;
        user = RaldevanApp.getCurrentUser();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.pageId = pageId;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Photos already in the set are dropped, so the page count can grow by less than the list's
     * size.
     */
    public void addAll(List<Photo> photoList){
        this.photoList.addAll(photoList);
        notifyDataSetChanged();
    }

    /**
     * After the notify, the array is empty too and getCount returns zero.
     */
    public void clear(){
        photoList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Answering POSITION_NONE discards all pages on each notify, since positions in the rebuilt
     * array may have shifted.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        final ProgressBar ongoingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        ongoingBar.setVisibility(View.VISIBLE);
        // position indexes the snapshot array, not the set; the memory cache is skipped on both
        // read and write.
        Picasso.with(context).load(list[position].picture).fit()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().into(imageView);

        imageView.setVisibility(View.VISIBLE);
        container.addView(imageLayout);
        return imageLayout;
    }
    /**
     * Builds the ad page into adsView without adding it to the container; the container only
     * supplies layout parameters for inflation.
     */
    private void loadAds(ViewGroup container){
        isLoadingAds = true;
        isLoadAds = false;
        adsView = inflater.inflate(R.layout.fragment_fb_ad, container, false);
        final ImageView imageView = (ImageView)adsView.findViewById(R.id.image);
        TextView title = (TextView)adsView.findViewById(R.id.title);
        TextView descr = (TextView)adsView.findViewById(R.id.descr);
        final Button accept = (Button)adsView.findViewById(R.id.accept);
        final Button skip = (Button)adsView.findViewById(R.id.skip);
        RatingBar ratingBar = (RatingBar)adsView.findViewById(R.id.ratingBar);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null)
                    onClickListener.clickSkip();
            }
        });
        // The callbacks flip the flags: success marks the ad loaded, failure clears both. Skip
        // appears in both cases.
        AdUtil.viewMoPubNative(context, imageView, false, title, descr, accept, ratingBar, new AdUtil.onLoaded() {
            @Override
            public void loadAdFb() {
                isLoadingAds = false;
                isLoadAds = true;
                accept.setVisibility(View.VISIBLE);
                skip.setVisibility(View.VISIBLE);
            }

            @Override
            public void failAdFb() {
                skip.setVisibility(View.VISIBLE);
                isLoadAds = false;
                isLoadingAds = false;
            }
        });
    }

    public boolean isLoadAds() {
        return isLoadAds;
    }

    /**
     * Lets the host reset or force the loaded flag without touching isLoadingAds.
     */
    public void setLoadAds(boolean loadAds) {
        isLoadAds = loadAds;
    }

    // Snapshot the set into an indexable array before the pager refreshes
    @Override
    public void notifyDataSetChanged() {
       // toArray with a presized array fills it in the set's iteration order; an empty set gives
       // an empty array.
       list = photoList.toArray(new Photo[photoList.size()]);
        // The array has to exist before super notifies, because the pager then reads getCount and
        // may call instantiateItem straight away.
        super.notifyDataSetChanged();
    }

    /**
     * Stored only; no shown method in this adapter reads it.
     */
    public void setUserPhotoID(int userPhotoID) {
        this.userPhotoID = userPhotoID;
    }

    public void setonClickListener(onClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }


}
