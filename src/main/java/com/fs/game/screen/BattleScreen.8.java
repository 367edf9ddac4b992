package com.fs.game.screen;

import com.fs.game.ChatManager;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.PetBagPanel;
import com.fs.game.UiImages;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;
import java.util.Iterator;
import java.util.List;

/**
 * Behaviour is chosen by mode and state. Pet stats and total power are held XOR-ed with
 * HeroInfo.xorKey and must be decoded before any arithmetic and encoded again when stored.
 */
public final class BattleScreen extends BottomBarScreen {
    private int mode;
    private int previousState;
    private int dialogKind;
    private boolean dirty;
    private boolean dialogOpen;
    private boolean animating;
    private HeroCard activeUnit;
    private int selectedIndex4;
    private GridView actionWidget;
    private int activeSide;
    private int defaultIndex;
    private int state;
    public int scrollOffset;
    private boolean evolving;
    private boolean extraActive;
    private HeroCard contextPet;
    private HeroCard basePet;
    private HeroCard backdrop;
    private HeroCard[] enemyList;
    private int bonus;
    private boolean busy;
    private HeroCard activePet;
    private HeroCard[] battleSlots;
    private int feedCount;
    private int feedIndex;
    private int feedStep;
    private int basePower;
    private int frameTick;
    private int rows;
    private int cols;
    private int entryCount;
    private int dayIndex;
    private int[] bonusA;
    private int[] bonusB;
    private int[] bonusC;
    private int[] entryLevel;
    private boolean showCaption;
    private boolean busy2;
    private boolean busyLocked;
    private boolean exitRequested;
    private boolean busy3;
    private javax.microedition.lcdui.j arrowImage;
    private javax.microedition.lcdui.j buttonC;
    private javax.microedition.lcdui.j buttonB;
    private javax.microedition.lcdui.j backButton;
    private int expandState;
    private boolean flagA;
    private boolean hasSelection;
    private HeroCard lastSelected;
    private int highlightSlot;
    private int curSlot;
    private int lastCurSlot;
    private int pendingCount;
    private int eventIndex;
    private boolean showSlotInfo;
    private boolean tipVisible;
    public GoodsItem context;
    private javax.microedition.lcdui.j frameA;
    private int animFrame2;
    private javax.microedition.lcdui.j dividerImage;
    private javax.microedition.lcdui.j feedLabel;
    private javax.microedition.lcdui.j confirmButton;
    private javax.microedition.lcdui.j slotImage;
    private javax.microedition.lcdui.j cancelButton;
    private javax.microedition.lcdui.j actionButton;
    private List entries;
    private javax.microedition.lcdui.j hintImage;
    private boolean modalOpen;
    private int hintY;
    private int rowHeight2;
    private int hoverIndex;
    private SwitchListView itemSelector;
    private int topY;
    private int anchorY;
    private javax.microedition.lcdui.j leftIcon;
    private javax.microedition.lcdui.j circleImage;
    private javax.microedition.lcdui.j iconE;
    private final int gapX2;
    private final int gapY;
    private final int marginTop;
    private final int bottomY;
    private final int centerX;
    private final int gapX;
    private final int cellWidth2;
    private int[] buttonStates;
    private final int itemHeight;
    private List entryList;
    private int[] cardIds;
    private int[] cardCounts;
    private List cardList;
    private ExtraItemManager equipData;
    private final String[] optionLabels;
    private int[] slotXFixed;
    private int[] slotYFixed;
    public boolean busy4;
    public int layout;

