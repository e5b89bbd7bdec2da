/*
 * Shows a player's overall game statistics in one inflated layout. Games count, best score and
 * best speed are written straight from the TotalDetails given to the constructor. Total play time
 * and best hour are fetched through the facade's local source, and each is written into its label
 * only when its request succeeds. Both constructors end in init, which inflates the layout, finds
 * the labels, fills the direct values and then starts both requests; on failure the labels stay as
 * the layout defines them.
 */
package com.synenor.android.client.ui.statistics.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.synenor.android.R;
import com.synenor.android.client.ui.statistics.BaseView;
import com.synenor.android.client.utils.BestHourCalculator;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.HourScore;
import com.synenor.android.server.database.entities.TotalDetails;

import java.text.DecimalFormat;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GeneralStatisticsView extends BaseView {
    private TextView gamesCountValue;
    private TextView bestScoreValue;
    private TextView bestSpeedValue;
    private TextView bestHourValue;
    private TextView gamesTimeValue;

    private TotalDetails totalDetails;

    public GeneralStatisticsView(Context context,
                                 TotalDetails totalDetails) {
        this(context, null, totalDetails);
    }

    public GeneralStatisticsView(Context context, AttributeSet attrs,
                                 TotalDetails totalDetails) {
        super(context, attrs);

        // Must be assigned before init(), which reads it to fill the count, score and speed
        // labels.
        this.totalDetails = totalDetails;
        init();
    }

    private void init() {
        // Inflated with this view as the root, so the findViewById calls below find the labels
        // inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_general_statistics, this);

        gamesCountValue = findViewById(R.id.games_count_value);
        bestScoreValue = findViewById(R.id.best_score_value);
        bestSpeedValue = findViewById(R.id.best_speed_value);
        bestHourValue = findViewById(R.id.best_hour_value);
        gamesTimeValue = findViewById(R.id.games_time_value);

        gamesCountValue.setText(String.valueOf(totalDetails.getGamesCount()));
        bestScoreValue.setText(String.valueOf(totalDetails.getBestClicks()));
        bestSpeedValue.setText(String.valueOf(totalDetails.getBestSpeed()));

        initGamesTime();
        initBestHour();
    }

    private void initGamesTime() {
        Facade.getInstance().local().getGamesTime(getContext())
                .execute(new ExecutionTaskListener<Long>() {
                    @Override
                    public void onSucceed(Long time) {
                        // The time is in milliseconds and is split into whole hours, minutes and
                        // seconds, each padded to two digits by the "00" pattern. For example,
                        // 3,725,000 ms gives 3725 seconds, 62 minutes and 1 hour. Minutes then
                        // drop to 2, and seconds become 3725 - 62 * 60 = 5, giving "01:02:05".
                        // Hours above 99 print with more digits.
                        DecimalFormat format = new DecimalFormat("00");
                        int seconds = (int) (time / 1000L);
                        int minutes = seconds / 60;
                        int hours = minutes / 60;

                        minutes -= hours * 60;
                        seconds -= (minutes + hours * 60) * 60;
                        gamesTimeValue.setText(String.format("%s:%s:%s",
                                format.format(hours), format.format(minutes), format.format(seconds)));
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }

    private void initBestHour() {
        Facade.getInstance().local().getHourScores(getContext())
                .execute(new ExecutionTaskListener<List<HourScore>>() {
                    @Override
                    public void onSucceed(List<HourScore> hourScores) {
                        int bestHour = new BestHourCalculator(hourScores).calculate();
                        // With no games there is no best hour (-1); the label keeps what the
                        // layout defines.
                        if (bestHour == -1) {
                            return;
                        }
                        // Uses today's date only to carry the hour, so the label is a clock time
                        // rather than a date; in UTC, which skips no hour on a daylight-saving
                        // change day.
                        DateTime dateTime = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay()
                                .withHourOfDay(bestHour);
                        // Uses the device's time format, so it follows the user's 12- or 24-hour
                        // setting; for example, hour 14 shows as "14:00" or "2:00 PM". The zone is
                        // set to UTC to match dateTime, so the local offset does not shift the
                        // hour shown.
                        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        bestHourValue.setText(format.format(dateTime.toDate()));
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }
}
