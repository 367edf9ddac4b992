/*
 * Base player fields; slots starts as a seven-entry array with every entry null.
 */
package com.fs.game;

import javax.microedition.lcdui.j;

public class PlayerInfo {

    public int playerId;
    public String playerName;
    public j avatar;
    public int levelBase;
    public int level;
    public int vipLevel;
    public HeroCard slots[];

    public PlayerInfo() {
        slots = new HeroCard[7];
    }
}
