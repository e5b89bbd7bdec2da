/*
 * Collects the statistics of one game run in a Serializable object so it can be passed around.
 * init resets the per-run counters and creates the click-event list, and it must run before any
 * add call that records an event, because the list is null until then. During play the add methods
 * raise counters and append timed ClickEvents for red, plus-time and heart clicks, while combo
 * clicks and misses are only counted. The old* values, date, finish type and connection flag are
 * set separately and init does not touch them.
 */
package com.synenor.android.client.models;

import com.synenor.android.client.ui.game.items.ClickEvent;
import com.synenor.android.server.database.entities.FinishType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameResult implements Serializable {

    /**
     * Holds one event per red, plus-time or heart click, in call order; getClickEvents returns
     * this live list, not a copy.
     */
    private List<ClickEvent> clickEvents;
    private FinishType finishType;
    private Date date;
    private int redClicks;
    private int plusTimeClicks;
    private int heartClicks;
    private int missedPlusTimes;
    private int missedHearts;
    private float oldAverageClicks;
    private float oldAverageSpeed;
    private int oldBestClicks;
    private int oldBestSpeed;
    private int comboClicks;
    private int sequenceComboClicks;
    private boolean plusHeartTaken;
    private boolean slowMotionAbility;
    private boolean goldenSquareAbility;
    private boolean extraTimeAbility;
    private int coins;
    private int extraCoins;
    private int gameTime;
    private Date lastStopDate;
    private boolean internetConnected;
    private int speed;
    private float distance;

    /**
     * Resets only the per-run fields; finishType, date, the old* values and internetConnected keep
     * whatever was set before. redClicks starts at 1, not 0, so a fresh result already counts one
     * click.
     */
    public void init() {
        clickEvents = new ArrayList<>();
        redClicks = 1;
        plusTimeClicks = 0;
        heartClicks = 0;
        comboClicks = 0;
        sequenceComboClicks = 0;
        missedPlusTimes = 0;
        missedHearts = 0;
        plusHeartTaken = false;
        slowMotionAbility = false;
        goldenSquareAbility = false;
        extraTimeAbility = false;
        coins = 0;
        extraCoins = 0;
        gameTime = 0;
        lastStopDate = null;
        speed = 0;
        distance = 0f;
    }

    public List<ClickEvent> getClickEvents() {
        return clickEvents;
    }

    public FinishType getFinishType() {
        return finishType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getRedClicks() {
        return redClicks;
    }

    public int getPlusTimeClicks() {
        return plusTimeClicks;
    }

    public int getHeartClicks() {
        return heartClicks;
    }

    /**
     * Sums red, combo, plus-time and heart clicks; misses and sequenceComboClicks are not
     * included. Right after init this is 1, and after two red clicks and one combo click it is 4.
     */
    public int getClickCount() {
        return redClicks + comboClicks + plusTimeClicks + heartClicks;
    }

    public int getMissedPlusTimes() {
        return missedPlusTimes;
    }

    public int getMissedHearts() {
        return missedHearts;
    }

    /**
     * The time and speed arguments go only into the ClickEvent; the speed field is separate and
     * changes only through setSpeed.
     */
    public void addRedClick(long time, float speed) {
        redClicks ++;
        clickEvents.add(new ClickEvent(time, speed));
    }

    /**
     * Unlike the other click adders this records no ClickEvent, so combo clicks count in
     * getClickCount but do not appear in getClickEvents.
     */
    public void addComboClick() {
        comboClicks++;
    }

    public void addPlusTimeClick(long time, float speed) {
        plusTimeClicks ++;
        clickEvents.add(new ClickEvent(time, speed));
    }

    public void addHeartClick(long time, float speed) {
        heartClicks ++;
        clickEvents.add(new ClickEvent(time, speed));
    }

    public void addMissedPlusTime() {
        missedPlusTimes ++;
    }

    public void addMissedHeart() {
        missedHearts ++;
    }

    public void setFinishType(FinishType finishType) {
        this.finishType = finishType;
    }

    public float getOldAverageClicks() {
        return oldAverageClicks;
    }

    public void setOldAverageClicks(float oldAverageClicks) {
        this.oldAverageClicks = oldAverageClicks;
    }

    public float getOldAverageSpeed() {
        return oldAverageSpeed;
    }

    public void setOldAverageSpeed(float oldAverageSpeed) {
        this.oldAverageSpeed = oldAverageSpeed;
    }

    public int getOldBestClicks() {
        return oldBestClicks;
    }

    public void setOldBestClicks(int oldBestClicks) {
        this.oldBestClicks = oldBestClicks;
    }

    public int getOldBestSpeed() {
        return oldBestSpeed;
    }

    public void setOldBestSpeed(int oldBestSpeed) {
        this.oldBestSpeed = oldBestSpeed;
    }

    public boolean isInternetConnected() {
        return internetConnected;
    }

    public void setInternetConnected(boolean internetConnected) {
        this.internetConnected = internetConnected;
    }

    public boolean isPlusHeartTaken() {
        return plusHeartTaken;
    }

    public void setPlusHeartTaken(boolean plusHeartTaken) {
        this.plusHeartTaken = plusHeartTaken;
    }

    public boolean isSlowMotionAbility() {
        return slowMotionAbility;
    }

    public void setSlowMotionAbility(boolean slowMotionAbility) {
        this.slowMotionAbility = slowMotionAbility;
    }

    public boolean isGoldenSquareAbility() {
        return goldenSquareAbility;
    }

    public void setGoldenSquareAbility(boolean goldenSquareAbility) {
        this.goldenSquareAbility = goldenSquareAbility;
    }

    public boolean isExtraTimeAbility() {
        return extraTimeAbility;
    }

    public void setExtraTimeAbility(boolean extraTimeAbility) {
        this.extraTimeAbility = extraTimeAbility;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * Adds to the current total, while setCoins overwrites it; setCoins(10) followed by
     * addCoins(5) leaves 15.
     */
    public void addCoins(int coins) {
        this.coins += coins;
    }

    public int getComboClicks() {
        return comboClicks;
    }

    public void setComboClicks(int comboClicks) {
        this.comboClicks = comboClicks;
    }

    public int getGameTime() {
        return gameTime;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * Accumulates onto gameTime, which init resets to 0.
     */
    public void addGameTime(int gameTime) {
        this.gameTime += gameTime;
    }

    public Date getLastStopDate() {
        return lastStopDate;
    }

    public void setLastStopDate(Date lastStopDate) {
        this.lastStopDate = lastStopDate;
    }

    /**
     * Stamps the current time, whereas setLastStopDate can also clear it to null, as init does.
     */
    public void resetLastStopDate() {
        this.lastStopDate = new Date();
    }

    public int getExtraCoins() {
        return extraCoins;
    }

    public void setExtraCoins(int extraCoins) {
        this.extraCoins = extraCoins;
    }

    public int getSequenceComboClicks() {
        return sequenceComboClicks;
    }

    public void setSequenceComboClicks(int sequenceComboClicks) {
        this.sequenceComboClicks = sequenceComboClicks;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Accumulates onto the running distance, which init resets to 0.
     */
    public void addDistance(float distance) {
        this.distance += distance;
    }
}
