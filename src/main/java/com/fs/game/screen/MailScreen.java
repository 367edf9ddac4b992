/*
 * Shows the player's mail as a paged list under four tabs, with an accept button on pending rows
 * and a level-up popup that takes all input while gameData.flagged is set. The constructor loads
 * images through onEnter, lays out the list area and asks for tab 0 from offset 0. handleMessage
 * keeps asking for more of the current tab until readItems reports the page complete, then binds
 * gameData.items to panel. Pointer input runs as a press in onPointerMove that records a state
 * code, then a release in onPointerDrag that acts on that code. Answers go out through
 * sendItemGift, and reply 70, or 92 when its flag is true, clears pendingRequest.locked so its
 * accept button is no longer drawn.
 */
package com.fs.game.screen;

import com.fs.game.FriendGiftManager;
import com.fs.game.GameLoader;
import com.fs.game.HeroInfo;
import com.fs.game.ItemData;
import com.fs.game.MessageBox;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.SizedListView;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class MailScreen extends BottomBarScreen {

    /**
     * True from a press that lands on the list until the next release or drag; together with
     * selectedSlot and pressedIndex it decides whether drawRequestRow shows acceptButtonPressed.
     */
    private boolean dragging;
    private int pressedIndex;
    private j iconBadge;
    private j rowSelected;
    private j rowNormal;
    private j acceptButton;
    private j acceptButtonPressed;
    private j slotFrame;
    private j titleImage2;
    private j rejectButton;
    private j emptyHint;
    private int listBottom;
    private int listHeight;
    private int listTop;
    private SizedListView panel;
    private LevelUpScreen popup;
    FriendGiftManager gameData;
    /**
     * Tab currently shown and requested; render highlights it, and a release on this same tab does
     * not start a switch.
     */
    private int selectedIndex2;
    /**
     * Shared by two kinds of press: the tab index under a press in the tab row (at most 3), or
     * panel.selectedIndex for a list press. confirmPick reads it as the tab to switch to.
     */
    private int selectedSlot;
    /**
     * What the last press hit, read by the release: 0 nothing, 1 a slot from hitSlot, 2 the list,
     * 3 the tab row, 4 the popup.
     */
    private int state;
    /**
     * Row last passed to showRequest; onResult and replies 70 and 92 act on it, so it must be set
     * before any of them run.
     */
    private ItemData pendingRequest;
    private int defaultSlot = 87;
    private final int tabZero = 0;
    private final int tabOne = 1;
    private final int tabTwo = 2;
    private final int tabThree = 3;
    private final int tabFour = 4;
    private final int stateZero = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;

    public MailScreen() {
        panel = new SizedListView();
        gameData = FriendGiftManager.getInstance();
        active = true;
        stage = 2;
        stateId = 13;
        // onEnter must run before listTop is computed, because titleImage2 is still null until it
        // loads.
        onEnter();
        // listTop sits below the message background, the hero panel and the title image;
        // listHeight is the space left between it and the bottom bar.
        listTop = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + titleImage2.c();
        listBottom = screenHeight - getBarHeight();
        listHeight = listBottom - listTop;
        // First request: tab 0, from item offset 0.
        gameData.sendRequest(0, true, 0);
        player.comboHits = 0;
    }

    public static boolean isSelectable() {
        return false;
    }

    /**
     * Row height for the list. Spacing 11 and width 264 must stay equal to those in drawRequestRow, or
     * rows are sized for text wrapped differently from what is drawn. Example: 3 lines at a line
     * spacing of 18 give 54, plus acceptButton.c() and the scaled 10.
     */
    public final int measureItem(ItemData item) {
        TextRenderer.setSpacing(11);
        int textWidth = GameUtils.scaleForDevice(264);
        int lines = TextRenderer.countLines(TextRenderer.fontMedium, item.title, textWidth);
        int textHeight = lines * TextRenderer.getLineSpacing(TextRenderer.fontMedium);
        TextRenderer.setSpacing(1);
        return textHeight + acceptButton.c() + GameUtils.scaleForDevice(10);
    }

    @Override
    public final void onPointerMove(int x, int y) {
        // A press while the list is still auto-scrolling or snapping is ignored, so the matching
        // release does nothing.
        if (panel != null && (panel.autoScrolling || panel.snapping)) {
            state = 0;
        } else if (gameData.flagged) {
            popup.onPointerPressed(x, y);
            state = 4;
        } else {
            selectedIndex = hitSlot(x, y);
            if (selectedIndex >= 0) {
                state = 1;
                canvasRenderer.notifyPress();
            } else {
                int tabW = slotFrame.b();
                int tabH = slotFrame.c() / 3;
                // The four tabs are centred: tabX = (screenWidth - 4 * tabW) / 2, since minus
                // binds tighter than the shift. With screenWidth 320 and tabW 70, tabX is 20.
                int tabX = screenWidth - (tabW << 2) >> 1;
                int tabY = listTop + GameUtils.scaleForDevice(8);
                if (y >= tabY && y <= tabH + tabY) {
                    // pressed inside the tab row: remember the tab under the pointer
                    state = 3;
                    selectedSlot = (x - tabX) / tabW;
                    // Clamps presses right of the fourth tab: with tabX 20 and tabW 70, x = 300
                    // gives 280 / 70 = 4, stored as 3.
                    selectedSlot = selectedSlot < 4 ? selectedSlot : 3;
                    canvasRenderer.notifyPress();
                } else if (panel.onPointerPressed(x, y)) {
                    state = 2;
                    dragging = true;
                    selectedSlot = panel.selectedIndex;
                    pressedIndex = panel.selectedSub;
                    // selectedSub 0 is the case drawRequestRow shows as the pressed accept button, so only
                    // it gives press feedback.
                    if (pressedIndex == 0) {
                        canvasRenderer.notifyPress();
                    }
                } else {
                    state = 0;
                }
            }
        }
    }

    @Override
    public final void onPointerDrag(int x, int y, int x2, int y2) {
        // Cleared first so drawRequestRow stops showing the pressed button whatever the release hits.
        dragging = false;
        // Acts on the press recorded in state; with state 0 there is nothing to finish.
        if (state != 0) {
            if (gameData.flagged) {
                if (state == 4) {
                    popup.onPointerReleased(x, y);
                }
            } else if (state == 1) {
                // The slot opens only if the release lands on the same slot as the press.
                if (hitSlot(x, y) == selectedIndex) {
                    openTab(selectedIndex);
                }
            } else if (state == 3) {
                int tabW = slotFrame.b();
                int tabH = slotFrame.c() / 3;
                int tabX = screenWidth - (tabW << 2) >> 1;
                int tabY = listTop + GameUtils.scaleForDevice(8);
                // Only a release still inside the pressed tab, and only for a tab other than the
                // one shown, starts the switch.
                if (inRect(x, y, tabX + selectedSlot * tabW, tabY, tabW, tabH) && selectedSlot != selectedIndex2) {
                    panel.startSnap();
                }
            } else {
                // State 2: the list handles the release itself.
                panel.onDragRegion(x, y, x2, y2);
            }
        }
    }

    @Override
    public final void render(h g) {
        // Layers go back to front: background, message, player, title, frame background, tabs,
        // list box, list or hint, frame overlay, bottom bar, and the popup last so it covers
        // everything else.
        GameUtils.fillScreen(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        player.draw(g);
        g.a(titleImage2, 0, listTop, 36);
        int frameTop = listTop + GameUtils.scaleForDevice(45);
        inputManager.drawBackground(g, listTop, listHeight, frameTop, true);
        int tabW = slotFrame.b();
        int tabH = slotFrame.c() / 3;
        int tabX = screenWidth - (tabW << 2) >> 1;
        int tabY = listTop + GameUtils.scaleForDevice(8);
        int labelW = rowSelected.b();
        // rowSelected and rowNormal are cut into 13 equal strips and tab t uses strip t + 2, so
        // tab 0 reads from labelH * 2.
        int labelH = rowSelected.c() / 13;
        for (int tab = 0; tab < 4; tab++) {
            // The shown tab reads slotFrame from source row 0, the others from row tabH.
            GameUtils.drawImage(g, slotFrame, tabX, tabY, 0, selectedIndex2 == tab ? 0 : tabH, tabW, tabH);
            GameUtils.drawImage(g, selectedIndex2 == tab ? rowSelected : rowNormal, tabX + GameUtils.scaleSize(16), tabY, 0,
                    labelH * (tab + 2), labelW, labelH);
            tabX += tabW;
        }
        int margin = GameUtils.scaleForDevice(8);
        int boxY = frameTop + GameUtils.scaleForDevice(10);
        int boxW = screenWidth - (margin << 1);
        int boxH = screenHeight - getBarHeight() - boxY - GameUtils.scaleForDevice(10);
        pointerHandler.drawPanel(g, margin, boxY, boxW, boxH, false, true);
        // The hint appears only once loading has finished; while GameLoader.busy is set, an empty
        // list is still handed to panel.draw.
        if (panel.isEmpty() && !GameLoader.busy) {
            int hintY = GameUtils.scaleForDevice(200);
            g.a(emptyHint, screenWidth >> 1, hintY, 17);
            g.a(16772271);
            TextRenderer.drawText(g, "目前没有新消息",
                    screenWidth - TextRenderer.measureWidth(g, "目前没有新消息") >> 1,
                    hintY + GameUtils.scaleForDevice(4));
        } else {
            panel.draw(g);
        }
        int frameTop2 = listTop + GameUtils.scaleForDevice(45);
        inputManager.drawFrame(g, listTop, listHeight, frameTop2);
        drawBottomBar(g);
        if (gameData.flagged) {
            popup.paint(g);
        }
    }

    /**
     * Row drawing for the list, which handleMessage registers through panel.setRenderer. The row
     * box given by y and height is inset by 5 scaled units at the top and bottom.
     */
    public final void drawRequestRow(h g, ItemData item, int index, int x, int y, int width, int height) {
        int panelY = GameUtils.scaleForDevice(5) + y;
        int panelH = height - GameUtils.scaleForDevice(10);
        g.a(14856309);
        g.c(x, panelY, width, panelH);
        TextRenderer.setSpacing(11);
        int textW = GameUtils.scaleForDevice(264);
        int textX = screenWidth - textW >> 1;
        int textY = GameUtils.scaleForDevice(3) + panelY;
        g.e(textX, textY, textW, TextRenderer.getLineHeight(g) << 1);
        g.a(6766114);
        TextRenderer.drawWrappedDefault(g, item.title, textX, textY);
        g.b();
        // Spacing goes back to 1 after the title, so the footer time and any later text use the
        // default.
        TextRenderer.setSpacing(1);
        // The footer sits 30 scaled units above the row's inner bottom, with the time since
        // item.value written to the right of rejectButton.
        int footerY = panelY + panelH - GameUtils.scaleForDevice(30);
        g.a(rejectButton, x, footerY, 0);
        g.a(16048480);
        TextRenderer.drawText(g, FriendGiftManager.formatTimeAgo(item.value), GameUtils.scaleForDevice(30) + x,
                footerY + GameUtils.scaleForDevice(4));
        // Only locked rows get the accept button; replies 70 and 92 clear locked to hide it.
        if (item.locked) {
            int buttonX = GameUtils.scaleSize(198) + x;
            int buttonY = panelY + panelH - GameUtils.scaleSize(35);
            int badgeW = iconBadge.b();
            // iconBadge is cut into 25 equal strips, and strip 9 starts at badgeH * 9.
            int badgeH = iconBadge.c() / 25;
            // The pressed look applies only to the row being held (selectedSlot == index), and
            // only when the press hit sub-region 0.
            boolean flag = dragging && selectedSlot == index && pressedIndex == 0;
            g.a(flag ? acceptButtonPressed : acceptButton, buttonX, buttonY, 0);
            GameUtils.drawImage(g, iconBadge, buttonX + GameUtils.scaleSize(18), buttonY + GameUtils.scaleSize(4), 0,
                    badgeH * 9, badgeW, badgeH);
        }
    }

    @Override
    public final void onResult(boolean flag) {
        // true becomes 1 and false becomes 2, the value sent with pendingRequest; 1 is also what
        // showRequest sends without asking for rows that are not kind 2.
        int answer;
        if (flag) {
            answer = 0;
        } else {
            answer = 1;
        }
        answer++;
        FriendGiftManager.sendItemGift(pendingRequest, answer);
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] bs, int msgType) {
        if (super.handleMessage(reader, bs, msgType)) {
            return true;
        }
        else {
            switch (msgType) {
                case 69:
                    // If readItems returns false, more items are due: ask again for the current
                    // tab, with the offset set to the count already held. For example, 20 items
                    // held gives offset 20.
                    if (!this.gameData.readItems(reader)) {
                        this.gameData.sendRequest(this.selectedIndex2, false, this.gameData.items.size());
                        break;
                    }
                    // Page complete: clear the busy state and lay the list out 280 scaled units
                    // wide and centred, 62 below listTop and 12 above listBottom. With screenWidth
                    // 320 and no scaling, listX is 20.
                    GameLoader.busy = false;
                    this.panel.setRenderer(this);
                    int listWidth = GameUtils.scaleForDevice(280);
                    int listX = (screenWidth - listWidth) >> 1;
                    int listY = this.listTop + GameUtils.scaleForDevice(62);
                    int listH = this.listBottom - listY - GameUtils.scaleForDevice(12);
                    this.panel.setBounds(listX, listY, listWidth, listH);
                    this.panel.setItems(this.gameData.items);
                    // Registers a hit region the size of acceptButton at scaled offsets 198 and
                    // 35.
                    this.panel.addRegion(
                        GameUtils.scaleForDevice(198),
                        GameUtils.scaleForDevice(35),
                        this.acceptButton.b(),
                        this.acceptButton.c()
                    );
                    break;
                case 70:
                    GameLoader.busy = false;
                    // The flag is read and dropped. The text after it is shown, and the row loses
                    // its accept button whatever the flag said.
                    reader.readBoolean();
                    this.pointerHandler.showMessage(reader.readString());
                    this.pendingRequest.locked = false;
                    break;
                case 92:
                    GameLoader.busy = false;
                    this.pointerHandler.showMessage(reader.readString());
                    // Here the text comes first, and the row is unlocked only when the flag after
                    // it is true; the reads must keep this order.
                    if (reader.readBoolean()) {
                        this.pendingRequest.locked = false;
                    }
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public final void onEnter() {
        pointerHandler.loadFrameImages();
        inputManager.loadImages();
        // Nine images, matching the nine releaseImage calls in onResume.
        rejectButton = resourceManager.getImage(2949);
        emptyHint = resourceManager.getImage(2950);
        slotFrame = resourceManager.getImage(2970);
        iconBadge = resourceManager.getImage(2001);
        rowSelected = resourceManager.getImage(2006);
        rowNormal = resourceManager.getImage(3038);
        acceptButton = resourceManager.getImage(2125);
        acceptButtonPressed = resourceManager.getImage(2440);
        titleImage2 = resourceManager.getImage(2887);
    }

    public final void showRequest(ItemData item) {
        pendingRequest = item;
        // Unlocked rows are ignored. Kind 2 shows a yes/no question, and other kinds send 1 at
        // once.
        if (pendingRequest.locked) {
            if (pendingRequest.kind == 2) {
                pointerHandler.showText("是否通过对方加为好友的请求？");
            } else {
                FriendGiftManager.sendItemGift(pendingRequest, 1);
            }
        }
    }

    @Override
    public final boolean onDragRegion(int x, int y, int x2, int y2) {
        boolean handled = false;
        // Clears the pressed look, then lets the list scroll to x2, y2 unless the popup is up. The
        // return value tells whether the list took the drag.
        dragging = false;
        if (!gameData.flagged && panel != null) {
            panel.startDrag(x2, y2);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onResume() {
        // Releases what onEnter loaded and nulls those fields, so render reads null images until
        // onEnter runs again.
        pointerHandler.releaseImages();
        inputManager.releaseImages();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        rejectButton = null;
        emptyHint = null;
        slotFrame = null;
        titleImage2 = null;
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        iconBadge = null;
        rowSelected = null;
        rowNormal = null;
        acceptButton = null;
        acceptButtonPressed = null;
    }

    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        if (panel != null) {
            panel.update();
        }
    }

    @Override
    public final void onStart() {
        // Closes the level-up popup; popup must already exist, as created by onReset.
        gameData.flagged = false;
        popup.release();
        popup = null;
    }

    @Override
    public final void onReset() {
        gameData.flagged = false;
        // Opens the popup only when savedKeyB has grown past savedKeyA, then brings A up to B so
        // the same rise is not shown twice. A = 5 and B = 7 opens it and leaves A at 7; a later
        // call with B still 7 does not.
        if (gameData.savedKeyB > gameData.savedKeyA) {
            gameData.flagged = true;
        }
        if (gameData.flagged) {
            popup = new LevelUpScreen(gameData.savedKeyA, gameData.savedKeyB, gameData.slotsA, gameData.slotsB);
            gameData.savedKeyA = gameData.savedKeyB;
        }
    }

    public final boolean confirmPick() {
        // Switches to the tab held in selectedSlot, empties the list and requests that tab from
        // offset 0, so the reply refills it through handleMessage.
        selectedIndex2 = selectedSlot;
        panel.clearItems();
        gameData.sendRequest(selectedIndex2, false, 0);
        return true;
    }
}
