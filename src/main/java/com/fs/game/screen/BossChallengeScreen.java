/*
 * Runs a screen with two modes: modeMain, a tabbed list of boss entries with an optional points
 * rewards pane, and modeBoss, the list of fighters for one chosen entry. The constructor loads
 * images and sends command 182. handleMessage fills rewardListA from reply 220, rewardListB from
 * the paged message 69 and petEntries from reply 221, then builds the scroll panel. onPointerMove
 * stores the element under the press in touchAction, and onPointerDrag acts only if its (x, y) is
 * still inside that same element. A mode or tab change sets stage4 and closes the panel; isReady
 * then frees all three icon sets and builds the list stage4 names, while onPause and onEnter drop
 * and reload the same image set.
 */
package com.fs.game.screen;

import com.fs.game.FriendGiftManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.HeroInfo;
import com.fs.game.MessageBox;
import com.fs.game.NetEntry;
import com.fs.game.PanelRenderer;
import com.fs.game.PlayerCard;
import com.fs.game.reward.PointsReward;
import com.fs.game.reward.PointsRewardList;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ListCallback;
import com.fs.game.widget.ListPanel;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.RankList;
import com.fs.game.widget.ScrollArea;
import com.fs.game.widget.SlidingPane;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.h;

/**
 * Boss challenge screen: the two boss lists, the fighters of a boss and the points rewards dialog.
 */
public final class BossChallengeScreen extends BottomBarScreen implements ListCallback, PaneCallback {
    /**
     * Text lines from message 92, shared by every instance because the list is static. They are
     * shown one per turn, oldest first: by reply 220 once its list is built, and by onReset when
     * no refresh is pending.
     */
    public static List pendingMessages = new ArrayList();
    /**
     * True only from a press on the back button until the next onPointerDrag call; while it holds
     * together with touchAction 3, render draws buttonPressed instead of buttonNormal.
     */
    private boolean buttonHeld;
    /**
     * Entry last accepted by selectIndex. Command 183 uses its groupId, messages 47, 142 and 143
     * call its sendToServer, reply 221 writes its playerCount, and the modeBoss view reads its
     * name, level, cost and finder, so modeBoss must not be drawn before it is set.
     */
    private NetEntry selectedPet;
    /**
     * Entries of tab 0, filled through NetEntry.read in reply 220. update counts their cost down,
     * and only onReset clears them, when a refresh is pending.
     */
    private List rewardListA;
    /**
     * Entries of tab 1, filled page by page from message 69, each with id typeOne or typeTwo from
     * the flag read per entry.
     */
    private List rewardListB;
    /**
     * Scroll list of the current view: a RankList of NetEntry in modeMain, a ListPanel of
     * PlayerCard in modeBoss. It is null until the first list is built, and it is set back to null
     * while tab 1 waits for its first page or a refresh runs; update, onDragRegion and the
     * modeMain part of render check it for null.
     */
    private ScrollArea panel;
    /**
     * While true, modeMain draws the rewards pane and sends touches to it instead of the tab list;
     * the back button closes the pane before it can leave the screen.
     */
    private boolean dialogOpen;
    /**
     * Rewards pane built by buildRewardPanel; a new pane is made each time it opens.
     */
    private SlidingPane dialog;
    // What isReady() builds once the panel has closed: 0 fighters, 1 boss list, 2 tab switch
    private int stage4;
    /**
     * Element hit by the last press: 0 none, 1 bottom-bar slot, 2 the other tab, 3 back button, 4
     * list, 5 rewards button, 6 rewards pane. onPointerDrag chooses its action from it, and render
     * reads it for the pressed back button.
     */
    private int touchAction;
    /**
     * For touchAction 2 this holds the tab to switch to, 1 - tabIndex, which isReady case 2 copies
     * into tabIndex. A release after a bottom-bar press overwrites it with the slot hit, so only a
     * tab press leaves a tab number here.
     */
    private int selectedSide;
    /**
     * Region of the last selectIndex call: 0 opens the fighters list, 1 and 2 are the two action
     * regions. Messages 47, 142 and 143 pass actionIndex == 1 to sendToServer.
     */
    private int actionIndex;
    /**
     * Either modeMain or modeBoss; render, the touch handlers and onEnter switch on it, and only
     * isReady changes it.
     */
    private int mode;
    /**
     * Read as the first field of reply 220; drawn in the modeMain status box and in the rewards
     * pane.
     */
    private int points;
    /**
     * Shared reward list. Its list stays empty until the chunks of message 225 are complete, and
     * the rewards button sends a request only while it is empty.
     */
    private PointsRewardList pointsRewardList;
    /**
     * Set by message 219 or by a failed reply 221; onReset then clears both lists and sends
     * command 182 again.
     */
    private boolean needRefresh;
    /**
     * Selected tab of modeMain: 0 shows rewardListA and 1 shows rewardListB. Only isReady case 2
     * changes it.
     */
    private int tabIndex;
    /**
     * Command ids written first into outgoing packets, followed by the ids of the two replies
     * handled below.
     */
    private final int cmdStartBattle = 182, cmdFightPet = 183, respPetList = 220, respBossList = 221;

    /**
     * Values of mode.
     */
    private final int modeMain = 0, modeBoss = 1;
    /**
     * buildRewardPanel measures this text and paintAt draws it, both at font size 10 and width
     * screenWidth - 2 * scale(28). Both must change together or the pane's scroll height will be
     * wrong.
     */
    private final String ruleText = "\u6bcf\u6b21\u51fb\u8d25\u52ab\u96beBOOS\u3001\u89c9\u9192BOSS\uff0c\u90fd\u4f1a\u6839\u636e\u8eab\u4efd\u53ca\u4f24\u5bb3\u7ed9\u4e88\u4e00\u5b9a\u7684\u79ef\u5206\u3002||"
            + "\u79ef\u5206\u5230\u8fbe\u4e00\u5b9a\u6570\u91cf\uff0c\u4f1a\u5f97\u5230\u7279\u6b8a\u5956\u52b1\u3002";

    private javax.microedition.lcdui.j headerImage;
    private javax.microedition.lcdui.j slotFrame;
    private javax.microedition.lcdui.j labelImage;
    private javax.microedition.lcdui.j tabLabels;
    private javax.microedition.lcdui.j dialogTitleText;
    private javax.microedition.lcdui.j cardFront;
    private javax.microedition.lcdui.j slotImage;
    private javax.microedition.lcdui.j slotOverlay;
    private javax.microedition.lcdui.j cardIcon;
    private javax.microedition.lcdui.j barBg;
    private javax.microedition.lcdui.j infoBox;
    private javax.microedition.lcdui.j progressBg;
    private javax.microedition.lcdui.j progressFill;
    private javax.microedition.lcdui.j buttonNormal;
    private javax.microedition.lcdui.j buttonPressed;
    private javax.microedition.lcdui.j actionButtons;
    private javax.microedition.lcdui.j countBadge;
    private javax.microedition.lcdui.j stampActive;
    private javax.microedition.lcdui.j stampInactive;
    private javax.microedition.lcdui.j ruleIcon;
    private javax.microedition.lcdui.j tipFooter;
    private javax.microedition.lcdui.j tipStar;
    private javax.microedition.lcdui.j rewardButton;
    private javax.microedition.lcdui.j titleBarImage;
    private javax.microedition.lcdui.j rewardSubtitle;
    /**
     * Values stored in NetEntry.id. typeNone entries draw the action buttons and accept taps.
     * typeOne and typeTwo choose the stamp image. An entry becomes typeTwo when update runs its
     * cost out while hp is left.
     */
    private final int typeNone = 0, typeOne = 1, typeTwo = 2;
    private final int phaseIdle = 0, phaseActive = 1, phaseDone = 2;
    private final int valueZero = 0, valueOne = 1, valueTwo = 2, valueThree = 3, valueFour = 4, valueFive = 5, valueSix = 6;
    private List petEntries;
    private FriendGiftManager friendGiftManager;
    /** Bottom-bar slot hit on press; the tab opens only if the release hits the same slot. */
    private int touchIndex;

