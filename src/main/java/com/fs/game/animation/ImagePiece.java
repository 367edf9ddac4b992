/*
 * Rectangle of one piece on the sheet; index picks its texture in Animation.textures.
 */
package com.fs.game.animation;

public final class ImagePiece {
   public int x;
   public int y;
   public int width;
   public int height;
   public short index;

   public ImagePiece() {
   }
}
