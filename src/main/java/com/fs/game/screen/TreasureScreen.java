/*
 * Runs the treasure screen: a carousel of treasures, the fragments of the selected treasure placed
 * around its icon, two action bars with protection and cooldown timers, and a second mode that
 * lists the pets holding a chosen fragment. Server messages supply the data: the list message
 * rebuilds the treasures and requests the selected one, message 43 fills its fragments, and
 * message 44 fills the pet list. Touch handling is split in two: onPointerMove records the element
 * under the point in touchState and selectedSide, and onPointerDrag acts only if its point still
 * hits that same element. Guide 6 of the shared tutorial manager takes over input and drawing
 * through onTapDown, onTapUp and renderOverlay at steps 0, 2, 7 and 11. onResume releases the
 * images and onEnter loads them again, so onEnter must run before the next render.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ImageSlot;
import com.fs.game.ItemGroup;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.PlayerCard;
import com.fs.game.SpriteEffect;
import com.fs.game.TeachManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ListCallback;
import com.fs.game.widget.ListPanel;
import com.fs.game.widget.ScrollArea;
import com.fs.game.widget.ScrollList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Passed as host to the treasure ScrollList and as listener to the pet ListPanel. drawItem and
 * onItemTapped serve the pet list, and drawTreasureCard draws one carousel cell.
 */
public final class TreasureScreen extends BottomBarScreen implements ListCallback {
    // Pointer-press tracking:
    //   0 = nothing pressed
    //   1 = pressed a bottom bar tab
    //   2 = pressed inside the current list panel
    //   3 = pressed an action button
    //   4 = pressed a fragment slot of the selected treasure
    //   5 = pressed the back button
    //   6 = pressed a slot of the selected pet
    //   7 = pressed a side arrow of the treasure list
    private int touchState;
    // 1 = confirm dialog from message 139 is open,
    // 2 = confirm dialog for using the selected item on the treasure is open.
    private int confirmType;
    /** Index of the pressed element: button side, fragment slot or pet slot. */
    private int selectedSide;
    /**
     * Treasure whose fragments and timers are shown. It stays null until the first list message
     * sets it from selectedTreasureIndex. render skips the treasure parts while it is null, and
     * pointer handling in modes 0 and 2 expects it to be set.
     */
    private ItemGroup selectedTreasure;
    /**
     * Carousel index of selectedTreasure. It starts at 0 and keeps its value when the list is
     * rebuilt, so a new list message selects the same position again.
     */
    private int selectedTreasureIndex;
    /**
     * Fragment chosen for mode 1. Its x value is sent as the fragment id in the pet and rob
     * requests, and onEnter looks up its image by that same value.
     */
    private ImageSlot selectedFragment;
    /**
     * True while a HeroCard detail view covers the screen. render then draws only the card, and
     * the next onPointerDrag closes it.
     */
    private boolean inDetail;
    /**
     * Screen mode:
     *   0 = treasure view,
     *   1 = list of pets for the selected fragment,
     *   2 = treasure view opened for using an item, with a back button.
     */
    public int mode;
    /**
     * Images in this block are loaded by id in onEnter and set to null in onResume.
     */
    private j nameTag;
    private j expBar;
    private j barFrame;
    private j glow;
    private j slotBg;
    private j slotBgSelected;
    /**
     * Either the treasure ScrollList (modes 0 and 2) or the pet ListPanel (mode 1). A new panel
     * object is built every time the list changes.
     */
    private ScrollArea currentPanel;
    /**
     * Text of the last successful message 139. It is kept so that cancelling the confirm dialog
     * can show the same text again.
     */
    private String noticeText;
    /**
     * HeroCard opened from a slot of the selected pet. It is cleared when the detail view closes.
     */
    private HeroCard detailView;

    /**
     * True while the selected pet's slots are drawn over mode 1. Message 54 sets it; the back
     * button and a new fragment tap clear it.
     */
    private boolean petSelecting;
    /**
     * Pet taken from the list. Its playerId is the target of the rob request, and its name is
     * passed to the result screen.
     */
    private PlayerCard selectedPet;
    /**
     * Boolean read from message 45 and handed to the result screen.
     */
    private boolean serverFlag;

    /**
     * Set when a press lands on an action element, and cleared by the next drag, guide release or
     * region drag. render uses it together with touchState to pick pressed images.
     */
    private boolean pressed;
    /**
     * Sub-region index of the pressed pet row, taken from the list when the press is recorded.
     */
    private int pressedRow;
    private j frameBg;
    private j selectRing;
    private j emptyMark;
    private j shadow;
    private j cornerBtn;
    private j petFrame;
    private j petFrameSel;
    private j btnNormal;
    private j btnPressed;
    /**
     * numberSheet is split into 25 label rows and timerDigits into 5. timeDigits is a strip of 10
     * digit cells laid side by side.
     */
    private j numberSheet;
    private j timerDigits;
    private j separator;
    private j timeDigits;
    private j rareFrame;
    /**
     * Animated effect drawn next to protected treasures. update steps it, and onResume drops it.
     */
    private AnimationPlayer sparkle;
    /**
     * Position in bobOffsets. It advances once per render in modes 0 and 2 and wraps to 0 after
     * the eighth step.
     */
    private int shimmerIndex;
    private j panelBg;
    private j panelDeco;

    /**
     * Item that this screen was opened to use in mode 2. Its name appears in the confirm text, and
     * its sendSell is called when that dialog is accepted.
     */
    public GoodsItem selectedItem;
    /**
     * Blink counter for the pet row button while the guide runs. It counts 0 to 9 and advances
     * once for every row drawn.
     */
    protected int animFrame;
    /**
     * Outbound opcodes; each is written first, followed by the player id. Opcode 35 opens the
     * screen. Opcodes 36, 57, 110 and 111 add the treasure slot. Opcode 37 adds the fragment id,
     * and 38 adds the pet's player id and the fragment id.
     */
    private final int opOpen = 35;
    private final int opBuy = 36;
    private final int opPick = 37;
    private final int opEquip = 38;
    private final int opRefine = 57;
    private final int opUnuse = 110;
    private final int opRelease = 111;
    // Inbound opcodes (parsed inside handleMessage):
    private final int opList = 42;
    private final int opSelectItem42 = 43;
    private final int opDetail44 = 44;
    private final int opTip45 = 45;
    /**
     * These hold the same values as the literal cases 64, 139 and 140 in handleMessage.
     */
    private final int reqItemMax = 64;
    private final int reqEnd = 139;
    private final int reqNotify = 140;
    private final int modeStart = 0;
    private final int modeSelect = 1;
    /**
     * Indices into slotDx and slotDy, used to build slotLayouts.
     */
    private final int slotLeft = 0;
    private final int slotMid = 1;
    private final int slotRight = 2;
    private final int slotFar = 3;
    private final int slotFarther = 4;
    private final int slotEdge = 5;
    private final int slotOuter = 6;
    private final int slotLast = 7;
    /**
     * Used as the mode value 2, as confirmType 2 and as guide step 2 in switch cases.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;

    /**
     * Treasures in server order, filled by the list message. The ScrollList also shows this list.
     */
    private List treasures = new ArrayList();
    /** id -> treasure, rebuilt whenever the treasure list is rebuilt. */
    public Map treasureById = new HashMap();
    /** Offsets of the fragment slots around the treasure, picked through slotLayouts. */
    private final int[] slotDx = new int[]{0, -100, 100, -100, 100, 0};
    /**
     * Each index pairs slotDx[i] with slotDy[i]. Index 0 is top center and 5 is bottom center; 1
     * and 2 are the upper corners and 3 and 4 the lower corners, all before scaleForDevice.
     */
    private final int[] slotDy = new int[]{-74, -42, -42, 42, 42, 74};
    /** Slot positions used for a treasure with n fragments: slotLayouts[n - 1]. */
    private final int[][] slotLayouts = new int[][]{{slotLeft}, {slotMid, slotRight}, {slotLeft, slotFar, slotFarther}, {slotMid, slotRight, slotFar, slotFarther}, {slotLeft, slotMid, slotRight, slotFar, slotFarther}, {slotLeft, slotMid, slotRight, slotFar, slotFarther, slotEdge}};