    /**
     * Sets up the shared managers and lists, loads images through onEnter and sends command 182.
     * Nothing is listed until reply 220 has enough entries to build the panel.
     */
    public BossChallengeScreen() {
        this.friendGiftManager = FriendGiftManager.getInstance();
        this.rewardListA = new ArrayList();
        this.rewardListB = new ArrayList();
        this.petEntries = new ArrayList();
        this.pointsRewardList = PointsRewardList.getInstance();
        this.active = true;
        this.stage = 2;
        this.stateId = 23;
        // onEnter must run before any list is built, because buildPetListPanel reads cardFront,
        // headerImage and actionButtons.
        this.onEnter();
        this.requestStart();
    }

    public static boolean isLocked() {
        return false;
    }

    /**
     * Gets each tab-0 entry's avatar from resourceManager by its imageId; the empty check only
     * skips the loop.
     */
    private void loadPetIcons() {
        if (!rewardListA.isEmpty()) {
            for (NetEntry entry : (List<NetEntry>) rewardListA) {
                entry.avatar = resourceManager.getImage(entry.imageId);
            }
        }
    }

    /**
     * Drops tab-0 avatars. ResourceDownloader.prepare() runs once for each avatar that was set and
     * null avatars are skipped, so a second call in a row does no further work.
     */
    private void releasePetIcons() {
        if (!rewardListA.isEmpty()) {
            for (NetEntry entry : (List<NetEntry>) rewardListA) {
                if (entry.avatar != null) {
                    ResourceDownloader.prepare();
                    entry.avatar = null;
                }
            }
        }
    }

    /**
     * Same as loadPetIcons, for the tab-1 entries from message 69.
     */
    private void loadEnemyIcons() {
        if (!rewardListB.isEmpty()) {
            for (NetEntry entry : (List<NetEntry>) rewardListB) {
                entry.avatar = resourceManager.getImage(entry.imageId);
            }
        }
    }

    /**
     * Same as releasePetIcons, for the tab-1 entries.
     */
    private void releaseEnemyIcons() {
        if (!rewardListB.isEmpty()) {
            for (NetEntry entry : (List<NetEntry>) rewardListB) {
                if (entry.avatar != null) {
                    ResourceDownloader.prepare();
                    entry.avatar = null;
                }
            }
        }
    }

    /**
     * Gets fighter images for petEntries, keyed by each card's levelBase as read from reply 221.
     */
    private void loadBossImages() {
        if (!petEntries.isEmpty()) {
            for (PlayerCard card : (List<PlayerCard>) petEntries) {
                card.avatar = resourceManager.getImage(card.levelBase);
            }
        }
    }

    /**
     * Drops fighter images the same way releasePetIcons drops avatars; isReady and onPause call
     * all three release methods together.
     */
    private void releaseBossImages() {
        if (!petEntries.isEmpty()) {
            for (PlayerCard card : (List<PlayerCard>) petEntries) {
                if (card.avatar != null) {
                    ResourceDownloader.prepare();
                    card.avatar = null;
                }
            }
        }
    }

    /**
     * Builds the modeMain list for the current tab and makes it the panel. The top edge is
     * MessageBox.iconsImage.c() + HeroInfo.panelHeight() + headerImage.c() + scale(78), which lies
     * below the tabs and status box that render places at scale(8) and scale(46) under the header.
     * The height stops scale(8) above the bottom bar.
     */
    private void buildPetListPanel() {
        int top = MessageBox.iconsImage.c() + HeroInfo.panelHeight() + headerImage.c();
        top += GameUtils.scale(78);
        int listHeight = (screenHeight - getBarHeight()) - top - GameUtils.scale(8);
        RankList list = new RankList();
        list.setHost(this);
        list.setBounds(GameUtils.scale(8), top, cardFront.b(), listHeight);
        List items = tabIndex == 0 ? rewardListA : rewardListB;
        list.setItems(items, cardFront.c() + GameUtils.scale(5));
        int iconW = actionButtons.b();
        int iconH = actionButtons.c() >> 1;
        int infoY = GameUtils.scale(130);
        // The three regions match what drawEntry draws: region 0 covers the avatar at scale(10),
        // scale(9), and regions 1 and 2 sit exactly where drawEntry draws the two actionButtons
        // frames at y scale(130) for id-0 entries, row 0 at x scale(7) and row 1 at scale(170).
        list.addRegion(GameUtils.scale(10), GameUtils.scale(9), GameUtils.scale(59), GameUtils.scale(58));
        list.addRegion(GameUtils.scale(7), infoY, iconW, iconH);
        list.addRegion(GameUtils.scale(170), infoY, iconW, iconH);
        list.open();
        panel = list;
    }

    /**
     * contentH must add up exactly what paintAt advances: the wrapped rule text,
     * titleBarImage.c(), scale(32), then one rowH per level reward and one gap per reward. For
     * example, two rewards with 3 and 2 lines add 5 * 22 + 2 * 3 = 116 before scaling.
     */
    private void buildRewardPanel() {
        int top = MessageBox.iconsImage.c() + HeroInfo.panelHeight() + headerImage.c();
        // The pane starts scale(45) below the header, higher than the tab list, and ends scale(40)
        // above the bottom bar.
        top += GameUtils.scale(45);
        int panelHeight = (screenHeight - getBarHeight()) - top - GameUtils.scale(40);
        // A fresh SlidingPane is made on every open, with this screen as its handler, so paintAt
        // draws its content.
        dialog = new SlidingPane(true);
        dialog.setHandler(this);
        dialog.setBounds(0, top, screenWidth, panelHeight);
        SlidingPane pane = dialog;
        int contentW = screenWidth - (GameUtils.scale(28) << 1);
        // Font size 10 is set only for measuring and is set back to 1 afterwards, so text drawn
        // later still uses size 1.
        TextRenderer.setFontSize(10);
        int contentH = 0;
        contentH += TextRenderer.measureLines(TextRenderer.fontMedium, ruleText, contentW);
        TextRenderer.setFontSize(1);
        contentH += titleBarImage.c();
        contentH += GameUtils.scale(32);
        // With an empty reward list, only the rule text, the title image and the fixed scale(32)
        // are counted.
        if (!pointsRewardList.list.isEmpty()) {
            int rowH = GameUtils.scale(22);
            int gap = GameUtils.scale(3);
            for (PointsReward reward : (List<PointsReward>) pointsRewardList.list) {
                for (int i = 0; i < reward.descriptions.length; i++) {
                    contentH += rowH;
                }
                contentH += gap;
            }
        }
        pane.setExtent(contentH);
    }

