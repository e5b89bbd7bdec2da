/*
 * Draws a line chart of per-game clicks or speed, chosen by a constructor flag, for the games
 * matching one of three radio filters: a single day, an hour of the day, or a month. Choosing a
 * filter, or a value in its picker dialog, updates the label and calls updateChart, which starts a
 * local query. The query result is stored in scores, resets the slider's range and default, and
 * triggers refreshChart. refreshChart groups the scores into slider-sized averages via
 * getChartData and draws a limit line at the filtered average, coloured against the overall
 * average from TotalDetails. Moving the slider later regroups the stored scores without a new
 * query.
 */
package com.synenor.android.client.ui.statistics.views;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synenor.android.R;
import com.synenor.android.client.ui.statistics.BaseView;
import com.synenor.android.client.ui.statistics.components.ChartSlider;
import com.synenor.android.client.ui.statistics.dialogs.CalendarPickerDialog;
import com.synenor.android.client.ui.statistics.dialogs.HourPickerDialog;
import com.synenor.android.client.ui.statistics.dialogs.MonthPickerDialog;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.TotalDetails;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ClicksSpeedStatisticsView extends BaseView {
    private TotalDetails totalDetails;
    /**
     * True makes every average and point use Score.getClicks; false makes them use getSpeed.
     */
    private boolean byClicks;
    private LineChart gamesChart;
    private RadioGroup chartFilter;
    private LinearLayout filterBtn;
    private ImageView filterIcon;
    private TextView filterValue;
    private ChartSlider chartSlider;

    /**
     * Scores from the latest successful query. The field is null before the first query returns
     * and after a failure, which the slider listener checks.
     */
    private List<Score> scores;

    /**
     * Each filter keeps its own value when another filter is checked, so switching back restores
     * the earlier choice.
     */
    private DateTime selectedDateTime;
    private int selectedHour;
    private Pair<Integer, Integer> selectedMonth;
    /**
     * Years offered by the month picker. The field is filled asynchronously and stays unset until
     * the years task succeeds.
     */
    private List<Integer> optionalYears;

    public ClicksSpeedStatisticsView(Context context, TotalDetails totalDetails, boolean byClicks) {
        this(context, null, totalDetails, byClicks);
    }

    public ClicksSpeedStatisticsView(Context context, @Nullable AttributeSet attrs,
                                     TotalDetails totalDetails, boolean byClicks) {
        super(context, attrs);

        this.totalDetails = totalDetails;
        this.byClicks = byClicks;
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_clicks_speed_statistics, this);

        chartFilter = findViewById(R.id.chart_filter);
        chartSlider = findViewById(R.id.chart_slider);
        filterBtn = findViewById(R.id.filter_btn);
        filterIcon = findViewById(R.id.filter_icon);
        filterValue = findViewById(R.id.filter_value);

        gamesChart = findViewById(R.id.games_chart);

        Facade.getInstance().local().getYearsGamesPlayed(getContext())
              .execute(new ExecutionTaskListener<List<Integer>>() {

                  @Override
                  public void onSucceed(List<Integer> value) {
                      optionalYears = value;
                  }

                  @Override
                  public void onFailed(Exception exception) {

                  }
              });

        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker that matches the checked filter, seeded with that filter's
                // current value. A pick stores the value, updates the label and then reloads the
                // chart.
                int checkedRadioButtonId = chartFilter.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.date_filter) {
                    CalendarPickerDialog dialog = new CalendarPickerDialog(getContext());
                    dialog.setValue(selectedDateTime);
                    dialog.setListener(new CalendarPickerDialog.CalendarPickerDialogListener() {
                        @Override
                        public void onDateSelected(DateTime value) {
                            selectedDateTime = value;
                            updateFilterValue();

                            updateChart();
                        }
                    });
                    dialog.show();
                } else if (checkedRadioButtonId == R.id.hour_filter) {
                    HourPickerDialog dialog = new HourPickerDialog(getContext());
                    dialog.setValue(selectedHour);
                    dialog.setListener(new HourPickerDialog.HourPickerDialogListener() {
                        @Override
                        public void onHourSelected(int value) {
                            selectedHour = value;
                            updateFilterValue();

                            updateChart();
                        }
                    });
                    dialog.show();
                } else if (checkedRadioButtonId == R.id.month_filter) {
                    MonthPickerDialog dialog = new MonthPickerDialog(getContext());
                    dialog.setValue(selectedMonth);
                    dialog.setOptionalYears(optionalYears);
                    dialog.setListener(new MonthPickerDialog.MonthPickerDialogListener() {
                        @Override
                        public void onMonthSelected(Pair<Integer, Integer> value) {
                            selectedMonth = value;
                            updateFilterValue();

                            updateChart();
                        }
                    });
                    dialog.show();
                }
            }
        });

        chartSlider.setOnChangedListener(new ChartSlider.OnChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Moving the slider only regroups the stored scores and does not query again. It
                // does nothing while no result is stored.
                if (scores != null) {
                    refreshChart();
                }
            }
        });

        chartFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching filter redraws the icon, the label and the data for the newly checked
                // filter, using its kept value.
                updateFilterIcon();
                updateFilterValue();
                updateChart();
            }
        });


        // Defaults
        DateTime defaultValue = new DateTime();
        // The defaults must be set before updateFilterValue and updateChart run, since both read
        // these fields. The day filter uses the start of today, so its query spans exactly one
        // day.
        selectedHour = defaultValue.getHourOfDay();
        selectedMonth = Pair.create(defaultValue.getYear(), defaultValue.getMonthOfYear());
        selectedDateTime = defaultValue.withTimeAtStartOfDay();
        updateFilterValue();
        // If the layout checks no radio button, no branch in either call matches, and nothing is
        // shown or loaded until a filter is checked.
        updateChart();
    }

    private void updateFilterIcon() {
        int checkedRadioButtonId = chartFilter.getCheckedRadioButtonId();

        // The day and month filters share the calendar icon; only the hour filter gets the clock
        // icon.
        if (checkedRadioButtonId == R.id.date_filter ||
            checkedRadioButtonId == R.id.month_filter) {
            filterIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_date));
        } else if (checkedRadioButtonId == R.id.hour_filter) {
            filterIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_time));
        }
    }

    private void updateFilterValue() {
        int checkedRadioButtonId = chartFilter.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.date_filter) {
            // Uses the device's date format, so the label follows the user's locale settings.
            filterValue.setText(DateFormat.getDateFormat(getContext())
                                          .format(selectedDateTime.toDate()));
        } else if (checkedRadioButtonId == R.id.hour_filter) {
            // The hour is shown on today's date only so it can be formatted in the device's local
            // time style; in UTC, which skips no hour on a daylight-saving change day.
            DateTime selected = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay().withHourOfDay(selectedHour);
            java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            filterValue.setText(format.format(selected.toDate()));
        } else if (checkedRadioButtonId == R.id.month_filter) {
            // Uses the full month name and four-digit year in the default locale. The day of month
            // of the DateTime built below does not appear in the pattern.
            SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
            filterValue.setText(format.format(new DateTime().withYear(selectedMonth.first)
                                                            .withMonthOfYear(
                                                                    selectedMonth.second).toDate()));
        }
    }

    private void updateChart() {
        int checkedRadioButtonId = chartFilter.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.date_filter) {
            // The day window runs from the stored start of day up to the next day's start.
            Date from = selectedDateTime.toDate();
            Date until = selectedDateTime.plusDays(1).toDate();

            refreshChartByTask(Facade.getInstance()
                                     .local()
                                     .getScoresByDates(getContext(), from, until));
        } else if (checkedRadioButtonId == R.id.hour_filter) {
            // Only the hour value is sent; no date range is built for this filter.
            refreshChartByTask(Facade.getInstance()
                                     .local()
                                     .getScoresByHour(getContext(), selectedHour));
        } else if (checkedRadioButtonId == R.id.month_filter) {
            // The month window runs from the first day's start to one second before the next month
            // begins, which is the last second of the month: for a 30-day month, 23:59:59 on day
            // 30. Unlike the other filters, this one asks for the averaged-by-days query.
            Date from = new DateTime().withYear(selectedMonth.first).withMonthOfYear(
                    selectedMonth.second).withDayOfMonth(1).withTimeAtStartOfDay().toDate();
            Date until =
                    new DateTime().withYear(selectedMonth.first).withMonthOfYear(selectedMonth.second)
                                  .withDayOfMonth(1).plusMonths(1).withTimeAtStartOfDay()
                                  .minusSeconds(1)
                                  .toDate();

            refreshChartByTask(Facade.getInstance()
                                     .local()
                                     .getAverageScoresByDays(getContext(), from,
                                                             until));
        }
    }

    private void refreshChartByTask(ExecutionTask<List<Score>> task) {
        task.execute(new ExecutionTaskListener<List<Score>>() {
            @Override
            public void onSucceed(List<Score> value) {
                scores = value;
                // Grouping needs at least two scores. With zero or one score the slider is
                // disabled, and getChartData then uses groups of one.
                chartSlider.setEnabled(value.size() > 1);
                if (chartSlider.isEnabled()) {
                    // Group size ranges from 1 to the number of scores. The default is the score
                    // count divided by the statistics_default_values_count resource, rounded down,
                    // plus one. If that resource held 10, 25 scores would start with groups of 3.
                    chartSlider.setRange(1, value.size());
                    chartSlider.setValue(value.size() /
                                         getResources().getInteger(
                                                 R.integer.statistics_default_values_count) + 1);
                }

                // Drawn only after scores and the slider are set, because refreshChart reads both.
                refreshChart();
            }

            @Override
            public void onFailed(Exception exception) {
                // The chart shows no data rather than the previous filter's under the new label.
                scores = null;
                gamesChart.setData(null);
                gamesChart.invalidate();
            }
        });
    }

    private void refreshChart() {
        // Point labels are shown as whole numbers.
        LineDataSet dataSet = new LineDataSet(getChartData(), "");
        dataSet.setValueFormatter(new DefaultValueFormatter(0));
        LineData lineData = new LineData(dataSet);
        lineData.setValueTextColor(Color.WHITE);

        // Stays 0 in the description when no totals were given.
        float average = 0;

        if (totalDetails != null) {
            // Cleared first so each redraw leaves one average line instead of stacking a new one
            // on the old.
            gamesChart.getAxisLeft().removeAllLimitLines();

            DecimalFormat df = new DecimalFormat("#.###");
            // The limit line marks the mean of the currently loaded scores, while average is the
            // all-time mean from the totals. The line is green only when strictly above the
            // all-time mean, so an equal value is drawn red.
            float averageValue = getAverageValue();
            average = byClicks ? totalDetails.getAverageClicks() : totalDetails.getAverageSpeed();

            String name = String.format("%s (%s)", getString(R.string.average),
                                        df.format(averageValue));

            LimitLine limitLine = new LimitLine(averageValue, name);
            if (averageValue > average) {
                limitLine.setLineColor(Color.GREEN);
            } else {
                limitLine.setLineColor(Color.RED);
            }
            limitLine.setTextColor(Color.WHITE);

            gamesChart.getAxisLeft().addLimitLine(limitLine);
        }

        YAxis yAxisRight = gamesChart.getAxisRight();
        YAxis yAxisLeft = gamesChart.getAxisLeft();
        XAxis xAxis = gamesChart.getXAxis();

        // Only the left axis is shown; the right one is disabled along with its labels and grid.
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawLabels(false);

        yAxisRight.setDrawGridLines(false);

        yAxisLeft.setTextColor(Color.WHITE);

        yAxisLeft.setDrawGridLines(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Turns a point's x back into the range of game numbers it covers. With groups of
                // count, x covers x*count-count+1 through x*count, so x=2 with count 3 gives
                // "4-6"; with groups of one the label is just x.
                int count = 1;

                if (chartSlider.isEnabled()) {
                    count = chartSlider.getValue();
                }

                if (count == 1) {
                    return (int) value + "";
                }

                int max = (int) (value * count);
                return (max - (count - 1)) + "-" + max;
            }
        });

        gamesChart.animateX(1000);
        DecimalFormat df = new DecimalFormat("#.###");
        // The description shows the all-time average from the totals, with up to three decimals.
        String name = String.format("%s: %s", getString(R.string.total_average), df.format(average));

        gamesChart.getDescription().setText(name);
        gamesChart.getDescription().setTextColor(Color.WHITE);

        // Double-tap zoom and value highlighting by tap or drag are switched off.
        gamesChart.setDoubleTapToZoomEnabled(false);
        gamesChart.setHighlightPerDragEnabled(false);
        gamesChart.setHighlightPerTapEnabled(false);

        gamesChart.getLegend().setEnabled(false);

        // Setting the data and invalidating replaces the previous plot each time the filter or the
        // slider changes.
        gamesChart.setData(lineData);
        gamesChart.invalidate();
    }

    /**
     * Walks the scores in order, summing clicks or speed, and emits the mean each time index
     * reaches a multiple of the group size. For example, 5 scores in groups of 2 give x=1 (scores
     * 1-2), x=2 (scores 3-4) and, from the end case, x=3 (score 5). An empty list gives no
     * entries.
     */
    private List<Entry> getChartData() {
        List<Entry> chartData = new ArrayList<>();

        int index = 0;
        float value = 0;
        int count = 0;

        for (Score score : scores) {
            index++;
            value += (byClicks ? score.getClicks() : score.getSpeed());
            count++;

            int scaleCount = 1;

            if (chartSlider.isEnabled()) {
                scaleCount = chartSlider.getValue();
            }

            // Each entry averages a group of scaleCount scores; the last partial group is added at the end
            if (index / scaleCount > chartData.size()) {
                chartData.add(new Entry(index / scaleCount, value / count));
                value = 0;
                count = 0;
            } else if (index == scores.size()) {
                if (count > 0) {
                    chartData.add(new Entry(index / scaleCount + 1 , value / count));
                }
            }
        }

        return chartData;
    }

    /**
     * Mean of clicks or speed over all loaded scores; an empty list returns 0 instead of dividing
     * by zero.
     */
    private float getAverageValue() {
        float result = 0;

        for (Score score : scores) {
            result += (byClicks ? score.getClicks() : score.getSpeed());
        }

        return !scores.isEmpty() ? result / scores.size() : result;
    }
}
