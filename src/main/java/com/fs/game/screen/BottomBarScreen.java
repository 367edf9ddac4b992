/*
 * Handles a shared set of server replies, prompt confirmations, menu choices and tab switching for
 * the screens built on it. handleMessage picks a case by opcode and reads each reply field in a
 * fixed order. Numeric player fields stay stored XORed with HeroInfo.xorKey and are XORed again
 * before any comparison. onFocusChanged branches on pointerHandler.promptType and onKeyPressed on
 * pointerHandler.state. Both can send PacketWriter requests, some of which are answered by cases
 * in handleMessage. loadImages fills the static images that getBarHeight, drawBottomBar and
 * hitSlot read, so it must run before any of them.
 */
package com.fs.game.screen;

import com.fs.game.ChatManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemInfo;
import com.fs.game.ItemListManager;
import com.fs.game.ItemManager;
import com.fs.game.ExtraItemManager;
import com.fs.game.RankItem;
import com.fs.game.TeachManager;
import com.fs.game.TopPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.GameUtils;

import java.util.Iterator;

public class BottomBarScreen extends BaseScreen {
    /**
     * Static, so one loaded image serves every instance; its c() value sets the bar's top edge in
     * drawBottomBar and hitSlot.
     */
    protected static javax.microedition.lcdui.j barBackground;
    private static javax.microedition.lcdui.j tabIcon;
    private static javax.microedition.lcdui.j shineImage;
    /**
     * Static frame counter shared by all instances, cycling 0..22 inside drawBottomBar.
     */
    private static int shineFrame;
    protected static javax.microedition.lcdui.j titleImage;
    /**
     * Index passed to openTab when a prompt of type 3 is confirmed in onFocusChanged.
     */
    protected int selectedIndex;
    protected final int opCodeBagExpand;
    protected final int opCodeEnterScene;
    protected final int opCodeQuery;
    protected final int opCodeSyncData;
    protected final int opCodeSyncState;
    protected final int opCodeRefresh;
    protected final int opCodeReset;
    protected TeachManager playerState;
    /**
     * Unscaled x boundaries; each adjacent pair bounds one of five tab spans in hitSlot, and
     * entries 2 and 5 also place the guide markers in drawBottomBar.
     */
    public final int[] slotOffsets;

    public static int getBarHeight() {
        return barBackground.c();
    }

    public BottomBarScreen() {
        this.opCodeBagExpand = 113;
        this.opCodeEnterScene = 93;
        this.opCodeQuery = 142;
        this.opCodeSyncData = 47;
        this.opCodeSyncState = 143;
        this.opCodeRefresh = 113;
        this.opCodeReset = 152;
        this.playerState = TeachManager.getInstance();
        this.slotOffsets = new int[]{0, 53, 106, 159, 213, 266};
    }

    @Override
    public void render(javax.microedition.lcdui.h g) {
    }

    /**
     * Hook called by onFocusChanged for any prompt type other than 1 to 4, receiving the same
     * focus flag; empty here.
     */
    public void onResult(boolean success) {
    }

    /**
     * The mode flag goes out inverted: true is sent as 0 and false as 1. isStaminaMode is recorded
     * before the request is sent.
     */
    protected final void sendBagRequest(boolean mpMode, int slotIndex) {
        pointerHandler.isStaminaMode = mpMode;
        PacketWriter writer = new PacketWriter();
        // Opcode 113, whose reply is read by case 113 of handleMessage.
        writer.writeInt(113);
        writer.writeInt(this.player.playerId);
        writer.writeInt(mpMode ? 0 : 1);
        writer.writeInt(slotIndex);
        saveSession(writer, true);
    }

