package com.fs.game.screen;

final class CardEntry {
    String label;
    javax.microedition.lcdui.j normalImage;
    javax.microedition.lcdui.j activeImage;
    int maxCount;
    int currentCount;
    int cost;
    String description;
    final CardPanel owner;

    private CardEntry(final CardPanel owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; it only opens the private constructor to the package.
     */
    CardEntry(final CardPanel owner, final byte unused) {
        this(owner);
    }
}
