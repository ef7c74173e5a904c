/*
 * Fills a list of Login entries, each row an inflated item_login layout showing the entry's title
 * and its imageRes drawable.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.raldevan.android.Fragment.model.Login;
import ru.raldevan.android.R;

public class LoginAdapter extends ArrayAdapter<Login> {

	LayoutInflater inflater;

	public LoginAdapter(Context context, List<Login> values) {
		super(context, 0, values);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so no holder or recycled state passes between rows.
		View view = inflater.inflate(R.layout.item_login, parent, false);

		TextView nameView = (TextView) view.findViewById(R.id.textMenu);
		nameView.setText(getItem(position).title);

		 ImageView image = (ImageView) view.findViewById(R.id.imageMenu);
		image.setImageResource(getItem(position).imageRes);

		return view;
	}

}
