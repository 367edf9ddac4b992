/*
 * Lays InviteReward entries out as a horizontal row of equal cells; painting and clicks look an
 * entry up by index and pass it to the InviteScreen. setRenderer and setItems must both run before
 * the first paint or click.
 */
package com.fs.game.widget;

import com.fs.game.reward.InviteReward;
import com.fs.game.screen.InviteScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ChoiceListView extends ScrollArea {
    private InviteScreen renderer;
    private List items;

    @Override
    public final void onItemClick(int index, int area) {
        this.renderer.onRewardLoaded((InviteReward) this.items.get(index));
    }

    public final void setRenderer(InviteScreen inviteScreen) {
        this.renderer = inviteScreen;
    }

    /**
     * itemWidth is each cell's width and also sets pageSize as width / itemWidth.
     */
    public final void setItems(List list, int itemWidth) {
        this.items = list;
        // false makes the list horizontal, so position starts at x and drags go through
        // moveLinear.
        setup(list.size(), itemWidth, false);
    }

    @Override
    public final void paintItem(h g, int index, int x, int y) {
        this.renderer.drawRewardRow(g, (InviteReward) this.items.get(index), x, y);
    }
}
