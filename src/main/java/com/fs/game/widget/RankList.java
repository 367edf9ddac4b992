/*
 * Scroll list of NetEntry rows drawn by the BossChallengeScreen host's drawEntry. A tap passes the
 * entry and its sub-region to selectIndex. The end of a snap calls the host's isReady, and the end
 * of a fling calls BossChallengeScreen.isLocked.
 */
package com.fs.game.widget;

import com.fs.game.NetEntry;
import com.fs.game.screen.BossChallengeScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class RankList extends ScrollArea {
    public final void setHost(BossChallengeScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        NetEntry n = (NetEntry) items.get(i);
        // The row index is not passed on; drawEntry gets the entry and the two layout values.
        host.drawEntry(g, n, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        NetEntry n = (NetEntry) items.get(i);
        host.selectIndex(n, width);
    }

    @Override
    public final void onSnapEnd() {
        host.isReady();
    }

    @Override
    public final void onFlingEnd() {
        BossChallengeScreen screen = host;
        BossChallengeScreen.isLocked();
    }

    private BossChallengeScreen host;
    private List items;
}
