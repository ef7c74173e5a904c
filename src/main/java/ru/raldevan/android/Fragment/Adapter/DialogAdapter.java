/*
 * Shows the chat Message list with seven row kinds: left or right text, photo and sticker rows,
 * chosen by whether the sender is the current user, plus an empty view for ad entries.
 * getItemViewType picks the kind, and getView inflates that kind's layout for a new row, keeps its
 * views in a ViewHolder tag, and reuses it later. Binding then picks bubble and frame backgrounds
 * from message.status, fills content by message.type (gift, wink, sticker, photo or text), and
 * sets padding, date and avatar. Tapping a photo opens PhotoFragment_ through the hosting
 * activity, passing the adapter's id and the photo URL.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import ru.raldevan.android.Activities.MainFragmentActivity_;
import ru.raldevan.android.Api.Model.Dialog.Message;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.PhotoFragment_;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.Util;

public class DialogAdapter extends ArrayAdapter<Message> {
    /**
     * Passed to PhotoFragment_ when a photo is tapped.
     */
    String id;
    FragmentManager fragmentManager;
    MainFragmentActivity_ mainFragmentActivity;
    RaldevanApp app;

    /**
     * Row kinds returned by getItemViewType, from 0 to 6. The ListView reuses a row only for a
     * position of the same kind.
     */
    private static final int VIEW_TYPE_LEFT = 0;
    private static final int VIEW_TYPE_RIGHT = 1;
    private static final int VIEW_TYPE_PHOTO_LEFT = 2;
    private static final int VIEW_TYPE_PHOTO_RIGHT = 3;
    private static final int VIEW_TYPE_ADS = 4;
    private static final int VIEW_TYPE_STICKER_LEFT = 5;
    private static final int VIEW_TYPE_STICKER_RIGHT = 6;

    /**
     * Values of message.status. In getView, DEFAULT and START rows get top padding and the sender
     * avatar, while DEFAULT and END rows show the date.
     */
    public static final int DEFAULT = 0;
    public static final int START = 1;
    public static final int CENTRE = 2;
    public static final int END = 3;


    /**
     * Values compared against message.type. IMAGE_TYPE_1 and IMAGE_TYPE_2 both count as photos
     * through isPhotoType.
     */
    public static final int MESSAGE_TYPE = 1;
    public static final int GIFT_TYPE = 10;
    public static final int WINKS_TYPE = 7;
    public static final int IMAGE_TYPE_1 = 45;
    public static final int IMAGE_TYPE_2 = 46;
    public static final int STICKER_TYPE = 51;

    LayoutInflater inflater;

    /**
     * context must be a MainFragmentActivity_ and its application a RaldevanApp, or the casts
     * throw. Layout id 0 is passed because getView inflates its own layouts.
     */
    public DialogAdapter(Context context, String id, List<Message> objects, FragmentManager fragmentManager) {
        super(context, 0, objects);
        this.id = id;
        mainFragmentActivity = (MainFragmentActivity_) context;
        this.fragmentManager = fragmentManager;
        app = (RaldevanApp) context.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        Message message = getItem(i);
        int type = getItemViewType(i);
        // Each branch inflates its own layout only when no row is given. Because reuse is by
        // matching view type, a given row's tag is a ViewHolder built for that same layout.
        if (type == VIEW_TYPE_LEFT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_left, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (type == VIEW_TYPE_RIGHT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_right, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (type == VIEW_TYPE_STICKER_LEFT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_left_sticker, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (type == VIEW_TYPE_STICKER_RIGHT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_right_sticker, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (type == VIEW_TYPE_PHOTO_LEFT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_photo_left, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (type == VIEW_TYPE_PHOTO_RIGHT) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_dialog_photo_right, viewGroup, false);
                viewHolder = new ViewHolder();
                initHolder(viewHolder, view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
        } else if (view == null) {
            // VIEW_TYPE_ADS: an empty row, the list needs a view for every position.
            view = new View(getContext());
        }


        // Ad rows keep a null viewHolder, and null messages are skipped too, so neither is bound.
        if (viewHolder != null && message != null) {

            // Text bubbles: e.g. a right-hand message with status CENTRE gets right_3_bubble.
            // Sticker rows reach this branch but match neither LEFT nor RIGHT, so they get no
            // bubble. A status outside 0 to 3 leaves the background unchanged.
            if (!isPhotoType(message.type)) {
                if (type == VIEW_TYPE_LEFT) {
                    if (message.status == DEFAULT) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.left_1_bubble);
                    } else if (message.status == START) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.left_4_bubble);
                    } else if (message.status == CENTRE) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.left_3_bubble);
                    } else if (message.status == END) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.left_2_bubble);
                    }
                } else if (type == VIEW_TYPE_RIGHT) {
                    if (message.status == DEFAULT) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.right_1_bubble);
                    } else if (message.status == START) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.right_4_bubble);
                    } else if (message.status == CENTRE) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.right_3_bubble);
                    } else if (message.status == END) {
                        viewHolder.messageLayout.setBackgroundResource(R.drawable.right_2_bubble);
                    }
                }
            } else {
                // On the left, only START uses photo_bubble3_user and every other status uses
                // photo_bubble2_user. On the right, DEFAULT and START share photo_bubble2_my.
                if (type == VIEW_TYPE_PHOTO_LEFT) {
                    if (message.status == START) {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble3_user);
                    } else {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_user);
                    }
                } else if (type == VIEW_TYPE_PHOTO_RIGHT) {
                    if (message.status == DEFAULT) {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_my);
                    } else if (message.status == START) {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_my);
                    } else if (message.status == CENTRE) {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble3_my);
                    } else if (message.status == END) {
                        viewHolder.frameImageView.setBackgroundResource(R.drawable.photo_bubble4_my);
                    }

                }
            }

            // A gift hides the message view, and a text row may later reuse that same row, so
            // visibility is restored before each non-sticker bind.
            if (STICKER_TYPE != message.type)
                viewHolder.message.setVisibility(View.VISIBLE);

            // A gift shows only its image. message.gift must be non-null here.
            if (GIFT_TYPE == message.type) {
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.message.setVisibility(View.GONE);
                viewHolder.message.setText("");

                Picasso
                        .with(getContext())
                        .load(message.gift.image)
                        .into(viewHolder.badgeImage);
            } else if (WINKS_TYPE == message.type) {
                // A wink shows both its text and its image. message.wink must be non-null.
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.message.setText(message.message);

                Picasso
                        .with(getContext())
                        .load(message.wink.image)
                        .into(viewHolder.badgeImage);
            } else if (STICKER_TYPE == message.type) {
                // The date hidden here is shown again by the status block below when status is
                // DEFAULT or END.
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.GONE);


                Picasso
                        .with(getContext())
                        .load(message.sticker_img)
                        .into(viewHolder.badgeImage);
            } else if (isPhotoType(message.type)) {
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.message.setText(message.message);
                // additionalPhotos must be non-null. Only the first URL is shown, centre-cropped
                // to 150 by 150. The URL is captured as a final variable for the click handler.
                if (message.additionalPhotos.size() > 0) {
                    final String url = message.additionalPhotos.get(0);
                    Picasso
                            .with(getContext())
                            .load(url)
                            .centerCrop()
                            .resize(150, 150)
                            .into(viewHolder.badgeImage);


                    viewHolder.badgeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the full photo by swapping in a PhotoFragment_ built with the
                            // adapter's id and the tapped URL.
                            mainFragmentActivity
                                    .switchContentStack(PhotoFragment_
                                            .builder()
                                            .id(id)
                                            .url(url)
                                            .build()
                                    );
                        }
                    });
                } else {
                    // A recycled row drops the previous message's photo and its click.
                    Picasso.with(getContext()).cancelRequest(viewHolder.badgeImage);
                    viewHolder.badgeImage.setImageDrawable(null);
                    viewHolder.badgeImage.setOnClickListener(null);
                }

            } else {
                // For plain messages, textWithSmiles converts the text before display and the
                // badge image is hidden.
                viewHolder.badgeImage.setVisibility(View.GONE);
                viewHolder.message.setText(EmoticonsHelper.textWithSmiles(message.message));
            }

            // Padding is in pixels. Example: START gives top padding 20 and no date, while CENTRE
            // or any status above 3 gives no top padding and no date.
            if (message.status == DEFAULT) {
                viewHolder.base.setPadding(5, 20, 5, 0);
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.date.setText(Util.getDateDialogFormat(message.createdTime, getContext()));
            } else if (message.status == END) {
                viewHolder.base.setPadding(5, 0, 5, 0);
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.date.setText(Util.getDateDialogFormat(message.createdTime, getContext()));
            } else if (message.status == START) {
                viewHolder.base.setPadding(5, 20, 5, 0);
                viewHolder.date.setVisibility(View.GONE);
            } else {
                viewHolder.base.setPadding(5, 0, 5, 0);
                viewHolder.date.setVisibility(View.GONE);
            }

            // The first row always gets top padding 20, whatever its status.
            if (i == 0) {
                viewHolder.base.setPadding(5, 20, 5, 0);
            }


            // Only DEFAULT and START rows show the sender's thumbnail, so message.from.photo must
            // be non-null for them. Other rows load the platform's transparent colour resource
            // into the photo view instead of a thumbnail.
            if (message.status == DEFAULT || message.status == START) {

                Picasso.with(getContext())
                        .load(message.from.photo.thumb)
                        .into(viewHolder.photo);
            } else {
                Picasso.with(getContext())
                        .load(android.R.color.transparent)
                        .into(viewHolder.photo);
            }
        }

        return view;
    }

    /**
     * All six layouts are searched with the same ids. findViewById returns null for an id a layout
     * lacks, so only the views used by that row kind's branches in getView need to exist.
     */
    void initHolder(ViewHolder viewHolder, View view) {
        viewHolder.message = (TextView) view.findViewById(R.id.messagesTextView);
        viewHolder.date = (TextView) view.findViewById(R.id.messagesDateView);
        viewHolder.photo = (CircleImageView) view.findViewById(R.id.incomePhotoView);
        viewHolder.messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
        viewHolder.base = (LinearLayout) view.findViewById(R.id.base);
        viewHolder.frameImageView = (ImageView) view.findViewById(R.id.frameImageView);
        viewHolder.badgeImage = (ImageView) view.findViewById(R.id.badgeImage);
        viewHolder.shadow = (ImageView) view.findViewById(R.id.imageView30);
    }

    /**
     * ListView requires every value from getItemViewType to be below this count. The values run
     * from 0 to 6, so 9 covers them.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * A message whose type is 4 matches VIEW_TYPE_ADS. Otherwise, messages whose sender id equals
     * app.getCurrentUserId() take the right-hand layouts and all others the left-hand ones. The item
     * and its from field must be non-null.
     */
    @Override
    public int getItemViewType(int position) {

        if (getItem(position).type == VIEW_TYPE_ADS)
            return VIEW_TYPE_ADS;
        else if (app.getCurrentUserId().equals(getItem(position).from.id)) {
            // A photo type is checked before a sticker type. Example: the current user's message
            // with type 46 gives VIEW_TYPE_PHOTO_RIGHT (3).
            if (isPhotoType(getItem(position).type))
                return VIEW_TYPE_PHOTO_RIGHT;
            else if (STICKER_TYPE == getItem(position).type)
                return VIEW_TYPE_STICKER_RIGHT;
            return VIEW_TYPE_RIGHT;
        } else {
            if (isPhotoType(getItem(position).type))
                return VIEW_TYPE_PHOTO_LEFT;
            else if (STICKER_TYPE == getItem(position).type)
                return VIEW_TYPE_STICKER_LEFT;
            return VIEW_TYPE_LEFT;
        }
    }

    /**
     * Uses the bulk ArrayAdapter.addAll from API 11 and adds items one at a time below that level.
     */
    @TargetApi(11)
    public void addAll(List<Message> items) {
        if (Build.VERSION.SDK_INT >= 11) {
            super.addAll(items);
        } else {
            for (Message item : items) {
                super.add(item);
            }
        }
    }

    /**
     * True only for types 45 and 46.
     */
    boolean isPhotoType(int type) {
        if (type == IMAGE_TYPE_2 || type == IMAGE_TYPE_1) {
            return true;
        }
        return false;
    }

    /**
     * Filled by initHolder and stored as the row's tag. It is an inner class, so each instance
     * holds a reference to its adapter.
     */
    public class ViewHolder {
        TextView message;
        TextView date;
        CircleImageView photo;
        LinearLayout messageLayout;
        LinearLayout base;
        ImageView frameImageView;
        ImageView badgeImage;
        ImageView shadow;
    }
}
