/*
 * Shows a three-tab reward screen and drives it from server replies. Each tab switch clears the
 * cached lists and images and sends an inbox request through FriendGiftManager, and message 69
 * pages items in until readItems reports completion, then builds a TabList for the current tab.
 * Tab 0 lists inbox ItemData rows, tab 1 lists login reward tasks copied into claimableList, and
 * tab 2 lists visibleList, built from the first level reward plus recharge rewards matched to
 * locked inbox items. The press and release handlers share a touchState, so a release goes to the
 * target hit at press time: bottom bar, tab strip, list or level-up overlay. Claim replies 92 and
 * 93 patch the lists and the badge counters held on the shared player data.
 */
package com.fs.game.screen;

import com.fs.game.FriendGiftManager;
import com.fs.game.GameLoader;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemData;
import com.fs.game.MessageBox;
import com.fs.game.reward.LevelRewardList;
import com.fs.game.reward.LoginReward;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.reward.RechargeReward;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.reward.RewardEntry;
import com.fs.game.reward.RewardTask;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.TabList;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Relies on the base screen for hitSlot, openTab, drawBottomBar and the bar height used in layout.
 */
public final class RewardScreen extends BottomBarScreen {
    /**
     * Login reward tasks for tab 1, filled by buildMenu from loginRewards.list and emptied by
     * releaseClaimImages, which has to run before the next buildMenu or the rewards are appended
     * twice.
     */
    private List claimableList;
    /**
     * Tasks shown on tab 2, rebuilt by rebuildLists; releaseDisplayImages empties it and drops
     * per-task icons and recharge attachments.
     */
    private List visibleList;
    /**
     * Null between setTab and the next completed 69 reply; render, update and onDragRegion check
     * for that.
     */
    private TabList menu;
    public int tab;
    /**
     * Records what the last press hit so the release handler dispatches to the same target: 0
     * nothing, 1 bottom bar button, 2 list row, 3 level-up overlay, 4 tab strip.
     */
    private int touchState;
    private final int modeNone;
    private final int modeMail;
    private final int modeGift;
    private final int modeClaim;
    private final int modeAll;
    public final int tabCount;
    /**
     * Request type last sent to the inbox, 8 for tab 2 and 5 otherwise; reused when a 69 reply
     * asks for the next page.
     */
    private int mode;
    /**
     * Region inside the pressed row, copied from menu.selectedSub; drawEntry treats region 0 as
     * the claim button.
     */
    private int pressedIndex;
    /**
     * Tab index after a tab-strip press, or the menu row index after a list press;
     * switchToSelectedTab and drawEntry both read it.
     */
    private int pressedSlot;
    /**
     * Set by a list press and cleared on release or drag start; drawEntry uses it to pick the
     * pressed claim button image.
     */
    private boolean touchActive;
    /**
     * Height above the tab strip, computed once in the constructor; tab hit testing, list bounds
     * and drawing offsets are measured from it.
     */
    private int headerHeight;
    private int contentHeight;
    private int listHeight;
    private j panelBg;
    private j itemBg;
    private j titleBg;
    private j claimIcon;
    private j detailBox;
    private j emptyBox;
    private j itemIcon;
    private j headerBar;
    private j tabBar;
    private j tabIcons;
    private j newBadge;
    private j itemFrame;
    private j claimButton;
    private j claimButtonPressed;
    private j titleText;
    private j[] tabImages = new j[2];
    /**
     * Inbox items not matched to a recharge reward, computed by rebuildLists.
     */
    private int ownedCount;
    /**
     * While set, render draws only subScreen, press events are ignored and the next release closes
     * the card.
     */
    private boolean inSubScreen;
    private HeroCard subScreen;
    /**
     * Set when a card portrait had to be downloaded; onPause then finishes showing the card.
     */
    private boolean pendingSubScreen;
    /**
     * Overlay created by onReset and released by onStart; input and painting go to it while
     * inbox.flagged is set.
     */
    private LevelUpScreen scroller;
    /**
     * On tab 2, recharge rewards holding a matched inbox item; on other tabs derived as
     * pendingRewards minus unclaimedCount. Feeds the tab 2 badge with pendingBuffs.
     */
    private int pendingCount;
    /**
     * Inbox item last passed to selectEntry; replies 70 and 92 on tab 0 clear its locked flag.
     */
    private ItemData selectedEntry;
    /**
     * Row index passed to openItem; reply 92 removes that index from loginRewards.list or
     * levelRewards.list.
     */
    private int selectedIndex8;
    private RewardTask selectedItem;
    /**
     * Inbox item count on tab 0, set by the 69 reply and lowered by 93; drives the tab 0 badge.
     */
    private int unclaimedCount;
    /**
     * Sent with the first inbox request only; setTab clears it afterwards.
     */
    private boolean firstOpen;
    private LoginRewardList loginRewards;
    private LevelRewardList levelRewards;
    private RechargeRewardList rechargeRewards;
    private FriendGiftManager inbox;
    private int pressedBarButton;
    /**
     * Shared player data holding the badge counters pendingRewards, pendingBonuses and
     * pendingBuffs that claim replies adjust.
     */
    private final HeroInfo gameData = player;

