/*
 * Gives the ScrollArea base a List of ItemInfo items with a ShopPanel handler. Rows paint through
 * drawItemRow, a tap passes the item to showItem, and the end of a snap calls switchTab. setItems
 * passes the list size and the offset to setup.
 */
package com.fs.game.widget;

import com.fs.game.ItemInfo;
import com.fs.game.screen.ShopPanel;

import java.util.List;

import javax.microedition.lcdui.h;

public final class UnitList extends ScrollArea {
	private List items;
	private ShopPanel handler;

	@Override
	public final void onFlingEnd() {
		ShopPanel shop = handler;
		ShopPanel.isLocked();
	}

	@Override
	public final void onItemClick(int index, int extra) {
		ItemInfo info = (ItemInfo) items.get(index);
		handler.showItem(info);
	}

	public final void setHandler(ShopPanel handler) {
		this.handler = handler;
	}

	public final void setItems(List items, int offset) {
		this.items = items;
		int count = items.size();
		setup(count, offset, true);
	}

	@Override
	public final void paintItem(h g, int index, int height, int extra) {
		ItemInfo info = (ItemInfo) items.get(index);
		handler.drawItemRow(g, info, height, extra);
	}

	@Override
	public final void onSnapEnd() {
		handler.switchTab();
	}
}
