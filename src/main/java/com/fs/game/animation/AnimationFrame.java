/*
 * One frame built by Animation.load: its parts plus optional bounds and hit-box rectangles;
 * hasOffset tells whether bounds was read.
 */
package com.fs.game.animation;

import com.fs.game.tools.Rect;

public final class AnimationFrame {
   public AnimationPart[] parts;
   public boolean hasOffset;
   public Rect bounds;
   public Rect hitBox;
   public Animation owner;

   public AnimationFrame() {
   }
}
