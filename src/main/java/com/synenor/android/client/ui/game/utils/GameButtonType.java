/*
 * The five button themes; GameUtils.getGameButtonType picks one from the count of correct clicks.
 */
package com.synenor.android.client.ui.game.utils;

public enum GameButtonType {
    STARS, FRUITS, ANIMALS, CANDIES, BEACH
}
