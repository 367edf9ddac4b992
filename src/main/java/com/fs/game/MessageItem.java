/*
 * Holds one queued ticker message: its kind, a tag for removeByType, text, highlight runs and
 * shown flag.
 */
package com.fs.game;

public final class MessageItem {
    final MessageBox owner;
    int type;
    int param;
    String text;
    int[] colors;
    int[] offsets;
    boolean shown;

    MessageItem(MessageBox owner) {
        this.owner = owner;
    }

    MessageItem(MessageBox owner, int type, int param) {
        this.owner = owner;
        this.type = type;
        this.param = param;
    }
}
