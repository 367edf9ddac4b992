/*
 * Serves as one vertical list for two screens. setRenderer reads the screen's stateId: 2 routes
 * painting and clicks to BattleScreen options, and any other value routes them to GuildPanel menu
 * items. Only the number of option strings is used, and the strings are not kept. setRenderer must
 * run before painting or clicks, since kind picks the renderer.
 */
package com.fs.game.widget;

import com.fs.game.screen.BattleScreen;
import com.fs.game.screen.BottomBarScreen;
import com.fs.game.screen.GuildPanel;
import javax.microedition.lcdui.h;

public final class SwitchListView extends ScrollArea {
    private int kind;
    private BattleScreen listRenderer;
    private GuildPanel itemRenderer;

    @Override
    public final void onItemClick(int index, int area) {
        if (this.kind == 2) {
            this.listRenderer.selectOption(index);
        } else {
            this.itemRenderer.refresh(index);
        }
    }

    public final void setRenderer(BottomBarScreen bottomBarScreen) {
        this.kind = bottomBarScreen.stateId;
        // Any stateId other than 2 is cast to GuildPanel, so such a screen must be one or the cast
        // throws ClassCastException.
        if (bottomBarScreen.stateId == 2) {
            this.listRenderer = (BattleScreen) bottomBarScreen;
        } else {
            this.itemRenderer = (GuildPanel) bottomBarScreen;
        }
    }

    @Override
    public final void paintItem(h g, int index, int x, int y) {
        if (this.kind == 2) {
            this.listRenderer.drawOption(g, index, y);
        } else {
            this.itemRenderer.drawMenuItem(g, index, y);
        }
    }

    public final void setItems(String[] options, int itemHeight) {
        // Only options.length is used; the screen draws each entry from its index.
        setup(options.length, itemHeight, true);
        this.notifyEnd = true;
        this.simple = true;
    }
}
