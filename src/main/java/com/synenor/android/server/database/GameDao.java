package com.synenor.android.server.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.synenor.android.server.database.entities.ExtraClicks;
import com.synenor.android.server.database.entities.FinishTypeCounter;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.HourScore;
import com.synenor.android.server.database.entities.Score;
import com.synenor.android.server.database.entities.ScoreCounter;
import com.synenor.android.server.database.entities.TotalDetails;

import java.util.Date;
import java.util.List;

/**
 * Queries on the Game table. Dates are stored as epoch milliseconds; days, hours and years are
 * taken in local time. Must not be called on the main thread.
 */
@Dao
public interface GameDao {
    /**
     * A game whose id is already stored overwrites that row; id 0 lets Room generate a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateGame(Game game);

    /**
     * Both bounds are inclusive.
     */
    @Query("SELECT clicks, speed FROM Game WHERE date BETWEEN :from AND :to ORDER BY date")
    List<Score> getScoresByDates(Date from, Date to);

    /**
     * One row per local calendar day in the range (both bounds inclusive), ordered by day.
     */
    @Query("SELECT AVG(clicks) AS clicks, AVG(speed) AS speed FROM Game"
            + " WHERE date BETWEEN :from AND :to"
            + " GROUP BY strftime('%Y-%m-%d', date / 1000, 'unixepoch', 'localtime')"
            + " ORDER BY strftime('%Y-%m-%d', date / 1000, 'unixepoch', 'localtime')")
    List<Score> getAverageScoresByDays(Date from, Date to);

    /**
     * Games played at the given local hour of the day (0 to 23) on any date.
     */
    @Query("SELECT clicks, speed FROM Game"
            + " WHERE CAST(strftime('%H', date / 1000, 'unixepoch', 'localtime') AS INTEGER) = :hour"
            + " ORDER BY date")
    List<Score> getScoresByHour(int hour);

    /**
     * Always one row; all zeros when there are no games.
     */
    @Query("SELECT COUNT(*) AS gamesCount, COALESCE(MAX(clicks), 0) AS bestClicks,"
            + " COALESCE(MAX(speed), 0) AS bestSpeed, COALESCE(AVG(clicks), 0) AS averageClicks,"
            + " COALESCE(AVG(speed), 0) AS averageSpeed FROM Game")
    TotalDetails getTotalDetails();

    /**
     * One row per game with the local hour it was played at.
     */
    @Query("SELECT CAST(strftime('%H', date / 1000, 'unixepoch', 'localtime') AS INTEGER) AS hour,"
            + " clicks, speed FROM Game")
    List<HourScore> getHourScores();

    /**
     * Total played time in milliseconds; 0 when there are no games.
     */
    @Query("SELECT COALESCE(SUM(gameTime), 0) FROM Game")
    Long getGamesTime();

    /**
     * Always one row; all zeros when there are no games.
     */
    @Query("SELECT COALESCE(SUM(plusTimeClicks), 0) AS plusTimeClicks,"
            + " COALESCE(SUM(missedPlusTimeClicks), 0) AS missedPlusTimeClicks,"
            + " COALESCE(SUM(heartClicks), 0) AS heartClicks,"
            + " COALESCE(SUM(missedHeartClicks), 0) AS missedHeartClicks FROM Game")
    ExtraClicks getTotalExtraClicks();

    /**
     * One row per distinct click count, ascending; counts no game reached are absent.
     */
    @Query("SELECT clicks, COUNT(*) AS count FROM Game GROUP BY clicks ORDER BY clicks")
    List<ScoreCounter> getScoresCounter();

    /**
     * finishType comes back through the ordinal converter; types no game ended with are absent,
     * and rows come in no set order.
     */
    @Query("SELECT finishType, COUNT(*) AS count FROM Game GROUP BY finishType")
    List<FinishTypeCounter> getFinishTypesCounter();

    /**
     * The distinct local years that have games, ascending.
     */
    @Query("SELECT DISTINCT CAST(strftime('%Y', date / 1000, 'unixepoch', 'localtime') AS INTEGER)"
            + " AS year FROM Game ORDER BY year")
    List<Integer> getYearsGamesPlayed();

    /**
     * Removes every game; the totals queries then return their all-zero rows.
     */
    @Query("DELETE FROM Game")
    void deleteAllGames();
}
