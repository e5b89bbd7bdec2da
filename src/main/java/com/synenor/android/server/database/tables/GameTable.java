/*
 * Exposes the local game store as deferred work. Each method returns an ExecutionTask whose doTask
 * gets the AppDatabase singleton from the given Context and makes exactly one call on its gameDao,
 * passing the arguments through and returning the DAO's result unchanged. Building a task touches
 * no database; the query or write happens only when doTask runs, so the caller decides when that
 * is. The class has no fields, so no state carries over between calls.
 */
package com.synenor.android.server.database.tables;

import android.content.Context;

import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.server.database.AppDatabase;
import com.synenor.android.server.database.entities.ExtraClicks;
import com.synenor.android.server.database.entities.FinishTypeCounter;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.HourScore;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.ScoreCounter;
import com.synenor.android.server.database.entities.TotalDetails;

import java.util.Date;
import java.util.List;

/*
   Handle Game table
 */
public class GameTable implements GameTableIfc {
    @Override
    public ExecutionTask<Void> insertOrUpdateGame(final Context context, final Game game) {
        // The task captures the Game reference, not a copy, so any change made to that object
        // before doTask runs is what gets stored.
        return new ExecutionTask<Void>() {
            @Override
            protected Void doTask() {
                AppDatabase.getInstance(context).gameDao().insertOrUpdateGame(game);
                // Void has no instances, so null is the only value this task can yield.
                return null;
            }
        };
    }

    @Override
    public ExecutionTask<List<Score>> getScoresByDates(final Context context, final Date from, final Date to) {
        return new ExecutionTask<List<Score>>() {
            @Override
            protected List<Score> doTask() {
                // from and to reach the DAO unchanged; no ordering or null check happens here, so
                // the query decides how the bounds apply.
                return AppDatabase.getInstance(context).gameDao().getScoresByDates(from, to);
            }
        };
    }

    @Override
    public ExecutionTask<List<Score>> getAverageScoresByDays(final Context context, final Date from, final Date to) {
        return new ExecutionTask<List<Score>>() {
            @Override
            protected List<Score> doTask() {
                // Same pass-through as getScoresByDates; the rows come back as Score, whose float
                // fields can hold fractional averages.
                return AppDatabase.getInstance(context).gameDao().getAverageScoresByDays(from, to);
            }
        };
    }

    @Override
    public ExecutionTask<List<Score>> getScoresByHour(final Context context, final int hour) {
        return new ExecutionTask<List<Score>>() {
            @Override
            protected List<Score> doTask() {
                // hour is not range-checked on this side, so any int, for example 25, is handed to
                // the query as is.
                return AppDatabase.getInstance(context).gameDao().getScoresByHour(hour);
            }
        };
    }

    @Override
    public ExecutionTask<TotalDetails> getTotalDetails(final Context context) {
        return new ExecutionTask<TotalDetails>() {
            @Override
            protected TotalDetails doTask() {
                return AppDatabase.getInstance(context).gameDao().getTotalDetails();
            }
        };
    }

    @Override
    public ExecutionTask<List<HourScore>> getHourScores(final Context context) {
        return new ExecutionTask<List<HourScore>>() {
            @Override
            protected List<HourScore> doTask() {
                // Returns one HourScore per row the DAO produces; any grouping or ordering by hour
                // lives in the DAO query.
                return AppDatabase.getInstance(context).gameDao().getHourScores();
            }
        };
    }

    /**
     * Boxed Long is returned as the DAO gives it, which is 0, not null, when there are no games.
     */
    @Override
    public ExecutionTask<Long> getGamesTime(final Context context) {
        return new ExecutionTask<Long>() {
            @Override
            protected Long doTask() {
                return AppDatabase.getInstance(context).gameDao().getGamesTime();
            }
        };
    }

    @Override
    public ExecutionTask<ExtraClicks> getTotalExtraClicks(final Context context) {
        return new ExecutionTask<ExtraClicks>() {
            @Override
            protected ExtraClicks doTask() {
                // The ExtraClicks object comes straight from the DAO, with no defaults filled in
                // here.
                return AppDatabase.getInstance(context).gameDao().getTotalExtraClicks();
            }
        };
    }

    @Override
    public ExecutionTask<List<ScoreCounter>> getScoresCounter(final Context context) {
        return new ExecutionTask<List<ScoreCounter>>() {
            @Override
            protected List<ScoreCounter> doTask() {
                return AppDatabase.getInstance(context).gameDao().getScoresCounter();
            }
        };
    }

    @Override
    public ExecutionTask<List<FinishTypeCounter>> getFinishTypesCounter(final Context context) {
        return new ExecutionTask<List<FinishTypeCounter>>() {
            @Override
            protected List<FinishTypeCounter> doTask() {
                return AppDatabase.getInstance(context).gameDao().getFinishTypesCounter();
            }
        };
    }

    @Override
    public ExecutionTask<List<Integer>> getYearsGamesPlayed(final Context context) {
        return new ExecutionTask<List<Integer>>() {
            @Override
            protected List<Integer> doTask() {
                // Years come back as boxed Integers, in the order the DAO returns them.
                return AppDatabase.getInstance(context).gameDao().getYearsGamesPlayed();
            }
        };
    }

    @Override
    public ExecutionTask<Void> deleteAllGames(final Context context) {
        return new ExecutionTask<Void>() {
            @Override
            protected Void doTask() {
                // No filter is applied on this side, and like every method here, the delete
                // happens only once the returned task executes.
                AppDatabase.getInstance(context).gameDao().deleteAllGames();
                return null;
            }
        };
    }
}