    /**
     * Asks for the tab-0 list: command 182 followed by the player id. Reply 220 fills rewardListA,
     * and onReset calls this again after clearing both lists.
     */
    private void requestStart() {
        PacketWriter out = new PacketWriter();
        out.writeInt(cmdStartBattle);
        out.writeInt(player.playerId);
        sendPacket(out, true);
    }

    /**
     * Records the press. The checks run in a fixed order and the first hit wins: bottom-bar slot,
     * back button, then in modeBoss the fighters list, and in modeMain either the open rewards
     * pane or, with it closed, the other tab, the rewards button and the tab list. A press that
     * hits none of them leaves touchAction at 0, so the following onPointerDrag does nothing.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        touchAction = 0;
        touchIndex = hitSlot(x, y);
        // Slot 0 counts only in modeMain, while slots above 0 count in both modes. For example, in
        // modeBoss a press on slot 0 falls through to the back button and list checks.
        if (touchIndex > 0 || (touchIndex == 0 && mode == 0)) {
            touchAction = 1;
            canvasRenderer.repaint();
            return;
        }
        if (mode == modeBoss) {
            // In modeBoss the back button sits scale(7) below the message box, where render draws
            // it. In modeMain it sits that far below the hero panel and header.
            if (inRect(x, y, GameUtils.scale(9), MessageBox.iconsImage.c() + GameUtils.scale(7), buttonNormal.b(), buttonNormal.c())) {
                touchAction = 3;
                buttonHeld = true;
                canvasRenderer.repaint();
                return;
            }
            if (panel != null && !panel.isEmpty() && panel.contains(x, y)) {
                touchAction = 4;
                canvasRenderer.repaint();
                return;
            }
        } else {
            int y2 = MessageBox.iconsImage.c() + HeroInfo.panelHeight() + headerImage.c();
            if (inRect(x, y, GameUtils.scale(9), y2 + GameUtils.scale(7), buttonNormal.b(), buttonNormal.c())) {
                touchAction = 3;
                buttonHeld = true;
                canvasRenderer.repaint();
                return;
            }
            // While the pane is open only the pane takes presses; the tabs, rewards button and
            // list beneath it are ignored.
            if (dialogOpen) {
                if (dialog.contains(x, y)) {
                    touchAction = 6;
                    canvasRenderer.repaint();
                    return;
                }
            } else {
                int listTop = y2 + GameUtils.scale(8);
                int itemW = slotFrame.b();
                int itemH = slotFrame.c() / 3;
                int colW = GameUtils.scale(105);
                int startX = screenWidth - (colW << 1);
                // Only the tab not shown is a target. With tabIndex 0 the zone is the right column
                // at startX + colW; with tabIndex 1 it is the left column at startX. Example: with
                // screenWidth 480 and scale(105) giving 105, startX is 270, so the zones start at
                // 375 and 270.
                if (inRect(x, y, tabIndex == 0 ? startX + colW : startX, listTop, itemW, itemH)) {
                    touchAction = 2;
                    selectedSide = 1 - tabIndex;
                    canvasRenderer.repaint();
                    return;
                }

                int cornerW = rewardButton.b();
                int cornerH = rewardButton.c();
                // The rewards button zone has its right edge scale(15) from the screen edge and
                // its bottom at y2 + scale(74). That is the point where render anchors
                // rewardButton, refreshY + scale(4), with refreshY = y2 + scale(70).
                if (inRect(x, y, screenWidth - GameUtils.scale(15) - cornerW, GameUtils.scale(74) + y2 - cornerH, cornerW, cornerH)) {
                    touchAction = 5;
                    canvasRenderer.repaint();
                    return;
                }

                if (panel != null && !panel.isEmpty() && panel.contains(x, y)) {
                    touchAction = 4;
                    canvasRenderer.repaint();
                    return;
                }
            }
        }
    }

    /**
     * Handles the release at (x, y) for the element saved by onPointerMove. Each action runs only
     * if (x, y) is still inside the same zone, so sliding off before release cancels it. pressX
     * and pressY are passed on to the list or pane release.
     */
    @Override
    public final void onPointerDrag(int x, int y, int pressX, int pressY) {
        // Cleared on every call, so the pressed back image shows only until this runs.
        buttonHeld = false;
        if (touchAction != 0) {
            if (touchAction == 1) {
                selectedSide = hitSlot(x, y);
                // The slot opens only if the release hits the same slot as the press. While
                // GameConfig.fontManager is set, only slot 0 opens.
                if (selectedSide == touchIndex && (GameConfig.fontManager == null || touchIndex == 0)) {
                    openTab(touchIndex);
                }
            } else if (mode == modeBoss) {
                if (touchAction == 3) {
                    if (inRect(x, y, GameUtils.scale(9), MessageBox.iconsImage.c() + GameUtils.scale(7), buttonNormal.b(), buttonNormal.c())) {
                        // stage4 1 makes isReady return to modeMain and rebuild the current tab;
                        // the switch waits for the panel to close.
                        stage4 = 1;
                        panel.close();
                    }
                } else if (touchAction == 4) {
                    panel.release(x, y, pressX, pressY);
                }
            } else {
                int y2 = MessageBox.iconsImage.c() + HeroInfo.panelHeight() + headerImage.c();
                if (touchAction == 3) {
                    if (inRect(x, y, GameUtils.scale(9), y2 + GameUtils.scale(7), buttonNormal.b(), buttonNormal.c())) {
                        // The back button closes the rewards pane first; only a release with the
                        // pane already closed leaves the screen.
                        if (dialogOpen) {
                            dialogOpen = false;
                        } else {
                            // After popScreen the next screen is chosen in this order: a stored
                            // GameConfig.fontManager screen is re-entered, stopped and cleared;
                            // otherwise a new MainMenuScreen is pushed if GameConfig.uiManager is
                            // null; otherwise uiManager.onEnter() runs.
                            GameLoader.popScreen();
                            if (GameConfig.fontManager != null) {
                                BottomBarScreen overlay = GameConfig.fontManager;
                                overlay.onEnter();
                                overlay.onStop();
                                GameConfig.fontManager = null;
                            } else if (GameConfig.uiManager == null) {
                                GameLoader.pushScreen(new MainMenuScreen());
                            } else {
                                GameConfig.uiManager.onEnter();
                            }
                        }
                    }
                } else if (dialogOpen) {
                    if (touchAction == 6) {
                        dialog.release(x, y, pressX, pressY);
                    }
                } else if (touchAction == 2) {
                    int itemW = slotFrame.b();
                    int itemH = slotFrame.c() / 3;
                    int colW = GameUtils.scale(105);
                    int startX = screenWidth - (colW << 1);
                    // startX + colW * selectedSide is the same zone the press tested, because
                    // selectedSide was set to 1 - tabIndex.
                    if (inRect(x, y, startX + colW * selectedSide, y2 + GameUtils.scale(8), itemW, itemH)) {
                        // stage4 2 makes isReady move tabIndex to selectedSide once the panel
                        // closes.
                        stage4 = 2;
                        panel.close();
                    }
                } else if (touchAction == 5) {
                    int cornerW = rewardButton.b();
                    int cornerH = rewardButton.c();
                    if (inRect(x, y, screenWidth - GameUtils.scale(15) - cornerW, y2 + GameUtils.scale(74) - cornerH, cornerW, cornerH)) {
                        // The first use asks the server for the rewards, and message 225 opens the
                        // pane when the last chunk arrives. Later taps open it at once from the
                        // list already held.
                        if (pointsRewardList.list.isEmpty()) {
                            PointsRewardList.sendRequest();
                        } else {
                            dialogOpen = true;
                            buildRewardPanel();
                        }
                    }
                } else if (touchAction == 4) {
                    panel.release(x, y, pressX, pressY);
                }
            }
        }
    }

