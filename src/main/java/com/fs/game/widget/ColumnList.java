/*
 * Vertical list of PetAssets rows of varying height, hosted by RechargeScreen. setItems asks the
 * host once for each row's height and sums those heights into extent. paint and findItemAt walk
 * the rows from the scroll position, adding each height, to find what lies inside the visible
 * band. A tap resolves to a row and a slot inside that row through hitTestSlot, and both go to
 * activateSlot. Call setHost before setItems, because measuring calls the host.
 */
package com.fs.game.widget;

import com.fs.game.screen.RechargeScreen;
import com.fs.game.screen.PetAssets;
import com.fs.game.tools.GameUtils;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ColumnList extends ScrollArea {
    public final void setHost(RechargeScreen host) {
        this.host = host;
    }

    public final void setItems(List items) {
        this.items = items;
        setup(items.size(), 0, true);

        // An empty list allocates nothing and keeps any earlier sizes array; paint and findItemAt
        // check isEmpty before they read sizes.
        if (!this.items.isEmpty()) {
            this.sizes = new int[items.size()];
        }

        if (this.items.isEmpty()) {
            this.extent = 0;
        } else {
            this.extent = 0;

            for (int i = 0; i < this.items.size(); i++) {
                // The array is new, so every entry is zero and each row is measured once here. The
                // host's getRowWidth value is used as the row's height.
                if (this.sizes[i] == 0) {
                    this.sizes[i] = host.getRowWidth((PetAssets) this.items.get(i));
                }

                // extent is the total content height. For example, row heights 40, 60 and 50 give
                // an extent of 150.
                this.extent += this.sizes[i];
            }
        }
    }

    @Override
    public final void paint(h g) {
        if (!this.items.isEmpty() && this.sizes != null) {
            // yy is the top of the current row on screen, starting from position. For example,
            // with position -70, y 0 and heights 40 and 60, row 0 spans -70 to -30 and is skipped,
            // while row 1 spans -30 to 30 and is drawn.
            int yy = this.position;

            for (int i = 0; i < this.items.size(); i++) {
                // The walk stops at the first row whose top is at or below the bottom edge, so
                // rows further down are never visited.
                if (yy >= this.y + this.height) {
                    break;
                }

                if (yy + this.sizes[i] <= this.y) {
                    yy += this.sizes[i];
                } else {
                    PetAssets p = (PetAssets) this.items.get(i);
                    host.drawSlotRow(g, p, i, this.x, yy);
                    yy += this.sizes[i];
                }
            }
        }
    }

    @Override
    public final int findItemAt(int x, int y) {
        if (!this.items.isEmpty() && this.sizes != null) {
            int yy = this.position;

            for (int i = 0; i < this.items.size(); i++) {
                if (yy >= this.y + this.height) {
                    return -1;
                }

                // A row matches only if some part of it is below the top edge and the point falls
                // inside its rectangle.
                if (yy + this.sizes[i] > this.y && GameUtils.inRect(x, y, this.x, yy, this.width, this.sizes[i])) {
                    return i;
                }

                yy += this.sizes[i];
            }

            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public final int findChildAt(int x, int y) {
        if (this.selectedIndex < 0) {
            return -1;
        } else {
            // The heights of the rows above the selected row are summed to find its top.
            // hitTestSlot then gets x unchanged and y measured from that top.
            int xx = this.x;
            int yy = this.position;

            for (int i = 0; i < this.selectedIndex; i++) {
                yy += this.sizes[i];
            }

            PetAssets p = (PetAssets) this.items.get(this.selectedIndex);
            return host.hitTestSlot(p, x, y - yy);
        }
    }

    @Override
    public final void onItemClick(int row, int col) {
        host.activateSlot(row, col);
    }

    @Override
    public final void scrollToItem(int index) {
        // Puts the given row's top at the widget's top edge by subtracting the heights of every
        // row before it from y. An index equal to count is accepted and subtracts all the heights.
        if (!this.isEmpty() && index >= 0 && index <= this.count) {
            this.position = this.y;

            for (int i = 0; i < this.count && index != i; i++) {
                this.position -= this.sizes[i];
            }
        }
    }

    private RechargeScreen host;
    private List items;
    private int[] sizes;
}