    @Override
    public final void onPointerDrag(int x, int y, int dx, int dy) {
        // 1 keeps the left column for the first four entries of the list in state 8
        int leftColumn = 1;
        // shared loop counter; every branch using it starts from 0
        int index = 0;
        if (this.animating) {
            if (this.mode == 9) {
                if (this.busy3) {
                    if (this.selectedIndex4 < 2) {
                        int arrowW = this.backButton.b() << 1;
                        int arrowH = this.backButton.c() << 1;
                        // In Java + binds before >>, so the top is (screenHeight + button height)
                        // / 2 minus the doubled height. With a height of 640 and a button height
                        // of 40, the arrow starts at y 260 and is 80 high. The arrow is twice the
                        // back button in each direction. Index 0 is hit-tested at the left edge
                        // and any other index at the right edge.
                        if (inRect(x, y, this.selectedIndex4 == 0 ? 0 : this.screenWidth - arrowW,
                                (this.screenHeight + this.backButton.c() >> 1) - arrowH, arrowW, arrowH)) {
                            movePetCursor(this.selectedIndex4 == 0);
                        }
                        this.busy3 = false;
                    } else {
                        // This unloads the slot loaded when the mode-9 view opened. curSlot must
                        // not change while the view is shown, and that slot must be non-null.
                        this.gameState.slots[this.curSlot].unloadParts();
                        this.animating = false;
                        onEnter();
                        this.busy3 = false;
                    }
                }
            } else if (this.mode == 2 && this.layout == 4 && this.busy3) {
                // busy3 is cleared before the hit test, so only one release acts on the button.
                this.busy3 = false;
                int buttonW = this.buttonB.b();
                int buttonH = this.buttonB.c();
                int buttonY = this.screenHeight - buttonH;
                // This is (screenWidth - buttonW) / 2, so the hit area is the button centred on
                // the bottom edge.
                if (inRect(x, y, this.screenWidth - buttonW >> 1, buttonY, buttonW, buttonH)) {
                    sendPetSelect(this.activeUnit);
                }
            } else {
                this.activeUnit.unloadParts();
                this.animating = false;
                onEnter();
                if (this.sceneManager.isOpen(5)) {
                    // This re-enables scene slot 5, undoing the disable done when the portrait
                    // opened.
                    this.sceneManager.getSlot(5).enabled = true;
                }
            }
        } else if (this.exitRequested) {
            // In this state any release, wherever it lands, dismisses the pop-up and switches to
            // scene 15.
            this.soundPlayer.dismiss();
            this.sceneManager.switchTo(15);
        } else {
            this.busy3 = false;
            // While the pop-up is opening or closing, releases are ignored.
            if (this.dirty) {
                if (!this.soundPlayer.opening && !this.soundPlayer.closing) {
                    int panelW = PetBagPanel.panelWidth;
                    int panelH = GameUtils.scaleForDevice(220);
                    int panelY = this.screenHeight - panelH >> 1;
                    int panelX = this.screenWidth - panelW >> 1;
                    if (this.state == 10) {
                        int closeW = this.confirmButton.b();
                        int closeH = this.confirmButton.c();
                        // (panelW + screenWidth) >> 1 is the right edge of the centred panel. With
                        // a screen of 480 and a panel of 400 it is 440, which is 40 + 400. The
                        // close button is centred 8 scaled units in from the panel's top-right
                        // corner.
                        if (inRect(x, y, (panelW + this.screenWidth >> 1) - GameUtils.scaleForDevice(8) - (closeW >> 1),
                                GameUtils.scaleForDevice(8) + panelY - (closeH >> 1), closeW, closeH)) {
                            this.soundPlayer.dismiss();
                        }
                    } else if (this.state == 4) {
                        int halfW = this.dividerImage.b() >> 1;
                        int optionW = GameUtils.scaleForDevice(20) + halfW;
                        int imagesH = this.dividerImage.c() + this.feedLabel.c();
                        int optionH = GameUtils.scaleForDevice(10) + imagesH;
                        // Subtraction binds before the shift, so the margin is a quarter of the
                        // width the option leaves free. Index 1 mirrors index 0 from the panel's
                        // right edge.
                        int margin = panelW - optionW >> 2;
                        if (inRect(x, y, this.selectedIndex4 == 0 ? margin + panelX : panelW + panelX - margin - optionW,
                                panelY, optionW, optionH)) {
                            this.soundPlayer.dismiss();
                        }
                    }
                }
            } else if (!this.busyLocked && !this.busy2) {
                if (this.mode == 5) {
                    // Past frame 206 the result is dismissed. All eight feed slots are released
                    // from their images and from equipData, then cleared. battleSlots must hold
                    // eight entries, as it does when created at feed start.
                    if (this.animFrame2 > 206) {
                        for (int slot = 0; slot < 8; slot++) {
                            HeroCard battleSlot = this.battleSlots[slot];
                            if (battleSlot != null) {
                                this.battleSlots[slot].releaseBaseImages();
                                this.equipData.release(battleSlot);
                                this.battleSlots[slot] = null;
                            }
                        }
                        this.feedCount = 0;
                        if (this.sceneManager.isOpen(2)) {
                            this.sceneManager.active = false;
                            setState(1);
                            this.sceneManager.setOpen(10, false);
                            this.sceneManager.setSlot(10, 2);
                        } else {
                            setState(4);
                            sendPlaceRequest();
                        }
                    } else if (this.animFrame2 < 200 && this.animFrame2 > 134) {
                        // level receives rows XOR xorKey, the encoding the stat fields below are
                        // read back with. experience is assigned unencoded.
                        this.activePet.level = this.rows ^ HeroInfo.xorKey;
                        this.activePet.experience = this.cols;
                        if (this.entryCount > 0) {
                            // nextExp comes from the last entry. The loop then applies the
                            // per-entry bonuses from dayIndex up to entryCount - 1, so if dayIndex
                            // is entryCount or more, no bonus is added. bonusA, bonusB, bonusC and
                            // entryLevel must all hold at least entryCount cells.
                            this.activePet.nextExp = this.entryLevel[this.entryCount - 1];
                            for (int step = this.dayIndex; step < this.entryCount; step++) {
                                // Stats are stored XOR-ed with HeroInfo.xorKey, so each one is
                                // decoded, the bonus added, and the sum encoded again. With key K
                                // and stored attack a^K, a bonus b gives ((a^K)^K)+b = a+b, which
                                // is stored as (a+b)^K. Adding b to the stored value directly
                                // would corrupt the stat.
                                int attack = (this.activePet.attack ^ HeroInfo.xorKey) + this.bonusA[step];
                                int defense = (this.activePet.defense ^ HeroInfo.xorKey) + this.bonusB[step];
                                int speed = (this.activePet.speed ^ HeroInfo.xorKey) + this.bonusC[step];
                                this.activePet.attack = attack ^ HeroInfo.xorKey;
                                this.activePet.defense = defense ^ HeroInfo.xorKey;
                                this.activePet.speed = HeroInfo.xorKey ^ speed;
                            }
                        }
                        this.basePower = 0;
                        // Setting the frame to 200 moves it out of the 135..199 window, so this
                        // stat update runs only once. A later release does nothing until the frame
                        // passes 206.
                        this.animFrame2 = 200;
                    }
                } else if (this.mode != 8 && this.mode != 13) {
                    if (this.state == 1) {
                        // Selection fires only when the release hits the current index. Index 0 is
                        // excluded in modes 2, 9 and 10.
                        if (hitIndex(x, y) == this.selectedIndex
                                && (this.selectedIndex != 0 || this.mode != 2 && this.mode != 10 && this.mode != 9)) {
                            selectIndex(this.selectedIndex);
                        }
                    } else if (this.showCaption) {
                        this.showCaption = false;
                    } else if (this.dialogOpen) {
                        // A selectedIndex4 of -1 means no row is targeted, and the release is
                        // ignored.
                        if (this.selectedIndex4 != -1) {
                            int cmdIdx = rowAt(x, y);
                            // If the targeted row is defaultIndex, the dialog closes only when the
                            // release falls outside every row, where rowAt returns -1. Otherwise
                            // an action runs only when the release lands on the same row held in
                            // selectedIndex4, and buttonStates maps that row to an action code.
                            if (this.selectedIndex4 == this.defaultIndex) {
                                if (cmdIdx == -1) {
                                    closeDialog();
                                    this.sceneManager.setSlot(5, 5);
                                }
                            } else if (this.selectedIndex4 == cmdIdx) {
                                switch (this.buttonStates[this.selectedIndex4]) {
                                    case 0:
                                    case 7:
                                        sendPetSelect(this.activeUnit);
                                        break;
                                    case 1:
                                        if (this.mode == 9) {
                                            this.curSlot = this.activeUnit.groupIndex;
                                            // lastCurSlot becomes the highest occupied slot after
                                            // curSlot, up to 5, or curSlot itself if none is
                                            // occupied. With curSlot 1 and slots 3 and 4 filled,
                                            // it is 4. slots must have at least six cells.
                                            this.lastCurSlot = this.curSlot;
                                            for (int slot = this.curSlot + 1; slot < 6; slot++) {
                                                if (this.gameState.slots[slot] != null) {
                                                    this.lastCurSlot = slot;
                                                }
                                            }
                                            this.gameState.slots[this.curSlot].loadPortraitAndParts();
                                            this.animating = true;
                                            break;
                                        }
                                        this.activeUnit.loadPortraitAndParts();
                                        this.animating = true;
                                        if (this.sceneManager.isOpen(5)) {
                                            // Scene slot 5 is disabled while the portrait shows
                                            // and is re-enabled when the portrait closes. The
                                            // mode-9 path above does not touch it.
                                            this.sceneManager.getSlot(5).enabled = false;
                                        }
                                        break;
                                    case 2:
                                        closeDialog();
                                        this.sceneManager.setSlot(5, 5);
                                        break;
                                    case 8:
                                        {
                                            if (this.mode == 9) {
                                                closeDialog();
                                                setState(2);
                                                this.evolving = false;
                                                this.extraActive = false;
                                                this.busy = false;
                                                update2();
                                                break;
                                            }
                                            if (this.activeUnit.isElite) {
                                                prepareSwap(this.activeUnit.groupIndex, this.highlightSlot);
                                                break;
                                            }
                                            HeroCard tempCard = this.activeUnit;
                                            int lockOffset = this.highlightSlot;
                                            // Two entries are queued: id 0 and the unit's type id,
                                            // each with highlightSlot as its count. cardIds and
                                            // cardCounts need at least two cells, and pendingCount
                                            // must match the number of entries filled.
                                            this.pendingCount = 2;
                                            this.cardIds[0] = 0;
                                            this.cardIds[1] = tempCard.typeId;
                                            this.cardCounts[1] = lockOffset;
                                            this.cardCounts[0] = lockOffset;
                                            sendBatchUpdate();
                                            break;
                                        }
                                    case 9:
                                        if (this.mode == 9) {
                                            closeDialog();
                                            this.flagA = true;
                                            break;
                                        }
                                        prepareSwap(this.highlightSlot, this.activeUnit.groupIndex);
                                        break;
                                    case 10:
                                        closeDialog();
                                        this.activePet = this.activeUnit;
                                        // A fresh eight-slot array drops any earlier feed
                                        // selection. feedCount, basePower and feedStep restart at
                                        // 0 along with it.
                                        this.battleSlots = new HeroCard[8];
                                        this.feedCount = 0;
                                        this.basePower = 0;
                                        this.feedStep = 0;
                                        setState(4);
                                        sendPlaceRequest();
                                        break;
                                    case 11:
                                        this.contextPet = this.activeUnit;
                                        sendRemoveRequest();
                                        break;
                                    case 12:
                                        closeDialog();
                                        // Replacing an occupied feed slot first re-enables and
                                        // uncounts the old pet. That keeps feedCount equal to the
                                        // number of filled slots: it is unchanged on a replace and
                                        // goes up by one on an empty slot.
                                        if (this.battleSlots[this.feedIndex] != null) {
                                            this.battleSlots[this.feedIndex].isDisabled = false;
                                            this.battleSlots[this.feedIndex] = null;
                                            this.feedCount--;
                                        }
                                        this.battleSlots[this.feedIndex] = this.activeUnit;
                                        this.battleSlots[this.feedIndex].isDisabled = true;
                                        this.feedCount++;
                                        setState(4);
                                        break;
                                    case 14:
                                        setSelection(this.activeUnit, true, this.highlightSlot);
                                        break;
                                    case 15:
                                        // Slot 0 may not be emptied. A toast is shown and nothing
                                        // changes.
                                        if (this.highlightSlot == 0) {
                                            this.soundPlayer.showToast("\u4e3b\u5ba0\u4f4d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
                                            break;
                                        }
                                        setSelection(this.lastSelected, false, this.highlightSlot);
                                        break;
                                    case 16:
                                        {
                                            // Material selection is capped at bonus entries.
                                            // isDisabled marks a unit as chosen, and action 17
                                            // clears the mark when the unit is removed.
                                            if (this.entryList.size() >= this.bonus) {
                                                this.soundPlayer.showToast("\u6750\u6599\u5ba0\u6570\u91cf\u5df2\u6ee1\uff0c\u65e0\u6cd5\u9009\u62e9");
                                                break;
                                            }
                                            this.activeUnit.isDisabled = true;
                                            this.entryList.add(this.activeUnit);
                                            closeDialog();
                                            break;
                                        }
                                    case 17:
                                        {
                                            this.activeUnit.isDisabled = false;
                                            this.entryList.remove(this.activeUnit);
                                            closeDialog();
                                            break;
                                        }
                                    case 18:
                                        {
                                            ChatManager chatInit = ChatManager.getInstance();
                                            int cardType = this.activeUnit.typeId;
                                            PacketWriter cardStr = new PacketWriter();
                                            // The field order is the wire layout: 51, player id,
                                            // chat channel, 1, then the card type. The screen is
                                            // popped right after sending, without waiting for any
                                            // reply.
                                            cardStr.writeInt(51);
                                            cardStr.writeInt(GameConfig.player.playerId);
                                            cardStr.writeInt(chatInit.channel);
                                            cardStr.writeInt(1);
                                            cardStr.writeInt(cardType);
                                            GameConfig.connection.send(cardStr, false);
                                            GameLoader.popScreen();
                                            GameConfig.uiManager.onEnter();
                                            break;
                                        }
                                    case 19:
                                        this.contextPet = this.activeUnit;
                                        // contextPet is set first because both the confirmation
                                        // path and the direct request use it. At advanceLevel 3 a
                                        // confirmation is shown instead, and dialogKind 4 records
                                        // which confirmation is pending.
                                        if (this.activeUnit.advanceLevel == 3) {
                                            this.soundPlayer.showConfirm("\u60a8\u7684\u5ba0\u7269\u6027\u683c\u5df2\u662f{\u65e0\u53cc}\uff0c\u6539\u53d8\u6027\u683c\u6709\u53ef\u80fd\u4f7f\u6570\u503c\u4e0b\u964d\uff01\u662f\u5426\u786e\u8ba4\u8fdb\u884c\u6d17\u9ad3\uff1f");
                                            this.dialogKind = 4;
                                            break;
                                        }
                                        sendUpgradeRequest();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else if (this.state != 0) {
                        if (this.modalOpen) {
                            if (this.state == 2) {
                                // A release outside the vertical band of the hint image closes the
                                // modal and drops the selector and the cached resources. A release
                                // inside the band does nothing.
                                if (y < this.hintY || y > this.hintY + this.hintImage.c()) {
                                    this.modalOpen = false;
                                    this.itemSelector = null;
                                    ResourceDownloader.releaseCache();
                                    this.hintImage = null;
                                }
                            } else if (this.state == 4 || this.state == 9) {
                                this.itemSelector.onPointerDrag(x, y, dx, dy);
                            }
                        } else {
                            switch (this.mode) {
                                case 1:
                                    if (this.state != 0) {
                                        if (this.state == 3) {
                                            if (y >= this.topY && y <= this.anchorY) {
                                                this.activeUnit = this.gameState.mainPet;
                                                this.activeUnit.loadPortraitAndParts();
                                                this.animating = true;
                                            }
                                            break;
                                        }
                                        // frameA holds five tabs side by side, so each tab is a
                                        // fifth of its width. slotXFixed and slotYFixed are
                                        // indexed by the same selectedIndex4.
                                        int tabW = this.frameA.b() / 5;
                                        int tabH = this.frameA.c();
                                        if (inRect(x, y, this.slotXFixed[this.selectedIndex4], this.slotYFixed[this.selectedIndex4],
                                                tabW, tabH)) {
                                            this.scrollOffset = 0;
                                            this.activeSide = 0;
                                            // The tab index becomes the layout. Layout 0 opens
                                            // state 9. Any other layout opens the list in state 2
                                            // with evolving, extraActive and busy cleared.
                                            this.layout = this.selectedIndex4;
                                            if (this.layout == 0) {
                                                setState(9);
                                                break;
                                            }
                                            setState(2);
                                            this.evolving = false;
                                            this.extraActive = false;
                                            this.busy = false;
                                            update2();
                                        }
                                    }
                                    break;
                                case 2:
                                case 10:
                                case 11:
                                case 12:
                                    if (this.state == 2) {
                                        if (inRect(x, y, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(29),
                                                this.arrowImage.b(), this.arrowImage.c())) {
                                            if (this.mode != 11 && this.mode != 12) {
                                                if (this.mode == 10) {
                                                    // Leaving mode 10 undoes the material selection.
                                                    // Every entry's mark is cleared and entryList is
                                                    // emptied before returning to state 7.
                                                    Iterator iterator = this.entries.iterator();
                                                    while (iterator.hasNext()) {
                                                        ((HeroCard) iterator.next()).isDisabled = false;
                                                    }
                                                    this.entryList.clear();
                                                    setState(7);
                                                    break;
                                                }
                                                if (this.layout == 0) {
                                                    setState(this.previousState);
                                                    break;
                                                }
                                                if (this.layout == 3) {
                                                    // Layout 3 can mark pets in both the carried and the
                                                    // stored list, so both are cleared on leaving.
                                                    Iterator iterator = this.equipData.carriedPets.iterator();
                                                    while (iterator.hasNext()) {
                                                        ((HeroCard) iterator.next()).isDisabled = false;
                                                    }
                                                    Iterator iterator1 = this.equipData.storedPets.iterator();
                                                    while (iterator1.hasNext()) {
                                                        ((HeroCard) iterator1.next()).isDisabled = false;
                                                    }
                                                }
                                                // With evolving set, the state from before the list
                                                // is restored. The selection is committed first when
                                                // extraActive is set.
                                                if (this.evolving) {
                                                    if (this.extraActive) {
                                                        confirmSelection(true);
                                                    }
                                                    setState(this.previousState);
                                                    break;
                                                }
                                                setState(1);
                                                break;
                                            }
                                            GameLoader.popScreen();
                                            GameConfig.uiManager.onEnter();
                                        }
                                        break;
                                    }
                                    if (this.state == 5) {
                                        int buttonW = this.cancelButton.b();
                                        int buttonH = this.cancelButton.c();
                                        if (inRect(x, y, this.screenWidth - GameUtils.scaleForDevice(10) - buttonW,
                                                GameUtils.scaleForDevice(30), buttonW, buttonH)) {
                                            if (this.actionWidget != null) {
                                                this.actionWidget.cancelTouch();
                                            }
                                            this.hintImage = this.resourceLoader.loadImage(2070);
                                            this.modalOpen = true;
                                            this.hintY = GameUtils.scaleForDevice(117);
                                            this.rowHeight2 = GameUtils.scaleForDevice(46);
                                            this.hoverIndex = this.hintY + GameUtils.scaleForDevice(98);
                                            int listW = GameUtils.scaleForDevice(270);
                                            int listX = this.screenWidth - listW >> 1;
                                            int listY = this.hintY + GameUtils.scaleForDevice(27);
                                            Integer[] items = new Integer[10];
                                            for (; index < items.length; index++) {
                                                items[index] = index;
                                            }
                                            this.itemSelector = new SwitchListView();
                                            this.itemSelector.setListener(this);
                                            // The selector shows three rows of rowHeight2 and
                                            // starts at the current ExtraItemManager.sortType.
                                            this.itemSelector.setBounds(listX, listY, listW, this.rowHeight2 * 3);
                                            this.itemSelector.setItems(this.optionLabels, this.rowHeight2);
                                            this.itemSelector.setSelectedIndex(ExtraItemManager.sortType);
                                        }
                                        break;
                                    }
                                    if (this.state == 7) {
                                        int tabW = this.actionButton.b();
                                        int tabH = this.actionButton.c() >> 1;
                                        int edge = GameUtils.scaleForDevice(32);
                                        int tabY = UiImages.titleBar.c() + GameUtils.scaleForDevice(62);
                                        // The side changes only when the other tab is hit, and the
                                        // hit height is half the button image height. Images of
                                        // the hidden list are released and those of the shown list
                                        // are loaded, and the scroll position is reset.
                                        if (inRect(x, y, this.selectedIndex4 == 1 ? this.screenWidth - edge - tabW : edge, tabY, tabW,
                                                tabH) && this.activeSide != this.selectedIndex4) {
                                            this.activeSide = this.selectedIndex4;
                                            this.scrollOffset = 0;
                                            if (this.activeSide == 0) {
                                                for (HeroCard card : (List<HeroCard>) this.equipData.storedPets) {
                                                    card.releaseBaseImages();
                                                }
                                                for (HeroCard card : (List<HeroCard>) this.equipData.carriedPets) {
                                                    card.loadBaseImages();
                                                }
                                            } else {
                                                for (HeroCard card : (List<HeroCard>) this.equipData.carriedPets) {
                                                    card.releaseBaseImages();
                                                }
                                                for (HeroCard card : (List<HeroCard>) this.equipData.storedPets) {
                                                    card.loadBaseImages();
                                                }
                                            }
                                            update2();
                                        }
                                        break;
                                    }
                                    if (this.state == 6) {
                                        int buttonW = this.buttonC.b();
                                        int buttonH = this.buttonC.c();
                                        // Index 1 tests the left button and any other index tests
                                        // the right button.
                                        if (inRect(x, y,
                                                this.selectedIndex4 == 1 ? GameUtils.scaleByWidth(15)
                                                : this.screenWidth - buttonW - GameUtils.scaleByWidth(15),
                                                this.screenHeight - bottomBarHeight() - GameUtils.scaleForDevice(45), buttonW, buttonH)) {
                                            if (this.mode == 10) {
                                                // Evolution needs entryList to reach bonus, the same
                                                // cap enforced when materials are added.
                                                if (this.entryList.size() < this.bonus) {
                                                    this.soundPlayer.showToast("\u6750\u6599\u5ba0\u9009\u62e9\u6570\u91cf\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8fdb\u5316");
                                                    break;
                                                }
                                                startEvolution();
                                                break;
                                            }
                                            if (this.layout == 3) {
                                                if (this.selectedIndex4 == 1) {
                                                    // Select-all marks only rows the grid currently
                                                    // shows, and never marks elite or locked pets.
                                                    for (; index < this.entries.size(); index++) {
                                                        if (this.actionWidget.isItemVisible(index, this.slotImage.c())) {
                                                            HeroCard card = (HeroCard) this.entries.get(index);
                                                            if (!card.isElite && !card.isLocked) {
                                                                card.isDisabled = true;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                int totalPrice = 0;
                                                // The price is the sum of sellPrice over marked
                                                // entries, and a zero total is treated as nothing
                                                // selected. dialogKind 1 records a pending sale
                                                // confirmation.
                                                for (HeroCard card : (List<HeroCard>) this.entries) {
                                                    totalPrice = card.isDisabled ? card.sellPrice + totalPrice : totalPrice;
                                                }
                                                if (totalPrice == 0) {
                                                    this.soundPlayer.showToast("\u8bf7\u9009\u62e9\u8981\u5356\u51fa\u7684\u5ba0\u7269");
                                                    break;
                                                }
                                                StringBuilder builder = new StringBuilder();
                                                builder.append("\u51fa\u552e\u4ef7\u683c\uff1a").append(totalPrice)
                                                        .append("\u91d1\u5e01\uff0c\u662f\u5426\u786e\u5b9a\u51fa\u552e\uff1f");
                                                this.soundPlayer.showConfirm(builder.toString());
                                                this.dialogKind = 1;
                                                break;
                                            }
                                            confirmSelection(false);
                                        }
                                        break;
                                    }
                                    if (this.state == 4) {
                                        this.actionWidget.onPointerDrag(x, y, dx, dy);
                                    }
                                    break;
                                case 4:
                                    onFeedRelease(x, y);
                                    break;
                                case 7:
                                    onEvolveRelease(x, y);
                                    break;
                                case 9:
                                    {
                                        int barH = UiImages.titleBar.c();
                                        if (this.state == 2) {
                                            if (inRect(x, y, 0, barH + GameUtils.scaleForDevice(6), this.arrowImage.b(),
                                                    this.arrowImage.c())) {
                                                // With busy4 set, back returns to returnScreen
                                                // opened at page 13 and then clears returnScreen.
                                                // returnScreen must be a HomeScreen here, or the
                                                // cast fails.
                                                if (this.busy4) {
                                                    GameLoader.popScreen();
                                                    GameConfig.returnScreen.onEnter();
                                                    ((HomeScreen) GameConfig.returnScreen).openPage(13);
                                                    GameLoader.pushScreen(GameConfig.returnScreen);
                                                    GameConfig.returnScreen = null;
                                                    break;
                                                }
                                                setState(1);
                                            }
                                            break;
                                        }
                                        if (this.state == 7) {
                                            int tabY = barH + GameUtils.scaleForDevice(8);
                                            int tabW = this.leftIcon.b();
                                            int tabH = this.leftIcon.c() >> 1;
                                            // The two tabs are right-aligned. Index 0 starts at
                                            // screenWidth - 2*tabW - 8 scaled units, and index 1
                                            // starts one tab width further right. The hit height
                                            // is half the icon height.
                                            if (inRect(x, y, this.screenWidth - (2 - this.selectedIndex4) * tabW - GameUtils.scaleForDevice(8),
                                                    tabY, tabW, tabH)) {
                                                this.expandState = this.selectedIndex4;
                                                if (this.expandState == 0) {
                                                    onEnter();
                                                    break;
                                                }
                                                enterMode(this.mode);
                                            }
                                            break;
                                        }
                                        if (this.expandState == 0) {
                                            if (this.state == 4) {
                                                // A result of -1 means the release is outside the
                                                // formation, and it clears any selection.
                                                int slot = formationSlotAt(x, y);
                                                if (slot == -1) {
                                                    this.hasSelection = false;
                                                    break;
                                                }
                                                if (this.hasSelection) {
                                                    if (slot != this.selectedIndex4) {
                                                        // Moving from slot 0 onto an empty slot would leave
                                                        // slot 0 empty, so it is refused. Slot 6 never takes
                                                        // a pet. Any other target swaps the two slots.
                                                        if (this.selectedIndex4 == 0 && this.gameState.slots[slot] == null) {
                                                            this.hasSelection = false;
                                                            this.soundPlayer.showToast("\u4e3b\u5ba0\u4f4d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
                                                            break;
                                                        }
                                                        if (slot == 6) {
                                                            this.hasSelection = false;
                                                            this.soundPlayer.showToast("\u6b64\u9635\u4f4d\u662f\u534f\u52a9\u5ba0\u4f4d\u7f6e\uff0c\u4e0d\u53ef\u4ee5\u8bbe\u7f6e\u5ba0\u7269");
                                                            break;
                                                        }
                                                        prepareSwap(slot, this.selectedIndex4);
                                                        break;
                                                    }
                                                    this.hasSelection = false;
                                                }
                                                if (slot == this.selectedIndex4) {
                                                    if (this.selectedIndex4 == 6) {
                                                        this.soundPlayer.showToast("\u6b64\u9635\u4f4d\u662f\u534f\u52a9\u5ba0\u4f4d\u7f6e\uff0c\u4e0d\u53ef\u4ee5\u8bbe\u7f6e\u5ba0\u7269");
                                                        break;
                                                    }
                                                    // flagA, set by action 9 in mode 9, means a swap
                                                    // from highlightSlot is pending. The swap is refused
                                                    // if it would empty slot 0, cancelled by tapping the
                                                    // same slot, and performed otherwise.
                                                    if (this.flagA) {
                                                        if (this.gameState.slots[this.selectedIndex4] == null && this.highlightSlot == 0) {
                                                            this.soundPlayer.showToast("\u4e3b\u5ba0\u4f4d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
                                                            break;
                                                        }
                                                        if (this.highlightSlot == this.selectedIndex4) {
                                                            this.flagA = false;
                                                            break;
                                                        }
                                                        prepareSwap(this.highlightSlot, this.selectedIndex4);
                                                        break;
                                                    }
                                                    // With no pending swap, an occupied slot opens its
                                                    // action menu and an empty slot opens the list to
                                                    // fill it.
                                                    this.highlightSlot = this.selectedIndex4;
                                                    this.lastSelected = this.gameState.slots[this.highlightSlot];
                                                    if (this.lastSelected == null) {
                                                        setState(2);
                                                        this.evolving = false;
                                                        this.extraActive = false;
                                                        this.busy = false;
                                                        update2();
                                                        break;
                                                    }
                                                    showActionMenu(this.lastSelected, new int[]{8, 9, 15, 1, 2});
                                                }
                                            }
                                            break;
                                        }
                                        if (this.showSlotInfo) {
                                            this.showSlotInfo = false;
                                            this.tipVisible = false;
                                            break;
                                        }
                                        // One third of c.V is added to the vertical positions in
                                        // states 6 and 8.
                                        int lineOffset = javax.microedition.lcdui.c.V / 3;
                                        if (this.state == 6) {
                                            if (this.selectedIndex4 == 0) {
                                                int buttonY = this.screenHeight - bottomBarHeight() - GameUtils.scaleForDevice(90) - lineOffset;
                                                if (inRect(x, y, GameUtils.scaleForDevice(240), buttonY - GameUtils.scaleForDevice(18),
                                                        this.iconE.b(), this.iconE.c())) {
                                                    // Training opens only when gameState reports it open
                                                    // and guide flag 15 is either unset or scene 15 is
                                                    // open. Otherwise a toast is shown.
                                                    if (this.gameState.isTrainingOpen()
                                                            && (!this.sceneManager.guideFlags[15] || this.sceneManager.isOpen(15))) {
                                                        openTraining();
                                                        break;
                                                    }
                                                    this.soundPlayer.showToast("\u4fee\u70bc\u529f\u80fd\u6682\u672a\u5f00\u542f");
                                                }
                                                break;
                                            }
                                            if (this.selectedIndex4 == 1) {
                                                int circleW = this.circleImage.b();
                                                int circleH = this.circleImage.c();
                                                if (inRect(x, y, this.screenWidth - circleW >> 1,
                                                        lineOffset + GameUtils.scaleForDevice(326) - circleH, circleW, circleH)) {
                                                    this.showCaption = true;
                                                }
                                            }
                                            break;
                                        }
                                        if (this.state == 8) {
                                            int edge = GameUtils.scaleForDevice(16);
                                            int listTop = lineOffset + GameUtils.scaleForDevice(68);
                                            int rowH = GameUtils.scaleForDevice(70);
                                            // leftColumn is 1, so eventIndex 0..3 sit at the left
                                            // edge and 4 and above sit at the right edge. The row
                                            // repeats every four entries. For example, eventIndex
                                            // 5 is in the right column, second row, at listTop +
                                            // rowH.
                                            int entryX = (this.eventIndex >= 4 ? 0 : leftColumn) == 0
                                                    ? this.screenWidth - edge - this.slotImage.b() : edge;
                                            int entryY = listTop + rowH * (this.eventIndex % 4);
                                            this.tipVisible = false;
                                            if (inRect(x, y, entryX, entryY, this.slotImage.b(), this.slotImage.c())) {
                                                openGroup((ItemGroup) this.cardList.get(this.eventIndex));
                                            }
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                } else if (this.animFrame2 > 160) {
                    // Mode 13 skips releasing these images.
                    if (this.mode != 13) {
                        this.backdrop.unloadParts();
                        this.basePet.releaseBaseImages();
                        this.contextPet.releaseBaseImages();
                    }
                    this.equipData.release(this.contextPet);
                    this.equipData.add(this.backdrop);
                    if (this.contextPet.isElite) {
                        // Total power uses the same encoding as pet stats. All three values are
                        // decoded, the replaced pet's power is subtracted and the new pet's added,
                        // and the result is encoded again. For example, a total of 1000, an old
                        // pet of 200 and a new pet of 350 give 1150.
                        int power = (this.gameState.totalPower ^ HeroInfo.xorKey) - (this.contextPet.power ^ HeroInfo.xorKey)
                                + (this.backdrop.power ^ HeroInfo.xorKey);
                        this.gameState.totalPower = power ^ HeroInfo.xorKey;
                        // For an elite pet, backdrop takes the same formation slot and groupIndex.
                        // mainPet is re-read from slot 0 in case slot 0 was the one replaced.
                        this.gameState.slots[this.contextPet.groupIndex] = this.backdrop;
                        this.backdrop.groupIndex = this.contextPet.groupIndex;
                        this.gameState.mainPet = this.gameState.slots[0];
                    }
                    if (this.mode == 13) {
                        GameLoader.popScreen();
                        // uiManager must be an ItemBagScreen here. It is refreshed after this
                        // screen is popped.
                        ItemBagScreen itemBagScreen = (ItemBagScreen) GameConfig.uiManager;
                        itemBagScreen.onEnter();
                        itemBagScreen.update2();
                        this.soundPlayer.showMessage("\u4f7f\u7528\u6210\u529f");
                    } else {
                        this.basePet = null;
                        this.contextPet = null;
                        // Every enemyList element must be non-null, and the array is dropped
                        // afterwards.
                        for (; index < this.enemyList.length; index++) {
                            this.enemyList[index].releaseBaseImages();
                        }
                        this.enemyList = null;
                        setState(2);
                        update2();
                        this.sceneManager.switchTo(10);
                    }
                }
            }
        }
    }
}
