/*
 * Shows GoodsItem entries as a vertical column of equal rows for an ItemBagScreen, which draws
 * each cell, receives the clicked item through useItem and is told through resetView when the
 * slide-out animation ends. setRenderer and setItems must both run before the first paint or
 * click, since both fields start null.
 */
package com.fs.game.widget;

import com.fs.game.GoodsItem;
import com.fs.game.screen.ItemBagScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class AdListView extends ScrollArea {
    private ItemBagScreen renderer;
    private List items;

    @Override
    public final void onFlingEnd() {
    }

    @Override
    public final void onItemClick(int index, int area) {
        this.renderer.useItem((GoodsItem) this.items.get(index));
    }

    public final void setRenderer(ItemBagScreen itemBagScreen) {
        this.renderer = itemBagScreen;
    }

    public final void setItems(List list, int itemHeight) {
        this.items = list;
        setup(list.size(), itemHeight, true);
    }

    @Override
    public final void paintItem(h g, int index, int x, int y) {
        this.renderer.drawItemCell(g, (GoodsItem) this.items.get(index), x, y);
    }

    @Override
    public final void onSnapEnd() {
        this.renderer.resetView();
    }

    public final void resetScroll() {
        // Recounts rows from the list's current size without moving position or changing itemSize,
        // then lets setBounceTarget start a bounce if the shorter list now ends inside the view.
        sendUse(this.items.size());
    }
}
