/*
 * Shows the results of one finished game as a single card in a RecyclerView: score, speed, best
 * values, averages with their change, abilities used, game time, finish reason, and a line chart
 * of click times. The adapter's constructor takes the game result and the totals, and
 * onBindViewHolder combines them with the best values kept in the Facade cache. The view holder
 * builds the chart in its own constructor by reading the adapter's gameResult, so that field must
 * be set before any holder is created. The expanded state of the "more" section is read from and
 * written back to the same cache.
 */
package com.synenor.android.client.ui.game.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synenor.android.R;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.ui.game.components.ResultItemView;
import com.synenor.android.client.ui.game.items.ClickEvent;
import com.synenor.android.client.ui.game.utils.GameUtils;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.TotalDetails;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private Context context;
    private TotalDetails totalDetails;
    /**
     * Read both by onBindViewHolder and by the holder's chart setup, which runs while the holder
     * is being constructed.
     */
    private GameResult gameResult;

    public ResultAdapter(Context context,
                         TotalDetails totalDetails,
                         GameResult gameResult) {
        this.context = context;
        this.totalDetails = totalDetails;
        this.gameResult = gameResult;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_result, parent, false);

        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ResultViewHolder holder, int position) {
        // Averages show up to three decimals; the changes in average show at most one.
        DecimalFormat decimalFormat = new DecimalFormat("#.###");
        DecimalFormat decimalFormatOneSign = new DecimalFormat("#.#");
        // Taking the max means a record set in this game shows as the best whether or not the
        // cache already holds it.
        int bestScore = Math.max(gameResult.getClickCount(),
                Facade.getInstance().cache().getUserBestClicks(context));
        int bestSpeed = Math.max(gameResult.getSpeed(),
                Facade.getInstance().cache().getUserBestSpeed(context));

        holder.score.setValue(String.valueOf(gameResult.getClickCount()));
        holder.speed.setValue(String.valueOf(gameResult.getSpeed()));
        holder.bestScore.setValue(String.valueOf(bestScore));
        holder.bestSpeed.setValue(String.valueOf(bestSpeed));
        holder.averageScores.setValue(decimalFormat.format(totalDetails.getAverageClicks()));
        holder.averageSpeed.setValue(decimalFormat.format(totalDetails.getAverageSpeed()));
        holder.comboClicks.setValue(String.valueOf(gameResult.getComboClicks()));
        holder.setGameTime(gameResult.getGameTime());

        // The change in average needs an earlier average to compare against, so it is skipped on
        // the first game and when offline.
        if (gameResult.isInternetConnected()
                && totalDetails.getGamesCount() > 1) {
            // Example: new average 13.2 against an old one of 11.5 gives 1.7, shown as "+1.7" in
            // green. Equal averages take the else branch and show a minus sign in red.
            double differenceClicks = totalDetails.getAverageClicks() - gameResult.getOldAverageClicks();
            differenceClicks = Math.abs(differenceClicks);
            String differenceClicksString = decimalFormatOneSign.format(differenceClicks);

            if (totalDetails.getAverageClicks() > gameResult.getOldAverageClicks()) {
                holder.averageScores.setDiff(
                        "+" + differenceClicksString, R.color.color_result_diff_green);
            } else {
                holder.averageScores.setDiff(
                        "-" + differenceClicksString, R.color.color_result_diff_red);
            }

            // Same rule as for clicks, applied to speed.
            double differenceSpeed = totalDetails.getAverageSpeed() - gameResult.getOldAverageSpeed();
            differenceSpeed = Math.abs(differenceSpeed);
            String differenceSpeedString = decimalFormatOneSign.format(differenceSpeed);

            if (totalDetails.getAverageSpeed() > gameResult.getOldAverageSpeed()) {
                holder.averageSpeed.setDiff(
                        "+" + differenceSpeedString, R.color.color_result_diff_green);
            } else {
                holder.averageSpeed.setDiff(
                        "-" + differenceSpeedString, R.color.color_result_diff_red);
            }
        }

        // The panel and each icon are only ever made visible here, one icon for each ability used.
        boolean isAbilitiesNotEmpty = gameResult.isSlowMotionAbility()
                || gameResult.isGoldenSquareAbility()
                || gameResult.isExtraTimeAbility();
        if (isAbilitiesNotEmpty) {
            holder.abilitiesPanel.setVisibility(View.VISIBLE);

            if (gameResult.isSlowMotionAbility()) {
                holder.slowMotion.setVisibility(View.VISIBLE);
            }

            if (gameResult.isGoldenSquareAbility()) {
                holder.goldenSquare.setVisibility(View.VISIBLE);
            }

            if (gameResult.isExtraTimeAbility()) {
                holder.extraTime.setVisibility(View.VISIBLE);
            }
        }

        // Other finish types leave this row as the layout inflated it.
        if (gameResult.getFinishType() == FinishType.TIME_OVER) {
            holder.finishType.setValue(getString(R.string.times_up));
        } else if (gameResult.getFinishType() == FinishType.AD_CLICKED) {
            holder.finishType.setValue(getString(R.string.ad));
        }

        // Posted so the restore and the listener run later on the UI thread, after this bind has
        // returned.
        holder.moreExpansionLayout.post(new Runnable() {
            @Override
            public void run() {
                boolean isMoreOpened = Facade.getInstance().cache().getShowMore(context);
                if (isMoreOpened) {
                    holder.showMoreText.setText(R.string.show_less);
                    holder.moreExpansionLayout.expand(false);
                }

                // Attached only after the saved state is restored. Each change updates the label
                // and stores the new state, so the next result screen opens the same way.
                holder.moreExpansionLayout.addListener(new ExpansionLayout.Listener() {
                    @Override
                    public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expand) {
                        if (expand) {
                            holder.showMoreText.setText(R.string.show_less);
                        } else {
                            holder.showMoreText.setText(R.string.show_more);
                        }

                        Facade.getInstance().cache().setShowMore(context, expand);
                    }
                });
            }
        });
    }

    private String getString(int id) {
        return context.getString(id);
    }

    @Override
    public int getItemCount() {
        // Always one row: the single result card.
        return 1;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        ResultItemView score;
        ResultItemView speed;
        ResultItemView bestScore;
        ResultItemView bestSpeed;
        ResultItemView averageScores;
        ResultItemView averageSpeed;
        ResultItemView comboClicks;
        LinearLayout abilitiesPanel;
        ImageView slowMotion;
        ImageView goldenSquare;
        ImageView extraTime;
        ResultItemView gameTime;
        ResultItemView finishType;
        LinearLayout morePanel;
        ExpansionLayout moreExpansionLayout;
        LinearLayout showMore;
        ImageView showMoreIcon;
        TextView showMoreText;
        LineChart chart;
        /**
         * Maps a chart x index (starting at 1) to the first and last click numbers in that point's
         * group. getChartData fills it, and the x-axis formatter reads it.
         */
        private Map<Integer, Pair<Integer, Integer>> xAxis = new HashMap<>();

        public ResultViewHolder(View itemView) {
            super(itemView);

            score = itemView.findViewById(R.id.score);
            speed = itemView.findViewById(R.id.speed);
            bestScore = itemView.findViewById(R.id.best_score);
            bestSpeed = itemView.findViewById(R.id.best_speed);
            averageScores = itemView.findViewById(R.id.average_scores);
            averageSpeed = itemView.findViewById(R.id.average_speed);
            comboClicks = itemView.findViewById(R.id.combo_clicks);
            abilitiesPanel = itemView.findViewById(R.id.abilities_panel);
            slowMotion = itemView.findViewById(R.id.slow_motion);
            goldenSquare = itemView.findViewById(R.id.golden_square);
            extraTime = itemView.findViewById(R.id.extra_time);
            gameTime = itemView.findViewById(R.id.game_time);
            finishType = itemView.findViewById(R.id.finish_type);
            morePanel = itemView.findViewById(R.id.more_panel);
            moreExpansionLayout = itemView.findViewById(R.id.more_expansion_layout);
            showMore = itemView.findViewById(R.id.show_more);
            showMoreIcon = itemView.findViewById(R.id.show_more_icon);
            showMoreText = itemView.findViewById(R.id.show_more_text);
            chart = itemView.findViewById(R.id.chart);

            // Runs once per holder, after chart has been looked up.
            initChart();
        }

        /**
         * The milliseconds are added to today's midnight and only minutes and seconds are printed.
         * So 75000 shows "01:15", and 3675000 (one hour, one minute, fifteen seconds) also shows
         * "01:15".
         */
        public void setGameTime(int milliseconds) {
            DateTime dateTime = new DateTime()
                    .withTimeAtStartOfDay()
                    .plusMillis(milliseconds);

            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
            gameTime.setValue(dateFormat.format(dateTime.toDate()));
        }

        private void initChart() {
            // getChartData fills the xAxis map here, before the formatter below is ever asked for
            // a label.
            LineDataSet dataSet = new LineDataSet(getChartData(), "");
            LineData lineData = new LineData(dataSet);

            YAxis rightAxis = chart.getAxisRight();
            YAxis leftAxis = chart.getAxisLeft();
            XAxis xAxis = chart.getXAxis();

            // The axis and value text color follows the button type that GameUtils picks for this
            // game's click count.
            int textColor = GameUtils.getTextColorByType(GameUtils
                    .getGameButtonType(context, gameResult.getClickCount()));

            rightAxis.setEnabled(false);

            rightAxis.setDrawGridLines(false);
            leftAxis.setDrawGridLines(false);
            xAxis.setDrawGridLines(false);


            leftAxis.setTextColor(textColor);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(textColor);
            // A step of 1 keeps labels on whole indices, which are the keys of the xAxis map.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The local XAxis variable shadows the field, hence the qualified
                    // ResultViewHolder.this.xAxis.
                    int index = (int) value;
                    Pair<Integer, Integer> pair = ResultViewHolder.this.xAxis.get(index);

                    // A group of clicks 3 to 5 reads "3-5", a group of one click 4 reads "4", and
                    // an index with no entry prints the index itself.
                    if (pair == null) {
                        return "" + (index);
                    } else {
                        return String.format("%d%s",
                                pair.first,
                                (pair.first.intValue() != pair.second.intValue()) ? "-" + pair.second : "");
                    }
                }
            });

            dataSet.setValueTextColor(textColor);
            dataSet.setLineWidth(2f);
            dataSet.setCircleHoleColor(textColor);

            chart.setTouchEnabled(false);
            // The line is drawn left to right over 1000 ms.
            chart.animateX(1000);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setData(lineData);
            chart.invalidate();
        }

        // Splits the clicks into about 20 groups; each point is the average click time in seconds
        private List<Entry> getChartData() {
            List<Entry> entries = new ArrayList<>();
            List<ClickEvent> clickEvents = gameResult.getClickEvents();
            // With 50 clicks each group averages 2.5 clicks. With fewer than 20 clicks it is below
            // 1, so every click becomes its own point. With no clicks the loop never runs and the
            // list is empty.
            float groupSize = clickEvents.size() / 20f;
            int index = 0;
            float sum = 0f;
            int groupClicks = 0;

            for (ClickEvent clickEvent : clickEvents) {
                sum += clickEvent.getTime() / 1000f;
                index++;
                groupClicks++;
                // A group closes once the click count reaches the next multiple of groupSize. For
                // 50 clicks the groups close at 3, 5, 8, 10 and so on, alternating three and two
                // clicks, and the last closes at 50 to make 20 points.
                if (index >= groupSize * (entries.size() + 1)) {
                    // Click numbers start at 1: after click 5 with groupClicks = 3, the group
                    // covers clicks 3 to 5.
                    xAxis.put(entries.size() + 1, Pair.create(index - groupClicks + 1, index));
                    entries.add(new Entry(entries.size() + 1, sum / groupClicks));
                    sum = 0;
                    groupClicks = 0;
                }
            }

            return entries;
        }
    }

}