    /**
     * i is the tab to open first. onEnter must run before the height math because headerHeight
     * reads itemIcon, which onEnter loads. Example: message box image 40, panel 60 and itemIcon 30
     * give headerHeight 130; a 640 screen with an 80 bar gives contentHeight 560 and listHeight
     * 430.
     */
    public RewardScreen(int i) {
        this.modeNone = 0;
        this.modeMail = 1;
        this.modeGift = 2;
        this.modeClaim = 3;
        this.modeAll = 4;
        this.tabCount = 3;
        this.firstOpen = true;
        this.loginRewards = LoginRewardList.getInstance();
        this.levelRewards = LevelRewardList.getInstance();
        this.rechargeRewards = RechargeRewardList.getInstance();
        this.inbox = FriendGiftManager.getInstance();
        this.visibleList = new ArrayList();
        this.claimableList = new ArrayList();
        super.active = true;
        super.stage = 2;
        super.stateId = 17;
        onEnter();
        int panelHeight = MessageBox.bgImage.c();
        this.headerHeight = panelHeight + HeroInfo.getPanelHeight() + this.itemIcon.c();
        this.contentHeight = this.screenHeight - getBarHeight();
        this.listHeight = this.contentHeight - this.headerHeight;
        setTab(i);
    }

    /**
     * Drops the menu and all per-task images before clearing the inbox, because the old lists hold
     * tasks and items from the previous tab. The request starts at offset 0, and no list exists
     * until a 69 reply completes, so nothing is listed in between.
     */
    private void setTab(int i) {
        this.tab = i;
        this.menu = null;
        releaseClaimImages();
        releaseDisplayImages();
        this.inbox.items.clear();
        // Tab 2 asks for request type 8 and tabs 0 and 1 for type 5.
        int i2 = this.tab != 2 ? 5 : 8;
        this.mode = i2;
        this.inbox.sendRequest(i2, this.firstOpen, 0);
        this.firstOpen = false;
    }

    /**
     * Maps a point to one of three equal slots in a right-aligned strip, or returns -1. A slot is
     * the tab image's b() value plus scaleForDevice(16). Example: width 480, b() 64 and padding 16
     * give slots of 80 starting at 240, so x 330 yields (330 - 240) / 80 = 1. The band is open at
     * both ends, so a y exactly on its top returns -1. render uses the same geometry; change both
     * together.
     */
    private int tabIndexAt(int i, int i2) {
        int scale = GameUtils.scaleForDevice(4) + this.headerHeight;
        int c = this.tabImages[0].c() + scale;
        if (i2 <= scale || i2 >= c) {
            return -1;
        }
        int b = this.tabImages[0].b() + GameUtils.scaleForDevice(16);
        int i3 = this.screenWidth - (b * 3);
        if (inRect(i, i2, i3, scale, b * 3, this.tabImages[0].c())) {
            return (i - i3) / b;
        }
        return -1;
    }

