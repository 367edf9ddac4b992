/*
 * Scroll list of RankEntry rows drawn by the GuildPanel host's drawSkillCard. A tap hands the
 * tapped entry to onRewardSelected. The end of a snap calls the host's processState, and the end
 * of a fling calls GuildPanel.getInstance.
 */
package com.fs.game.widget;

import com.fs.game.RankEntry;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ChestList extends ScrollArea {
    public final void setHost(GuildPanel host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a list that changes size needs
        // setItems again before it is painted or tapped.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        RankEntry r = (RankEntry) items.get(i);
        host.drawSkillCard(g, r, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        RankEntry r = (RankEntry) items.get(i);
        host.onRewardSelected(r);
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