    /**
     * Taps on fighter rows have no effect.
     */
    @Override
    public final void onItemTapped(PlayerCard card, int index, int button) {
    }

    /**
     * Called with the entry and region hit in the tab list, and only typeNone entries react.
     * Region 0 sends command 183 with the entry's groupId, and reply 221 fills the fighters list.
     * Regions 1 and 2 are refused while player.isOverCapacity(); otherwise a bag request goes out
     * with posY for region 1 and posX for region 2, and messages 47, 142 and 143 then call
     * sendToServer.
     */
    public final void selectIndex(NetEntry entry, int index) {
        if (entry.id == typeNone) {
            selectedPet = entry;
            actionIndex = index;
            if (index == 0) {
                // Cleared before the request so reply 221 does not add cards to those of an
                // earlier entry.
                petEntries.clear();
                PacketWriter out = new PacketWriter();
                out.writeInt(cmdFightPet);
                out.writeInt(player.playerId);
                out.writeInt(selectedPet.groupId);
                sendPacket(out, true);
            } else if (player.isOverCapacity()) {
                popupHelper.showMessage("\u5ba0\u7269\u6218\u529b\u8d85\u8fc7\u4e0a\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u6218\u6597\uff0c\u8bf7\u91cd\u65b0\u914d\u7f6e\u4e0a\u9635\u5ba0\u7269");
            } else {
                sendBagRequest(false, index == 1 ? selectedPet.posY : selectedPet.posX);
            }
        }
    }

