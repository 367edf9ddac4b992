/*
 * Shows a vertical list in which a clicked row grows, over several update ticks, from itemSize to
 * the height FeedbackScreen.getItemHeight reports. Clicking that row again, or an index outside
 * the list, shrinks it back. expanding and collapsing drive the size change by stepSize per tick,
 * and paint draws the height in between. findItemAt and findChildAt always lay out the selected
 * row at its full selectedSize. The private selectedIndex marks the enlarged row and hides the
 * inherited field of the same name, which findChildAt reads as super.selectedIndex.
 */
package com.fs.game.widget;

import com.fs.game.screen.FeedbackScreen;
import com.fs.game.tools.GameUtils;
import javax.microedition.lcdui.h;

public final class SlidingListView extends ScrollArea {
    private boolean collapsing;
    private boolean expanding;
    private int animStep;
    private FeedbackScreen sizer;
    /**
     * -1 means no row is enlarged; kept apart from the pressed row held in super.selectedIndex.
     */
    private int selectedIndex = -1;
    private int selectedSize;
    /**
     * Pixels a row grows or shrinks per update tick.
     */
    private final int stepSize = 50;

    public SlidingListView() {
    }

    @Override
    public final void onItemClick(int index, int area) {
        // Takes the old row's extra height out of extent and clamps position first. This is
        // skipped while collapsing, because the click that began the collapse already removed it.
        if (this.selectedIndex != -1 && !this.collapsing) {
            this.extent -= this.selectedSize - this.itemSize;
            if (this.extent <= this.height - this.margin) {
                this.position = this.y + this.margin;
            } else if (this.position + this.extent < this.y + this.height) {
                this.position = (this.y + this.height) - this.extent;
            }
        }
        // Starts the shrink animation; selectedIndex stays set until update finishes it. With no
        // row enlarged, selectedSize is 0 and the collapse ends at the next tick.
        if (index < 0 || index >= this.count || this.selectedIndex == index) {
            this.collapsing = true;
            this.animStep = 0;
            return;
        }
        // A different row replaces the old one at once, so the old row snaps back to itemSize
        // without animating.
        this.selectedIndex = index;
        this.selectedSize = this.sizer.getItemHeight(index);
        this.extent += this.selectedSize - this.itemSize;
        this.expanding = true;
        this.animStep = 0;
    }

    public final void setSizer(FeedbackScreen feedbackScreen) {
        this.sizer = feedbackScreen;
    }

    @Override
    public final void paint(h g) {
        if (this.count != 0) {
            int y = this.position;
            int shown = 0;
            for (int index = 0; index < this.count && y < this.y + this.height; index++) {
                if (index == this.selectedIndex) {
                    if (this.selectedSize + y <= this.y) {
                        y += this.selectedSize;
                        continue;
                    }
                } else if (this.itemSize + y <= this.y) {
                    y += this.itemSize;
                    continue;
                }
                int x = this.x;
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
                int size = this.itemSize;
                if (index == this.selectedIndex) {
                    size = this.selectedSize;
                    // Expanding grows from itemSize and collapsing shrinks from selectedSize, by
                    // stepSize per tick. Example: itemSize 60, selectedSize 200 draws 60, 110 and
                    // 160, and then the full 200 once update clears expanding.
                    if (this.expanding) {
                        size = this.itemSize + (this.animStep * this.stepSize);
                    } else if (this.collapsing) {
                        size -= this.animStep * this.stepSize;
                    }
                }
                this.sizer.drawItem(g, index, x, y, size, index == this.selectedIndex && !this.expanding && !this.collapsing);
                y += index == this.selectedIndex ? size : this.itemSize;
            }
        }
    }

    @Override
    public final int findItemAt(int x, int y) {
        if (this.count != 0) {
            if (this.selectedIndex != -1) {
                // Uses the full selectedSize even mid-animation. The arithmetic matches
                // ExpandableListView.findItemAt.
                int top = this.position + (this.itemSize * this.selectedIndex);
                if (y >= top && y < this.selectedSize + top) {
                    return this.selectedIndex;
                }
                if (y > top) {
                    int row = this.selectedIndex + (((y - top) - this.selectedSize) / this.itemSize) + 1;
                    if (row < this.count) {
                        return row;
                    }
                    return -1;
                }
            }
            int row = (y - this.position) / this.itemSize;
            if (y >= this.position && row < this.count) {
                return row;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final boolean isAnimating() {
        return this.collapsing || this.expanding;
    }

    /**
     * Drops the enlarged row without animation; setup restores extent to contentLength, and
     * position then moves to the top rest including the margin.
     */
    public final void resetSelection() {
        this.selectedIndex = -1;
        this.selectedSize = 0;
        setup(this.count, this.itemSize, true);
        this.position = this.y + this.margin;
    }

    /**
     * The pressed row counts as one area, 0. Rows below the enlarged row are shifted by its extra
     * height, and the enlarged row is hit-tested at selectedSize.
     */
    @Override
    public final int findChildAt(int x, int y) {
        if (super.selectedIndex < 0) {
            return -1;
        }
        int left = this.x;
        int top = this.position + (super.selectedIndex * this.itemSize);
        if (this.selectedIndex != -1 && super.selectedIndex > this.selectedIndex) {
            top += this.selectedSize - this.itemSize;
        }
        return GameUtils.inRect(x, y, left, top, this.width, super.selectedIndex == this.selectedIndex ? this.selectedSize : this.itemSize) ? 0 : -1;
    }

    @Override
    public final void update() {
        if (this.expanding) {
            this.animStep++;
            if (this.itemSize + (this.animStep * this.stepSize) >= this.selectedSize) {
                this.expanding = false;
            }
        }
        // Example: selectedSize 200, itemSize 60 reaches 150, then 100, then 50, which ends the
        // collapse and clears the selection.
        if (this.collapsing) {
            this.animStep++;
            if (this.selectedSize - (this.animStep * this.stepSize) <= this.itemSize) {
                this.collapsing = false;
                this.selectedIndex = -1;
                this.selectedSize = 0;
            }
        }
        // ScrollArea.update still advances any slide-in or slide-out animation.
        super.update();
    }
}
