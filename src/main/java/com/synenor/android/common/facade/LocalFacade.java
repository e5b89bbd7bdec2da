/*
 * Forwards local game-record operations to a single GameTable and returns each ExecutionTask that
 * GameTable produces without reading or waiting on it here. Inserts, statistics queries and the
 * bulk delete all go through the same table helper, and every call needs the caller's Context.
 */
package com.synenor.android.common.facade;

import android.content.Context;

import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.server.database.entities.ExtraClicks;
import com.synenor.android.server.database.entities.FinishTypeCounter;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.HourScore;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.ScoreCounter;
import com.synenor.android.server.database.entities.TotalDetails;
import com.synenor.android.server.database.tables.GameTable;

import java.util.Date;
import java.util.List;

public class LocalFacade implements LocalFacadeIfc {
    /**
     * This is the only helper the class uses; it is created with the facade and never replaced.
     */
    private GameTable gameTable = new GameTable();

    /**
     * The Game object is handed over as is. Whether it becomes an insert or an update is decided
     * entirely by GameTable.
     */
    @Override
    public ExecutionTask<Void> insertOrUpdateGame(Context context, Game game) {
        return gameTable.insertOrUpdateGame(context, game);
    }

    /**
     * from and to reach GameTable unchanged, with no null or ordering check here, so GameTable
     * alone determines what a reversed or null range produces.
     */
    @Override
    public ExecutionTask<List<Score>> getScoresByDates(Context context, Date from, Date to) {
        return gameTable.getScoresByDates(context, from, to);
    }

    @Override
    public ExecutionTask<List<Score>> getAverageScoresByDays(Context context, Date from, Date to) {
        return gameTable.getAverageScoresByDays(context, from, to);
    }

    /**
     * hourOfDay is forwarded without any range check, so values outside 0 to 23 are passed on as
     * given.
     */
    @Override
    public ExecutionTask<List<Score>> getScoresByHour(Context context, int hourOfDay) {
        return gameTable.getScoresByHour(context, hourOfDay);
    }

    @Override
    public ExecutionTask<TotalDetails> getTotalDetails(Context context) {
        return gameTable.getTotalDetails(context);
    }

    @Override
    public ExecutionTask<List<HourScore>> getHourScores(Context context) {
        return gameTable.getHourScores(context);
    }

    @Override
    public ExecutionTask<Long> getGamesTime(Context context) {
        return gameTable.getGamesTime(context);
    }

    @Override
    public ExecutionTask<ExtraClicks> getTotalExtraClicks(Context context) {
        return gameTable.getTotalExtraClicks(context);
    }

    @Override
    public ExecutionTask<List<ScoreCounter>> getScoresCounter(Context context) {
        return gameTable.getScoresCounter(context);
    }

    @Override
    public ExecutionTask<List<FinishTypeCounter>> getFinishTypesCounter(Context context) {
        return gameTable.getFinishTypesCounter(context);
    }

    @Override
    public ExecutionTask<List<Integer>> getYearsGamesPlayed(Context context) {
        return gameTable.getYearsGamesPlayed(context);
    }

    /**
     * The delete goes through the same GameTable as the queries above, and the task returned comes
     * straight from it.
     */
    @Override
    public ExecutionTask<Void> deleteAllGames(Context context) {
        return gameTable.deleteAllGames(context);
    }
}
