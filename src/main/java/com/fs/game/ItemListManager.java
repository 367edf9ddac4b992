/*
 * Singleton that holds RankItems read from the stream in two lists. Items with state 0 go to
 * specialItems and all other items go to normalItems. The has flags are only ever set to true
 * here, so clearing them is left to callers.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemListManager {
    private static ItemListManager instance;

    public boolean hasNormal;
    public boolean hasPending;
    public boolean hasSpecial;
    public List normalItems = new ArrayList();
    public List specialItems = new ArrayList();

    public static ItemListManager getInstance() {
        if (instance == null) {
            instance = new ItemListManager();
        }
        return instance;
    }

    public final void clear() {
        normalItems.clear();
        specialItems.clear();
    }

    /**
     * State 0 items are appended straight to specialItems, so their isTop is ignored here. All
     * other items go through addNormalItem, which puts isTop items at the front.
     */
    public final void readItems(FishBufferReader br) {
        int num = br.readInt();
        for (int i = 0; i < num; i++) {
            RankItem item = new RankItem();
            item.read(br);
            if (item.state == 0) {
                specialItems.add(item);
                hasPending = true;
                hasSpecial = true;
            } else {
                addNormalItem(item);
                hasNormal = true;
            }
        }
    }

    /**
     * Searches normalItems before specialItems and returns the first match, so a duplicate id in
     * both lists resolves to the normal one; returns null if neither list has it.
     */
    public final RankItem findById(int id) {
        for (Iterator it = normalItems.iterator(); it.hasNext();) {
            RankItem item = (RankItem) it.next();
            if (item.id == id) {
                return item;
            }
        }
        for (Iterator it = specialItems.iterator(); it.hasNext();) {
            RankItem item = (RankItem) it.next();
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public final void addSpecialItem(RankItem item) {
        if (item.isTop) {
            specialItems.add(0, item);
        } else {
            specialItems.add(item);
        }
    }

    public final void addNormalItem(RankItem item) {
        if (item.isTop) {
            normalItems.add(0, item);
        } else {
            normalItems.add(item);
        }
    }

    /**
     * Only normal items are reset; with loaded false, their loadIcons does nothing until
     * readDetail runs again.
     */
    public final void clearNewFlags() {
        for (Iterator it = normalItems.iterator(); it.hasNext();) {
            ((RankItem) it.next()).loaded = false;
        }
    }
}