    /**
     * Draws the message box, then one of three layouts: modeMain with the rewards pane, modeMain
     * with tabs and list, or modeBoss. The bottom bar is drawn after each of them. Positions here
     * must agree with the hit zones in onPointerMove and onPointerDrag.
     */
    @Override
    public final void render(h g) {
        MessageBox.getInstance().drawMessage(g);
        switch (mode) {
            case modeMain: {
                player.draw(g);
                if (dialogOpen) {
                    // top runs below the message box and hero panel and then past headerImage. The
                    // pane area fills the rest down to the bottom bar, with an inset of scale(8)
                    // on each side.
                    int top = MessageBox.iconsImage.c() + HeroInfo.panelHeight();
                    g.a(headerImage, 0, top, 0);
                    top += headerImage.c();
                    int panelHeight = (screenHeight - getBarHeight()) - top;
                    int inset = GameUtils.scale(8);
                    popupHelper.drawPanelFull(g, inset, top + inset, screenWidth - (inset << 1), panelHeight - (inset << 1), true, false, true);
                    dialog.draw(g);
                    panelRenderer.drawFrame(g, top, panelHeight);
                    h canvas = g;
                    javax.microedition.lcdui.j button = buttonNormal;
                    if (touchAction == 3 && buttonHeld) {
                        button = buttonPressed;
                    }
                    int btnX = GameUtils.scale(9);
                    int btnY = GameUtils.scale(7) + top;
                    canvas.a(button, btnX, btnY, 0);
                    h canvas2 = g;
                    javax.microedition.lcdui.j titleImage = labelImage;
                    int titleX = screenWidth - labelImage.b();
                    int titleY = top + GameUtils.scale(8);
                    // Source y 0 with height labelImage.c() >> 1 draws the top half of labelImage,
                    // at x (screenWidth - labelImage.b()) / 2; modeBoss draws the same half.
                    GameUtils.drawRegion(canvas2, titleImage, titleX >> 1, titleY, 0, 0, labelImage.b(), labelImage.c() >> 1);
                    h canvas3 = g;
                    javax.microedition.lcdui.j closeIcon = dialogTitleText;
                    int closeX = screenWidth - dialogTitleText.b();
                    int closeY = top + GameUtils.scale(6);
                    // Draws the bottom third of dialogTitleText, starting at source y c() / 3 * 2,
                    // shifted right by scale(4).
                    GameUtils.drawRegion(canvas3, closeIcon, (closeX >> 1) + GameUtils.scale(4), closeY, 0, dialogTitleText.c() / 3 * 2, dialogTitleText.b(), dialogTitleText.c() / 3);
                } else {
                    int top = MessageBox.iconsImage.c() + HeroInfo.panelHeight();
                    g.a(headerImage, 0, top, 0);
                    top += headerImage.c();
                    int panelHeight = (screenHeight - getBarHeight()) - top;
                    // refreshY = top + scale(70) goes to both drawPanel and drawFrameWithTitle and
                    // also anchors rewardButton, so the three stay aligned.
                    int refreshY = top + GameUtils.scale(70);
                    panelRenderer.drawPanel(g, top, panelHeight, false, refreshY, true);
                    if (panel != null) {
                        // An empty list shows a tip instead of rows: ruleIcon scale(15) above the
                        // text, tipFooter scale(115) below it, and two markup lines, the second
                        // two line heights lower with tipStar next to it.
                        if (panel.isEmpty()) {
                            int tipW = GameUtils.scale(232);
                            int tipX = (screenWidth - tipW) >> 1;
                            int tipY = GameUtils.scale(240);
                            h canvas4 = g;
                            javax.microedition.lcdui.j glowIcon = ruleIcon;
                            int glowCenterX = screenWidth >> 1;
                            int glowCenterY = tipY - GameUtils.scale(15);
                            canvas4.a(glowIcon, glowCenterX, glowCenterY, 33);
                            g.a(tipFooter, screenWidth >> 1, GameUtils.scale(115) + tipY, 17);
                            TextRenderer.setFontSize(10);
                            g.e(tipX, tipY, tipW, screenHeight);
                            g.a(16708799);
                            TextRenderer.drawMarkup(g, "\u6311\u6218{\u6d3b\u52a8\u526f\u672c}\u968f\u673a\u51fa\u73b0\u52ab\u96beBOSS\uff0c\u51fb\u8d25BOSS\u5c31\u6709\u673a\u4f1a\u83b7\u5f97\uff1a{5\u661f}\u751a\u81f3", tipX, tipY, 16770048);
                            int tipTextY = (TextRenderer.lineHeight(g) << 1) + tipY;
                            g.a(tipStar, tipX - GameUtils.scale(6), tipTextY - GameUtils.scale(9), 0);
                            TextRenderer.drawMarkup(g, "{\u9650\u5b9a\u6781\u54c1\u5361}\u54e6~", tipX, tipTextY, 16601527);
                            g.b();
                            TextRenderer.setFontSize(1);
                        } else {
                            panel.draw(g);
                        }
                    }
                    panelRenderer.drawFrameWithTitle(g, top, panelHeight, refreshY);
                    h canvas5 = g;
                    javax.microedition.lcdui.j closeBtnImg = buttonNormal;
                    if (touchAction == 3 && buttonHeld) {
                        closeBtnImg = buttonPressed;
                    }
                    int closeBtnX = GameUtils.scale(9);
                    int closeBtnY = GameUtils.scale(7) + top;
                    canvas5.a(closeBtnImg, closeBtnX, closeBtnY, 0);
                    int tabW = slotFrame.b();
                    int tabH = slotFrame.c() / 3;
                    int tabGap = GameUtils.scale(105);
                    int tabStartX = screenWidth - (tabGap << 1);
                    int tabY = top + GameUtils.scale(8);
                    int labelW = tabLabels.b();
                    int labelH = tabLabels.c() / 5;
                    // Both tabs are cut from fixed sprite rows. slotFrame row 0 is the selected
                    // look and row 1 the other. tabLabels has five rows, and the label row is
                    // frameRow + 2 * i, so tab 0 uses rows 0 and 1, tab 1 uses rows 2 and 3, and
                    // modeBoss uses row 4 as its title.
                    for (int i = 0; i < 2; i++) {
                        int frameRow = tabIndex == i ? 0 : 1;
                        GameUtils.drawRegion(g, slotFrame, tabStartX, tabY, 0, frameRow * tabH, tabW, tabH);
                        GameUtils.drawRegion(g, tabLabels, tabStartX + GameUtils.scale(16), tabY, 0, labelH * (frameRow + (i << 1)), labelW, labelH);
                        tabStartX += tabGap;
                    }
                    h canvas6 = g;
                    javax.microedition.lcdui.j statusImage = infoBox;
                    int statusX = GameUtils.scale(10);
                    int statusY = top + GameUtils.scale(46);
                    int statusW = GameUtils.scale(256);
                    int statusH = infoBox.c();
                    // A box of any width is drawn in two pieces. Example with statusW 256: source
                    // x 0, width 132 goes to statusX, and source x infoBox.b() - 128, width 128
                    // goes to statusX + 128, so the pieces overlap by 4. drawItem, drawEntry and
                    // the modeBoss tip split their boxes the same way.
                    GameUtils.drawRegion(canvas6, statusImage, statusX, statusY, 0, 0, (statusW >> 1) + 4, statusH);
                    GameUtils.drawRegion(g, infoBox, statusX + (statusW >> 1), statusY, infoBox.b() - (statusW >> 1), 0, statusW >> 1, statusH);
                    g.a(16777076);
                    h canvas7 = g;
                    int textX = statusX + GameUtils.scale(8);
                    int textY = statusY + GameUtils.scale(4);
                    TextRenderer.drawString(canvas7, "个人积分：" + points, textX, textY);
                    g.a(rewardButton, screenWidth - GameUtils.scale(15), GameUtils.scale(4) + refreshY, 40);
                }
                break;
            }
            // Fighters view for selectedPet: the list or an empty tip, the frame with topOffset
            // scale(110) below the message box, title rows, the back button, and the infoBox card
            // with name, level, escape time from cost, finder and the playerCount set by reply
            // 221.
            case modeBoss: {
                int top = MessageBox.iconsImage.c();
                int topOffset = top + GameUtils.scale(110);
                int footerHeight = (screenHeight - getBarHeight()) - top;
                panelRenderer.drawPanel(g, top, footerHeight, false, topOffset, true);
                // No null check here: modeBoss is entered only through isReady case 0, which sets
                // panel just before.
                if (panel.isEmpty()) {
                    int bgW = infoBox.b();
                    int bgH = infoBox.c();
                    int tipW = GameUtils.scale(200);
                    int tipX = (screenWidth - tipW) >> 1;
                    int tipY = GameUtils.scale(200);
                    GameUtils.drawRegion(g, infoBox, tipX, tipY, 0, 0, (tipW >> 1) + 4, bgH);
                    GameUtils.drawRegion(g, infoBox, tipX + (tipW >> 1), tipY, bgW - (tipW >> 1), 0, tipW >> 1, bgH);
                    g.a(16772271);
                    String tipText = "\u76ee\u524d\u8fd8\u6ca1\u6709\u4eba\u6253\u8fc7\u8be5BOSS";
                    // Subtraction binds before the shift, so x is (screenWidth - text width) / 2.
                    TextRenderer.drawString(g, tipText, screenWidth - TextRenderer.stringWidth(g, tipText) >> 1, tipY + GameUtils.scale(4));
                } else {
                    panel.draw(g);
                }
                panelRenderer.drawFrameWithTitle(g, top, footerHeight, topOffset);
                h canvas8 = g;
                javax.microedition.lcdui.j bossTitle = labelImage;
                int bossTitleX = screenWidth - labelImage.b();
                int bossTitleY = top + GameUtils.scale(8);
                GameUtils.drawRegion(canvas8, bossTitle, bossTitleX >> 1, bossTitleY, 0, 0, labelImage.b(), labelImage.c() >> 1);
                h canvas9 = g;
                javax.microedition.lcdui.j bossBar = tabLabels;
                int barX = screenWidth - tabLabels.b();
                int barY = top + GameUtils.scale(10);
                int barH = tabLabels.c() / 5;
                // Row 4 of the five tabLabels rows, at source y barH << 2.
                GameUtils.drawRegion(canvas9, bossBar, barX >> 1, barY, 0, barH << 2, tabLabels.b(), barH);
                h canvas10 = g;
                javax.microedition.lcdui.j bossButton = buttonNormal;
                if (touchAction == 3 && buttonHeld) {
                    bossButton = buttonPressed;
                }
                int bossBtnX = GameUtils.scale(9);
                int bossBtnY = GameUtils.scale(7) + top;
                canvas10.a(bossButton, bossBtnX, bossBtnY, 0);
                h canvas11 = g;
                javax.microedition.lcdui.j bossCard = infoBox;
                int cardX = GameUtils.scale(8);
                int cardY = top + GameUtils.scale(42);
                canvas11.a(bossCard, cardX, cardY, 0);
                int nameX = GameUtils.scale(20);
                int nameY = cardY + GameUtils.scale(3);
                g.a(16774334);
                TextRenderer.drawString(g, selectedPet.name + " Lv." + selectedPet.level, nameX, nameY);
                g.a(15815478);
                String battleText = "\u6218\u6597\u4e2d";
                TextRenderer.drawString(g, battleText, screenWidth - nameX - TextRenderer.stringWidth(g, battleText), nameY);
                int infoY = cardY + GameUtils.scale(28);
                g.a(14915403);
                String escapeTime = "\u9003\u8dd1\u65f6\u95f4\uff1a" + PanelRenderer.formatClock(selectedPet.cost);
                TextRenderer.drawString(g, escapeTime, nameX, infoY);
                TextRenderer.drawString(g, "\u53d1\u73b0\u8005\uff1a" + selectedPet.finder, nameX, infoY + GameUtils.scale(21));
                h canvas12 = g;
                javax.microedition.lcdui.j boxArt = countBadge;
                int boxX = screenWidth - nameX;
                int boxY = infoY - GameUtils.scale(5);
                canvas12.a(boxArt, boxX, boxY, 24);
                g.a(16708541);
                TextRenderer.drawNumberPadded(g, selectedPet.playerCount, boxX - (countBadge.b() >> 1), boxY + GameUtils.scale(24), 0);
                break;
            }
            default:
                break;
        }
        drawBottomBar(g);
        // overlayY + overlayH equals screenHeight, so this extra draw, passed
        // GameConfig.checksumKey, spans from scale(4) above the bottom bar to the screen bottom.
        if (GameConfig.fontManager != null) {
            int overlayY = screenHeight - getBarHeight() - GameUtils.scale(4);
            h canvas13 = g;
            int overlayColor = GameConfig.checksumKey;
            int overlayH = GameUtils.scale(4) + getBarHeight();
            canvas13.a(overlayColor, 0, overlayY, screenWidth, overlayH);
        }
    }

