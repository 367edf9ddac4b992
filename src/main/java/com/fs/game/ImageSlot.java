/*
 * Mutable record of one slot: a text, an image and three ints.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class ImageSlot {
   public String text;
   public j image;
   public int x;
   public int y;
   public int flag;
}
