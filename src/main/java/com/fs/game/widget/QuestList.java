/*
 * Scroll list of GuildInfo rows drawn by the GuildPanel host's drawPlayerCard. A tap passes the
 * entry, its index and the sub-region to selectTarget. The end of a snap calls the host's
 * processState, and the end of a fling calls GuildPanel.getInstance.
 */
package com.fs.game.widget;

import com.fs.game.GuildInfo;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

import java.util.List;

public final class QuestList extends ScrollArea {
    public final void setHost(GuildPanel host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        GuildInfo g2 = (GuildInfo) items.get(i);
        host.drawPlayerCard(g, g2, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        GuildInfo g = (GuildInfo) items.get(i);
        host.selectTarget(g, i, width);
    }

    @Override
    public final void onSnapEnd() {
        host.processState();
    }

    @Override
    public final void onFlingEnd() {
        GuildPanel panel = host;
        GuildPanel.getInstance();
    }

    private GuildPanel host;
    private List items;
}
