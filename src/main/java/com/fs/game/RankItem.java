/*
 * Ranked entry filled in two stages. read takes the summary fields from the list stream, and
 * readDetail adds description, levels, icon ids and options and sets loaded. Only after that can
 * loadIcons fetch images through ResourceDownloader.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.ResourceDownloader;

public final class RankItem implements Comparable {
    public int cost;
    /** The quest kind (6 opens the summon tab); the same value as cost, under QuestPage's name. */
    public int questType;
    public String desc;
    public int extra;
    public int id;
    public javax.microedition.lcdui.j icon;
    public int[] iconIds;
    public javax.microedition.lcdui.j[] icons;
    public boolean isTop;
    public boolean loaded;
    public int levelA;
    public int levelB;
    public int levelC;
    public String name;
    public String[] options;
    public int rarity;
    public int slot;

    public int expire;
    public int category;
    public boolean hidden;
    public int state;
    public int sortOrder;
    public String summary;

    /**
     * Works only after readDetail, which allocates icons and iconIds with the same length and sets
     * loaded; each slot gets the image for its id.
     */
    public final void loadIcons() {
        ResourceDownloader rd = ResourceDownloader.getInstance();
        if (loaded && icons != null) {
            int count = icons.length;
            for (int i = 0; i < count; i++) {
                icons[i] = rd.getImage(iconIds[i]);
            }
        }
    }

    /**
     * Acts only on a real change. Entering state 3 drops loaded, so detail must be read again, and
     * sets hasNormal on the list manager.
     */
    public final void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (state == 3) {
                loaded = false;
                ItemListManager.getInstance().hasNormal = true;
            }
        }
    }

    /**
     * Field order must match the stream exactly; questType copies cost, and a fresh read clears
     * loaded.
     */
    public final void read(FishBufferReader br) {
        id = br.readInt();
        name = br.readString();
        isTop = br.readBoolean();
        state = br.readInt();
        cost = br.readInt();
        questType = cost;
        category = br.readInt();
        loaded = false;
        rarity = br.readShort();
        expire = br.readByte();
    }

    public final void releaseIcons() {
        ResourceDownloader.getInstance();
        if (icons != null) {
            int count = icons.length;
            for (int i = 0; i < count; i++) {
                ResourceDownloader.prepare();
                icons[i] = null;
            }
        }
    }

    /**
     * The leading string, boolean and short are read only to skip them. Options are then appended
     * to desc with | separators: desc A with options x and y becomes A|x|y.
     */
    public final void readDetail(FishBufferReader br) {
        br.readString();
        desc = br.readString();
        br.readBoolean();
        summary = br.readString();
        br.readShort();
        levelA = br.readInt();
        levelB = br.readInt();
        levelC = br.readInt();
        sortOrder = br.readInt();
        slot = br.readInt();
        // Icon and option counts come as single bytes.
        int count = br.readByte();
        icons = new javax.microedition.lcdui.j[count];
        iconIds = new int[count];
        for (int i = 0; i < count; i++) {
            iconIds[i] = br.readShort();
        }
        int oc = br.readByte();
        options = new String[oc];
        for (int i = 0; i < oc; i++) {
            options[i] = br.readString();
        }
        StringBuilder buf = new StringBuilder();
        buf.append(desc);
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                buf.append("|").append(options[i]);
            }
        }
        desc = buf.toString();
        loaded = true;
    }

    /**
     * Orders by descending id: this id 3 against other id 5 gives 2, so the item with id 5 sorts
     * first.
     */
    @Override
    public final int compareTo(Object other) {
        return ((RankItem) other).id - id;
    }
}
