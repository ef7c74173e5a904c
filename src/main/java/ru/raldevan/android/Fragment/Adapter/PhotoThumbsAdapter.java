/*
 * Binds a list of Photo items to rounded thumbnail rows, keeping a view holder as each row's tag
 * so a recycled row skips the findViewById lookups. Each row either shows a fixed frame drawable
 * for the "no_photo" marker or has Picasso load the thumb URL, hiding the row's progress bar once
 * loading ends.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.R;

public class PhotoThumbsAdapter extends ArrayAdapter<Photo> {

    public static final String TAG = "VisitorsAdapter";

    private LayoutInflater inflater;

    /**
     * Cached child views of one row, created once per inflated row and reused through the view
     * tag.
     */
    class ViewHolder{
        RoundedImageView imageView;
        ProgressBar loading;
    }

    /**
     * The resource id goes to ArrayAdapter, but getView always inflates item_photo_image itself.
     */
    public PhotoThumbsAdapter(Context context, int resource, List<Photo> values) {
        super(context, resource, values);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundedImageView) convertView.findViewById(R.id.captcha);
            viewHolder.loading = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // thumb must not be null, since equals is called on it; the literal "no_photo" marks an
        // item with no picture.
        String url = getItem(position).thumb;
        if(url.equals("no_photo")){
            // A load still pending for the row's earlier photo would replace the frame.
            Picasso.with(getContext()).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.photo_rate_frame);
            viewHolder.loading.setVisibility(View.INVISIBLE);
        }else {
            final ViewHolder holder = viewHolder;
            // fit() sizes the load to the measured view and centerCrop fills it; the callback
            // hides the spinner on both outcomes, so a failed load does not leave it showing.
            Picasso.with(getContext()).load(url).fit().centerCrop().into(viewHolder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.loading.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    holder.loading.setVisibility(View.INVISIBLE);
                }
            });
        }
        return convertView;
    }
}
