/*
 * Common base type letting score rows and the loading marker share one leaderboard list.
 */
package com.synenor.android.client.ui.top.items;

public class TopScoreItem {
}
