/*
 * Singleton that sends gift-list and gift-send packets through GameConfig.connection and parses
 * the matching replies. Requests go out from sendRequest and sendItemGift; replies go to
 * readItems, which builds ItemData entries, and readUpdate, which applies rewards to the shared
 * GameConfig.player. readUpdate also keeps before and after snapshots of several hero values for
 * the caller to compare.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class FriendGiftManager {
    private static FriendGiftManager instance;

    /**
     * Parallel to categoryIds: index i of each array describes the same category, so both arrays
     * must keep the same length and order.
     */
    public static final String[] categoryNames = {"", "物品", "宠物", "经验", "金钱", "灵宝碎片", "晶魂", "友情点", "VIP体验", "仙灵石"};
    public static final int[] categoryIds = {0, 0, 0, 653, 654, 0, 2122, 2123, 0, 0};

    public final int slots = 4;
    /**
     * Unmasked mpMax, maxStamina, spMax and charm taken just before a type 3 update; slotsB holds
     * the same four values just after it.
     */
    public int[] slotsA = new int[slots];
    public int[] slotsB = new int[slots];
    private final int maxCount = 60;
    private final int limitCount = 61;
    /**
     * Unmasked hero level before the last type 3 update; savedKeyB is the level after it.
     */
    public int savedKeyA;
    public int savedKeyB;
    public List items = new ArrayList();
    private final int pageSize = 10;
    public int total;
    public boolean flagged;

    private FriendGiftManager() {
    }

    public static FriendGiftManager getInstance() {
        if (instance == null) {
            instance = new FriendGiftManager();
        }
        return instance;
    }

    /**
     * A reset or page 0 empties items first, so the first page starts a fresh list and later pages
     * append to it. The packet is opcode 60, player id, reset flag, category, page and the fixed
     * page size of 10.
     */
    public final void sendRequest(int category, boolean reset, int page) {
        if (reset || page == 0) {
            clearItems();
        }
        PacketWriter pakGet = new PacketWriter();
        pakGet.writeInt(60);
        pakGet.writeInt(GameConfig.player.playerId);
        pakGet.writeBoolean(reset);
        pakGet.writeInt(category);
        pakGet.writeInt(page);
        pakGet.writeInt(pageSize);
        GameConfig.connection.send(pakGet, true);
    }

    /**
     * Reads the start offset, the server total and the entry count, then appends each entry.
     * Returns true once start + num reaches total: start 10, num 5, total 15 gives finished. Kind
     * 8 entries carry two extra ints, so the read order must match the sender exactly.
     */
    public final boolean readItems(FishBufferReader br) {
        boolean finished = false;
        int start = br.readInt();
        total = br.readInt();
        int num = br.readInt();
        for (int i = 0; i < num; i++) {
            ItemData item = new ItemData();
            item.id = br.readInt();
            item.kind = br.readInt();
            // The value on the wire is multiplied by 10 before it is stored.
            item.value = br.readInt() * 10;
            item.locked = br.readBoolean();
            if (item.kind == 8) {
                item.extraA = br.readInt();
                item.extraB = br.readInt();
            }
            item.title = br.readString();
            items.add(item);
        }
        if (start + num >= total) {
            finished = true;
        }
        return finished;
    }

    public final void clearItems() {
        items.clear();
    }

    /**
     * At or above GameConfig.sessionTimeout, the text is the whole count of timeouts plus one with
     * 天前. Below it, seconds is first divided by 10. 6000 gives m 600, h 0, min 600/60 + 1 = 11, so
     * 11分钟前. 72000 gives m 7200, h 2, so 3小时前.
     */
    public static String formatTimeAgo(int seconds) {
        StringBuilder sb = new StringBuilder();
        if (seconds >= GameConfig.sessionTimeout) {
            sb.append((seconds / GameConfig.sessionTimeout) + 1).append("天前");
        } else {
            int m = seconds / 10;
            int h = m / 3600;
            int min = ((m - (h * 3600)) / 60) + 1;
            if (h > 0) {
                sb.append(h + 1).append("小时前");
            } else {
                sb.append(min).append("分钟前");
            }
        }
        return sb.toString();
    }

    /**
     * Reads a record count, then for each record a type tag and its payload. A tag with no case,
     * such as 5, consumes nothing further, so the next int is read as the following tag.
     */
    public final void readUpdate(FishBufferReader br) {
        int type;
        int count = br.readInt();
        for (int i = 0; i < count; i++) {
            type = br.readInt();
            HeroInfo hero = GameConfig.player;
            // hero values are kept masked with HeroInfo.xorKey
            switch (type) {
                case 1:
                    GoodsItem gi = new GoodsItem();
                    gi.read(br);
                    ItemManager.getInstance().add(gi);
                    break;
                case 2:
                    HeroCard extraItem = new HeroCard();
                    extraItem.readFromStream(br);
                    ExtraItemManager.getInstance().add(extraItem);
                    break;
                case 3:
                    // The old values are captured before the stream overwrites them; reordering
                    // these lines would make slotsA equal slotsB.
                    savedKeyA = hero.level ^ HeroInfo.xorKey;
                    slotsA[0] = hero.mpMax ^ HeroInfo.xorKey;
                    slotsA[1] = hero.maxStamina ^ HeroInfo.xorKey;
                    slotsA[2] = hero.spMax ^ HeroInfo.xorKey;
                    slotsA[3] = hero.charm ^ HeroInfo.xorKey;
                    // Hero fields are stored XOR-ed with HeroInfo.xorKey and XOR-ed again to read
                    // them, while expNeeded and progressNow stay plain.
                    hero.level = br.readInt() ^ HeroInfo.xorKey;
                    savedKeyB = hero.level ^ HeroInfo.xorKey;
                    hero.expCurrent = br.readInt() ^ HeroInfo.xorKey;
                    hero.expNeeded = br.readInt();
                    hero.charm = br.readInt() ^ HeroInfo.xorKey;
                    hero.mpMax = br.readInt() ^ HeroInfo.xorKey;
                    hero.mpCurrent = br.readInt() ^ HeroInfo.xorKey;
                    hero.maxStamina = br.readInt() ^ HeroInfo.xorKey;
                    hero.spMax = br.readInt() ^ HeroInfo.xorKey;
                    hero.progressNow = br.readInt();
                    slotsB[0] = hero.mpMax ^ HeroInfo.xorKey;
                    slotsB[1] = hero.maxStamina ^ HeroInfo.xorKey;
                    slotsB[2] = hero.spMax ^ HeroInfo.xorKey;
                    slotsB[3] = hero.charm ^ HeroInfo.xorKey;
                    break;
                case 4:
                    hero.statusA = br.readInt() ^ HeroInfo.xorKey;
                    break;
                case 6:
                    hero.statusB = br.readInt() ^ HeroInfo.xorKey;
                    break;
                case 7:
                    hero.sortKey = br.readInt() ^ HeroInfo.xorKey;
                    break;
                case 8:
                    hero.vipLevel = br.readInt() ^ HeroInfo.xorKey;
                    hero.isSpecial = br.readBoolean();
                    hero.dropRate = br.readInt();
                    break;
                case 9:
                    hero.goldAmount = br.readInt() ^ HeroInfo.xorKey;
                    break;
            }
        }
    }

    /**
     * Sends only for a non-null item whose locked flag is true and a nonzero count, as opcode 61
     * with player id, item id and count.
     */
    public static void sendItemGift(ItemData item, int count) {
        if (item != null && item.locked && count != 0) {
            PacketWriter pw = new PacketWriter();
            pw.writeInt(61);
            pw.writeInt(GameConfig.player.playerId);
            pw.writeInt(item.id);
            pw.writeInt(count);
            GameConfig.connection.send(pw, true);
        }
    }
}
