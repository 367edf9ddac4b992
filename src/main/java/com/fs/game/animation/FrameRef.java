/*
 * One clip step from Animation.load: a type byte, the frame index, and the frame that index points
 * to.
 */
package com.fs.game.animation;

public final class FrameRef {
   public int type;
   public int frameIndex;
   public AnimationFrame frame;

   public FrameRef() {
   }
}
