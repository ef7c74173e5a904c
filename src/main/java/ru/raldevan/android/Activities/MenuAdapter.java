/*
 * Binds MenuModel rows to the item_menu layout for a menu list, reusing inflated rows through a
 * ViewHolder kept in each row's tag. One row, selectedIndex, gets the active_menu background, and
 * setSelectedIndex moves it and redraws the list. The row's position also sets its style: row 0
 * has orange text, rows 0 and 1 show a plain badge, and every later row gets a padded notification
 * badge.
 */
package ru.raldevan.android.Activities;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class MenuAdapter extends ArrayAdapter<MenuModel> {
    public static final String TAG = "MenuAdapter";
    private LayoutInflater inflater;
	/**
	 * Row highlighted until setSelectedIndex is called, so the third row starts out selected.
	 */
	private int selectedIndex = 2;
	/**
	 * Screen density cast to int, so a density of 1.5 gives 1 and 3.0 gives 3; it scales the badge
	 * padding in pixels.
	 */
	private int scale;

    public MenuAdapter(Context context, List<MenuModel> menuModel) {
        super(context, R.layout.item_menu, menuModel);
        inflater = LayoutInflater.from(context);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		scale = (int) metrics.density;
    }
	
	public void setSelectedIndex(int ind) {
		
		selectedIndex = ind;
		// Makes getView run again for the visible rows, so the old highlight is cleared and the
		// new one drawn.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.background);
			viewHolder.imageMenu = (ImageView) convertView.findViewById(R.id.imageMenu);
			viewHolder.textMenu = (TextView) convertView.findViewById(R.id.textMenu);
			// The typeface is set only when a row is first inflated; recycled rows keep it.
			TypefaceUtil.setTypeFace(getContext(), viewHolder.textMenu, "Roboto-Regular.ttf");
			viewHolder.badge = (TextView)convertView.findViewById(R.id.badgeMenu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        if (position == selectedIndex) {
            viewHolder.background.setBackgroundResource(R.drawable.active_menu);
        } else {
            viewHolder.background.setBackgroundResource(android.R.color.transparent);
        }
		
		// Reset to white on every bind because a recycled view may have been row 0 and still have
		// its orange color.
		viewHolder.textMenu.setTextColor(Color.parseColor("#ffffff"));
		if (position == 0) {
			viewHolder.textMenu.setTextColor(Color.parseColor("#ff6e40"));
			// Each branch sets both the badge background and its padding, so a recycled row never
			// keeps another position's badge style.
			viewHolder.badge.setBackgroundResource(0);
			viewHolder.badge.setPadding(0, 0, 0, 0);
		} else if (position == 1) {
			viewHolder.badge.setBackgroundResource(0);
			viewHolder.badge.setPadding(0, 0, 0, 0);
		} else {
			viewHolder.badge.setBackgroundResource(R.drawable.notification);
			// With scale 2 the padding is 12 px left and right and 2 px at the bottom.
			viewHolder.badge.setPadding(scale*6, 0, scale*6, scale*1);
			viewHolder.badge.setTextColor(getContext().getResources().getColor(R.color.white));
		}

		MenuModel item = getItem(position);
		viewHolder.imageMenu.setImageResource(item.image);
		viewHolder.textMenu.setText(item.name);

		// Counts of zero or below hide the badge; INVISIBLE rather than GONE keeps its space in
		// the layout.
		if (item.count > 0) {
			viewHolder.badge.setText(String.valueOf(item.count));
			viewHolder.badge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.badge.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageMenu;
		TextView textMenu;
		TextView badge;
		LinearLayout background;
	}
}
