/*
 * Shows RankItem quest cards as a vertical list in which at most one card, expandedIndex, is drawn
 * at a taller height that QuestPage measures. paint, findItemAt and findChildAt all lay rows out
 * as equal itemSize rows, with that one row swapped for expandedSize. toggleItem keeps extent,
 * position and the expanded card's loaded icons in step with that choice, so the base class's
 * clamping and bouncing see the true content height. Clicks reach QuestPage.selectQuest with both
 * the row index and the touched area.
 */
package com.fs.game.widget;

import com.fs.game.RankItem;
import com.fs.game.screen.QuestPage;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import javax.microedition.lcdui.h;

import java.util.List;

public final class ExpandableListView extends ScrollArea {
    private QuestPage renderer;
    private List items;
    /**
     * Card whose icons were loaded, kept so the next toggle can release them.
     */
    private RankItem expandedItem;
    private int expandedSize;
    /**
     * -1 means no card is expanded, and expandedSize is then 0.
     */
    private int expandedIndex = -1;

    @Override
    public final void onFlingEnd() {
        QuestPage questPage = this.renderer;
        QuestPage.isSupported();
    }

    @Override
    public final void onItemClick(int index, int area) {
        this.renderer.selectQuest((RankItem) this.items.get(index), index, area);
    }

    public final void setRenderer(QuestPage questPage) {
        this.renderer = questPage;
    }

    public final void setItems(List list, int itemHeight) {
        this.items = list;
        setup(list.size(), itemHeight, true);
    }

    @Override
    public final void paint(h g) {
        if (!this.items.isEmpty()) {
            int y = this.position;
            int shown = 0;
            // Same walk as ScrollArea.paint, except that the expanded row advances y by
            // expandedSize, both when skipped above the view and when drawn.
            for (int index = 0; index < this.count && y < this.y + this.height; index++) {
                if (index == this.expandedIndex) {
                    if (this.expandedSize + y <= this.y) {
                        y += this.expandedSize;
                        continue;
                    }
                } else if (this.itemSize + y <= this.y) {
                    y += this.itemSize;
                    continue;
                }
                int x = this.x;
                // Slide-in and slide-out offsets work as in ScrollArea.paint, with shown counting
                // only rows that are actually drawn.
                if (this.autoScrolling) {
                    if (shown > this.scrollSteps) {
                        return;
                    }
                    if (this.scrollSteps - shown < this.scrollDeltas.length) {
                        x -= GameUtils.scaleForDevice(this.scrollDeltas[this.scrollSteps - shown]);
                    }
                } else if (this.snapping) {
                    if (this.snapSteps - shown >= this.snapDeltas.length) {
                        return;
                    }
                    if (shown < this.snapSteps) {
                        x += GameUtils.scaleForDevice(this.snapDeltas[this.snapSteps - shown]);
                    }
                }
                shown++;
                int size = index == this.expandedIndex ? this.expandedSize : this.itemSize;
                this.renderer.drawQuestCard(g, (RankItem) this.items.get(index), index, x, y, size, index == this.expandedIndex);
                y += size;
            }
        }
    }

    @Override
    public final int findItemAt(int x, int y) {
        if (!this.items.isEmpty()) {
            if (this.expandedIndex != -1) {
                // Rows before the expanded card are all itemSize, so its top is found directly.
                // Example: position 0, itemSize 80, expandedIndex 2, expandedSize 300: top is 160.
                // y 200 gives 2, and y 500 gives 2 + (340 - 300) / 80 + 1 = 3.
                int top = this.position + (this.itemSize * this.expandedIndex);
                if (y >= top && y < this.expandedSize + top) {
                    return this.expandedIndex;
                }
                if (y > top) {
                    int row = this.expandedIndex + (((y - top) - this.expandedSize) / this.itemSize) + 1;
                    if (row < this.count) {
                        return row;
                    }
                    return -1;
                }
            }
            // Rows above the expanded card, or all rows when none is expanded, are uniform.
            // Division truncates toward zero, so a point just above position would give row 0
            // without the y >= position check.
            int row = (y - this.position) / this.itemSize;
            if (y >= this.position && row < this.count) {
                return row;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final void onSnapEnd() {
        this.renderer.isReady();
    }

    @Override
    public final int findChildAt(int x, int y) {
        if (this.regions.isEmpty()) {
            return -1;
        }
        if (this.selectedIndex >= 0) {
            int left = this.x;
            int top = this.position + (this.selectedIndex * this.itemSize);
            // Rows below the expanded card sit lower by its extra height, expandedSize - itemSize.
            if (this.expandedIndex != -1 && this.selectedIndex > this.expandedIndex) {
                top += this.expandedSize - this.itemSize;
            }
            for (int area = 0; area < this.regions.size(); area++) {
                Rect rect = (Rect) this.regions.get(area);
                if (GameUtils.inRect(x, y, rect.left + left, rect.top + top, rect.width, rect.height)) {
                    return area;
                }
            }
            // a hit on the row outside its areas reports one past the last area
            if (GameUtils.inRect(x, y, left, top, this.width, this.selectedIndex == this.expandedIndex ? this.expandedSize : this.itemSize)) {
                return this.regions.size();
            }
        }
        return -1;
    }

    public final void toggleItem(int index) {
        // Undoes the current expansion first: its icons are released and its extra height leaves
        // extent, so extent again matches all rows at itemSize.
        if (this.expandedItem != null) {
            this.expandedItem.releaseIcons();
            this.expandedItem = null;
            this.extent -= this.expandedSize - this.itemSize;
        }
        // An index out of range, or the one already expanded, leaves no card open. position is
        // then clamped to the vertical rest range without animation.
        if (index < 0 || index >= this.items.size() || this.expandedIndex == index) {
            this.expandedIndex = -1;
            this.expandedSize = 0;
            if (this.extent <= this.height - this.margin) {
                this.position = this.y + this.margin;
            } else if (this.position + this.extent < this.y + this.height) {
                this.position = (this.y + this.height) - this.extent;
            }
        } else {
            // Closing a card above the new one shortens the rows above it. position moves down by
            // the same amount to keep the new row in place, capped at y.
            if (this.expandedIndex != -1 && this.expandedIndex < index) {
                this.position += this.expandedSize - this.itemSize;
                if (this.position > this.y) {
                    this.position = this.y;
                }
            }
            // A RankItem whose loaded flag is false is not expanded; only its itemSize row is
            // scrolled up until its bottom is inside the view.
            if (!((RankItem) this.items.get(index)).loaded) {
                this.expandedIndex = -1;
                this.expandedSize = 0;
                if (this.position + (this.itemSize * index) + this.itemSize > this.y + this.height) {
                    this.position = (this.y + this.height) - this.itemSize - (this.itemSize * index);
                }
            } else {
                this.expandedItem = (RankItem) this.items.get(index);
                this.expandedItem.loadIcons();
                this.expandedIndex = index;
                // QuestPage measures the card's full height, and extent grows by the difference
                // from a normal row.
                this.expandedSize = this.renderer.measureQuestHeight(this.expandedItem);
                this.extent += this.expandedSize - this.itemSize;
                // Scrolls so the whole expanded card ends inside the view. Example: y 0,
                // height 480, position 0, itemSize 80, index 5, expandedSize 300: the card
                // would end at 700, so position becomes -220.
                if (this.position + (this.expandedIndex * this.itemSize) + this.expandedSize > this.y + this.height) {
                    this.position = (this.y + this.height) - this.expandedSize - (this.expandedIndex * this.itemSize);
                }
            }
        }
    }
}
