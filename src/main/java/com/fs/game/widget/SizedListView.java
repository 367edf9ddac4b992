/*
 * Shows ItemData rows of differing heights in a vertical list. setItems asks
 * MailScreen.measureItem for each height, keeps the heights in sizes and sums them into extent,
 * which ScrollArea's clamping and bouncing then use. paint, findItemAt and findChildAt walk sizes
 * down from position to find each row's top, instead of multiplying by itemSize. setRenderer must
 * come before setItems, since measuring calls the renderer.
 */
package com.fs.game.widget;

import com.fs.game.ItemData;
import com.fs.game.screen.MailScreen;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import javax.microedition.lcdui.h;

import java.util.List;

public final class SizedListView extends ScrollArea {
    private MailScreen renderer;
    private List items;
    private int[] sizes;

    @Override
    public final void onFlingEnd() {
        MailScreen mailScreen = this.renderer;
        MailScreen.isSelectable();
    }

    @Override
    public final void onItemClick(int index, int area) {
        this.renderer.showRequest((ItemData) this.items.get(index));
    }

    public final void setRenderer(MailScreen mailScreen) {
        this.renderer = mailScreen;
    }

    public final void setItems(List list) {
        this.items = list;
        // itemSize 0 makes setup set pageSize to 0, so the slide animations last only their table
        // lengths; extent is then rebuilt from the measured heights.
        setup(list.size(), 0, true);
        this.extent = 0;
        this.sizes = new int[list.size()];
        for (int i = 0; i < this.sizes.length; i++) {
            this.sizes[i] = this.renderer.measureItem((ItemData) list.get(i));
            this.extent += this.sizes[i];
        }
    }

    @Override
    public final void paint(h g) {
        if (!isEmpty() && this.sizes != null) {
            int y = this.position;
            int index = 0;
            while (index < this.items.size() && y < this.y + this.height) {
                // Rows wholly above the view only advance y, and the loop stops at the first row
                // that starts at or below the bottom.
                if (this.sizes[index] + y <= this.y) {
                    y += this.sizes[index];
                } else {
                    this.renderer.drawRequestRow(g, (ItemData) this.items.get(index), index, this.x, y, this.width, this.sizes[index]);
                    y += this.sizes[index];
                }
                index++;
            }
        }
    }

    @Override
    public final int findItemAt(int x, int y) {
        if (isEmpty()) {
            return -1;
        }
        int top = this.position;
        int index = 0;
        while (index < this.items.size()) {
            if (top >= this.y + this.height) {
                return -1;
            }
            // A row matches only if it reaches below the view's top and contains the point; rows
            // starting at or below the bottom end the search with -1.
            if (this.sizes[index] + top > this.y && GameUtils.inRect(x, y, this.x, top, this.width, this.sizes[index])) {
                return index;
            }
            top += this.sizes[index];
            index++;
        }
        return -1;
    }

    @Override
    public final void onSnapEnd() {
        this.renderer.confirmPick();
    }

    @Override
    public final int findChildAt(int x, int y) {
        if (this.regions.isEmpty()) {
            return -1;
        }
        if (this.selectedIndex >= 0) {
            int left = this.x;
            int top = this.position;
            for (int i = 0; i < this.selectedIndex; i++) {
                top += this.sizes[i];
            }
            for (int area = 0; area < this.regions.size(); area++) {
                Rect rect = (Rect) this.regions.get(area);
                // Region rects are placed up from the selected row's bottom edge. Example: row top
                // 100, height 80, rect.top 30 put the area's top at 150.
                if (GameUtils.inRect(x, y, rect.left + left, (top + this.sizes[this.selectedIndex]) - rect.top, rect.width, rect.height)) {
                    return area;
                }
            }
        }
        return -1;
    }

    public final void clearItems() {
        // Empties the same list object passed to setItems; count, sizes and extent keep their old
        // values.
        this.items.clear();
    }
}
