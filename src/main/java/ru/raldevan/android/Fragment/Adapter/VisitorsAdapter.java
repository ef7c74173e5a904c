/*
 * Fills a list of visitor rows from UserResponse items using three row kinds that all inflate the
 * same item_visitor layout. getItemViewType picks the kind for each position: a placeholder while
 * the empty flag is set, an ordinary visitor when the item has a user, and a "FREE coin" cell when
 * it does not. getView then fills the row's ViewHolder for that kind. Two flags are shared by all
 * rows: photosEnabled decides whether new visitors' photos are blurred, and isEmpty forces every
 * row into the placeholder kind. Both setters redraw the list.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.Visitors.User;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;
import ru.raldevan.android.Views.BlurTransformation;

public class VisitorsAdapter extends ArrayAdapter<UserResponse> {

    private LayoutInflater inflater;
    /**
     * While false, visitors marked new are shown only as a blurred thumbnail.
     */
    private boolean photosEnabled = false;
    /**
     * When true, every position renders as the blank placeholder kind, whatever the items hold.
     */
    private boolean isEmpty = false;

    public VisitorsAdapter(Context context, List<UserResponse> values){
        super(context, 0, values);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        UserResponse userResponse;
        boolean isNew ;
        User user ;
        ViewHolder vh;
        // ListView recycles rows only within one view type, so a non-null convertView here was
        // built for the same kind of row.
        final int type = getItemViewType(position);

        switch (type) {
            case 0:
                // Fonts are set only when the row is first inflated, because a recycled row keeps
                // its typefaces.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_visitor, parent, false);
                    vh = new ViewHolder(convertView);
                    TypefaceUtil.setTypeFace(getContext(), vh.nameView, "Roboto-Medium.ttf");
                    TypefaceUtil.setTypeFace(getContext(), vh.ageView, "Roboto-Regular.ttf");
                    TypefaceUtil.setTypeFace(getContext(), vh.photoCount, "Roboto-Medium.ttf");
                    convertView.setTag(vh);
                }
                else
                    vh = (ViewHolder) convertView.getTag();

                // This branch runs only when getItemViewType found a non-null user, so user can be
                // dereferenced without a check.
                userResponse = getItem(position);
                isNew = userResponse.isNew;
                user = userResponse.user;

                if (isEmpty)
                    vh.photoLinear.setVisibility(View.INVISIBLE);
                else
                    vh.photoLinear.setVisibility(View.VISIBLE);

                // A user with no photo gets neither the recycled row's photo nor its pending load.
                if (user.photo == null) {
                    // Cancelling before clearing stops an earlier load, started for the row's
                    // previous visitor, from landing on it afterwards.
                    Picasso.with(getContext()).cancelRequest(vh.photoView);
                    vh.photoView.setImageDrawable(null);
                }
                // New visitors stay blurred until photos are enabled
                if (isNew && !photosEnabled){
                    // Blurred rows load the smaller thumb image, while unblurred rows load the
                    // full picture. Both loads are tagged with the context, so requests can be
                    // paused or cancelled as a group.
                    if(user.photo != null)
                        Picasso.with(getContext())
                                .load(user.photo.thumb)
                                .tag(getContext())
                                .resize(250, 250)
                                .centerCrop()
                                .transform(new BlurTransformation(getContext(), 10) )
                                .into(vh.photoView);
                }
                else {
                    if (user.photo != null)
                        Picasso.with(getContext())
                                .load(user.photo.picture)
                                .tag(getContext())
                                .resize(250, 250)
                                .centerCrop()
                                .into(vh.photoView);
                }

                // A missing gift clears the image and cancels its pending load, so a recycled row
                // does not keep the previous gift.
                if (user.gift != null && user.gift.image != null) {
                    Picasso.with(getContext())
                            .load(user.gift.image)
                            .tag(getContext())
                            .resize(50, 50)
                            .centerCrop()
                            .into(vh.imageGift);
                }
                else {
                    Picasso.with(getContext()).cancelRequest(vh.imageGift);
                    vh.imageGift.setImageDrawable(null);
                }

                vh.nameView.setText(user.name);
                vh.ageView.setText(user.age());
                // The count shown is one more than photoCount, so a user with photoCount 3 shows
                // "4".
                vh.photoCount.setText(String.valueOf(user.photoCount+1));
                vh.onlineBadge.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                break;
            // Items without a user become a fixed "FREE coin" cell with a bundled drawable and no
            // photo counter, online badge or gift.
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_visitor, parent, false);
                    vh = new ViewHolder(convertView);
                    TypefaceUtil.setTypeFace(getContext(), vh.nameView, "Roboto-Medium.ttf");
                    TypefaceUtil.setTypeFace(getContext(), vh.ageView, "Roboto-Regular.ttf");
                    convertView.setTag(vh);
                }
                else
                    vh = (ViewHolder) convertView.getTag();

                vh.photoLinear.setVisibility(View.INVISIBLE);

                Picasso.with(getContext())
                        .load(R.drawable.free_coin)
                        .fit()
                        .centerCrop()
                        .tag(getContext())
                        .into(vh.photoView);

                vh.nameView.setText("FREE");
                vh.ageView.setText("coin");
                vh.onlineBadge.setVisibility(View.GONE);
                vh.imageGift.setVisibility(View.GONE);
                break;
            // The placeholder row clears the texts and hides the badge, gift and photo counter.
            // Its photoView is left as the recycled row had it.
            case 2:
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_visitor, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            else
                vh = (ViewHolder) convertView.getTag();

                vh.photoLinear.setVisibility(View.INVISIBLE);
                vh.nameView.setText("");
                vh.ageView.setText("");
                vh.onlineBadge.setVisibility(View.GONE);
                vh.imageGift.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Returns 2 for every position while isEmpty is set, without reading the item. Otherwise it
     * returns 0 if the item has a user and 1 if its user is null. The item itself must not be
     * null.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.isEmpty)
            return 2;
        else {
            UserResponse item = getItem(position);
            User user = item.user;
            if (user != null)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Must stay equal to the number of distinct values getItemViewType returns (0, 1, 2), or the
     * ListView's recycling breaks.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * On API 11 and up this uses ArrayAdapter.addAll. Below that, items are added one by one, and
     * each add may trigger its own notifyDataSetChanged.
     */
    @TargetApi(11)
    public void addAll(List<UserResponse> items){
        if (Build.VERSION.SDK_INT >= 11){
            super.addAll(items);
        }
        else{
            for(UserResponse item : items){
                super.add(item);
            }
        }
    }

    /**
     * Redraws the list, so rows that were blurred reload with the unblurred picture.
     */
    public void setPhotosEnabled(boolean photosEnabled) {
        this.photosEnabled = photosEnabled;
        notifyDataSetChanged();
    }

    /**
     * Redraws the list so every row switches to or from the placeholder kind.
     */
    public void setEmptyList(boolean isEmpty) {
        this.isEmpty = isEmpty;
        notifyDataSetChanged();
    }

    public boolean isPhotosEnabled() {
        return photosEnabled;
    }

    /**
     * Holds one row's views, bound by ButterKnife in the constructor and stored in the row's tag
     * for reuse.
     */
    public class ViewHolder {
        @InjectView(R.id.nameView) TextView nameView;
        @InjectView(R.id.ageView) TextView ageView;
        @InjectView(R.id.photoLinear) LinearLayout photoLinear;
        @InjectView(R.id.photoCount) TextView photoCount;
        @InjectView(R.id.photoView) RoundedImageView photoView;
        @InjectView(R.id.imageGift) ImageView imageGift;
        @InjectView(R.id.onlineBadge) View onlineBadge;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
