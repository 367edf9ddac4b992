/*
 * Vertical chat view of ChatEntry messages with heights measured by the ChatScreen host. setItems
 * only stores the messages and allocates a zeroed height array. rebuild measures every message
 * with measureMessage, sums the heights into extent and then calls setBounceTarget. Painting and
 * hit testing walk the rows from the scroll position the way ColumnList does. Touching a name
 * inside a message is resolved per row through hitTestMessageName.
 */
package com.fs.game.widget;

import com.fs.game.ChatEntry;
import com.fs.game.screen.ChatScreen;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import javax.microedition.lcdui.h;

import java.util.List;

public final class GridList extends ScrollArea {
    public final void setHost(ChatScreen host) {
        this.host = host;
    }

    public final void setItems(List items) {
        this.items = items;
        this.setup(items.size(), 0, true);

        // After setItems every row height is zero until rebuild runs, so rebuild should follow
        // before the list is painted.
        if (!this.items.isEmpty()) {
            this.sizes = new int[items.size()];
        }
    }


    @Override
    public final void paint(h g) {
        if (!this.items.isEmpty() && this.sizes != null) {
            int yy = this.position;

            for (int i = 0; i < this.items.size(); i++) {
                if (yy >= this.y + this.height) {
                    break;
                }

                // Rows drawn here get their own height passed to drawMessage; rows entirely above
                // the top edge only advance yy.
                if (yy + this.sizes[i] > this.y) {
                    ChatScreen c = this.host;
                    ChatEntry e = (ChatEntry) this.items.get(i);
                    int xx = this.x;
                    int ww = this.width;
                    int ss = this.sizes[i];
                    c.drawMessage(g, e, xx, yy, ss);
                    yy += this.sizes[i];
                } else {
                    yy += this.sizes[i];
                }
            }

        }
    }

    @Override
    public final int findItemAt(int x, int y) {
        if (!this.items.isEmpty()) {
            int yy = this.position;

            for (int i = 0; i < this.items.size(); i++) {
                if (yy >= this.y + this.height) {
                    return -1;
                }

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
        int result = -1;

        // Sub-hits are checked only when regions is non-empty, for example after addEmptyRegion,
        // and a row is selected.
        if (!this.regions.isEmpty() && this.selectedIndex >= 0) {
            int xx = this.x;
            int yy = this.position;

            // Adds up the heights of the rows before the selected one, and stops at it, to find
            // the selected row's top.
            for (int i = 0; i < this.items.size() && i != this.selectedIndex; i++) {
                yy += this.sizes[i];
            }

            ChatScreen c = this.host;
            ChatEntry e = (ChatEntry) this.items.get(this.selectedIndex);
            // The host receives coordinates relative to the row's top-left corner together with
            // the row's height.
            result = c.hitTestMessageName(e, x - xx, y - yy, this.sizes[this.selectedIndex]);
        }

        return result;
    }

    /**
     * Adds a default Rect so that regions is non-empty. That alone turns on per-row hit testing in
     * Widget.onPointerPressed and findChildAt.
     */
    public final void addEmptyRegion() {
        Rect r = new Rect();
        this.regions.add(r);
    }

    @Override
    public final void onItemClick(int i, int width) {
        ChatScreen c = this.host;
        ChatEntry e = (ChatEntry) this.items.get(i);
        // The second argument is the sub-region index that Widget passes in as selectedSub.
        c.onMessageClicked(e, width);
    }

    public final void rebuild() {
        this.setup(this.items.size(), 0, true);
        this.extent = 0;

        if (!this.items.isEmpty()) {
            // A new array means every message is measured again on each rebuild, so changes in
            // message height are picked up.
            this.sizes = new int[this.items.size()];
        }

        if (this.items.isEmpty()) {
            this.extent = 0;
        } else {
            this.extent = 0;

            for (int i = 0; i < this.items.size(); i++) {
                if (this.sizes[i] == 0) {
                    this.sizes[i] = this.host.measureMessage((ChatEntry) this.items.get(i));
                }

                this.extent += this.sizes[i];
            }
        }

        // Runs after extent has been recomputed, so it sees the new total height.
        this.setBounceTarget();
    }

    private ChatScreen host;
    private List items;
    private int[] sizes;

    /** Same as rebuild: re-measures the rows after messages were added. */
    public final void refresh() {
        rebuild();
    }

    /** Same as clampToEdge: shows the newest message at the bottom. */
    public final void scrollToBottom() {
        clampToEdge();
    }
}
