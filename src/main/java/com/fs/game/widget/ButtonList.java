/*
 * Scroll list of TaskBundle rows, each drawn by the ArenaScreen host's drawRankSlot. Taps do
 * nothing. The end of a snap calls the host's isReady, and the end of a fling calls
 * ArenaScreen.isLocked. setHost has to come before painting, because paintItem uses host.
 */
package com.fs.game.widget;

import com.fs.game.screen.ArenaScreen;
import com.fs.game.screen.TaskBundle;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ButtonList extends ScrollArea {
    public final void setHost(ArenaScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // The list is kept by reference and its size reaches setup only here, so call setItems
        // again after the list changes length.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        TaskBundle t = (TaskBundle) this.items.get(i);
        this.host.drawRankSlot(g, t, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
    }

    @Override
    public final void onSnapEnd() {
        this.host.isReady();
    }

    @Override
    public final void onFlingEnd() {
        ArenaScreen screen = this.host;
        ArenaScreen.isLocked();
    }

    private ArenaScreen host;
    private List items;
}
