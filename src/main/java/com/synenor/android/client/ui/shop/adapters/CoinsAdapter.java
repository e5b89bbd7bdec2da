/*
 * Backs a RecyclerView of coin deals whose rows are inflated from a layout and filled from
 * CoinItem objects held in an internal list. Items are appended with addItem, and no change
 * notification is sent from here. A tap on a row's buy button goes to the single registered
 * listener along with the item at the row's current position. Each view holder starts a looping
 * coin spin when it is created, and a repeating shine sweep on its first layout. Its buy button
 * pulses while enabled, and the pulse is cancelled when the button is disabled.
 */
package com.synenor.android.client.ui.shop.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.shop.items.CoinItem;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CoinsAdapter extends RecyclerView.Adapter<CoinsAdapter.CoinsViewHolder> {
    /**
     * Used to inflate rows and to resolve the icon drawable and name string resources of each
     * item.
     */
    private Context context;
    /**
     * Backing list indexed directly by adapter position, so its order is the on-screen order.
     */
    private List<CoinItem> items;
    /**
     * May be null, and buy taps are ignored until one is set.
     */
    private OnBuyClickListener listener;

    public CoinsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
     */
    public CoinItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Only appends, so the caller has to notify the RecyclerView before the new row appears.
     */
    public void addItem(CoinItem item) {
        items.add(item);
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CoinsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_coin, parent, false);
        return new CoinsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CoinsViewHolder holder, int position) {
        CoinItem item = items.get(position);
        holder.dealIcon.setImageDrawable(ContextCompat.getDrawable(context, item.getIconId()));
        holder.dealName.setText(context.getString(item.getNameId()));
        // Both branches set visibility because holders are recycled, and a previous bind may have
        // hidden the label.
        if (item.getPrice() == null) {
            holder.dealPrice.setVisibility(View.GONE);
        } else {
            holder.dealPrice.setVisibility(View.VISIBLE);
            holder.dealPrice.setText(item.getPrice());
        }
        // Zero coins hides the whole coins block; otherwise the count is grouped in the default
        // locale, e.g. 1500 becomes "+1,500" in English.
        if (item.getCoins() == 0) {
            holder.coinsContainer.setVisibility(View.GONE);
        } else {
            holder.coinsContainer.setVisibility(View.VISIBLE);
            holder.coins.setText("+" + NumberFormat.getInstance().format(item.getCoins()));
        }
        // Spinner and buy button are mutually exclusive, so a loading item cannot be tapped again.
        holder.loading.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
        holder.buy.setVisibility(item.isLoading() ? View.GONE : View.VISIBLE);
        holder.buy.setText(item.getBuyText());
        // Besides enabling the button, this starts or cancels its pulse animation.
        holder.setDisabled(item.isDisabled());
        if(item.isPending()){
            holder.buy.setColorType(AppButton.ColorType.ORANGE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class so the click handler can read the adapter's items and listener.
     */
    public class CoinsViewHolder extends RecyclerView.ViewHolder {
        ImageView dealIcon;
        TextView dealName;
        TextView dealPrice;
        LinearLayout coinsContainer;
        ImageView coinIcon;
        TextView coins;
        AppButton buy;
        ProgressBar loading;
        ImageView shine;

        /**
         * Created lazily on the first enable and reused afterwards, so repeated binds do not build
         * new animators.
         */
        private AppAnimator buyAnimator;

        public CoinsViewHolder(@NonNull View itemView) {
            super(itemView);
            dealIcon = itemView.findViewById(R.id.deal_icon);
            dealName = itemView.findViewById(R.id.deal_name);
            dealPrice = itemView.findViewById(R.id.deal_price);
            coinsContainer = itemView.findViewById(R.id.coins_container);
            coinIcon = itemView.findViewById(R.id.coin_icon);
            coins = itemView.findViewById(R.id.coins);
            buy = itemView.findViewById(R.id.buy);
            loading = itemView.findViewById(R.id.loading);
            shine = itemView.findViewById(R.id.shine);

            // The item is looked up at tap time from the holder's current adapter position, not
            // captured at bind.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(items.get(getAdapterPosition()));
                    }
                }
            });
            // Started once per holder and repeated forever, independent of which item is bound.
            AppAnimator.create()
                    .addRotationY(coinIcon, 0, 360)
                    .withDuration(2000)
                    .withRepeatInfinite()
                    .start();

            // Widths are zero until the row is laid out, so the sweep is built here; with a 40 px
            // shine on a 1000 px row it travels from -40 to 1040 while fading in and out.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final AppAnimator animator = AppAnimator.create()
                            .addTranslationX(shine, 0 - shine.getWidth(), itemView.getWidth() + shine.getWidth())
                            .addAlpha(shine, 0, 1, 0)
                            .withDuration(2000)
                            .withStartDelay(3000)
                            .withAccelerateDecelerateInterpolator();
                    // Restarting from the end callback makes the sweep loop after each 2000 ms
                    // pass.
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animator.start();
                        }
                    });
                    animator.start();
                    // Removing the listener keeps later layout passes from stacking more looping
                    // animators on the same shine view.
                    itemView.removeOnLayoutChangeListener(this);
                }
            });
        }

        /**
         * The pulse scales the button 0.9 to 1 to 0.9 over one second and repeats.
         */
        public void setDisabled(boolean disabled) {
            buy.setEnabled(!disabled);
            if (disabled) {
                if (buyAnimator != null) {
                    buyAnimator.cancel();
                }
            } else {
                if (buyAnimator == null) {
                    buyAnimator = AppAnimator.create()
                            .addScale(buy, 0.9f, 1, 0.9f)
                            .withDuration(1000)
                            .withRepeatInfinite();
                }
                buyAnimator.start();
            }
        }
    }

    public interface OnBuyClickListener {
        void onClick(CoinItem item);
    }
}