    /**
     * Fetches each visible task's icon from its requirement id, where 0 means no icon; onEnter
     * calls it to restore icons after a release.
     */
    private void refreshImages() {
        List list = this.visibleList;
        if (!list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RewardTask rewardTask = (RewardTask) list.get(i);
                if (rewardTask != null && rewardTask.requirement != 0) {
                    rewardTask.icon = this.resourceDownloader.getImage(rewardTask.requirement);
                }
            }
        }
    }

    /**
     * For type 2 tasks it also clears attached inbox items and the claimable flag, so rebuildLists
     * can re-attach from scratch without duplicates. visibleList is emptied last.
     */
    private void releaseDisplayImages() {
        List list = this.visibleList;
        if (!list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RewardTask rewardTask = (RewardTask) list.get(i);
                if (rewardTask.type == 2) {
                    rewardTask.rechargeProducts.clear();
                    rewardTask.claimable = false;
                }
                if (!(rewardTask == null || rewardTask.icon == null)) {
                    ResourceDownloader resourceDownloader = this.resourceDownloader;
                    j image = rewardTask.icon;
                    resourceDownloader.prepare();
                    rewardTask.icon = null;
                }
            }
            list.clear();
        }
    }

    /**
     * Loads icons for every entry of every login reward in claimableList; an iconIndex of 0 or
     * less leaves the icon unset, and drawItem then skips it. Only useful after buildMenu has
     * filled the list.
     */
    private void loadClaimImages() {
        List list = this.claimableList;
        if (!list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RewardTask rewardTask = (RewardTask) list.get(i);
                int size2 = rewardTask.entries.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    RewardEntry rewardEntry = (RewardEntry) rewardTask.entries.get(i2);
                    if (rewardEntry.iconIndex > 0) {
                        rewardEntry.icon = this.resourceDownloader.getImage(rewardEntry.iconIndex);
                    }
                }
            }
        }
    }

    /**
     * Drops every entry icon of the login rewards, then empties claimableList so the next
     * buildMenu starts fresh.
     */
    private void releaseClaimImages() {
        List list = this.claimableList;
        if (!list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RewardTask rewardTask = (RewardTask) list.get(i);
                int size2 = rewardTask.entries.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    RewardEntry rewardEntry = (RewardEntry) rewardTask.entries.get(i2);
                    if (rewardEntry.icon != null) {
                        ResourceDownloader resourceDownloader = this.resourceDownloader;
                        j image = rewardEntry.icon;
                        resourceDownloader.prepare();
                        rewardEntry.icon = null;
                    }
                }
            }
            list.clear();
        }
    }

    /**
     * Builds a new TabList below the tab strip, scaleForDevice(58) under the header. Hit regions
     * are relative to a row and numbered in the order added; openItem and drawEntry depend on that
     * numbering.
     */
    private void buildMenu() {
        int scale = GameUtils.scaleForDevice(58) + this.headerHeight;
        int i = this.contentHeight - scale;
        int scale2 = GameUtils.scaleForDevice(87);
        this.menu = new TabList();
        this.menu.setHost(this);
        this.menu.setBounds(GameUtils.scaleForDevice(8), scale, this.headerBar.b(), i);
        switch (this.tab) {
            // Inbox rows: region 0 is the claim button.
            case 0:
                this.menu.setItems(this.inbox.items, scale2);
                this.menu.addRegion(GameUtils.scaleForDevice(215), GameUtils.scaleForDevice(32), this.claimButton.b(), this.claimButton.c());
                break;
            // Login cards: regions 0 to 3 are the four entry icons, 54 apart at x 15, 69, 123 and
            // 177 before scaling, and region 4 is the whole card, which openItem treats as a
            // claim.
            case 1:
                List list = this.claimableList;
                // Appends without clearing, relying on setTab having emptied claimableList.
                list.addAll(this.loginRewards.list);
                this.menu.setTasks(list, this.titleText.c() + GameUtils.scaleForDevice(6));
                int scale3 = GameUtils.scaleForDevice(15);
                int scale4 = GameUtils.scaleForDevice(28);
                int scale5 = GameUtils.scaleForDevice(44);
                int scale6 = GameUtils.scaleForDevice(54);
                for (int i2 = 0; i2 < 4; i2++) {
                    this.menu.addRegion(scale3, scale4, scale5, scale5);
                    scale3 += scale6;
                }
                this.menu.addRegion(0, 0, this.titleText.b(), this.titleText.c());
                break;
            // Tab 2 rows: region 0 is the icon frame and region 1 the whole row.
            case 2:
                TabList tabList = this.menu;
                List list2 = this.visibleList;
                tabList.setTasks(list2, scale2);
                this.menu.addRegion(GameUtils.scaleForDevice(7), GameUtils.scaleForDevice(6), GameUtils.scaleForDevice(59), GameUtils.scaleForDevice(58));
                this.menu.addRegion(0, 0, this.headerBar.b(), this.headerBar.c());
                break;
            default:
                break;
        }
        this.menu.setMargin(GameUtils.scaleForDevice(20));
    }

    /**
     * Builds tab 2's list: at most the first pending level reward, then the single-list recharge
     * rewards still worth showing. Locked inbox items are matched to recharge rewards first, so
     * those rewards turn claimable and count into pendingCount.
     */
    private void rebuildLists() {
        this.pendingCount = 0;
        this.ownedCount = 0;
        releaseDisplayImages();
        if (!this.levelRewards.list.isEmpty()) {
            this.visibleList.add(this.levelRewards.list.get(0));
        }
        if (!this.inbox.items.isEmpty()) {
            for (ItemData itemData : (List<ItemData>) this.inbox.items) {
                if (itemData.locked) {
                    // The lookup key puts extraA in the upper bits: extraA 3 and extraB 5 give (3
                    // << 8) | 5 = 773. Only rewards with listType 0 accept an item.
                    RechargeReward rechargeReward = (RechargeReward) this.rechargeRewards.byKey.get((itemData.extraA << 8) | itemData.extraB);
                    if (rechargeReward != null && rechargeReward.listType == 0) {
                        rechargeReward.rechargeProducts.add(itemData);
                        rechargeReward.claimable = true;
                        this.pendingCount++;
                    }
                }
            }
            // Example: 10 inbox items with 3 matched leave ownedCount at 7.
            this.ownedCount = this.inbox.items.size() - this.pendingCount;
        }
        if (!this.rechargeRewards.singleList.isEmpty()) {
            for (RechargeReward rechargeReward2 : (List<RechargeReward>) this.rechargeRewards.singleList) {
                // Shown when it holds a matched item, has target -1, or progress is still below
                // target; with progress 5, target 5 and nothing attached it is hidden.
                if (rechargeReward2.claimable || rechargeReward2.target == -1 || rechargeReward2.target > rechargeReward2.progress) {
                    this.visibleList.add(rechargeReward2);
                }
            }
        }
        refreshImages();
    }

    /**
     * Applies whatever pressedSlot holds; it is a tab index only after a tab-strip press.
     */
    public final void switchToSelectedTab() {
        setTab(this.pressedSlot);
    }

    /**
     * Acts as the press handler. Nothing is recorded while a card is shown, and touchState is 0
     * while the menu is pressed or scrolling. Targets are tried in order: overlay, bottom bar, tab
     * strip, then list rows.
     */
    @Override
    public final void onPointerMove(int i, int i2) {
        if (this.inSubScreen) {
            return;
        }
        if (this.menu == null || (!this.menu.pressed && !this.menu.scrolling)) {
            if (this.inbox.flagged) {
                this.scroller.onPointerPressed(i, i2);
                this.touchState = 3;
                return;
            }
            this.pressedBarButton = hitSlot(i, i2);
            if (this.pressedBarButton >= 0) {
                this.touchState = 1;
                this.canvasRenderer.requestRepaint();
                return;
            }
            int tabIndexAt = tabIndexAt(i, i2);
            if (tabIndexAt != -1) {
                this.touchState = 4;
                this.pressedSlot = tabIndexAt;
                this.canvasRenderer.requestRepaint();
            } else if (this.menu.onPointerPressed(i, i2)) {
                this.touchState = 2;
                this.touchActive = true;
                this.pressedSlot = this.menu.selectedIndex;
                this.pressedIndex = this.menu.selectedSub;
                this.canvasRenderer.requestRepaint();
            } else {
                this.touchState = 0;
            }
        } else {
            this.touchState = 0;
        }
    }

    /**
     * Acts as the release handler. Any release while a card is shown closes it and calls onEnter
     * to reload the screen images; otherwise only the target recorded at press time is acted on.
     */
    @Override
    public final void onPointerDrag(int i, int i2, int i3, int i4) {
        if (this.inSubScreen) {
            this.inSubScreen = false;
            this.subScreen.hide();
            onEnter();
            this.subScreen = null;
            return;
        }
        this.touchActive = false;
        if (this.touchState != 0) {
            if (!this.inbox.flagged || this.touchState != 3) {
                if (this.touchState == 1) {
                    // A bar button fires only if the release lands on the same button that was
                    // pressed.
                    if (hitSlot(i, i2) == this.pressedBarButton) {
                        openTab(this.pressedBarButton);
                    }
                } else if (this.touchState == 4) {
                    // Releasing on the pressed tab, if it differs from the current one, closes the
                    // menu. setTab is not called here; switchToSelectedTab applies pressedSlot.
                    if (tabIndexAt(i, i2) == this.pressedSlot && this.pressedSlot != this.tab) {
                        this.menu.close();
                    }
                } else {
                    // List presses, and state 3 once the overlay is no longer flagged, hand the
                    // release to the menu.
                    this.menu.onDragRegion(i, i2, i3, i4);
                }
            } else {
                this.scroller.onPointerReleased(i, i2);
            }
        }
    }

    /**
     * Remembers the item before sending the gift request so replies 70 and 92 can unlock it.
     */
    public final void selectEntry(ItemData itemData) {
        this.selectedEntry = itemData;
        FriendGiftManager.sendItemGift(this.selectedEntry, 1);
    }

    /**
     * Handles a tap on region i2 of row i. On login cards (type 1) a region below entries.size
     * opens that entry and any other region claims, which includes empty icon slots. On other
     * tasks region 0 shows the first card, else the first item's text, else the description, and
     * any other region claims.
     */
    public final void openItem(RewardTask rewardTask, int i, int i2) {
        this.selectedIndex8 = i;
        this.selectedItem = rewardTask;
        if (rewardTask.type == 1) {
            if (i2 < rewardTask.entries.size()) {
                RewardEntry rewardEntry = (RewardEntry) rewardTask.entries.get(i2);
                // Card entries open a HeroCard at once if the portrait is cached; otherwise a
                // download is requested and onPause shows the card later.
                if (rewardEntry.type == 2) {
                    this.subScreen = rewardTask.cards[rewardEntry.index];
                    if (ResourceDownloader.isCached(this.subScreen.portraitId)) {
                        this.inSubScreen = true;
                        this.subScreen.show();
                        return;
                    }
                    this.pendingSubScreen = true;
                    ResourceDownloader resourceDownloader = this.resourceDownloader;
                    resourceDownloader.sendResourceRequest(new int[]{this.subScreen.portraitId});
                } else if (rewardEntry.type == 1) {
                    // Item text joins name and description with a full-width colon and a bar.
                    this.pointerHandler.setMessage(rewardTask.items[rewardEntry.index].name + "：|" + rewardTask.items[rewardEntry.index].description);
                } else {
                    this.pointerHandler.setMessage(rewardEntry.title);
                }
            } else {
                this.selectedItem.claim();
            }
        } else if (i2 != 0) {
            this.selectedItem.claim();
        } else if (this.selectedItem.cards == null || this.selectedItem.cards.length <= 0) {
            if (this.selectedItem.items == null || this.selectedItem.items.length <= 0) {
                this.pointerHandler.setMessage(this.selectedItem.description);
                return;
            }
            this.pointerHandler.setMessage(this.selectedItem.items[0].name + "：|" + this.selectedItem.items[0].description);
        } else {
            this.subScreen = this.selectedItem.cards[0];
            if (ResourceDownloader.isCached(this.subScreen.portraitId)) {
                this.inSubScreen = true;
                this.subScreen.show();
                return;
            }
            this.pendingSubScreen = true;
            ResourceDownloader resourceDownloader2 = this.resourceDownloader;
            resourceDownloader2.sendResourceRequest(new int[]{this.subScreen.portraitId});
        }
    }

    /**
     * A shown card is drawn alone. Otherwise the layers go message box, player panel, list
     * background, list or empty placeholder, frame, tab strip with badges, bottom bar and, last,
     * the level-up overlay.
     */
    @Override
    public final void render(h graphics) {
        if (this.inSubScreen) {
            this.subScreen.draw(graphics);
            return;
        }
        GameUtils.setClipAndSize(graphics, 13346142);
        MessageBox.getInstance().drawMessage(graphics);
        this.gameData.draw(graphics);
        graphics.a(this.itemIcon, 0, this.headerHeight, 36);
        int scale = GameUtils.scaleForDevice(50) + this.headerHeight;
        this.inputManager.drawBackground(graphics, this.headerHeight, this.listHeight, scale, true);
        if (this.menu != null) {
            // The list is drawn while GameLoader.busy is set even when empty, so the placeholder
            // appears only after a reply leaves nothing to show.
            if (!this.menu.isEmpty() || GameLoader.busy) {
                this.menu.draw(graphics);
            } else {
                int b = this.emptyBox.b();
                int c = this.emptyBox.c();
                int scale2 = GameUtils.scaleForDevice(160);
                int i = (this.screenWidth - scale2) >> 1;
                int scale3 = GameUtils.scaleForDevice(200);
                // The placeholder box is assembled 160 units wide from its two ends: the left 84
                // come from the image's left edge and the right 80 from its right edge, and the
                // extra 4 overlap the seam.
                GameUtils.drawRegion(graphics, this.emptyBox, i, scale3, 0, 0, (scale2 >> 1) + 4, c);
                GameUtils.drawRegion(graphics, this.emptyBox, i + (scale2 >> 1), scale3, b - (scale2 >> 1), 0, scale2 >> 1, c);
                graphics.a(16772271);
                TextRenderer textRenderer = this.textRenderer;
                int i2 = this.screenWidth;
                TextRenderer textRenderer2 = this.textRenderer;
                TextRenderer.drawText(graphics, "目前没有新奖励", (i2 - TextRenderer.measureWidth(graphics, "目前没有新奖励")) >> 1, scale3 + GameUtils.scaleForDevice(4));
            }
        }
        int scale4 = GameUtils.scaleForDevice(50) + this.headerHeight;
        this.inputManager.drawFrame(graphics, this.headerHeight, this.listHeight, scale4);
        graphics.a(this.itemBg, this.screenWidth >> 1, GameUtils.scaleForDevice(8) + scale4, 17);
        int b2 = this.tabBar.b();
        // The tab bar image is cut into three equal bands and the third band is drawn.
        int c2 = this.tabBar.c() / 3;
        GameUtils.drawRegion(graphics, this.tabBar, GameUtils.scaleForDevice(120), scale4 + GameUtils.scaleForDevice(4), 0, c2 * 2, b2, c2);
        // base row of each tab's icon in the tab icon strip
        int[] iconRows = new int[]{0, 6, 2};
        // Same slot geometry as tabIndexAt, so drawn tabs line up with their hit areas.
        int b3 = this.tabImages[0].b();
        int scale5 = GameUtils.scaleForDevice(16) + b3;
        int i3 = this.screenWidth - (scale5 * 3);
        int scale6 = GameUtils.scaleForDevice(4) + this.headerHeight;
        int b4 = this.tabIcons.b();
        // The icon strip holds eight equal rows; an unselected tab uses the row after its base, so
        // tab 1 uses row 6 when selected and row 7 otherwise.
        int c3 = this.tabIcons.c() >> 3;
        int i4 = i3;
        for (int i5 = 0; i5 < 3; i5++) {
            boolean z = this.tab == i5;
            int i6 = iconRows[i5] + (!z ? 1 : 0);
            graphics.a(this.tabImages[z ? 0 : 1], ((scale5 - b3) >> 1) + i4, scale6, 0);
            GameUtils.drawRegion(graphics, this.tabIcons, ((scale5 - b4) >> 1) + i4, scale6 - GameUtils.scaleForDevice(12), 0, c3 * i6, b4, c3);
            // Badges: tab 0 while inbox items remain, tab 1 while pendingBonuses is positive, tab
            // 2 while pendingCount plus pendingBuffs is positive.
            if ((i5 == 0 && this.unclaimedCount > 0) || ((i5 == 1 && this.gameData.pendingBonuses > 0) || (i5 == 2 && this.pendingCount + this.gameData.pendingBuffs > 0))) {
                this.playerState.timer.drawAt(graphics, (i4 + scale5) - GameUtils.scaleForDevice(15), scale6 + GameUtils.scaleForDevice(10));
            }
            i4 += scale5;
        }
        drawBottomBar(graphics);
        if (this.inbox.flagged) {
            this.scroller.paint(graphics);
        }
    }

    /**
     * Called by the menu for inbox row i at (i2, i3). It draws the title limited to two line
     * spacings in a 260-wide area, then the age from formatTimeAgo of the item's value, then the
     * claim button for locked items.
     */
    public final void drawEntry(h graphics, ItemData itemData, int i, int i2, int i3) {
        graphics.a(this.headerBar, i2, i3, 0);
        graphics.a(this.titleBg, i2 - ((this.titleBg.b() - this.headerBar.b()) >> 1), i3 + GameUtils.scaleForDevice(8), 0);
        graphics.a(16774332);
        int scale = i2 + GameUtils.scaleForDevice(20);
        int scale2 = i3 + GameUtils.scaleForDevice(8);
        int scale3 = GameUtils.scaleForDevice(260);
        TextRenderer textRenderer = this.textRenderer;
        graphics.e(scale, scale2, scale3, TextRenderer.getLineSpacing(graphics) << 1);
        TextRenderer textRenderer2 = this.textRenderer;
        TextRenderer.drawWrappedDefault(graphics, itemData.title, scale, scale2);
        GameUtils.scaleForDevice(5);
        graphics.b();
        int scale5 = GameUtils.scaleForDevice(180);
        int b = this.detailBox.b();
        int c = this.detailBox.c();
        int scale6 = i2 + GameUtils.scaleForDevice(20);
        int scale7 = i3 + GameUtils.scaleForDevice(38);
        // The detail box is assembled 180 units wide from its two ends, the same way as the empty
        // placeholder.
        GameUtils.drawRegion(graphics, this.detailBox, scale6, scale7, 0, 0, (scale5 >> 1) + 4, c);
        GameUtils.drawRegion(graphics, this.detailBox, scale6 + (scale5 >> 1), scale7, b - (scale5 >> 1), 0, scale5 >> 1, c);
        int scale8 = GameUtils.scaleForDevice(6) + scale6;
        int scale9 = GameUtils.scaleForDevice(3) + scale7;
        graphics.a(16772271);
        TextRenderer textRenderer3 = this.textRenderer;
        TextRenderer.drawText(graphics, FriendGiftManager.formatTimeAgo(itemData.value), scale8, scale9);
        if (itemData.locked) {
            int i4;
            scale6 = i2 + GameUtils.scalePosition(215);
            scale8 = i3 + GameUtils.scalePosition(32);
            scale9 = this.claimIcon.b();
            // claimIcon is a strip of 25 equal cells, and cell 9 is drawn on the button.
            int c2 = this.claimIcon.c() / 25;
            // Pressed art only for this row's region 0, which buildMenu registered as the claim
            // button.
            if (this.touchActive && this.pressedSlot == i && this.pressedIndex == 0) {
                i4 = 1;
            } else {
                i4 = 0;
            }
            graphics.a(i4 != 0 ? this.claimButtonPressed : this.claimButton, scale6, scale8, 0);
            GameUtils.drawRegion(graphics, this.claimIcon, scale6 + GameUtils.scalePosition(18), scale8 + GameUtils.scalePosition(4), 0, c2 * 9, scale9, c2);
        }
    }

    /**
     * Draws a login card (type 1) or a tab 2 row. Offsets match the hit regions set in buildMenu,
     * so moving one means moving the other.
     */
    public final void drawItem(h graphics, RewardTask rewardTask, int i, int i2) {
        if (rewardTask.type == 1) {
            graphics.a(this.titleText, i, i2, 0);
            int scale = i + GameUtils.scaleForDevice(6);
            int scale2 = i2 + GameUtils.scaleForDevice(7);
            graphics.a(this.panelBg, scale, scale2, 0);
            graphics.a(16753524);
            TextRenderer textRenderer = this.textRenderer;
            TextRenderer.drawText(graphics, rewardTask.title, scale + GameUtils.scaleForDevice(8), scale2 + GameUtils.scaleForDevice(4));
            int scale3 = i + GameUtils.scaleForDevice(15);
            int scale4 = i2 + GameUtils.scaleForDevice(28);
            int scale5 = GameUtils.scaleForDevice(54);
            graphics.a(16506203);
            // Entries step 54 units from x offset 15, and each detail label is centred in the
            // 44-wide icon slot.
            for (int i3 = 0; i3 < rewardTask.entries.size(); i3++) {
                RewardEntry rewardEntry = (RewardEntry) rewardTask.entries.get(i3);
                if (rewardEntry.icon != null) {
                    graphics.b(rewardEntry.icon, scale3, scale4, 0, 0.75f);
                }
                TextRenderer textRenderer2 = this.textRenderer;
                String str = rewardEntry.detail;
                int scale6 = GameUtils.scaleForDevice(44);
                TextRenderer textRenderer3 = this.textRenderer;
                TextRenderer.drawText(graphics, str, scale3 + ((scale6 - TextRenderer.measureWidth(graphics, rewardEntry.detail)) >> 1), scale4 + GameUtils.scaleForDevice(44));
                scale3 += scale5;
            }
            if (rewardTask.claimable) {
                graphics.a(this.newBadge, i + GameUtils.scaleForDevice(231), i2 + GameUtils.scaleForDevice(22), 0);
                return;
            }
            return;
        }
        // Other rows: icon at (7, 6) over the frame, the title, then the description centred in a
        // 150-wide detail box.
        graphics.a(this.headerBar, i, i2, 0);
        graphics.a(this.itemFrame, i + GameUtils.scaleForDevice(12), i2 + GameUtils.scaleForDevice(11), 0);
        if (rewardTask.icon != null) {
            graphics.a(rewardTask.icon, i + GameUtils.scaleForDevice(7), i2 + GameUtils.scaleForDevice(6), 0);
        }
        int scale7 = i + GameUtils.scaleForDevice(84);
        int scale8 = i2 + GameUtils.scaleForDevice(13);
        graphics.a(16774534);
        TextRenderer textRenderer3 = this.textRenderer;
        TextRenderer.drawText(graphics, rewardTask.title, scale7, scale8);
        int scale9 = GameUtils.scaleForDevice(150);
        int b = this.detailBox.b();
        int c = this.detailBox.c();
        int scale10 = i + GameUtils.scaleForDevice(80);
        int scale11 = i2 + GameUtils.scaleForDevice(40);
        GameUtils.drawRegion(graphics, this.detailBox, scale10, scale11, 0, 0, (scale9 >> 1) + 4, c);
        GameUtils.drawRegion(graphics, this.detailBox, scale10 + (scale9 >> 1), scale11, b - (scale9 >> 1), 0, scale9 >> 1, c);
        int scale12 = GameUtils.scaleForDevice(3) + scale11;
        graphics.a(10154615);
        TextRenderer textRenderer4 = this.textRenderer;
        String str2 = rewardTask.description;
        TextRenderer textRenderer5 = this.textRenderer;
        TextRenderer.drawText(graphics, str2, scale10 + ((scale9 - TextRenderer.measureWidth(graphics, rewardTask.description)) >> 1), scale12);
        // The badge marks rewards that rebuildLists found claimable.
        if (rewardTask.claimable) {
            graphics.a(this.newBadge, i + GameUtils.scaleForDevice(238), i2 + GameUtils.scaleForDevice(10), 0);
        }
    }

    /**
     * Handles inbox pages (69), gift replies (70), claim results (92) and counter updates (93)
     * once the base class declines the message; other ids return false.
     */
    @Override
    public final boolean handleMessage(FishBufferReader packetReader, byte[] data, int i) {
        if (super.handleMessage(packetReader, data, i)) {
            return true;
        }
        switch (i) {
            case 69:
                // readItems returning false means more items remain; the next request resumes at
                // the current item count.
                if (this.inbox.readItems(packetReader)) {
                    GameLoader.busy = false;
                    // Tab 2 recomputes the total from its lists; other tabs derive pendingCount
                    // from the stored total, so a total of 9 with 4 inbox items gives 5.
                    if (this.tab == 2) {
                        rebuildLists();
                        this.gameData.pendingRewards = this.unclaimedCount + this.pendingCount;
                    } else {
                        this.unclaimedCount = this.inbox.items.size();
                        this.pendingCount = this.gameData.pendingRewards - this.unclaimedCount;
                    }
                    buildMenu();
                    if (this.tab == 1) {
                        // Has to follow buildMenu, which fills claimableList.
                        loadClaimImages();
                    }
                    this.menu.open();
                    return true;
                }
                this.inbox.sendRequest(this.mode, false, this.inbox.items.size());
                return true;
            case 70:
                GameLoader.busy = false;
                // The leading flag is read only to advance the reader.
                packetReader.readBoolean();
                this.pointerHandler.setMessage(packetReader.readString());
                this.selectedEntry.locked = false;
                return true;
            case 92:
                GameLoader.busy = false;
                this.pointerHandler.setMessage(packetReader.readString());
                // A false flag means the claim did not go through, so only the message is shown.
                if (!packetReader.readBoolean()) {
                    return true;
                }
                if (this.tab == 0) {
                    this.selectedEntry.locked = false;
                    return true;
                }
                // Tab 1 patches the list in place and calls sendUse instead of buildMenu, which
                // would append loginRewards.list to the uncleared claimableList a second time.
                if (this.tab == 1) {
                    this.loginRewards.list.remove(this.selectedIndex8);
                    this.claimableList.remove(this.selectedItem);
                    this.selectedItem = null;
                    this.menu.sendUse(this.claimableList.size());
                    // the flag stays only while a claimable reward comes before the first one past day seven
                    boolean hasClaimable = false;
                    if (!this.loginRewards.list.isEmpty()) {
                        for (LoginReward loginReward : (List<LoginReward>) this.loginRewards.list) {
                            if (loginReward.days > 7) {
                                break;
                            }
                            if (loginReward.claimable) {
                                hasClaimable = true;
                                break;
                            }
                        }
                    }
                    if (!hasClaimable) {
                        this.loginRewards.hasUnclaimed = false;
                    }
                    return true;
                } else if (this.selectedItem.type == 0) {
                    this.levelRewards.list.remove(this.selectedIndex8);
                } else {
                    RewardTask rewardTask = this.selectedItem;
                    // Recharge reward: one more claim is counted, and its first matched inbox item
                    // is consumed so rebuildLists does not attach it again.
                    rewardTask.progress++;
                    if (!this.selectedItem.rechargeProducts.isEmpty()) {
                        this.inbox.items.remove(this.selectedItem.rechargeProducts.get(0));
                    }
                }
                rebuildLists();
                buildMenu();
                return true;
            case 93:
                // Counter updates depend on the tab and, on tab 2, on the selected task's type;
                // the shared player counters stop at zero.
                if (this.tab == 0) {
                    this.unclaimedCount--;
                    if (this.gameData.pendingRewards > 0) {
                        this.gameData.pendingRewards--;
                    }
                    return true;
                } else if (this.tab == 1) {
                    if (this.gameData.pendingBonuses > 0) {
                        this.gameData.pendingBonuses--;
                    }
                    return true;
                } else {
                    if (this.selectedItem.type == 0) {
                        if (this.gameData.pendingBuffs > 0) {
                            this.gameData.pendingBuffs--;
                        }
                    } else {
                        this.pendingCount--;
                        if (this.gameData.pendingRewards > 0) {
                            this.gameData.pendingRewards--;
                        }
                    }
                    return true;
                }
            default:
                return false;
        }
    }

    @Override
    public final void onEnter() {
        this.inputManager.load();
        this.headerBar = this.resourceDownloader.getImage(2090);
        this.titleText = this.resourceDownloader.getImage(2091);
        this.titleBg = this.resourceDownloader.getImage(2948);
        this.detailBox = this.resourceDownloader.getImage(2999);
        this.claimIcon = this.resourceDownloader.getImage(2001);
        this.claimButton = this.resourceDownloader.getImage(2125);
        this.claimButtonPressed = this.resourceDownloader.getImage(2440);
        this.emptyBox = this.resourceDownloader.getImage(2994);
        this.itemIcon = this.resourceDownloader.getImage(2887);
        this.itemBg = this.resourceDownloader.getImage(2964);
        this.tabImages[0] = this.resourceDownloader.getImage(2974);
        this.tabImages[1] = this.resourceDownloader.getImage(3025);
        this.tabBar = this.resourceDownloader.getImage(3030);
        this.tabIcons = this.resourceDownloader.getImage(3024);
        this.newBadge = this.resourceDownloader.getImage(3026);
        this.itemFrame = this.resourceDownloader.getImage(3032);
        this.panelBg = this.resourceDownloader.getImage(2949);
        refreshImages();
        loadClaimImages();
    }

    @Override
    public final boolean onDragRegion(int i, int i2, int i3, int i4) {
        boolean z = false;
        this.touchActive = false;
        if (!this.inbox.flagged && this.menu != null) {
            this.menu.startDrag(i3, i4);
            z = true;
        }
        return z;
    }

    @Override
    public final void onResume() {
        this.inputManager.release();
        ResourceDownloader resourceDownloader = this.resourceDownloader;
        j image = this.itemBg;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        j[] imageArr = this.tabImages;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        imageArr = this.tabImages;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.tabBar;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.tabIcons;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.newBadge;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.itemFrame;
        resourceDownloader.prepare();
        this.itemBg = null;
        this.tabImages = null;
        this.tabBar = null;
        this.tabIcons = null;
        this.newBadge = null;
        this.itemFrame = null;
        resourceDownloader = this.resourceDownloader;
        image = this.headerBar;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.titleText;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.detailBox;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.titleBg;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.emptyBox;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.itemIcon;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.panelBg;
        resourceDownloader.prepare();
        this.titleBg = null;
        this.headerBar = null;
        this.titleText = null;
        this.detailBox = null;
        this.emptyBox = null;
        this.itemIcon = null;
        this.panelBg = null;
        resourceDownloader = this.resourceDownloader;
        image = this.claimIcon;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.claimButton;
        resourceDownloader.prepare();
        resourceDownloader = this.resourceDownloader;
        image = this.claimButtonPressed;
        resourceDownloader.prepare();
        this.claimIcon = null;
        this.claimButton = null;
        this.claimButtonPressed = null;
        releaseClaimImages();
        releaseDisplayImages();
    }

    @Override
    public final void onPause() {
        if (this.pendingSubScreen) {
            GameLoader.busy = false;
            this.pendingSubScreen = false;
            this.inSubScreen = true;
            this.subScreen.show();
        }
    }

    @Override
    public final void update() {
        MessageBox.getInstance().update();
        if (this.menu != null) {
            this.menu.update();
        }
    }

    @Override
    public final void onStart() {
        this.inbox.flagged = false;
        this.scroller.release();
        this.scroller = null;
    }

    @Override
    public final void onReset() {
        this.inbox.flagged = false;
        if (this.inbox.savedKeyB > this.inbox.savedKeyA) {
            this.inbox.flagged = true;
        }
        if (this.inbox.flagged) {
            this.scroller = new LevelUpScreen(this.inbox.savedKeyA, this.inbox.savedKeyB, this.inbox.slotsA, this.inbox.slotsB);
            this.inbox.savedKeyA = this.inbox.savedKeyB;
        }
    }
}
