/*
 * Gives the ScrollArea base a List of PlayerCard items. Each row tap or paint looks up the card by
 * index and hands it to the ListCallback, as does the end of a snap. setListener must come before
 * any of these, because all of them use the listener.
 */
package com.fs.game.widget;

import com.fs.game.PlayerCard;

import java.util.List;

import javax.microedition.lcdui.h;

public final class ListPanel extends ScrollArea {
	private List items;
	private ListCallback listener;

	@Override
	public final void onFlingEnd() {
		ListCallback callback = listener;
	}

	@Override
	public final void onItemClick(int index, int extra) {
		PlayerCard card = (PlayerCard) items.get(index);
		listener.onItemTapped(card, index, extra);
	}

	public final void setListener(ListCallback listener) {
		this.listener = listener;
	}

	public final void setItems(List items, int offset) {
		this.items = items;
		int count = items.size();
		setup(count, offset, true);
	}

	@Override
	public final void paintItem(h g, int index, int height, int extra) {
		PlayerCard card = (PlayerCard) items.get(index);
		listener.drawItem(g, card, index, height, extra);
	}

	@Override
	public final void onSnapEnd() {
		listener.isReady();
	}

	public final void reloadItems() {
		sendUse(items.size());
	}
}
