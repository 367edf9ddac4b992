/*
 * Plain holder of a count, an enabled flag, a title, a name and a value.
 */
package com.fs.game;

public final class EntryInfo {
    public int count;
    public boolean enabled;
    public String title;
    public String name;
    public int value;
}
