package com.fs.game.screen;

final class CardEntry {
    String label;
    javax.microedition.lcdui.j normalImage;
    javax.microedition.lcdui.j activeImage;
    int maxCount;
    int currentCount;
    int cost;
    String description;
    final ItemBagScreen owner;

    CardEntry(final ItemBagScreen owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; this is the same as the one-argument constructor.
     */
    CardEntry(final ItemBagScreen owner, final byte unused) {
        this(owner);
    }
}
