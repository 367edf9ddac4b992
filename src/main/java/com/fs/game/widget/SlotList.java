/*
 * Scroll list of Game recipe rows of fixed height, hosted by RefineScreen. Rows are drawn by
 * drawRecipeRow. A tap is resolved to a sub-region through hitTestRecipe and then passed with the
 * recipe to onRecipeAction.
 */
package com.fs.game.widget;

import com.fs.game.Game;
import com.fs.game.screen.RefineScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class SlotList extends ScrollArea {
    public final void setHost(RefineScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        // Only this call passes the entry count to setup, so a resized list needs setItems again.
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int i, int width, int width2) {
        Game g2 = (Game) items.get(i);
        host.drawRecipeRow(g, g2, width, width2);
    }

    @Override
    public final void onItemClick(int i, int width) {
        Game g = (Game) items.get(i);
        host.onRecipeAction(g, width);
    }

    @Override
    public final int findChildAt(int x, int y) {
        if (this.selectedIndex < 0) {
            return -1;
        } else {
            int xx = this.x;
            // All rows are itemSize tall, so the selected row's top is position plus selectedIndex
            // times itemSize. For example, position -30, itemSize 50 and index 2 give 70.
            int yy = this.position + this.selectedIndex * this.itemSize;
            Game g = (Game) items.get(this.selectedIndex);
            // hitTestRecipe receives coordinates relative to the selected row's top-left corner.
            return host.hitTestRecipe(g, x - xx, y - yy);
        }
    }

    public final void reload() {
        // Passes the current number of recipes to ScrollArea.sendUse.
        sendUse(items.size());
    }

    private RefineScreen host;
    private List items;
}
