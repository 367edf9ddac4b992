/*
 * Plain mutable record for a menu entry: id, position, level, value, count, state flags, label and
 * icon; no behavior.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public final class MenuItem {
    public int id;
    public int x;
    public int level;
    public int value;
    public int type;
    public int count;
    public boolean visible;
    public boolean enabled;
    public boolean selected;
    public boolean done;
    public String label;
    public j icon;
    public int extra;
}
