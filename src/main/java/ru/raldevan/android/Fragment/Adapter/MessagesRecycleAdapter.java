/*
 * Binds a RecyclerView of message threads mixed with native ad rows and header rows, where each
 * UserProfile's typeArrow picks the row type. onCreateViewHolder inflates the layout for that type
 * and onBindViewHolder fills it. Message rows show the name, last text, avatar and online and read
 * state; ad rows show a promo until a native ad loads and then the ad; header rows only get a
 * click handler. Loaded ads are cached per position in adHashMap, so later binds reuse them
 * without a new request. Taps and confirmed long presses are reported by position through the
 * ViewHolderClicks given to setViewHolderClicks.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;

import ru.raldevan.android.Api.Model.Message.UserProfile;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Helper.EmoticonsHelper;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class MessagesRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types, compared against each item's typeArrow in getItemViewType.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_ADS = 1;
    public static final int TYPE_TOP = 2;


    /**
     * Badge kinds, compared against an item's type field rather than typeArrow, so TYPE_FANTOM
     * sharing the value 1 with TYPE_ADS causes no clash.
     */
    public static final int TYPE_FANTOM = 1;
    public static final int TYPE_FP = 20;


    private List<UserProfile> peoples;
    private Context context;
    /**
     * Avatar edge in pixels. The constructor replaces the default 100 with the pixel size of the
     * size72dp dimension.
     */
    private int sizeAvatar = 100;
    /**
     * Null until setViewHolderClicks runs. Every click path checks it for null, so clicks before
     * then are ignored.
     */
    private ViewHolderClicks viewHolderClicks;

    // Loaded native ads, keyed by list position
    private LinkedHashMap<Integer, NativeAd> adHashMap = new LinkedHashMap<>();

    public MessagesRecycleAdapter(Context context, List<UserProfile> objects) {
        peoples = objects;
        this.context = context;
        sizeAvatar = context.getResources().getDimensionPixelSize(R.dimen.size72dp);
        // The helper instance is not kept; only its static textWithSmiles is called while binding.
        new EmoticonsHelper(context);

    }

    public void setViewHolderClicks(final ViewHolderClicks clicks) {
        viewHolderClicks = clicks;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        // Unknown typeArrow values fall back to the message layout. onBindViewHolder binds nothing
        // for them, so such rows stay as inflated.
        switch (i) {
            case TYPE_MESSAGE:
                View view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_messages, viewGroup, false);
                holder = new ViewHolderMessage(view);
                break;
            case TYPE_ADS:
                View ads = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_messages_ads, viewGroup, false);
                holder = new ViewHolderAds(ads);
                break;
            case TYPE_TOP:
                View top = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_messages_top, viewGroup, false);
                holder = new ViewHolderTop(top);
                break;
            default:
                View v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_messages, viewGroup, false);
                holder = new ViewHolderMessage(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final int type = getItemViewType(position);
        if (type == TYPE_MESSAGE) {
            final ViewHolderMessage holder = (ViewHolderMessage) viewHolder;
            // A plain list lookup at the adapter position, with no header offset, because header
            // rows are items of the list themselves.
            UserProfile messagesThread = getItem(position);
            if (messagesThread != null) {
                holder.messageSenderName.setText( messagesThread.to.name);
                holder.messageText.setText(EmoticonsHelper.textWithSmiles(messagesThread.lastMessage));
                Picasso.with(context).load(messagesThread.to.photo.thumb).tag(context).placeholder(R.drawable.holder).resize(sizeAvatar, sizeAvatar).into(holder.messageSenderPhoto);
                if (messagesThread.to.isOnline) {
                    holder.onlineBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineBadge.setVisibility(View.GONE);
                }
                if (messagesThread.isRead != 0) {
                    holder.messageView.setBackgroundResource(R.drawable.selector_clickable_read_message);
                    holder.badge.setBackgroundResource(R.drawable.circle_mess_read);
                } else {
                    holder.messageView.setBackgroundResource(R.drawable.selector_clickable_unread_message);
                    holder.badge.setBackgroundResource(R.drawable.circle_mess_unread);
                }

                // The else branch also clears the read or unread circle set just above, so only
                // creative and fs threads show a badge at all.
                if (messagesThread.type == TYPE_FANTOM) {
                    holder.badge.setImageResource(R.drawable.ic_badge_creative);
                } else if (messagesThread.type == TYPE_FP) {
                    holder.badge.setImageResource(R.drawable.ic_badge_fs);
                } else {
                    holder.badge.setBackgroundResource(0);
                    holder.badge.setImageResource(0);
                }

                // Listeners are set again on every bind so that the captured position is the one
                // this holder now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolderClicks != null) {
                            viewHolderClicks.onClick(position);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        // A long press asks for confirmation first, and onLongClick runs only on
                        // the positive button. Returning true consumes the press, so the tap
                        // listener does not fire as well.
                        new MaterialDialog.Builder(context).content(R.string.removeThread).positiveText(R.string.yes).negativeText(R.string.no).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                if (viewHolderClicks != null) {
                                    viewHolderClicks.onLongClick(position);
                                }
                            }
                        }).show();
                        return true;
                    }
                });
            }
        } else if (type == TYPE_ADS) {
            final ViewHolderAds holder = (ViewHolderAds) viewHolder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClicks != null) {
                        viewHolderClicks.onClick(position);
                    }
                }
            });

            // On a cache miss, the row shows a promo, starts a native ad request for this position
            // and fills itself when the ad arrives. The promo depends on parity: position 4 shows
            // the premium banner and position 7 shows the coin banner.
            if (!adHashMap.containsKey(position)) {
                // Show an in-app promo until the native ad is loaded
                if (position % 2 == 0) {
                    holder.messageSenderName.setText(R.string.warningWinPremium);
                    holder.messageText.setText(R.string.warningWinPremium);
                    Picasso.with(context).load(R.drawable.holder_banner_premium).tag(context).into(holder.messageSenderPhoto);
                } else {
                    holder.messageSenderName.setText(R.string.buyCoins);
                    holder.messageText.setText(R.string.buyCoins);
                    Picasso.with(context).load(R.drawable.holder_banner_coin).tag(context).into(holder.messageSenderPhoto);
                }
                // A new NativeAd is made for each bind of an uncached ad row, and its listener
                // captures this holder and this position.
                final NativeAd pubNative = AdUtil.getMoPubNative(context);
                pubNative.setAdListener(new AdListener() {
                    // On error nothing changes, so the promo stays and the next bind of this
                    // position sends a new request.
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any ad other than the one requested here.
                        if (ad == pubNative) {
                            pubNative.unregisterView();
                            // The ad is cached before either rebind below, so those rebinds find
                            // it and take the cached branch.
                            adHashMap.put(position, pubNative);
                            // A holder that shows another row by now is left alone; this
                            // position is bound again and takes the cached ad.
                            if (holder.getAdapterPosition() != position) {
                                notifyItemChanged(position);
                                return;
                            }
                            // Ad rows always get the read-message background.
                            holder.messageView.setBackgroundResource(R.drawable.selector_clickable_read_message);
                            holder.messageSenderName.setText(pubNative.getAdTitle());
                            holder.messageText.setText(pubNative.getAdBody());
                            // One impression is reported to the API per ad loaded into its row.
                            RaldevanApp.apiService.trackAdShowm("fb", "native", AdUtil.getLifeTimeAds(), PreferenceManagerUtils.getPartnerID(context), RaldevanApp.callback);
                            Picasso.with(context).load(pubNative.getAdIcon().getUrl()).tag(context).placeholder(R.drawable.holder).resize(sizeAvatar, sizeAvatar).into(holder.messageSenderPhoto);
                            pubNative.registerViewForInteraction(holder.messageView);
                            // The rebind is posted to the view's message queue rather than run
                            // inside the callback. It returns through the cached branch, which
                            // unregisters the ad and registers it again on the same view.
                            holder.itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });

                pubNative.loadAd();
            } else {
                // On a cache hit, the ad is first unregistered from the view it was last tied to,
                // which may belong to another recycled holder, and is then registered on this row.
                NativeAd nativeResponse = adHashMap.get(position);
                nativeResponse.unregisterView();
                holder.messageView.setBackgroundResource(R.drawable.selector_clickable_read_message);
                holder.messageSenderName.setText(nativeResponse.getAdTitle());
                holder.messageText.setText(nativeResponse.getAdBody());
                Picasso.with(context).load(nativeResponse.getAdIcon().getUrl()).tag(context).placeholder(R.drawable.holder).priority(Picasso.Priority.HIGH).resize(sizeAvatar, sizeAvatar).into(holder.messageSenderPhoto);
                nativeResponse.registerViewForInteraction(holder.messageView);
            }
        } else if (type == TYPE_TOP) {
            final ViewHolderTop holder = (ViewHolderTop) viewHolder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClicks != null) {
                        viewHolderClicks.onClick(position);
                    }
                }
            });
        }
    }

    /**
     * Reports whether a native ad is cached for this position. Keys are positions, not items, so
     * an ad stays with its position number if the list shifts.
     */
    public boolean getStatusLoadAds(Integer position) {
        return adHashMap.containsKey(position);
    }

    public UserProfile getItem(int position) {
        return peoples.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The item itself sets its row type, so whoever fills the list decides where the ad and
        // header rows go by setting typeArrow.
        return getItem(position).typeArrow;
    }

    @Override
    public int getItemCount() {
        return peoples.size();
    }

    /**
     * Header rows need no child view references.
     */
    class ViewHolderTop extends RecyclerView.ViewHolder {

        public ViewHolderTop(View itemView) {
            super(itemView);
        }
    }

    /**
     * Ad rows have no online badge or badge view, only the text, layout and image used first by
     * the promo and then by the ad.
     */
    class ViewHolderAds extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView messageSenderName;
        View messageView;
        ImageView messageSenderPhoto;

        public ViewHolderAds(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messagesTextView);
            messageSenderName = (TextView) itemView.findViewById(R.id.messagesSenderNameView);
            messageView = itemView.findViewById(R.id.messageLayout);
            messageSenderPhoto = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Holds the views of a thread row. badge shows the thread-type icon on a read or unread
     * circle.
     */
    class ViewHolderMessage extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView messageSenderName;
        View messageView;
        ImageView messageSenderPhoto;
        ImageView onlineBadge;
        ImageView badge;

        public ViewHolderMessage(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messagesTextView);
            messageSenderName = (TextView) itemView.findViewById(R.id.messagesSenderNameView);
            messageView = itemView.findViewById(R.id.messageLayout);
            messageSenderPhoto = (ImageView) itemView.findViewById(R.id.image);
            onlineBadge = (ImageView) itemView.findViewById(R.id.onlineBadge);
            badge = (ImageView) itemView.findViewById(R.id.badge);
        }
    }

    /**
     * Callbacks by adapter position. onClick fires for taps on any bound row type, and onLongClick
     * fires only for message rows after the removal dialog is confirmed.
     */
    public interface ViewHolderClicks {
        public void onClick(final int position);

        public void onLongClick(final int position);
    }

}
