/*
 * Base of the touch-scrolled widgets. It holds the gesture state and the fling physics, while
 * subclasses supply layout, painting and hit testing by overriding paint, findItemAt, findChildAt,
 * dragBy, moveBy, animateStep, alignToItem and isEmpty. A gesture goes through onPointerPressed,
 * which records the row and sub-region under the finger, then startDrag while moving, which hands
 * offsets to dragBy, and finally onDragRegion on release, which starts a fling, ends a drag or
 * fires onItemClick for a tap. update has to be called once per frame to advance a fling or a
 * queued animation.
 */
package com.fs.game.widget;

import com.fs.game.TeachManager;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import javax.microedition.lcdui.h;

import java.util.ArrayList;
import java.util.List;

public class Widget {
    /**
     * When true, taps are matched by row alone and findChildAt is never consulted; when false, a
     * tap also needs a sub-region.
     */
    public boolean simple;
    /** Shown / taking touches; set by the owning screen (CityScreen). */
    public boolean visible;
    public boolean focusable;
    public int selectedSub;
    public void onItemClick(int idx, int sub) { }
    public int width;
    public int findItemAt(int px, int py) {
        return -1;
    }

    public void paint(h g) {
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;
    }

    public final void draw(h g) {
        // Nothing is painted when isEmpty is true. Otherwise paint runs between g.e, which gets
        // the widget's bounds, and g.b.
        if (!this.isEmpty()) {
            g.e(this.x, this.y, this.width, this.height);
            this.paint(g);
            g.b();
        }
    }

    public boolean isAnimating() {
        return false;
    }

    public int findChildAt(int px, int py) {
        return -1;
    }

    /**
     * Rect gets x, y, x + w and y + h. For example, addRegion(10, 20, 30, 40) passes 10, 20, 40
     * and 60. A non-empty regions list turns on hit testing for widgets that are not simple.
     */
    public final void addRegion(int x, int y, int w, int h) {
        Rect r = new Rect(x, y, x + w, y + h);
        this.regions.add(r);
    }

    public void dragBy(int dx, int dy) {
    }

    public final void onDragRegion(int px, int py, int dx, int dy) {
        if (this.isEmpty()) {
            return;
        }

        // Releases are ignored while an animation runs. A queued animation is instead started by
        // the release.
        if (this.animating) {
            return;
        }

        boolean moved = false;

        if (this.animQueued) {
            this.animating = true;
            this.animQueued = false;
            this.pressed = false;
            return;
        }

        // While the TeachManager tutorial is active, swipes never start a fling, so the release is
        // handled only as a drag end or a tap.
        if (!TeachManager.getInstance().active) {
            int delta = this.vertical ? dy : dx;

            if (Math.abs(delta) > this.swipeThreshold) {
                this.pressed = false;
                this.scrolling = true;
                // Flings last half the swipe distance in frames at full speed. For example, a
                // delta of 20 gives 10 frames.
                int frames = Math.abs(delta >> 1);

                // A swipe in the same direction as a running fling adds to its speed and its
                // full-speed frames. A swipe in the other direction, or from rest, starts over.
                if (this.velocity != 0 && (delta <= 0 || this.velocity >= 0) && (delta >= 0 || this.velocity <= 0)) {
                    this.velocity += delta;
                    this.totalFrames += frames;
                } else {
                    this.velocity = delta;
                    this.totalFrames = frames;
                    this.frame = 0;
                }

                // step has the opposite sign to the swipe, so adding it each frame in update
                // brings velocity back toward zero.
                this.step = delta > 0 ? -3 : 3;
                moved = true;
            }
        }

        if (moved) {
            return;
        }

        // A fling was running but this release is too short to be a swipe, so the fling stops
        // where it is.
        if (this.scrolling) {
            this.pressed = false;
            this.scrolling = false;
            this.velocity = 0;

            if (this.notifyEnd) {
                this.alignToItem();
            }

            return;
        }

        // Not pressed means no drag happened, so this is a tap. It fires only if the release lands
        // on the same row, and when not simple the same sub-region, that the press recorded.
        if (!this.pressed) {
            if (this.selectedIndex < 0) {
                return;
            }

            if (!this.simple && this.selectedSub < 0) {
                return;
            }

            int idx = this.findItemAt(px, py);

            if (this.selectedIndex != idx) {
                return;
            }

            if (!this.simple) {
                int sub = this.findChildAt(px, py);

                if (this.selectedSub != sub) {
                    return;
                }
            }

            this.onItemClick(this.selectedIndex, this.selectedSub);
        } else {
            // The release ends a slow drag: no fling starts, and the list only aligns to an item
            // when notifyEnd is set.
            this.pressed = false;

            if (this.notifyEnd) {
                this.alignToItem();
            }
        }
    }

    /**
     * Subclasses move their content by delta; returning true ends the fling at once.
     */
    public boolean moveBy(int delta) {
        return false;
    }

