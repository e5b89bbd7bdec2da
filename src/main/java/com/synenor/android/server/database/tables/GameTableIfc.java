/*
 * Declares the local game store operations as factories for ExecutionTask objects rather than as
 * direct results. A caller gets a task, runs it, and reads the typed result; the insert-or-update
 * and delete-all writes use Void. Every method takes a Context so that an implementation such as
 * GameTable can locate the database when the task runs.
 */
package com.synenor.android.server.database.tables;

import android.content.Context;

import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.server.database.entities.ExtraClicks;
import com.synenor.android.server.database.entities.FinishTypeCounter;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.HourScore;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.ScoreCounter;
import com.synenor.android.server.database.entities.TotalDetails;

import java.util.Date;
import java.util.List;

public interface GameTableIfc
{
    ExecutionTask<Void> insertOrUpdateGame(Context context, Game game);
    ExecutionTask<List<Score>> getScoresByDates(Context context, Date from, Date to);
    ExecutionTask<List<Score>> getAverageScoresByDays(Context context, Date from, Date to);
    ExecutionTask<List<Score>> getScoresByHour(Context context, int hour);
    ExecutionTask<TotalDetails> getTotalDetails(Context context);
    ExecutionTask<List<HourScore>> getHourScores(Context context);
    /**
     * The result is a boxed Long; GameTable passes the DAO value through.
     */
    ExecutionTask<Long> getGamesTime(Context context);
    ExecutionTask<ExtraClicks> getTotalExtraClicks(Context context);
    ExecutionTask<List<ScoreCounter>> getScoresCounter(Context context);
    ExecutionTask<List<FinishTypeCounter>> getFinishTypesCounter(Context context);
    ExecutionTask<List<Integer>> getYearsGamesPlayed(Context context);
    ExecutionTask<Void> deleteAllGames(Context context);
}
