/*
 * Append-only byte store that grows its backing array to the exact size a write needs. The data
 * and buffer fields always refer to the same array, and the fill length stays private.
 */
package com.fs.game;

public final class GrowableByteBuffer {
    public byte[] data;
    /** The same array as data. */
    public byte[] buffer;
    private int length;
    public int capacity;
    public int type;

    public GrowableByteBuffer(int type) {
        this.data = this.buffer = new byte[2000];
        this.capacity = 2000;
        this.type = type;
    }

    public GrowableByteBuffer(int type, int cap) {
        this.data = this.buffer = new byte[cap];
        this.capacity = cap;
        this.type = type;
    }

    public final void append(byte[] src, int offset, int len) {
        // Growth leaves no spare room: capacity 2000 with length 1990 plus a 20-byte append makes
        // a new 2010-byte array, so every overflowing append copies again.
        if (this.length + len > this.capacity) {
            byte[] newBuf = new byte[this.length + len];
            System.arraycopy(this.data, 0, newBuf, 0, this.length);
            this.data = this.buffer = newBuf;
            this.capacity = newBuf.length;
        }
        System.arraycopy(src, offset, this.data, this.length, len);
        this.length += len;
    }
}