    /**
     * Draws the rewards pane content from y, moving textY in the same steps that buildRewardPanel
     * adds up. The rule text comes first and textY advances by the height drawWrappedDefault
     * returns. Then titleBarImage and rewardSubtitle are drawn one below the other, with the
     * points line scale(5) under the subtitle. From there each reward title goes at scale(38) with
     * its description lines at mid-screen, one rowH each.
     */
    @Override
    public final void paintAt(h g, int x, int y) {
        int margin = GameUtils.scale(28);
        int contentW = screenWidth - (margin << 1);
        TextRenderer.setFontSize(10);
        g.a(5844266);
        g.e(margin, 0, contentW, screenHeight);
        int textY = TextRenderer.drawWrappedDefault(g, ruleText, margin, y) + y;
        g.b();
        TextRenderer.setFontSize(1);
        g.a(titleBarImage, screenWidth >> 1, textY, 17);
        // The += inside the call moves textY before rewardSubtitle is drawn, so the subtitle sits
        // titleBarImage.c() below the title image.
        g.a(rewardSubtitle, screenWidth >> 1, textY += titleBarImage.c(), 17);
        g.a(15917152);
        String pointsText = "当前积分：" + points;
        TextRenderer.drawString(g, pointsText, screenWidth - TextRenderer.stringWidth(g, pointsText) >> 1, textY + GameUtils.scale(5));
        // The scale(32) is counted from the subtitle's top and matches the fixed scale(32) in
        // buildRewardPanel.
        textY += GameUtils.scale(32);
        if (!pointsRewardList.list.isEmpty()) {
            int leftX = GameUtils.scale(38);
            int centerX = (screenWidth >> 1);
            int rowH = GameUtils.scale(22);
            int gap = GameUtils.scale(3);
            for (PointsReward reward : (List<PointsReward>) pointsRewardList.list) {
                g.a(5910063);
                TextRenderer.drawString(g, reward.title, leftX, textY);
                g.a(16469274);
                for (int i = 0; i < reward.descriptions.length; i++) {
                    TextRenderer.drawString(g, reward.descriptions[i], centerX, textY);
                    textY += rowH;
                }
                textY += gap;
            }
        }
    }

    /**
     * Draws one fighter row of the modeBoss list: the two slot images, the avatar from
     * loadBossImages, the name with level, and a barBg strip holding card.reserved and
     * card.lastPower after their labels.
     */
    @Override
    public final void drawItem(h g, PlayerCard card, int index, int x, int y) {
        g.a(slotImage, x, y, 0);
        g.a(slotOverlay, x, y, 0);
        g.a(card.avatar, x + GameUtils.scale(6), y + GameUtils.scale(4), 0);
        int nameX = x + GameUtils.scale(82);
        int nameY = y + GameUtils.scale(11);
        // card.level is shown plus one, so a read value of 0 shows as Lv:1.
        String nameStr = card.playerName + " Lv:" + (card.level + 1);
        g.a(5515776);
        TextRenderer.drawString(g, nameStr, nameX, nameY);
        int barW = GameUtils.scale(218);
        int infoX = x + GameUtils.scale(72);
        int infoY = y + GameUtils.scale(40);
        int barH = barBg.c();
        GameUtils.drawRegion(g, barBg, infoX, infoY, 0, 0, (barW >> 1) + 4, barH);
        GameUtils.drawRegion(g, barBg, infoX + (barW >> 1), infoY, barBg.b() - (barW >> 1), 0, barW >> 1, barH);
        nameY = infoY + GameUtils.scale(3);
        g.a(15637836);
        TextRenderer.drawString(g, "攻击次数：" + card.reserved, infoX + GameUtils.scale(8), nameY);
        TextRenderer.drawString(g, "总伤害：" + card.lastPower, infoX + GameUtils.scale(110), nameY);
    }

    /**
     * Draws one tab-list card. id 0 shows power, finder, escape time from cost and the two action
     * buttons. Any other id shows finder, a date line, a killer line and a stamp. Both kinds get
     * the hp bar and the playerCount badge, with the badge placed lower for ids other than 0.
     */
    public final void drawEntry(h g, NetEntry entry, int x, int y) {
        g.a(cardFront, x, y, 0);
        g.a(cardIcon, x + GameUtils.scale(15), y + GameUtils.scale(11), 0);
        g.a(entry.avatar, x + GameUtils.scale(10), y + GameUtils.scale(9), 0);
        int nameX = x + GameUtils.scale(73);
        int nameY = y + GameUtils.scale(17);
        g.a(16708541);
        TextRenderer.drawString(g, "Lv." + entry.level + " " + entry.name, nameX, nameY);
        g.a(5384467);
        if (entry.id == 0) {
            nameY = y + GameUtils.scale(43);
            TextRenderer.drawString(g, "战斗力：" + entry.power, nameX, nameY);
            TextRenderer.drawString(g, "发现者：" + entry.finder, nameX, nameY + GameUtils.scale(20));
            g.a(13315084);
            // formatClock(entry.cost) shows the remaining cost, which update counts down.
            TextRenderer.drawString(g, "逃跑时间：" + PanelRenderer.formatClock(entry.cost), nameX, nameY + progressBg.c() + GameUtils.scale(40));
        } else {
            TextRenderer.drawString(g, "发现者：" + entry.finder, nameX, y + GameUtils.scale(48));
        }
        int barX = x + GameUtils.scale(8);
        int barY = y + GameUtils.scale(80);
        int total = entry.hp;
        int max = entry.maxHp;
        int barW = GameUtils.scale(288);
        int barH = progressBg.c();
        GameUtils.drawRegion(g, progressBg, barX, barY, 0, 0, (barW >> 1) + 4, barH);
        GameUtils.drawRegion(g, progressBg, barX + (barW >> 1), barY, progressBg.b() - (barW >> 1), 0, barW >> 1, barH);
        // Fill width is hp's share of the track barW - scale(40), computed in long. Example: hp
        // 2000, maxHp 5000 and a track of 248 give 99. Zero or negative hp draws no fill.
        int fillW = (int) ((long) total * (barW - GameUtils.scale(40)) / max);
        int fillX = barX + GameUtils.scale(20);
        int fillY = barY + ((barH - progressFill.c()) >> 1);
        if (fillW > 0) {
            GameUtils.drawRegion(g, progressFill, fillX, fillY, 0, 0, (fillW >> 1) + 4, barH);
            GameUtils.drawRegion(g, progressFill, fillX + (fillW >> 1), fillY, progressFill.b() - (fillW >> 1), 0, fillW >> 1, barH);
        }
        String barText = total + " / " + max;
        g.a(2960172);
        // The hp text is centered over the fill track of width barW - scale(40) that starts at
        // fillX.
        TextRenderer.drawString(g, barText, fillX + ((barW - GameUtils.scale(40) - TextRenderer.stringWidth(g, barText)) >> 1), fillY);
        int bottomStampX = x + GameUtils.scale(241);
        int bottomStampY = y + GameUtils.scale(36);
        if (entry.id != 0) {
            bottomStampY = y + GameUtils.scale(125);
        }
        g.a(countBadge, bottomStampX, bottomStampY, 0);
        g.a(16708541);
        TextRenderer.drawNumberPadded(g, entry.playerCount, bottomStampX + (countBadge.b() >> 1), bottomStampY + GameUtils.scale(24), 0);
        if (entry.id == 0) {
            int frameW = actionButtons.b();
            int frameH = actionButtons.c() >> 1;
            int sideY = y + GameUtils.scale(130);
            GameUtils.drawRegion(g, actionButtons, x + GameUtils.scale(7), sideY, 0, 0, frameW, frameH);
            GameUtils.drawRegion(g, actionButtons, x + GameUtils.scale(170), sideY, 0, frameH, frameW, frameH);
        } else {
            int textX = x + GameUtils.scale(14);
            int textY = y + GameUtils.scale(125);
            g.a(7556657);
            TextRenderer.drawString(g, "信息到期：", textX, textY);
            // The date shown is the device's current date from new Date(), formatted on every
            // draw, not a value from the entry.
            String dateStr = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            g.a(10109494);
            TextRenderer.drawString(g, dateStr, textX + TextRenderer.stringWidth(g, "信息到期："), textY);
            barW = GameUtils.scale(152);
            barH = barBg.c();
            barX = x + GameUtils.scale(14);
            barY = y + GameUtils.scale(146);
            GameUtils.drawRegion(g, barBg, barX, barY, 0, 0, (barW >> 1) + 4, barH);
            GameUtils.drawRegion(g, barBg, barX + (barW >> 1), barY, barBg.b() - (barW >> 1), 0, barW >> 1, barH);
            String killerInfo = "未击杀";
            // A null or empty killer shows the fixed text for not killed.
            if (entry.killer != null && entry.killer.length() > 0) {
                killerInfo = "击杀者：" + entry.killer;
            }
            g.a(15834188);
            TextRenderer.drawString(g, killerInfo, barX + ((barW - TextRenderer.stringWidth(g, killerInfo)) >> 1), barY + GameUtils.scale(3));
            // id 1 draws stampActive; any other id that reaches here draws stampInactive.
            g.a(entry.id == 1 ? stampActive : stampInactive, x + cardFront.b(), y, 24);
        }
    }

