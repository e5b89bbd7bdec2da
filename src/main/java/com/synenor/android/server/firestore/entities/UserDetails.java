/*
 * Plain data holder for a user's inventory: a coin balance, counts for three abilities, levels for
 * five icon themes and the list of owned characters. Firestore maps each getter name to a document
 * field of the same name. Because of this, the field-name strings passed to mergeFields and update
 * elsewhere must stay in step with these getters when a property is renamed.
 */
package com.synenor.android.server.firestore.entities;

import java.util.List;

public class UserDetails {

    /**
     * Written by three routes: the ability merge, the icon merge and addCharacter, which each
     * overwrite it with the value the caller supplies.
     */
    private int coins;
    private int slowMotionCount;
    private int goldenSquareCount;
    private int extraTimeCount;
    /**
     * These five levels are written together with coins as one merge group, so they always travel
     * as a set.
     */
    private int starsLevel;
    private int fruitLevel;
    private int candiesLevel;
    private int animalsLevel;
    private int beachLevel;
    /**
     * Null until set or read from a document that has the field, and the getter returns this same
     * list object rather than a copy.
     */
    private List<String> characters;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getSlowMotionCount() {
        return slowMotionCount;
    }

    public void setSlowMotionCount(int slowMotionCount) {
        this.slowMotionCount = slowMotionCount;
    }

    public int getGoldenSquareCount() {
        return goldenSquareCount;
    }

    public void setGoldenSquareCount(int goldenSquareCount) {
        this.goldenSquareCount = goldenSquareCount;
    }

    public int getExtraTimeCount() {
        return extraTimeCount;
    }

    public void setExtraTimeCount(int extraTimeCount) {
        this.extraTimeCount = extraTimeCount;
    }

    public int getStarsLevel() {
        return starsLevel;
    }

    public void setStarsLevel(int starsLevel) {
        this.starsLevel = starsLevel;
    }

    public int getFruitLevel() {
        return fruitLevel;
    }

    public void setFruitLevel(int fruitLevel) {
        this.fruitLevel = fruitLevel;
    }

    public int getCandiesLevel() {
        return candiesLevel;
    }

    public void setCandiesLevel(int candiesLevel) {
        this.candiesLevel = candiesLevel;
    }

    public int getAnimalsLevel() {
        return animalsLevel;
    }

    public void setAnimalsLevel(int animalsLevel) {
        this.animalsLevel = animalsLevel;
    }

    public int getBeachLevel() {
        return beachLevel;
    }

    public void setBeachLevel(int beachLevel) {
        this.beachLevel = beachLevel;
    }

    public List<String> getCharacters() {
        return characters;
    }

    public void setCharacters(List<String> characters) {
        this.characters = characters;
    }

}
