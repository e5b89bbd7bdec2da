/*
 * Enumerates the square kinds, from NONE through SETTINGS, with no extra data.
 */
package com.synenor.android.client.models;

public enum SquareType {

	NONE,
	RED,
	AD,
	PLUS_TIME,
	HEART,
	COIN,
	CHART,
	SHOP,
	TOP,
	ACHIEVEMENT,
	SETTINGS
}
