/*
 * One scroll list serving two tabs of RewardScreen. When host.tab is 0 the rows come from items as
 * ItemData; otherwise they come from tasks as RewardTask. Painting and taps go to the host method
 * that matches the current tab, and the end of a snap calls switchToSelectedTab.
 */
package com.fs.game.widget;

import com.fs.game.ItemData;
import com.fs.game.reward.RewardTask;
import com.fs.game.screen.RewardScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class TabList extends ScrollArea {
    public final void setHost(RewardScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        this.setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        // Keep host.tab in step with the last of setItems or setTasks, because the row count comes
        // from whichever of the two called setup last, while this method reads the list that tab
        // selects.
        if (this.host.tab == 0) {
            ItemData entry = (ItemData) this.items.get(i);
            this.host.drawEntry(g, entry, i, width, width2);
        } else {
            RewardTask t = (RewardTask) this.tasks.get(i);
            this.host.drawItem(g, t, width, width2);
        }
    }

    @Override
    public final void onItemClick(int i, int width) {
        if (this.host.tab == 0) {
            ItemData entry = (ItemData) this.items.get(i);
            this.host.selectEntry(entry);
        } else {
            RewardTask t = (RewardTask) this.tasks.get(i);
            this.host.openItem(t, i, width);
        }
    }

    @Override
    public final void onSnapEnd() {
        this.host.switchToSelectedTab();
    }

    @Override
    public final void onFlingEnd() {
    }

    private RewardScreen host;
    private List items;
    private List tasks;

    /**
     * Resets setup to the task count, which replaces the count that setItems set.
     */
    public final void setTasks(List tasks, int selectedIndex) {
        this.tasks = tasks;
        this.setup(tasks.size(), selectedIndex, true);
    }
}
