/*
 * One piece placed in a frame, with the transform code and the top-left offset computed by
 * Animation.load.
 */
package com.fs.game.animation;

public final class AnimationPart {
   public ImagePiece image;
   public int transform;
   public int offsetX;
   public int offsetY;

   public AnimationPart() {
   }
}
