/*
 * One particle around the animated sprite of SpriteEffect. reset places it at a random offset from
 * the sprite, update moves it a scaled 5 pixels per call in the direction its mode gives and plays
 * its three frames, and render draws it centred on that offset plus the origin. reset must run
 * before the first update or render, and SpriteEffect removes the particle once dead is set.
 */
package com.fs.game;

import com.fs.game.tools.GameUtils;

import javax.microedition.lcdui.h;

final class Particle {
   private int x;
   private int y;
   private int frame;
   /**
    * Random choice between the two sets of three frames in the strip.
    */
   private boolean flipped;
   /**
    * Flips on every update, so the frame changes only on every second update.
    */
   private boolean toggle;
   /**
    * Once true the frame counts up; before that it counts down to 0.
    */
   private boolean atEnd;
   boolean dead;
   final SpriteEffect owner;
   /**
    * -1 scatters around the sprite and drifts down; 0 to 3 start in one diagonal quadrant and
    * drift along that diagonal.
    */
   private int mode;

   public Particle(SpriteEffect owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }

   public final void reset() {
      int range = GameUtils.scaleForDevice(60);
      // For modes 0 to 3 both coordinates start between 1 and range. A point too near an axis,
      // with one coordinate under 0.65 times the other, has the smaller one pushed up: range 60, x
      // 50 and y 10 give ratio 0.2, and y becomes round(15.38 + 32.5) = 48.
      if(this.mode != -1) {
         this.x = GameUtils.nextRandom(0, 10000) % range + 1;
         this.y = GameUtils.nextRandom(0, 10000) % range + 1;
         float ratio = (float)this.y / (float)this.x;
         if(ratio < 0.65F) {
            this.y = Math.round((float)this.y / 0.65F + (float)this.x * 0.65F);
         } else if((float)this.x / (float)this.y < 0.65F) {
            this.x = Math.round((float)this.x / 0.65F + (float)this.y * 0.65F);
         }
      }

      float slope;
      switch(this.mode) {
      // A slope strictly between 0 and 3, or between -3 and 0, is reflected through a corner of
      // the spread, which makes it steeper: with spreads 30 and 90, x -20 and y -30 has slope 1.5
      // and becomes x -10, y -60. An x of 0 gives an infinite or NaN float slope, which neither
      // test matches.
      case -1:
         int spreadX = GameUtils.scaleForDevice(30);
         int spreadY = GameUtils.scaleForDevice(90);
         this.x = GameUtils.nextRandom(0, 10000) % (spreadX << 1) - spreadX;
         this.y = -(GameUtils.nextRandom(0, 10000) % spreadY);
         slope = (float)this.y / (float)this.x;
         if(slope > 0.0F && slope < 3.0F) {
            this.x = -spreadX - this.x;
            this.y = -spreadY - this.y;
         } else if(slope < 0.0F && slope > -3.0F) {
            this.x = spreadX - this.x;
            this.y = -spreadY - this.y;
         }
         break;
      // Modes 0 and 2 start right of the sprite, 1 and 3 left of it. With range 60, x 50 and y 48,
      // mode 0 gives x 20 and y -13, while mode 3 gives x -20 and y -62.
      case 0:
         this.x = range + GameUtils.scaleForDevice(10) - this.x;
         this.y = range - this.y - GameUtils.scaleForDevice(25);
         break;
      case 1:
         this.x = this.x - range - GameUtils.scaleForDevice(10);
         this.y = range - this.y - GameUtils.scaleForDevice(25);
         break;
      case 2:
         this.x = range + GameUtils.scaleForDevice(10) - this.x;
         this.y = this.y - range - GameUtils.scaleForDevice(50);
         break;
      case 3:
         this.x = this.x - range - GameUtils.scaleForDevice(10);
         this.y = this.y - range - GameUtils.scaleForDevice(50);
      }

      // A start at frame 0 counts straight up, while 1 or 2 first counts down to 0, so a particle
      // lives through 3 to 5 frame changes.
      this.frame = GameUtils.nextRandom(0, 10000) % 3;
      this.flipped = (GameUtils.nextRandom(0, 10000) & 1) == 0;
      if(this.frame == 0) {
         this.atEnd = true;
      }

   }

   /**
    * Draws the current frame centred on the particle's offset from originX and originY.
    */
   public final void render(h graphics, int originX, int originY) {
      // The particle image holds six frames side by side; the second half is the mirrored set.
      int frameWidth = SpriteEffect.particleImage.b() / 6;
      int frameHeight = SpriteEffect.particleImage.c();
      int frameIndex = this.frame;
      // Unflipped particles use frames 3 to 5 of the strip.
      if(!this.flipped) {
         frameIndex += 3;
      }

      GameUtils.drawImageRegion(graphics, SpriteEffect.particleImage, this.x + originX - (frameWidth >> 1), this.y + originY - (frameHeight >> 1), frameWidth * frameIndex, 0, frameWidth, frameHeight);
   }

   /**
    * SpriteEffect calls this only on every fourth of its own updates.
    */
   public final void update() {
      int speed = GameUtils.scaleForDevice(5);
      switch(this.mode) {
      case -1:
         this.y += speed;
         break;
      case 0:
         this.x += speed;
         this.y += speed;
         break;
      case 1:
         this.x -= speed;
         this.y += speed;
         break;
      case 2:
         this.x += speed;
         this.y -= speed;
         break;
      case 3:
         this.x -= speed;
         this.y -= speed;
      }

      // The frame moves only when toggle was set, which is every second call; dead is set once the
      // frame passes 2.
      if(this.toggle) {
         if(this.atEnd) {
            ++this.frame;
            if(this.frame > 2) {
               this.dead = true;
            }
         } else {
            --this.frame;
            if(this.frame == 0) {
               this.atEnd = true;
            }
         }
      }

      this.toggle = !this.toggle;
   }
}
