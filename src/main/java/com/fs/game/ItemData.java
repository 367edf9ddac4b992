/*
 * Plain record for one gift-list entry, filled by FriendGiftManager.readItems.
 */
package com.fs.game;

public final class ItemData {
    public int extraA;
    public int extraB;
    public int id;
    public int kind;
    public boolean locked;
    public String title;
    public int value;
}