    /**
     * The length argument is used as the opcode, and each case must read exactly the fields the
     * reply carries, in order. Opcodes without a case return false and read nothing.
     */
    @Override
    public boolean handleMessage(FishBufferReader reader, byte[] buffer, int length) {
        int opCode = length;
        switch (opCode) {
            // Reads a success flag and a message. On success the item named by petData.typeId is
            // looked up in ItemManager and reads its own state from the rest of the reply, then
            // the pending item and shop entry are cleared.
            case 47:
                GameLoader.busy = false;
                boolean success = reader.readBoolean();
                String message = reader.readString();
                if (!success) {
                    this.pointerHandler.showMessage(message);
                    return true;
                }
                if (this.pointerHandler.petData == null) {
                    this.pointerHandler.showMessage(message);
                    return false;
                }
                GoodsItem equip = (GoodsItem) ItemManager.getInstance().itemMap.get(this.pointerHandler.petData.typeId);
                equip.readState(reader);
                this.pointerHandler.release();
                this.pointerHandler.petData = null;
                this.pointerHandler.shopEntry = null;
                // In states 22 and 23 the message is read but not shown, and false is returned.
                if (this.stateId == 22 || this.stateId == 23) {
                    return false;
                }
                this.pointerHandler.showMessage(message);
                return true;
            case 50:
                GameLoader.busy = false;
                reader.readBoolean();
                this.pointerHandler.showMessage(reader.readString());
                return true;
            // The ChatScreen cast is reached only when stateId is 18, thanks to short-circuit
            // evaluation. The text after the first colon is saved, so "a:b" keeps "b"; with no
            // colon, indexOf gives -1 and the whole string is kept.
            case 67:
                if (this.stateId == 18 && ((ChatScreen) this).privateChat) {
                    return false;
                }
                ChatManager.getInstance();
                reader.readString();
                String msg = reader.readString();
                ChatManager.saveChat(msg.substring(msg.indexOf(":") + 1), reader.readInt());
                return true;
            // Reply to sendBagRequest. A mode value of 0 updates maxHp and any other value updates
            // mpCap; statusB is updated in both cases.
            case 113:
                GameLoader.busy = false;
                if (!reader.readBoolean()) {
                    this.pointerHandler.showMessage(reader.readString());
                    return true;
                }
                boolean expandHealth = reader.readInt() == 0;
                // Stored still XORed with the key; since x ^ k ^ k == x, readers XOR again to get
                // the plain value, as onFocusChanged and onKeyPressed do.
                this.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                if (expandHealth) {
                    this.player.maxHp = reader.readInt() ^ HeroInfo.xorKey;
                } else {
                    this.player.mpCap = reader.readInt() ^ HeroInfo.xorKey;
                }
                this.pointerHandler.showMessage("背包扩充成功");
                // Returns false only when stateId is 2.
                return this.stateId == 2 ? false : true;
            case 142:
                // A leading true flag returns false at once without clearing GameLoader.busy or
                // reading further.
                if (reader.readBoolean()) {
                    return false;
                }
                GameLoader.busy = false;
                if (!reader.readBoolean()) {
                    this.pointerHandler.showMessage(reader.readString());
                    return true;
                }
                this.pointerHandler.readState(reader);
                return true;
            // The four status fields are present only when the flag is true. The trailing message
            // is still read in both cases, except in states 22 and 23, which leave it unread.
            case 143:
                GameLoader.busy = false;
                if (reader.readBoolean()) {
                    this.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                    this.player.statusA = reader.readInt() ^ HeroInfo.xorKey;
                    this.player.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
                    this.player.spCurrent = reader.readInt() ^ HeroInfo.xorKey;
                }
                this.pointerHandler.release();
                if (this.stateId == 22 || this.stateId == 23) {
                    return false;
                }
                this.pointerHandler.showMessage(reader.readString());
                return true;
            // Carries no payload; only the shortage notice is shown.
            case 152:
                GameLoader.busy = false;
                this.pointerHandler.showCrystalShortage();
                return true;
            default:
                return false;
        }
    }

