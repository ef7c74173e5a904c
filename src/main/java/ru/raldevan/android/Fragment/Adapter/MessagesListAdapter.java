/*
 * Feeds a ListView with message threads behind one header row. getCount adds one slot and
 * getItemViewType marks position 0 as the header. getView inflates the header layout at position
 * 0, and every later position n shows list item n - 1 of the ArrayAdapter's list. Row views are
 * recycled through a HolderView kept in each view's tag, so the child lookups and typeface setup
 * run only when a row is first inflated. On API levels below 11, addAll fills the list item by
 * item.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.raldevan.android.Api.Model.Message.UserProfile;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class MessagesListAdapter extends ArrayAdapter<UserProfile> {

    /**
     * Caches the child views of one row so a recycled row is bound without new findViewById calls.
     * The header row fills only the text and layout fields, because the photo and badge exist only
     * in thread rows.
     */
    public static class HolderView {
        public TextView messageText;
        public TextView messageSenderName;
        public View messageView;
        public ImageView messageSenderPhoto;
        public Button accept;
        public ImageView onlineBadge;
    }

    private LayoutInflater inflater;
    private Context mContext;


    public MessagesListAdapter(Context context, int resource, List<UserProfile> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // The helper instance is not kept; afterwards only its static textWithSmiles is called.
        new EmoticonsHelper(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView for the header is returned unchanged, since the header shows no
        // per-item data.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                HolderView holder = new HolderView();
                convertView = inflater.inflate(R.layout.item_messages_top, parent, false);
                holder.messageText = (TextView) convertView.findViewById(R.id.messagesTextView);
                holder.messageSenderName = (TextView) convertView.findViewById(R.id.messagesSenderNameView);
                holder.messageView = convertView.findViewById(R.id.messageLayout);
                TypefaceUtil.setTypeFace(mContext, holder.messageSenderName, "Roboto-Bold.ttf");
                TypefaceUtil.setTypeFace(mContext, holder.messageText, "Roboto-Regular.ttf");
                convertView.setTag(holder);
            }
        } else {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = inflater.inflate(R.layout.item_messages, parent, false);
                holder.messageText = (TextView) convertView.findViewById(R.id.messagesTextView);
                holder.messageSenderName = (TextView) convertView.findViewById(R.id.messagesSenderNameView);
                holder.messageView = convertView.findViewById(R.id.messageLayout);
                holder.messageSenderPhoto = (ImageView) convertView.findViewById(R.id.image);
                holder.onlineBadge = (ImageView) convertView.findViewById(R.id.onlineBadge);
                TypefaceUtil.setTypeFace(mContext, holder.messageSenderName, "Roboto-Bold.ttf");
                TypefaceUtil.setTypeFace(mContext, holder.messageText, "Roboto-Regular.ttf");
                convertView.setTag(holder);
            } else {
                // Because getViewTypeCount reports two types, the ListView hands back only
                // thread-row views here, and each carries the HolderView set when it was inflated.
                holder = (HolderView) convertView.getTag();
            }
            // Position 0 is the header, so thread n sits at position n + 1.
            UserProfile messagesThread = getItem(position - 1);
            if (messagesThread != null) {
                holder.messageSenderName.setText(messagesThread.to.name);
                holder.messageText.setText(EmoticonsHelper.textWithSmiles(messagesThread.lastMessage));
                // Loads the thumb scaled to 100 by 100 pixels at high priority with no fade, and
                // shows the holder_card color until it arrives. The context tag groups these
                // requests so they can be paused or cancelled together.
                Picasso.with(mContext).load(messagesThread.to.photo.thumb).tag(mContext).noFade().placeholder(R.color.holder_card).priority(Picasso.Priority.HIGH).resize(100, 100).into(holder.messageSenderPhoto);
                // Both states are set because a recycled row may still show the badge of the
                // thread it held before.
                if (messagesThread.to.isOnline) {
                    holder.onlineBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineBadge.setVisibility(View.GONE);
                }
                // isRead is an int flag: any non-zero value counts as read, and 0 picks the unread
                // background.
                if (messagesThread.isRead != 0) {
                    holder.messageView.setBackgroundResource(R.drawable.selector_clickable_read_message);
                } else {
                    holder.messageView.setBackgroundResource(R.drawable.selector_clickable_unread_message);
                }
            }
        }
        return convertView;
    }


    @TargetApi(11)
    public void addAll(List<UserProfile> collection) {
        // ArrayAdapter.addAll exists from API 11, so on older devices each item goes through add
        // instead, ending with the same list contents.
        if (Build.VERSION.SDK_INT >= 11) {
            super.addAll(collection);
        } else {
            for (UserProfile item : collection) {
                super.add(item);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types, header and thread row, so the ListView keeps a separate recycle pool for
        // each.
        return 2;
    }

    @Override
    public int getCount() {
        // One extra slot for the header. With 3 threads the list shows 4 rows, and positions 1 to
        // 3 map to items 0 to 2.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }


}
