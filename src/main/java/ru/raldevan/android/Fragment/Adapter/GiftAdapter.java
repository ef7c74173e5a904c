package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.User.Gift;
import ru.raldevan.android.R;

/**
 * Shows gifts in the given row layout (an image with id image and a price text with id price),
 * in the order of the list, so a row's position is also the position in the caller's list. A gift
 * without a price, e.g. one already received, shows only its image.
 */
public class GiftAdapter extends ArrayAdapter<Gift> {

    private final LayoutInflater inflater;
    private final int resource;

    class ViewHolder {
        ImageView image;
        TextView price;
    }

    public GiftAdapter(Context context, int resource, List<Gift> gifts) {
        super(context, resource, gifts);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Gift gift = getItem(position);
        if (!TextUtils.isEmpty(gift.image)) {
            Picasso.with(getContext()).load(gift.image).into(viewHolder.image);
        } else {
            viewHolder.image.setImageDrawable(null);
        }
        if (viewHolder.price != null) {
            if (!TextUtils.isEmpty(gift.price)) {
                viewHolder.price.setText(gift.price);
                viewHolder.price.setVisibility(View.VISIBLE);
            } else {
                viewHolder.price.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
