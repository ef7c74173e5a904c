/*
 * Shows people cards in a staggered grid, with native ad rows at fixed positions for non-premium
 * users. The constructor chooses an ad placement from the user's registration age and starts a
 * NativeAdsManager. When that manager loads, it reports impressions and refreshes the whole list.
 * getItemViewType decides by position which rows are ads, and onCreateViewHolder inflates either a
 * card or a scroll container. onBindViewHolder fills cards from the list and, once ads are
 * available, puts a NativeAdScrollView into each ad row. Ad rows use list slots of their own, so
 * the item count is just the list size.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.People.People;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.Util;

public class PeopleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<People> peoples;
    private Context context;
    /**
     * Called on card taps without a null check, so the constructor must receive a listener.
     */
    private ViewHolderClicks holderClicks;
    private NativeAdsManager manager;

    public PeopleRecyclerAdapter(Context context, List<People> objects, ViewHolderClicks holderClicks) {
        peoples = objects;
        this.context = context;
        this.holderClicks = holderClicks;
        String partId;
        // Ad placement depends on how many days the user has been registered
        int days = Util.getUserDayLifetime();
        // 0 days picks the first placement, 1 to 30 days the second, and anything else, including
        // negative values, the third. For example, 12 days gives the second placement.
        if (days == 0) {
            partId = "YOUR_FB_PLACEMENT_ID_1";
        } else if (days > 0 && days <= 30) {
            partId = "YOUR_FB_PLACEMENT_ID_2";
        } else {
            partId = "YOUR_FB_PLACEMENT_ID_3";
        }
        // Asks the manager for up to 3 ads for the chosen placement.
        manager = new NativeAdsManager(context, partId, 3);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Makes one impression call per unique loaded ad, so with 3 ads loaded the API is
                // called 3 times.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
                    RaldevanApp.apiService.trackAdShowm("fb", "native", AdUtil.getLifeTimeAds(), PreferenceManagerUtils.getPartnerID(context), RaldevanApp.callback);
                }
                // Rebinds every row so that ad rows bound before loading now get their scroll
                // view.
                notifyDataSetChanged();
            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        manager.loadAds();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        switch (i) {
            case 0:
                View view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_visitor, viewGroup, false);
                holder = new ViewHolderCard(view);
                break;
            case 1:
                View ads = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_visitor_scroll, viewGroup, false);
                holder = new ViewHolderAds(ads);
                break;
            default:
                View v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_visitor, viewGroup, false);
                holder = new ViewHolderCard(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int type = getItemViewType(position);
        // The list holds an entry at ad positions too; it is read here, but only card rows use it.
        People people = peoples.get(position);
        if (type == 0) {
            ViewHolderCard holder = (ViewHolderCard) viewHolder;
            Picasso.with(context).load(people.photo.picture).tag(context).resize(250, 250).centerCrop().placeholder(R.color.white).into(holder.imageView);
            holder.name.setText(people.name);
            holder.age.setText(people.age());
            // Shows photos_count plus one, so a person with photos_count 4 shows 5.
            holder.photoCount.setText(String.valueOf(people.photos_count + 1));
            holder.online.setVisibility(people.isOnline ? View.VISIBLE : View.GONE);
            // The gift image is cleared when absent, since a recycled card may still show the
            // previous person's gift.
            if (people.gift != null && people.gift.image != null) {
                Picasso.with(context).load(people.gift.image).tag(context).resize(50, 50).centerCrop().into(holder.imageGift);
            } else {
                holder.imageGift.setImageDrawable(null);
            }

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; each card
            // takes one column.
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(false);
            holder.itemView.setLayoutParams(sglp);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at this bind, and the listener is replaced on
                    // every bind.
                    holderClicks.onClick(position);
                }
            });
        } else if (type == 1) {
            final ViewHolderAds holder = (ViewHolderAds) viewHolder;
            // Nothing is added until the manager has loaded, so until then the row stays empty and
            // one column wide. A recycled ad row that already holds a scroll view keeps it rather
            // than getting a second one.
            if (manager.isLoaded() && holder.container.getChildCount() == 0) {
                NativeAdScrollView scrollView = new NativeAdScrollView(context, manager, NativeAdView.Type.HEIGHT_300);
                holder.container.addView(scrollView);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                // A filled ad row spans every column of the grid.
                sglp.setFullSpan(true);
                holder.itemView.setLayoutParams(sglp);
            }
        }
    }

    @Override
    public int getItemCount() {
        return peoples.size();
    }

    public People getItem(int position) {
        return peoples.get(position);
    }

    // Non-premium users get ad rows at fixed positions and then every 21st position
    @Override
    public int getItemViewType(int position) {
        if (!RaldevanApp.getCurrentUser().isPremium()) {
            // Ad rows fall at 2, 23, 44, 65 and 76, then at multiples of 21 above 76: 84, 105, 126
            // and so on. 63 is a multiple of 21 but not above 76, so it stays a card. Premium
            // status is read on every call, so all rows become cards as soon as the user is
            // premium.
            if (position == 2 || position == 23 || position == 44 || position == 65|| position == 76 || (position % 21 == 0&&position>76)) {
                return 1;
            } else return 0;
        } else return 0;
    }

    class ViewHolderAds extends RecyclerView.ViewHolder {
        TextView desrc;
        TextView title;
        RoundedImageView imageView;
        Button accept;
        LinearLayout container;

        /**
         * Only the container is looked up; ads are added into it at bind time.
         */
        public ViewHolderAds(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }


    class ViewHolderCard extends RecyclerView.ViewHolder {
        TextView name;
        TextView age;
        TextView photoCount;
        RoundedImageView imageView;
        ImageView online;
        ImageView imageGift;

        public ViewHolderCard(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.nameView);
            age = (TextView) itemView.findViewById(R.id.ageView);
            photoCount = (TextView) itemView.findViewById(R.id.photoCount);
            imageView = (RoundedImageView) itemView.findViewById(R.id.photoView);
            online = (ImageView) itemView.findViewById(R.id.onlineBadge);
            imageGift = (ImageView) itemView.findViewById(R.id.imageGift);
        }
    }

    /**
     * Receives the position of a tapped card; ad rows set no click handler.
     */
    public interface ViewHolderClicks {
        public void onClick(final int position);
    }

}
