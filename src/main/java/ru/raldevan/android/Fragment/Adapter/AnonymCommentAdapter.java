/*
 * Binds Anonym items to rows of the item_anonym_chat layout, showing each item's text on a
 * background colour with an optional avatar. Child views are found once when a row is created,
 * held in a HolderView set as the row's tag, and read back when the row is reused. Each bind first
 * cancels any pending avatar load and resets the image and colour, then applies the item's own
 * colour and avatar. addAll picks a bulk or per-item add based on the platform level.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.Anonym.Anonym;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class AnonymCommentAdapter extends ArrayAdapter<Anonym> {

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * The EmoticonsHelper instance is not kept; only its constructor runs here.
     */
    public AnonymCommentAdapter(Context context, List<Anonym> values) {
        super(context, R.layout.item_anonym_chat, values);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        new EmoticonsHelper(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holder;

        // Inflation and view lookups happen only for a new row, and the typeface is applied once
        // at that point.
        if (convertView == null) {

            holder = new HolderView();

            convertView = inflater.inflate(R.layout.item_anonym_chat, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.imageImage);
            holder.background = (ImageView) convertView.findViewById(R.id.backgroundImage);

            TypefaceUtil.setTypeFace(mContext, holder.text, "Roboto-Regular.ttf");

            // getView reads this tag back for reused rows, so it must be a HolderView.
            convertView.setTag(holder);

        } else {
            holder = (HolderView) convertView.getTag();
        }

        Anonym anonym = getItem(position);

        // A null item leaves the row with whatever it showed before.
        if (anonym != null) {


            holder.text.setText(anonym.text);

            // A recycled row is cleared first: without image data it shows the layout's colour
            // and no avatar.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
            holder.background.setBackgroundColor(Color.parseColor("#90CAF9"));

            if (anonym.image != null) {
                // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                // string. A valid one replaces the default colour set just above.
                holder.background.setBackgroundColor(Color.parseColor(anonym.image.color));

                // Only ids 1 to 30 are looked up, giving names ic_anonym_comment_1 to
                // ic_anonym_comment_30. Any other id leaves the image view empty.
                if(anonym.image.avatar_id <= 30 && anonym.image.avatar_id > 0) {
                    // Example: avatar_id 7 loads the drawable named ic_anonym_comment_7. The
                    // context tag groups this request with the context's other Picasso loads.
                    Picasso
                            .with(mContext)
                            .load(mContext.getResources().getIdentifier("ic_anonym_comment_" + anonym.image.avatar_id, "drawable", mContext.getPackageName()))
                            .tag(mContext)
                            .into(holder.image);
                }
            }
        }

        return convertView;
    }

    /**
     * The bulk ArrayAdapter.addAll is available only from API 11, so older devices add the items
     * one by one.
     */
    @TargetApi(11)
    public void addAll(List<Anonym> items) {
        if(Build.VERSION.SDK_INT >= 11) {
            super.addAll(items);
        } else {
            for(Anonym item : items) {
                super.add(item);
            }
        }
    }

    /**
     * Holds the three views getView fills on each bind.
     */
    public static class HolderView {

        public TextView text;
        public ImageView image;
        public ImageView background;

    }
}
