/*
 * Lists statistic items in a RecyclerView. Each row is a header with an icon and a title above an
 * expandable panel that holds the item's own prebuilt view. Every panel joins one collection that
 * lets only one stay open. Expanded state lives in the items: the panel listener writes it and
 * binding reads it back. addItem only appends and sends no change notification.
 */
package com.synenor.android.client.ui.statistics.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection;
import com.synenor.android.R;
import com.synenor.android.client.ui.statistics.items.StatisticItem;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.StatisticViewHolder> {

    private Context context;
    private List<StatisticItem> items;
    private ExpansionLayoutCollection expansionLayoutCollection;

    public StatisticsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        expansionLayoutCollection = new ExpansionLayoutCollection();
        // Opening one panel collapses any other panel registered in this collection.
        expansionLayoutCollection.openOnlyOne(true);
    }

    public void addItem(StatisticItem item) {
        this.items.add(item);
    }

    public class StatisticViewHolder extends RecyclerView.ViewHolder {

        ImageView headerIcon;
        TextView headerTitle;
        ExpansionLayout expansionLayout;

        public StatisticViewHolder(@NonNull View itemView) {
            super(itemView);
            headerIcon = itemView.findViewById(R.id.header_icon);
            headerTitle = itemView.findViewById(R.id.header_title);
            expansionLayout = itemView.findViewById(R.id.expansion_layout);
            // Each holder's panel is registered once, when the holder is created, not on every
            // bind.
            expansionLayoutCollection.add(expansionLayout);
            // The panel's state is kept in the item it shows, so it follows the item when the
            // holder is recycled.
            expansionLayout.addListener(new ExpansionLayout.Listener() {
                @Override
                public void onExpansionChanged(ExpansionLayout layout, boolean expanded) {
                    // NO_POSITION means the holder is not bound to an item at the moment, so there
                    // is no item to update.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        items.get(position).setExpanded(expanded);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public StatisticViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_statistic, viewGroup, false);

        return new StatisticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatisticViewHolder holder, int position) {
        StatisticItem item = items.get(position);

        holder.headerIcon.setImageDrawable(ContextCompat.getDrawable(context, item.getHeaderDrawableId()));
        holder.headerTitle.setText(item.getHeaderTitleId());

        // A recycled holder gives up the content of the item it showed before and takes this
        // item's content, which may still sit in another holder's panel.
        if(holder.expansionLayout.getChildAt(0) != item.getView()) {
            holder.expansionLayout.removeAllViews();
            // A view can have only one parent, so it must be detached from the panel that still
            // holds it before addView.
            if(item.getView().getParent() != null) {
                ((ViewGroup) item.getView().getParent()).removeView(item.getView());
            }
            holder.expansionLayout.addView(item.getView());
        }

        if(item.isExpanded()) {
            // Passing false expands the panel without animation, so the item's state shows at
            // once.
            holder.expansionLayout.expand(false);
        } else {
            // Collapsing without animation as well, so a recycled holder that was open does not
            // show a closing motion.
            holder.expansionLayout.collapse(false);
        }


        // Stripes follow the adapter position: row 0 gets the even color, row 1 the odd color, row
        // 2 the even color again.
        int bgColor = position % 2 == 0 ? R.color.color_statistics_even : R.color.color_statistics_odd;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, bgColor));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
