/*
 * Marker row appended after each loaded page while another page may follow.
 */
package com.synenor.android.client.ui.top.items;

public class LoadingItem extends TopScoreItem {
}
