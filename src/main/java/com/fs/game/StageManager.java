/*
 * Singleton holding RichText entries and a configuration read from the stream. Every added item
 * goes into allItems, and those with positive width also go into pickable, which feeds pickRandom.
 * clearAll empties both lists together so they stay consistent.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StageManager {
    private static StageManager instance = null;

    public List allItems = new ArrayList();
    public List pickable = new ArrayList();
    public String name = "测试";
    public int[] weights = new int[1];
    public int[] costs = new int[1];
    public boolean enabled = true;

    public static StageManager getInstance() {
        if (instance == null) {
            instance = new StageManager();
        }
        return instance;
    }

    /**
     * A single byte gives the pair count; weight and cost alternate in the stream and replace both
     * arrays, so a count of 0 leaves them empty.
     */
    public final void readConfig(FishBufferReader br) {
        name = br.readString();
        int count = br.readByte();
        weights = new int[count];
        costs = new int[count];
        for (int i = 0; i < count; i++) {
            weights[i] = br.readInt();
            costs[i] = br.readInt();
        }
    }

    /**
     * Items with zero or negative width are kept but can never be picked.
     */
    public final void addItem(RichText item) {
        allItems.add(item);
        if (item.width > 0) {
            pickable.add(item);
        }
    }

    public final void clearAll() {
        allItems.clear();
        pickable.clear();
    }

    /**
     * Returns null when nothing is pickable and skips the random draw for a single entry.
     */
    public final RichText pickRandom() {
        if (pickable.isEmpty()) {
            return null;
        }
        int size = pickable.size();
        if (size == 1) {
            return (RichText) pickable.get(0);
        }
        return (RichText) pickable.get(GameUtils.nextRandom(0, size - 1));
    }

    /**
     * Returns the first item in insertion order whose x field equals 7, or null.
     */
    public final RichText findTypeSeven() {
        for (Iterator it = allItems.iterator(); it.hasNext();) {
            RichText item = (RichText) it.next();
            if (item.x == 7) {
                return item;
            }
        }
        return null;
    }
}
