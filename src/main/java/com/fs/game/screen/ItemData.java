/*
 * Holds one entry's seven integer stats and its label, name and subtitle strings. readStats and
 * readNames fill them from a FishBufferReader in a fixed order that has to match the order of the
 * stream.
 */
package com.fs.game.screen;

import com.fs.game.tools.FishBufferReader;

final class ItemData {
    String subtitle;

    /**
     * values always gets exactly seven slots, which is the number readStats fills, so the two must
     * change together.
     */
    private ItemData(AccountScreen outer) {
        this.screen = outer;
        this.values = new int[7];
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor.
     */
    ItemData(AccountScreen outer, byte unused) {
        this(outer);
    }

    int[] values;
    int count;
    final AccountScreen screen;
    String label;

    javax.microedition.lcdui.j icon;
    String name;

    // Reads the seven stat values in order.
    static void readStats(ItemData item, FishBufferReader in) {
        for (int i = 0; i < 7; i++) {
            item.values[i] = in.readInt();
        }
    }

    static void readNames(ItemData item, FishBufferReader in) {
        item.label = in.readString();
        item.name = in.readString();
        item.subtitle = in.readString();
    }
}
