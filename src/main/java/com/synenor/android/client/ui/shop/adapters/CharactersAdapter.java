/*
 * Feeds character rows to a RecyclerView. Each bind shows the character's image and
 * locale-formatted price, then picks one of three button states. A used character shows "used" in
 * green with the button disabled, and its image hops once. A bought character shows "use" in blue.
 * Any other character shows "buy" in orange. The bought and other states are disabled only when
 * buying is disabled for that item. The disabled image covers characters that are neither bought
 * nor used. Each holder's coin spins while its row is attached, and buy clicks resolve the item at
 * the row's position at click time.
 */
package com.synenor.android.client.ui.shop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.shop.items.CharacterItem;
import com.synenor.android.client.utils.AppAnimator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CharactersAdapter extends RecyclerView.Adapter<CharactersAdapter.CharactersViewHolder> {

    private Context context;
    private List<CharacterItem> items;
    private OnBuyClickListener listener;

    public CharactersAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Appends the items without notifying the RecyclerView, so the caller must trigger a notify or
     * relayout.
     */
    public void addItems(List<CharacterItem> items) {
        this.items.addAll(items);
    }

    public CharacterItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CharactersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_shop_character, parent, false);
        return new CharactersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CharactersViewHolder holder, int position) {
        CharacterItem itemModel = getItem(position);
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, itemModel.getCharacter().getDrawableId()));
        holder.price.setText(NumberFormat.getInstance().format(itemModel.getCharacter().getPrice()));

        // A used character can never be bought or used again from this row, so its button is
        // always disabled, whatever isBuyDisabled says.
        holder.setDisabled(itemModel.isUsed() || itemModel.isBuyDisabled());

        if (itemModel.isUsed()) {
            holder.buy.setText(R.string.used);

            // Plays a one-shot hop: up by 20, back, up by 10, back, then it stays at 0 for the
            // remaining keyframes of the 1000 ms run. It replays every time a used row is bound.
            AppAnimator.create()
                    .addTranslationY(holder.image,
                            0, -20, 0, -10, 0, 0, 0)
                    .withDuration(1000)
                    .start();

            holder.buy.setColorType(AppButton.ColorType.GREEN);
        } else if (itemModel.isBought()) {
            holder.buy.setText(R.string.use);

            holder.buy.setColorType(AppButton.ColorType.BLUE);
        } else {
            holder.buy.setText(R.string.buy);
            holder.buy.setColorType(AppButton.ColorType.ORANGE);
        }

        // The disabled image is hidden for owned characters (bought or used) and shown for all
        // others.
        if (itemModel.isBought() || itemModel.isUsed()) {
            holder.disabled.setVisibility(View.GONE);
        } else {
            holder.disabled.setVisibility(View.VISIBLE);
        }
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
    public void onViewAttachedToWindow(@NonNull CharactersViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.coinAnimator.start();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CharactersViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.coinAnimator.cancel();
    }

    public interface OnBuyClickListener {
        void onClick(CharacterItem itemModel);
    }

    public class CharactersViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView disabled;
        TextView price;
        ImageView coinIcon;
        AppButton buy;

        /**
         * Created lazily the first time the row is enabled and reused afterwards, so rebinding
         * does not stack pulse animators.
         */
        private AppAnimator buyAnimator;
        private AppAnimator coinAnimator;

        public CharactersViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            disabled = itemView.findViewById(R.id.disabled);
            price = itemView.findViewById(R.id.price);
            coinIcon = itemView.findViewById(R.id.coin_icon);
            buy = itemView.findViewById(R.id.buy);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so a recycled holder reports its
                    // current item; a row being laid out or removed has none.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(getItem(getAdapterPosition()));
                    }
                }
            });

            // Started here so the coin spins from creation; the adapter's attach and detach
            // handlers restart and cancel it afterwards.
            coinAnimator = AppAnimator.create()
                    .addRotationY(coinIcon, 0, 360)
                    .withDuration(2000)
                    .withRepeatInfinite()
                    .start();
        }

        /**
         * Disabling cancels the scale pulse if it exists. Enabling builds the pulse once (0.9 to 1
         * and back over 1000 ms, repeating) and starts it on each bind.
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
    }
}
