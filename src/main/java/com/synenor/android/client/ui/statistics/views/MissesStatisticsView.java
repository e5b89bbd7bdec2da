/*
 * Draws two pie charts that compare clicked and missed counts, one for plus-time clicks and one
 * for heart clicks. The counts come from an ExtraClicks total loaded asynchronously through the
 * facade's local source. init inflates the layout, finds both charts and starts the request. On
 * success the result is stored and updateChart builds two entries per chart, then passes each list
 * to refreshChart, which applies the shared styling. Until the request succeeds, the charts hold
 * no data.
 */
package com.synenor.android.client.ui.statistics.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.synenor.android.R;
import com.synenor.android.client.ui.statistics.BaseView;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.ExtraClicks;

import java.util.ArrayList;
import java.util.List;

public class MissesStatisticsView extends BaseView {
    private PieChart gamesChartByTime;
    private PieChart gamesChartByHeart;

    /**
     * Set only in the success callback, just before updateChart reads it; updateChart must not run
     * before this is set.
     */
    private ExtraClicks extraClicks;

    public MissesStatisticsView(Context context) {
        this(context, null);
    }

    public MissesStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_misses_statistics, this);

        gamesChartByTime = findViewById(R.id.games_chart_by_time);
        gamesChartByHeart = findViewById(R.id.games_chart_by_heart);

        Facade.getInstance().local().getTotalExtraClicks(getContext())
                .execute(new ExecutionTaskListener<ExtraClicks>() {
                    @Override
                    public void onSucceed(ExtraClicks clicks) {
                        extraClicks = clicks;
                        updateChart();
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }

    private void updateChart() {
        List<PieEntry> timeEntries = new ArrayList<>();
        List<PieEntry> heartEntries = new ArrayList<>();

        // Each chart gets its clicked entry first and its missed entry second. The data set
        // assigns colours by entry order, so clicked and missed get the same colours in both
        // charts.
        timeEntries.add(new PieEntry(extraClicks.getPlusTimeClicks(), getString(R.string.clicked)));
        timeEntries.add(new PieEntry(extraClicks.getMissedPlusTimeClicks(), getString(R.string.missed)));
        heartEntries.add(new PieEntry(extraClicks.getHeartClicks(), getString(R.string.clicked)));
        heartEntries.add(new PieEntry(extraClicks.getMissedHeartClicks(), getString(R.string.missed)));

        refreshChart(gamesChartByTime, timeEntries);
        refreshChart(gamesChartByHeart, heartEntries);
    }

    private void refreshChart(PieChart chart, List<PieEntry> entries) {
        PieDataSet dataSet = new PieDataSet(entries, "");
        // No decimal places, so a slice value of 12.0 shows as "12".
        dataSet.setValueFormatter(new DefaultValueFormatter(0));
        dataSet.setValueTextSize(14);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData data = new PieData(dataSet);

        chart.setData(data);

        chart.setDrawHoleEnabled(false);
        // Touch, legend and description are turned off, leaving only the slices and their
        // clicked/missed entry labels.
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        // One-second animation on both axes; it also redraws the chart with the data just set.
        chart.animateXY(1000, 1000);
    }
}
