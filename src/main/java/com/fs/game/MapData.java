/*
 * Fills one map's fields and its list of MenuItem entries from a FishBufferReader. readHeader runs
 * first, because its withExtra flag, kept in hasExtra, decides which fields readItems expects for
 * each entry and whether a count and a trailing entry appear.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.j;

public final class MapData {
   public static int KIND_0 = 0;
   public static int KIND_1 = 1;
   public static int KIND_2 = 2;
   public int count;
   public int typeId;
   public String name;
   public int rank;
   public j image;
   public int x;
   public int y;
   public List items = new ArrayList();
   public int threshold;
   public int extra;
   public boolean hasExtra;
   public int bonus;
   public String label;
   public int level;

   public final void readHeader(FishBufferReader reader, boolean withExtra) {
      this.typeId = reader.readInt();
      this.name = reader.readString();
      this.rank = reader.readInt();
      this.y = reader.readInt();
      this.x = reader.readInt();
      // Read and dropped so the fields after it stay aligned.
      reader.readBoolean();
      this.hasExtra = withExtra;
      if(withExtra) {
         this.label = reader.readString();
         // Also read only to keep the reader aligned.
         reader.readInt();
         this.level = reader.readInt();
         this.bonus = reader.readInt();
         // Only positive bonuses are scaled: 3 becomes 30, while 0 or -1 stays as sent.
         if(this.bonus > 0) {
            this.bonus *= 10;
         }
      }

   }

   /**
    * withName first rereads name and typeId and later reads extra; without it extra stays -1.
    */
   public final void readItems(FishBufferReader reader, boolean withName) {
      if(withName) {
         this.name = reader.readString();
         this.typeId = reader.readInt();
      }

      int itemCount = reader.readInt();
      this.threshold = reader.readInt();
      // With hasExtra no count is read, and the count already held is kept.
      if(!this.hasExtra) {
         this.count = reader.readInt();
      }

      this.extra = -1;
      if(withName) {
         this.extra = reader.readInt();
      }

      // Clearing makes a repeated call replace the list instead of adding to it.
      this.items.clear();

      for(int i = 0; i < itemCount; ++i) {
         MenuItem item = new MenuItem();
         item.id = i;
         boolean extended = this.hasExtra;
         item.type = reader.readInt();
         item.label = reader.readString();
         item.count = reader.readShort();
         item.x = reader.readInt();
         item.enabled = reader.readBoolean();
         item.level = reader.readInt();
         item.visible = extended;
         if(extended) {
            item.value = reader.readInt();
            item.done = reader.readBoolean();
            item.extra = reader.readInt();
            if(item.extra > 0) {
               item.extra *= 10;
            }
         }

         // Entries 0 to threshold are selected: threshold 2 selects the first three, and a
         // negative one selects none.
         if(i <= this.threshold) {
            item.selected = true;
         }

         this.items.add(item);
      }

      // Types 31 and 32 get no trailing entry.
      if(!this.hasExtra && this.typeId != 31 && this.typeId != 32) {
         // Appended after the read entries, so after five of them its id is 5.
         MenuItem item = new MenuItem();
         item.id = this.items.size();
         item.count = FriendGiftManager.categoryIds[6];
         this.items.add(item);
      }

   }
}
