/*
 * Shows SkillInfo entries as a vertical list of equal rows that GuildPanel.drawEntry draws; a
 * click passes the entry to onChallengeSelected, and the end of the slide-out animation calls
 * processState. setRenderer and setItems must run before painting or clicks, since both fields
 * start null.
 */
package com.fs.game.widget;

import com.fs.game.SkillInfo;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ItemListView extends ScrollArea {
    private GuildPanel renderer;
    private List items;

    @Override
    public final void onFlingEnd() {
        GuildPanel guildPanel = this.renderer;
        GuildPanel.getInstance();
    }

    @Override
    public final void onItemClick(int index, int area) {
        this.renderer.onChallengeSelected((SkillInfo) this.items.get(index));
    }

    public final void setRenderer(GuildPanel guildPanel) {
        this.renderer = guildPanel;
    }

    public final void setItems(List list, int itemHeight) {
        this.items = list;
        // true makes the list vertical, so drags move position along y.
        setup(list.size(), itemHeight, true);
    }

    @Override
    public final void paintItem(h g, int index, int x, int y) {
        this.renderer.drawEntry(g, (SkillInfo) this.items.get(index), index, x, y);
    }

    @Override
    public final void onSnapEnd() {
        this.renderer.processState();
    }
}
