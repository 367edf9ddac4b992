/*
 * Plain data holder for a skill's icon, placement rectangle, name, text and index; callers set the
 * public fields.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class SkillInfo {
   public j icon;
   public int x;
   public int y;
   public String name;
   public String text;
   public int width;
   public int height;
   public int index;
   private final int maxTextLength = 140;

   public SkillInfo() {
   }
}
