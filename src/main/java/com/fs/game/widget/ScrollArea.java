/*
 * Keeps the scroll state shared by the list widgets here. dragBy and moveBy shift position and
 * detect when an edge is reached or passed, animateStep eases position toward bounceTarget after
 * an overshoot or an alignToItem call, and update advances the slide-in started by startFling and
 * the slide-out started by startSnap. Subclasses draw through paintItem, or replace paint, and
 * learn when the two slide animations finish through onFlingEnd and onSnapEnd. setup must run
 * before painting or hit tests, since it fixes count, itemSize and direction.
 */
package com.fs.game.widget;

import com.fs.game.GameLoader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import javax.microedition.lcdui.h;

/**
 * Scrolls a row or column of equal-size items. position is the screen coordinate of the first
 * item's leading edge: y when vertical, x otherwise. Vertical lists rest between y + margin
 * at the top and y + height - extent at the bottom. Horizontal lists rest between
 * x and x + width - contentLength.
 */
public class ScrollArea extends Widget {
    public int position;
    public int itemSize;
    /**
     * itemSize * count. extent starts equal to it, and vertical subclasses with taller rows change
     * only extent, so vertical clamping reads extent while horizontal clamping reads
     * contentLength.
     */
    public int contentLength;
    public int extent;
    public int count;
    /**
     * Rows or columns that fit in the view, set by setup; update also lengthens both slide
     * animations by this many ticks.
     */
    public int pageSize;
    public boolean autoScrolling;
    /**
     * Update ticks since startFling; snapSteps counts the same since startSnap.
     */
    protected int scrollSteps;
    public boolean snapping;
    protected int snapSteps;
    /**
     * Gap kept above the first row of a vertical list; setMargin ignores horizontal lists.
     */
    public int margin;
    // where the bounce or snap animation (animateStep) settles
    protected int bounceTarget;
    // per-step horizontal offsets of the slide-out and slide-in animations
    protected final int[] scrollDeltas = {320, 200, 100, 30, -20, 0};
    /**
     * Per-step rightward offsets of the slide-out, growing so rows speed up as they leave.
     */
    protected final int[] snapDeltas = {30, 100, 200, 320};

    /**
     * Adds delta, then checks only the edge in the direction of travel. Past an edge, noOverscroll
     * pins position to it; otherwise the overshoot is cut to maxStep, bounceTarget is set to the
     * edge and animQueued is set. Example: x 0, maxStep 20, a drag to 35 leaves position 20 and
     * bounceTarget 0. The return value is true whenever the move lands on or passes an edge.
     */
    private boolean moveLinear(int delta) {
        boolean atEdge = false;
        this.position += delta;
        if (delta > 0) {
            if (this.position == this.x) {
                atEdge = true;
            } else if (this.position > this.x) {
                if (this.noOverscroll) {
                    this.position = this.x;
                    atEdge = true;
                } else {
                    int overshoot = this.position - this.x;
                    int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                    this.animQueued = true;
                    this.bounceTarget = this.x;
                    this.position = offset + this.bounceTarget;
                    atEdge = true;
                }
            }
        } else if (this.contentLength <= this.width) {
            if (this.noOverscroll) {
                this.position = this.x;
                atEdge = true;
            } else {
                int overshoot = this.x - this.position;
                int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                this.animQueued = true;
                this.bounceTarget = this.x;
                this.position = this.bounceTarget - offset;
                atEdge = true;
            }
        } else if (this.position + this.contentLength == this.x + this.width) {
            atEdge = true;
        } else if (this.position + this.contentLength < this.x + this.width) {
            if (this.noOverscroll) {
                this.position = (this.x + this.width) - this.contentLength;
                atEdge = true;
            } else {
                int overshoot = (this.x + this.width) - (this.position + this.contentLength);
                int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                this.animQueued = true;
                this.bounceTarget = (this.x + this.width) - this.contentLength;
                this.position = this.bounceTarget - offset;
                atEdge = true;
            }
        }
        return atEdge;
    }

