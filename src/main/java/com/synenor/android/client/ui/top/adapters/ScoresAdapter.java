/*
 * Binds a leaderboard list in a RecyclerView where every row uses one layout that shows either a
 * score card or a loading spinner. ScoreItem rows fill in rank, name, value, character image and
 * an optional profile picture. LoadingItem rows hide the details and show the progress bar.
 * addItems appends at the end and removeLastItem removes the tail, each notifying only the changed
 * range so the other rows are not rebound. Holders are recycled, so every bind resets the
 * visibility, colours and typeface it uses.
 */
package com.synenor.android.client.ui.top.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.synenor.android.R;
import com.synenor.android.client.ui.top.items.LeaderboardType;
import com.synenor.android.client.ui.top.items.LoadingItem;
import com.synenor.android.client.ui.top.items.ScoreItem;
import com.synenor.android.client.ui.top.items.TopScoreItem;

import java.util.ArrayList;
import java.util.List;

public class ScoresAdapter extends RecyclerView.Adapter<ScoresAdapter.ScoreViewHolder> {
    private Context context;
    /**
     * Chooses the value caption: "score" for CLICKS and "speed" for any other type.
     */
    private LeaderboardType type;
    private List<TopScoreItem> items;

    public ScoresAdapter(Context context, LeaderboardType type) {
        this.context = context;
        this.type = type;
        this.items = new ArrayList<>();
    }

    public void addItems(List<TopScoreItem> items) {
        // Recorded before addAll so the insert notice points at the new rows; 20 existing items
        // plus 10 new ones gives positions 20 to 29.
        int positionStart = this.items.size();

        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    public void removeLastItem() {
        // The list must not be empty; with no items the index is -1 and remove(int) throws
        // IndexOutOfBoundsException.
        int lastIndex = items.size() - 1;

        items.remove(lastIndex);
        notifyItemRemoved(lastIndex);
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_score, parent, false);

        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        TopScoreItem item = items.get(position);

        if (item instanceof ScoreItem) {
            // initView comes first so a recycled holder that last showed a loading row switches
            // back to details and gets its striped background.
            holder.initView(false);

            ScoreItem scoreItem = (ScoreItem) item;

            holder.position.setText(String.format("#%d", scoreItem.getPosition()));
            holder.name.setText(scoreItem.getName());
            if (type == LeaderboardType.CLICKS) {
                holder.valueTitle.setText(String.format("%s:", context.getString(R.string.score)));
            } else {
                holder.valueTitle.setText(String.format("%s:", context.getString(R.string.speed)));
            }
            holder.value.setText(String.valueOf(scoreItem.getValue()));
            holder.character.setImageDrawable(ContextCompat
                    .getDrawable(context, scoreItem.getCharacter().getDrawableId()));
            // Visibility is set in both branches so a recycled holder does not keep showing a
            // previous player's picture slot.
            if (scoreItem.getFacebookPicture() != null) {
                holder.picture.setVisibility(View.VISIBLE);
                Glide.with(context).load(scoreItem.getFacebookPicture()).circleCrop().into(holder.picture);
            } else {
                holder.picture.setVisibility(View.GONE);
            }
            // The player's own row uses the accent colour, not the medal colours below, and is
            // never bold.
            if (scoreItem.isUser()) {
                // Rebuilding the typeface as NORMAL clears any bold left by a holder that last
                // showed a top-three row.
                holder.position.setTypeface(Typeface.create(holder.position.getTypeface(), Typeface.NORMAL));
                holder.position.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.value.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.valueTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                // Ranks 1, 2 and 3 get their own colour and bold text; every other rank is plain.
                // All colours are set here because the holder may last have shown the player's
                // accent-coloured row.
                boolean bold = false;

                if (scoreItem.getPosition() == 1) {
                    holder.position.setTextColor(ContextCompat
                            .getColor(context, R.color.color_top_scores_first));
                    bold = true;
                } else if (scoreItem.getPosition() == 2) {
                    holder.position.setTextColor(ContextCompat
                            .getColor(context, R.color.color_top_scores_second));
                    bold = true;
                } else if (scoreItem.getPosition() == 3) {
                    holder.position.setTextColor(ContextCompat
                            .getColor(context, R.color.color_top_scores_third));
                    bold = true;
                } else {
                    holder.position.setTextColor(ContextCompat.getColor(context, R.color.color_top_scores_text));
                }

                holder.position.setTypeface(Typeface.create(holder.position.getTypeface(),
                        bold ? Typeface.BOLD : Typeface.NORMAL));
                holder.name.setTextColor(Color.WHITE);
                holder.value.setTextColor(Color.WHITE);
                holder.valueTitle.setTextColor(Color.WHITE);
            }
        } else if (item instanceof LoadingItem) {
            holder.initView(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class so initView can use the adapter's context for colours.
     */
    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ConstraintLayout scoreDetails;
        ImageView character;
        ImageView picture;
        TextView position;
        TextView name;
        TextView value;
        TextView valueTitle;
        ProgressBar loading;

        public ScoreViewHolder(View v) {
            super(v);

            card = v.findViewById(R.id.card);
            scoreDetails = v.findViewById(R.id.score_details);
            character = v.findViewById(R.id.character);
            picture = v.findViewById(R.id.picture);
            position = v.findViewById(R.id.position);
            name = v.findViewById(R.id.name);
            valueTitle = v.findViewById(R.id.value_title);
            value = v.findViewById(R.id.value);
            loading = v.findViewById(R.id.loading);
        }

        /**
         * Loading rows get a transparent card. Score rows alternate by adapter position, so
         * positions 0, 2 and 4 use color_top_even and positions 1, 3 and 5 use color_top_odd.
         */
        private void initView(boolean loadingItem) {
            int backgroundColor;

            if (loadingItem) {
                scoreDetails.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                backgroundColor = android.R.color.transparent;
            } else {
                scoreDetails.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                backgroundColor = getAdapterPosition() % 2 == 0 ? R.color.color_top_even : R.color.color_top_odd;
            }

            card.setCardBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
    }
}
