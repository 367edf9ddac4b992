package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

import javax.microedition.lcdui.j;

/**
 * Fields arrive in readFrom's fixed order, which must match the buffer layout.
 */
public final class NetEntry {
   public int id;
   public String name;
   public int typeId;
   public int price;
   public int level;
   public int count;
   public int value;
   public j avatar;
   public int posX;
   public int posY;
   public boolean locked;
   public int cost;
   public int rank;
   public int groupId;
   public String description;
   public String hint;

   public final void readFrom(FishBufferReader reader) {
      this.typeId = reader.readInt();
      this.name = reader.readString();
      this.value = reader.readInt();
      this.locked = reader.readBoolean();
      this.price = reader.readInt();
      this.description = reader.readString();
      this.groupId = reader.readInt();
      this.level = reader.readInt();
      this.count = reader.readInt();
      // cost is stored at ten times the buffer value.
      this.cost = reader.readInt() * 10;
      this.rank = reader.readInt();
      this.posX = reader.readInt();
      this.posY = reader.readInt();
   }

   /**
    * Sends 181, player id, groupId, and 1 or 0 for enabled, in that order.
    */
   public final void sendToServer(boolean enabled) {
      PacketWriter packet = new PacketWriter();
      packet.writeInt(181);
      packet.writeInt(GameConfig.player.playerId);
      packet.writeInt(this.groupId);
      int flag;
      if(enabled) {
         flag = 1;
      } else {
         flag = 0;
      }

      packet.writeInt(flag);
      GameConfig.connection.send(packet, true);
   }

   /** Image id the avatar is loaded from. */
   public int imageId;
   /** Name of the player who found the boss. */
   public String finder;
   /** Name of the player who killed the boss; empty while it lives. */
   public String killer;
   public int hp;
   public int maxHp;
   /** Number of players who have fought the boss. */
   public int playerCount;
   public int power;

   /**
    * Reads one boss of the BossChallengeScreen list (message 220). The order follows the entries
    * of the friends' page (message 69): first the boss id and the soul-point costs of the left and
    * right attack (the three ints that page skips; posY and posX as in the escape entry), then
    * finder, name, image id, level, fighter count, hp as a percentage of maxHp and maxHp, then
    * power and the escape time, which cost holds at ten times the buffer value as in readFrom.
    */
   public final void read(FishBufferReader reader) {
      this.groupId = reader.readInt();
      this.posY = reader.readInt();
      this.posX = reader.readInt();
      this.finder = reader.readString();
      this.name = reader.readString();
      this.imageId = reader.readInt();
      this.level = reader.readInt();
      this.playerCount = reader.readInt();
      int percent = reader.readInt();
      this.maxHp = reader.readInt();
      this.hp = (int) ((long) percent * this.maxHp / 100);
      this.power = reader.readInt();
      this.cost = reader.readInt() * 10;
   }
}
