package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.Sticker.Model.Sticker;

/**
 * Grid cells of one sticker pack, each the sticker's small picture, in pack order (the cell
 * position gives the sticker's number). The cells are made here, so the resource is unused.
 */
public class StickerAdapter extends ArrayAdapter<Sticker> {

    private static final int CELL_DP = 80;
    private static final int PADDING_DP = 6;

    public StickerAdapter(Context context, int resource, List<Sticker> stickers) {
        super(context, resource, stickers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (CELL_DP * density)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = (int) (PADDING_DP * density);
            imageView.setPadding(padding, padding, padding, padding);
        }

        Sticker sticker = getItem(position);
        String url = !TextUtils.isEmpty(sticker.small) ? sticker.small : sticker.big;
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