    /**
     * Pet cards of mode 1, shown by the ListPanel.
     */
    private List pets = new ArrayList();

    /**
     * Horizontal offsets that make the carousel arrows bob. The eight steps go from 0 out to -2,
     * back through 0, and on to 2.
     */
    private int[] bobOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};

    /**
     * A quarter of c.V. It is added to the carousel top, doubled into the carousel height and
     * tripled into the y of the fragment center.
     */
    private int lineGap = javax.microedition.lcdui.c.V >> 2;

    /** This screen's names for the player data and the tutorial manager of the base screens. */
    private final HeroInfo gameData = this.player;
    private final TeachManager gameState = this.playerState;

    /**
     * Images are loaded before the list is built, because buildTreasureList reads frameBg's size.
     * Opcode 35 with the player id is then sent, and the carousel stays empty until message 42
     * fills it.
     */
    public TreasureScreen() {
        this.active = true;
        this.stage = 2;
        this.stateId = 9;
        onEnter();
        buildTreasureList();
        PacketWriter w = new PacketWriter();
        w.writeInt(this.opOpen);
        w.writeInt(this.gameData.playerId);
        this.sendPacket(w, true);
    }

    /**
     * Builds a carousel four cells wide, where each cell is the frameBg width plus 3 scaled
     * pixels; it is centered horizontally at scaled y 95. Example: frameBg 80 wide, scaled 3 equal
     * to 3 and screen 480 give cell 83, width 332 and x = (480 - 332) / 2 = 74. Its one region is
     * the frame image, moved down by lineGap.
     */
    private void buildTreasureList() {
        int cell = this.frameBg.b() + GameUtils.scaleForDevice(3);
        int pivot = cell << 2;
        int x = (this.screenWidth - pivot) >> 1;
        int snap = GameUtils.scaleForDevice(95);
        int listH = this.frameBg.c() + (this.lineGap << 1);
        ScrollList list = new ScrollList();
        list.setHost(this);
        list.setBounds(x, snap, pivot, listH);
        list.setItems(this.treasures, cell);
        list.addRegion(0, this.lineGap, this.frameBg.b(), this.frameBg.c());
        this.currentPanel = list;
    }

    /** Draws a countdown given in tenths of a second. */
    private void drawCountdown(h g, int x, int y, int time) {
        // Cell k of timeDigits starts at cellW * k. Two-digit fields use drawNumber. Single digits
        // are drawn as cell 0 followed by cell k, with the second drawn one scaled pixel to the
        // left.
        int cellW = this.timeDigits.b() / 10;
        int cellH = this.timeDigits.c();
        // Example: time 1234 gives 123 seconds, so hours 0, mins 2 and secs 3, drawn as 02,
        // separator, 03.
        int total = time / 10;
        int hours = total / 3600;
        // With an hour or more left, only hours + 1 and the fifth row of timerDigits are drawn; no
        // minutes or seconds follow.
        if (hours > 0) {
            int sepRowH = this.timerDigits.c() / 5;
            PanelRenderer.drawNumber(g, this.timeDigits, hours + 1, x, y + GameUtils.scaleSize(1), cellW, 0);
            int hx = x + (GameUtils.digitCount(hours + 1) * cellW);
            GameUtils.drawImage(g, this.timerDigits, hx, y, 0, sepRowH * 4, this.timerDigits.b(), sepRowH);
        } else {
            int remMin = total - (hours * 3600);
            int mins = remMin / 60;
            int secs = remMin - (mins * 60);
            if (mins >= 10) {
                PanelRenderer.drawNumber(g, this.timeDigits, mins, x, y, cellW, -1);
            } else if (mins == 0) {
                GameUtils.drawImage(g, this.timeDigits, x, y, 0, 0, cellW, cellH);
                GameUtils.drawImage(g, this.timeDigits, (x + cellW) - GameUtils.scaleSize(1), y, 0, 0, cellW, cellH);
            } else {
                GameUtils.drawImage(g, this.timeDigits, x, y, 0, 0, cellW, cellH);
                GameUtils.drawImage(g, this.timeDigits, (x + cellW) - GameUtils.scaleSize(1), y, cellW * mins, 0, cellW, cellH);
            }
            // The separator starts after two digit cells, each shortened by the one-pixel overlap.
            int sep = ((cellW - GameUtils.scaleSize(1)) << 1) + x;
            g.a(this.separator, sep, GameUtils.scaleSize(3) + y, 0);
            int secX = sep + this.separator.b();
            if (secs >= 10) {
                PanelRenderer.drawNumber(g, this.timeDigits, secs, secX, y, cellW, -1);
            } else if (secs == 0) {
                GameUtils.drawImage(g, this.timeDigits, secX, y, 0, 0, cellW, cellH);
                GameUtils.drawImage(g, this.timeDigits, (secX + cellW) - GameUtils.scaleSize(1), y, 0, 0, cellW, cellH);
            } else {
                int secSrc = cellW * secs;
                GameUtils.drawImage(g, this.timeDigits, secX, y, 0, 0, cellW, cellH);
                GameUtils.drawImage(g, this.timeDigits, (secX + cellW) - GameUtils.scaleSize(1), y, secSrc, 0, cellW, cellH);
            }
        }
    }

    /**
     * Fills the space from below the title bar, plus 44 scaled pixels for the fragment title, down
     * to the bottom bar, in rows 87 scaled pixels high. Two regions are added per row: first the
     * button at scaled (210, 32) with petFrame's size, then the whole card. drawItem draws the
     * button pressed when the recorded sub index is 0.
     */
    private void buildPetList() {
        int top = MessageBox.bgImage.c() + HeroInfo.getTitleHeight() + GameUtils.scaleForDevice(44);
        int bottom = this.screenHeight - getBarHeight();
        int listH = bottom - top;
        ListPanel list = new ListPanel();
        list.setListener(this);
        list.setBounds(GameUtils.scaleForDevice(8), top, this.panelBg.b(), listH);
        list.setItems(this.pets, GameUtils.scaleForDevice(87));
        list.addRegion(GameUtils.scaleForDevice(210), GameUtils.scaleForDevice(32), this.petFrame.b(), this.petFrame.c());
        list.addRegion(0, GameUtils.scaleForDevice(6), this.panelBg.b(), this.panelBg.c());
        list.open();
        this.currentPanel = list;
    }

    /**
     * Looks up each treasure's icon by its level value. It runs after a list message, in onEnter
     * and in onStop.
     */
    private void loadTreasureIcons() {
        if (this.treasures != null) {
            if (!this.treasures.isEmpty()) {
                Iterator it = this.treasures.iterator();
                while (it.hasNext()) {
                    ItemGroup treasure = (ItemGroup) it.next();
                    treasure.icon = this.spriteLoader.getImage(treasure.level);
                }
            }
        }
    }

    /**
     * Calls ResourceDownloader.prepare once for each treasure that holds an icon, then drops the
     * icon. The treasure list itself is kept.
     */
    private void releaseTreasureIcons() {
        if (!this.treasures.isEmpty()) {
            for (ItemGroup treasure : (List<ItemGroup>) this.treasures) {
                if (treasure.icon != null) {
                    ResourceDownloader.prepare();
                    treasure.icon = null;
                }
            }
        }
    }

    /**
     * Releases pet avatars the same way, then empties the list. Mode 1 starts with no pets left
     * from an earlier fragment only because of this.
     */
    private void releasePets() {
        if (!this.pets.isEmpty()) {
            for (PlayerCard pet : (List<PlayerCard>) this.pets) {
                if (pet.avatar != null) {
                    ResourceDownloader.prepare();
                    pet.avatar = null;
                }
            }
            this.pets.clear();
        }
    }

    /**
     * Outside guide 6, a rob first checks the pet power limit and shows a message when power is
     * over it. Otherwise it sends a bag request with (false, 1). Inside the guide it goes straight
     * to the rob request, which message 142 also triggers.
     */
    private void startRob() {
        if (!this.gameState.isRunning(6)) {
            if (this.gameData.isOverCapacity()) {
                this.popup.showMessage("宠物战力超过上限，不能进行夺宝，请重新配置上阵宠物");
            } else {
                this.sendBagRequest(false, 1);
            }
        } else {
            this.sendBattleStart();
        }
    }

    /** Requests the details of the selected treasure. */
    private void sendSelect() {
        PacketWriter w = new PacketWriter();
        w.writeInt(this.opBuy);
        w.writeInt(this.gameData.playerId);
        w.writeInt(this.selectedTreasure.slot);
        this.sendPacket(w, true);
    }

    /**
     * Opcode 57 with the treasure slot. The right action bar sends it when the treasure is
     * protected or has no cooldown, and guide step 7 sends it too.
     */
    private void sendTreasureQuery() {
        PacketWriter w = new PacketWriter();
        w.writeInt(this.opRefine);
        w.writeInt(this.gameData.playerId);
        w.writeInt(this.selectedTreasure.slot);
        this.sendPacket(w, true);
    }

    /** Requests the pets that own the selected fragment. */
    private void sendSlotRequest() {
        PacketWriter w = new PacketWriter();
        w.writeInt(this.opPick);
        w.writeInt(this.gameData.playerId);
        w.writeInt(this.selectedFragment.x);
        this.sendPacket(w, true);
    }

    /** Sends the rob request for the selected fragment against the selected pet. */
    private void sendBattleStart() {
        // This screen is stored in GameConfig.fontManager before opcode 38 goes out with the pet's
        // player id and the fragment id.
        GameConfig.fontManager = this;
        PacketWriter w = new PacketWriter();
        w.writeInt(this.opEquip);
        w.writeInt(this.gameData.playerId);
        w.writeInt(this.selectedPet.playerId);
        w.writeInt(this.selectedFragment.x);
        this.sendPacket(w, true);
    }

    /**
     * A repeat of the current index does nothing. Otherwise the old treasure is reset before the
     * switch, and opcode 36 is then sent for the new one.
     */
    public final void selectTreasure(int index) {
        if (this.selectedTreasureIndex != index) {
            this.selectedTreasure.reset();
            this.selectedTreasureIndex = index;
            this.selectedTreasure = (ItemGroup) this.treasures.get(index);
            this.sendSelect();
        }
    }

    @Override
    public final void onPointerMove(int x, int y) {
        if (!this.inDetail) {
            this.touchState = 0;
            if (this.currentPanel == null || (!this.currentPanel.pressed && !this.currentPanel.scrolling)) {
                this.selectedIndex = this.hitSlot(x, y);
                if (this.selectedIndex >= 0) {
                    this.touchState = 1;
                    this.canvasRenderer.repaint();
                } else {
                    // Hit order in modes 0 and 2 is: arrows, carousel, left action bar, then the
                    // back button in mode 2, or else the right action bar and the fragment slots.
                    // The first element hit wins.
                    switch (this.mode) {
                        case 0:
                        case stateTwo: {
                            // Each arrow uses one half of cornerBtn: the left half at the left
                            // edge, and the right half mirrored at the right edge.
                            int btnW = this.cornerBtn.b() >> 1;
                            int btnH = this.cornerBtn.c();
                            int leftX = GameUtils.scaleForDevice(10);
                            int listY = GameUtils.scaleForDevice(113) + this.lineGap;
                            if (this.hitTest(x, y, leftX, listY, btnW, btnH)) {
                                this.touchState = 7;
                                this.selectedSide = 0;
                                break;
                            }
                            if (this.hitTest(x, y, (this.screenWidth - leftX) - btnW, listY, btnW, btnH)) {
                                this.touchState = 7;
                                this.selectedSide = 1;
                                break;
                            }
                            if (this.currentPanel.hitTest(x, y)) {
                                this.touchState = 2;
                                break;
                            }
                            int barW = this.slotBg.b();
                            int barH = this.slotBg.c();
                            // In mode 0 the left bar sits 10 scaled pixels in and the right bar is
                            // its mirror. In mode 2 the single bar is centered and the mirror test
                            // is never reached.
                            int barX = this.mode == 0 ? GameUtils.scaleSize(10) : (this.screenWidth - barW) >> 1;
                            int barY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42);
                            if (this.hitTest(x, y, barX, barY, barW, barH)) {
                                this.touchState = 3;
                                this.selectedSide = 0;
                                break;
                            }
                            if (this.mode == stateTwo) {
                                if (this.hitTest(x, y, GameUtils.scaleForDevice(8), GameUtils.scaleForDevice(185) + (this.lineGap * 3), this.btnNormal.b(), this.btnNormal.c())) {
                                    this.touchState = 5;
                                }
                                break;
                            }
                            if (this.hitTest(x, y, (this.screenWidth - barX) - barW, barY, barW, barH)) {
                                this.touchState = 3;
                                this.selectedSide = 1;
                                break;
                            }
                            // Every fragment hit box takes the size of the first fragment's image
                            // and is centered on its layout position. Example: 2 fragments use
                            // layout {1, 2}, at (-100, -42) and (100, -42) from the center.
                            if (this.selectedTreasure.slots != null && this.selectedTreasure.slots.length != 0 && this.selectedTreasure.slots[0] != null && this.selectedTreasure.slots[0].image != null) {
                                int cx = this.screenWidth >> 1;
                                int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                                int shellW = this.selectedTreasure.slots[0].image.b();
                                int shellH = this.selectedTreasure.slots[0].image.c();
                                int count = this.selectedTreasure.slots.length;
                                int[] cellIdx = this.slotLayouts[count - 1];
                                for (int si = 0; si < count; si++) {
                                    int cell = cellIdx[si];
                                    int px = GameUtils.scaleForDevice(this.slotDx[cell]);
                                    int py = GameUtils.scaleForDevice(this.slotDy[cell]);
                                    if (this.hitTest(x, y, (px + cx) - (shellW >> 1), (py + cy) - (shellH >> 1), shellW, shellH)) {
                                        this.touchState = 4;
                                        this.selectedSide = si;
                                        // This break leaves only the for loop; the break after the
                                        // loop ends the case.
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case modeSelect: {
                            int backX = GameUtils.scaleForDevice(4);
                            int top = MessageBox.bgImage.c() + HeroInfo.getTitleHeight();
                            int backY = top + GameUtils.scaleForDevice(2);
                            if (this.hitTest(x, y, backX, backY, this.btnNormal.b(), this.btnNormal.c())) {
                                this.touchState = 5;
                                break;
                            }
                            if (this.petSelecting) {
                                // Pet overlay: the rob button is centered 280 scaled pixels below
                                // baseY. PlayerCard.findSlotAt maps the point to a slot index, or
                                // -1 for no slot.
                                int baseY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(340);
                                int btnW = this.petFrame.b();
                                int btnH = this.petFrame.c();
                                int btnX = (this.screenWidth - btnW) >> 1;
                                int btnY = baseY + GameUtils.scaleForDevice(280);
                                if (this.hitTest(x, y, btnX, btnY, btnW, btnH)) {
                                    this.touchState = 3;
                                    this.selectedSide = 0;
                                    break;
                                }
                                this.selectedSide = PlayerCard.findSlotAt(x, y, baseY);
                                if (this.selectedSide != -1) {
                                    this.touchState = 6;
                                }
                                break;
                            }
                            // A list press also records the row and its sub-region, so drawItem
                            // can draw that row's button pressed.
                            if (this.currentPanel.hitTest(x, y)) {
                                this.touchState = 2;
                                this.selectedSide = this.currentPanel.selectedIndex;
                                this.pressedRow = this.currentPanel.selectedSub;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // pressed is set only for these elements; a tab press repaints without it.
                    if (this.touchState != 0) {
                        this.pressed = true;
                        this.canvasRenderer.repaint();
                    }
                }
            }
        }
    }

    @Override
    public final void onPointerDrag(int x, int y, int dx, int dy) {
        this.pressed = false;
        if (this.inDetail) {
            this.detailView.close();
            this.detailView = null;
            this.inDetail = false;
            this.onEnter();
            return;
        }
        if (this.touchState == 0) {
            return;
        }
        if (this.touchState == 1) {
            // A tab opens only when the point is on the same tab that was pressed.
            if (this.hitSlot(x, y) == this.selectedIndex) {
                this.openTab(this.selectedIndex);
                return;
            }
            return;
        }
        switch (this.mode) {
            case 0:
            case stateTwo: {
                if (this.touchState == 7) {
                    int btnW = this.cornerBtn.b() >> 1;
                    int btnH = this.cornerBtn.c();
                    int leftX = GameUtils.scaleForDevice(10);
                    int listY = GameUtils.scaleForDevice(113) + this.lineGap;
                    int bx = this.selectedSide == 1 ? (this.screenWidth - leftX) - btnW : leftX;
                    // The left arrow is selectedSide 0, and clampPosition receives true for it.
                    if (this.hitTest(x, y, bx, listY, btnW, btnH)) {
                        ((ScrollList) this.currentPanel).clampPosition(this.selectedSide == 0);
                        return;
                    }
                    return;
                } else if (this.touchState == 2) {
                    this.currentPanel.onPointerDrag(x, y, dx, dy);
                    return;
                } else if (this.touchState == 4) {
                    int cx = this.screenWidth >> 1;
                    int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                    int shellW = this.selectedTreasure.slots[0].image.b();
                    int shellH = this.selectedTreasure.slots[0].image.c();
                    int[] cellIdx = this.slotLayouts[this.selectedTreasure.slots.length - 1];
                    int cell = cellIdx[this.selectedSide];
                    int px = GameUtils.scaleForDevice(this.slotDx[cell]);
                    int py = GameUtils.scaleForDevice(this.slotDy[cell]);
                    if (this.hitTest(x, y, (cx + px) - (shellW >> 1), (py + cy) - (shellH >> 1), shellW, shellH)) {
                        // Opens mode 1 for this fragment: the treasure is reset, any pet overlay
                        // is dropped, a new pet list replaces the carousel, and opcode 37 is sent
                        // with the fragment id.
                        this.selectedFragment = this.selectedTreasure.slots[this.selectedSide];
                        this.selectedTreasure.reset();
                        this.petSelecting = false;
                        this.mode = stateOne;
                        this.buildPetList();
                        this.sendSlotRequest();
                        return;
                    }
                    return;
                } else if (this.touchState == 5) {
                    int backX = GameUtils.scaleForDevice(8);
                    int backY = GameUtils.scaleForDevice(185) + (this.lineGap * 3);
                    if (this.hitTest(x, y, backX, backY, this.btnNormal.b(), this.btnNormal.c())) {
                        // The mode 2 back button pops this screen and calls onEnter on
                        // GameConfig.uiManager.
                        GameLoader.popScreen();
                        GameConfig.uiManager.onEnter();
                        return;
                    }
                    return;
                } else if (this.touchState == 3) {
                    int barW = this.slotBg.b();
                    int barH = this.slotBg.c();
                    int baseY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42);
                    int barX = this.mode == 0 ? GameUtils.scaleForDevice(10) : (this.screenWidth - barW) >> 1;
                    int rightX = (this.screenWidth - barX) - barW;
                    int bx = this.selectedSide == 1 ? rightX : barX;
                    if (this.hitTest(x, y, bx, baseY, barW, barH)) {
                        // Left bar: protection needs at least one fragment with a count above 0
                        // and no protection already running. Mode 2 then asks to confirm using
                        // selectedItem; mode 0 opens an ItemBagScreen targeting this treasure.
                        if (this.selectedSide == 0) {
                            boolean anyFragment = false;
                            int si = 0;
                            while (true) {
                                if (si >= this.selectedTreasure.slots.length) {
                                    break;
                                }
                                if (this.selectedTreasure.slots[si].flag > 0) {
                                    anyFragment = true;
                                    break;
                                }
                                si++;
                            }
                            if (!anyFragment) {
                                this.popup.showToast("没有灵宝碎片，无需进行保护");
                                return;
                            } else if (this.selectedTreasure.protectTicks > 0) {
                                this.popup.showToast("当前灵宝已处于保护中");
                                return;
                            } else if (this.mode == stateTwo) {
                                this.popup.showConfirm("是否确定对{" + this.selectedTreasure.name + "}使用{" + this.selectedItem.name + "}？");
                                this.confirmType = stateTwo;
                                return;
                            } else {
                                ItemBagScreen layer = new ItemBagScreen((byte) 0);
                                layer.setTarget(this.selectedTreasure);
                                GameLoader.pushScreen(layer);
                                return;
                            }
                        } else if (!this.selectedTreasure.protectedFlag && this.selectedTreasure.cooldown > 0) {
                            PacketWriter w = new PacketWriter();
                            w.writeInt(this.opUnuse);
                            w.writeInt(this.gameData.playerId);
                            w.writeInt(this.selectedTreasure.slot);
                            this.sendPacket(w, true);
                            return;
                        } else {
                            this.sendTreasureQuery();
                            return;
                        }
                    }
                    return;
                } else {
                    return;
                }
            }
            case modeSelect: {
                // Mode 1 back button: with the pet overlay open, it only closes the overlay and
                // releases that pet's images. Otherwise the list panel is closed.
                if (this.touchState == 5) {
                    int backX = GameUtils.scaleForDevice(4);
                    int top = MessageBox.bgImage.c() + HeroInfo.getTitleHeight();
                    int backY = top + GameUtils.scaleForDevice(2);
                    if (this.hitTest(x, y, backX, backY, this.btnNormal.b(), this.btnNormal.c())) {
                        if (this.petSelecting) {
                            this.selectedPet.releaseImages();
                            this.selectedPet = null;
                            this.petSelecting = false;
                            return;
                        }
                        this.currentPanel.close();
                        return;
                    }
                    return;
                } else if (this.petSelecting) {
                    int y0 = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(340);
                    if (this.touchState == 3) {
                        int btnW = this.petFrame.b();
                        int btnH = this.petFrame.c();
                        int btnX = (this.screenWidth - btnW) >> 1;
                        int btnY = y0 + GameUtils.scaleForDevice(280);
                        if (this.hitTest(x, y, btnX, btnY, btnW, btnH)) {
                            this.startRob();
                            return;
                        }
                        return;
                    }
                    // A slot tap counts only if the point lands on the slot recorded at press. A
                    // null slot opens nothing.
                    int slot = PlayerCard.findSlotAt(x, y, y0);
                    if (this.selectedSide == slot) {
                        this.detailView = this.selectedPet.slots[this.selectedSide];
                        if (this.detailView != null) {
                            this.detailView.open();
                            this.inDetail = true;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (this.touchState != 2) {
                    return;
                } else {
                    this.currentPanel.onPointerDrag(x, y, dx, dy);
                    return;
                }
            }
            default:
        }
    }

    @Override
    public final void onItemTapped(PlayerCard pet, int index, int button) {
        this.selectedPet = pet;
        if (button == 1) {
            if (!this.gameState.isRunning(6)) {
                this.selectedPet.sendLeave();
            }
        } else {
            this.startRob();
        }
    }

    @Override
    public final void render(h g) {
        if (this.inDetail) {
            this.detailView.paint(g);
            return;
        }
        GameUtils.setClipAndSize(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        this.gameData.draw(g);
        switch (this.mode) {
            case 0:
            case stateTwo: {
                int topY = MessageBox.bgImage.c() + HeroInfo.getTitleHeight();
                int bottomY = this.screenHeight - this.getBarHeight();
                int usableH = bottomY - topY;
                this.panelRenderer.drawFrameWithFlag(g, topY, usableH, 0, true);
                this.panelRenderer.drawFrame(g, topY, usableH);
                int btnW = this.cornerBtn.b() >> 1;
                int btnH = this.cornerBtn.c();
                // The bob offset moves both arrows toward or away from the center together, since
                // the right arrow is placed from bobX.
                int bobX = GameUtils.scaleForDevice(10) + GameUtils.scaleForDevice(this.bobOffsets[this.shimmerIndex]);
                int arrowY = GameUtils.scaleForDevice(113) + this.lineGap;
                GameUtils.drawImage(g, this.cornerBtn, bobX, arrowY, 0, 0, btnW, btnH);
                GameUtils.drawImage(g, this.cornerBtn, (this.screenWidth - btnW) - bobX, arrowY, btnW, 0, btnW, btnH);
                this.shimmerIndex++;
                if (this.shimmerIndex >= this.bobOffsets.length) {
                    this.shimmerIndex = 0;
                }
                // The carousel is hidden when empty, and also at guide 6 step 0, where
                // renderOverlay paints it instead.
                boolean carouselHidden = this.currentPanel.isEmpty();
                boolean lockedNow = this.gameState.isRunning(6) && this.gameState.stepIndex == 0;
                if (!carouselHidden && !lockedNow) {
                    this.currentPanel.paint(g);
                }

                // barFrame is stretched to panelW by drawing its left part and its right part.
                // Example: panelW 238 gives halfW 123, so the two parts overlap by 8 pixels.
                int panelW = GameUtils.scaleForDevice(238);
                int panelX = (this.screenWidth - panelW) >> 1;
                int panelY = GameUtils.scaleForDevice(160) + (this.lineGap << 1);
                int halfW = (panelW >> 1) + 4;
                int panelH = this.barFrame.c();
                GameUtils.drawImage(g, this.barFrame, panelX, panelY, 0, 0, halfW, panelH);
                GameUtils.drawImage(g, this.barFrame, (panelX + panelW) - halfW, panelY, this.barFrame.b() - halfW, 0, halfW, panelH);

                if (this.selectedTreasure != null) {
                    g.a(16771503);
                    String desc = this.selectedTreasure.description;
                    int descX = (this.screenWidth - TextRenderer.textWidth(g, this.selectedTreasure.description)) >> 1;
                    TextRenderer.drawText(g, desc, descX, GameUtils.scaleForDevice(3) + panelY);

                    int cx = this.screenWidth >> 1;
                    int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                    g.a(this.glow, cx, cy, 3);
                    g.a(this.shadow, cx, cy, 3);
                    g.a(this.selectedTreasure.icon, cx, cy, 3);

                    g.a(16771503);
                    String tname = this.selectedTreasure.name;
                    int nameX = (this.screenWidth - TextRenderer.textWidth(g, this.selectedTreasure.name)) >> 1;
                    TextRenderer.drawText(g, tname, nameX, (this.selectedTreasure.icon.c() >> 1) + cy);
                    // Each fragment shows frameBg, its own image, an empty mark when its count is
                    // 0, and its count as "x" followed by the number.
                    if (this.selectedTreasure.slots != null && this.selectedTreasure.slots.length != 0) {
                        int count = this.selectedTreasure.slots.length;
                        int[] shellCells = this.slotLayouts[count - 1];
                        for (int i2 = 0; i2 < count; i2++) {
                            ImageSlot shell = this.selectedTreasure.slots[i2];
                            int cell = shellCells[i2];
                            int left = cx + GameUtils.scaleForDevice(this.slotDx[cell]);
                            int top = cy + GameUtils.scaleForDevice(this.slotDy[cell]);
                            g.a(this.frameBg, left - (shell.image.b() >> 1), top - (shell.image.c() >> 1), 0);
                            g.a(shell.image, left, top, 3);
                            if (shell.flag == 0) {
                                g.a(this.emptyMark, left, top, 3);
                            }
                            this.textRenderer.drawOutlinedText(g, "x" + shell.flag, left - GameUtils.scaleSize(24), top + GameUtils.scaleSize(10), 16777215, 0);
                        }
                    }
                }
                if (this.selectedTreasure != null) {
                    int barW = this.slotBg.b();
                    this.slotBg.c();
                    int barX = this.mode == 0 ? GameUtils.scaleForDevice(10) : (this.screenWidth - barW) >> 1;
                    int barY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42);
                    int labelW = this.timerDigits.b();
                    int textW = this.numberSheet.b();
                    // labelH picks one of the five timerDigits rows; the row index chooses which
                    // label is drawn.
                    int labelH = this.timerDigits.c() / 5;
                    int rowY = barY + GameUtils.scaleForDevice(5);
                    boolean barPressed = this.pressed && this.touchState == 3;
                    g.a(barPressed && this.selectedSide == 0 ? this.slotBgSelected : this.slotBg, barX, barY, 0);
                    // Left bar: label row 2 when no protection runs, otherwise row 0 followed by
                    // the protection countdown.
                    if (this.selectedTreasure.protectTicks == 0) {
                        GameUtils.drawImage(g, this.timerDigits, barX + ((barW - textW) >> 1), rowY, 0, labelH * 2, labelW, labelH);
                    } else {
                        GameUtils.drawImage(g, this.timerDigits, barX + GameUtils.scaleForDevice(8), rowY, 0, 0, labelW, labelH);
                        this.drawCountdown(g, GameUtils.scaleForDevice(70) + barX, rowY, this.selectedTreasure.protectTicks);
                    }
                    // Mode 2 shows the back button where the right bar would be.
                    if (this.mode == stateTwo) {
                        boolean bottomPressed = this.pressed && this.touchState == 5;
                        j bgBottom = bottomPressed ? this.btnPressed : this.btnNormal;
                        g.a(bgBottom, GameUtils.scaleForDevice(8), GameUtils.scaleForDevice(185) + (this.lineGap * 3), 0);
                        break;
                    }
                    // At guide step 7 the right bar is left to renderOverlay.
                    if (this.gameState.isRunning(6) && this.gameState.stepIndex == 7) {
                        break;
                    }
                    int rightX = (this.screenWidth - barX) - barW;
                    g.a(barPressed && this.selectedSide == 1 ? this.slotBgSelected : this.slotBg, rightX, barY, 0);
                    // Right bar: numberSheet row 16 plus sparkle while protected, label row 3 when
                    // cooldown is 0, otherwise row 1 followed by the cooldown countdown.
                    if (this.selectedTreasure.protectedFlag) {
                        int rowH = this.numberSheet.c() / 25;
                        GameUtils.drawImage(g, this.numberSheet, rightX + ((barW - textW) >> 1), rowY, 0, rowH * 16, labelW, rowH);
                        this.sparkle.drawAt(g, (rightX + barW) - GameUtils.scaleSize(6), GameUtils.scaleSize(20) + barY);
                        break;
                    }
                    if (this.selectedTreasure.cooldown == 0) {
                        GameUtils.drawImage(g, this.timerDigits, rightX + ((barW - textW) >> 1), rowY, 0, labelH * 3, labelW, labelH);
                        break;
                    }
                    GameUtils.drawImage(g, this.timerDigits, rightX + GameUtils.scaleForDevice(8), rowY, 0, labelH, labelW, labelH);
                    this.drawCountdown(g, GameUtils.scaleForDevice(70) + rightX, rowY, this.selectedTreasure.cooldown);
                }
                break;
            }
            case modeSelect: {
                int topY = MessageBox.bgImage.c() + HeroInfo.getTitleHeight();
                int bottomY = this.screenHeight - this.getBarHeight();
                int usableH = bottomY - topY;
                int hudSafeY = topY + GameUtils.scaleForDevice(35);
                this.panelRenderer.drawFrameWithFlag(g, topY, usableH, hudSafeY, true);
                // The no-owner notice appears only when GameLoader.busy is false. Message 44
                // clears busy before it adds pets.
                if (this.currentPanel.isEmpty() && !GameLoader.busy) {
                    int barW = this.barFrame.b();
                    int barH = this.barFrame.c();
                    int panelW = GameUtils.scaleForDevice(160);
                    int panelX = (this.screenWidth - panelW) >> 1;
                    int panelY = GameUtils.scaleForDevice(200);
                    GameUtils.drawImage(g, this.barFrame, panelX, panelY, 0, 0, (panelW >> 1) + 4, barH);
                    GameUtils.drawImage(g, this.barFrame, panelX + (panelW >> 1), panelY, barW - (panelW >> 1), 0, panelW >> 1, barH);
                    g.a(16772271);
                    String nobody = "目前没有玩家拥有该碎片";
                    int nobodyX = (this.screenWidth - TextRenderer.textWidth(g, nobody)) >> 1;
                    TextRenderer.drawText(g, nobody, nobodyX, GameUtils.scaleForDevice(4) + panelY);
                } else {
                    this.currentPanel.paint(g);
                }
                this.panelRenderer.drawFrameWithTitle(g, topY, usableH, hudSafeY);
                int barW = this.barFrame.b();
                int barH = this.barFrame.c();
                int panelW = GameUtils.scaleForDevice(150);
                int panelX = (this.screenWidth - panelW) >> 1;
                int titleX = GameUtils.scaleForDevice(10) + panelX;
                int titleY = hudSafeY - barH - GameUtils.scaleForDevice(1);
                GameUtils.drawImage(g, this.barFrame, titleX, titleY, 0, 0, (panelW >> 1) + 4, barH);
                GameUtils.drawImage(g, this.barFrame, titleX + (panelW >> 1), titleY, barW - (panelW >> 1), 0, panelW >> 1, barH);
                g.a(16710357);
                String ftName = this.selectedFragment.text;
                int ftX = (this.screenWidth - TextRenderer.textWidth(g, this.selectedFragment.text)) >> 1;
                TextRenderer.drawText(g, ftName, ftX, GameUtils.scaleForDevice(4) + titleY);
                // Pet overlay: g.a is called with GameConfig.checksumKey over the area between the
                // message box and the bottom bar, then the pet and the rob button are drawn on
                // top.
                if (this.petSelecting) {
                    int backY = MessageBox.bgImage.c();
                    int grayH = (this.screenHeight - this.getBarHeight()) - backY;
                    g.a(GameConfig.checksumKey, 0, backY, this.screenWidth, grayH);
                    int baseY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(340);
                    this.selectedPet.draw(g, baseY);
                    j btn = (this.pressed && this.touchState == 3) ? this.petFrameSel : this.petFrame;
                    int btnX = (this.screenWidth - btn.b()) >> 1;
                    int btnY = baseY + GameUtils.scaleForDevice(280);
                    int txW = this.numberSheet.b();
                    int txH = this.numberSheet.c() / 25;
                    g.a(btn, btnX, btnY, 0);
                    GameUtils.drawImage(g, this.numberSheet, btnX + ((this.petFrame.b() - txW) >> 1), btnY + GameUtils.scaleForDevice(2), 0, txH * 3, txW, txH);
                }
                j bgBack = (this.pressed && this.touchState == 5) ? this.btnPressed : this.btnNormal;
                g.a(bgBack, GameUtils.scaleForDevice(4), topY + GameUtils.scaleForDevice(2), 0);
                break;
            }
            default:
                break;
        }
        this.drawBottomBar(g);
    }

    @Override
    public final void drawItem(h g, PlayerCard pet, int idx, int x, int y) {
        g.a(this.panelBg, x, y, 0);
        g.a(this.panelDeco, x, y, 0);
        g.a(pet.avatar, GameUtils.scaleForDevice(6) + x, GameUtils.scaleForDevice(4) + y, 0);
        int nameX = ((this.panelBg.b() + x) - this.nameTag.b()) - GameUtils.scaleForDevice(4);
        int nameY = GameUtils.scaleForDevice(11) + y;
        g.a(this.nameTag, nameX, nameY, 0);
        g.a(16774591);
        int tx = GameUtils.scaleForDevice(9) + nameX;
        int ty = nameY + GameUtils.scaleForDevice(2);
        g.a(16580495);
        TextRenderer.drawText(g, pet.playerName, tx, ty);
        // The level text starts six units of g.k().b to the right of the name.
        int lvX = tx + g.k().b * 6;
        TextRenderer.drawText(g, "Lv:" + (pet.level + 1), lvX, ty);
        int halfW = GameUtils.scaleForDevice(120) >> 1;
        int ebW = this.expBar.b();
        int ebH = this.expBar.c();
        int ebX = nameX + GameUtils.scaleForDevice(6);
        int exY = y + GameUtils.scaleForDevice(38);
        // expBar is stretched to 120 scaled pixels, using the same two-part drawing as barFrame.
        GameUtils.drawImage(g, this.expBar, ebX, exY, 0, 0, halfW + 4, ebH);
        GameUtils.drawImage(g, this.expBar, ebX + halfW, exY, ebW - halfW, 0, halfW, ebH);
        g.a(15637836);
        int powX = GameUtils.scaleForDevice(6) + ebX;
        int powY = GameUtils.scaleForDevice(3) + exY;
        TextRenderer.drawText(g, "战斗力：" + pet.power, powX, powY);
        int slotX = x + GameUtils.scaleSize(215);
        int slotY = y + GameUtils.scaleSize(32);
        int txW = this.numberSheet.b();
        int txH = this.numberSheet.c() / 25;
        j btn = this.petFrame;
        if (this.gameState.isRunning(6)) {
            // blink the button while the guide is running
            if (this.animFrame >= 7) {
                btn = this.rareFrame;
            }
            ++this.animFrame;
            if (this.animFrame >= 10) {
                this.animFrame = 0;
            }
        }
        // The button looks pressed only if the press landed on this row's sub-region 0 and no pet
        // overlay is open.
        boolean pressedNow = this.pressed && !this.petSelecting && this.touchState == 2 && this.selectedSide == idx && this.pressedRow == 0;
        g.a(pressedNow ? this.petFrameSel : btn, slotX, slotY, 0);
        GameUtils.drawImage(g, this.numberSheet, slotX + ((this.petFrame.b() - txW) >> 1), slotY + GameUtils.scaleForDevice(2), 0, txH * 3, txW, txH);
    }

    /**
     * Draws one carousel cell: frame and icon, then either the guide step 0 blink or the
     * incomplete mark and selection ring. At guide step 0 every card gets the ring while
     * SpriteEffect.frameCounter is 6 or more; otherwise only the card at selectedTreasureIndex
     * gets it.
     */
    public final void drawTreasureCard(h g, ItemGroup t, int idx, int x, int y) {
        boolean glowing = true;
        int cellX = GameUtils.scaleSize(2) + x;
        int cellY = GameUtils.scaleSize(3) + this.lineGap + y;
        g.a(this.frameBg, cellX, cellY, 0);
        g.a(t.icon, cellX, cellY, 0);
        if (this.gameState.isRunning(6) && this.gameState.stepIndex == 0) {
            if (SpriteEffect.frameCounter < 6) {
                glowing = false;
            }
        } else {
            if (!t.complete) {
                g.a(this.emptyMark, GameUtils.scaleSize(4) + cellX, GameUtils.scaleSize(4) + cellY, 0);
            }
            if (idx != this.selectedTreasureIndex) {
                glowing = false;
            }
        }
        if (glowing) {
            g.a(this.selectRing, cellX - GameUtils.scaleSize(10), cellY - GameUtils.scaleSize(10), 0);
        }
        if (t.protectedFlag) {
            this.sparkle.drawAt(g, (this.frameBg.b() + cellX) - GameUtils.scaleSize(12), GameUtils.scaleSize(24) + cellY);
        }
    }

    @Override
    public final void onResult(boolean ok) {
        if (this.confirmType == 1) {
            if (ok) {
                PacketWriter w = new PacketWriter();
                w.writeInt(this.opRelease);
                w.writeInt(this.gameData.playerId);
                w.writeInt(this.selectedTreasure.slot);
                this.sendPacket(w, true);
            } else {
                this.popup.showConfirm(this.noticeText);
            }
        } else if (this.confirmType == stateTwo && ok) {
            this.selectedItem.sendSell(this.selectedTreasure);
            GameLoader.popScreen();
            GameConfig.uiManager.onEnter();
        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader p, byte[] pkt, int messageCode) {
        boolean handled = false;
        if (super.handleMessage(p, pkt, messageCode)) {
            handled = true;
        } else {
            switch (messageCode) {
                // Rebuilds the list and the id map from a short count, then selects
                // selectedTreasureIndex again and sends opcode 36. The new list must hold more
                // entries than that index.
                case opList: {
                    this.releaseTreasureIcons();
                    this.treasures.clear();
                    this.treasureById.clear();
                    int n = p.readShort();
                    for (int i = 0; i < n; i++) {
                        ItemGroup tr = new ItemGroup();
                        tr.read(p);
                        this.treasures.add(tr);
                        this.treasureById.put(tr.slot, tr);
                    }
                    this.loadTreasureIcons();
                    this.currentPanel.sendUse(this.treasures.size());
                    // Only the reference changes here; the treasure is not reset, because every
                    // ItemGroup in the list was just created.
                    this.selectedTreasure = (ItemGroup) this.treasures.get(this.selectedTreasureIndex);
                    this.sendSelect();
                    handled = true;
                    break;
                }
                // Fills the selected treasure's fragments and moves guide 6 on. A complete
                // treasure locks the guide and jumps to step 6, and an incomplete one advances it.
                // When the guide is suspended or locked, it is finished instead.
                case opSelectItem42: {
                    if (this.selectedTreasure.slots != null) {
                        this.selectedTreasure.reset();
                    }
                    this.selectedTreasure.readSlots(p);
                    GameLoader.busy = false;
                    if (!this.gameState.suspended && this.gameState.unlocked[6]) {
                        if (this.selectedTreasure.complete) {
                            this.gameState.unlocked[6] = false;
                            this.gameState.jumpToStep(6, 6);
                        } else {
                            this.gameState.advance(6);
                        }
                    } else {
                        this.gameState.finish(6);
                    }
                    handled = true;
                    break;
                }
                case opDetail44: {
                    GameLoader.busy = false;
                    // Pets are appended to the list; it is emptied only by releasePets, called
                    // from isReady and onResume.
                    int n = p.readInt();
                    // Each pet's avatar is loaded as it is read, by its levelBase value.
                    for (int i = 0; i < n; i++) {
                        PlayerCard pc = new PlayerCard();
                        pc.readSummary(p);
                        pc.avatar = this.spriteLoader.getImage(pc.levelBase);
                        this.pets.add(pc);
                    }
                    this.currentPanel.sendUse(this.pets.size());
                    this.gameState.finish(6);
                    handled = true;
                    break;
                }
                case opTip45: {
                    // A BattleResultScreen is stored in GameConfig.soundManager and given the
                    // flag, the fragment and the pet's name.
                    this.serverFlag = p.readBoolean();
                    (GameConfig.soundManager = new BattleResultScreen(3)).setupResult(this.serverFlag, this.selectedFragment, this.selectedPet.playerName);
                    handled = true;
                    break;
                }
                // Reads the selected pet's slots and loads their images, then turns on the pet
                // overlay.
                case 54: {
                    this.selectedPet.readSlots(p);
                    this.selectedPet.loadImages();
                    this.petSelecting = true;
                    handled = true;
                    break;
                }
                // Reply for one treasure, found by id. Code 2 shows the message. Code 4 reads a
                // goods item into ItemManager, ends protection and lowers every fragment count by
                // one. Example: counts {1, 3} become {0, 2}, so complete turns false.
                case 64: {
                    int itemId = p.readInt();
                    ItemGroup tr = (ItemGroup) this.treasureById.get(itemId);
                    int code = p.readInt();
                    String msg = p.readString();
                    if (tr != null) {
                        switch (code) {
                            case stateTwo: {
                                this.popup.showMessage(msg);
                                break;
                            }
                            case 4: {
                                p.readInt();
                                GoodsItem eggshell = new GoodsItem();
                                eggshell.read(p);
                                ItemManager.getInstance().add(eggshell);
                                tr.protectedFlag = false;
                                tr.complete = true;

                                for (int i2 = 0; i2 < tr.slots.length; ++i2) {
                                    --tr.slots[i2].flag;
                                    if (tr.slots[i2].flag <= 0) {
                                        tr.complete = false;
                                    }
                                }
                                this.popup.showMessage(msg);
                                // Code 4 also turns off the unlock flag of guide 6 and the
                                // manager's active flag.
                                this.gameState.unlocked[6] = false;
                                this.gameState.active = false;
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    GameLoader.busy = false;
                    handled = true;
                    break;
                }
                // On success the text opens confirmType 1, and accepting it sends opcode 111.
                case 139: {
                    GameLoader.busy = false;
                    boolean success = p.readBoolean();
                    if (success) {
                        this.noticeText = p.readString();
                        this.popup.showConfirm(this.noticeText);
                        this.confirmType = 1;
                    } else {
                        this.popup.showMessage(p.readString());
                    }
                    handled = true;
                    break;
                }
                case 140: {
                    if (p.readBoolean()) {
                        // The int is XORed with HeroInfo.xorKey before it is stored. busy stays
                        // set on this path.
                        this.gameData.statusB = p.readInt() ^ HeroInfo.xorKey;
                    } else {
                        this.popup.showMessage(p.readString());
                        GameLoader.busy = false;
                    }
                    handled = true;
                    break;
                }
                case 142: {
                    // Sends the rob request again with the current pet and fragment.
                    this.sendBattleStart();
                    handled = true;
                    break;
                }
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public final boolean isReady() {
        this.mode = 0;
        this.releasePets();
        this.buildTreasureList();
        this.sendSelect();
        return false;
    }

    @Override
    public final void onEnter() {
        this.panelRenderer.loadImages();
        this.panelBg = this.spriteLoader.getImage(2090);
        this.panelDeco = this.spriteLoader.getImage(2996);
        this.nameTag = this.spriteLoader.getImage(2947);
        this.expBar = this.spriteLoader.getImage(2999);
        this.barFrame = this.spriteLoader.getImage(2994);
        this.glow = this.spriteLoader.getImage(2901);
        this.slotBg = this.spriteLoader.getImage(2433);
        this.slotBgSelected = this.spriteLoader.getImage(2434);
        this.frameBg = this.spriteLoader.getImage(2111);
        this.selectRing = this.spriteLoader.getImage(2118);
        this.emptyMark = this.spriteLoader.getImage(2116);
        this.shadow = this.spriteLoader.getImage(2094);
        this.cornerBtn = this.spriteLoader.getImage(2131);
        this.petFrame = this.spriteLoader.getImage(2125);
        this.petFrameSel = this.spriteLoader.getImage(2440);
        this.btnNormal = this.spriteLoader.getImage(2132);
        this.btnPressed = this.spriteLoader.getImage(2442);
        this.numberSheet = this.spriteLoader.getImage(2001);
        this.timerDigits = this.spriteLoader.getImage(2022);
        this.separator = this.spriteLoader.getImage(2023);
        this.timeDigits = this.spriteLoader.getImage(2024);
        this.rareFrame = this.spriteLoader.getImage(2430);
        this.sparkle = new AnimationPlayer(2426, 2427, 0);
        // Treasure icons, fragment images and pet images are loaded again as well, since
        // onResume releases them.
        this.loadTreasureIcons();
        // Fragment images are looked up by each fragment's x value.
        if (this.selectedTreasure != null && this.selectedTreasure.slots != null && this.selectedTreasure.slots.length != 0) {
            ImageSlot[] slots = this.selectedTreasure.slots;
            int count = slots.length;
            for (int si = 0; si < count; ++si) {
                ImageSlot slot = slots[si];
                slot.image = this.spriteLoader.getImage(slot.x);
            }
        }
        if (this.pets != null && !this.pets.isEmpty()) {
            for (PlayerCard pet : (List<PlayerCard>) this.pets) {
                pet.avatar = this.spriteLoader.getImage(pet.levelBase);
            }
        }
    }

    /** Draws the highlighted element of the current guide step. */
    @Override
    public final void renderOverlay(h g) {
        switch (this.gameState.stepIndex) {
            case 0: {
                // Step 0 paints the carousel that render hides at this step.
                this.currentPanel.paint(g);
                break;
            }
            case stateTwo: {
                // Step 2 pulses the last fragment at layout cell 4, which is where the 3-, 4- and
                // 5-fragment layouts place it. The scale is 1.0 or 1.1, chosen by
                // SpriteEffect.frameCounter.
                ImageSlot selected = this.selectedTreasure.slots[this.selectedTreasure.slots.length - 1];
                int cx = this.screenWidth >> 1;
                int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                int slotX = cx + GameUtils.scaleForDevice(this.slotDx[4]);
                int slotY = cy + GameUtils.scaleForDevice(this.slotDy[4]);
                float p = SpriteEffect.frameCounter < 6 ? 1.0f : 1.1f;
                g.b(selected.image, slotX, slotY, 3, p);
                g.b(this.emptyMark, slotX, slotY, 3, p);
                break;
            }
            case 7: {
                int barW = this.slotBg.b();
                // Step 7 redraws the mode 0 right action bar at scale 1.0 or 1.1, with the same
                // labels as render.
                int barX = (this.screenWidth - GameUtils.scaleForDevice(10)) - barW;
                int barY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42);
                float p = SpriteEffect.frameCounter < 6 ? 1.0f : 1.1f;
                g.b(this.slotBg, barX + (barW >> 1), barY + (this.slotBg.c() >> 1), 3, p);
                int labelW = this.timerDigits.b();
                int textW = this.numberSheet.b();
                int yOff = this.timerDigits.c() / 5;
                int rowY = barY + GameUtils.scaleForDevice(5);
                if (this.selectedTreasure.protectedFlag) {
                    int rowH = this.numberSheet.c() / 25;
                    GameUtils.drawImage(g, this.numberSheet, barX + ((barW - textW) >> 1), rowY, 0, rowH * 16, labelW, rowH);
                } else if (this.selectedTreasure.cooldown == 0) {
                    GameUtils.drawImage(g, this.timerDigits, barX + ((barW - textW) >> 1), rowY, 0, yOff * 3, labelW, yOff);
                } else {
                    GameUtils.drawImage(g, this.timerDigits, barX + GameUtils.scaleForDevice(8), rowY, 0, yOff, labelW, yOff);
                    this.drawCountdown(g, GameUtils.scaleForDevice(70) + barX, rowY, this.selectedTreasure.cooldown);
                }
                break;
            }
            case 11: {
                // Frame 1 of the six in titleImage is drawn at slotOffsets[1], enlarged by 1.05 once
                // SpriteEffect.frameCounter reaches 6.
                j arrow = titleImage;
                // titleImage holds six frames side by side. Frame 1 is drawn at slotOffsets[1],
                // enlarged by 1.05 and centered once SpriteEffect.frameCounter reaches 6.
                int frameW = arrow.b() / 6;
                int frameH = arrow.c();
                int x = GameUtils.scaleForDevice(this.slotOffsets[1]);
                int y = this.screenHeight - GameUtils.scaleForDevice(2);
                if (SpriteEffect.frameCounter < 6) {
                    GameUtils.drawImage(g, arrow, x, y - frameH, frameW * 1, 0, frameW, frameH);
                } else {
                    GameUtils.drawImageScaled(g, arrow, x + (frameW >> 1), y - (frameH >> 1), frameW * 1, 0, frameW, frameH, 1.05f);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Pointer press while a guide step is running. */
    @Override
    public final boolean onTapDown(int x, int y) {
        // Step 0 swallows every press. Step 2 accepts only the highlighted fragment, step 7 only
        // the right bar and step 11 only tab 2. Each returns true on a hit and false otherwise.
        switch (this.gameState.stepIndex) {
            case 0: {
                return true;
            }
            case stateTwo: {
                int cx = this.screenWidth >> 1;
                int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                int shellW = this.selectedTreasure.slots[0].image.b();
                int shellH = this.selectedTreasure.slots[0].image.c();
                int px = GameUtils.scaleForDevice(this.slotDx[4]);
                int py = GameUtils.scaleForDevice(this.slotDy[4]);
                if (this.hitTest(x, y, (cx + px) - (shellW >> 1), (py + cy) - (shellH >> 1), shellW, shellH)) {
                    this.touchState = 4;
                    // selectedSide is set to the last fragment, and onTapUp reads it, so the press
                    // must come before the release.
                    this.selectedSide = this.selectedTreasure.slots.length - 1;
                    return true;
                }
                break;
            }
            case 7: {
                int barW = this.slotBg.b();
                int barH = this.slotBg.c();
                int barX = (this.screenWidth - GameUtils.scaleForDevice(10)) - barW;
                int barY = (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42);
                if (this.hitTest(x, y, barX, barY, barW, barH)) {
                    this.touchState = 3;
                    this.selectedSide = 1;
                    this.pressed = true;
                    return true;
                }
                break;
            }
            case 11: {
                this.selectedIndex = this.hitSlot(x, y);
                if (this.selectedIndex == 2) {
                    this.canvasRenderer.repaint();
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean onDragRegion(int x, int y, int x2, int y2) {
        boolean handled = false;
        this.pressed = false;
        // Only a list press is passed on as a drag, and never while a detail card or the pet
        // overlay is open.
        if (!this.inDetail && !this.petSelecting && this.currentPanel != null) {
            switch (this.touchState) {
                case 2: {
                    // Only the end point x2, y2 is passed to the list.
                    this.currentPanel.drag(x2, y2);
                    handled = true;
                    break;
                }
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public final void onResume() {
        this.panelRenderer.releaseImages();
        // one release per image below
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        this.panelBg = null;
        this.panelDeco = null;
        this.nameTag = null;
        this.expBar = null;
        this.barFrame = null;
        this.glow = null;
        this.slotBg = null;
        this.slotBgSelected = null;
        if (this.sparkle != null) {
            this.sparkle = null;
        }
        this.releasePets();
        this.releaseTreasureIcons();
        if (this.selectedTreasure != null) {
            this.selectedTreasure.reset();
        }
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        this.frameBg = null;
        this.selectRing = null;
        this.emptyMark = null;
        this.shadow = null;
        this.cornerBtn = null;
        this.petFrame = null;
        this.petFrameSel = null;
        this.btnNormal = null;
        this.btnPressed = null;
        this.numberSheet = null;
        this.timerDigits = null;
        this.separator = null;
        this.timeDigits = null;
        this.rareFrame = null;
    }

    /** Pointer release while a guide step is running. */
    @Override
    public final boolean onTapUp(int x, int y) {
        // Release half of the guide. Step 2 opens the pet list for the fragment recorded by
        // onTapDown and hides the current guide sprite. Step 7 sends opcode 57. Step 11 opens tab
        // 2, unsuspends the guide and calls advance(15).
        this.pressed = false;
        switch (this.gameState.stepIndex) {
            case 0: {
                return true;
            }
            case stateTwo: {
                int cx = this.screenWidth >> 1;
                int cy = GameUtils.scaleForDevice(284) + (this.lineGap * 3);
                int shellW = this.selectedTreasure.slots[0].image.b();
                int shellH = this.selectedTreasure.slots[0].image.c();
                int px = GameUtils.scaleForDevice(this.slotDx[4]);
                int py = GameUtils.scaleForDevice(this.slotDy[4]);
                if (this.hitTest(x, y, (cx + px) - (shellW >> 1), (py + cy) - (shellH >> 1), shellW, shellH)) {
                    this.selectedFragment = this.selectedTreasure.slots[this.selectedSide];
                    this.selectedTreasure.reset();
                    this.petSelecting = false;
                    this.mode = stateOne;
                    this.buildPetList();
                    this.sendSlotRequest();
                    // The guide sprite is switched off only after the request, so the step ends
                    // together with the move to mode 1.
                    SpriteEffect guide = this.gameState.getCurrentStep(6);
                    guide.active = false;
                    guide.hasSprite = false;
                }
                break;
            }
            case 7: {
                int barW = this.slotBg.b();
                int barH = this.slotBg.c();
                if (this.hitTest(x, y, (this.screenWidth - GameUtils.scaleForDevice(10)) - barW, (this.screenHeight - this.getBarHeight()) - GameUtils.scaleForDevice(42), barW, barH)) {
                    this.sendTreasureQuery();
                    return true;
                }
                break;
            }
            case 11: {
                this.selectedIndex = this.hitSlot(x, y);
                if (this.selectedIndex == 2) {
                    this.openTab(2);
                    this.gameState.suspended = false;
                    this.gameState.advance(15);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final void update() {
        MessageBox.getInstance().update();
        if (this.currentPanel != null) {
            this.currentPanel.update();
        }
        // While gameData.tickReady is set, the timers of every treasure drop by one per
        // update and stop at 0. drawCountdown reads them as tenths of a second.
        if (this.gameData.tickReady && this.treasures != null) {
            for (ItemGroup treasure : (List<ItemGroup>) this.treasures) {
                if (treasure.protectTicks > 0) {
                    treasure.protectTicks--;
                }
                if (treasure.cooldown > 0) {
                    treasure.cooldown--;
                }
            }
        }
        if (this.sparkle != null) {
            this.sparkle.step();
        }
    }

    @Override
    public final void onStop() {
        this.mode = 0;
        this.buildTreasureList();
        // Scrolling happens after the list is rebuilt, because buildTreasureList replaces
        // currentPanel.
        this.currentPanel.scrollToItem(this.selectedTreasureIndex);
        this.loadTreasureIcons();
        this.sendSelect();
    }

    @Override
    public final void onReset() {
        this.gameState.finish(6);
    }
}
