/*
 * Binds a list of achievement items into RecyclerView rows that show a title, a description, an
 * animated progress bar, coin and ability rewards and a collect button. The caller supplies the
 * list through setItems before the adapter is used, since every count and bind reads it directly.
 * Collect taps reach the caller through AchievementListener with the item and its position. Each
 * row holder owns two looping animations: a spinning coin tied to attach and detach, and a pulsing
 * collect button that runs only while the item is complete.
 */
package com.synenor.android.client.ui.achievements.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.achievements.items.AchievementItem;
import com.synenor.android.client.ui.achievements.items.AchievementReward;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.List;

public class AchievementsAdapter extends RecyclerView.Adapter<AchievementsAdapter.AchievementsViewHolder> {

    private Context context;
    private List<AchievementItem> items;
    private AchievementListener listener;

    public AchievementsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the entry in place without notifying the RecyclerView, so the caller must call
     * notifyItemChanged or similar for the row to redraw.
     */
    public void updateItem(int position, AchievementItem item) {
        items.set(position, item);
    }

    /**
     * Keeps the caller's list itself and triggers no notify, so later edits to that list are seen
     * by the adapter.
     */
    public void setItems(List<AchievementItem> items) {
        this.items = items;
    }

    public void setListener(AchievementListener listener) {
        this.listener = listener;
    }

    @Override
    public AchievementsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AchievementsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_achievement, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AchievementsViewHolder holder, int position) {
        AchievementItem item = items.get(position);

        holder.description.setText(item.getDescription());

        holder.setReward(item.getReward());

        if (item.getTitle() == null) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }

        if (item.isProgressHidden()) {
            holder.valueContainer.setVisibility(View.GONE);
        } else {
            holder.valueContainer.setVisibility(View.VISIBLE);

            // Set progress
            holder.progress.setMax(item.getMaxValue() - item.getMinValue());

            // Reaching or passing max shows the done text in the done color. Below max the raw
            // value is shown in white, and the color is set again here because a recycled row may
            // still carry the done color.
            if (item.getValue()>= item.getMaxValue()) {
                holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_achievement_done));
                holder.value.setText(R.string.done);
            } else {
                holder.value.setTextColor(Color.WHITE);
                holder.value.setText(String.valueOf(item.getValue()));
            }

            holder.setProgress(item.getValue() - item.getMinValue());
        }

        // Collect is enabled only once value reaches max, and this check also runs when the
        // progress view is hidden.
        holder.setDisabled(item.getValue()<item.getMaxValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row can leave and come back from the cache without a rebind, so its coin stops spinning on
     * detach and starts again on attach.
     */
    @Override
    public void onViewAttachedToWindow(AchievementsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.coinAnimator.start();
    }

    @Override
    public void onViewDetachedFromWindow(AchievementsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.coinAnimator.cancel();
    }

    /**
     * Receives collect taps with the item at the holder's current adapter position.
     */
    public interface AchievementListener {

        void onCollectClicked(AchievementItem item, int position);
    }

    public class AchievementsViewHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView title;
        RelativeLayout valueContainer;
        ProgressBar progress;
        TextView value;
        ImageView coinIcon;
        TextView coins;
        LinearLayout abilitiesContainer;
        LinearLayout slowMotionContainer;
        LinearLayout goldenSquareContainer;
        LinearLayout extraTimeContainer;
        TextView slowMotion;
        TextView goldenSquare;
        TextView extraTime;
        AppButton collect;

        /**
         * Created lazily on the first enabled bind and then kept for every later item this holder
         * shows.
         */
        private AppAnimator collectAnimator;
        private AppAnimator coinAnimator;

        public AchievementsViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
            valueContainer = v.findViewById(R.id.value_container);
            progress = v.findViewById(R.id.progress);
            value = v.findViewById(R.id.progress_value);
            coinIcon = v.findViewById(R.id.coin_icon);
            coins = v.findViewById(R.id.coins);
            abilitiesContainer = v.findViewById(R.id.abilities_container);
            slowMotionContainer = v.findViewById(R.id.slow_motion_container);
            goldenSquareContainer = v.findViewById(R.id.golden_square_container);
            extraTimeContainer = v.findViewById(R.id.extra_time_container);
            slowMotion = v.findViewById(R.id.slow_motion);
            goldenSquare = v.findViewById(R.id.golden_square);
            extraTime = v.findViewById(R.id.extra_time);
            collect = v.findViewById(R.id.collect);

            // The coin spins while the row is attached, whatever item is bound.
            coinAnimator = AppAnimator.create().addRotationY(coinIcon, 0, 360).withDuration(2000).withRepeatInfinite().start();

            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() may be NO_POSITION while the layout is changing, and
                    // then the tap is ignored.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Reads the item from the current list at the live position, so it
                        // reflects updateItem replacements made since the bind.
                        listener.onCollectClicked(items.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

        public void setDisabled(boolean disabled) {
            collect.setEnabled(!disabled);

            if (disabled) {
                if (collectAnimator != null) {
                    collectAnimator.cancel();
                }
            } else {
                if (collectAnimator == null) {
                    // Built once and reused, so repeated binds restart the same animation instead
                    // of stacking new ones.
                    collectAnimator = AppAnimator.create().addScale(collect, 0.9f, 1f, 0.9f).withDuration(1000).withRepeatInfinite();
                }
                collectAnimator.start();
            }
        }

        public void setProgress(int target) {
            // Each call starts a new animation from 0, so every bind replays the fill. The target
            // is clamped to the bar's max, so with max 40 a target of 55 animates to 40.
            ValueAnimator animator = ValueAnimator.ofInt(0, Math.min(progress.getMax(), target));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progressValue = (int) animation.getAnimatedValue();
                    progress.setProgress(progressValue);
                }
            });
            animator.setDuration(1000).start();
        }

        /**
         * isAbilitiesEmpty decides whether the abilities block appears at all, while the coin
         * amount is always set.
         */
        public void setReward(AchievementReward reward) {

            // Uses the default locale's grouping, so 1500 appears as 1,500 in an English locale.
            coins.setText(NumberFormat.getInstance().format(reward.getCoins()));

            if (!reward.isAbilitiesEmpty()) {
                abilitiesContainer.setVisibility(View.VISIBLE);

                // All three ability rows are hidden first because a recycled holder may still show
                // rows from its previous item; only non-zero amounts are then shown again.
                slowMotionContainer.setVisibility(View.GONE);
                goldenSquareContainer.setVisibility(View.GONE);
                extraTimeContainer.setVisibility(View.GONE);

                if (reward.getSlowMotion() != 0) {
                    slowMotionContainer.setVisibility(View.VISIBLE);
                    slowMotion.setText(String.valueOf(reward.getSlowMotion()));
                }

                if (reward.getGoldenSquare() != 0) {
                    goldenSquareContainer.setVisibility(View.VISIBLE);
                    goldenSquare.setText(String.valueOf(reward.getGoldenSquare()));
                }

                if (reward.getExtraTime() != 0) {
                    extraTimeContainer.setVisibility(View.VISIBLE);
                    extraTime.setText(String.valueOf(reward.getExtraTime()));
                }

            } else {
                abilitiesContainer.setVisibility(View.GONE);
            }
        }
    }
}