    /**
     * Dispatches on pointerHandler.promptType. Types 1 to 4 act only when isFocused is true, and
     * every other type is handed to onResult.
     */
    @Override
    public final void onFocusChanged(boolean isFocused) {
        // The panel state and the prompt text are reset before dispatch, so neither carries
        // over into the next dialog.
        this.pointerHandler.state = 0;
        this.pointerHandler.message = null;
        switch (this.pointerHandler.promptType) {
            case 1:
                if (isFocused) {
                    GameLoader.pushScreen(new RechargeScreen());
                }
                return;
            case 2:
                if (isFocused) {
                    GameLoader.pushScreen(new SceneHost(105));
                }
                return;
            case 3:
                if (isFocused) {
                    openTab(this.selectedIndex);
                }
                return;
            case 4:
                if (isFocused) {
                    // Decodes statusB and compares it with evade. For example, a decoded 3 against
                    // an evade of 5 shows the shortage notice and sends nothing.
                    if ((this.player.statusB ^ HeroInfo.xorKey) < this.player.evade) {
                        this.pointerHandler.showCrystalShortage();
                        return;
                    }
                    // The flag is sent inverted from isBattle: false goes out as 1 and true as
                    // 0.
                    int flag = !this.pointerHandler.isBattle ? 1 : 0;
                    PacketWriter outPacket = new PacketWriter();
                    outPacket.writeInt(93);
                    outPacket.writeInt(this.player.playerId);
                    outPacket.writeInt(flag);
                    // Sends opcode 93 with the player id and the inverted flag through
                    // saveSession.
                    saveSession(outPacket, true);
                    return;
                }
                return;
            default:
                onResult(isFocused);
                return;
        }
    }

    public void onTabSelected(int tabIndex) {
    }

    /**
     * Indices outside 0..itemCount-1 only release the handler. State 3 is the sell or remove
     * confirmation, state 5 the battle choice, and any other state passes the index to
     * onTabSelected.
     */
    @Override
    public final void onKeyPressed(int menuIndex) {
        if (menuIndex < 0 || menuIndex >= this.pointerHandler.itemCount) {
            this.pointerHandler.release();
            return;
        }
        if (this.pointerHandler.state == 3) {
            // Index 2 cancels and clears the pending item and entry. Indices other than 0 and 2
            // return without releasing.
            if (menuIndex == 2) {
                this.pointerHandler.release();
                this.pointerHandler.petData = null;
                this.pointerHandler.shopEntry = null;
                return;
            } else if (menuIndex == 0) {
                // Both fields are copied to locals because release() runs next and the fields are
                // nulled further down.
                ItemInfo slot = this.pointerHandler.shopEntry;
                GoodsItem equip = this.pointerHandler.petData;
                this.pointerHandler.release();
                // A positive decoded checksum hands off to sendSell and leaves petData and
                // shopEntry set; case 47 of handleMessage clears them when its reply succeeds.
                if ((equip.checksum ^ HeroInfo.xorKey) > 0) {
                    equip.sendSell(null);
                    return;
                }
                this.pointerHandler.petData = null;
                this.pointerHandler.shopEntry = null;
                // isEquipped chooses the balance checked against slot.count: decoded statusB when
                // true, decoded statusA when false. With isEquipped false, statusA 30 and count
                // 20, opcode 114 is sent; with statusA 10, the gold shortage notice is shown.
                if (slot.isEquipped && (this.player.statusB ^ HeroInfo.xorKey) < slot.count) {
                    this.pointerHandler.showCrystalShortage();
                    return;
                } else if (slot.isEquipped || (this.player.statusA ^ HeroInfo.xorKey) >= slot.count) {
                    PacketWriter removePacket = new PacketWriter();
                    removePacket.writeInt(114);
                    removePacket.writeInt(GameConfig.player.playerId);
                    removePacket.writeInt(slot.level);
                    // Sent straight through GameConfig.connection rather than saveSession.
                    GameConfig.connection.send(removePacket, true);
                    return;
                } else {
                    this.pointerHandler.showGoldShortage();
                    return;
                }
            } else {
                return;
            }
        } else if (this.pointerHandler.state == 5) {
            this.pointerHandler.release();
            // Index 2 reopens the expand prompt with the current isBattle. Other indices clear the
            // screen stack and push a BattleScreen whose layout is 1 for index 0 and 3 otherwise.
            if (menuIndex == 2) {
                this.pointerHandler.showExpandBagPrompt(this.pointerHandler.isBattle);
                return;
            }
            GameLoader.clearScreens();
            BattleScreen battleScreen = new BattleScreen(2);
            BattleScreen battleScreen2 = battleScreen;
            battleScreen2.layout = menuIndex != 0 ? 3 : 1;
            battleScreen2.update2();
            GameLoader.pushScreen(battleScreen2);
            return;
        } else {
            this.pointerHandler.release();
            onTabSelected(menuIndex);
            return;
        }
    }

