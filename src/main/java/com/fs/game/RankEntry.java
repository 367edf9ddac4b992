/*
 * Member row filled by PlayerInfo2.readDetailed with name, level, online flag and rank; avatar is
 * not set there.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class RankEntry {
   public j avatar;
   public String name;
   public int level;
   public boolean isOnline;
   public int rank;

   public RankEntry() {
   }
}
