/*
 * Feeds ability rows to a RecyclerView. Each bind fills a holder with the item's background, icon,
 * texts, a locale-formatted price, the buy state and the count. A buy click looks up the item at
 * the row's position at click time and passes it to the OnBuyClickListener. Each holder owns three
 * AppAnimators: the coin spin, started in its constructor; the buy pulse, created the first time
 * the row is enabled; and the shine sweep, created on the row's first layout. The adapter cancels
 * the coin and shine animators when a row detaches and restarts them when it reattaches.
 */
package com.synenor.android.client.ui.shop.adapters;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.game.listeners.CancelableAnimatorListener;
import com.synenor.android.client.ui.shop.items.AbilityItem;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AbilitiesAdapter extends RecyclerView.Adapter<AbilitiesAdapter.AbilitiesViewHolder> {

    private Context context;
    private List<AbilityItem> items;
    private OnBuyClickListener listener;

    public AbilitiesAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Only appends the item; the RecyclerView is not notified, so the new row appears only after a
     * notify call or a fresh layout.
     */
    public void addItem(AbilityItem item) {
        this.items.add(item);
    }

    public AbilityItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AbilitiesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_shop_ability, parent, false);
        return new AbilitiesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AbilitiesViewHolder holder, int position) {
        AbilityItem itemModel = items.get(position);

        holder.container.setBackground(ContextCompat.getDrawable(context, itemModel.getBackgroundId()));
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, itemModel.getIconId()));
        holder.name.setText(itemModel.getNameId());
        holder.description.setText(itemModel.getDescriptionId());
        // Uses grouping from the default locale; for example, 1500 becomes "1,500" with US
        // settings.
        holder.price.setText(NumberFormat.getInstance().format(itemModel.getPrice()));
        holder.setDisabled(itemModel.isDisabled());
        // The count animation flag is cleared right after the bind reads it, so the Tada effect
        // plays once; a later rebind of the same item just shows the number.
        holder.setCount(itemModel.getCount(), itemModel.isCountAnimation());
        itemModel.setCountAnimation(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row can leave and come back from the cache without a rebind, so its endless animations
     * stop on detach and start again on attach; the shine exists only after the first layout.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull AbilitiesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.coinAnimator.start();
        if (holder.shineAnimator != null) {
            holder.shineAnimator.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AbilitiesViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.coinAnimator.cancel();
        if (holder.shineAnimator != null) {
            holder.shineAnimator.cancel();
        }
    }

    public interface OnBuyClickListener {
        void onClick(AbilityItem itemModel);
    }

    public class AbilitiesViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout container;
        ImageView icon;
        ImageView coinIcon;
        TextView name;
        TextView price;
        TextView description;
        TextView count;
        AppButton buy;
        ImageView shine;

        /**
         * Null until the row is first bound as enabled; after that the same animator is restarted
         * or cancelled.
         */
        private AppAnimator buyAnimator;
        private AppAnimator coinAnimator;
        private AppAnimator shineAnimator;

        public AbilitiesViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            icon = itemView.findViewById(R.id.ability_icon);
            coinIcon = itemView.findViewById(R.id.ability_coin_icon);
            name = itemView.findViewById(R.id.ability_name);
            price = itemView.findViewById(R.id.ability_price);
            description = itemView.findViewById(R.id.ability_description);
            count = itemView.findViewById(R.id.ability_count);
            buy = itemView.findViewById(R.id.buy);
            shine = itemView.findViewById(R.id.shine);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so the item matches the row's current
                    // position after recycling; a row being laid out or removed has none.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(items.get(getAdapterPosition()));
                    }
                }
            });

            // The coin spins while the row is attached, whatever item is bound.
            coinAnimator = AppAnimator.create()
                    .addRotationY(coinIcon, 0, 360)
                    .withDuration(2000)
                    .withRepeatInfinite()
                    .start();

            // The shine and row widths are zero before layout, so the sweep is built at the first
            // layout. With a 50-wide shine in a 400-wide row, it travels from -50 to 450, starting
            // and ending fully outside the row. The listener removes itself so each holder builds
            // only one shine animator.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final AppAnimator animator = AppAnimator.create()
                            .addTranslationX(shine, 0 - shine.getWidth(), itemView.getWidth() + shine.getWidth())
                            .addAlpha(shine, 0, 1, 0)
                            .withDuration(2000)
                            .withStartDelay(3000)
                            .withAccelerateDecelerateInterpolator();

                    // Restarting when a sweep finishes, not when it is cancelled, repeats it with
                    // the 3000 ms start delay each time, so there is a pause between sweeps.
                    animator.addListener(new CancelableAnimatorListener() {
                        @Override
                        public void onAnimationFinish(Animator animation) {
                            animator.start();
                        }
                    });
                    animator.start();
                    // Stored only after it starts, which is why the attach and detach handlers
                    // check it for null.
                    shineAnimator = animator;
                    itemView.removeOnLayoutChangeListener(this);
                }
            });
        }

        /**
         * A disabled row cancels its pulse. An enabled row creates the pulse once and starts it
         * again on each bind.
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
                            .addScale(buy, 0.9f, 1f, 0.9f)
                            .withDuration(1000)
                            .withRepeatInfinite();
                }
                buyAnimator.start();
            }
        }

        /**
         * With the animation flag set, the count plays a 100 ms Tada each time this is called.
         */
        public void setCount(int amount, boolean animation) {
            count.setText(String.valueOf(amount));

            if (animation) {
                YoYo.with(Techniques.Tada)
                        .duration(100)
                        .playOn(count);
            }
        }
    }
}
