/*
 * Scroll list of MenuItem stages drawn by the DungeonScreen host's drawStageCard. A tap passes the
 * stage and its sub-region to onStageSelected. The end of a snap calls the host's isReady, and the
 * end of a fling calls the static DungeonScreen.isSupported.
 */
package com.fs.game.widget;

import com.fs.game.MenuItem;
import com.fs.game.screen.DungeonScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ShopList extends ScrollArea {
    public final void setHost(DungeonScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        MenuItem m = (MenuItem) items.get(i);
        host.drawStageCard(g, m, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        MenuItem m = (MenuItem) items.get(i);
        host.onStageSelected(m, width);
    }

    @Override
    public final void onSnapEnd() {
        host.isReady();
    }

    @Override
    public final void onFlingEnd() {
        DungeonScreen.isSupported();
    }

    private DungeonScreen host;
    private List items;
}
