/*
 * Decodes a stream into goods records, pet records that each carry one int flag, and three
 * counters. It then flattens them into three parallel arrays (slotTypes, entryIndices,
 * entryValues) with one entry per slot to show. loadImages fills images with one image per slot,
 * and releaseImages drops those images again. The static methods must run in this order: read,
 * then loadImages, then releaseImages.
 */
package com.fs.game.screen;

import com.fs.game.FriendGiftManager;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.tools.FishBufferReader;
import javax.microedition.lcdui.j;

public final class PetAssets {
   /**
    * Supplies the resourceManager that both image methods use for loading and releasing.
    */
   final RechargeScreen owner;
   int countA;
   int countB;
   int countC;
   GoodsItem[] itemRecords;
   HeroCard[] petRecords;
   /**
    * slotTypes, entryIndices and entryValues always have the same length, and position i in each
    * describes the same slot; entryIndices is only meaningful for goods and pet slots.
    */
   int[] slotTypes;
   int[] entryIndices;
   int[] entryValues;
   j[] images;
   int[] petFlags;
   String description;

   public PetAssets(RechargeScreen owner) {
      this.owner = owner;
   }

   /**
    * Precondition: loadImages has run, because images is dereferenced. prepare is called once per
    * slot before that slot's reference is cleared, and the array itself is then set to null, so
    * loadImages must run again before the images are used.
    */
   static void releaseImages(PetAssets assets) {
      for (int i = 0; i < assets.images.length; i++) {
         assets.owner.resourceManager.prepare();
         assets.images[i] = null;
      }
      assets.images = null;
   }

   static void read(PetAssets assets, FishBufferReader reader) {
      int itemCount = reader.readInt();
      // A count of zero or less skips allocation and leaves itemRecords null, which the capacity
      // and flattening steps below check for.
      if (itemCount > 0) {
         assets.itemRecords = new GoodsItem[itemCount];
         for (int i = 0; i < itemCount; i++) {
            assets.itemRecords[i] = new GoodsItem();
            assets.itemRecords[i].read(reader);
         }
      }
      int petCount = reader.readInt();
      if (petCount > 0) {
         assets.petRecords = new HeroCard[petCount];
         assets.petFlags = new int[petCount];
         for (int i = 0; i < petCount; i++) {
            assets.petRecords[i] = new HeroCard();
            assets.petRecords[i].readFromStream(reader);
            // Each pet record is followed in the stream by its int flag, kept at the same index in
            // petFlags.
            assets.petFlags[i] = reader.readInt();
         }
      }
      assets.countA = reader.readInt();
      assets.countB = reader.readInt();
      assets.countC = reader.readInt();
      // Entry types: 4, 6 and 3 for the three counters, 1 for goods, 2 for pets
      int capacity = 3;
      if (assets.itemRecords != null) {
         capacity += assets.itemRecords.length;
      }
      if (assets.petRecords != null) {
         capacity += assets.petRecords.length;
      }
      int[] types = new int[capacity];
      int[] indices = new int[capacity];
      int[] values = new int[capacity];
      int count;
      // A counter only takes a slot when it is positive, so later slots shift forward. For
      // example, countA=5, countB=0, countC=7, 2 goods and 1 pet give types [4,3,1,1,2] and count
      // 5.
      if (assets.countA > 0) {
         types[0] = 4;
         values[0] = assets.countA;
         count = 1;
      } else {
         count = 0;
      }
      if (assets.countB > 0) {
         types[count] = 6;
         values[count] = assets.countB;
         count++;
      }
      if (assets.countC > 0) {
         types[count] = 3;
         values[count] = assets.countC;
         count++;
      }
      if (assets.itemRecords != null && assets.itemRecords.length > 0) {
         for (int i = 0; i < assets.itemRecords.length; i++) {
            types[count] = 1;
            indices[count] = i;
            // A goods slot's value is its record's checksum XORed with HeroInfo.xorKey, and its
            // index points back into itemRecords.
            values[count] = assets.itemRecords[i].checksum ^ HeroInfo.xorKey;
            count++;
         }
      }
      if (assets.petRecords != null && assets.petRecords.length > 0) {
         for (int i = 0; i < assets.petRecords.length; i++) {
            types[count] = 2;
            indices[count] = i;
            values[count] = assets.petFlags[i];
            count++;
         }
      }
      // Trims the arrays to exactly count entries. In the example above they have length 5
      // although capacity was 6.
      assets.slotTypes = new int[count];
      assets.entryIndices = new int[count];
      assets.entryValues = new int[count];
      System.arraycopy(types, 0, assets.slotTypes, 0, count);
      System.arraycopy(indices, 0, assets.entryIndices, 0, count);
      System.arraycopy(values, 0, assets.entryValues, 0, count);
   }

   /**
    * read must have run first. Types 1 and 2 take their image from the referenced record, and any
    * other type is looked up in FriendGiftManager.categoryIds by its type number.
    */
   static void loadImages(PetAssets assets) {
      assets.images = new j[assets.slotTypes.length];
      for (int i = 0; i < assets.images.length; i++) {
         int type = assets.slotTypes[i];
         if (type == 1) {
            // A goods slot takes its image id from the record's level field; a pet slot uses the
            // pet record's baseImageId.
            int imageId = assets.itemRecords[assets.entryIndices[i]].level;
            assets.images[i] = assets.owner.resourceManager.getImage(imageId);
         } else if (type == 2) {
            int imageId = assets.petRecords[assets.entryIndices[i]].baseImageId;
            assets.images[i] = assets.owner.resourceManager.getImage(imageId);
         } else {
            // The type number itself is the index into categoryIds, so types 3, 4 and 6 read those
            // positions.
            assets.images[i] = assets.owner.resourceManager.getImage(FriendGiftManager.categoryIds[type]);
         }
      }
   }
}
