package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Square cells of Instagram thumbnails, cardSize pixels wide and high, in list order.
 */
public class InstagramProfileAdapter extends ArrayAdapter<String> {

    private final int cardSize;

    public InstagramProfileAdapter(Context context, List<String> thumbs, int cardSize) {
        super(context, 0, thumbs);
        this.cardSize = cardSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(cardSize, cardSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Picasso.with(getContext()).load(getItem(position)).resize(cardSize, cardSize).centerCrop().into(imageView);
        return imageView;
    }
}
