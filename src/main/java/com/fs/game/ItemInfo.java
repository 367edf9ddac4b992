/*
 * Plain data holder for an item's icon, texts, level, price, count, combat stats and equipped
 * flag; callers set the public fields directly.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class ItemInfo {
   public j icon;
   public String name;
   public String description;
   public String extraText;
   public int level;
   public int price;
   public int count;
   public int attack;
   public int defense;
   public int speed;
   public boolean isEquipped;
   private final int maxStack = 42;
   private final int maxLevel = 114;

   public ItemInfo() {
   }
}