    /**
     * Returns true when the base class or one of the cases handles msgId, and false for any other
     * id. Each case reads fields in the exact order the server writes them, so adding or
     * reordering a read shifts every field after it.
     */
    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] response, int msgId) {
        boolean handled = true;
        if (super.handleMessage(reader, response, msgId)) {
            return true;
        }
        switch (msgId) {
            // Replies that follow a bag request from selectIndex regions 1 and 2; they pass
            // actionIndex == 1 to the chosen entry and rely on selectedPet being set.
            case 47:
            case 142:
            case 143:
                selectedPet.sendToServer(actionIndex == 1);
                break;
            // One page of tab-1 entries: the offset, the total and the count on this page, then
            // count entries. In each entry three ints are skipped, then a flag gives typeOne when
            // true and typeTwo when false, and a final string is skipped.
            case 69: {
                int reserved = reader.readInt();
                int total = reader.readInt();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    NetEntry entry = new NetEntry();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    if (reader.readBoolean()) {
                        entry.id = typeOne;
                    } else {
                        entry.id = typeTwo;
                    }
                    entry.finder = reader.readString();
                    entry.name = reader.readString();
                    entry.imageId = reader.readInt();
                    entry.level = reader.readInt();
                    entry.playerCount = reader.readInt();
                    int px = reader.readInt();
                    entry.maxHp = reader.readInt();
                    // hp comes from a percentage. 40 and maxHp 5000 give 2000. The product is
                    // taken in long so it stays in range for any int maxHp.
                    entry.hp = (int) (((long) px * entry.maxHp) / 100);
                    entry.killer = reader.readString();
                    reader.readString();
                    rewardListB.add(entry);
                }
                // More pages remain while offset + count < total, and the next request starts at
                // that sum. Example: offset 0 with 20 entries and total 45 asks from 20, then from
                // 40, and the page of 5 ends it.
                if (reserved + count < total) {
                    friendGiftManager.sendRequest(10, false, reserved + count);
                } else {
                    // Collects the image ids not yet cached into a temporary array sized to the
                    // list, then trims it to the idx found. ids stays null when every image is
                    // cached.
                    int[] ids = null;
                    if (!rewardListB.isEmpty()) {
                        int tmp[] = new int[rewardListB.size()];
                        int idx = 0;
                        for (NetEntry entry : (List<NetEntry>) rewardListB) {
                            if (!ResourceDownloader.isCached(entry.imageId)) {
                                tmp[idx++] = entry.imageId;
                            }
                        }
                        if (idx > 0) {
                            ids = new int[idx];
                            System.arraycopy(tmp, 0, ids, 0, idx);
                        }
                    }
                    // With every image cached, the tab-1 list is built now. Otherwise this branch
                    // only starts a download of the missing ids and builds no list.
                    if (ids == null) {
                        GameLoader.busy = false;
                        buildPetListPanel();
                        loadEnemyIcons();
                        panel.open();
                    } else {
                        ResourceDownloader.download(ids);
                    }
                }
                break;
            }
            case 92: {
                String text = reader.readString();
                // Queued, to be shown later one at a time.
                pendingMessages.add(text);
                break;
            }
            case 219:
                needRefresh = true;
                break;
            // Tab-0 list: points, then three counts, then count entries read by NetEntry.read. The
            // panel is built and the queue checked only when total + count >= reserved; until then
            // entries only accumulate.
            case respPetList: { // 220
                points = reader.readInt();
                int reserved = reader.readInt();
                int total = reader.readInt();
                int count = reader.readInt();
                for (int i = 0; i < count; i++) {
                    NetEntry entry = new NetEntry();
                    entry.read(reader);
                    rewardListA.add(entry);
                }
                if (total + count >= reserved) {
                    GameLoader.busy = false;
                    buildPetListPanel();
                    loadPetIcons();
                    panel.open();
                    // An empty tab-0 list sets player.isLocked to false.
                    if (rewardListA.isEmpty()) {
                        player.isLocked = false;
                    }
                    // One queued message is shown per reply, oldest first. With nothing queued,
                    // playerState jumps to step 5 of type 13 instead, and type 14 starts if
                    // playerState is not active and the list has entries.
                    if (!pendingMessages.isEmpty()) {
                        popupHelper.showMessage((String) pendingMessages.get(0));
                        pendingMessages.remove(0);
                        if (playerState.isTypeActive(13)) {
                            playerState.reportProgress(5);
                        }
                    } else {
                        playerState.jumpToStep(13, 5);
                        if (!playerState.active && !rewardListA.isEmpty()) {
                            playerState.startTypeNow(14);
                        }
                    }
                }
                break;
            }
            // Fighters of selectedPet. A false flag carries a message to show and marks the screen
            // for refresh on onReset. A true flag carries a count, which also becomes
            // selectedPet.playerCount, followed by that many cards; stage4 0 then closes the panel
            // so isReady shows them in modeBoss.
            case respBossList: {
                GameLoader.busy = false;
                if (!reader.readBoolean()) {
                    popupHelper.showMessage(reader.readString());
                    needRefresh = true;
                } else {
                    int pcount = reader.readInt();
                    selectedPet.playerCount = pcount;
                    for (int i = 0; i < pcount; i++) {
                        PlayerCard card = new PlayerCard();
                        card.playerName = reader.readString();
                        card.level = reader.readInt();
                        card.levelBase = reader.readInt();
                        card.reserved = reader.readInt();
                        card.lastPower = reader.readInt();
                        petEntries.add(card);
                    }
                    stage4 = 0;
                    panel.close();
                }
                break;
            }
            case 225:
                // feedChunk returns true only when the last chunk is in, and only then does the
                // pane open; busy is left unchanged for earlier chunks.
                if (pointsRewardList.feedChunk(reader, response, msgId)) {
                    GameLoader.busy = false;
                    dialogOpen = true;
                    buildRewardPanel();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Releases all three icon sets, then builds the view stage4 names. Case 0 enters modeBoss with
     * a ListPanel of petEntries starting scale(120) below the message box, rows scale(87) apart,
     * and loads fighter images. Cases 1 and 2 rebuild the tab list, but case 2 on an empty tab 1
     * sets panel to null and asks for page 0 instead. The current tab's icons load at the end, and
     * every path returns true.
     */
    @Override
    public final boolean isReady() {
        releasePetIcons();
        releaseEnemyIcons();
        releaseBossImages();
        switch (stage4) {
            case 0: {
                mode = modeBoss;
                int top = MessageBox.iconsImage.c();
                int listTop = GameUtils.scale(120) + top;
                int listHeight = screenHeight - getBarHeight() - top;
                ListPanel list = new ListPanel();
                list.setListener(this);
                list.setBounds(GameUtils.scale(8), listTop, cardFront.b(), listHeight);
                list.setItems(petEntries, GameUtils.scale(87));
                list.open();
                panel = list;
                loadBossImages();
                return true;
            }
            case 1:
                mode = modeMain;
                buildPetListPanel();
                break;
            case 2:
                tabIndex = selectedSide;
                // Tab 1 is fetched only while it is empty; later switches reuse rewardListB until
                // onReset clears it.
                if (tabIndex == 1 && rewardListB.isEmpty()) {
                    panel = null;
                    friendGiftManager.sendRequest(10, true, 0);
                    return true;
                }
                buildPetListPanel();
                break;
            default:
                break;
        }
        // Any other stage4 value leaves the view as it was and only reloads the current tab's
        // icons.
        if (tabIndex == 0) {
            loadPetIcons();
        } else {
            loadEnemyIcons();
        }
        return true;
    }

    /**
     * Loads the frame images and every image field by resource id, then the icons of the view in
     * use: fighter images in modeBoss, otherwise the current tab's. onPause drops the same set, so
     * an image field added to one method must be added to the other.
     */
    @Override
    public final void onEnter() {
        popupHelper.loadFrameImages();
        panelRenderer.loadImages();
        headerImage = resourceManager.getImage(2887);
        slotFrame = resourceManager.getImage(2970);
        labelImage = resourceManager.getImage(2972);
        tabLabels = resourceManager.getImage(2050);
        dialogTitleText = resourceManager.getImage(3030);
        cardFront = resourceManager.getImage(2093);
        slotImage = resourceManager.getImage(2090);
        slotOverlay = resourceManager.getImage(2996);
        cardIcon = resourceManager.getImage(2948);
        barBg = resourceManager.getImage(2999);
        infoBox = resourceManager.getImage(2994);
        progressBg = resourceManager.getImage(3021);
        progressFill = resourceManager.getImage(3022);
        buttonNormal = resourceManager.getImage(2132);
        buttonPressed = resourceManager.getImage(2442);
        actionButtons = resourceManager.getImage(2051);
        countBadge = resourceManager.getImage(2054);
        stampActive = resourceManager.getImage(2052);
        stampInactive = resourceManager.getImage(2053);
        ruleIcon = resourceManager.getImage(2961);
        tipFooter = resourceManager.getImage(2962);
        tipStar = resourceManager.getImage(2946);
        rewardButton = resourceManager.getImage(2429);
        titleBarImage = resourceManager.getImage(2878);
        rewardSubtitle = resourceManager.getImage(3012);
        if (mode == 0) {
            if (tabIndex == 0) {
                loadPetIcons();
            } else {
                loadEnemyIcons();
            }
        } else {
            loadBossImages();
        }
    }

    @Override
    public final void onScrollDelta(int delta) {
    }

    /**
     * Scrolls the rewards pane when it is open, otherwise the panel. Returns false only when
     * neither applies, which includes tab 1 waiting for its first page with panel set to null.
     */
    @Override
    public final boolean onDragRegion(int x, int y, int dx, int dy) {
        boolean handled = true;
        if (dialogOpen) {
            dialog.scroll(dx, dy);
        } else if (panel != null) {
            panel.scroll(dx, dy);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Releases the frame images, calls ResourceDownloader.prepare() 25 times, one per image field,
     * sets all 25 image fields to null, then drops every icon. Nothing can be drawn after this
     * until onEnter runs again.
     */
    @Override
    public final void onPause() {
        popupHelper.releaseImages();
        panelRenderer.releaseImages();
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
        headerImage = null;
        slotFrame = null;
        labelImage = null;
        tabLabels = null;
        dialogTitleText = null;
        cardFront = null;
        slotImage = null;
        slotOverlay = null;
        cardIcon = null;
        barBg = null;
        infoBox = null;
        progressBg = null;
        progressFill = null;
        buttonNormal = null;
        buttonPressed = null;
        actionButtons = null;
        countBadge = null;
        stampActive = null;
        stampInactive = null;
        ruleIcon = null;
        tipFooter = null;
        tipStar = null;
        rewardButton = null;
        titleBarImage = null;
        rewardSubtitle = null;
        releasePetIcons();
        releaseEnemyIcons();
        releaseBossImages();
    }

    /**
     * Builds and opens the list for the current tabIndex and loads the rewardListA avatars.
     */
    @Override
    public final void onStart() {
        GameLoader.busy = false;
        buildPetListPanel();
        loadPetIcons();
        panel.open();
    }

    /**
     * Advances the message box, the panel and the rewards pane each frame. On frames where
     * player.tickReady is set, each tab-0 entry with a positive cost loses one, and an entry whose
     * cost reaches 0 while hp > 0 becomes typeTwo. Example: cost 2 with hp 300 turns typeTwo on
     * the second such frame, after which drawEntry shows the other layout and selectIndex ignores
     * it.
     */
    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        if (panel != null) {
            panel.update();
        }
        if (dialog != null) {
            dialog.update();
        }
        if (player.tickReady && !rewardListA.isEmpty()) {
            for (NetEntry entry : (List<NetEntry>) rewardListA) {
                if (entry.cost > 0) {
                    entry.cost--;
                    if (entry.cost <= 0 && entry.hp > 0) {
                        entry.id = typeTwo;
                    }
                }
            }
        }
    }

    /**
     * Does at most one pending task per call, in priority order: a refresh clears panel, avatars
     * and both lists and sends command 182; otherwise the oldest queued message is shown;
     * otherwise playerState.nextStep(13) runs.
     */
    @Override
    public final void onReset() {
        if (needRefresh) {
            needRefresh = false;
            panel = null;
            releasePetIcons();
            releaseEnemyIcons();
            rewardListA.clear();
            rewardListB.clear();
            requestStart();
        } else if (!pendingMessages.isEmpty()) {
            popupHelper.showMessage((String) pendingMessages.get(0));
            pendingMessages.remove(0);
        } else {
            playerState.nextStep(13);
        }
    }
}
