/*
 * Loads a sprite animation from a binary stream: image pieces (rectangles on one sheet), frames
 * built from transformed parts that point at pieces, and named clips that list frames. loadTexture
 * then cuts each piece from the decoded sheet into its own texture, and the four draw methods
 * render one clip step, plain, scaled, mirrored or both. Calls must go load, loadTexture, then
 * draw; drawing does nothing while textures is null. Unless GameConfig.debugMode or c.S is set,
 * load halves all geometry and loadTexture halves the bitmap, so the two stay in step. Tinting
 * prefers tintIndex over tintColor.
 */
package com.fs.game.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fs.game.GameConfig;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;
import com.fs.game.tools.ResourceDownloader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.c;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class Animation {
   public boolean isShared;
   public int textureId;
   public boolean textureLoaded;
   public ImagePiece[] images;
   public AnimationFrame[] frames;
   public AnimationData[] clips;
   public String path;
   public j[] textures;
   public int frameCount;
   /**
    * Four floats set by setTint and cleared by clearTint; used only while tintIndex is -1.
    */
   private float[] tintColor;
   /**
    * At -1 index tinting is off; any other value takes priority over tintColor in every draw
    * method.
    */
   private int tintIndex = -1;

   public Animation() {
   }

   public final void clearTint() {
      this.tintColor = null;
   }

   /**
    * Allocates a fresh array each call, in red, green, blue, alpha order, as later passed to
    * graphics.
    */
   public final void setTint(float red, float green, float blue, float alpha) {
      this.tintColor = new float[4];
      this.tintColor[0] = red;
      this.tintColor[1] = green;
      this.tintColor[2] = blue;
      this.tintColor[3] = alpha;
   }

   /**
    * Reads three sections in order, each led by a short count: piece rectangles, frames, then
    * clips. Frame parts and clip references point into earlier sections by position, so a bad
    * index throws ArrayIndexOutOfBoundsException and a short stream throws EOFException.
    */
   public final void load(DataInputStream stream) throws IOException {
      short imageCount = stream.readShort();
      this.images = new ImagePiece[imageCount];

      for(int index = 0; index < imageCount; ++index) {
         ImagePiece piece = new ImagePiece();
         piece.x = stream.readShort();
         piece.y = stream.readShort();
         piece.width = stream.readShort();
         piece.height = stream.readShort();
         // Low resolution devices use half-size assets
         if(!GameConfig.debugMode && !c.S) {
            // The shift rounds down, so an odd size such as width 33 becomes 16.
            piece.x >>= 1;
            piece.y >>= 1;
            piece.width >>= 1;
            piece.height >>= 1;
         }

         // Records the piece's position so draw can find its texture in textures.
         piece.index = (short)index;
         this.images[index] = piece;
         // Adds a kilobyte estimate from the j.a values for width and height at four bytes each to
         // the downloader's shared counter; if those values were 64 and 32 this adds 8. The
         // counter grows at load time, before any texture exists.
         int textureWidth = j.a(piece.width);
         int kilobytes = j.a(piece.height) * textureWidth * 4 / 1024;
         ResourceDownloader.getInstance().counter += kilobytes;
      }

      short frameTotal = stream.readShort();
      this.frames = new AnimationFrame[frameTotal];

      for(int index = 0; index < frameTotal; ++index) {
         AnimationFrame frame = new AnimationFrame();
         frame.owner = this;
         (new Rect()).readFrom(stream);
         // hasOffset records whether a bounds rectangle follows in the stream.
         if(frame.hasOffset = stream.readBoolean()) {
            frame.bounds = new Rect();
            frame.bounds.readFrom(stream);
            if(!GameConfig.debugMode && !c.S) {
               frame.bounds.left >>= 1;
               frame.bounds.right >>= 1;
               frame.bounds.top >>= 1;
               frame.bounds.bottom >>= 1;
               // Width and height are recomputed from the halved edges rather than halved
               // themselves, so left 1 and right 6 become 0 and 3, giving width 3.
               frame.bounds.width = frame.bounds.right - frame.bounds.left;
               frame.bounds.height = frame.bounds.bottom - frame.bounds.top;
            }
         }

         // An optional hit box follows, halved the same way as bounds.
         if(stream.readBoolean()) {
            frame.hitBox = new Rect();
            frame.hitBox.readFrom(stream);
            if(!GameConfig.debugMode && !c.S) {
               frame.hitBox.left >>= 1;
               frame.hitBox.right >>= 1;
               frame.hitBox.top >>= 1;
               frame.hitBox.bottom >>= 1;
               frame.hitBox.width = frame.hitBox.right - frame.hitBox.left;
               frame.hitBox.height = frame.hitBox.bottom - frame.hitBox.top;
            }
         }

         short partCount = stream.readShort();
         frame.parts = new AnimationPart[partCount];

         for(int partIndex = 0; partIndex < partCount; ++partIndex) {
            AnimationPart part = new AnimationPart();
            short imageIndex = stream.readShort();
            // The piece is looked up before the offsets are converted, so width and height are
            // already the halved values when halving applies.
            part.image = frame.owner.images[imageIndex];
            byte transform = stream.readByte();
            int offsetX = stream.readShort();
            int offsetY = stream.readShort();
            int width = part.image.width;
            int height = part.image.height;
            if(!GameConfig.debugMode && !c.S) {
               offsetX >>= 1;
               offsetY >>= 1;
            }

            // Convert the anchor point to the top-left corner for the given transform
            switch(transform) {
            case 1:
               offsetY -= height;
               break;
            case 2:
               offsetX -= width;
               break;
            // For example, offset (10,20) with an 8 by 6 piece becomes (2,14).
            case 3:
               offsetX -= width;
               offsetY -= height;
               break;
            // For transforms 5 to 7, the piece's height is subtracted from x and its width from y.
            // Transforms 0 and 4, and any value not listed, leave the offset as read.
            case 5:
               offsetX -= height;
               break;
            case 6:
               offsetY -= width;
               break;
            case 7:
               offsetX -= height;
               offsetY -= width;
               break;
            default:
               break;
            }

            // The stored offsets are the converted top-left corner, which the draw methods add
            // straight to the draw position.
            part.transform = transform;
            part.offsetX = offsetX;
            part.offsetY = offsetY;
            frame.parts[partIndex] = part;
         }

         this.frames[index] = frame;
      }

      short clipCount = stream.readShort();
      this.clips = new AnimationData[clipCount];

      for(int index = 0; index < clipCount; ++index) {
         AnimationData clip = new AnimationData();
         // Clip names use DataInputStream's length-prefixed modified UTF-8.
         clip.name = stream.readUTF();
         clip.index = index;
         short refCount = stream.readShort();
         FrameRef[] refs = new FrameRef[refCount];

         for(int refIndex = 0; refIndex < refCount; ++refIndex) {
            FrameRef ref = new FrameRef();
            ref.type = stream.readByte();
            ref.frameIndex = stream.readShort();
            // The frame must already be loaded; frameIndex is kept too, because the draw methods
            // look frames up by it.
            ref.frame = this.frames[ref.frameIndex];
            refs[refIndex] = ref;
         }

         clip.parts = refs;
         this.clips[index] = clip;
      }

   }

   /**
    * Runs once per instance: textureLoaded is set even when the resource is empty or does not
    * decode, so a failed load is not retried. It does nothing before load has filled images.
    */
   public final void loadTexture(GL10 gl) {
      if(this.images != null && !this.textureLoaded) {
         int id = this.textureId;
         this.textureId = id;
         byte[] data = GameUtils.readResource(id);
         if(data != null && data.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Halves the sheet to match the halved piece rectangles from load, so 512 by 256
            // becomes 256 by 128.
            if(bitmap != null && !GameConfig.debugMode && !c.S) {
               bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1, true);
            }

            // A failed decode is logged at INFO only when a logger exists; textures is not
            // created, so the draw methods skip drawing.
            if(bitmap == null) {
               if(GameConfig.logger != null) {
                  GameConfig.logger.log(Level.INFO, "AnimationItem loadImage img = null, img.id = {0}", Integer.valueOf(id));
               }
            } else {
               this.textures = new j[this.images.length];

               for(int index = 0; index < this.images.length; ++index) {
                  ImagePiece piece = this.images[index];
                  if(piece != null) {
                     // Clip pieces that extend past the sheet
                     if(piece.x + piece.width > bitmap.getWidth()) {
                        // Example: x 200 and width 80 on a 256-wide sheet gives width 56. The
                        // shrunk size is written back into the piece, so later draws use it.
                        piece.width = bitmap.getWidth() - piece.x;
                     }

                     if(piece.y + piece.height > bitmap.getHeight()) {
                        piece.height = bitmap.getHeight() - piece.y;
                     }

                     // A piece lying wholly outside the sheet ends with a size of zero or less and
                     // gets no texture, leaving its slot in textures null.
                     if(piece.width > 0 && piece.height > 0) {
                        Bitmap region = Bitmap.createBitmap(bitmap, piece.x, piece.y, piece.width, piece.height);
                        this.textures[index] = j.a(region);
                        this.textures[index].b(gl);
                        int textureWidth = j.a(piece.width);
                        int textureHeight = j.a(piece.height);
                        // The same kilobyte estimate as in load, stored on the texture.
                        this.textures[index].h = textureHeight * textureWidth * 4 / 1024;
                     }
                  }
               }
            }
         }

         this.textureLoaded = true;
      }
   }

   /**
    * Looks up the frame for this clip step, then passes each part's texture and transform to
    * graphics at the part's offset plus (x,y). The tinted calls use the texture's own size, while
    * the untinted call uses the piece's width and height. A clip or step out of range throws.
    */
   public final void draw(h graphics, int clipIndex, int step, int x, int y) {
      if(this.textures != null) {
         int frameIndex = this.clips[clipIndex].parts[step].frameIndex;
         AnimationFrame frame = this.frames[frameIndex];

         for(int index = 0; index < frame.parts.length; ++index) {
            AnimationPart part = frame.parts[index];
            ImagePiece piece = part.image;
            if(this.tintIndex != -1) {
               j texture = this.textures[piece.index];
               graphics.a(texture, texture.b(), texture.c(), part.transform, part.offsetX + x, y + part.offsetY, 0, 1.0F, 1.0F, this.tintIndex);
            } else if(this.tintColor != null) {
               j texture = this.textures[piece.index];
               graphics.a(texture, 0, texture.b(), texture.c(), part.transform, part.offsetX + x, y + part.offsetY, 0, 1.0F, 1.0F, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
            } else {
               graphics.a(this.textures[piece.index], 0, 0, piece.width, piece.height, part.transform, part.offsetX + x, y + part.offsetY, 0);
            }
         }
      }

   }

   /**
    * A scale of exactly 1.0 hands off to draw. Otherwise offsets are scaled around (x,y) and
    * truncated, so x 100, offsetX -20 and scale 0.5 give 90.
    */
   public final void drawScaled(h graphics, int clipIndex, int step, int x, int y, float scale) {
      if(this.textures != null) {
         if(scale == 1.0F) {
            this.draw(graphics, clipIndex, step, x, y);
         } else {
            int frameIndex = this.clips[clipIndex].parts[step].frameIndex;
            AnimationFrame frame = this.frames[frameIndex];

            for(int index = 0; index < frame.parts.length; ++index) {
               AnimationPart part = frame.parts[index];
               ImagePiece piece = part.image;
               int drawX = (int)((float)x + (float)part.offsetX * scale);
               int drawY = (int)((float)y + (float)part.offsetY * scale);
               j texture;
               if(this.tintIndex != -1) {
                  texture = this.textures[piece.index];
                  graphics.a(texture, texture.b(), texture.c(), part.transform, drawX, drawY, 0, scale, scale, this.tintIndex);
               } else if(this.tintColor != null) {
                  texture = this.textures[piece.index];
                  graphics.a(texture, 0, texture.b(), texture.c(), part.transform, drawX, drawY, 0, scale, scale, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
               } else if(part.transform == 0) {
                  graphics.b(this.textures[piece.index], drawX, drawY, 0, scale);
               } else if(part.transform == 2) {
                  graphics.a(this.textures[piece.index], drawX, drawY, 0, scale);
               }
            }
         }
      }

   }

   /**
    * Mirrors the frame around x so that each part's span is reflected: x 100, offsetX 10 and width
    * 30 normally cover 110 to 140, and here they start at 60 and cover 60 to 90.
    */
   public final void drawFlipped(h graphics, int clipIndex, int step, int x, int y) {
      if(this.textures != null) {
         int frameIndex = this.clips[clipIndex].parts[step].frameIndex;
         AnimationFrame frame = this.frames[frameIndex];

         for(int index = 0; index < frame.parts.length; ++index) {
            AnimationPart part = frame.parts[index];
            ImagePiece piece = part.image;
            int transform = part.transform;
            int drawX = x - part.offsetX - piece.width;
            int drawY = y + part.offsetY;

            // Mirror the transform horizontally
            switch(transform) {
            // The pairs swap as 0 and 2, 1 and 3, 4 and 5, 6 and 7, so 1 becomes 3 and 6 becomes
            // 7; any value not listed is kept.
            case 0:
            case 2:
               transform = 2 - transform;
               break;
            case 1:
            case 3:
               transform = 4 - transform;
               break;
            case 4:
            case 5:
               transform = 9 - transform;
               // For transforms 4 to 7, the piece's height is used as its horizontal extent when
               // mirroring.
               drawX = x - part.offsetX - piece.height;
               break;
            case 6:
            case 7:
               transform = 13 - transform;
               drawX = x - part.offsetX - piece.height;
               break;
            default:
               break;
            }

            if(this.tintIndex != -1) {
               j texture = this.textures[piece.index];
               graphics.a(texture, texture.b(), texture.c(), transform, drawX, drawY, 0, 1.0F, 1.0F, this.tintIndex);
            } else if(this.tintColor != null) {
               j texture = this.textures[piece.index];
               graphics.a(texture, 0, texture.b(), texture.c(), transform, drawX, drawY, 0, 1.0F, 1.0F, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
            } else {
               graphics.a(this.textures[piece.index], 0, 0, piece.width, piece.height, transform, drawX, drawY, 0);
            }
         }
      }

   }

   /**
    * Combines drawFlipped's mirroring with drawScaled's scaling: x 100, offsetX 10, width 30 and
    * scale 0.5 give 100 - 40 × 0.5 = 80. A scale of 1.0 hands off to drawFlipped, and with no tint
    * only mirrored transforms 0 and 2 are drawn.
    */
   public final void drawFlippedScaled(h graphics, int clipIndex, int step, int x, int y, float scale) {
      if(this.textures != null) {
         if(scale == 1.0F) {
            this.drawFlipped(graphics, clipIndex, step, x, y);
         } else {
            int frameIndex = this.clips[clipIndex].parts[step].frameIndex;
            AnimationFrame frame = this.frames[frameIndex];

            for(int index = 0; index < frame.parts.length; ++index) {
               AnimationPart part = frame.parts[index];
               ImagePiece piece = part.image;
               int transform = part.transform;
               int drawX = (int)((float)x - (float)(part.offsetX + piece.width) * scale);
               int drawY = (int)((float)y + (float)part.offsetY * scale);

               switch(transform) {
               case 0:
               case 2:
                  transform = 2 - transform;
                  break;
               case 1:
               case 3:
                  transform = 4 - transform;
                  break;
               case 4:
               case 5:
                  transform = 9 - transform;
                  drawX = (int)((float)x - (float)(part.offsetX + piece.height) * scale);
                  break;
               case 6:
               case 7:
                  transform = 13 - transform;
                  drawX = (int)((float)x - (float)(part.offsetX + piece.height) * scale);
                  break;
               default:
                  break;
               }

               j texture;
               if(this.tintIndex != -1) {
                  texture = this.textures[piece.index];
                  graphics.a(texture, texture.b(), texture.c(), transform, drawX, drawY, 0, scale, scale, this.tintIndex);
               } else if(this.tintColor != null) {
                  texture = this.textures[piece.index];
                  graphics.a(texture, 0, texture.b(), texture.c(), transform, drawX, drawY, 0, scale, scale, this.tintColor[0], this.tintColor[1], this.tintColor[2], this.tintColor[3]);
               } else if(transform == 0) {
                  graphics.b(this.textures[piece.index], drawX, drawY, 0, scale);
               } else if(transform == 2) {
                  graphics.a(this.textures[piece.index], drawX, drawY, 0, scale);
               }
            }
         }
      }

   }
}
