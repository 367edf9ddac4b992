/*
 * Gives the ScrollArea base a List of RewardInfo items. Rows paint through
 * AccountScreen.drawServerItem, and a tap calls enterGame with the tapped item. setHandler must
 * come before any paint or tap.
 */
package com.fs.game.widget;

import com.fs.game.RewardInfo;
import com.fs.game.screen.AccountScreen;

import java.util.List;

import javax.microedition.lcdui.h;

public final class TextItemList extends ScrollArea {
	private List items;
	private AccountScreen handler;

	@Override
	public final void onItemClick(int index, int extra) {
		RewardInfo info = (RewardInfo) items.get(index);
		handler.enterGame(info);
	}

	public final void setHandler(AccountScreen handler) {
		this.handler = handler;
	}

	public final void setItems(List items, int offset) {
		this.items = items;
		int count = items.size();
		setup(count, offset, true);
	}

	@Override
	public final void paintItem(h g, int index, int height, int extra) {
		RewardInfo info = (RewardInfo) items.get(index);
		handler.drawServerItem(g, info, extra);
	}
}
