/*
 * Picks which ranking a leaderboard shows: best clicks or best speed.
 */
package com.synenor.android.client.ui.top.items;

public enum LeaderboardType {
    CLICKS,
    SPEED
}