    /**
     * Needs loadImages to have run, because it dereferences the static images.
     */
    public final void drawBottomBar(javax.microedition.lcdui.h g) {
        int barTop = screenHeight - barBackground.c();
        g.a(0);
        g.c(0, screenHeight - 2, screenWidth, 4);
        g.a(barBackground, 0, screenHeight, 36);
        // stateId - 1 indexes slotOffsets, so this branch relies on stateId being between 1 and 6.
        if (stateId <= 6 && this.stateId != 8) {
            g.a(tabIcon, GameUtils.scaleForDevice(this.slotOffsets[this.stateId - 1]),
                    screenHeight + GameUtils.scaleForDevice(2), 36);
        }
        g.a(titleImage, screenWidth >> 1, screenHeight - GameUtils.scaleForDevice(2), 33);
        int marginY = barTop + GameUtils.scaleForDevice(20);
        // The first guide marker sits 10 scaled units left of slot boundary 2. It needs guide step
        // 15 unlocked, step 6 not unlocked, no active guide and a state other than 2.
        if (!this.playerState.active && this.playerState.unlocked[15]
                && !this.playerState.unlocked[6] && this.stateId != 2) {
            this.playerState.timer.drawAt(g,
                    GameUtils.scaleForDevice(this.slotOffsets[2]) - GameUtils.scaleForDevice(10),
                    marginY);
        }
        // The second marker sits 10 scaled units left of boundary 5. It shows while either player
        // timer is 0, outside state 5, for teachType above 4 other than 11 and 12, and until step
        // 4 is unlocked.
        if (((this.player.comboTimer == 0 || this.player.shieldTimer == 0)
                && this.stateId != 5 && this.playerState.teachType > 4
                && this.playerState.teachType != 11 && this.playerState.teachType != 12)
                && !this.playerState.unlocked[4]) {
            this.playerState.timer.drawAt(g,
                    GameUtils.scaleForDevice(this.slotOffsets[5]) - GameUtils.scaleForDevice(10),
                    marginY);
        }
        if (this.player.isLocked && this.stateId != 1 && this.stateId != 23) {
            int frameWidth = shineImage.b() >> 1;
            int frameHeight = shineImage.c();
            // shineFrame 0..20 selects source x 0 and 21..22 selects source x frameWidth. The
            // counter wraps after 22, so each cycle is 23 calls, with 21 on the first frame and 2
            // on the second.
            int sourceX = frameWidth * (shineFrame <= 20 ? 0 : 1);
            GameUtils.drawImage(g, shineImage, GameUtils.scaleForDevice(32),
                    screenHeight - GameUtils.scaleForDevice(56), sourceX, 0, frameWidth, frameHeight);
            shineFrame++;
            if (shineFrame > 22) {
                shineFrame = 0;
            }
        }
    }

