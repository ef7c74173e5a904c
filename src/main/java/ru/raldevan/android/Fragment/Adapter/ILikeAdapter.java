/*
 * Shows users in ListView rows built from item_visitor, each with photo, gift image, name, age,
 * photo count and online badge. Every row has the same view type, set by the flag from
 * setEmptyList: type 0 binds the UserResponse at that position, and type 1 fills the row with
 * blank placeholders. Rows are recycled through a ViewHolder stored as the view's tag, so the
 * photo and gift are set explicitly both when present and when missing.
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
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Api.Model.Visitors.User;
import ru.raldevan.android.Api.Model.Visitors.UserResponse;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class ILikeAdapter extends ArrayAdapter<UserResponse> {

	private LayoutInflater inflater;
	/**
	 * When true, getItemViewType returns 1 for every position and rows show placeholders instead
	 * of user data; it changes only through setEmptyList.
	 */
	private boolean isEmpty = false;
	
	public ILikeAdapter(Context context, List<UserResponse> values) {
		super(context, 0, values);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// With getViewTypeCount at 2, ListView hands back only convertViews created under the same
		// type, so the tagged holder always comes from this same branch.
		int type = getItemViewType(position);

		if (type == 0) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_visitor, parent,
						false);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.nameView);
				holder.ageView = (TextView) convertView
						.findViewById(R.id.ageView);
				holder.photoCount = (TextView) convertView
						.findViewById(R.id.photoCount);
				holder.photoView = (RoundedImageView) convertView
						.findViewById(R.id.photoView);
				holder.onlineBadge = convertView
						.findViewById(R.id.onlineBadge);
				holder.imageGift = (ImageView) convertView
						.findViewById(R.id.imageGift);

				// Fonts are applied once when the row is created, and recycled rows keep them.
				TypefaceUtil.setTypeFace(getContext(), holder.nameView, "Roboto-Medium.ttf");
				TypefaceUtil.setTypeFace(getContext(), holder.ageView, "Roboto-Regular.ttf");
				TypefaceUtil.setTypeFace(getContext(), holder.photoCount, "Roboto-Regular.ttf");

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			User user = getItem(position).user;
			// A missing photo or picture URL shows the holder colour instead of leaving a recycled
			// user's photo, and cancels that user's pending load.
			if (user.photo == null || user.photo.picture == null) {
				Picasso.with(getContext()).cancelRequest(holder.photoView);
				holder.photoView.setImageResource(R.color.holder_card);
			}
			else {
				Picasso
						.with(getContext())
						.load(user.photo.picture)
						.tag(getContext())
						.resize(250, 250)
						.centerCrop()
						.placeholder(R.color.holder_card)
						.into(holder.photoView);
			   }
			// Cleared explicitly, pending load cancelled, so a recycled row does not keep another
			// user's gift.
			if (user.gift == null || user.gift.image == null) {
				Picasso.with(getContext()).cancelRequest(holder.imageGift);
				holder.imageGift.setImageDrawable(null);
			}
			else{
				Picasso
						.with(getContext())
						.load(user.gift.image)
						.tag(getContext())
						.resize(60, 60)
						.centerCrop()
						.into(holder.imageGift);
			}
			holder.photoView.setVisibility(View.VISIBLE);
			holder.nameView.setText(user.name);
			holder.ageView.setText(user.age());

			// The shown count is one more than photoCount, e.g. photoCount 3 is displayed as "4".
			holder.photoCount.setText(String.valueOf(user.photoCount + 1));
			holder.onlineBadge.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
		}  else {

			// Placeholder branch: same layout, but imageGift is not looked up and nothing is
			// loaded; the photo shows the holder colour and the texts and badge are blanked.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_visitor, parent,
						false);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.nameView);
				holder.ageView = (TextView) convertView
						.findViewById(R.id.ageView);
				holder.photoCount = (TextView) convertView
						.findViewById(R.id.photoCount);
				holder.photoView = (RoundedImageView) convertView
						.findViewById(R.id.photoView);
				holder.onlineBadge = convertView
						.findViewById(R.id.onlineBadge);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.photoView.setImageResource(R.color.holder_card);
			holder.photoCount.setVisibility(View.GONE);
			holder.nameView.setText("");
			holder.ageView.setText("");
			holder.onlineBadge.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView ageView;
		TextView photoCount;
		RoundedImageView photoView;
		View onlineBadge;
        ImageView imageGift;
	}

	/**
	 * Depends only on the flag, never on the position, so all rows switch type together.
	 */
	@Override
	public int getItemViewType(int position) {
		return isEmpty?1:0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * ArrayAdapter.addAll exists from API 11; older devices add one item at a time, and each add
	 * notifies observers on its own while notify-on-change is on.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addAll(ArrayList<UserResponse> items) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.addAll(items);
		} else {
			for (UserResponse item : items) {
				super.add(item);
			}
		}
	}

	/**
	 * Notifies at once so every visible row is rebound under the new type.
	 */
	public void setEmptyList(boolean isEmpty) {
		this.isEmpty = isEmpty;
		this.notifyDataSetChanged();
	}
}