    /**
     * Vertical counterpart of moveLinear. Example: y 0, margin 10, height 300 and extent
     * 500 give rest positions 10 and -200. A drag to -230 with maxStep 20 leaves position at -220
     * and bounceTarget at -200.
     */
    private boolean moveWithRange(int delta) {
        boolean atEdge = false;
        this.position += delta;
        if (delta > 0) {
            if (this.position == this.y + this.margin) {
                atEdge = true;
            } else if (this.position > this.y + this.margin) {
                if (this.noOverscroll) {
                    this.position = this.y + this.margin;
                    atEdge = true;
                } else {
                    int overshoot = this.position - (this.y + this.margin);
                    int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                    this.bounceTarget = this.y + this.margin;
                    this.position = offset + this.bounceTarget;
                    this.animQueued = true;
                    atEdge = true;
                }
            }
        } else if (this.extent <= this.height - this.margin) {
            if (this.noOverscroll) {
                this.position = this.y + this.margin;
                atEdge = true;
            } else {
                int overshoot = (this.y + this.margin) - this.position;
                int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                this.animQueued = true;
                this.bounceTarget = this.y + this.margin;
                this.position = this.bounceTarget - offset;
                atEdge = true;
            }
        } else if (this.position + this.extent == this.y + this.height) {
            atEdge = true;
        } else if (this.position + this.extent < this.y + this.height) {
            if (this.noOverscroll) {
                this.position = (this.y + this.height) - this.extent;
                atEdge = true;
            } else {
                int overshoot = (this.y + this.height) - (this.position + this.extent);
                int offset = overshoot > this.maxStep ? this.maxStep : overshoot;
                this.animQueued = true;
                this.bounceTarget = (this.y + this.height) - this.extent;
                this.position = this.bounceTarget - offset;
                atEdge = true;
            }
        }
        return atEdge;
    }

    public void onFlingEnd() {
    }

    /**
     * Updates count and both lengths for a changed item total while keeping position, itemSize and
     * pageSize, then setBounceTarget starts a bounce if the list now ends too early.
     */
    public final void sendUse(int count) {
        this.count = count;
        this.contentLength = this.itemSize * count;
        this.extent = this.contentLength;
        setBounceTarget();
    }

    /**
     * Resets the list for new content: position goes to y or x, without the margin, and the press,
     * scroll and bounce flags are cleared.
     */
    public final void setup(int count, int itemSize, boolean vertical) {
        this.count = count;
        this.itemSize = itemSize;
        this.vertical = vertical;
        this.contentLength = this.itemSize * count;
        this.extent = this.contentLength;
        this.position = this.vertical ? this.y : this.x;
        this.pressed = false;
        this.scrolling = false;
        this.animating = false;
        // A zero itemSize gives pageSize 0 instead of dividing by zero. Example: height 320
        // and itemSize 60 give pageSize 5.
        if (itemSize == 0) {
            this.pageSize = 0;
        } else if (this.vertical) {
            this.pageSize = this.height / itemSize;
        } else {
            this.pageSize = this.width / itemSize;
        }
    }

    @Override
    public void paint(h g) {
        int index = 0;
        if (this.vertical) {
            int y = this.position;
            int shown = 0;
            // Rows fully above y are skipped but still advance y. Painting stops at the
            // first row starting at or below the view's bottom.
            for (; index < this.count && y < this.y + this.height; index++) {
                if (this.itemSize + y <= this.y) {
                    y += this.itemSize;
                } else {
                    int x = this.x;
                    // During the slide-in, the k-th drawn row is offset left by
                    // scrollDeltas[scrollSteps - k] and is not drawn yet while k > scrollSteps, so
                    // rows enter one tick apart. Example: scrollSteps 1 draws the first row 200 to
                    // the left (scaled), the second 320 to the left, and stops before the third.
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
                    paintItem(g, index, x, y);
                    y += this.itemSize;
                }
            }
        } else {
            // Horizontal lists have no slide animation, and every column is drawn at this.y.
            int x = this.position;
            for (; index < this.count && x < this.x + this.width; index++) {
                if (this.itemSize + x <= this.x) {
                    x += this.itemSize;
                } else {
                    paintItem(g, index, x, this.y);
                    x += this.itemSize;
                }
            }
        }
    }

