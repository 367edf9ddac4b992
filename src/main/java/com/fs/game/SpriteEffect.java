/*
 * Draws a guidance overlay with up to three parts: a band that leaves a horizontal strip of the
 * area open, a tip text box, and a marker sprite that can glide to a target with trailing
 * particles. applyRange, loadText and setMove fill the fields that start then reads to load the
 * shared sprites and images, so they must run before start. After that, update advances the band,
 * the particles and the movement once per tick, and render draws the result. The static resources
 * are shared by every instance, and releaseImages drops them.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class SpriteEffect {
   /**
    * Static, so every instance shares these; start creates them and releaseImages drops them.
    */
   private static AnimationPlayer shadowSprite;
   private static j iconImage;
   private static AnimationPlayer bodySprite;
   static j particleImage;
   /**
    * Counts render calls that run uiManager.render and wraps from 29 back to 0; start resets it.
    */
   public static int frameCounter;
   /**
    * Number of render calls the opening pulse of the text box lasts.
    */
   public static int frameLimit = 6;
   public int hitCount;
   /**
    * Per-update movement of the band edges while the band animates: stepX moves currentStart and
    * stepY moves currentEnd.
    */
   private int stepX;
   private int stepY;
   private int pulseTimer;
   /**
    * Where a moving sprite stops and the frame it takes on arrival; set by setMove.
    */
   private int targetX;
   private int targetY;
   private int targetFrame;
   /**
    * Per-update sprite movement, computed by setMove.
    */
   private int velX;
   private int velY;
   /**
    * Updates since the last batch of particles; it drives the particle step on every fourth update
    * and the respawn every 16 updates.
    */
   private int particleTicks;
   public boolean active;
   public boolean fullyShown;
   /**
    * Final top and bottom rows of the open strip; currentStart and currentEnd are the edges drawn
    * now, and they move towards these values.
    */
   public int startValue;
   public int endValue;
   public int currentStart;
   public int currentEnd;
   public boolean animating;
   public int mode;
   public boolean hasFlag;
   public int kind;
   public boolean hasText;
   public String text;
   public int textX;
   public int textY;
   public int textFrame;
   public boolean pulsing;
   public boolean hasSprite;
   public int posX;
   public int posY;
   public boolean isAnimated;
   public int frame;
   public boolean moving;
   public boolean showBody;
   public boolean flagged;
   private final int areaWidth;
   private final int areaHeight;
   private final int particleCount;
   private final int[] frameIds;
   private int particleMode;
   private List particles;

   public SpriteEffect() {
      // The band area's size is taken from these UiConstants values.
      this.areaWidth = UiConstants.colorLight;
      this.areaHeight = UiConstants.colorDark;
      this.particleCount = 5;
      // Indexed by frame >> 1, so frames 0 and 1 use the first id, 2 and 3 the second, and 4 and 5
      // the third.
      this.frameIds = new int[]{2422, 2431, 2432};
      // -1 is the scattered mode of Particle, used while the sprite is not moving.
      this.particleMode = -1;
      this.particles = new ArrayList();
   }

   /**
    * Drops the four shared resources, so start has to run again before anything that draws them.
    */
   public static void releaseImages() {
      if(shadowSprite != null) {
         AnimationPlayer released = shadowSprite;
         shadowSprite = null;
      }

      if(bodySprite != null) {
         AnimationPlayer released = bodySprite;
         bodySprite = null;
      }

      if(iconImage != null) {
         ResourceDownloader.getInstance();
         j released = iconImage;
         ResourceDownloader.prepare();
         iconImage = null;
      }

      if(particleImage != null) {
         ResourceDownloader.getInstance();
         j released = particleImage;
         ResourceDownloader.prepare();
         particleImage = null;
      }

   }

   /**
    * Replaces the current particles with a fresh batch of eight in particleMode and restarts the
    * respawn count.
    */
   private void spawnParticles() {
      this.particleTicks = 0;
      this.particles.clear();

      for(int i = 0; i < 8; ++i) {
         Particle particle = new Particle(this, this.particleMode);
         particle.reset();
         this.particles.add(particle);
      }

   }

   public final void render(h graphics) {
      if(this.active) {
         // With start and end both 0 the whole area gets the call; otherwise only the strips above
         // currentStart and from currentEnd to areaHeight get it, which leaves the band between
         // them.
         if(this.fullyShown) {
            graphics.b(GameConfig.checksumKey);
         } else {
            if(this.currentStart > 0) {
               graphics.a(GameConfig.checksumKey, 0, 0, this.areaWidth, this.currentStart);
            }

            if(this.currentEnd < this.areaHeight) {
               graphics.a(GameConfig.checksumKey, 0, this.currentEnd, this.areaWidth, this.areaHeight - this.currentEnd);
            }
         }

         // While the band animates, nothing else is drawn.
         if(this.animating) {
            return;
         }
      }

      // A moving sprite is drawn alone; the text box waits until the sprite arrives.
      if(this.moving) {
         if(this.showBody) {
            graphics.b(GameConfig.checksumKey);
         }

         this.renderSprite(graphics);
      } else {
         if(this.showBody) {
            graphics.b(GameConfig.checksumKey);
            GameConfig.uiManager.render(graphics);
            if(++frameCounter >= 30) {
               frameCounter = 0;
            }
         }

         // A static icon is drawn before the text box and an animated sprite after it, so the
         // animated one ends up on top.
         if(this.hasSprite && !this.isAnimated) {
            this.renderSprite(graphics);
         }

         if(this.hasText) {
            int boxWidth = GameUtils.scaleForDevice(170);
            int boxX = this.textX - (boxWidth >> 1);
            // During the opening pulse, frame textFrame + 4 is drawn with sub-frame pulseTimer >>
            // 1, so six renders show 0, 0, 1, 1, 2, 2 before the box appears.
            if(this.pulsing) {
               shadowSprite.drawSized(graphics, this.textFrame + 4, this.pulseTimer >> 1, this.textX, this.textY);
               ++this.pulseTimer;
               if(this.pulseTimer >= frameLimit) {
                  this.pulsing = false;
               }
            } else {
               shadowSprite.drawSized(graphics, this.textFrame, 0, this.textX, this.textY);
               TextRenderer.getInstance();
               // Spacing 4 applies only to this text and is set back to 1 after drawing.
               TextRenderer.setSpacing(4);
               int lineHeight = TextRenderer.getLineSpacing(graphics);
               int lineCount = TextRenderer.countLines(graphics.k(), this.text, boxWidth);
               // At most four lines are shown in the text box.
               int boxHeight;
               // With line height 20 and six wrapped lines the box is 80 high, and half of that
               // centres it on textY.
               if(lineCount <= 4) {
                  boxHeight = lineHeight * lineCount;
               } else {
                  boxHeight = lineHeight * 4;
               }

               int boxY = this.textY - (boxHeight >> 1);
               // textFrame 4 or 5, from loadText values[3] of 2 or 3, lifts the box by a scaled 6.
               if(this.textFrame - 2 == 2 || this.textFrame - 2 == 3) {
                  boxY -= GameUtils.scaleForDevice(6);
               }

               graphics.a(16774081);
               graphics.e(boxX, boxY, boxWidth, boxHeight);
               TextRenderer.drawWrappedDefault(graphics, this.text, boxX, boxY);
               TextRenderer.setSpacing(1);
               graphics.b();
            }
         }

         if(this.hasSprite && this.isAnimated) {
            this.renderSprite(graphics);
         }

      }
   }

   /**
    * values holds start, end, kind and an optional mode. Both ends at 0 cover the whole area; mode
    * 0 sets the band at once; no mode or mode 1 closes it from fully open; modes 2 and 3 start at
    * the final band and set steps; mode 4 opens it from its midpoint. An array shorter than three
    * turns the band off.
    */
   public final void applyRange(int[] values) {
      if(values != null && values.length >= 3) {
         this.active = true;
         this.kind = values[2];
         this.hasFlag = this.kind != 0;
         this.startValue = values[0];
         this.endValue = values[1];
         if(this.startValue == 0 && this.endValue == 0) {
            this.fullyShown = true;
         } else if(values.length >= 4 && values[3] != 1) {
            if(values[3] == 0) {
               this.currentStart = this.startValue;
               this.currentEnd = this.endValue;
            } else {
               this.mode = values[3];
               switch(this.mode) {
               case 1:
               default:
                  break;
               case 2:
                  this.currentStart = this.startValue;
                  this.currentEnd = this.endValue;
                  // Steps that would take the edges out to 0 and areaHeight in five updates;
                  // unlike mode 4 and the mode 1 path, this branch does not set animating.
                  this.stepX = this.startValue / 5;
                  this.stepY = (this.areaHeight - this.endValue) / 5;
                  break;
               case 3:
                  this.currentStart = this.startValue;
                  this.currentEnd = this.endValue;
                  // Five steps to the midpoint: with 100 and 200 the midpoint is 150, so both
                  // steps are 10.
                  this.stepX = (this.endValue + this.startValue >> 1) - this.startValue;
                  this.stepX /= 5;
                  this.stepY = this.stepX;
                  break;
               case 4:
                  // The band starts collapsed at its midpoint and opens outwards: for 100 and 200
                  // that is 150, and with areaHeight 320 the steps are 30 and 34, so the edges
                  // reach 100 and 200 after two clamped updates.
                  this.currentStart = this.endValue + this.startValue >> 1;
                  this.currentEnd = this.currentStart;
                  this.stepX = this.currentStart / 5;
                  this.stepY = (this.areaHeight - this.currentStart) / 5;
                  this.animating = true;
               }
            }
         } else {
            // Closing from fully open: with areaHeight 320, start 100 and end 200 the steps are 20
            // and 24, and the edges land exactly after five updates. With start 103 the fifth
            // update leaves 100, and the sixth clamps it to 103.
            this.animating = true;
            this.mode = 1;
            this.currentStart = 0;
            this.currentEnd = this.areaHeight;
            this.stepX = this.startValue / 5;
            this.stepY = (this.areaHeight - this.endValue) / 5;
         }
      } else {
         this.active = false;
         this.hasFlag = false;
      }

   }

   /**
    * Returns false only when nothing is moving or pulsing and either the band is off, or it is
    * settled and partial with position strictly between startValue and endValue. For example, with
    * 100 and 200, position 150 gives false and 100 gives true.
    */
   public final boolean isVisibleAt(int position) {
      boolean result = true;
      if(!this.moving && (!this.hasText || !this.pulsing)) {
         if(this.active) {
            if(!this.animating && !this.fullyShown && position > this.startValue && position < this.endValue) {
               result = false;
            }
         } else {
            result = false;
         }
      }

      return result;
   }

   /**
    * Loads what the flags set by loadText and setMove call for, so those must run first.
    */
   public final void start() {
      if(this.hasText) {
         shadowSprite = new AnimationPlayer(2424, 2425, 2);
      }

      if(this.hasSprite) {
         if(!this.isAnimated) {
            iconImage = ResourceDownloader.getInstance().getImage(2419);
         } else {
            bodySprite = new AnimationPlayer(this.frameIds[this.frame >> 1], 2423, 0);
            particleImage = ResourceDownloader.getInstance().getImage(3062);
         }
      }

      frameCounter = 0;
      if(this.hasText) {
         this.pulsing = true;
         this.pulseTimer = 0;
      }

      // Particles drift against the movement: moving right and down picks mode 3, whose particles
      // move left and up, and a zero velocity falls to mode 2. The same mode later tells update on
      // which side the target lies.
      if(this.hasSprite && this.isAnimated) {
         if(this.moving) {
            if(this.velX > 0 && this.velY > 0) {
               this.particleMode = 3;
            } else if(this.velX < 0 && this.velY < 0) {
               this.particleMode = 0;
            } else if(this.velX > 0 && this.velY < 0) {
               this.particleMode = 1;
            } else {
               this.particleMode = 2;
            }
         }

         this.spawnParticles();
      }

   }

   /**
    * Odd frames use the flipped draw of the same sequence and frame, and particles are drawn
    * relative to the sprite's current position.
    */
   public final void renderSprite(h graphics) {
      if(this.isAnimated) {
         if((this.frame & 1) == 0) {
            bodySprite.drawAt(graphics, this.posX, this.posY);
         } else {
            AnimationPlayer sprite = bodySprite;
            int x = this.posX;
            int y = this.posY;
            ResourceDownloader.getInstance().getData(sprite.group, sprite.index).drawFlipped(graphics, sprite.sequence, sprite.frame, x, y);
         }

         // Advances the animation once per draw, so its speed follows the rate of render calls.
         bodySprite.step();
         int currentX = this.posX;
         int currentY = this.posY;
         if(!this.particles.isEmpty()) {
            Iterator iterator = this.particles.iterator();

            while(iterator.hasNext()) {
               ((Particle)iterator.next()).render(graphics, this.posX, this.posY);
            }
         }
      } else if(this.frame == 4) {
         // A static icon at frame 4 takes the clipped path with 2 and 36; any other frame takes
         // the plain graphics call with 40.
         GameUtils.drawImageClipped(graphics, iconImage, 0, 0, iconImage.b(), iconImage.c(), 2, this.posX, this.posY, 36);
      } else {
         graphics.a(iconImage, this.posX, this.posY, 40);
      }

   }

   /**
    * values[0] picks the tip from TeachManager.tipTexts, and values[1] and values[2] give the box
    * centre. A short array, or a null or empty tip, turns the text off.
    */
   public final void loadText(int[] values) {
      if(values != null && values.length >= 4) {
         String tip = TeachManager.tipTexts[values[0]];
         if(tip != null && tip.length() != 0) {
            this.hasText = true;
            this.text = tip;
            this.textX = values[1];
            this.textY = values[2];
            // Stored plus 2, and the pulse then draws textFrame + 4.
            this.textFrame = values[3] + 2;
         } else {
            this.hasText = false;
         }
      } else {
         this.hasText = false;
      }

   }

   public final void update() {
      int value;
      // Moves the band edges step by step towards their final positions.
      if(this.active && this.animating) {
         switch(this.mode) {
         case 1:
            value = this.currentStart + this.stepX;
            this.currentStart = value;
            value = this.currentEnd - this.stepY;
            this.currentEnd = value;
            if(this.currentStart > this.startValue) {
               this.currentStart = this.startValue;
            }

            if(this.currentEnd < this.endValue) {
               this.currentEnd = this.endValue;
            }

            // Clamping snaps each edge onto its target even when the step overshoots, so this
            // equality ends the animation.
            if(this.currentStart == this.startValue && this.currentEnd == this.endValue) {
               this.animating = false;
            }
            break;
         case 2:
            value = this.currentStart - this.stepX;
            this.currentStart = value;
            value = this.currentEnd + this.stepY;
            this.currentEnd = value;
            if(this.currentStart < 0) {
               this.currentStart = 0;
            }

            if(this.currentEnd > this.areaHeight) {
               this.currentEnd = this.areaHeight;
            }

            if(this.currentStart == 0 && this.currentEnd == this.areaHeight) {
               this.animating = false;
            }
            break;
         case 3:
            int middle = this.endValue + this.startValue >> 1;
            value = this.currentStart + this.stepX;
            this.currentStart = value;
            value = this.currentEnd - this.stepY;
            this.currentEnd = value;
            if(this.currentStart > middle) {
               this.currentStart = middle;
            }

            if(this.currentEnd < middle) {
               this.currentEnd = middle;
            }

            // Only this mode, which closes the band to its midpoint, moves TeachManager on when it
            // finishes.
            if(this.currentStart == middle && this.currentEnd == middle) {
               this.animating = false;
               TeachManager.getInstance().nextStep(TeachManager.getInstance().currentType);
            }
            break;
         case 4:
            value = this.currentStart - this.stepX;
            this.currentStart = value;
            value = this.currentEnd + this.stepY;
            this.currentEnd = value;
            if(this.currentStart < this.startValue) {
               this.currentStart = this.startValue;
            }

            if(this.currentEnd > this.endValue) {
               this.currentEnd = this.endValue;
            }

            if(this.currentStart == this.startValue && this.currentEnd == this.endValue) {
               this.animating = false;
            }
         }
      }

      if(this.hasSprite && this.isAnimated) {
         if(!this.particles.isEmpty()) {
            value = this.particleTicks + 1;
            this.particleTicks = value;
            // Particles step on every fourth update. A batch of eight is added when particleTicks
            // is 16, the first multiple of four at or above 15, so new particles arrive every 16
            // updates.
            if((value & 3) == 0) {
               for(int index = 0; index < this.particles.size(); ++index) {
                  Particle particle = (Particle)this.particles.get(index);
                  particle.update();
                  if(particle.dead) {
                     // The index goes back one so the element shifted into this slot is not
                     // skipped.
                     this.particles.remove(particle);
                     --index;
                  }
               }

               if(this.particleTicks >= 15) {
                  for(int index = 0; index < 8; ++index) {
                     Particle particle = new Particle(this, this.particleMode);
                     particle.reset();
                     this.particles.add(particle);
                  }

                  this.particleTicks = 0;
               }
            }
         }

         if(this.moving) {
            // An arrival found at the start of an update swaps to the target frame's sprite and
            // sends out a scattered burst.
            if(this.targetX == this.posX && this.targetY == this.posY) {
               this.frame = this.targetFrame;
               bodySprite = new AnimationPlayer(this.frameIds[this.frame >> 1], 2423, 0);
               this.particleMode = -1;
               this.spawnParticles();
               this.moving = false;
            } else {
               value = this.posX + this.velX;
               this.posX = value;
               value = this.posY + this.velY;
               this.posY = value;
               // particleMode, set by start from the velocity signs, tells in which direction the
               // target is passed, so an overshoot is clamped to the target and that axis's
               // velocity stops.
               switch(this.particleMode) {
               case 0:
                  if(this.posX <= this.targetX) {
                     this.posX = this.targetX;
                     this.velX = 0;
                  }

                  if(this.posY <= this.targetY) {
                     this.posY = this.targetY;
                     this.velY = 0;
                  }
                  break;
               case 1:
                  if(this.posX >= this.targetX) {
                     this.posX = this.targetX;
                     this.velX = 0;
                  }

                  if(this.posY <= this.targetY) {
                     this.posY = this.targetY;
                     this.velY = 0;
                  }
                  break;
               case 2:
                  if(this.posX <= this.targetX) {
                     this.posX = this.targetX;
                     this.velX = 0;
                  }

                  if(this.posY >= this.targetY) {
                     this.posY = this.targetY;
                     this.velY = 0;
                  }
                  break;
               case 3:
                  if(this.posX >= this.targetX) {
                     this.posX = this.targetX;
                     this.velX = 0;
                  }

                  if(this.posY >= this.targetY) {
                     this.posY = this.targetY;
                     this.velY = 0;
                  }
               }

               // Arrival within this same update needs the frame to match already; otherwise the
               // next update takes the first branch.
               if(this.posX == this.targetX && this.posY == this.targetY && this.frame == this.targetFrame) {
                  this.particleMode = -1;
                  this.spawnParticles();
                  this.moving = false;
               }
            }
         }
      }

   }

   /**
    * values holds an animated flag (1), x, y and frame, and for an animated sprite optionally a
    * start x, y and frame. When those three follow, the first three become the target and the
    * sprite moves from the start.
    */
   public final void setMove(int[] values) {
      boolean notAnimated = false;
      if(values != null && values.length >= 4) {
         this.hasSprite = true;
         this.isAnimated = values[0] == 1?true:notAnimated;
         this.posX = values[1];
         this.posY = values[2];
         this.frame = values[3];
         if(this.isAnimated && values.length >= 7) {
            this.targetX = this.posX;
            this.targetY = this.posY;
            this.targetFrame = this.frame;
            this.posX = values[4];
            this.posY = values[5];
            this.frame = values[6];
            this.moving = true;
            int deltaX = this.targetX - this.posX;
            int deltaY = this.targetY - this.posY;
            int speed = GameUtils.scaleForDevice(12);
            int step;
            if(deltaX > 0) {
               step = speed;
            } else {
               step = -speed;
            }

            this.velX = step;
            if(deltaY > 0) {
               step = speed;
            } else {
               step = -speed;
            }

            this.velY = step;
            // Short moves are spread over at least six steps along the longer axis.
            if(Math.abs(deltaX) > Math.abs(deltaY)) {
               // dx 120 and dy 30 at speed 12 give 10 steps, which is enough, so velX is 12 and
               // velY is 12 * 30 / 120 = 3. dx 30 and dy 6 give only 2 steps, so velX becomes 30 /
               // 6 = 5 and velY becomes 1.
               if(deltaX / this.velX < 6) {
                  this.velX = deltaX / 6;
               }

               this.velY = this.velX * deltaY / deltaX;
            } else {
               if(deltaY / this.velY < 6) {
                  this.velY = deltaY / 6;
               }

               this.velX = deltaY != 0 ? this.velY * deltaX / deltaY : 0;
            }

            // A velocity rounded to 0 on an axis that still has distance becomes a scaled 1. With
            // dx 4 and dy 1, velX is first 4 / 6 = 0 and then 1, and velY is likewise 1; the
            // clamps in update catch any overshoot.
            if(deltaX != 0 && this.velX == 0) {
               if(deltaX > 0) {
                  step = GameUtils.scaleForDevice(1);
               } else {
                  step = -GameUtils.scaleForDevice(1);
               }

               this.velX = step;
            }

            if(deltaY != 0 && this.velY == 0) {
               if(deltaY > 0) {
                  step = GameUtils.scaleForDevice(1);
               } else {
                  step = -GameUtils.scaleForDevice(1);
               }

               this.velY = step;
            }
         }
      } else {
         this.hasSprite = false;
      }

   }
}
