/*
 * Holds a sequence of per-step x/y offsets and x/y scales for one motion type, taken from the
 * arrays of its PoseTable owner. The table constructor picks the offset and scale arrays by type
 * and the primary flag, then splits their interleaved pairs into separate arrays. The reader
 * constructor only reads past its bytes, leaving count at 0 and the arrays null.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class SpriteFrameData {
   final PoseTable owner;
   int count;
   int[] xs;
   int[] ys;
   float[] scaleXs;
   float[] scaleYs;

   /**
    * Reads a count byte, then that many byte pairs, and discards them; a count of zero or below
    * reads nothing more.
    */
   public SpriteFrameData(PoseTable table, FishBufferReader reader) {
      this.owner = table;
      int pairCount = reader.readByte();

      for(int index = 0; index < pairCount; ++index) {
         reader.readByte();
         reader.readByte();
      }

   }

   public SpriteFrameData(PoseTable table, boolean primary, int type) {
      this.owner = table;
      int[] offsets = null;
      float[] scales = null;
      // Type 2 has no scale arrays, and a type outside 0 to 4 leaves offsets null, so count stays
      // 0 and the arrays stay null.
      switch(type) {
      case 0:
         offsets = primary? table.frameOffsetX : table.frameOffsetY;
         scales = primary? table.frameScaleX : table.frameScaleY;
         break;
      case 1:
         offsets = primary? table.hitOffsetX : table.shakeOffsetX;
         scales = primary? table.hitScale : table.shakeScale;
         break;
      case 2:
         offsets = primary? table.bounceOffsetX : table.bounceOffsetY;
         break;
      case 3:
         offsets = primary? table.fallOffsetX : table.fallOffsetY;
         scales = primary? table.fallScaleX : table.fallScaleY;
         break;
      case 4:
         offsets = primary? table.spinOffsetX : table.spinOffsetY;
         scales = primary? table.spinScale : table.spinScaleY;
      }

      if(offsets != null) {
         // The arrays hold x,y pairs one after another, so count is half the length and an odd
         // trailing value is dropped; {3,4,5,6} gives xs {3,5} and ys {4,6}.
         this.count = offsets.length >> 1;
         this.xs = new int[this.count];
         this.ys = new int[this.count];
         this.scaleXs = new float[this.count];
         this.scaleYs = new float[this.count];

         for(int index = 0; index < this.count; ++index) {
            this.xs[index] = offsets[index << 1];
            this.ys[index] = offsets[1 + (index << 1)];
            // With no scale arrays, every step uses 1.0 on both axes; when scales exist they must
            // be at least as long as the offsets.
            if(scales == null) {
               this.scaleXs[index] = 1.0F;
               this.scaleYs[index] = 1.0F;
            } else {
               this.scaleXs[index] = scales[index << 1];
               this.scaleYs[index] = scales[1 + (index << 1)];
            }
         }
      }

   }
}
