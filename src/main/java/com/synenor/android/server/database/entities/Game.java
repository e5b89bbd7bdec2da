/*
 * Room entity for one game row, with one column per field under the field's own name. GameDao's
 * query strings use those names directly, so renaming a field breaks them. insertOrUpdateGame
 * stores a row with REPLACE, so a row with the same id is overwritten.
 */
package com.synenor.android.server.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One stored game. The date is kept as epoch milliseconds and the finish type by ordinal (see the
 * converters in AppDatabase); gameTime is the played time in milliseconds.
 */
@Entity
public class Game {
    /**
     * With autoGenerate, an id of 0 lets Room assign a new id on insert; any other id replaces the
     * row that has it.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private int clicks;
    /**
     * Read in local time by the DAO's day, hour and year queries.
     */
    private Date date;
    private int speed;
    /**
     * Stored by ordinal, so reordering the FinishType constants changes what saved rows mean.
     */
    private FinishType finishType;

    private int plusTimeClicks;
    private int missedPlusTimeClicks;

    private int heartClicks;
    private int missedHeartClicks;

    /**
     * Summed by getGamesTime into a Long, so the total can exceed the int range of a single game.
     */
    private int gameTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public FinishType getFinishType() {
        return finishType;
    }

    public void setFinishType(FinishType finishType) {
        this.finishType = finishType;
    }

    public int getPlusTimeClicks() {
        return plusTimeClicks;
    }

    public void setPlusTimeClicks(int plusTimeClicks) {
        this.plusTimeClicks = plusTimeClicks;
    }

    public int getMissedPlusTimeClicks() {
        return missedPlusTimeClicks;
    }

    public void setMissedPlusTimeClicks(int missedPlusTimeClicks) {
        this.missedPlusTimeClicks = missedPlusTimeClicks;
    }

    public int getHeartClicks() {
        return heartClicks;
    }

    public void setHeartClicks(int heartClicks) {
        this.heartClicks = heartClicks;
    }

    public int getMissedHeartClicks() {
        return missedHeartClicks;
    }

    public void setMissedHeartClicks(int missedHeartClicks) {
        this.missedHeartClicks = missedHeartClicks;
    }

    public int getGameTime() {
        return gameTime;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }
}
