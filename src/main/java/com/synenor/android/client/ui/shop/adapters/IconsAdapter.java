/*
 * Backs a RecyclerView of purchasable icon sets built from IconItem objects, with the same
 * append-only item list and single buy listener pattern as the coin list. Binding takes one of two
 * paths. Unknown items are shown locked with an unlock hint built from their click count, and the
 * buy button is disabled. Known items get a name, a looping crossfade through their icon images, a
 * price and an animated level bar. Each holder also spins its coin icon, sweeps a shine across the
 * row after its first layout, and pulses the buy button while it is enabled.
 */
package com.synenor.android.client.ui.shop.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.shop.items.IconItem;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class IconsAdapter extends RecyclerView.Adapter<IconsAdapter.IconsViewHolder> {
    /**
     * Used for inflation and for resolving drawables, strings and colour lists while binding.
     */
    private Context context;
    private List<IconItem> items;
    /**
     * May be null, in which case buy taps do nothing.
     */
    private OnBuyClickListener listener;

    public IconsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Appends without notifying the RecyclerView.
     */
    public void addItem(IconItem item) {
        items.add(item);
    }

    public IconItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public IconsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here because the RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_icon, parent, false);
        return new IconsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconsViewHolder holder, int position) {
        IconItem item = items.get(position);
        // Unknown items skip name, icons, price and level entirely and go straight to the locked
        // state.
        if (item.isUnknown()) {
            holder.setAsUnknown(item.getUnknownClicks());
        } else {
            // getNameId returns a string resource id, which setText resolves.
            holder.name.setText(item.getNameId());
            holder.setIcons(item.getIcons());
            holder.setPrice(item.getPrice());
            holder.setLevel(item.getLevel());
            holder.setDisabled(item.isDisabled());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class IconsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView coinIcon;
        TextView name;
        TextView levelPrice;
        LinearLayout levelPriceContainer;
        RelativeLayout levelContainer;
        ProgressBar levelProgress;
        TextView levelProgressValue;
        AppButton buy;
        ImageView shine;

        /**
         * Index of the icon currently shown, or about to be shown, within levelIcons, wrapping
         * back to 0 after the last one.
         */
        private int levelIconIndex;
        /**
         * Null until the first setIcons call, which is what marks a holder whose icon cycle has
         * not started yet.
         */
        private List<Integer> levelIcons;

        private AppAnimator buyAnimator;

        public IconsViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.level_icon);
            coinIcon = itemView.findViewById(R.id.coin_icon);
            name = itemView.findViewById(R.id.type_name);
            levelPrice = itemView.findViewById(R.id.level_price);
            levelPriceContainer = itemView.findViewById(R.id.level_price_container);
            levelContainer = itemView.findViewById(R.id.level_container);
            levelProgress = itemView.findViewById(R.id.level_progress);
            levelProgressValue = itemView.findViewById(R.id.level_progress_value);
            buy = itemView.findViewById(R.id.buy);
            shine = itemView.findViewById(R.id.shine);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The item is taken by current adapter position when the tap happens.
                        listener.onClick(items.get(getAdapterPosition()));
                    }
                }
            });
            // One infinite coin rotation per holder, started at creation and not restarted on
            // rebind.
            AppAnimator.create()
                    .addRotationY(coinIcon, 0, 360)
                    .withDuration(2000)
                    .withRepeatInfinite()
                    .start();

            // Deferred to the first layout so that the row and shine widths used as travel bounds
            // are known.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final AppAnimator animator = AppAnimator.create()
                            .addTranslationX(shine, 0 - shine.getWidth(), itemView.getWidth() + shine.getWidth())
                            .addAlpha(shine, 0, 1, 0)
                            .withDuration(2000)
                            .withStartDelay(3000)
                            .withAccelerateDecelerateInterpolator();
                    // The end callback starts the same animator again, so the shine keeps
                    // sweeping.
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animator.start();
                        }
                    });
                    animator.start();
                    // Self-removal ensures only one looping shine animator exists per holder.
                    itemView.removeOnLayoutChangeListener(this);
                }
            });
        }

        /**
         * Only the first call starts the cycle; later calls just replace the list that the running
         * callbacks read, so new ids show from the next swap on.
         */
        public void setIcons(List<Integer> ids) {
            boolean isInit = levelIcons == null;
            levelIcons = ids;
            if (isInit) {
                levelIconIndex = 0;
                // The list must be non-empty, because get(0) throws on an empty one.
                icon.setImageDrawable(ContextCompat.getDrawable(context, levelIcons.get(levelIconIndex)));
                YoYo.with(Techniques.FadeIn)
                        .duration(500)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                // Advances with wraparound, e.g. for three icons the index goes 0,
                                // 1, 2, 0.
                                levelIconIndex++;
                                if (levelIconIndex == levelIcons.size()) {
                                    levelIconIndex = 0;
                                }
                                // Both animations are scheduled from this callback. The fade-out
                                // runs from 1000 to 1500 ms and swaps the drawable while
                                // invisible, and the fade-in runs from 1500 to 2000 ms.
                                YoYo.with(Techniques.FadeOut)
                                        .delay(1000)
                                        .duration(500)
                                        .onEnd(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                if(context!=null) {
                                                    icon.setImageDrawable(ContextCompat.getDrawable(context, levelIcons.get(levelIconIndex)));
                                                }
                                            }
                                        })
                                        .playOn(icon);
                                // Passing this same callback as onEnd repeats the whole show,
                                // fade-out, swap and fade-in sequence indefinitely.
                                YoYo.with(Techniques.FadeIn)
                                        .delay(1500)
                                        .duration(500)
                                        .onEnd(this)
                                        .playOn(icon);
                            }
                        })
                        .playOn(icon);
            }
        }

        /**
         * The pulse animator is created once, started on each enable and cancelled on disable.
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

        /**
         * Shows the lock drawable and fills the unlock string with the click count in the price
         * label. It also hides the coin icon and level bar, and disables buying.
         */
        public void setAsUnknown(int unknownClicks) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
            name.setText(R.string.unknown_icon_name);
            coinIcon.setVisibility(View.GONE);
            levelContainer.setVisibility(View.GONE);
            levelPrice.setText(context.getString(R.string.unlock_text, unknownClicks));
            setDisabled(true);
        }

        /**
         * A zero price hides the price block; otherwise it is grouped in the default locale, e.g.
         * 2500 becomes "2,500".
         */
        public void setPrice(int price) {
            if (price == 0) {
                levelPriceContainer.setVisibility(View.GONE);
            } else {
                levelPrice.setText(NumberFormat.getInstance().format(price));
            }
        }

        /**
         * Each level is worth 100 progress units, so level 2 targets 200, reached from the bar's
         * current value over one second.
         */
        public void setLevel(int level) {
            final int progress = level * 100;
            // Skipping equal values avoids restarting the animation when a holder is rebound with
            // an unchanged level.
            if(progress!= levelProgress.getProgress()) {
                ValueAnimator animator = ValueAnimator.ofInt(levelProgress.getProgress(), progress);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofInt produces Integer animated values, so the cast holds.
                        int value = (Integer) animation.getAnimatedValue();
                        levelProgress.setProgress(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The target is compared rather than the animated value, so the finish
                        // colour applies once the bar has reached its maximum.
                        if (progress == levelProgress.getMax()) {

                            // setProgressTintList exists only from API 21, so older devices keep
                            // the default tint.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                levelProgress.setProgressTintList(ContextCompat.getColorStateList(context, R.color.color_shop_icons_progress_finish));
                            }
                        }
                    }
                });
                animator.setDuration(1000).start();
            }
            // The label shows the level over three, e.g. "2/3".
            levelProgressValue.setText(level + "/3");
        }
    }

    public interface OnBuyClickListener {
        void onClick(IconItem item);
    }
}
