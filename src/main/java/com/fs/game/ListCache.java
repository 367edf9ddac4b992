/*
 * Lazily created shared holder for three lists that refresh can empty before it asks the server
 * for a page through GameConfig.connection.
 */
package com.fs.game;

import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class ListCache {
   public List pending;
   public List history;
   public List favorites;
   private static ListCache instance;
   private final int defaultCapacity = 192;

   public ListCache() {
      this.pending = new ArrayList();
      this.history = new ArrayList();
      this.favorites = new ArrayList();
   }

   public static ListCache getInstance() {
      if(instance == null) {
         instance = new ListCache();
      }

      return instance;
   }

   /**
    * Page 0 empties all three lists first, so a first-page request starts from empty lists, while
    * other pages leave existing entries in place. Each call then sends one packet through the
    * shared connection, which must already be set.
    */
   public final void refresh(int page) {
      if(page == 0) {
         this.pending.clear();
         this.history.clear();
         this.favorites.clear();
      }

      PacketWriter writer = new PacketWriter();
      // The packet holds the fixed value 192, then GameConfig.cmdId, then the page number, in that
      // order.
      writer.writeInt(192);
      writer.writeInt(GameConfig.cmdId);
      writer.writeInt(page);
      GameConfig.connection.send(writer, true);
   }
}
