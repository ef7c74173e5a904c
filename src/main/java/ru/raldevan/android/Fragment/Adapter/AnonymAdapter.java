/*
 * Binds each Anonym item to a row of the item_anonym layout, showing its text, comment total and
 * like count, plus a background colour and avatar when image data is present. A row's child views
 * are looked up once, stored in a HolderView and attached as the row's tag, so recycled rows skip
 * the lookups. Tapping the like checkbox changes the item's like count and flag in memory, sends
 * postAnonymComment with the item's id, and redraws the list so the new values appear. addAll adds
 * items in one call or one at a time, depending on the platform level.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.Anonym.Anonym;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class AnonymAdapter extends ArrayAdapter<Anonym> {

    private LayoutInflater inflater;
    private Context mContext;
    private RaldevanApp app;

    public AnonymAdapter(Context context, RaldevanApp app, List<Anonym> values) {
        super(context, R.layout.item_anonym, values);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.app = app;
        new EmoticonsHelper(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holder;

        // Only a brand-new row is inflated and has its fonts set. A recycled row keeps the Roboto
        // typeface it got when it was first created.
        if (convertView == null) {

            holder = new HolderView();

            convertView = inflater.inflate(R.layout.item_anonym, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.image = (ImageView) convertView.findViewById(R.id.imageImage);
            holder.background = (ImageView) convertView.findViewById(R.id.backgroundImage);
            holder.like = (CheckBox) convertView.findViewById(R.id.like);

            TypefaceUtil.setTypeFace(mContext, holder.text, "Roboto-Regular.ttf");
            TypefaceUtil.setTypeFace(mContext, holder.comment, "Roboto-Regular.ttf");

            // The tag is what the else branch reads back, so every row this adapter creates must
            // carry a HolderView.
            convertView.setTag(holder);

        } else {
            holder = (HolderView) convertView.getTag();
        }

        final Anonym anonym = getItem(position);

        if (anonym != null) {

            // The listener is replaced on every bind, so a recycled checkbox acts on the item now
            // shown (the final anonym), not on the one it showed before.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: a liked item with like 3 becomes 2 and isLike false, and an unliked
                    // item with like 3 becomes 4 and isLike true.
                    if (anonym.isLike && anonym.like > 0)
                        anonym.like--;
                    else
                        anonym.like++;


                    anonym.isLike = !anonym.isLike;

                    // Both callbacks are empty, so the count and flag stay as set above whatever
                    // the request returns.
                    app.getApiService().postAnonymComment(anonym.id, new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                        }
                    });

                    // Redrawing rebinds the row, which is how the new count text and checked state
                    // reach the screen.
                    notifyDataSetChanged();

                }
            });

            holder.text.setText(anonym.text);
            // The text is the comment string resource, one space, then the total, e.g. with
            // commentsTotal 5 it ends in " 5".
            holder.comment.setText(getContext().getString(R.string.comment) + " " + anonym.commentsTotal);
            holder.like.setText(String.valueOf(anonym.like));


            // The checked state is set in both cases because a recycled checkbox may still hold
            // the previous item's state.
            if(anonym.isLike)
                holder.like.setChecked(true);
            else
                holder.like.setChecked(false);

            if (anonym.image != null) {
                // Color.parseColor throws IllegalArgumentException when image.color is not a
                // colour string it recognises.
                holder.background.setBackgroundColor(Color.parseColor(anonym.image.color));

                // The drawable is looked up by name, ic_anonym_ followed by avatar_id (e.g. 12
                // gives ic_anonym_12). The request is tagged with the context so Picasso can pause
                // or cancel all of this context's loads together.
                Picasso
                        .with(mContext)
                        .load(mContext.getResources().getIdentifier("ic_anonym_" + anonym.image.avatar_id, "drawable", mContext.getPackageName()))
                        .tag(mContext)
                        .into(holder.image);
            }
        }

        return convertView;
    }

    /**
     * ArrayAdapter.addAll exists only from API 11. Below that level, each item is added with add,
     * which with notify-on-change enabled refreshes the list once per item.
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
     * Caches a row's child views so getView does not search the layout again on reuse.
     */
    public static class HolderView {

        public TextView text;
        public TextView comment;
        public ImageView image;
        public ImageView background;
        public CheckBox like;

    }
}
