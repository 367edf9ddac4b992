/*
 * Scroll list of PlayerInfo2 rows drawn by the GuildPanel host's drawMemberCard. A tap passes the
 * player and the sub-region to sendPetAction. The end of a snap calls the host's processState, and
 * the end of a fling calls GuildPanel.getInstance.
 */
package com.fs.game.widget;

import com.fs.game.PlayerInfo2;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

import java.util.List;

public final class SkillList extends ScrollArea {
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
        PlayerInfo2 p = (PlayerInfo2) items.get(i);
        host.drawMemberCard(g, p, i, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        PlayerInfo2 p = (PlayerInfo2) items.get(i);
        host.sendPetAction(p, width);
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
