/*
 * Guild-member card built on PlayerCard. readSummary2 and readDetail fill its fields from a
 * FishBufferReader in two different wire layouts, and draw renders the card from those fields plus
 * the inherited icons, slots and images. loaded2 records which reader ran last: false after
 * readSummary2 and true after readDetail. readSummary2 does not set guildName, contribution or
 * level, so after a summary read draw shows whatever those fields held before.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;

public final class GuildInfo extends PlayerCard {
   public static final String[] GUILD_TITLES = new String[]{"帮众", "帮派长老", "副帮主", "帮主"};
   public String guildName;
   public int contribution;
   public String title;
   public boolean loaded2;

   public GuildInfo() {
   }

   /**
    * Reads the name, id, title, avatar id, one boolean, and power, in that order; the calls must
    * stay in this order to match the stream.
    */
   public final void readSummary2(FishBufferReader reader) {
      this.playerName = reader.readString();
      // Any join-request suffix is cut off along with everything after it, so "AB想加入帮派" becomes
      // "AB"; a name without it is kept whole.
      int index = this.playerName.indexOf("想加入帮派");
      if(index != -1) {
         this.playerName = this.playerName.substring(0, index);
      }
      this.playerId = reader.readInt();
      this.title = reader.readString();
      this.avatarId = reader.readInt();
      this.avatar = ResourceDownloader.getInstance().getImage(this.avatarId);
      // Read only to keep the stream aligned; the value is discarded.
      reader.readBoolean();
      this.power = reader.readInt();
      this.loaded2 = false;
   }

   /**
    * The parameters come in the order offsetY, then offsetX; offsetX goes only to drawHeader, and
    * everything else is placed from scaled constants plus offsetY.
    */
   public final void draw(h graphics, int offsetY, int offsetX) {
      TextRenderer.getInstance();
      this.drawHeader(graphics, offsetY, offsetX);
      int iconX = GameUtils.scaleForDevice(36);
      int iconY = GameUtils.scaleForDevice(28) + offsetY;
      // The level icon sits 16 scaled units left of and 5 above the point where slot 0 is drawn.
      graphics.a(this.levelIcon, iconX - GameUtils.scaleForDevice(16), iconY - GameUtils.scaleForDevice(5), 0);
      this.slots[0].drawBaseAndBadge(graphics, iconX, iconY);
      int leftColumn = GameUtils.scaleForDevice(125);
      int rightColumn = GameUtils.scaleForDevice(200);
      int lineY = GameUtils.scaleForDevice(24) + offsetY;
      int lineSpacing = GameUtils.scaleForDevice(20);
      graphics.a(5646101);
      // level is zero-based on screen, so a stored 0 prints "Lv.1".
      TextRenderer.drawText(graphics, "Lv." + (this.level + 1), leftColumn, lineY);
      TextRenderer.drawText(graphics, this.playerName, rightColumn, lineY);
      lineY += lineSpacing;
      TextRenderer.drawText(graphics, this.guildName, leftColumn, lineY);
      TextRenderer.drawText(graphics, "贡献度：" + this.contribution, rightColumn, lineY);
      lineY += lineSpacing;
      TextRenderer.drawText(graphics, "排名：" + this.ranking, leftColumn, lineY);
      // The status image and text are drawn one line below the ranking, and only when statusText
      // is non-empty.
      if(this.statusText != null && this.statusText.length() > 0) {
         int statusY = lineY + lineSpacing;
         graphics.a(this.statusImage, leftColumn, statusY, 0);
         boolean isOnline = this.online;
         graphics.a(12825510);
         // Center the status text over the status image
         TextRenderer.drawText(graphics, this.statusText, leftColumn + (this.statusImage.b() - TextRenderer.measureWidth(graphics, this.statusText) >> 1), statusY + GameUtils.scaleForDevice(2));
      }

      int gridX = GameUtils.scaleForDevice(30);
      int gridY = offsetY + GameUtils.scaleForDevice(122);
      int columnWidth = GameUtils.scaleForDevice(100);
      int rowHeight = GameUtils.scaleForDevice(72);

      // Five slots laid out in rows of three
      for(int slot = 1; slot < 6; ++slot) {
         // For example, slot 4 gives row 1 and column 0, so it is drawn at gridX and gridY plus
         // one rowHeight.
         int row = (slot - 1) / 3;
         int slotX = (slot - 1) % 3 * columnWidth + gridX;
         int slotY = row * rowHeight + gridY;
         graphics.a(this.slotBackground, slotX, slotY, 0);
         // A slot with no entry shows only its background.
         if(this.slots[slot] != null) {
            this.slots[slot].drawBaseAndBadge(graphics, slotX, slotY);
         }
      }

   }

   /**
    * Reads the detailed layout: id, level, one ignored int, player and guild names, ranking,
    * avatar, the online flag, the offline time only when offline, then contribution. The offline
    * int is present only when the flag is false, so the reads must follow that flag.
    */
   public final void readDetail(FishBufferReader reader) {
      this.playerId = reader.readInt();
      this.level = reader.readInt();
      reader.readInt();
      this.playerName = reader.readString();
      this.guildName = reader.readString();
      this.ranking = reader.readInt();
      this.avatarId = reader.readInt();
      this.avatar = ResourceDownloader.getInstance().getImage(this.avatarId);
      this.online = reader.readBoolean();
      if(!this.online) {
         // The wire value counts tens of minutes, so 6 becomes 60. When the player is online,
         // offlineMinutes keeps its previous value.
         this.offlineMinutes = reader.readInt() * 10;
      }

      // Online players get the fixed online label; otherwise offlineText builds the text from the
      // minute count.
      this.statusText = this.online?"在线":offlineText(this.offlineMinutes);
      this.contribution = reader.readInt();
      this.loaded2 = true;
   }
}
