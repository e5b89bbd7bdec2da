/*
 * Holds the mutable state of one game: its current GameStateType, the slow-motion and extra-time
 * abilities, the golden square and its click count, the button theme, the last square clicked, and
 * two counters. It validates nothing. The combo counter drives both isComboMode and
 * getSequenceComboCounter, so changing the threshold in one affects how the other should be read.
 */
package com.synenor.android.client.ui.game.items;

import com.synenor.android.client.models.Square;
import com.synenor.android.client.ui.game.utils.GameButtonType;

public class GameState {

    private boolean slowMotionAbilityEnabled;
    private Square goldenSquare;
    /**
     * Not set in the constructor, so it starts at 0; goldenSquare and lastSquareClicked start
     * null.
     */
    private int goldenSquareClicks;
    /**
     * Null until setType is first called, since the constructor leaves it unset.
     */
    private GameStateType type;
    private boolean extraTimeAbilityEnabled;
    private int comboCounter;
    private GameButtonType gameButtonType;
    private int notPlusTimeCounter;
    private Square lastSquareClicked;

    public GameState() {
        slowMotionAbilityEnabled = false;
        extraTimeAbilityEnabled = false;
        comboCounter = 0;
        // A new game uses the STARS theme unless setGameButtonType changes it.
        gameButtonType = GameButtonType.STARS;
        notPlusTimeCounter = 0;
    }

    public GameStateType getType() {
        return type;
    }

    public void setType(GameStateType type) {
        this.type = type;
    }

    public boolean isSlowMotionAbilityEnabled() {
        return slowMotionAbilityEnabled;
    }

    public void setSlowMotionAbilityEnabled(boolean slowMotionAbilityEnabled) {
        this.slowMotionAbilityEnabled = slowMotionAbilityEnabled;
    }

    public Square getGoldenSquare() {
        return goldenSquare;
    }

    public void setGoldenSquare(Square goldenSquare) {
        this.goldenSquare = goldenSquare;
    }

    public int getGoldenSquareClicks() {
        return goldenSquareClicks;
    }

    public void setGoldenSquareClicks(int goldenSquareClicks) {
        this.goldenSquareClicks = goldenSquareClicks;
    }

    public boolean isExtraTimeAbilityEnabled() {
        return extraTimeAbilityEnabled;
    }

    public void setExtraTimeAbilityEnabled(boolean extraTimeAbilityEnabled) {
        this.extraTimeAbilityEnabled = extraTimeAbilityEnabled;
    }

    public int getComboCounter() {
        return comboCounter;
    }

    public void setComboCounter(int comboCounter) {
        this.comboCounter = comboCounter;
    }

    /**
     * False for counts 0 to 2 and true from 3 upward; resetComboCounter turns it off again.
     */
    public boolean isComboMode() {
        return comboCounter >= 3;
    }

    public void addComboClick() {
        comboCounter++;
    }

    public void resetComboCounter() {
        comboCounter = 0;
    }

    public GameButtonType getGameButtonType() {
        return gameButtonType;
    }

    public void setGameButtonType(GameButtonType gameButtonType) {
        this.gameButtonType = gameButtonType;
    }

    public int getNotPlusTimeCounter() {
        return notPlusTimeCounter;
    }

    public void setNotPlusTimeCounter(int notPlusTimeCounter) {
        this.notPlusTimeCounter = notPlusTimeCounter;
    }

    public void addNotPlusTime() {
        notPlusTimeCounter++;
    }

    public void resetNotPlusTimeCounter() {
        notPlusTimeCounter = 0;
    }

    /**
     * Counts combo clicks from the one that entered combo mode: counter 3 gives 1 and counter 4
     * gives 2. Below 3 the result is zero or negative.
     */
    public int getSequenceComboCounter() {
        return comboCounter - 2;
    }

    public Square getLastSquareClicked() {
        return lastSquareClicked;
    }

    public void setLastSquareClicked(Square lastSquareClicked) {
        this.lastSquareClicked = lastSquareClicked;
    }

}
