/*
 * Shows purchasable coin packs and other wallet entries as cards, one per Wallet item. getView
 * reuses each card's ViewHolder, fills image, title, price and an optional bonus, and styles the
 * button by whether the item carries payment info. A tap on either the card or its button reports
 * the position to one shared OnButtonClickItemListener, if one is set.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.raldevan.android.Fragment.model.Wallet;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.TypefaceUtil;

public class WalletAdapter extends ArrayAdapter<Wallet> {

    public static final String TAG = "WalletAdapter";
    private LayoutInflater inflater;
    /**
     * Optional. While it is null, taps on cards and buttons do nothing.
     */
    private OnButtonClickItemListener onButtonClickItemListener;

    public WalletAdapter(Context context, List<Wallet> menuModel) {
        // The layout id given here is only ArrayAdapter's default; getView inflates the same card
        // layout itself.
        super(context, R.layout.item_wallet_card, menuModel);
        inflater = LayoutInflater.from(context);
    }


    public void setOnButtonClickItemListener(OnButtonClickItemListener onButtonClickItemListener) {
        this.onButtonClickItemListener = onButtonClickItemListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Lookups and fonts run once per inflated card. Recycled cards reuse the holder kept in
        // the view's tag.
        if (convertView == null) {
            convertView =inflater.inflate(R.layout.item_wallet_card, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.buy = (Button) convertView.findViewById(R.id.buy);
            viewHolder.card = convertView;
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.bonus = (TextView) convertView.findViewById(R.id.bonus);

            TypefaceUtil.setTypeFace(getContext(), viewHolder.price, "Roboto-Regular.ttf");
            TypefaceUtil.setTypeFace(getContext(), viewHolder.bonus, "Roboto-Regular.ttf");

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        Wallet model = getItem(position);

        viewHolder.image.setImageResource(model.image);
        viewHolder.title.setText(model.name);
        viewHolder.price.setText(model.price);

        // INVISIBLE rather than GONE keeps the bonus line's space, so cards with and without a
        // bonus keep the same layout.
        if (!TextUtils.isEmpty(model.bonus))
        {
            viewHolder.bonus.setText(model.bonus);
            viewHolder.bonus.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.bonus.setVisibility(View.INVISIBLE);
        }

        // Items with payment info are purchasable; the rest lead to earning coins
        if (model.infoPay != null)
        {
            viewHolder.buy.setText(R.string.buy);
            viewHolder.buy.setBackgroundResource(R.drawable.btn_wallet);
        }
        else
        {
            viewHolder.buy.setText(R.string.earnCoins);
            viewHolder.buy.setBackgroundResource(R.drawable.btn_wallet_2);
        }


        // Listeners are reassigned on every bind because position is captured. A recycled card
        // therefore reports its current position, not the one it first showed.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onButtonClickItemListener != null)
                    onButtonClickItemListener.onItemClick(position);
            }
        });


        // The button reports the same event as the card, so the listener cannot tell which of them
        // was tapped.
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onButtonClickItemListener != null)
                    onButtonClickItemListener.onItemClick(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        View card;
        ImageView image;
        Button buy;
        TextView price;
        TextView title;
        TextView bonus;
    }

    public interface OnButtonClickItemListener {
        /**
         * Receives the adapter position of the tapped card.
         */
        void onItemClick(int postion);
    }
}
