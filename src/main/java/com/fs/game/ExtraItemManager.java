/*
 * Keeps one shared set of HeroCard objects. Each card is held in a map keyed by typeId and in one
 * of two lists, chosen by isExempt. add, remove and clear keep the map and both lists in step and
 * set dirty. sortAll reorders both lists in place and clears dirty. The many extra list fields are
 * aliases for the same two list objects, so a change through any name shows through all of them.
 */
package com.fs.game;

import com.fs.game.tools.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ExtraItemManager {
    public static int configValue;
    private static ExtraItemManager instance;
    /**
     * True after any add, remove or clear until the next sortAll.
     */
    public boolean dirty;
    private final int capacity = 366;
    /**
     * Keyed by typeId; adding a second card with the same typeId replaces the map entry, but both
     * cards stay in their list.
     */
    public Map byType;
    public List regularList;
    public List exemptList;
    /** Other names under which screens use the two lists above (same objects). */
    public List ownedList, partyPets, carriedPets, listA, leftItems, firstItems, cards, mainCards;
    public List equippedList, storagePets, storedPets, listB, rightItems, secondItems, extraCards, sideCards;
    public byte[] data;

    private ExtraItemManager() {
        byType = new HashMap();
        regularList = new ArrayList();
        exemptList = new ArrayList();
        ownedList = partyPets = carriedPets = listA = leftItems = firstItems = cards = mainCards = regularList;
        equippedList = storagePets = storedPets = listB = rightItems = secondItems = extraCards = sideCards = exemptList;
        // Loaded once, when the singleton is first created.
        data = GameUtils.readResource(366);
    }

    public static ExtraItemManager getInstance() {
        if (instance == null)
            instance = new ExtraItemManager();
        return instance;
    }

    // Grouped cards are placed before the others; each part is sorted by the key of the given mode.
    public static void sortByMode(int mode, List list) {
        int k = 0;
        // Holds at most seven grouped cards per list.
        HeroCard[] grouped = new HeroCard[7];
        HeroCard[] others = new HeroCard[list.size()];
        int n = list.size();
        int otherCount = 0;
        int groupedCount = 0;
        for (int idx = 0; idx < n; idx++) {
            HeroCard card = (HeroCard)list.get(idx);
            // Power and level are stored XOR-masked.
            int powerKey = card.powerValue ^ HeroInfo.xorKey;
            int levelKey = card.level ^ HeroInfo.xorKey;
            int sortKey;
            // Each key packs a primary value above bits 0 to 7 and the slot in those low bits, so
            // the slot breaks ties. Odd modes subtract from 0x7fffff to sort in descending order.
            // For example, starCount 3 and slot 2 give 770 in mode 2 and 8387837 in mode 1. Mode 0
            // uses groupIndex for grouped cards and typeId for the others, and unknown modes give
            // every card 0.
            switch (mode) {
            case 0:
                sortKey = card.grouped ? card.groupIndex : card.typeId;
                break;

            case 1:
                sortKey = 0x7fffff - (card.starCount << 8 | card.slot);
                break;

            case 2:
                sortKey = card.starCount << 8 | card.slot;
                break;

            case 3:
                sortKey = 0x7fffff - (powerKey << 8 | card.slot);
                break;

            case 4:
                sortKey = powerKey << 8 | card.slot;
                break;

            case 5:
                sortKey = 0x7fffff - (levelKey << 8 | card.slot);
                break;

            case 6:
                sortKey = levelKey << 8 | card.slot;
                break;

            case 7:
                sortKey = card.colorIndex << 8 | card.slot;
                break;

            default:
                sortKey = 0;
                break;
            }
            // The key is stored on the card because the Arrays.sort calls below order the cards by
            // HeroCard's own comparison.
            card.sortOrder = sortKey;
            if (card.grouped) {
                grouped[groupedCount] = card;
                groupedCount++;
            } else
            {
                others[otherCount] = card;
                otherCount++;
            }
        }

        // The list is refilled in place rather than replaced, so every alias field still points at
        // the sorted list.
        list.clear();
        Arrays.sort(others, 0, otherCount);
        Arrays.sort(grouped, 0, groupedCount);
        for (int idx = 0; idx < groupedCount; idx++)
            list.add(grouped[idx]);

        for (; k < otherCount; k++)
            list.add(others[k]);

    }

    public final void sortAll(int mode) {
        sortByMode(mode, regularList);
        sortByMode(mode, exemptList);
        dirty = false;
    }

    public final void add(HeroCard card) {
        // The int key is autoboxed, so the Integer built in remove finds the same entry by equals.
        byType.put(card.typeId, card);
        if (card.isExempt())
            exemptList.add(card);
        else
            regularList.add(card);
        dirty = true;
    }

    public final void clear() {
        HeroCard card;
        // Every card's images are released before the references are dropped.
        for (Iterator iterator = regularList.iterator(); iterator.hasNext(); card.releaseImages())
            card = (HeroCard)iterator.next();

        for (Iterator iterator1 = exemptList.iterator(); iterator1.hasNext(); card.releaseImages())
            card = (HeroCard)iterator1.next();

        byType.clear();
        regularList.clear();
        exemptList.clear();
        dirty = true;
    }

    public final void remove(HeroCard card) {
        card.releaseImages();
        // The card must still report the same isExempt value it had when added, or the remove
        // looks in the wrong list.
        byType.remove(new Integer(card.typeId));
        if (card.isExempt())
            exemptList.remove(card);
        else
            regularList.remove(card);
        dirty = true;
    }
}
