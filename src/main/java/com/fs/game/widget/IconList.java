/*
 * Scroll list of EntryInfo rows drawn by the ActivityScreen host's paintTaskRow. A tap passes the
 * tapped entry to onDialogResult. setHost has to come before any painting or tap.
 */
package com.fs.game.widget;

import com.fs.game.EntryInfo;
import com.fs.game.screen.ActivityScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class IconList extends ScrollArea {
    public final void setHost(ActivityScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        this.setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        EntryInfo e = (EntryInfo) this.items.get(i);
        host.paintTaskRow(g, e, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        EntryInfo e = (EntryInfo) this.items.get(i);
        host.onDialogResult(e);
    }

    private ActivityScreen host;
    private List items;
}
