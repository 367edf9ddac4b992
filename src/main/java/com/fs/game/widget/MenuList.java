/*
 * Scroll list of RichText entries shown as name banners by the CityScreen host. A tap passes the
 * tapped entry to enterLevel.
 */
package com.fs.game.widget;

import com.fs.game.RichText;
import com.fs.game.screen.CityScreen;
import javax.microedition.lcdui.h;

import java.util.List;

public final class MenuList extends ScrollArea {
    public final void setHost(CityScreen host) {
        this.host = host;
    }

    public final void setItems(List items, int selectedIndex) {
        this.items = items;
        setup(items.size(), selectedIndex, true);
    }

    @Override
    public final void paintItem(h g, int index, int left, int top) {
        RichText entry = (RichText) items.get(index);
        // Only the last layout value reaches drawNameBanner; the left value is not used.
        host.drawNameBanner(g, entry, top);
    }

    @Override
    public final void onItemClick(int index, int subIndex) {
        // subIndex is ignored; any tap on a row enters that row's entry.
        RichText entry = (RichText) items.get(index);
        host.enterLevel(entry);
    }

    private CityScreen host;
    private List items;
}
