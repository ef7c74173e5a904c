/*
 * Shows a leaderboard in a RecyclerView with one header row ahead of the leaders. Position 0 is
 * the header (view type 1, item_leaderboard_top), and each position p from 1 up shows
 * leaders.get(p - 1), so the item count is one more than the list size. The top three positions
 * get medal drawables and coloured avatar borders in place of a number. A click on any row, the
 * header included, passes its adapter position to the ViewHolderClicks given to the constructor.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.graphics.Color;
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

import ru.raldevan.android.Api.Model.LeaderBoard.List.Leader;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Leader> leaders;
    /**
     * Separator params shared by every row, both full width and 1 px tall; paramsBottom adds a top
     * margin used under the third leader, and paramsDefault has none.
     */
    LinearLayout.LayoutParams paramsBottom;
    LinearLayout.LayoutParams paramsDefault;
    float density;
    private ViewHolderClicks holderClicks;

    public LeaderBoardAdapter(Context context, List<Leader> leaders, ViewHolderClicks holderClicks) {

        this.leaders = leaders;
        this.context = context;
        this.holderClicks = holderClicks;
        density = context.getResources().getDisplayMetrics().density;
        paramsBottom = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        paramsDefault = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The cast applies to density before the multiply, so the margin is the integer part of
        // density times 20, e.g. density 2.75 gives 2 * 20 = 40 px.
        paramsBottom.setMargins(0, (int) density * 20, 0, 0);
        paramsDefault.setMargins(0, 0, 0, 0);
    }

    public interface ViewHolderClicks {
        public void onClick(int position);
    }

    class ViewHolderCard extends RecyclerView.ViewHolder {

        TextView name;
        TextView city;
        TextView position;
        TextView count;
        CircleImageView avatar;
        ImageView separator;

        public ViewHolderCard(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            city = (TextView) itemView.findViewById(R.id.city);
            position = (TextView) itemView.findViewById(R.id.position);
            count = (TextView) itemView.findViewById(R.id.count);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            separator = (ImageView) itemView.findViewById(R.id.separator);

        }
    }

    /**
     * Header holder; its one view gets the medium font when created.
     */
    class ViewHolderCardTop extends RecyclerView.ViewHolder {


        TextView name;


        public ViewHolderCardTop(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            TypefaceUtil.setTypeFace(context,name, "Roboto-Medium.ttf");

        }
    }

    /**
     * View type 1 inflates the header, and 0 or any other value gets a leader card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (i) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leaderboard, viewGroup, false);
                holder = new ViewHolderCard(view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leaderboard_top, viewGroup, false);
                holder = new ViewHolderCardTop(view);
                break;
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leaderboard, viewGroup, false);
                holder = new ViewHolderCard(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        int type = getItemViewType(i);

        if (type == 0) {


            // Offset by the header row: position 1 reads leaders.get(0).
            Leader leader = leaders.get(i - 1);

            ViewHolderCard holder = (ViewHolderCard) viewHolder;
            // Replaced on every bind and reports i, the adapter position, so the matching leader
            // is at i - 1; with no holderClicks set, a tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holderClicks != null) {

                        holderClicks.onClick(i);
                    }
                }
            });

            // With no thumbnail nothing is loaded, and the avatar is cleared of what a recycled
            // view held.
            if (leader.photo != null && leader.photo.thumb != null)
                Picasso
                        .with(context)
                        .load(leader.photo.thumb)
                        .tag(context)
                        .placeholder(R.color.grey)
                        .into(holder.avatar);
            else {
                Picasso.with(context).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.color.grey);
            }
            holder.name.setText(leader.name);
            holder.city.setText(leader.city);
            // Separator and rank text are reset first and the rank branch below overrides them, so
            // a recycled top-three row does not carry its state into a plain row.
            holder.separator.setVisibility(View.VISIBLE);
            holder.separator.setLayoutParams(paramsDefault);
            holder.position.setText("");
            // Positions 1 to 3 get a medal drawable and a border twice the truncated density wide.
            // The separator is hidden under the first two and takes the paramsBottom margin under
            // the third.
            if (i == 1) {
                holder.separator.setVisibility(View.INVISIBLE);
                holder.avatar.setBorderWidth((int)density * 2);
                holder.avatar.setBorderColor(Color.parseColor("#ffcc14"));
                holder.position.setBackgroundResource(R.drawable.ic_gift_rate);
            } else if (i == 2) {
                holder.separator.setVisibility(View.INVISIBLE);
                holder.avatar.setBorderWidth((int)density * 2);
                holder.avatar.setBorderColor(Color.parseColor("#7391a0"));
                holder.position.setBackgroundResource(R.drawable.ic_gift_rate2);
            } else if (i == 3) {

                holder.avatar.setBorderWidth((int)density * 2);
                holder.avatar.setBorderColor(Color.parseColor("#e89443"));
                holder.position.setBackgroundResource(R.drawable.ic_gift_rate3);
                holder.separator.setLayoutParams(paramsBottom);
            } else {
                // Other ranks drop the border and the medal, since resource 0 clears the
                // background, and show the position as text, e.g. position 7 shows "7".
                holder.avatar.setBorderWidth(0);
                holder.position.setBackgroundResource(0);
                holder.position.setText(String.valueOf(i));
            }
            holder.count.setText(String.valueOf(leader.total));
        } else if (type == 1) {

            final ViewHolderCardTop holder = (ViewHolderCardTop) viewHolder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holderClicks != null) {

                        holderClicks.onClick(i);
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty list still shows a single header row.
        return leaders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;


    }
}
