/*
 * ListPanel's hooks for tapping and drawing PlayerCard rows, plus a readiness query.
 */
package com.fs.game.widget;

import com.fs.game.PlayerCard;

import javax.microedition.lcdui.h;

public interface ListCallback {
	public void onItemTapped(PlayerCard card, int index, int extra);

	public void drawItem(h g, PlayerCard card, int index, int height, int extra);

	public boolean isReady();
}