    public void paintItem(h g, int index, int x, int y) {
    }

    @Override
    public int findItemAt(int x, int y) {
        if (isEmpty()) {
            return -1;
        }
        // Distance from the first item's leading edge along the scroll axis. Example: position
        // -50, itemSize 60, y 100 gives offset 150 and row 2; offsets -59 to -1 truncate to row 0,
        // which the offset >= 0 check rejects.
        int offset = (!this.vertical ? x : y) - this.position;
        int row = offset / this.itemSize;
        if (offset >= 0 && row < this.count) {
            return row;
        }
        return -1;
    }

    public void onSnapEnd() {
    }

    /**
     * setup later puts position back at y, so a margin set before setup keeps the field but not
     * the matching position.
     */
    public final void setMargin(int margin) {
        if (this.vertical) {
            this.margin = margin;
            this.position = this.y + this.margin;
        }
    }

    @Override
    public boolean isAnimating() {
        // Covers only the slide-in and slide-out; the bounce run by animateStep is not included.
        return this.autoScrolling || this.snapping;
    }

    @Override
    public int findChildAt(int x, int y) {
        if (this.regions.isEmpty()) {
            return -1;
        }
        // Each Rect in regions is relative to the top-left corner of the row at selectedIndex. The
        // first region containing the point wins, so earlier regions take precedence where they
        // overlap.
        if (this.selectedIndex >= 0) {
            int left = this.x;
            int top = this.y;
            if (this.vertical) {
                top = this.position + (this.selectedIndex * this.itemSize);
            } else {
                left = this.position + (this.selectedIndex * this.itemSize);
            }
            for (int area = 0; area < this.regions.size(); area++) {
                Rect rect = (Rect) this.regions.get(area);
                if (GameUtils.inRect(x, y, rect.left + left, rect.top + top, rect.width, rect.height)) {
                    return area;
                }
            }
        }
        return -1;
    }

    public void scrollToItem(int index) {
        // index may equal count. The item is put at the leading edge, then the list is pulled back
        // so its far end leaves no gap inside the view. Example: margin 0, height 300,
        // itemSize 60, extent 600, index 8: position -480 becomes -300.
        if (!isEmpty() && index >= 0 && index <= this.count) {
            if (this.vertical) {
                if (this.extent <= this.height - this.margin) {
                    this.position = this.y + this.margin;
                    return;
                }
                this.position = (this.y + this.margin) - (this.itemSize * index);
                if (this.position + this.extent < this.y + this.height) {
                    this.position = (this.y + this.height) - this.extent;
                }
            } else if (this.contentLength <= this.width) {
                this.position = this.x;
            } else {
                this.position = this.x - (this.itemSize * index);
                if (this.position + this.contentLength < this.x + this.width) {
                    this.position = (this.x + this.width) - this.contentLength;
                }
            }
        }
    }

    @Override
    public final void dragBy(int dx, int dy) {
        // Only the delta along the scroll axis is used, and the edge result is dropped; moveBy
        // returns it.
        if (this.vertical) {
            moveWithRange(dy);
        } else {
            moveLinear(dx);
        }
    }

    @Override
    public final boolean moveBy(int delta) {
        return this.vertical ? moveWithRange(delta) : moveLinear(delta);
    }

    @Override
    public void update() {
        // Steps advance only while GameLoader.busy is false, so both slide animations pause
        // meanwhile. Each ends after its table length plus pageSize ticks, giving the last visible
        // row time to pass through every offset. Example: pageSize 5 ends a slide-in after 11
        // ticks. An empty list ends at the first tick.
        if (!GameLoader.busy) {
            if (this.autoScrolling) {
                this.scrollSteps++;
                if (isEmpty() || this.scrollSteps >= this.scrollDeltas.length + this.pageSize) {
                    this.autoScrolling = false;
                    onFlingEnd();
                }
            } else if (this.snapping) {
                this.snapSteps++;
                if (isEmpty() || this.snapSteps >= this.snapDeltas.length + this.pageSize) {
                    this.snapping = false;
                    onSnapEnd();
                }
            }
        }
        super.update();
    }

