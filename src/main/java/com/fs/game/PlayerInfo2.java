/*
 * Parses one record from a FishBufferReader in a short layout (read) or a long layout
 * (readDetailed). Labelled strings pass through readName and "current/max" strings through
 * parseCount. power, hp and mp each go through the same XOR with HeroInfo.xorKey. readDetailed
 * also writes GameConfig.player.cashAmount, so GameConfig.player must be set before it runs.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;

public final class PlayerInfo2 {
   public RankEntry[] members;
   public int power;
   public int hp;
   public int mp;
   public int heroLevel;
   public int id;
   public int gold;
   public int currentCount;
   public int maxCount;
   public String name;
   public String title;
   public String desc;
   public String skill;
   public String tag;
   public String iconName;
   public int[] slots;
   public int cost;
   public int duration;
   public boolean isVip;
   public boolean isRecommended;
   public int sortOrder;
   public boolean isOpen;
   public boolean canJoin;
   public boolean isLocked;
   public boolean isFull;
   public boolean isNew;

   // Parses a "current/max" pair
   private void parseCount(String text) {
      // For "12/30" this sets currentCount to 12 and maxCount to 30. With no slash, substring gets
      // -1 and throws, and non-numeric parts throw NumberFormatException.
      int slash = text.indexOf("/");
      this.currentCount = Integer.parseInt(text.substring(0, slash));
      this.maxCount = Integer.parseInt(text.substring(slash + 1));
   }

   // Strips a "label：" prefix and maps "无" to an empty string
   private static String readName(FishBufferReader reader) {
      String text;
      // Keeps only the text after the first full-width colon, so "Title：AB" gives "AB"; the "无"
      // check runs on that remainder.
      if((text = reader.readString()).indexOf("：") != -1) {
         text = text.substring(text.indexOf("：") + 1);
      }

      if(text.equals("无")) {
         text = "";
      }

      return text;
   }

   /**
    * Reads name, desc, the count pair, gold, two flags and power, in that order.
    */
   public final void read(FishBufferReader reader) {
      this.name = readName(reader);
      this.desc = readName(reader);
      this.parseCount(reader.readString());
      this.gold = reader.readInt();
      this.isVip = reader.readBoolean();
      this.isRecommended = reader.readBoolean();
      // Power is kept XOR-masked with HeroInfo.xorKey, as HeroInfo keeps its values.
      this.power = reader.readInt() ^ HeroInfo.xorKey;
   }

   public final void readDetailed(FishBufferReader reader, int id) {
      this.id = id;
      this.name = readName(reader);
      this.title = reader.readString();
      this.power = reader.readInt() ^ HeroInfo.xorKey;
      this.hp = reader.readInt() ^ HeroInfo.xorKey;
      this.mp = reader.readInt() ^ HeroInfo.xorKey;
      this.heroLevel = reader.readInt();
      // Side effect: overwrites the global player's cash amount, and throws if GameConfig.player
      // is null.
      GameConfig.player.cashAmount = reader.readInt();
      // The wire value counts tens, so 5 becomes 50.
      this.cost = reader.readInt() * 10;
      this.duration = reader.readInt();
      // Sets the array length from the stream; a negative count throws NegativeArraySizeException.
      int memberCount = reader.readInt();
      this.members = new RankEntry[memberCount];

      for(int index = 0; index < memberCount; ++index) {
         this.members[index] = new RankEntry();
         RankEntry entry = this.members[index];
         entry.name = reader.readString();
         entry.level = reader.readInt();
         entry.isOnline = reader.readBoolean();
         entry.rank = reader.readInt();
      }

      this.parseCount(reader.readString());
      this.desc = readName(reader);
      this.skill = readName(reader);
      this.tag = readName(reader);
      this.iconName = readName(reader);
      this.sortOrder = reader.readInt();
      this.isOpen = reader.readBoolean();
      this.canJoin = reader.readBoolean();
      this.isLocked = reader.readBoolean();
      this.isFull = reader.readBoolean();
      this.isNew = false;
      // isNew ends true only when isOpen is set and the extra int is positive. That int is present
      // only for open records, so it is read only inside this branch.
      if(this.isOpen) {
         this.isNew = true;
         if(reader.readInt() <= 0) {
            this.isNew = false;
         }
      }

   }
}
