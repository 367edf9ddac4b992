/*
 * Shows the player's item bag as a scrolling list on a bottom-bar screen, with a two-tab bar that
 * switches between ordinary goods and the group whose count field is 7 or 8 (called materials in
 * the empty-state text). Pointer handling comes in two halves: onPointerMove records what a press
 * hit in state, chosenTarget or pendingIndex, and onPointerDrag acts only if the gesture ends on
 * that same target. useItem picks a path from the item's count field, and onResult sends the
 * confirmed choice. handleMessage handles the replies: tag 146 opens a prompt or a two-card choice
 * panel, and tag 47 reads new state, then either closes the screen or refreshes the list and
 * records stats for the level-up effect. Images are loaded in onEnter and given back in onResume,
 * so onEnter must run before the next render.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.AdListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemBagScreen extends BottomBarScreen {

    /**
     * Scrolling list of items, built in initWidgets; its width comes from itemBg, so that image
     * must be loaded first.
     */
    private AdListView itemList;
    /**
     * Level decoded before readState in reply 47; onReset compares it with currentLevel and then
     * moves it up.
     */
    public int lastLevel;
    /**
     * Set by onReset when currentLevel exceeds lastLevel; while true, presses go to effect and
     * render paints the effect on top.
     */
    public boolean levelUp;
    /**
     * Level-up animation; it exists only between an onReset that saw a level rise and the next
     * onStart, which releases it.
     */
    private LevelUpScreen effect;
    /**
     * True while the kindOpen reply's prompt or card panel is up; presses then reach only the
     * close and card buttons, and list dragging is blocked.
     */
    private boolean usingItem;
    /**
     * Two cards built from a kindOpen reply with a non-zero mode; chosenTarget 2 and 3 select
     * entries 0 and 1.
     */
    private CardEntry[] entries;
    /**
     * Level decoded after readState in reply 47, for onReset to compare with lastLevel.
     */
    public int currentLevel;
    /**
     * Stats decoded after readState in reply 47, in the same slot order as snapshot; they are
     * captured only when no target is set.
     */
    public int lastSnapshot[];
    /**
     * Stats decoded before readState in reply 47.
     */
    public int snapshot[];
    /**
     * Item last passed to useItem; onResult, the kindOpen prompt and reply 47 all read it, so it
     * must be non-null by then.
     */
    private GoodsItem selectedItem;
    private javax.microedition.lcdui.j tabImage;
    private javax.microedition.lcdui.j plusImage;
    private javax.microedition.lcdui.j itemBg;
    private javax.microedition.lcdui.j cellFrame;
    private javax.microedition.lcdui.j useButton;
    private javax.microedition.lcdui.j useButtonPressed;
    private javax.microedition.lcdui.j okButton;
    private javax.microedition.lcdui.j okButtonPressed;
    private javax.microedition.lcdui.j closeButton;
    private javax.microedition.lcdui.j closeButtonPressed;
    private javax.microedition.lcdui.j barImage;
    private javax.microedition.lcdui.j dotImage;
    private javax.microedition.lcdui.j badgeImage;
    private javax.microedition.lcdui.j countFrame;
    private javax.microedition.lcdui.j emptyPanel;
    private javax.microedition.lcdui.j detailPanel;
    private javax.microedition.lcdui.j tipImage;
    private javax.microedition.lcdui.j listBar;
    /**
     * Button pressed in the card panel: 0 none, 1 close, 2 left card OK, 3 right card OK.
     */
    private int chosenTarget;
    /**
     * Set only by setTarget. When true, a count-1 item prompts for the target instead of opening
     * TreasureScreen, and reply 47 closes this screen.
     */
    private boolean hasTarget;
    /**
     * Tab (0 or 1) pressed in the tab bar, kept until release; resetView copies it into
     * filterMode.
     */
    private int pendingIndex;
    /**
     * Passed to sendSell on confirm; it stays null unless setTarget ran.
     */
    private ItemGroup target;
    /**
     * Tag written as the first int of the packet sent for a count-5 item.
     */
    private final int kindUse = 117;
    /**
     * Reply tag that makes handleMessage open the use prompt or the two-card panel.
     */
    private final int kindOpen = 146;

    private final int tabZero = 0;
    private final int tabOne = 1;
    private final int tabTwo = 2;
    private final int tabThree = 3;
    private final int tabFour = 4;
    private final int tabFive = 5;

    private final int modeNormal = 0;
    private final int modeSpecial = 1;

    /**
     * 0 shows ordinary items and 1 the count-7/8 group; it also picks the frames render uses for
     * both tabs.
     */
    private int filterMode;
    /**
     * -1 lists all items split by filterMode. Any other value is a type passed to listByType and
     * an index into GoodsItem.typeNames.
     */
    private int filterTab = -1;
    /**
     * Rows shown by itemList; loadItems either clears and refills this list or replaces it with
     * the list that listByType returns.
     */
    private List items = new ArrayList();
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    /**
     * Whether a button is held, used to pick the pressed image; onPointerDrag and onDragRegion
     * clear it first.
     */
    private boolean pressed;
    /**
     * Gesture kind recorded by onPointerMove: 0 none, 1 a slot from hitSlot, 2 list, 3 back
     * button, 4 level-up effect, 5 tab bar.
     */
    private int state;
    private ItemManager inventory;
    /**
     * One slot per stat copied in reply 47: mpMax, maxStamina, spMax, charm.
     */
    public final int slotCount = 4;

    /**
     * Opens on all items. loadItems runs before onEnter so that onEnter's icon loop covers the
     * listed items, and initWidgets runs last because it sizes the list from itemBg.
     */
    public ItemBagScreen() {
        inventory = ItemManager.getInstance();
        snapshot = new int[slotCount];
        lastSnapshot = new int[slotCount];
        active = true;
        stage = 2;
        stateId = 12;
        loadItems(-1);
        onEnter();
        initWidgets();
    }

    /**
     * Opens filtered to type 1; the flag's value is not read.
     */
    public ItemBagScreen(byte flag) {
        inventory = ItemManager.getInstance();
        snapshot = new int[slotCount];
        lastSnapshot = new int[slotCount];
        active = true;
        stage = 2;
        stateId = 12;
        filterTab = tabOne;
        loadItems(tabOne);
        onEnter();
        initWidgets();
    }

    /**
     * Fills items for one type or for all. For a type, the list from listByType is used as is, and
     * filterMode becomes 1 only for types 7 and 8; nothing here sets it back to 0. For -1, an
     * inventory item goes in when its group matches filterMode: with filterMode 0, an item with
     * count 3 is kept and one with count 7 is dropped.
     */
    private void loadItems(int type) {
        if (type != -1) {
            items = inventory.listByType(type);
            if (type == 8 || type == 7) {
                filterMode = modeSpecial;
            }
        } else {
            // Cleared first, so a second call with -1 rebuilds the list instead of appending to
            // it.
            items.clear();
            if (!inventory.itemList.isEmpty()) {
                for (GoodsItem goodsItem : (List<GoodsItem>) inventory.itemList) {
                    int special;
                    if (goodsItem.count == 8 || goodsItem.count == 7) {
                        special = 1;
                    } else {
                        special = 0;
                    }

                    if (filterMode == 0) {
                        if (special == 0) {
                            items.add(goodsItem);
                        }
                    } else if (special != 0) {
                        items.add(goodsItem);
                    }
                }
            }
        }
    }

    /**
     * Draws the card panel opened by a kindOpen reply. While pointerHandler animates the frame in
     * or out, only the frame is drawn. After that, each card shows its images, a cost bar with one
     * dot per cost, the count text, the wrapped label and an OK button, and the close button goes
     * at the scaled point (285, 65).
     */
    private void drawPanel(javax.microedition.lcdui.h g) {
        int panelWidth = PetBagPanel.panelWidth;
        int panelHeight = GameUtils.scaleForDevice(280);
        // Centres the panel: >> binds after -, so this is (screenWidth - panelWidth) / 2.
        int panelX = screenWidth - panelWidth >> 1;
        int panelY = GameUtils.scaleForDevice(60);
        pointerHandler.drawAnimatedPanel(g, panelY, panelWidth, panelHeight, true, false);
        if (!this.pointerHandler.animateIn && !this.pointerHandler.animateOut) {
            int midDetailWidth = this.detailPanel.b();
            int midDetailHeight = this.detailPanel.c();
            int midY = panelY + (panelHeight - midDetailWidth >> 1);
            GameUtils.drawImageAtY(g, this.detailPanel, 0, midDetailWidth, midDetailHeight, 6, (screenWidth >> 1) - midDetailHeight, midY);
            GameUtils.drawImageAtY(g, this.detailPanel, 0, midDetailWidth, midDetailHeight, 5, screenWidth >> 1, midY);
            int cellX = panelX + GameUtils.scaleForDevice(5);
            int cellWidth = panelWidth - (GameUtils.scaleForDevice(5) << 1);
            GameUtils.drawImage(g, this.pointerHandler.trackImage, cellX, panelY, this.pointerHandler.trackImage.b() - cellWidth >> 1, 0, cellWidth, this.pointerHandler.trackImage.c());
            g.a(this.tipImage, screenWidth >> 1, GameUtils.scaleForDevice(5) + panelY, 17);
            int cellTop = panelY + GameUtils.scaleForDevice(10);
            int segmentWidth = cellWidth >> 1;

            // Each pass draws one card at cellX and then mirrors cellX for the next card: with
            // screenWidth 480, cellX 20 and segmentWidth 220, the second card starts at 480 - 20 -
            // 220 = 240.
            for (int index = 0; index < this.entries.length; ++index) {
                CardEntry entry = this.entries[index];
                int imageX = (segmentWidth - entry.normalImage.b() >> 1) + cellX;
                int imageY = GameUtils.scaleForDevice(24) + cellTop;
                g.a(entry.normalImage, imageX, imageY, 0);
                g.a(entry.activeImage, imageX, imageY, 0);
                // Half the scaled bar width. The bar image is drawn as a left piece taken from its
                // start and a right piece taken from its end, so it spans 2 * barWidth centred in
                // the card.
                int barWidth = GameUtils.scaleForDevice(110) >> 1;
                int barX = (segmentWidth >> 1) + cellX - barWidth;
                int barY = cellTop + GameUtils.scaleForDevice(85);
                GameUtils.drawImage(g, this.barImage, barX, barY, 0, 0, barWidth, this.barImage.c());
                GameUtils.drawImage(g, this.barImage, barX + barWidth, barY, this.barImage.b() - barWidth, 0, barWidth, this.barImage.c());
                int dotGap = this.dotImage.b() + 1;
                // Centres the cost dots on the bar: with a dot 9 wide and cost 4, the step is 10
                // and the dots sit at offsets -20, -10, 0 and 10 from the centre.
                int dotStartX = barX + barWidth - ((this.dotImage.b() + 1) * entry.cost >> 1);

                for (int dotIndex = 0; dotIndex < entry.cost; ++dotIndex) {
                    g.a(this.dotImage, dotGap * dotIndex + dotStartX, GameUtils.scaleSize(3) + barY, 0);
                }

                String costText = entry.currentCount + entry.description;
                g.a(4284115);
                g.a(TextRenderer.fontSmall);

                TextRenderer.drawText(g, costText, (segmentWidth - TextRenderer.measureWidth(g, costText) >> 1) + cellX, barY + GameUtils.scaleSize(26));
                g.a(TextRenderer.fontMedium);
                int labelX = GameUtils.scaleForDevice(10) + barX;
                int labelY = GameUtils.scaleForDevice(145) + cellTop;
                int labelWidth = (barWidth << 1) - GameUtils.scaleSize(20);
                int labelHeight = GameUtils.scaleForDevice(60);
                g.a(10710560);
                g.e(labelX, labelY, labelWidth, labelHeight);

                TextRenderer.drawWrappedDefault(g, entry.label, labelX, labelY);
                g.b();
                int okX = cellX + (segmentWidth - this.okButton.b() >> 1);
                int okY = cellTop + GameUtils.scaleForDevice(200);
                // The pressed image shows only on the card whose index equals chosenTarget - 2.
                g.a(this.pressed && this.chosenTarget - 2 == index ? this.okButtonPressed : this.okButton, okX, okY, 0);
                GameUtils.drawImage(g, this.plusImage, okX + GameUtils.scaleForDevice(20), okY + GameUtils.scaleForDevice(2), 0, 0, this.plusImage.b(), this.plusImage.c() >> 1);
                cellX = screenWidth - cellX - segmentWidth;
            }

            // chosenTarget 1 is the close button; onPointerMove hit-tests it as a box centred on
            // the same scaled point.
            g.a(this.pressed && this.chosenTarget == 1 ? this.closeButtonPressed : this.closeButton, GameUtils.scaleForDevice(285), GameUtils.scaleForDevice(65), 3);
        }

    }

    /**
     * Returns which tab was hit (0 or 1), or -1. The bar image holds two stacked frames, so a tab
     * is the image width by half its height. With no filter the tabs are spread evenly:
     * screenWidth 480 and width 100 give left = 93 + 100 = 193 and right = 287, so tab 0 starts at
     * x 94 and tab 1 at 287. With a filter the tabs move right to make room for the back button:
     * left = 110 at scale 1, so the tabs start at 260 and 370. This geometry must match render's.
     */
    private int hitSlot2(int x, int y) {
        int w = listBar.b();
        int h = listBar.c() >> 1;
        int left = (screenWidth - w * 2) / 3 + w;
        int right = screenWidth - left;
        int y0 = MessageBox.bgImage.c()
                + HeroInfo.getInfoBarHeight()
                + GameUtils.scaleForDevice(8);
        if (filterTab != -1) {
            left = w + GameUtils.scaleForDevice(10);
            right = screenWidth - left;
        }
        if (inRect(x, y, right - left, y0, w, h)) {
            return 0;
        } else if (inRect(x, y, right, y0, w, h)) {
            return 1;
        }
        return -1;
    }

    /**
     * Places the list below the message box and info bar, down to the bottom bar, with a scaled
     * row height of 87 and the width of itemBg, so onEnter must already have loaded itemBg.
     */
    private void initWidgets() {
        itemList = new AdListView();
        itemList.setRenderer(this);
        int top = MessageBox.bgImage.c()
                + HeroInfo.getInfoBarHeight()
                + GameUtils.scaleForDevice(8);
        int h = screenHeight - getBarHeight() - top;
        itemList.setBounds(GameUtils.scaleSize(8), top, itemBg.b(), h);
        itemList.setItems(items, GameUtils.scaleSize(87));
        itemList.setMargin(GameUtils.scaleForDevice(30));
        itemList.notifyEnd = true;
        // A row is one button (AdListView uses the whole row), as in the shop's list.
        itemList.simple = true;
        itemList.startFling();
    }

    /**
     * Reloads with the current filter and scrolls the list back to its start.
     */
    public final void reload() {
        loadItems(filterTab);
        itemList.resetScroll();
    }

    /**
     * Records what a press hit, checked in priority order. A list that is still scrolling or
     * snapping takes the press; after that come the level-up effect, the card panel, the slots
     * from hitSlot, the back button (only with a filter), the tab bar and finally the list.
     * onPointerDrag later acts on what was recorded.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        if (itemList != null && (itemList.autoScrolling || itemList.snapping)) {
            state = 0;
        } else if (levelUp) {
            effect.onPointerPressed(x, y);
            state = 4;
        } else if (usingItem) {
            int closeWidth = closeButton.b();
            int closeHeight = closeButton.c();
            // The close box is centred on the scaled point (285, 65), where drawPanel draws the
            // button.
            int closeX = GameUtils.scaleForDevice(285) - (closeWidth >> 1);
            int closeY = GameUtils.scaleForDevice(65) - (closeHeight >> 1);

            if (inRect(x, y, closeX, closeY, closeWidth, closeHeight)) {
                chosenTarget = 1;
                pressed = true;
                canvasRenderer.requestRepaint();
            } else {
                int panelWidth = PetBagPanel.panelWidth - GameUtils.scaleForDevice(10);
                int panelX = screenWidth - panelWidth >> 1;
                // Rebuilds drawPanel's card geometry: panelWidth less 10, centred, gives its
                // cellX, halfWidth gives its segmentWidth and panelY gives its cellTop, so this
                // box is the left OK button.
                int panelY = GameUtils.scaleForDevice(60) + GameUtils.scaleForDevice(10);
                int halfWidth = panelWidth >> 1;
                int buttonWidth = okButton.b();
                int buttonHeight = okButton.c();
                int buttonX = panelX + (halfWidth - okButton.b() >> 1);
                int buttonY = panelY + GameUtils.scaleForDevice(200);

                if (inRect(x, y, buttonX, buttonY, buttonWidth, buttonHeight)) {
                    chosenTarget = 2;
                    pressed = true;
                    canvasRenderer.requestRepaint();
                } else {
                    // The right card's OK button; this x equals drawPanel's mirrored okX, up to
                    // rounding.
                    buttonX = screenWidth - panelX - (okButton.b() + halfWidth >> 1);
                    if (inRect(x, y, buttonX, buttonY, buttonWidth, buttonHeight)) {
                        chosenTarget = 3;
                        pressed = true;
                        canvasRenderer.requestRepaint();
                    } else {
                        chosenTarget = 0;
                    }
                }
            }
        } else {
            // Slots from hitSlot are tested before the back button and the tab bar.
            selectedIndex = hitSlot(x, y);
            if (selectedIndex >= 0) {
                state = 1;
                canvasRenderer.requestRepaint();
            } else if (filterTab != -1
                    && inRect(x, y, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(104),
                    useButton.b(), useButton.c())) {
                state = 3;
                pressed = true;
                canvasRenderer.requestRepaint();
            } else {
                int slotIndex = hitSlot2(x, y);
                if (slotIndex != -1) {
                    state = 5;
                    pendingIndex = slotIndex;
                    canvasRenderer.requestRepaint();
                } else if (itemList.onPointerPressed(x, y)) {
                    state = 2;
                    canvasRenderer.requestRepaint();
                } else {
                    state = 0;
                }
            }
        }
    }

    /**
     * Finishes the gesture recorded by onPointerMove. Each action fires only when this point lies
     * inside the same target that was pressed, so sliding off a button cancels it. pressed is
     * cleared first, so the button redraws unpressed in every case.
     */
    @Override
    public final void onPointerDrag(int x, int y, int x1, int y1) {
        pressed = false;
        if (usingItem) {
            if (chosenTarget != 0) {
                boolean middleButton;
                int boundsX;
                int boundsY;

                if (chosenTarget == 1) {
                    middleButton = true;
                } else {
                    middleButton = false;
                }

                // Starts with the close button's box; for chosenTarget 2 or 3, the box is replaced
                // by that card's OK button.
                int boundsWidth = closeButton.b();
                int boundsHeight = closeButton.c();
                boundsX = GameUtils.scaleForDevice(285) - (boundsWidth >> 1);
                boundsY = GameUtils.scaleForDevice(65) - (boundsHeight >> 1);

                if (!middleButton) {
                    int panelWidth = PetBagPanel.panelWidth - GameUtils.scaleForDevice(10);
                    int panelX = screenWidth - panelWidth >> 1;
                    int panelY = GameUtils.scaleForDevice(60);
                    int startY = GameUtils.scaleForDevice(10) + panelY;
                    int halfWidth = panelWidth >> 1;
                    int offsetX = panelX;
                    // Right card: the offset starts at the mirrored card position.
                    if (chosenTarget == 3) {
                        offsetX = screenWidth - panelX - halfWidth;
                    }

                    boundsWidth = okButton.b();
                    boundsHeight = okButton.c();
                    boundsX = offsetX + (halfWidth - okButton.b() >> 1);
                    boundsY = startY + GameUtils.scaleForDevice(200);
                }

                if (inRect(x, y, boundsX, boundsY, boundsWidth, boundsHeight)) {
                    pointerHandler.releaseImages();
                    usingItem = false;

                    // Runs prepare twice for each card before any request is sent.
                    for (int index = 0; index < entries.length; ++index) {
                        resourceManager.prepare();
                        resourceManager.prepare();
                    }

                    if (!middleButton) {
                        // entries[chosenTarget - 2] maps button 2 to the left card and 3 to the
                        // right; sendUse receives that card's maxCount.
                        selectedItem.sendUse(entries[chosenTarget - 2].maxCount);
                    }
                }
            }
        } else {
            if (state != 0) {
                // The level-up effect gets both the press and the release.
                if (levelUp && state == 4) {
                    effect.onPointerReleased(x, y);
                } else if (state == 1) {
                    // The slot opens only if the release lands on the slot that was pressed.
                    if (hitSlot(x, y) == selectedIndex) {
                        this.openTab(selectedIndex);
                    }
                } else if (state == 3) {
                    if (inRect(x, y, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(104),
                            useButton.b(), useButton.c())) {
                        // Back button: leaves this screen, then calls uiManager.refresh.
                        GameLoader.popScreen();
                        GameConfig.uiManager.refresh();
                    }
                } else if (state == 5) {
                    int slotIndex = hitSlot2(x, y);
                    // A snap starts only for a tab pressed and released on, and only when that tab
                    // is not already filterMode.
                    if (slotIndex != -1 && slotIndex == pendingIndex && slotIndex != filterMode) {
                        this.itemList.startSnap();
                    }
                } else {
                    // State 2: the list gets the release with both point pairs.
                    itemList.onRelease(x, y, x1, y1);
                }
            }
        }
    }

    /**
     * Routes a tapped item by its count field. Nothing happens for null, for a typeId of 0 or
     * less, or for a decoded quantity (checksum XOR xorKey) of 0 or less. Count 7 or 8 only shows
     * the description. Count 1 needs the feature open, then prompts for the target or opens
     * TreasureScreen in mode 2. Count 5 sends a kindUse packet with playerId and typeId at once.
     * Count 6 passes the gates below. Any other count, and count 6 after its gates, shows the use
     * prompt, whose answer reaches onResult.
     */
    public final void useItem(GoodsItem item) {
        this.selectedItem = item;
        // 数量以异或形式保存
        if (selectedItem != null && selectedItem.typeId > 0 && (selectedItem.checksum ^ HeroInfo.xorKey) > 0) {

            if (selectedItem.count != 8 && selectedItem.count != 7) {
                switch (selectedItem.count) {
                    case 1:
                        if (!player.isFeatureOpen()) {
                            pointerHandler.showCenterText("灵宝功能还未开启，不能使用该物品");
                        } else {
                            // With a target from setTarget, the prompt names both the target and
                            // the item; confirming leads onResult to sendSell(target).
                            if (hasTarget) {
                                pointerHandler.showPrompt("是否确定对{" + target.name + "}使用{" + selectedItem.name + "}？");
                            } else {
                                TreasureScreen treasureScreen = new TreasureScreen();
                                treasureScreen.mode = 2;
                                treasureScreen.selectedItem = selectedItem;
                                GameLoader.pushScreen(treasureScreen);
                            }
                        }
                        return;
                    case 5:
                        PacketWriter writer = new PacketWriter();
                        writer.writeInt(kindUse);
                        writer.writeInt(player.playerId);
                        writer.writeInt(selectedItem.typeId);
                        // No prompt here: the packet goes out directly from the tap.
                        saveSession(writer, true);
                        return;
                    case 6:
                        if (!player.isFeatureOpen()) {
                            pointerHandler.showCenterText("人物培养功能还未开启，不能使用该物品");
                            return;
                        } else {
                            // unlocked[6] stops the item with a message; otherwise unlocked[15]
                            // chooses between the two-tap path and the normal prompt.
                            if (playerState.unlocked[6]) {
                                pointerHandler.showCenterText("人物培养功能还未开启，请先完成灵宝教学");
                            } else {
                                if (playerState.unlocked[15]) {
                                    // equipped serves here as a first-tap marker. The first tap
                                    // sets it and shows a toast; the second pops this screen and
                                    // pushes BattleScreen(1). onResume clears the marker on listed
                                    // items.
                                    if (selectedItem.equipped) {
                                        GameLoader.popScreen();
                                        GameLoader.pushScreen(new BattleScreen(1));
                                    } else {
                                        selectedItem.equipped = true;
                                        pointerHandler.showToast("您还未观看相关教学，再次点击该物品，会自动跳转到教学。");
                                    }
                                    return;
                                }
                                // With unlocked[15] false, control falls through to the normal use
                                // prompt.
                                break;
                            }
                            return;
                        }
                    default:
                        break;
                }

                // 普通物品使用
                pointerHandler.showPrompt("是否确定使用物品{" + selectedItem.name + "}？");
            } else {
                // 材料只显示说明
                pointerHandler.showToast(selectedItem.description);
            }
        }
    }

    /**
     * Must be called before useItem for the target to take effect. Nothing in this class clears
     * hasTarget or target again.
     */
    public final void setTarget(ItemGroup itemGroup) {
        this.hasTarget = true;
        this.target = itemGroup;
    }

    /**
     * Paints back to front: background, message box, player, the back of the list frame, then
     * either the list or an empty-state message, the front of the list frame, the tab bar, the
     * bottom bar, the card panel and finally the level-up effect.
     */
    @Override
    public final void render(javax.microedition.lcdui.h g) {
        GameUtils.setClipAndSize(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        player.draw(g);
        int top = MessageBox.bgImage.c() + HeroInfo.getInfoBarHeight();
        int bottom = screenHeight - getBarHeight() - top;
        inputManager.drawBack(g, top, bottom, 0, true);
        if (itemList.isEmpty()) {
            int emptyWidth = emptyPanel.b();
            int emptyHeight = emptyPanel.c();
            int textWidth = GameUtils.scaleForDevice(160);
            int textX = screenWidth - textWidth >> 1;
            int textY = GameUtils.scaleForDevice(200);

            String emptyText;
            // With a filter, the text says the page has none of that type when the filter's group
            // differs from filterMode, and otherwise that there are none of that type at present.
            // Without a filter, it says there are no materials or no items, depending on
            // filterMode.
            if (filterTab != -1) {
                if (filterMode == 1 && filterTab != 8 && filterTab != 7) {
                    emptyText = "此页没有" + GoodsItem.typeNames[filterTab];
                } else if (filterMode != 1 && (filterTab == 8 || filterTab == 7)) {
                    emptyText = "此页没有" + GoodsItem.typeNames[filterTab];
                } else {
                    emptyText = "目前没有" + GoodsItem.typeNames[filterTab];
                }
            } else if (filterMode == 1) {
                emptyText = "目前没有材料";
            } else {
                emptyText = "目前没有物品";
            }

            // Stretches the fixed empty panel to textWidth from two pieces. The left piece comes
            // from the image start and is textWidth / 2 + 4 wide; the right piece is the last
            // textWidth / 2 of the image. With textWidth 160 that gives 84 and 80, overlapping by
            // 4.
            GameUtils.drawImage(g, emptyPanel, textX, textY, 0, 0, (textWidth >> 1) + 4, emptyHeight);
            GameUtils.drawImage(g, emptyPanel, textX + (textWidth >> 1), textY, emptyWidth - (textWidth >> 1), 0, textWidth >> 1, emptyHeight);
            g.a(16772271);

            TextRenderer.drawText(g, emptyText, (screenWidth - TextRenderer.measureWidth(g, emptyText)) >> 1, textY + GameUtils.scaleForDevice(4));
        } else {
            itemList.draw(g);
        }

        top = MessageBox.bgImage.c() + HeroInfo.getInfoBarHeight();
        bottom = screenHeight - getBarHeight() - top;
        inputManager.drawFront(g, top, bottom, 0);
        int barWidth = listBar.b();
        int barHeightHalf = listBar.c() >> 1;
        int left = (screenWidth - barWidth * 2) / 3 + barWidth;
        int right = screenWidth - left;
        int barTop = top + GameUtils.scaleForDevice(8);
        if (filterTab != -1) {
            // The back button shows pressed only while state 3 is held and the card panel is
            // closed.
            g.a(!usingItem && pressed && state == 3 ? useButtonPressed : useButton, 10, top + GameUtils.scaleForDevice(6), 0);
            left = barWidth + GameUtils.scaleForDevice(10);
            right = screenWidth - left;
        }
        // The bar image has two stacked frames: tab 0 uses frame filterMode and tab 1 uses frame 1
        // - filterMode, so the two swap when filterMode is 1.
        GameUtils.drawImage(g, listBar, right - left, barTop, 0, barHeightHalf * filterMode, barWidth, barHeightHalf);
        GameUtils.drawImage(g, listBar, right, barTop, 0, barHeightHalf * (1 - filterMode), barWidth, barHeightHalf);

        int tabWidth = tabImage.b();
        // The label image has four stacked frames: tab 0 shows frame 0 or 1, and tab 1 shows frame
        // 3 or 2, chosen by filterMode.
        int tabHeightFrame = tabImage.c() >> 2;
        int offsetX = barWidth - tabWidth >> 1;
        int tabTop = barTop + GameUtils.scaleForDevice(2);
        GameUtils.drawImage(g, tabImage, right - left + offsetX, tabTop, 0, tabHeightFrame * filterMode, tabWidth, tabHeightFrame);
        GameUtils.drawImage(g, tabImage, right + offsetX, tabTop, 0, tabHeightFrame * (3 - filterMode), tabWidth, tabHeightFrame);
        drawBottomBar(g);

        // The panel stays hidden while pointerHandler shows a prompt. This includes the mode-0
        // kindOpen reply, which sets usingItem without building new cards.
        if (usingItem && !pointerHandler.isShowing()) {
            drawPanel(g);
        }

        if (levelUp) {
            effect.paint(g);
        }

    }

    /**
     * Row painter for itemList, which was given this screen as its renderer. It draws the
     * background, frame, icon, name badge, name, decoded quantity and a description bar. item.icon
     * must already be loaded, which onEnter, reply 47 and resetView do.
     */
    public final void drawItemCell(javax.microedition.lcdui.h g, GoodsItem item, int cellX, int cellY) {

        g.a(itemBg, cellX, cellY, 0);
        g.a(this.cellFrame, cellX, cellY, 0);
        g.a(item.icon, GameUtils.scaleForDevice(6) + cellX, GameUtils.scaleForDevice(4) + cellY, 0);

        int frameX = cellX + itemBg.b() - badgeImage.b() - GameUtils.scaleForDevice(4);
        int frameY = cellY + GameUtils.scaleForDevice(11);
        g.a(badgeImage, frameX, frameY, 0);

        g.a(16774591);
        int textX = frameX + GameUtils.scaleForDevice(9);
        int textY = frameY + GameUtils.scaleForDevice(2);
        g.a(16580495);

        TextRenderer.drawText(g, item.name, textX, textY);
        textX = cellX + GameUtils.scaleForDevice(227);

        TextRenderer.drawText(g, "数量：", textX, textY);
        // The quantity is stored XORed with xorKey and is decoded only for display.
        TextRenderer.drawText(g, "" + (item.checksum ^ HeroInfo.xorKey), textX + GameUtils.scaleSize(42), textY);

        // frameX and frameY are reused here as the stretch width (218, scaled) and as countFrame's
        // width; the bar is split into two pieces as in render's empty panel.
        frameX = GameUtils.scaleForDevice(218);
        frameY = countFrame.b();
        int i = countFrame.c();
        textX = cellX + GameUtils.scaleForDevice(74);
        textY = cellY + GameUtils.scaleForDevice(40);
        GameUtils.drawImage(g, countFrame, textX, textY, 0, 0, (frameX >> 1) + 4, i);
        GameUtils.drawImage(g, countFrame, textX + (frameX >> 1), textY, frameY - (frameX >> 1), 0, frameX >> 1, i);
        
        g.a(15703116);
        textX += GameUtils.scaleForDevice(12);
        textY += GameUtils.scaleForDevice(3);
        TextRenderer.drawText(g, item.description, textX, textY);
        
        g.b();
    }

    /**
     * releaseImages always runs first. A confirm while the card panel is open sends sendUse(0);
     * this is the path after a kindOpen reply with mode 0. The use prompt's confirm sends sendSell
     * (40, the item on the target, or on none), which uses the item; kind 9 opens the pet screen
     * instead, to choose the pet. Cancel only closes the panel.
     */
    @Override
    public final void onResult(boolean confirm) {
        pointerHandler.releaseImages();
        if (confirm) {
            if (usingItem) {
                usingItem = false;
                selectedItem.sendUse(0);
                return;
            }

            if (selectedItem.count == 9) {
                BattleScreen byteNet = new BattleScreen(12);
                byteNet.update2();
                byteNet.context = selectedItem;
                GameLoader.pushScreen(byteNet);
                return;
            }

            selectedItem.sendSell(target);
        }

        // usingItem is false whenever this method returns. The first branch clears it, count 9 is
        // reached only when it was already false, and every other path ends here.
        usingItem = false;
    }

    /**
     * Lets the base screen try first, and handles only tags it left unhandled: kindOpen and 47.
     * Any other tag returns false.
     */
    @Override
    public final boolean handleMessage(FishBufferReader dis, byte[] packet, int tag) {
        boolean handled = super.handleMessage(dis, packet, tag);
        if (!handled) {
            switch (tag) {
                case kindOpen:
                    // Clears the loader's busy flag and loads the panel images before usingItem
                    // opens the panel.
                    GameLoader.busy = false;
                    pointerHandler.loadSlotImages();
                    usingItem = true;
                    int soloMode = dis.readInt();
                    // Mode 0 reuses the plain use prompt and leaves entries as they were.
                    if (soloMode == 0) {
                        pointerHandler.showPrompt("是否确定使用物品{" + selectedItem.name + "}？");
                        return true;
                    } else {
                        // Each card's fields arrive in this order: label, maxCount, image id,
                        // currentCount, cost, description.
                        entries = new CardEntry[2];
                        int icon[] = new int[]{
                                2292,
                                2292,
                                2294,
                                2293,
                                2295,
                                2290,
                                2291
                        };
                        for (int index = 0; index < entries.length; ++index) {
                            entries[index] = new CardEntry(this);
                            CardEntry entry = entries[index];
                            entry.label = dis.readString();
                            entry.maxCount = dis.readInt();
                            entry.normalImage = entry.owner.resourceManager.getImage(dis.readInt());
                            entry.currentCount = dis.readInt();
                            entry.cost = dis.readInt();
                            entry.description = dis.readString();
                            // cost picks the active image from the seven-id table, so only costs 1
                            // to 7 are valid; cost 3 picks the third id.
                            entry.activeImage = entry.owner.resourceManager.getImage(icon[entry.cost - 1]);
                        }

                        return true;
                    }
                case 47:
                    // Before readState: the level and the four stats as they stand, decoded from
                    // their XORed form.
                    lastLevel = player.level ^ HeroInfo.xorKey;
                    this.snapshot[0] = player.mpMax ^ HeroInfo.xorKey;
                    snapshot[1] = player.maxStamina ^ HeroInfo.xorKey;
                    snapshot[2] = player.spMax ^ HeroInfo.xorKey;
                    snapshot[3] = player.charm ^ HeroInfo.xorKey;
                    this.selectedItem.readState(dis);
                    // With a target the screen closes, so the after values are not captured and
                    // currentLevel keeps its previous value.
                    if (hasTarget) {
                        GameLoader.popScreen();
                        GameConfig.uiManager.refresh();
                    } else {
                        this.loadItems(filterTab);
                        Iterator iter = this.items.iterator();
                        GoodsItem goodsItem;
                        while (iter.hasNext()) {
                            goodsItem = (GoodsItem) iter.next();
                            // Only items without an icon are loaded, with each item's level field
                            // passed as the image id.
                            if (goodsItem.icon == null) {
                                goodsItem.icon = this.resourceManager.getImage(goodsItem.level);
                            }
                        }

                        itemList.resetScroll();

                        // After readState. onReset compares currentLevel with lastLevel: 10 before
                        // and 11 after sets levelUp and builds a LevelUpScreen.
                        currentLevel = player.level ^ HeroInfo.xorKey;
                        lastSnapshot[0] = player.mpMax ^ HeroInfo.xorKey;
                        lastSnapshot[1] = player.maxStamina ^ HeroInfo.xorKey;
                        lastSnapshot[2] = player.spMax ^ HeroInfo.xorKey;
                        lastSnapshot[3] = player.charm ^ HeroInfo.xorKey;
                    }

                    return true;
                default:
                    return handled;
            }
        } else {
            return true;
        }
    }

    /**
     * Loads the images this screen draws and every listed item's icon. It must run before render,
     * drawItemCell and initWidgets.
     */
    @Override
    public final void onEnter() {
        inputManager.loadImages();
        tabImage = resourceManager.getImage(2083);
        plusImage = resourceManager.getImage(2019);
        itemBg = resourceManager.getImage(2090);
        useButton = resourceManager.getImage(2132);
        useButtonPressed = resourceManager.getImage(2442);
        cellFrame = resourceManager.getImage(2996);
        okButton = resourceManager.getImage(2125);
        okButtonPressed = resourceManager.getImage(2440);
        dotImage = resourceManager.getImage(2105);
        barImage = resourceManager.getImage(2148);
        closeButton = resourceManager.getImage(2185);
        closeButtonPressed = resourceManager.getImage(2443);
        countFrame = resourceManager.getImage(2999);
        badgeImage = resourceManager.getImage(2947);
        emptyPanel = resourceManager.getImage(2994);
        detailPanel = resourceManager.getImage(2878);
        tipImage = resourceManager.getImage(2095);
        listBar = resourceManager.getImage(2971);

        GoodsItem goodsItem;
        // The update clause loads an item's icon after next() has assigned that item, so every
        // item in items gets an icon.
        for (Iterator iter = this.items.iterator(); iter.hasNext(); goodsItem.icon = resourceManager.getImage(goodsItem.level)) {
            goodsItem = (GoodsItem) iter.next();
        }
    }

    /**
     * Scrolls the list to the new point unless the card panel is open, and returns true only when
     * it scrolled. Clearing pressed means no button shows as pressed during a drag.
     */
    @Override
    public final boolean onDragRegion(int x, int y, int x1, int y1) {
        boolean result = false;
        pressed = false;
        if (!usingItem) {
            itemList.drag(x1, y1);
            result = true;
        }
        return result;
    }

    /**
     * Gives back what onEnter took. It makes eighteen prepare calls, as many as the image fields
     * onEnter fills, then nulls those fields and clears each item's icon and equipped flag, with
     * one more prepare per item and per card that has an image. Until onEnter runs again, render
     * would reach null images.
     */
    @Override
    public final void onResume() {
        inputManager.releaseImages();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        resourceManager.prepare();
        tabImage = null;
        plusImage = null;
        itemBg = null;
        useButton = null;
        useButtonPressed = null;
        cellFrame = null;
        okButton = null;
        okButtonPressed = null;
        dotImage = null;
        barImage = null;
        closeButton = null;
        closeButtonPressed = null;
        countFrame = null;
        badgeImage = null;
        emptyPanel = null;
        detailPanel = null;
        tipImage = null;
        listBar = null;
        GoodsItem goodsItem;
        for (Iterator iter = items.iterator(); iter.hasNext(); goodsItem.icon = null) {
            goodsItem = (GoodsItem) iter.next();
            // Resets the count-6 first-tap marker that useItem uses.
            goodsItem.equipped = false;
            resourceManager.prepare();
        }

        if (entries != null) {
            for (int index = 0; index < entries.length; ++index) {
                CardEntry entry = entries[index];
                if (entry != null && entry.normalImage != null) {
                    resourceManager.prepare();
                }
            }
        }
    }

    /**
     * Per-tick step: advances the message box and the list's scrolling.
     */
    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        this.itemList.update();
    }

    /**
     * Ends the level-up effect. effect must be non-null here, which holds only after onReset has
     * found a level rise.
     */
    @Override
    public final void onStart() {
        levelUp = false;
        effect.release();
        effect = null;
    }

    /**
     * Builds the level-up effect when reply 47 raised the level. lastLevel is moved up to
     * currentLevel so the same rise is not shown twice: going from 10 to 11 gives one effect, and
     * a later onReset with no new reply compares 11 with 11.
     */
    @Override
    public final void onReset() {
        levelUp = false;
        if (currentLevel > lastLevel) {
            levelUp = true;
        }
        if (levelUp) {
            effect = new LevelUpScreen(lastLevel, currentLevel, snapshot, lastSnapshot);
            lastLevel = currentLevel;
        }
    }

    /**
     * Applies the tab chosen in the tab bar. pendingIndex becomes filterMode, the list is rebuilt
     * for the current filterTab with all icons loaded again, and the list is moved back to its top
     * offset (y plus margin), reset and flung. It always returns false.
     */
    public final boolean resetView() {
        filterMode = pendingIndex;
        // With filterTab set, loadItems does not read filterMode, so only the tab frames and the
        // empty-state text change.
        loadItems(filterTab);
        GoodsItem goodsItem;
        for (Iterator iter = items.iterator(); iter.hasNext(); goodsItem.icon = resourceManager.getImage(goodsItem.level)) {
            goodsItem = (GoodsItem) iter.next();
        }

        itemList.position = itemList.y + itemList.margin;
        itemList.resetScroll();
        itemList.startFling();
        return false;
    }
}