    @Override
    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Only when overscroll is allowed and position is off the leading rest: it aims the bounce at
     * the leading rest when the content fits, or at the far-end rest when the far end has pulled
     * inside the view. It sets animating directly, where the move methods set animQueued.
     */
    protected final void setBounceTarget() {
        if (!this.noOverscroll) {
            if (this.vertical) {
                if (this.position != this.y + this.margin) {
                    if (this.extent <= this.height - this.margin) {
                        this.animating = true;
                        this.bounceTarget = this.y + this.margin;
                    } else if (this.position + this.extent < this.y + this.height) {
                        this.animating = true;
                        this.bounceTarget = (this.y + this.height) - this.extent;
                    }
                }
            } else if (this.position != this.x) {
                if (this.contentLength <= this.width) {
                    this.animating = true;
                    this.bounceTarget = this.x;
                } else if (this.position + this.contentLength < this.x + this.width) {
                    this.animating = true;
                    this.bounceTarget = (this.x + this.width) - this.contentLength;
                }
            }
        }
    }

    /**
     * Does nothing during a press or scroll. Otherwise it jumps, without animation, to the far-end
     * rest, or to the leading rest when the content fits. Example: y 0, height 300, extent 500
     * gives position -200.
     */
    public final void clampToEdge() {
        if (!this.pressed && !this.scrolling) {
            if (this.vertical) {
                if (this.extent <= this.height - this.margin) {
                    this.position = this.y + this.margin;
                } else {
                    this.position = (this.y + this.height) - this.extent;
                }
            } else if (this.contentLength <= this.width) {
                this.position = this.x;
            } else {
                this.position = (this.x + this.width) - this.contentLength;
            }
        }
    }

    @Override
    public final void animateStep() {
        // Each call halves the remaining distance and lands exactly on bounceTarget once closer
        // than maxStep / 2. Example: position -220, target -200, maxStep 20 goes to -210, then
        // -205, then -200, which clears animating.
        if (Math.abs(this.position - this.bounceTarget) < this.maxStep >> 1) {
            this.position = this.bounceTarget;
            this.animating = false;
            return;
        }
        this.position = (((this.bounceTarget - this.position) >> 1) + this.position) >> 0;
    }

    @Override
    public final void alignToItem() {
        // Measured from y or x, not y + margin. When position already sits on an item boundary, no
        // animation starts.
        int offset = this.vertical ? this.y - this.position : this.x - this.position;
        int before = offset / this.itemSize;
        if (this.itemSize * before != offset) {
            int after = before + 1;
            int afterPos = this.position + this.itemSize * after;
            int beforePos = this.position + this.itemSize * before;
            if (this.vertical) {
                // Picks whichever neighbouring item's leading edge is nearer the start. Example: y
                // 0, itemSize 60, position -100: item 2's edge is 20 away and item 1's is 40 away,
                // so bounceTarget becomes -120.
                int target = Math.abs(afterPos - this.y) > Math.abs(beforePos - this.y) ? before : after;
                this.animating = true;
                this.bounceTarget = this.y - target * this.itemSize;
            } else {
                int target = Math.abs(afterPos - this.x) > Math.abs(beforePos - this.x) ? before : after;
                this.animating = true;
                this.bounceTarget = this.x - target * this.itemSize;
            }
        }
    }

    // startFling and startSnap under the names the screens use: rows slide in, or out
    public final void open() {
        startFling();
    }

    public final void close() {
        startSnap();
    }

    public final void startFling() {
        // Horizontal lists ignore both slide animations.
        if (this.vertical) {
            this.autoScrolling = true;
            this.scrollSteps = 0;
        }
    }

    public final void startSnap() {
        if (this.vertical) {
            if (!isEmpty()) {
                this.snapping = true;
                this.snapSteps = 0;
                return;
            }
            // An empty vertical list has nothing to slide out, so onSnapEnd runs at once instead
            // of after update ticks.
            onSnapEnd();
        }
    }
}
