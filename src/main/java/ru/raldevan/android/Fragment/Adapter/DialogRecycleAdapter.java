/*
 * Renders a chat conversation in a RecyclerView: each Message becomes a row whose layout depends
 * on who sent it, compared with the current user's id, and on its type, giving plain, photo or
 * sticker rows on the left or right. getItemViewType picks one of the VIEW_TYPE constants,
 * onCreateViewHolder inflates the matching layout into a ViewHolderMessage, and onBindViewHolder
 * styles that holder from the message type and its status. The status value chooses the bubble
 * drawable, the top padding, whether the date shows and whether the sender avatar loads. Avatar
 * and photo taps start activities that carry the id passed to the constructor.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import ru.raldevan.android.Activities.PhotosActivity_;
import ru.raldevan.android.Activities.ProfileActivity_;
import ru.raldevan.android.Api.Model.Dialog.Message;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.Util;

public class DialogRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; VIEW_TYPE_ADS
     * is also compared against a message's type field, so a message whose type is 4 gets this view
     * type.
     */
    private static final int VIEW_TYPE_LEFT = 0;
    private static final int VIEW_TYPE_RIGHT = 1;
    private static final int VIEW_TYPE_PHOTO_LEFT = 2;
    private static final int VIEW_TYPE_PHOTO_RIGHT = 3;
    private static final int VIEW_TYPE_ADS = 4;
    private static final int VIEW_TYPE_STICKER_LEFT = 5;
    private static final int VIEW_TYPE_STICKER_RIGHT = 6;
    /**
     * Values compared with Message.status; in onBindViewHolder they select bubble drawables,
     * padding, date visibility and avatar loading.
     */
    public static final int CENTRE = 2;
    public static final int START = 1;
    public static final int END = 3;
    public static final int DEFAULT = 0;
    /**
     * Values compared with Message.type: GIFT, WINKS and STICKER pick what the badge image shows
     * in onBindViewHolder, and the two IMAGE values are the only ones isPhotoType accepts.
     */
    public static final int MESSAGE_TYPE = 1;
    public static final int GIFT_TYPE = 10;
    public static final int STICKER_TYPE = 51;
    public static final int WINKS_TYPE = 7;
    public static final int IMAGE_TYPE_1 = 45;
    public static final int IMAGE_TYPE_2 = 46;
    /**
     * Kept by reference from the constructor; getItem and getItemCount read it directly, so the
     * rows reflect whatever the caller's list holds.
     */
    private List<Message> messages;
    private Activity context;
    private ViewHolderClicks viewHolderClicks;

    /**
     * User id put into every profile and photo intent started from this adapter, whichever row was
     * tapped.
     */
    private String id;

    public interface ViewHolderClicks {
        public void onClick(int position);
    }

    public DialogRecycleAdapter(Activity context, String id, List<Message> objects) {
        this.context = context;
        this.messages = objects;

        this.id = id;
    }

    public void setViewHolderClicks(ViewHolderClicks viewHolderClicks) {
        this.viewHolderClicks = viewHolderClicks;
    }

    /**
     * One holder class serves every view type, and binding uses these fields without null checks,
     * so each layout inflated in onCreateViewHolder needs all of these ids. The avatar listener is
     * attached once at creation and opens the profile for the adapter-wide id.
     */
    class ViewHolderMessage extends RecyclerView.ViewHolder {
        TextView message;
        TextView date;
        CircleImageView photo;
        LinearLayout messageLayout;
        LinearLayout base;
        ImageView frameImageView;
        ImageView badgeImage;
        ImageView shadow;

        public ViewHolderMessage(final View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.messagesTextView);
            date = (TextView) itemView.findViewById(R.id.messagesDateView);
            photo = (CircleImageView) itemView.findViewById(R.id.incomePhotoView);

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(context, ProfileActivity_.class);
                    profile.putExtra("user_id",id);
                    profile.putExtra("from_dialog",true);
                    profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(profile);
                }
            });
            messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
            base = (LinearLayout) itemView.findViewById(R.id.base);
            frameImageView = (ImageView) itemView.findViewById(R.id.frameImageView);
            badgeImage = (ImageView) itemView.findViewById(R.id.badgeImage);
            shadow=(ImageView) itemView.findViewById(R.id.imageView30);
        }
    }

    /**
     * Maps each view type to its layout; VIEW_TYPE_ADS and any unknown value fall to the default
     * branch and get the plain left layout. The parent is passed only for layout params, with
     * attachToRoot false, because RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (i) {
            case VIEW_TYPE_LEFT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_left, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;
            case VIEW_TYPE_RIGHT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_right, viewGroup, false);
                holder = new ViewHolderMessage(view);

                break;
            case VIEW_TYPE_PHOTO_LEFT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_photo_left, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;
            case VIEW_TYPE_PHOTO_RIGHT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_photo_right, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;
            case VIEW_TYPE_STICKER_LEFT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_left_sticker, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;
            case VIEW_TYPE_STICKER_RIGHT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_right_sticker, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;

            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_left, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;

        }
        return holder;
    }

    /**
     * Binding runs in fixed stages: bubble background from view type and status, then content from
     * message type, then padding and date from status, then the avatar. Position 0 overrides the
     * padding chosen by status.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Message message = getItem(position);
        ViewHolderMessage holder = (ViewHolderMessage) viewHolder;
        // Recomputed from the same message, so it equals the type this holder was created for and
        // the bubble branches match the inflated layout.
        int type = getItemViewType(position);
        if (holder != null && message != null) {
            // Non-photo rows style the messageLayout bubble; sticker and ad rows match neither the
            // left nor the right branch, so their background stays as inflated.
            if (!isPhotoType(message.type)) {
                if (type == VIEW_TYPE_LEFT) {
                    if (message.status == DEFAULT) {
                         holder.messageLayout.setBackgroundResource(R.drawable.left_1_bubble);
                    } else if (message.status == START) {
                        holder.messageLayout.setBackgroundResource(R.drawable.left_4_bubble);
                    } else if (message.status == CENTRE) {
                        holder.messageLayout.setBackgroundResource(R.drawable.left_3_bubble);
                    } else if (message.status == END) {
                        holder.messageLayout.setBackgroundResource(R.drawable.left_2_bubble);
                    }
                } else if (type == VIEW_TYPE_RIGHT) {
                    if (message.status == DEFAULT) {
                        holder.messageLayout.setBackgroundResource(R.drawable.right_1_bubble);
                    } else if (message.status == START) {
                        holder.messageLayout.setBackgroundResource(R.drawable.right_4_bubble);
                    } else if (message.status == CENTRE) {
                        holder.messageLayout.setBackgroundResource(R.drawable.right_3_bubble);
                    } else if (message.status == END) {
                        holder.messageLayout.setBackgroundResource(R.drawable.right_2_bubble);
                    }

                }
            }else{
                // Photo rows style frameImageView instead. On the left only START differs; on the
                // right DEFAULT and START share one drawable, e.g. status 2 (CENTRE) gives
                // photo_bubble3_my.
                if (type == VIEW_TYPE_PHOTO_LEFT) {
                    if (message.status == START) {
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble3_user);

                    }else{
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_user);
                    }
                } else if (type == VIEW_TYPE_PHOTO_RIGHT) {
                    if (message.status == DEFAULT) {
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_my);
                    } else if (message.status == START) {
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble2_my);
                    } else if (message.status == CENTRE) {
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble3_my);
                    } else if (message.status == END) {
                        holder.frameImageView.setBackgroundResource(R.drawable.photo_bubble4_my);
                    }

                }
            }
            // The content stage is keyed on message type, not view type. A gift hides the text and
            // clears it, so a recycled view keeps none of it, and shows only the gift image in
            // badgeImage.
            if (GIFT_TYPE == message.type) {
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.message.setVisibility(View.GONE);
                holder.message.setText("");

                Picasso
                        .with(context)
                        .load(message.gift.image)
                        .into(holder.badgeImage);

            } else if (WINKS_TYPE == message.type) {
                // A wink shows both its text, set as is without emoticon processing, and the wink
                // image.
                holder.message.setVisibility(View.VISIBLE);
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.message.setText(message.message);

                Picasso
                        .with(context)
                        .load(message.wink.image)
                        .into(holder.badgeImage);
            }else if (STICKER_TYPE == message.type) {
                // Sticker rows load sticker_img into badgeImage.
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.GONE);
                Picasso
                        .with(context)
                        .load(message.sticker_img)
                        .into(holder.badgeImage);
            } else {
                // Photo types (45 and 46) show the caption plus a 150x150 centre-cropped thumbnail
                // of the first entry in additionalPhotos; only that first entry appears in the
                // row.
                if (isPhotoType(message.type)) {
                    holder.badgeImage.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(message.message);
                    if(message.additionalPhotos.size()>0) {
                        // Final so the listener below can capture it; the listener is replaced on
                        // each bind, so a recycled row opens the photo of the message it now
                        // shows.
                        final String url = message.additionalPhotos.get(0);
                        Picasso
                                .with(context)
                                .load(url)
                                .centerCrop()
                                .resize(150, 150)
                                .into(holder.badgeImage);
                        holder.badgeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent photo = new Intent(context, PhotosActivity_.class);
                                photo.putExtra("url", url);
                                photo.putExtra("id", id);
                                photo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(photo);
                            }
                        });
                    } else {
                        // A recycled row drops the previous message's photo and its click.
                        Picasso.with(context).cancelRequest(holder.badgeImage);
                        holder.badgeImage.setImageDrawable(null);
                        holder.badgeImage.setOnClickListener(null);
                    }
                } else {
                    // Any other type is plain text: the badge is hidden and the text is the only
                    // one passed through EmoticonsHelper.textWithSmiles.
                    holder.badgeImage.setVisibility(View.GONE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(EmoticonsHelper.textWithSmiles(message.message));
                }
            }
            // DEFAULT and START get 20 px of top padding (setPadding takes pixels), while CENTRE,
            // END and any other status get none. The date, formatted from createdTime, is shown
            // only for DEFAULT and END.
            if (message.status == DEFAULT) {
                holder.base.setPadding(5, 20, 5, 0);

                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(Util.getDateDialogFormat(message.createdTime, context));
            }else if (message.status == END) {
                holder.base.setPadding(5, 0, 5, 0);
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(Util.getDateDialogFormat(message.createdTime, context));

            } else if (message.status == START) {
                holder.base.setPadding(5, 20, 5, 0);
                holder.date.setVisibility( View.GONE);



            } else {
                holder.base.setPadding(5, 0, 5, 0);
                holder.date.setVisibility(View.GONE);


            }

            // The first row always gets the 20 px top gap whatever its status, e.g. a CENTRE
            // message at position 0 still has top padding 20.
            if (position == 0) {

                holder.base.setPadding(5, 20, 5, 0);
            }

            // Only DEFAULT and START rows load the sender's thumbnail; the rest load a transparent
            // colour resource, which replaces any image a recycled avatar still shows.
            if ((message.status == DEFAULT || message.status == START) ) {
                Picasso
                        .with(context)
                        .load(message.from.photo.thumb)
                        .into(holder.photo);
            } else
                Picasso
                        .with(context)
                        .load(android.R.color.transparent)
                        .into(holder.photo);



        }
    }

    /**
     * No bounds check of its own; a position outside the list throws IndexOutOfBoundsException
     * from the list.
     */
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // A message of type 4 is an ad row. Otherwise the row goes right when the current user's
        // id, as a string, equals from.id, and left when it does not. On each side photo types are
        // checked before stickers, and anything else is plain. E.g. type 45 from the current user
        // gives VIEW_TYPE_PHOTO_RIGHT (3), and type 51 from someone else gives
        // VIEW_TYPE_STICKER_LEFT (5).
        return getItem(position).type!=VIEW_TYPE_ADS? RaldevanApp.getCurrentUser().id(context).toString().equals(getItem(position).from.id)? isPhotoType(getItem(position).type) ? VIEW_TYPE_PHOTO_RIGHT : STICKER_TYPE== getItem(position).type?VIEW_TYPE_STICKER_RIGHT:VIEW_TYPE_RIGHT:isPhotoType(getItem(position).type) ? VIEW_TYPE_PHOTO_LEFT : STICKER_TYPE== getItem(position).type?VIEW_TYPE_STICKER_LEFT:VIEW_TYPE_LEFT:VIEW_TYPE_ADS;
    }

    /**
     * True only for 45 and 46.
     */
    boolean isPhotoType(int type) {

        return type == IMAGE_TYPE_2 || type == IMAGE_TYPE_1;
    }

    /**
     * Same answer as getItemCount() == 0.
     */
    public boolean isEmpty() {
        return messages.isEmpty();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

}
