/*
 * Shows a bar chart of how many games reached each score, grouped into ranges whose width is set
 * by a ChartSlider. init inflates the layout, sets up the slider from the best score in
 * totalDetails, starts an asynchronous load of score counters, and attaches a slider listener.
 * Both the load callback and slider changes call updateChart, which groups the counters and passes
 * the bars to refreshChart for styling and axis labels. scoreCounters is the shared state between
 * them: it is null until the load succeeds, and the listener checks it before redrawing.
 */
package com.synenor.android.client.ui.statistics.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.synenor.android.R;
import com.synenor.android.client.ui.statistics.BaseView;
import com.synenor.android.client.ui.statistics.components.ChartSlider;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.ScoreCounter;
import com.synenor.android.server.database.entities.TotalDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresStatisticsView extends BaseView {
    private ChartSlider chartSlider;
    private BarChart gamesChart;

    private TotalDetails totalDetails;
    private List<ScoreCounter> scoreCounters;

    public ScoresStatisticsView(Context context, TotalDetails totalDetails) {
        this(context, null, totalDetails);
    }

    public ScoresStatisticsView(Context context, AttributeSet attrs, TotalDetails totalDetails) {
        super(context, attrs);
        this.totalDetails = totalDetails;

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_scores_statistics, this);

        chartSlider = findViewById(R.id.chart_slider);
        gamesChart = findViewById(R.id.games_chart);

        // The slider is enabled only when the best score is above 1. With a best score of 0 or 1
        // there is only one useful width, and updateChart and the axis formatter then use 1.
        chartSlider.setEnabled(totalDetails.getBestClicks() > 1);
        if (chartSlider.isEnabled()) {
            chartSlider.setRange(1, totalDetails.getBestClicks());
            // Default width is the best score divided by a resource count, plus one so it is never
            // below 1. If the count were 10, a best of 95 gives 95 / 10 + 1 = 10, and a best of 5
            // gives 0 + 1 = 1.
            chartSlider.setValue(totalDetails.getBestClicks() / getResources()
                    .getInteger(R.integer.statistics_default_values_count) + 1);
        }

        Facade.getInstance().local().getScoresCounter(getContext())
                .execute(new ExecutionTaskListener<List<ScoreCounter>>() {
                    @Override
                    public void onSucceed(List<ScoreCounter> counters) {
                        // The slider listener is attached after this request starts; a slider
                        // change before the result arrives is drawn from here, with its width.
                        scoreCounters = counters;
                        updateChart();
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });

        chartSlider.setOnChangedListener(new ChartSlider.OnChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Until the counters load (or when loading failed) there is nothing to regroup.
                if (scoreCounters != null) {
                    updateChart();
                }
            }
        });
    }

    private void updateChart() {
        List<BarEntry> entries = new ArrayList<>();
        Map<Integer, Integer> map = new HashMap<>();
        // A width of 1 makes each distinct score its own bar.
        int value = chartSlider.isEnabled() ? chartSlider.getValue() : 1;

        // Group the score counts into buckets of the slider's width
        for (ScoreCounter counter : scoreCounters) {
            // Bucket key is ceil(clicks / width). At width 10, clicks 1–10 map to key 1, 11–20 to
            // key 2, and 21 to key 3.
            int key = (int) Math.ceil(counter.getClicks() / (double) value);

            // Starts each new key at 0 so that the addition below never unboxes a null.
            if (map.get(key) == null) {
                map.put(key, 0);
            }
            map.put(key, map.get(key) + counter.getCount());
        }

        // Each bar sits at its bucket key on the x axis, so at width 10 the bar at x = 2 holds
        // every game with 11–20 clicks.
        for (Integer key : map.keySet()) {
            entries.add(new BarEntry(key, map.get(key)));
        }

        refreshChart(entries);
    }

    private void refreshChart(List<BarEntry> entries) {
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueFormatter(new DefaultValueFormatter(0));

        BarData data = new BarData(dataSet);

        YAxis rightAxis = gamesChart.getAxisRight();
        YAxis leftAxis = gamesChart.getAxisLeft();
        XAxis xAxis = gamesChart.getXAxis();

        // Only the left axis shows counts; the right axis has its labels hidden.
        rightAxis.setDrawLabels(false);
        leftAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps axis labels on whole bucket keys, so no label like 2.5 appears.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Reads the slider when labels are drawn, so labels follow the current width. This
                // reverses the bucketing: key k at width w covers (k - 1) * w + 1 to k * w. For
                // example, key 3 at width 10 gives "21-30", while width 1 prints the key alone.
                int valueRange = chartSlider.isEnabled() ? chartSlider.getValue() : 1;

                if (valueRange == 1) {
                    return "" + (int) value;
                } else {
                    int high = (int) (value * valueRange);
                    int low = high - valueRange + 1;

                    return low + "-" + high;
                }
            }
        });

        gamesChart.setData(data);
        gamesChart.animateXY(1000, 1000);
        gamesChart.setHighlightPerDragEnabled(false);
        gamesChart.setHighlightPerTapEnabled(false);
        gamesChart.setDoubleTapToZoomEnabled(false);
        gamesChart.getDescription().setEnabled(false);
        gamesChart.getLegend().setEnabled(false);
    }
}
