/*
 * Plain data holder for one menu row: icon, name, level, cost, description and quantity.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class MenuEntry {
   public j icon;
   public String name;
   public int level;
   public int cost;
   public String description;
   public int quantity;

   public MenuEntry() {
   }
}