    // Returns 0 inside the top panel, -1 above the bottom bar, otherwise the tab number.
    public final int hitSlot(int x, int y) {
        int panelH = TopPanel.background.c();
        int panelH2 = HeroInfo.getPanelHeight();
        // A y strictly between the two panel bounds returns 0. Any other y is checked against the
        // bar row.
        if (y <= panelH || y >= panelH + panelH2) {
            int barH = barBackground.c();
            if (y >= screenHeight - barH) {
                // Tests the five spans between consecutive scaled offsets. With a scale of 1,
                // x=120 lies in the span from 106 to 159 at i=2, giving 3. A point in the bar row
                // that matches no span, such as x past 266, gives 6.
                for (int i = 0; i < this.slotOffsets.length - 1; i++) {
                    int slotX = GameUtils.scaleForDevice(this.slotOffsets[i]);
                    int slotW = GameUtils.scaleForDevice(this.slotOffsets[i + 1]) - slotX;
                    if (inRect(x, y, slotX, screenHeight - barH, slotW, barH)) {
                        return i + 1;
                    }
                }
                return 6;
            }
            return -1;
        }
        return 0;
    }

    @Override
    public void update() {
    }

    @Override
    public void run() {
    }

    /**
     * fontManager is cleared for every index, including unknown ones. Index 0 pushes StatsScreen
     * over the current stack. Indices 1 to 6 clear the stack and push a new screen only when the
     * current screen's stateId differs from the index; otherwise cases 2 and 4 reset the current
     * screen in place.
     */
    public final void openTab(int index) {
        GameConfig.fontManager = null;
        switch (index) {
            case 0:
                GameLoader.pushScreen(new StatsScreen());
                return;
            case 1:
                if (GameConfig.uiManager.stateId != 1) {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new MainMenuScreen());
                    return;
                }
                return;
            case 2:
                // Already in state 2: the current BattleScreen is reset to state 1 and every main
                // and side card is enabled again instead of building a new screen.
                if (GameConfig.uiManager.stateId == 2) {
                    BattleScreen battle = (BattleScreen) GameConfig.uiManager;
                    battle.busy4 = false;
                    battle.setState(1);
                    Iterator iter1 = ExtraItemManager.getInstance().mainCards.iterator();
                    while (iter1.hasNext()) {
                        ((HeroCard) iter1.next()).isDisabled = false;
                    }
                    Iterator iter2 = ExtraItemManager.getInstance().sideCards.iterator();
                    while (iter2.hasNext()) {
                        ((HeroCard) iter2.next()).isDisabled = false;
                    }
                    return;
                }
                GameLoader.clearScreens();
                GameLoader.pushScreen(new BattleScreen(false));
                return;
            case 3:
                if (GameConfig.uiManager.stateId != 3) {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new SceneHost(103));
                    return;
                }
                return;
            case 4:
                if (GameConfig.uiManager.stateId != 4) {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new CityScreen(null));
                    return;
                }
                ((CityScreen) GameConfig.uiManager).restart();
                return;
            case 5:
                // Reads the first entry of normalItems, so that list must not be empty. The gate
                // shows a notice while that entry is top, costs 6 and has a state below 2.
                RankItem item = (RankItem) ItemListManager.getInstance().normalItems.get(0);
                if (item.isTop && item.cost == 6 && item.state < 2) {
                    this.pointerHandler.showNotice("召唤功能暂未开启");
                    return;
                } else if (GameConfig.uiManager.stateId != 5) {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new BattleScreen2());
                    return;
                } else {
                    return;
                }
            case 6:
                if (GameConfig.uiManager.stateId != 6) {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new ShopPanel());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Fills the four static images; they stay set for all instances until loadImages runs again.
     */
    public final void loadImages() {
        titleImage = this.resourceManager.fetchImage(2110);
        barBackground = this.resourceManager.fetchImage(2080);
        shineImage = this.resourceManager.fetchImage(2913);
        tabIcon = this.resourceManager.fetchImage(2040);
    }
}
