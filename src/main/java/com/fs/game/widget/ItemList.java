/*
 * Scroll list of MapData rows drawn by the TaskScreen host's drawTaskItem. A tap passes the tapped
 * entry to setSelectedTask. The end of a snap calls the host's isReady, and the end of a fling
 * calls TaskScreen.isSupported.
 */
package com.fs.game.widget;

import com.fs.game.MapData;
import com.fs.game.screen.TaskScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ItemList extends ScrollArea {
    public final void setHost(TaskScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again
        // before painting or tapping.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        MapData m = (MapData) items.get(i);
        host.drawTaskItem(g, m, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        MapData m = (MapData) items.get(i);
        host.setSelectedTask(m);
    }

    @Override
    public final void onSnapEnd() {
        host.isReady();
    }

    @Override
    public final void onFlingEnd() {
        TaskScreen screen = host;
        TaskScreen.isSupported();
    }

    private TaskScreen host;
    private List items;
}
