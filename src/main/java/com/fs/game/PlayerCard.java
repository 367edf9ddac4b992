/*
 * Holds another player's profile as read from server packets. Five readers each parse a different
 * field layout into the inherited PlayerInfo fields and the extra ones here. The send methods
 * build packets that name this player along with the local player's id. The static images are
 * shared by every card: loadImages must run before drawDetail or findSlotAt, and releaseImages
 * clears them for all cards at once. Cards sort in ascending order of sortKey, which only
 * updateSortKey sets.
 */
package com.fs.game;

import com.fs.game.screen.BottomBarScreen;
import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public class PlayerCard extends PlayerInfo implements Comparable {

    /**
     * Shared by every PlayerCard and set only through loadImages.
     */
    protected static j panelImage;
    protected static j statusImage;
    protected static j levelIcon;
    protected static j slotBackground;
    /**
     * Compared by compareTo; it keeps its default 0 until updateSortKey runs.
     */
    private int sortKey;
    public boolean loaded;
    public boolean requested;
    public int battleRank;
    public boolean online;
    /**
     * Set by readDetail and used by updateSortKey and offlineText.
     */
    public int offlineMinutes;
    public boolean flagged;
    public int ranking;
    public boolean locked;
    public int power;
    public int reserved;
    public int lastPower;
    public int winCount;
    public int loseCount;
    private final int opLeave = 45;
    private final int opChallenge = 47;
    private final int opSetTarget = 53;
    public String statusText;
    /** Resource id of avatar. */
    public int avatarId;

    public PlayerCard() {
        statusText = "";
    }

    // Returns 0 for the main slot, 1..5 for the grid slots, -1 if nothing was hit.
    public static int findSlotAt(int x, int y, int baseY) {
        int left = GameUtils.scaleForDevice(36);
        int top = baseY + GameUtils.scaleForDevice(28);
        int slotWidth = slotBackground.b();
        int slotHeight = slotBackground.c();
        if(!GameUtils.inRect(x, y, left, top, slotWidth, slotHeight))
        {
            int gridX = GameUtils.scaleForDevice(30);
            int gridY = baseY + GameUtils.scaleForDevice(122);
            int cellW = GameUtils.scaleForDevice(100);
            int cellH = GameUtils.scaleForDevice(72);
            for(int slot = 1; slot < 6; slot++)
            {
                int row = (slot - 1) / 3;
                if(GameUtils.inRect(x, y, gridX + ((slot - 1) % 3) * cellW, gridY + row * cellH, slotWidth, slotHeight))
                    return slot;
            }

            return -1;
        } else
        {
            return 0;
        }
    }

    /**
     * Below sessionTimeout gives the first fixed string, and 3 * sessionTimeout or more gives the
     * capped string. In between, the day count is minutes / sessionTimeout + 1; with a
     * sessionTimeout of 100, for example, 150 minutes gives 2 and 250 gives 3.
     */
    public static String offlineText(int minutes) {
        return minutes < GameConfig.sessionTimeout ? "\u79BB\u7EBF\uFF1A\u4ECA\u5929" : minutes >= 3 * GameConfig.sessionTimeout ? "\u79BB\u7EBF\uFF1A3\u5929" : (new StringBuilder()).append("\u79BB\u7EBF\uFF1A").append(minutes / GameConfig.sessionTimeout + 1).append("\u5929").toString();
    }

    public static void drawHeader(h g, int top, int bottom) {
        int panelW = panelImage.b();
        // Because >> binds more loosely than -, this is (UiConstants.colorLight - panelImage.b())
        // / 2.
        int panelX = UiConstants.colorLight - panelW >> 1;
        int headerY = GameUtils.scaleForDevice(8) + top;
        int listY = bottom - panelImage.c() - GameUtils.scaleForDevice(10);
        g.a(panelImage, panelX, headerY, 0);
        int bodyY = headerY + (panelImage.c() - 2);
        PetBagPanel.getInstance().drawPanel(g, panelX, bodyY, panelW, listY, false, false);
        PanelRenderer.getInstance().drawFrame(g, top, bottom);
    }

    /**
     * Packet: 47, the local player's id, then this card's playerId.
     */
    public final void sendLeave() {
        PacketWriter packet = new PacketWriter();
        packet.writeInt(47);
        packet.writeInt(GameConfig.player.playerId);
        packet.writeInt(playerId);
        GameConfig.connection.send(packet, true);
    }

    /**
     * The screen is stored in GameConfig.fontManager before the packet is sent.
     */
    public final void sendSelect(BottomBarScreen screen, boolean flag) {
        GameConfig.fontManager = screen;
        PacketWriter packet = new PacketWriter();
        packet.writeInt(53);
        packet.writeInt(GameConfig.player.playerId);
        packet.writeInt(playerId);
        packet.writeBoolean(flag);
        GameConfig.connection.send(packet, true);
    }

    /**
     * Field order: name, id, levelBase, level, power, online flag and elapsed count, with win and
     * loss counts after those unless compact is set.
     */
    public final void readDetail(FishBufferReader reader, boolean compact) {
        loaded = true;
        playerName = reader.readString();
        playerId = reader.readInt();
        levelBase = reader.readInt();
        level = reader.readInt();
        power = reader.readInt();
        online = reader.readBoolean();
        int elapsedMinutes = reader.readInt();
        // Only a positive value updates offlineMinutes; otherwise the previous value stays. With
        // dailyCount 50 and elapsed 20, the result is (50 - 20) * 10 = 300. A negative difference
        // is clamped to 0 before the multiply.
        if(elapsedMinutes > 0)
        {
            offlineMinutes = GameConfig.player.dailyCount - elapsedMinutes;
            if(offlineMinutes < 0)
                offlineMinutes = 0;
            offlineMinutes *= 10;
        }
        statusText = online ? "\u5728\u7EBF" : offlineText(offlineMinutes);
        if(!compact)
        {
            winCount = reader.readInt();
            loseCount = reader.readInt();
        }
    }

    public final void draw(h g, int y) {
        // Fixed lower bound of scaled 340 for the panel.
        drawDetail(g, y, GameUtils.scaleForDevice(340));
    }

    public final void loadImages() {
        PetBagPanel.getInstance().loadSlotImages();
        ResourceDownloader downloader = ResourceDownloader.getInstance();
        statusImage = downloader.getImage(2953);
        levelIcon = downloader.getImage(2061);
        slotBackground = downloader.getImage(2111);
        panelImage = downloader.getImage(3004);
        // Only entries 0 to 5 get base images, matching the six slots that readSlots fills.
        if(slots != null)
        {
            for(int i = 0; i < 6; i++)
                if(slots[i] != null)
                    slots[i].loadBaseImages();

        }
    }

    public final void drawDetail(h g, int top, int bottom) {
        TextRenderer.getInstance();
        drawHeader(g, top, bottom);
        int heroX = GameUtils.scaleForDevice(36);
        int heroY = GameUtils.scaleForDevice(28);
        heroY += top;
        g.a(levelIcon, heroX - GameUtils.scaleForDevice(16), heroY - GameUtils.scaleForDevice(5), 0);
        // Slot 0 is drawn without a null check, so a hero must have been read into it first.
        slots[0].drawBaseAndBadge(g, heroX, heroY);
        int infoX = GameUtils.scaleForDevice(145);
        int infoY = GameUtils.scaleForDevice(24);
        infoY += top;
        int lineH = GameUtils.scaleSize(20);
        g.a(0x562715);
        // The level is shown one higher than the stored value.
        TextRenderer.drawText(g, (new StringBuilder()).append("Lv.").append(level + 1).append("   ").append(playerName).toString(), infoX, infoY);
        int rowY2 = infoY + lineH;
        TextRenderer.drawText(g, (new StringBuilder()).append("\u6218\u6597\u529B\uFF1A").append(power).toString(), infoX, rowY2);
        int rowY3 = rowY2 + lineH;
        TextRenderer.drawText(g, (new StringBuilder()).append("VIP").append(vipLevel).toString(), infoX, rowY3);
        if(statusText != null && statusText.length() > 0)
        {
            int statusY = rowY3 + lineH;
            g.a(statusImage, infoX, statusY, 0);
            boolean flag = online;
            g.a(0xc3b3a6);
            int textW = TextRenderer.measureWidth(g, statusText);
            // Centered over statusImage with (statusImage.b() - textW) / 2, the same precedence as
            // in drawHeader.
            int textX = infoX + (statusImage.b() - textW >> 1);
            TextRenderer.drawText(g, statusText, textX, statusY + GameUtils.scaleForDevice(2));
        }
        int gridX = GameUtils.scaleForDevice(30);
        int gridY = top + GameUtils.scaleForDevice(122);
        int cellW = GameUtils.scaleForDevice(100);
        int cellH = GameUtils.scaleForDevice(72);
        // Slots 1 to 5 always get their background cell, even when empty; the hero is drawn on top
        // only when present.
        for(int slot = 1; slot < 6; slot++)
        {
            int row = (slot - 1) / 3;
            int cellX = ((slot - 1) % 3) * cellW + gridX;
            int cellY = row * cellH + gridY;
            g.a(slotBackground, cellX, cellY, 0);
            if(slots[slot] != null)
                slots[slot].drawBaseAndBadge(g, cellX, cellY);
        }

    }

    /**
     * Clears the shared static images, which affects every other PlayerCard as well.
     */
    public final void releaseImages() {
        ResourceDownloader downloader = ResourceDownloader.getInstance();
        for(int i = 0; i < 6; i++)
            if(slots[i] != null)
                slots[i].releaseBaseImages();

        downloader.prepare();
        downloader.prepare();
        downloader.prepare();
        downloader.prepare();
        statusImage = null;
        levelIcon = null;
        slotBackground = null;
        panelImage = null;
    }

    public final void readBrief(FishBufferReader reader) {
        playerName = reader.readString();
        level = reader.readInt();
        battleRank = reader.readInt();
        loaded = reader.readBoolean();
        // Slot 0 is always replaced with a freshly read HeroCard.
        slots[0] = new HeroCard();
        slots[0].readFromStream(reader);
        // Clears the flag that sendFollow sets.
        requested = false;
    }

    public int compareTo(Object o) {
        PlayerCard other = (PlayerCard)o;
        // Gives ascending order by sortKey.
        return sortKey - other.sortKey;
    }

    public final void sendFollow() {
        PacketWriter packet = new PacketWriter();
        // Packet: 43, the local player's id, then this player's name, not their id.
        packet.writeInt(43);
        packet.writeInt(GameConfig.player.playerId);
        packet.writeString(playerName);
        GameConfig.connection.send(packet, true);
        requested = true;
    }

    public final void readStatus(FishBufferReader reader) {
        playerId = reader.readInt();
        ranking = reader.readInt();
        levelBase = reader.readInt();
        playerName = reader.readString();
        level = reader.readInt();
        power = reader.readInt();
        online = reader.readBoolean();
        locked = reader.readBoolean();
        // Uses the short offline text with no day count.
        statusText = online ? "\u5728\u7EBF" : "\u79BB\u7EBF";
    }

    public final void sendRemove() {
        PacketWriter packet = new PacketWriter();
        packet.writeInt(45);
        packet.writeInt(GameConfig.player.playerId);
        packet.writeInt(playerId);
        GameConfig.connection.send(packet, true);
    }

    public final void readSummary(FishBufferReader reader) {
        playerId = reader.readInt();
        levelBase = reader.readInt();
        // In this layout the level is read as a short.
        level = reader.readShort();
        playerName = reader.readString();
        power = reader.readInt();
    }

    // Online players sort first by descending level, offline ones by time away.
    public final void updateSortKey() {
        // Keys are ascending: an online player at level 30 gets 8388577 and one at level 31 gets
        // 8388576, so the higher level comes first among online players. Offline players are
        // ordered by offlineMinutes.
        if(online)
            sortKey = 0x7fffff - level;
        else
            sortKey = offlineMinutes;
    }

    public final void readSlots(FishBufferReader reader) {
        online = reader.readBoolean();
        level = reader.readInt();
        vipLevel = reader.readInt();
        power = reader.readInt();
        // A fresh array replaces the old slots, so heroes read earlier are dropped. Only entries 0
        // to 5 can be filled, each one when its flag is true.
        slots = new HeroCard[7];
        for(int slot = 0; slot < 6; slot++)
        {
            boolean hasHero = reader.readBoolean();
            if(hasHero)
            {
                slots[slot] = new HeroCard();
                slots[slot].readFromStream(reader);
            }
        }

        // Clears the loader's busy flag once this reply has been parsed.
        GameLoader.busy = false;
    }
}
