/*
 * Scroll list of MenuEntry rows drawn by the GuildPanel host's drawItemCard. A tap passes the
 * entry, its index and the sub-region to tryExchange. The end of a snap calls the host's
 * processState, and the end of a fling calls GuildPanel.getInstance.
 */
package com.fs.game.widget;

import com.fs.game.MenuEntry;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

import java.util.List;

public final class StatList extends ScrollArea {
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
        MenuEntry m = (MenuEntry) this.items.get(i);
        host.drawItemCard(g, m, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        MenuEntry m = (MenuEntry) this.items.get(i);
        this.host.tryExchange(m, i, width);
    }

    @Override
    public final void onSnapEnd() {
        this.host.processState();
    }

    @Override
    public final void onFlingEnd() {
        GuildPanel panel = host;
        GuildPanel.getInstance();
    }

    private GuildPanel host;
    private List items;
}
