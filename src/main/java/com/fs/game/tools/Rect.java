/*
 * Holds an axis-aligned rectangle with precomputed width and height; a rect built with no
 * arguments is marked unset by Integer.MIN_VALUE edges.
 */
package com.fs.game.tools;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 矩形封装
 */
public final class Rect {
    public int left = Integer.MIN_VALUE;
    public int right = Integer.MIN_VALUE;
    public int top = Integer.MIN_VALUE;
    public int bottom = Integer.MIN_VALUE;
    public int width = 0;
    public int height = 0;

    public Rect() {

    }

    public Rect(int left, int top, int right, int bottom) {
        // Swaps reversed corners so left ≤ right and top ≤ bottom: Rect(10, 5, 2, 1) gives left 2,
        // right 10, top 1, bottom 5, width 8, height 4.
        if (left < right) {
            this.left = left;
            this.right = right;
        } else {
            this.left = right;
            this.right = left;
        }
        if (top < bottom) {
            this.top = top;
            this.bottom = bottom;
        } else {
            this.top = bottom;
            this.bottom = top;
        }
        this.width = Math.abs((this.right - this.left));
        this.height = Math.abs((this.bottom - this.top));
    }

    public final void readFrom(DataInputStream dataIn) throws IOException {
        // Reads four signed big-endian shorts in the order left, top, right, bottom without
        // reordering, so width or height can come out negative.
        this.left = dataIn.readShort();
        this.top = dataIn.readShort();
        this.right = dataIn.readShort();
        this.bottom = dataIn.readShort();
        this.width = (this.right - this.left);
        this.height = (this.bottom - this.top);
    }

    public final boolean isUnset() {
        // Only left is tested; readFrom and the four-argument constructor overwrite it with a real
        // edge.
        return this.left == Integer.MIN_VALUE;
    }
}
