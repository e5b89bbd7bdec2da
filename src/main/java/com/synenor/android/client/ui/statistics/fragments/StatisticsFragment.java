/*
 * Shows the statistics screen: it loads the overall totals from local storage and, once they
 * arrive, fills a RecyclerView with six collapsible statistic sections, each pairing a header icon
 * and title with its own chart view. A back button pops this fragment off the parent back stack. A
 * delete button asks for confirmation in a dialog, deletes every stored game and then pops back as
 * well. Both the load and the delete run as asynchronous tasks whose results come back through
 * listeners, so the list stays empty until the totals load succeeds.
 */
package com.synenor.android.client.ui.statistics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.statistics.adapters.StatisticsAdapter;
import com.synenor.android.client.ui.statistics.dialogs.DeleteStatisticsDialog;
import com.synenor.android.client.ui.statistics.items.StatisticItem;
import com.synenor.android.client.ui.statistics.views.ClicksSpeedStatisticsView;
import com.synenor.android.client.ui.statistics.views.FinishTypeStatisticsView;
import com.synenor.android.client.ui.statistics.views.GeneralStatisticsView;
import com.synenor.android.client.ui.statistics.views.MissesStatisticsView;
import com.synenor.android.client.ui.statistics.views.ScoresStatisticsView;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.TotalDetails;

/**
 * The three view fields stay null until onActivityCreated assigns them, so nothing may touch them
 * earlier.
 */
public class StatisticsFragment extends BaseFragment {
    private ImageButton back;
    private ImageButton delete;
    private RecyclerView statisticsDetails;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so the layout returned there must
        // already contain these ids.
        back = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        statisticsDetails = findViewById(R.id.statistics_details);

        // The totals are passed to the general, clicks, speed and scores views, while the misses
        // and finish-type views are built from the context alone.
        Facade.getInstance().local().getTotalDetails(getContext()).execute(new ExecutionTaskListener<TotalDetails>() {
            @Override
            public void onSucceed(TotalDetails value) {
                // Sections appear in the order they are added. Only the general section is set
                // expanded; the rest keep the item's default of collapsed.
                StatisticsAdapter adapter = new StatisticsAdapter(getContext());

                // General data
                StatisticItem item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_user);
                item.setHeaderTitleId(R.string.general);
                item.setView(new GeneralStatisticsView(getContext(), value));
                item.setExpanded(true);
                adapter.addItem(item);

                // Clicks chart
                item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_line_chart);
                item.setHeaderTitleId(R.string.clicks);
                // The same view class serves both line charts: true plots clicks per game here,
                // and false below plots speed.
                item.setView(new ClicksSpeedStatisticsView(getContext(), value, true));
                adapter.addItem(item);

                // Speed chart
                item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_line_chart);
                item.setHeaderTitleId(R.string.speed);
                item.setView(new ClicksSpeedStatisticsView(getContext(), value, false));
                adapter.addItem(item);

                // Missed clicks total
                item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_pie_chart);
                item.setHeaderTitleId(R.string.misses);
                item.setView(new MissesStatisticsView(getContext()));
                adapter.addItem(item);

                // Scores total
                item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_bar_chart);
                item.setHeaderTitleId(R.string.scores);
                item.setView(new ScoresStatisticsView(getContext(), value));
                adapter.addItem(item);

                // Finish type total
                item = new StatisticItem();
                item.setHeaderDrawableId(R.drawable.ic_pie_chart);
                item.setHeaderTitleId(R.string.finish_type);
                item.setView(new FinishTypeStatisticsView(getContext()));
                adapter.addItem(item);

                // The adapter is attached only inside the success callback, so the list is empty
                // until the totals arrive and stays empty if the load fails.
                statisticsDetails.setAdapter(adapter);
            }

            @Override
            public void onFailed(Exception exception) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted on this click; deletion starts only from the dialog's confirm
                // callback.
                DeleteStatisticsDialog dialog = new DeleteStatisticsDialog(getContext());
                dialog.setListener(new DeleteStatisticsDialog.DeleteListener() {
                    @Override
                    public void onEnterClicked() {
                        Facade.getInstance().local().deleteAllGames(getContext()).execute(new ExecutionTaskListener<Void>() {
                            @Override
                            public void onSucceed(Void value) {
                                // The screen is left only after the delete task succeeds, so
                                // charts built from the removed games are not kept on screen; on
                                // failure the screen stays open.
                                getParentFragmentManager().popBackStack();
                            }

                            @Override
                            public void onFailed(Exception exception) {

                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }
}
