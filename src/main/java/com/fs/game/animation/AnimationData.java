/*
 * One named clip filled by Animation.load: its position in Animation.clips and its ordered frame
 * references.
 */
package com.fs.game.animation;

public final class AnimationData {
   public int index;
   public String name;
   public FrameRef[] parts;

   public AnimationData() {
   }
}
