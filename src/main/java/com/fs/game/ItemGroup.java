package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.ResourceDownloader;

import javax.microedition.lcdui.j;

public final class ItemGroup extends GoodsItem {
   public ImageSlot[] slots;
   public boolean complete;
   /** Protection time left, in ticks (tenths of a second); TreasureScreen counts it down. */
   public int protectTicks;
   /** Cooldown left, in ticks (tenths of a second); TreasureScreen counts it down. */
   public int cooldown;
   /** Set while the treasure can be composed (TreasureScreen shows the sparkle). */
   public boolean protectedFlag;

   public ItemGroup() {
   }

   /**
    * Copies identity fields from source. count is always set to 3.
    */
   public ItemGroup(GoodsItem source) {
      this.typeId = source.typeId;
      this.slot = source.slot;
      this.count = 3;
      this.checksum = source.checksum;
      this.name = source.name;
      this.description = source.description;
      this.level = source.level;
   }

   /**
    * Drops each slot image and the array itself. readSlots() must run again before the slots are
    * used.
    */
   public final void releaseImages() {
      if(this.slots != null) {
         for(int i = 0; i < this.slots.length; ++i) {
            if(this.slots[i].image != null) {
               ResourceDownloader.getInstance();
               j released = this.slots[i].image;
               ResourceDownloader.prepare();
               this.slots[i].image = null;
            }
         }

         this.slots = null;
      }

   }

   @Override
   public final void read(FishBufferReader reader) {
      this.slot = reader.readShort();
      this.level = reader.readShort();
      int left = reader.readInt();
      int right = reader.readInt();
      // Example: left 5, right 5 counts as complete.
      this.complete = left >= right;
      this.name = reader.readString();
      this.description = reader.readString();
      // Both timers are ten times the buffer value. Negatives are clamped to 0.
      this.protectTicks = reader.readInt() * 10;
      if(this.protectTicks < 0) {
         this.protectTicks = 0;
      }

      this.cooldown = reader.readInt() * 10;
      if(this.cooldown < 0) {
         this.cooldown = 0;
      }

      this.protectedFlag = reader.readBoolean();
   }

   /**
    * Replaces complete from read(): it stays true only if every slot flag is nonzero. A count of 0
    * leaves it true.
    */
   public final void readSlots(FishBufferReader reader) {
      this.slots = new ImageSlot[reader.readInt()];
      this.complete = true;

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new ImageSlot();
         ImageSlot slot = this.slots[i];
         slot.x = reader.readShort();
         // The short read into x doubles as the image id.
         slot.image = ResourceDownloader.getInstance().getImage(slot.x);
         slot.text = reader.readString();
         slot.y = reader.readShort();
         slot.flag = reader.readShort();
         if(this.complete && this.slots[i].flag == 0) {
            this.complete = false;
         }
      }

   }

   /** Same as releaseImages. */
   public final void reset() {
      this.releaseImages();
   }
}