    public void update() {
        // The animation runs until animateStep clears animating, and its end triggers alignToItem
        // when notifyEnd is set.
        if (this.animating) {
            this.animateStep();

            if (!this.animating && this.notifyEnd) {
                this.alignToItem();
            }
        } else {
            if (!this.scrolling || this.velocity == 0) {
                return;
            }

            // A true result from moveBy stops the fling and then either starts a queued animation
            // or aligns to an item.
            if (this.moveBy(this.velocity)) {
                this.scrolling = false;
                this.velocity = 0;

                if (this.animQueued) {
                    this.animating = true;
                    this.animQueued = false;
                } else if (this.notifyEnd) {
                    this.alignToItem();
                }

                return;
            }

            ++this.frame;

            // After totalFrames, velocity shrinks by step on every update. For example, 20 with
            // step -3 goes 17, 14, 11, 8, 5, 2 and then -1, which is clamped to 0 and ends the
            // fling.
            if (this.frame >= this.totalFrames) {
                boolean wasPositive = this.velocity > 0;
                this.velocity += this.step;

                // A velocity that would cross zero is set to zero instead of reversing direction.
                if ((wasPositive && this.velocity < 0) || (!wasPositive && this.velocity > 0)) {
                    this.velocity = 0;
                }

                if (this.velocity == 0) {
                    this.scrolling = false;
                    this.frame = 0;

                    if (this.notifyEnd) {
                        this.alignToItem();
                    }
                }
            }
        }
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Number of updates at full speed before a fling starts to slow down.
     */
    protected int totalFrames;
    protected List regions = new ArrayList();
    public boolean pressed;
    protected boolean animating;
    public int selectedIndex;
    /**
     * When set, the end of every drag, fling or animation calls alignToItem.
     */
    public boolean notifyEnd;
    protected int counter;
    /**
     * A pending animation that starts on the next release or when a fling stops through moveBy.
     */
    protected boolean animQueued;
    /**
     * Amount passed to moveBy on each update during a fling; its sign gives the direction.
     */
    protected int velocity;
    protected int frame;
    public int height;
    public boolean scrolling;
    protected boolean vertical;

    public final boolean onPointerPressed(int x, int y) {
        if (this.isEmpty()) {
            return false;
        }

        // Presses during an animation are consumed without selecting anything.
        if (this.isAnimating()) {
            return true;
        }

        if (this.animating) {
            return true;
        }

        // Touching during a fling stops it. The press is consumed and no row is selected, so the
        // following release cannot count as a tap.
        if (this.scrolling) {
            this.velocity = 0;
            return true;
        }

        // A press outside the bounds returns false and leaves the widget's touch state as it was.
        if (!GameUtils.inRect(x, y, this.x, this.y, this.width, this.height)) {
            return false;
        }

        // Rows are selected only for simple widgets or widgets with at least one region; any other
        // widget marks no selection with -1.
        if (this.simple || !this.regions.isEmpty()) {
            this.selectedIndex = this.findItemAt(x, y);

            if (!this.simple) {
                this.selectedSub = this.findChildAt(x, y);
            }

            return true;
        }

        this.selectedIndex = -1;
        return true;
    }

    // The press, release and move calls above under the other names the screens use for them.
    public final boolean hitTest(int x, int y) {
        return this.onPointerPressed(x, y);
    }

    public final boolean contains(int x, int y) {
        return this.onPointerPressed(x, y);
    }

    public final void release(int px, int py, int dx, int dy) {
        this.onDragRegion(px, py, dx, dy);
    }

    public final void onRelease(int px, int py, int dx, int dy) {
        this.onDragRegion(px, py, dx, dy);
    }

    public final void onPointerDrag(int px, int py, int dx, int dy) {
        this.onDragRegion(px, py, dx, dy);
    }

    /**
     * drag and scroll forward to startDrag below.
     */
    public final void drag(int dx, int dy) {
        this.startDrag(dx, dy);
    }

    public final void scroll(int dx, int dy) {
        this.startDrag(dx, dy);
    }

    public final void drawList(h g) {
        this.draw(g);
    }

    public final void addButtonArea(int x, int y, int w, int h) {
        this.addRegion(x, y, w, h);
    }

    public final void startDrag(int dx, int dy) {
        if (this.isEmpty()) {
            return;
        }

        if (this.animating) {
            return;
        }

        // While velocity is positive, move events do not start a drag.
        if (this.velocity > 0) {
            return;
        }

        // Moves smaller than moveThreshold on both axes are ignored, so a slightly shaky tap still
        // counts as a tap.
        if (Math.abs(dx) < this.moveThreshold && Math.abs(dy) < this.moveThreshold) {
            return;
        }

        // Setting pressed makes the release end a drag instead of firing a tap.
        this.pressed = true;
        this.scrolling = false;
        this.velocity = 0;
        this.dragBy(dx, dy);
    }

    public void animateStep() {
    }

    public void alignToItem() {
    }

    /**
     * Resets the touch state without calling alignToItem.
     */
    public final void clearDrag() {
        this.pressed = false;
        this.scrolling = false;
        this.velocity = 0;
    }

    protected int step;
    /**
     * These thresholds are scaled for the device. A move past moveThreshold turns a tap into a
     * drag, and a release delta past swipeThreshold starts a fling.
     */
    protected final int moveThreshold = GameUtils.scaleForDevice(4);
    protected final int swipeThreshold = GameUtils.scaleForDevice(8);
    public boolean noOverscroll;
    protected final int maxStep = GameUtils.scaleForDevice(40);

    public int x;
    public int y;

}
