/*
 * Drives LocalFacade under Robolectric with games stored through insert. Every query goes through
 * run, which executes the returned ExecutionTask with a listener, calls Tests.settle and fails
 * unless there was exactly one success and no failure. date builds local-time bounds. texts
 * reduces scores to rounded "clicks/speed" strings, so lists are compared by value and by order.
 */
package com.synenor.android.common.facade;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synenor.android.Tests;
import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.ExtraClicks;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.FinishTypeCounter;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.TotalDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics data the screens read through Facade.getInstance().local(), on games stored
 * through it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalFacadeTest {

    private Context context;
    private LocalFacade local;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Reset comes before the facade is taken, so each test starts with no stored games, which
        // the empty-table test relies on.
        Tests.reset(context);
        local = Facade.getInstance().local();
    }

    @Test
    public void totalsExtraClicksFinishTypesAndYearsCoverAllGamesUntilDeleted() {
        insert(date(2023, 5, 10, 9, 15), 100, 50, FinishType.TIME_OVER, 2, 1, 1, 0, 30000);
        insert(date(2023, 5, 10, 21, 40), 60, 30, FinishType.AD_CLICKED, 1, 2, 0, 3, 20000);
        insert(date(2024, 1, 2, 0, 5), 40, 20, FinishType.TIME_OVER, 0, 0, 2, 1, 10000);

        TotalDetails total = run(local.getTotalDetails(context));
        assertEquals(3, total.getGamesCount());
        assertEquals(100, total.getBestClicks());
        assertEquals(50, total.getBestSpeed());
        // Averages are floats: clicks (100 + 60 + 40) / 3 ≈ 66.67 and speed (50 + 30 + 20) / 3 ≈
        // 33.33, checked to within 0.001.
        assertEquals(200 / 3f, total.getAverageClicks(), 0.001f);
        assertEquals(100 / 3f, total.getAverageSpeed(), 0.001f);

        assertEquals(Long.valueOf(60000), run(local.getGamesTime(context)));

        ExtraClicks extra = run(local.getTotalExtraClicks(context));
        // Each total is a column sum: plus-time 2+1+0 = 3, missed plus-time 1+2+0 = 3, hearts
        // 1+0+2 = 3, missed hearts 0+3+1 = 4.
        assertEquals(3, extra.getPlusTimeClicks());
        assertEquals(3, extra.getMissedPlusTimeClicks());
        assertEquals(3, extra.getHeartClicks());
        assertEquals(4, extra.getMissedHeartClicks());

        Map<FinishType, Integer> finishTypes = new HashMap<>();
        for (FinishTypeCounter counter : run(local.getFinishTypesCounter(context))) {
            finishTypes.put(counter.getFinishType(), counter.getCount());
        }
        // One counter for each finish type found in the games: TIME_OVER twice and AD_CLICKED
        // once.
        assertEquals(2, finishTypes.size());
        assertEquals(Integer.valueOf(1), finishTypes.get(FinishType.AD_CLICKED));
        assertEquals(Integer.valueOf(2), finishTypes.get(FinishType.TIME_OVER));

        // Distinct years in ascending order; 2023 appears once although two games fall in it.
        assertEquals(Arrays.asList(2023, 2024), run(local.getYearsGamesPlayed(context)));

        run(local.deleteAllGames(context));
        // deleteAllGames is a task too and goes through run, so it has finished before the next
        // read.
        assertEquals(0, run(local.getTotalDetails(context)).getGamesCount());
    }

    /**
     * The chart filters: a day (midnight to next midnight), a month of per-day averages (1st 00:00
     * to the last day 23:59:59, bounds included) and an hour of the day on any date.
     */
    @Test
    public void chartFiltersPickGamesByDayMonthAndHour() {
        // Games are inserted out of date order, so the orders asserted below come from the queries
        // and not from insertion.
        insert(date(2023, 5, 11, 9, 50), 90, 45, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        insert(date(2023, 5, 10, 21, 40), 60, 30, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        insert(date(2023, 5, 10, 9, 15), 100, 50, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        // The games on 30 April at 23:30 and on 1 June at 00:00 lie just outside May and must not
        // reach the month averages.
        insert(date(2023, 4, 30, 23, 30), 10, 5, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        insert(date(2023, 6, 1, 0, 0), 20, 6, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        insert(date(2024, 1, 2, 9, 5), 40, 20, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);

        List<Score> day = run(local.getScoresByDates(context, date(2023, 5, 10, 0, 0),
                                                     date(2023, 5, 11, 0, 0)));
        // Only the two games of 10 May fall in the day range, in time order: 09:15 before 21:40.
        assertEquals(Arrays.asList("100/50", "60/30"), texts(day));

        // The month ends one second before 1 June 00:00, at 31 May 23:59:59, so the 1 June game is
        // left out.
        Date monthEnd = new Date(date(2023, 6, 1, 0, 0).getTime() - 1000);
        List<Score> month = run(local.getAverageScoresByDays(context, date(2023, 5, 1, 0, 0), monthEnd));
        // One averaged score per day that has games. For 10 May that is (100 + 60) / 2 = 80 clicks
        // and (50 + 30) / 2 = 40 speed. 11 May has a single game, 90/45.
        assertEquals(Arrays.asList("80/40", "90/45"), texts(month));

        List<Score> hour = run(local.getScoresByHour(context, 9));
        // Hour 9 matches games on three dates across two years, listed by date. The 21:40 and
        // 23:30 games are left out.
        assertEquals(Arrays.asList("100/50", "90/45", "40/20"), texts(hour));
        // Hour 23 picks only the 30 April game, so the hour filter ignores dates.
        assertEquals(Collections.singletonList("10/5"), texts(run(local.getScoresByHour(context, 23))));
    }

    @Test
    public void emptyTableGivesZerosNotNulls() {
        TotalDetails total = run(local.getTotalDetails(context));
        assertEquals(0, total.getGamesCount());
        assertEquals(0, total.getBestClicks());
        assertEquals(0, total.getBestSpeed());
        assertEquals(0f, total.getAverageClicks(), 0f);
        assertEquals(0f, total.getAverageSpeed(), 0f);

        assertEquals(Long.valueOf(0), run(local.getGamesTime(context)));

        ExtraClicks extra = run(local.getTotalExtraClicks(context));
        assertEquals(0, extra.getPlusTimeClicks() + extra.getMissedPlusTimeClicks()
                        + extra.getHeartClicks() + extra.getMissedHeartClicks());
    }

    private void insert(Date date, int clicks, int speed, FinishType finishType, int plusTime,
                        int missedPlusTime, int hearts, int missedHearts, int gameTime) {
        Game game = new Game();
        game.setDate(date);
        game.setClicks(clicks);
        game.setSpeed(speed);
        game.setFinishType(finishType);
        game.setPlusTimeClicks(plusTime);
        game.setMissedPlusTimeClicks(missedPlusTime);
        game.setHeartClicks(hearts);
        game.setMissedHeartClicks(missedHearts);
        game.setGameTime(gameTime);
        // Running the insert task here makes each insert finish before the next insert and before
        // any query.
        run(local.insertOrUpdateGame(context, game));
    }

    /**
     * Runs the task with a listener, as the screens do, and returns what onSucceed got.
     */
    private static <T> T run(ExecutionTask<T> task) {
        // Lists collect the outcome because the anonymous listener can only reach effectively
        // final locals.
        final List<T> results = new ArrayList<>();
        final List<Exception> failures = new ArrayList<>();
        task.execute(new ExecutionTaskListener<T>() {
            @Override
            public void onSucceed(T result) {
                results.add(result);
            }

            @Override
            public void onFailed(Exception e) {
                failures.add(e);
            }
        });
        // Callbacks can come after execute returns, so Tests.settle is called before the lists are
        // read.
        Tests.settle();
        assertEquals(Collections.emptyList(), failures);
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Local time, as the pickers build their bounds.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so each date is exact to
        // the minute and the month end one second earlier is exact too.
        calendar.clear();
        // Calendar months count from 0, so callers can write 5 for May.
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    private static List<String> texts(List<Score> scores) {
        List<String> texts = new ArrayList<>();
        for (Score score : scores) {
            // Clicks and speed are rounded before comparing, because averaged values need not be
            // whole.
            texts.add(Math.round(score.getClicks()) + "/" + Math.round(score.getSpeed()));
        }
        return texts;
    }
}
