/*
 * Draws a pie chart of how stored games finished, loading per-finish-type counts from local
 * storage when the view is built. Each counter for an ad click or for time running out becomes a
 * labelled slice sized by its count; counters of any other finish type get no slice. The chart is
 * static, with touch, legend, description and centre hole all off, and it animates in once the
 * data is set.
 */
package com.synenor.android.client.ui.statistics.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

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
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.FinishTypeCounter;

import java.util.ArrayList;
import java.util.List;

public class FinishTypeStatisticsView extends BaseView {
    private PieChart gamesChart;

    public FinishTypeStatisticsView(Context context) {
        this(context, null);
    }

    public FinishTypeStatisticsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * The query starts during construction, so the chart is empty until the task succeeds and
     * stays empty if it fails.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_finish_type_statistics, this);

        gamesChart = findViewById(R.id.games_chart);

        Facade.getInstance().local().getFinishTypesCounter(getContext())
              .execute(new ExecutionTaskListener<List<FinishTypeCounter>>() {
                  @Override
                  public void onSucceed(List<FinishTypeCounter> value) {
                      List<PieEntry> chartData = new ArrayList<>();

                      // Slices follow the order of the returned counters; two counters of the same
                      // type would give two slices with the same label.
                      for (FinishTypeCounter counter : value) {
                          if (counter.getFinishType() == FinishType.AD_CLICKED) {
                              chartData.add(new PieEntry(counter.getCount(), getString(R.string.ad)));
                          } else if (counter.getFinishType() == FinishType.TIME_OVER) {
                              chartData.add(new PieEntry(counter.getCount(), getString(R.string.times_up)));
                          }
                      }

                      PieDataSet dataSet = new PieDataSet(chartData, "");
                      // Counts are shown without decimals, in white text over the library's
                      // COLORFUL_COLORS palette.
                      dataSet.setValueFormatter(new DefaultValueFormatter(0));
                      dataSet.setValueTextSize(14);
                      dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                      dataSet.setValueTextColor(Color.WHITE);

                      PieData pieData = new PieData(dataSet);

                      gamesChart.setData(pieData);
                      gamesChart.setTouchEnabled(false);
                      gamesChart.setDrawHoleEnabled(false);
                      gamesChart.getLegend().setEnabled(false);
                      gamesChart.getDescription().setEnabled(false);
                      // The animation runs after the data is set, so it plays over the new slices.
                      gamesChart.animateXY(1000, 1000);
                  }

                  @Override
                  public void onFailed(Exception exception) {

                  }
              });
    }
}
