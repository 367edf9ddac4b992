/*
 * Horizontal strip of ItemGroup cards drawn by the TreasureScreen host's drawTreasureCard. A tap
 * passes its index to selectTreasure. clampPosition snaps the scroll position to a card boundary
 * using the fixed itemSize. This is the only list here that passes false to setup.
 */
package com.fs.game.widget;

import com.fs.game.ItemGroup;
import com.fs.game.screen.TreasureScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ScrollList extends ScrollArea {
    public final void setHost(TreasureScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        setup(items.size(), selectedIndex, false);
    }

    @Override
    public final void paintItem(h g, int i, int x, int y) {
        ItemGroup g2 = (ItemGroup) items.get(i);
        host.drawTreasureCard(g, g2, i, x, y);
    }

    @Override
    public final void onItemClick(int index, int subIndex) {
        items.get(index);
        // The host receives the index, not the entry itself.
        host.selectTreasure(index);
    }

    @Override
    public final void onSnapEnd() {
        host.isReady();
    }

    @Override
    public final void onFlingEnd() {
    }

    /**
     * Snaps position so that a card edge lines up with the left edge x. keepRight decides which
     * card is picked.
     */
    public final void clampPosition(boolean keepRight) {
        int i;
        if (!keepRight) {
            for (i = 0; i < this.items.size(); i++) {
                // Without keepRight, the first card that starts right of x is moved to x. For
                // example, with x 0, itemSize 100 and position -150, card 2 starts at 50, so
                // position becomes -200. If the content then ends before x plus width, position is
                // pulled back so the content ends exactly at the right edge.
                if (this.position + this.itemSize * i > this.x) {
                    this.position = this.x - i * this.itemSize;

                    if (this.position + this.contentLength < this.x + this.width) {
                        this.position = this.x + this.width - this.contentLength;
                    }

                    break;
                }
            }

            return;
        }

        for (i = 0; i < this.items.size(); i++) {
            // With keepRight, the card just before the first one that starts at or after x is
            // moved to x. For example, with position -150, card 2 starts at 50, so position
            // becomes -100. The result is never allowed to go past x.
            if (this.position + this.itemSize * i >= this.x) {
                this.position = this.x - (i - 1) * this.itemSize;

                if (this.position > this.x) {
                    this.position = this.x;
                }

                break;
            }
        }
    }

    private TreasureScreen host;
    private List items;
}
