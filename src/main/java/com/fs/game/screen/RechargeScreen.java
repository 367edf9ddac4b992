/*
 * Runs a VIP and recharge screen in two modes held in viewMode. Mode 0 shows the VIP level, a
 * progress bar and a scrolling list of per-level rewards built from a chunked server reply. Mode 1
 * shows rechargeable tiers, with a detail strip for the selected tier above a list of all tiers.
 * handleMessage fills vipLevels, visibleTiers and the VIP counters that render reads. A touch is
 * resolved in two calls: onPointerMove records the target and onPointerDrag acts on it. Images are
 * loaded per mode and released by count, so each mode switch releases under the old viewMode
 * before loading under the new one.
 */
package com.fs.game.screen;

import com.fs.game.FriendGiftManager;
import com.fs.game.GameLoader;
import com.fs.game.GameConfig;
import com.fs.game.GoodsItem;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemData;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.reward.RechargeReward;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.reward.RewardEntry;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ColumnList;
import com.fs.game.widget.InfoList;
import com.fs.game.widget.ScrollArea;

import java.util.ArrayList;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class RechargeScreen extends BottomBarScreen {
    /**
     * When false, the mode 0 buy button only shows a toast instead of opening the tier view. The
     * static initializer sets it true, and because it is public and static, other code can change
     * it for every instance.
     */
    public static boolean billingEnabled;
    /**
     * Set when a reward's portrait is not cached and a download has been started. onPause then
     * opens detailPanel and clears this flag.
     */
    private boolean awaitingResource;
    /**
     * While true, render paints only detailPanel, and the next onPointerDrag closes the panel
     * instead of handling this screen's own targets.
     */
    private boolean inDetailView;
    private HeroCard detailPanel;
    /**
     * In mode 1 this holds the reward slot index picked on press for a hitSlot touch. For a
     * hitArrow touch it holds the arrow side instead, 0 for left and 1 for right. The release
     * handler reads it back in both cases.
     */
    private int selectedSlot;
    /**
     * Filled from the opcode 102 reply, and partly from opcode 120. nextVipThreshold and
     * soulsToNextVip feed the progress bar, and a negative nextVipThreshold makes render draw a
     * full bar labelled MAX.
     */
    private int nextVipThreshold;
    private int soulsToNextVip;
    private int vipItemCount;
    private int vipIndex;
    private int currentVip;
    /**
     * Collects the chunks of an opcode 102 reply. It is null between replies and is reset to null
     * whenever a chunk or the decoded body fails its checks.
     */
    private GrowableByteBuffer pendingBuffer;
    /**
     * Holds a ColumnList in mode 0 or an InfoList in mode 1. In mode 0 it stays null until the
     * level data has arrived.
     */
    private ScrollArea contentPanel;
    /**
     * Makes render draw the pressed image of whichever button touchState names. It is set on press
     * and cleared on release.
     */
    private boolean touchHighlight;
    private j titleBar;
    private j itemBar;
    private j itemBarEnd;
    private j levelDigits;
    private j emptyHint;
    private j backButton;
    private j backButtonPressed;
    private j buyButton;
    private j buyButtonPressed;
    private j vipProgressFrame;
    private j progressTrack;
    private j titleLabel;
    private j headerIcon;
    private j vipLabel;
    private j buyIcon;
    private j soulPanel;
    private j smallSoulIcon;
    private j emptyTitle;
    private j tierCard;
    private j tierBadge;
    private j tierBadgeLarge;
    private j giftBar;
    private j levelBadge;
    private j levelFrame;
    private j levelFrameLarge;
    private j arrowIcon;
    private j itemIcon;
    private j rechargeButton;
    private j rechargeButtonPressed;
    private j collectButton;
    private j actionButton;
    private j slotFrame;
    private j slotMarker;
    /**
     * Index into arrowOffsets; drawDetail advances it once per call.
     */
    private int arrowFrame;
    /**
     * Set by onDragRegion in mode 1 when the horizontal movement exceeds 10 scaled units, and
     * cleared by each press in the detail area. onPointerDrag consumes it, passing swipeForward to
     * moveSelection as that method's backward flag.
     */
    private boolean swipePending;
    private boolean swipeForward;
    /**
     * Position of selectedTier within visibleTiers.
     */
    private int tierIndex;
    private RechargeReward selectedTier;
    /**
     * Shared reward data. byKey maps a packed item key to a tier, firstList supplies the
     * candidates for visibleTiers, and totalList fills the lower InfoList in mode 1.
     */
    private RechargeRewardList vipData;
    /**
     * Filled by refreshTierList and empty until mode 1 first opens. While it is empty, the buy
     * button requests gift data instead of switching modes.
     */
    private java.util.List visibleTiers;
    /**
     * requestData sends requestOpcode 83, and the reply is handled under case 102, the value held
     * in responseOpcode.
     */
    private final int requestOpcode;
    private final int responseOpcode;
    /**
     * Seven recharge amounts that drawTierCard matches against a tier's amount. The position of
     * the match selects one of seven equal rows of the levelBadge strip.
     */
    private final int[] vipThresholds;
    private final int baseIndex;
    private final int stepIndex;
    /**
     * 0 for the VIP level list and 1 for the tier view. It chooses which image set loadImages2
     * loads and releaseImages releases, so it may only change between those two calls.
     */
    private int viewMode;
    /**
     * Holds one of the hit constants below for the current touch; 0 means no target.
     */
    private int touchState;
    private final int hitNone;
    /**
     * hitClaim marks the back button in both modes, and hitClose marks a press that hitSlot
     * resolved to a tab. hitPanel and hitSlot are list touches, and hitBuy, hitRecharge and
     * hitArrow are this screen's buttons.
     */
    private final int hitClaim;
    private final int hitBuy;
    private final int hitClose;
    private final int hitPanel;
    private final int hitRecharge;
    private final int hitSlot;
    private final int hitArrow;
    /**
     * One PetAssets per VIP level, built from the opcode 102 reply only while this list is empty.
     * Clearing it is what makes the next reply rebuild the list.
     */
    private java.util.List vipLevels;
    /**
     * An eight-step cycle of horizontal nudges for the tier arrows, giving a back-and-forth bob of
     * up to two scaled units.
     */
    private int[] arrowOffsets;
    private int pressedTab;
    /**
     * Local aliases of the inherited player and inputManager fields.
     */
    private final HeroInfo hero = player;
    private final PanelRenderer panel = inputManager;
    
    /**
     * Sets the constants, marks the screen active, sends the level-data request and then loads
     * images through onEnter. The level list stays empty and contentPanel stays null until the
     * opcode 102 reply arrives.
     */
    public RechargeScreen() {
        requestOpcode = 83;
        responseOpcode = 102;
        vipThresholds = new int[]{6, 30, 50, 500, 100, 200, 10};
        baseIndex = 0;
        stepIndex = 1;
        touchState = 0;
        hitNone = 0;
        hitClaim = 1;
        hitBuy = 2;
        hitClose = 3;
        hitPanel = 4;
        hitRecharge = 5;
        hitSlot = 6;
        hitArrow = 7;
        vipLevels = new ArrayList();
        arrowOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        vipData = RechargeRewardList.getInstance();
        visibleTiers = new ArrayList();
        active = true;
        stage = 2;
        stateId = 19;
        requestData();
        onEnter();
    }
    
    /**
     * Loads the image set for the current viewMode. releaseImages makes one argumentless release
     * call per image loaded here, twelve for mode 0 and sixteen for mode 1, so the two lists must
     * change together.
     */
    private void loadImages2() {
        if (viewMode == 0) {
            titleBar = resources.loadImage(2263);
            itemBar = resources.loadImage(2264);
            itemBarEnd = resources.loadImage(2266);
            levelDigits = resources.loadImage(2265);
            emptyHint = resources.loadImage(2133);
            buyButton = resources.loadImage(2125);
            buyButtonPressed = resources.loadImage(2440);
            vipProgressFrame = resources.loadImage(2261);
            progressTrack = resources.loadImage(2994);
            vipLabel = resources.loadImage(2000);
            buyIcon = resources.loadImage(3024);
            slotMarker = resources.loadImage(2118);
        } else {
            // Tier icons are loaded from whatever visibleTiers holds now, so a mode switch must
            // run refreshTierList before this call.
            loadTierResources();
            soulPanel = resources.loadImage(3039);
            smallSoulIcon = resources.loadImage(2033);
            emptyTitle = resources.loadImage(3030);
            tierCard = resources.loadImage(2090);
            tierBadge = resources.loadImage(3032);
            tierBadgeLarge = resources.loadImage(3033);
            giftBar = resources.loadImage(2999);
            levelBadge = resources.loadImage(3029);
            levelFrame = resources.loadImage(3027);
            levelFrameLarge = resources.loadImage(3028);
            arrowIcon = resources.loadImage(2131);
            itemIcon = resources.loadImage(2946);
            rechargeButton = resources.loadImage(2448);
            rechargeButtonPressed = resources.loadImage(2449);
            collectButton = resources.loadImage(3015);
            actionButton = resources.loadImage(2002);
        }
    }
    
    /**
     * Draws a horizontal bar of any width from the track image and overlays a fill sized by
     * filled/total.
     */
    private void drawProgressBar(h graphics, j image, int x, int y, int width, int filled, int total) {
        // Each half of the track is copied from one end of the track image, and the halves overlap
        // by about eight pixels in the middle. This lets widths up to roughly twice the image
        // width look continuous.
        int capWidth = (width >> 1) + 4;
        int height = progressTrack.c();
        GameUtils.drawImage(graphics, progressTrack, x, y, 0, 0, capWidth, height);
        GameUtils.drawImage(graphics, progressTrack, x + width - capWidth, y, progressTrack.b() - capWidth, 0, capWidth, height);
        if (filled > 0) {
            int fillX = x + GameUtils.scaleForDevice(4);
            int fillY = y + GameUtils.scaleForDevice(3);
            // The fill spans the inner width (width minus 8 scaled units) in proportion
            // filled/total, so total must be non-zero whenever filled is positive. Example at
            // scale 1: width 286, filled 380 and total 500 give 278*380/500 = 211.
            int fillWidth = (width - GameUtils.scaleForDevice(8)) * filled / total;
            if (fillWidth > 0) {
                // Fills under 20 scaled units skip the two-cap scheme and show only the leftmost
                // fillWidth pixels of the fill image.
                if (fillWidth >= GameUtils.scaleForDevice(20)) {
                    int fillCap = (fillWidth >> 1) + 4;
                    int fillHeight = image.c();
                    GameUtils.drawImage(graphics, image, fillX, fillY, 0, 0, fillCap, fillHeight);
                    GameUtils.drawImage(graphics, image, fillX + fillWidth - fillCap, fillY, image.b() - fillCap, 0, fillCap, fillHeight);
                } else {
                    GameUtils.drawImage(graphics, image, fillX, fillY, 0, 0, fillWidth, image.c());
                }
            }
        }
    }
    
    /**
     * Draws the selected tier's title, one slot per reward entry and the claim button. When more
     * than one tier is visible it also draws the two bobbing arrows. These positions must stay in
     * step with the hit tests in onPointerMove and onPointerDrag.
     */
    private void drawDetail(h graphics) {
        if (selectedTier != null) {
            int top = MessageBox.barImage.c() + headerIcon.c();
            int titleY = GameUtils.scaleForDevice(12) + top;
            graphics.a(16771025);
            String tierName = selectedTier.title;
            int screenW = screenWidth;
            TextRenderer.drawString(graphics, tierName, screenW - TextRenderer.stringWidth(graphics, selectedTier.title) >> 1, titleY);
            int slotStart = GameUtils.scaleForDevice(30);
            int slotY = top + GameUtils.scaleForDevice(34);
            // Entries share the row between the 30-unit margins equally, so the tier needs at
            // least one entry. Example at scale 1 with width 320: four entries give slots of 260/4
            // = 65.
            int slotWidth = (screenWidth - (slotStart << 1)) / selectedTier.entries.size();
            graphics.a(16776630);
            for (int i = 0; i < selectedTier.entries.size(); i++) {
                RewardEntry entry = (RewardEntry)selectedTier.entries.get(i);
                // Centres a 59-unit frame in each slot. With the 65-unit slots above, the frame
                // starts (65 - 59)/2 = 3 units in from the slot's left edge.
                int frameX = (slotWidth - GameUtils.scaleForDevice(59) >> 1) + slotStart;
                graphics.a(slotFrame, frameX, slotY, 0);
                if (entry.icon != null) {
                    graphics.a(entry.icon, frameX, slotY, 0);
                }
                int iconX = (slotWidth - itemIcon.b() >> 1) + slotStart;
                int iconY = slotFrame.c() + slotY - GameUtils.scaleForDevice(5);
                graphics.a(itemIcon, iconX, iconY, 0);
                String entryTitle = entry.title;
                int iconW = itemIcon.b();
                TextRenderer.drawString(graphics, entryTitle, (iconW - TextRenderer.stringWidth(graphics, entry.title) >> 1) + iconX, GameUtils.scaleForDevice(8) + iconY);
                slotStart += slotWidth;
            }
            
            // A claimable tier shows the recharge button, in its pressed form while a hitRecharge
            // touch is highlighted. Any other tier shows the collect image.
            j pressedButton = touchHighlight && touchState == hitRecharge ? rechargeButtonPressed : rechargeButton;
            j buttonImage = !selectedTier.claimable ? collectButton : pressedButton;
            int buttonY = top + GameUtils.scaleForDevice(125);
            graphics.a(buttonImage, screenWidth >> 1, buttonY, 17);
            int barWidth = actionButton.b();
            // actionButton is a strip of four equal rows. Row 2 is laid over a claimable tier's
            // button and row 3 over the others.
            int barSegment = actionButton.c() >> 2;
            int barFrames = selectedTier.claimable ? 2 : 3;
            GameUtils.drawImage(graphics, actionButton, screenWidth - barWidth >> 1, buttonY + GameUtils.scaleForDevice(2), 0, barSegment * barFrames, barWidth, barSegment);
            if (visibleTiers.size() > 1) {
                int arrowW = arrowIcon.b() >> 1;
                int arrowH = arrowIcon.c();
                // The left arrow is the left half of arrowIcon, and the right arrow is its right
                // half mirrored about the screen centre. The current arrowOffsets step shifts the
                // two arrows in opposite directions; the step advances once per call and wraps
                // after eight.
                int leftX = GameUtils.scaleForDevice(14) + GameUtils.scaleForDevice(arrowOffsets[arrowFrame]);
                int arrowY = top + GameUtils.scaleForDevice(48);
                GameUtils.drawImage(graphics, arrowIcon, leftX, arrowY, 0, 0, arrowW, arrowH);
                GameUtils.drawImage(graphics, arrowIcon, screenWidth - leftX - arrowW, arrowY, arrowW, 0, arrowW, arrowH);
                arrowFrame++;
                if (arrowFrame >= arrowOffsets.length) {
                    arrowFrame = 0;
                }
            }
        }
    }
    
    /**
     * Steps tierIndex back when backward is true and forward otherwise, wrapping at both ends,
     * then points selectedTier at the new entry. Example with three tiers: backward from 0 gives
     * 2, and forward from 2 gives 0. Callers reach this only while selectedTier is set, which
     * refreshTierList does only for a non-empty visibleTiers.
     */
    private void moveSelection(boolean backward) {
        if (backward) {
            tierIndex--;
            if (tierIndex < 0) {
                tierIndex = visibleTiers.size() - 1;
            }
        } else {
            tierIndex++;
            if (tierIndex >= visibleTiers.size()) {
                tierIndex = 0;
            }
        }
        selectedTier = (RechargeReward)visibleTiers.get(tierIndex);
    }
    
    /**
     * Drops the image set of the current viewMode, so it must be called before viewMode changes.
     * Mode 0 also releases each level's images. Mode 1 also unloads tier icons and resets tier
     * claim state.
     */
    private void releaseImages() {
        if (viewMode == 0) {
            // one release call for each image held by the level list view
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            buyButton = null;
            buyButtonPressed = null;
            vipProgressFrame = null;
            progressTrack = null;
            titleBar = null;
            itemBar = null;
            itemBarEnd = null;
            levelDigits = null;
            emptyHint = null;
            vipLabel = null;
            buyIcon = null;
            slotMarker = null;
            if (!vipLevels.isEmpty()) {
                
                for (PetAssets assets : (Iterable<PetAssets>)vipLevels) {
                    PetAssets.releaseImages(assets);
                }
            }
        } else {
            // Resets rechargeProducts and claimable on the visible tiers as well as releasing
            // their icons, so the next refreshTierList recomputes both from the gift items.
            unloadTierResources();
            // one release call for each image held by the recharge view
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            ResourceDownloader.release();
            soulPanel = null;
            smallSoulIcon = null;
            emptyTitle = null;
            tierCard = null;
            tierBadge = null;
            tierBadgeLarge = null;
            giftBar = null;
            levelBadge = null;
            levelFrame = null;
            levelFrameLarge = null;
            arrowIcon = null;
            itemIcon = null;
            rechargeButton = null;
            rechargeButtonPressed = null;
            collectButton = null;
            actionButton = null;
        }
    }
    
    /**
     * Loads an icon for each reward entry of a visible tier whose iconIndex is positive. It also
     * loads a card icon for each tier in totalList whose requirement is non-zero, using
     * requirement as the image id. unloadTierResources makes one release call per icon field it
     * finds non-null.
     */
    private void loadTierResources() {
        if (!visibleTiers.isEmpty()) {
            
            for (RechargeReward tier : (Iterable<RechargeReward>)visibleTiers) {
                if (tier != null) {
                    for (int i = 0; i < tier.entries.size(); i++) {
                        RewardEntry entry = (RewardEntry)tier.entries.get(i);
                        if (entry.iconIndex > 0) {
                            entry.icon = resources.loadImage(entry.iconIndex);
                        }
                    }
                }
            }
        }
        if (!vipData.totalList.isEmpty()) {
            
            for (RechargeReward tier : (Iterable<RechargeReward>)vipData.totalList) {
                if (tier != null && tier.requirement != 0) {
                    tier.icon = resources.loadImage(tier.requirement);
                }
            }
        }
    }
    
    private void unloadTierResources() {
        if (!visibleTiers.isEmpty()) {
            
            for (RechargeReward tier : (Iterable<RechargeReward>)visibleTiers) {
                if (tier != null) {
                    // Cleared here because refreshTierList adds a product only to a tier that is
                    // not already claimable.
                    tier.rechargeProducts.clear();
                    tier.claimable = false;
                    for (int i = 0; i < tier.entries.size(); i++) {
                        RewardEntry entry = (RewardEntry)tier.entries.get(i);
                        if (entry.icon != null) {
                            ResourceDownloader.release();
                            entry.icon = null;
                        }
                    }
                }
            }
        }
        if (!vipData.totalList.isEmpty()) {
            
            for (RechargeReward tier : (Iterable<RechargeReward>)vipData.totalList) {
                if (tier != null && tier.icon != null) {
                    ResourceDownloader.release();
                    tier.icon = null;
                }
            }
        }
    }
    
    /**
     * Creates the mode 0 ColumnList below a 209-unit header, ending 8 units above the bottom bar,
     * and scrolls it to the current VIP level.
     */
    private void buildLevelListPanel() {
        int headerHeight = GameUtils.scaleForDevice(209);
        ColumnList list = new ColumnList();
        list.setHost(this);
        int listHeight = screenHeight - getBottomBarHeight() - GameUtils.scaleForDevice(8) - headerHeight;
        list.setBounds(0, headerHeight, screenWidth, listHeight);
        list.setItems(vipLevels);
        int index = currentVip;
        // currentVip is used as a list index and is reduced by one when it reaches the list size.
        // Example: with ten levels and currentVip 10, the list scrolls to item 9.
        list.scrollToItem(currentVip >= vipLevels.size() ? index - 1 : index);
        list.addRegion(0, 0, screenWidth, listHeight);
        contentPanel = list;
        // Level images are loaded here rather than in loadImages2 because vipLevels is filled only
        // after the reply has arrived.
        if (!vipLevels.isEmpty()) {
            
            for (PetAssets assets : (Iterable<PetAssets>)vipLevels) {
                PetAssets.loadImages(assets);
            }
        }
    }
    
    /**
     * Places an InfoList of every tier from totalList, with 87-unit rows. When tiers are visible
     * it starts 160 units below the header to leave room for drawDetail; otherwise it starts
     * directly below the header. render and onPointerMove use the same 160-unit offset.
     */
    private void buildTierPanel() {
        int top = MessageBox.barImage.c();
        int y = headerIcon.c() + top;
        int panelY;
        if (visibleTiers.isEmpty()) {
            panelY = 0;
        } else {
            panelY = GameUtils.scaleForDevice(160) + y;
        }
        if (panelY == 0) {
            panelY = y;
        }
        int panelHeight = screenHeight - getBottomBarHeight() - panelY - GameUtils.scaleForDevice(8);
        InfoList infoList = new InfoList();
        infoList.setHost(this);
        infoList.setBounds(GameUtils.scaleForDevice(8), panelY, tierCard.b(), panelHeight);
        infoList.setItems(vipData.totalList, GameUtils.scaleForDevice(87));
        infoList.setMargin(GameUtils.scaleForDevice(30));
        infoList.simple = true;
        contentPanel = infoList;
    }
    
    /**
     * Sends opcode 83 with the player id. The reply arrives as opcode 102 in one or more chunks.
     */
    private void requestData() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(requestOpcode);
        writer.writeInt(hero.playerId);
        sendPacket(writer, true);
    }
    
    /**
     * Marks the tiers that have a matching gift item, then rebuilds visibleTiers from firstList.
     * It selects the first visible tier, or leaves selectedTier null when none is visible.
     */
    private void refreshTierList() {
        FriendGiftManager manager = FriendGiftManager.getInstance();
        visibleTiers.clear();
        selectedTier = null;
        if (!manager.items.isEmpty()) {
            
            for (ItemData item : (Iterable<ItemData>)manager.items) {
                if (item.locked) {
                    // Items are matched to tiers by packing extraA above the low eight bits and
                    // extraB into them: extraA 3 and extraB 5 give key 773. Only type-2 tiers take
                    // an item, and each takes only one, because a tier becomes claimable after its
                    // first match.
                    int key = item.extraA << 8 | item.extraB;
                    RechargeReward tier = (RechargeReward)vipData.byKey.get(key);
                    if (tier != null && tier.type == 2 && !tier.claimable) {
                        tier.rechargeProducts.add(item);
                        tier.claimable = true;
                    }
                }
            }
        }
        if (!vipData.firstList.isEmpty()) {
            
            for (RechargeReward tier : (Iterable<RechargeReward>)vipData.firstList) {
                // A tier is hidden only when it is not claimable, has a target other than -1, and
                // its progress has reached that target. Example: target 3 with progress 3 hides
                // the tier, while progress 2 keeps it.
                if (!(!tier.claimable && tier.target != -1 && tier.target <= tier.progress)) {
                    visibleTiers.add(tier);
                }
            }
            if (!visibleTiers.isEmpty()) {
                tierIndex = 0;
                selectedTier = (RechargeReward)visibleTiers.get(tierIndex);
            }
        }
    }
    
    /**
     * Returns the itemBar height plus 84 units, plus what measureLines gives for the description
     * wrapped at screen width minus 40, plus 30 units of padding.
     */
    public final int getRowWidth(PetAssets assets) {
        int x = itemBar.c() + GameUtils.scaleForDevice(84);
        return x + TextRenderer.measureLines(TextRenderer.fontMedium, assets.description, screenWidth - GameUtils.scaleForDevice(40)) + GameUtils.scaleForDevice(30);
    }
    
    /**
     * Spaces the slot frames with equal gaps, gap = (screenWidth - frameWidth * n) / (n + 1), and
     * returns the index of the frame containing the point, or -1. Example at scale 1: width 320,
     * 59-unit frames and three slots give a gap of 35 and frames at 35, 129 and 223. Frames are
     * tested at y equal to the itemBar height, so the point is taken relative to the row's top, as
     * in drawSlotRow.
     */
    public final int hitTestSlot(PetAssets assets, int x, int y) {
        int slotX = (screenWidth - slotFrame.b() * assets.slotTypes.length) / (assets.slotTypes.length + 1);
        int step = slotX + slotFrame.b();
        int index;
        for (index = 0; index < assets.slotTypes.length; index++) {
            if (inRect(x, y, slotX, itemBar.c(), slotFrame.b(), slotFrame.c())) {
                return index;
            }
            slotX += step;
        }
        index = -1;
        return index;
    }
    
    /**
     * Works out which target a press lands on, stores it in touchState and plays a click on a hit.
     * Nothing happens while the detail panel is open, and hitSlot decides first whether a tab was
     * touched.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        if (!inDetailView) {
            touchState = 0;
            pressedTab = hitSlot(x, y);
            // A positive tab result, or tab 0 in mode 0, counts as a tab touch and becomes
            // hitClose. A negative result, or tab 0 in mode 1, falls through to this screen's own
            // targets.
            if (pressedTab <= 0 && (pressedTab != 0 || viewMode != 0)) {
                if (viewMode == 0) {
                    int barHeight = MessageBox.barImage.c();
                    int top = barHeight + HeroInfo.getPanelHeight() + headerIcon.c();
                    // The back button is live only when more than one screen is stacked.
                    if (inRect(x, y, GameUtils.scaleForDevice(4), top + GameUtils.scaleForDevice(2), backButton.b(), backButton.c())) {
                        if (GameLoader.screenCount > 1) {
                            touchState = hitClaim;
                            touchHighlight = true;
                        }
                    } else if (inRect(x, y, GameUtils.scaleForDevice(230), GameUtils.scaleForDevice(126), buyButton.b(), buyButton.c())) {
                        touchState = hitBuy;
                        touchHighlight = true;
                    }
                    if (touchState != 0) {
                        sound.playClick();
                    } else if (contentPanel != null && contentPanel.onPointerPressed(x, y)) {
                        if (contentPanel.selectedIndex >= 0) {
                            sound.playClick();
                            touchState = hitSlot;
                        } else {
                            touchState = hitPanel;
                        }
                    }
                } else {
                    int top = MessageBox.barImage.c() + headerIcon.c();
                    // A press below listTop goes to the tier list. With no visible tiers listTop
                    // is 0, so any press that misses the back button reaches the list.
                    int listTop = visibleTiers.isEmpty() ? 0 : GameUtils.scaleForDevice(160) + top;
                    if (inRect(x, y, 0, top, backButton.b(), backButton.c())) {
                        touchState = hitClaim;
                        touchHighlight = true;
                        sound.playClick();
                    } else if (y > listTop) {
                        if (contentPanel != null && contentPanel.onPointerPressed(x, y)) {
                            touchState = hitPanel;
                            sound.playClick();
                        }
                    } else if (selectedTier != null) {
                        // A new press in the detail area cancels any swipe left over from an
                        // earlier drag.
                        swipePending = false;
                        int slotY = top + GameUtils.scaleForDevice(125);
                        if (inRect(x, y, screenWidth - rechargeButton.b() >> 1, slotY, rechargeButton.b(), rechargeButton.c())) {
                            touchState = hitRecharge;
                            touchHighlight = true;
                            sound.playClick();
                        } else {
                            if (!selectedTier.entries.isEmpty()) {
                                int slotStart = GameUtils.scaleForDevice(30);
                                int slotRowY = top + GameUtils.scaleForDevice(34);
                                int rowWidth = screenWidth - (slotStart << 1);
                                int rowH = slotFrame.c();
                                int slotW = rowWidth / selectedTier.entries.size();
                                if (inRect(x, y, slotStart, slotRowY, rowWidth, rowH)) {
                                    // Picks the slot by integer division, then requires the point
                                    // to lie across that slot's centred frame. Example with
                                    // 65-unit slots starting at 30: x = 120 gives slot 90/65 = 1,
                                    // whose frame starts at 95 + 3 = 98.
                                    selectedSlot = (x - slotStart) / slotW;
                                    int slotX = selectedSlot * slotW + slotStart;
                                    int innerX = (slotW - GameUtils.scaleForDevice(59) >> 1) + slotX;
                                    if (x >= innerX && x <= innerX + slotFrame.b()) {
                                        touchState = hitSlot;
                                        sound.playClick();
                                    }
                                    // Any press inside the slot row returns here, so the arrows
                                    // are not tested even when the point misses the frame.
                                    return;
                                }
                            }
                            if (visibleTiers.size() > 1) {
                                int arrowW = arrowIcon.b() >> 1;
                                int arrowH = arrowIcon.c();
                                int leftX = GameUtils.scaleForDevice(14);
                                int arrowY = top + GameUtils.scaleForDevice(48);
                                if (inRect(x, y, leftX, arrowY, arrowW, arrowH)) {
                                    touchState = hitArrow;
                                    // selectedSlot is reused here to record the arrow side: 0 for
                                    // left and 1 for right.
                                    selectedSlot = 0;
                                    sound.playClick();
                                } else if (inRect(x, y, screenWidth - leftX - arrowW, arrowY, arrowW, arrowH)) {
                                    touchState = hitArrow;
                                    selectedSlot = 1;
                                    sound.playClick();
                                }
                            }
                        }
                    }
                }
            } else {
                touchState = hitClose;
                sound.playClick();
            }
        }
    }
    
    /**
     * Completes a touch using its first point (x1, y1). A button acts only if that point is still
     * inside the button recorded on press, and list touches go to the panel with both points.
     * While the detail panel is open, any call simply closes it and reloads the screen's images.
     */
    @Override
    public final void onPointerDrag(int x1, int y1, int x2, int y2) {
        if (inDetailView) {
            inDetailView = false;
            detailPanel.close();
            detailPanel = null;
            // onEnter reloads the shared images and the current mode's set, and the level images
            // are loaded again after it.
            onEnter();
            if (!vipLevels.isEmpty()) {
                
                for (PetAssets assets : (Iterable<PetAssets>)vipLevels) {
                    PetAssets.loadImages(assets);
                }
            }
        } else {
            touchHighlight = false;
            if (touchState == hitClose) {
                if (hitSlot(x1, y1) == pressedTab) {
                    // The tab opens only if the release falls on the same tab as the press.
                    openTab(pressedTab);
                }
            } else if (viewMode == 0) {
                if (touchState != 0) {
                    if (touchState != hitPanel && touchState != hitSlot) {
                        int barHeight = MessageBox.barImage.c();
                        int top = barHeight + HeroInfo.getPanelHeight() + headerIcon.c();
                        int backX = GameUtils.scaleForDevice(4);
                        int backY = top + GameUtils.scaleForDevice(2);
                        if (touchState == hitClaim) {
                            if (inRect(x1, y1, backX, backY, backButton.b(), backButton.c())) {
                                // Back in mode 0 leaves this screen and refreshes the UI manager.
                                GameLoader.popScreen();
                                GameConfig.uiManager.refresh();
                            }
                        } else if (touchState == hitBuy && inRect(x1, y1, GameUtils.scaleForDevice(230), GameUtils.scaleForDevice(126), buyButton.b(), buyButton.c())) {
                            if (!billingEnabled) {
                                toast.setMessage("计费功能暂未开启");
                            } else if (visibleTiers.isEmpty()) {
                                FriendGiftManager.getInstance().sendRequest(8, true, 0);
                            } else {
                                releaseImages();
                                refreshTierList();
                                viewMode = 1;
                                loadImages2();
                                buildTierPanel();
                            }
                        }
                    } else {
                        contentPanel.onDragRegion(x1, y1, x2, y2);
                    }
                }
            } else {
                int top = MessageBox.barImage.c() + headerIcon.c();
                if (touchState == hitClaim) {
                    if (inRect(x1, y1, 0, top, backButton.b(), backButton.c())) {
                        // With no level data, the list is left null and requested again, and the
                        // opcode 102 reply builds it. Otherwise the existing levels get a new
                        // ColumnList.
                        if (vipLevels.isEmpty()) {
                            releaseImages();
                            viewMode = 0;
                            loadImages2();
                            contentPanel = null;
                            requestData();
                        } else {
                            releaseImages();
                            viewMode = 0;
                            loadImages2();
                            buildLevelListPanel();
                        }
                    }
                } else if (touchState == hitPanel) {
                    contentPanel.onDragRegion(x1, y1, x2, y2);
                } else if (selectedTier != null) {
                    if (touchState == hitRecharge) {
                        int buttonY = top + GameUtils.scaleForDevice(125);
                        if (inRect(x1, y1, screenWidth - rechargeButton.b() >> 1, buttonY, rechargeButton.b(), rechargeButton.c())) {
                            // Returns right after the claim so that no pending swipe is also
                            // applied.
                            selectedTier.claim();
                            return;
                        }
                    }
                    if (touchState == hitSlot) {
                        int slotStart = GameUtils.scaleForDevice(30);
                        int slotRowY = top + GameUtils.scaleForDevice(34);
                        int rowH = slotFrame.c();
                        int slotW = (screenWidth - (slotStart << 1)) / selectedTier.entries.size();
                        int slotOffset = selectedSlot * slotW;
                        if (inRect(x1, y1, slotStart + ((slotW - GameUtils.scaleForDevice(59) >> 1) + slotOffset), slotRowY, slotFrame.b(), rowH)) {
                            RewardEntry entry = (RewardEntry)selectedTier.entries.get(selectedSlot);
                            RewardEntry entry1 = entry;
                            int type = entry1.type;
                            // A type 2 entry opens a card detail. If its portrait is not cached, a
                            // download starts first and onPause opens the panel later. A type 1
                            // entry shows the item description as a toast.
                            if (type == 2) {
                                detailPanel = selectedTier.cards[entry.index];
                                if (!ResourceDownloader.isCached(detailPanel.portraitId)) {
                                    awaitingResource = true;
                                    ResourceDownloader.download(new int[]{detailPanel.portraitId});
                                    return;
                                }
                                inDetailView = true;
                                detailPanel.open();
                                return;
                            }
                            if (type == 1) {
                                GoodsItem goods = selectedTier.items[entry.index];
                                toast.setMessage(goods.description);
                            }
                            return;
                        }
                    }
                    if (touchState == hitArrow) {
                        int arrowW = arrowIcon.b() >> 1;
                        int arrowH = arrowIcon.c();
                        int leftX = GameUtils.scaleForDevice(14);
                        int arrowY = top + GameUtils.scaleForDevice(48);
                        if (inRect(x1, y1, selectedSlot == 1 ? screenWidth - leftX - arrowW : leftX, arrowY, arrowW, arrowH)) {
                            // The left arrow (selectedSlot 0) steps backward and the right arrow
                            // steps forward.
                            moveSelection(selectedSlot == 0);
                            return;
                        }
                    }
                    // A swipe applies only when no button action returned above. swipeForward is
                    // passed as the backward flag, so a drag with positive x moves to the previous
                    // tier.
                    if (swipePending) {
                        moveSelection(swipeForward);
                    }
                }
            }
        }
    }
    
    /**
     * Paints either the open detail panel alone, or the background, message box, mode content and
     * bottom bar. Mode 0 shows the hero panel, VIP text, progress bar and buy button over the
     * level list. Mode 1 shows the tier list, the detail strip and the owned soul count.
     */
    @Override
    public final void render(h graphics) {
        if (inDetailView) {
            detailPanel.paint(graphics);
        } else {
            GameUtils.fillScreen(graphics, 2689042);
            MessageBox.getInstance().paint(graphics);
            if (viewMode == 0) {
                hero.draw(graphics);
                int barHeight = MessageBox.barImage.c();
                int top = barHeight + HeroInfo.getPanelHeight() + headerIcon.c();
                int bottom = screenHeight - getBottomBarHeight() - top;
                int barWidth = GameUtils.scaleForDevice(200);
                graphics.a(headerIcon, 0, top, 36);
                panel.drawBackground(graphics, top, bottom, barWidth, true);
                int listTop = GameUtils.scaleForDevice(8) + barWidth;
                int listBottom = screenHeight - getBottomBarHeight() - GameUtils.scaleForDevice(8);
                graphics.e(0, listTop, screenWidth, listBottom - listTop);
                graphics.a(titleBar, 0, listBottom, 36);
                graphics.b();
                int scrollW = GameUtils.scaleForDevice(7);
                int scrollX = screenWidth - scrollW - GameUtils.scaleForDevice(9);
                graphics.a(0);
                graphics.c(scrollX, listTop, scrollW, listBottom - listTop);
                if (contentPanel == null) {
                    graphics.a(emptyHint, scrollX, listTop, 0);
                }
                if (contentPanel != null) {
                    contentPanel.paint(graphics);
                }
                int barHeight2 = MessageBox.barImage.c();
                int footerTop = barHeight2 + HeroInfo.getPanelHeight() + headerIcon.c();
                int footerH = screenHeight - getBottomBarHeight() - footerTop;
                int footerW = GameUtils.scaleForDevice(200);
                panel.drawFrame(graphics, footerTop, footerH, footerW);
                graphics.a(titleLabel, screenWidth >> 1, GameUtils.scaleForDevice(4) + footerTop, 17);
                int iconW = GameUtils.scaleForDevice(86);
                // vipLabel is a strip of 13 equal rows, and only the top row is drawn.
                int iconH = vipLabel.c() / 13;
                GameUtils.drawImage(graphics, vipLabel, screenWidth - iconW >> 1, footerTop, 0, 0, iconW, iconH);
                if (GameLoader.screenCount > 1) {
                    int smallX = GameUtils.scaleForDevice(4);
                    int smallY = footerTop + GameUtils.scaleForDevice(2);
                    graphics.a(touchHighlight && touchState == hitClaim ? backButtonPressed : backButton, smallX, smallY, 0);
                }
                int textX = GameUtils.scaleForDevice(18);
                int textY = GameUtils.scaleForDevice(136);
                graphics.a(16776630);
                TextRenderer.drawString(graphics, "当前VIP等级：" + currentVip, textX, textY);
                int lineY = textY + GameUtils.scaleForDevice(20);
                // The next-level line is shown while vipIndex is below the level count; the level
                // it names is vipIndex + 1.
                if (vipIndex < vipLevels.size()) {
                    int soulsNeeded = soulsToNextVip;
                    int nextIndex = vipIndex + 1;
                    TextRenderer.drawString(graphics, "再充" + soulsNeeded + "晶魂，您将成为VIP " + nextIndex, textX, lineY);
                } else {
                    TextRenderer.drawString(graphics, "您的VIP等级已经达到最高", textX, lineY);
                }
                int barW = GameUtils.scaleForDevice(286);
                int barX = screenWidth - barW >> 1;
                int barY = GameUtils.scaleForDevice(174);
                
                String progressText;
                // The numerator is the amount recharged toward the next level. Example: a
                // threshold of 500 with 120 still needed shows 380/500 and a bar about three
                // quarters full. A threshold of 0 draws an empty bar, which keeps drawProgressBar
                // from dividing by zero.
                if (nextVipThreshold >= 0) {
                    progressText = nextVipThreshold - soulsToNextVip + "/" + nextVipThreshold;
                    if (nextVipThreshold == 0) {
                        drawProgressBar(graphics, vipProgressFrame, barX, barY, barW, 0, 0);
                    } else {
                        drawProgressBar(graphics, vipProgressFrame, barX, barY, barW, nextVipThreshold - soulsToNextVip, nextVipThreshold);
                    }
                } else {
                    drawProgressBar(graphics, vipProgressFrame, barX, barY, barW, 1, 1);
                    progressText = "MAX";
                }
                int screenW = screenWidth;
                TextRenderer.drawString(graphics, progressText, screenW - TextRenderer.stringWidth(graphics, progressText) >> 1, GameUtils.scaleForDevice(2) + barY);
                j buttonImage;
                if (touchHighlight && touchState == hitBuy) {
                    buttonImage = buyButtonPressed;
                } else {
                    buttonImage = buyButton;
                }
                int buyX = GameUtils.scaleForDevice(230);
                int buyY = GameUtils.scaleForDevice(126);
                graphics.a(buttonImage, buyX, buyY, 0);
                int iconWidth = buyIcon.b();
                // buyIcon is split into eight equal rows, and row 4 is drawn centred above the buy
                // button.
                int iconSegH = buyIcon.c() >> 3;
                GameUtils.drawImage(graphics, buyIcon, buyX + (buttonImage.b() - iconWidth >> 1), buyY - GameUtils.scaleForDevice(13), 0, iconSegH * 4, iconWidth, iconSegH);
            } else {
                int top = MessageBox.barImage.c();
                graphics.a(headerIcon, 0, top, 0);
                int y = top + headerIcon.c();
                int bottom = screenHeight - getBottomBarHeight() - y;
                // The panel boundary sits 160 units below the header when tiers are visible, the
                // same offset that buildTierPanel and onPointerMove use. A value of 0 means there
                // is no detail strip.
                int panelW = visibleTiers.isEmpty() ? 0 : y + GameUtils.scaleForDevice(160);
                panel.drawBackground(graphics, y, bottom, panelW, true);
                contentPanel.paint(graphics);
                drawDetail(graphics);
                int y2 = MessageBox.barImage.c() + headerIcon.c();
                int footerH = screenHeight - getBottomBarHeight() - y2;
                int footerY;
                if (visibleTiers.isEmpty()) {
                    footerY = 0;
                } else {
                    footerY = GameUtils.scaleForDevice(160) + y2;
                }
                panel.drawFrame(graphics, y2, footerH, footerY);
                int titleW = emptyTitle.b();
                int titleH = emptyTitle.c() / 3;
                if (footerY == 0) {
                    footerY = y2;
                }
                graphics.a(titleLabel, screenWidth >> 1, GameUtils.scaleForDevice(8) + footerY, 17);
                GameUtils.drawImage(graphics, emptyTitle, screenWidth - titleW >> 1, GameUtils.scaleForDevice(4) + footerY, 0, titleH, titleW, titleH);
                int buttonY = y2 - headerIcon.c();
                graphics.a(touchHighlight && touchState == hitClaim ? backButtonPressed : backButton, 0, buttonY, 0);
                int rightX = screenWidth - soulPanel.b();
                graphics.a(soulPanel, rightX, buttonY, 0);
                graphics.a(smallSoulIcon, GameUtils.scaleForDevice(5) + rightX, buttonY - GameUtils.scaleForDevice(5), 0);
                graphics.a(16756628);
                // statusB is kept XORed with HeroInfo.xorKey, so the shown count applies the same
                // key to recover the value.
                TextRenderer.drawString(graphics, "拥有晶魂：" + (hero.statusB ^ HeroInfo.xorKey), rightX + GameUtils.scaleForDevice(36), buttonY + GameUtils.scaleForDevice(2));
            }
            drawBottomBar(graphics);
        }
    }
    
    /**
     * Draws one tier card: a badge, the amount times ten as a soul count, the tier icon, a bonus
     * bar when soulCount is positive, and a level frame. Amounts of 100 or more use the large
     * badge and frame. Example: amount 30 shows 300 and selects row 1 of the levelBadge strip,
     * because 30 is the second entry of vipThresholds. An amount not in that array gets no badge
     * row.
     */
    public final void drawTierCard(h graphics, RechargeReward tier, int x, int y) {
        graphics.a(tierCard, x, y, 0);
        j badge;
        if (tier.amount >= 100) {
            badge = tierBadgeLarge;
        } else {
            badge = tierBadge;
        }
        graphics.a(badge, tierCard.b() + x - badge.b() - GameUtils.scaleForDevice(4), GameUtils.scaleForDevice(11) + y, 0);
        graphics.a(16708741);
        TextRenderer.drawString(graphics, tier.amount * 10 + "晶魂", GameUtils.scaleForDevice(85) + x, GameUtils.scaleForDevice(13) + y);
        if (tier.icon != null) {
            graphics.a(tier.icon, GameUtils.scaleForDevice(7) + x, GameUtils.scaleForDevice(6) + y, 0);
        }
        if (tier.soulCount > 0) {
            int barW = GameUtils.scaleForDevice(140);
            int barImgW = giftBar.b();
            int barImgH = giftBar.c();
            int barX = x + GameUtils.scaleForDevice(80);
            int barY = y + GameUtils.scaleForDevice(40);
            // The 140-unit bonus bar is built from the left part and the right end of giftBar,
            // meeting at its midpoint.
            GameUtils.drawImage(graphics, giftBar, barX, barY, 0, 0, (barW >> 1) + 4, barImgH);
            GameUtils.drawImage(graphics, giftBar, barX + (barW >> 1), barY, barImgW - (barW >> 1), 0, barW >> 1, barImgH);
            int textX = GameUtils.scaleForDevice(15) + barX;
            int textY = GameUtils.scaleForDevice(3) + barY;
            graphics.a(16772171);
            TextRenderer.drawString(graphics, "赠送" + tier.soulCount + "晶魂", textX, textY);
        }
        j frame = levelFrame;
        int frameX = x + GameUtils.scaleForDevice(218);
        int frameY = GameUtils.scaleForDevice(2) + y;
        if (tier.amount >= 100) {
            frame = levelFrameLarge;
            frameX = x + GameUtils.scaleForDevice(201);
            frameY = GameUtils.scaleForDevice(2) + y;
        }
        graphics.a(frame, frameX, frameY, 0);
        int iconW = levelBadge.b();
        int segH = levelBadge.c() / vipThresholds.length;
        for (int i = 0; i < vipThresholds.length; i++) {
            if (tier.amount == vipThresholds[i]) {
                GameUtils.drawImage(graphics, levelBadge, frameX + GameUtils.scaleForDevice(40), GameUtils.scaleForDevice(7) + frameY, 0, i * segH, iconW, segH);
                break;
            }
        }
    }
    
    /**
     * Draws one level row: the title bar, a number from the digit strip, evenly spaced reward
     * slots with their counts, and the wrapped description. The parameters are used as they stand:
     * y plus 10 is the horizontal start, width is the row's vertical position, and x is the number
     * drawn.
     */
    public final void drawSlotRow(h graphics, PetAssets assets, int x, int y, int width) {
        int startX = y + GameUtils.scaleForDevice(10);
        graphics.a(itemBar, GameUtils.scaleSize(5) + startX, width, 0);
        int barW = itemBar.b();
        GameUtils.drawImageAtY(graphics, itemBar, 0, itemBar.b(), itemBar.c(), 2, screenWidth + startX - GameUtils.scaleSize(30) - barW, width - GameUtils.scaleSize(2));
        int endX = itemBar.b() + startX - GameUtils.scaleSize(5);
        graphics.a(itemBarEnd, endX, width - GameUtils.scaleSize(2), 0);
        int numH = levelDigits.b() / 9;
        int numX = endX + GameUtils.scaleSize(95) + startX;
        PanelRenderer.drawNumber(graphics, levelDigits, x, numX, width, numH, 0);
        int slotY = width + itemBar.c();
        // Uses the same spacing formula as hitTestSlot, so the drawn frames line up with the slot
        // hit test.
        int slotX = (screenWidth - slotFrame.b() * assets.slotTypes.length) / (assets.slotTypes.length + 1);
        int step = slotX + slotFrame.b();
        for (int i = 0; i < assets.slotTypes.length; i++) {
            // A type 2 slot gets slotMarker drawn 10 units up and left of its frame, before the
            // frame itself.
            if (assets.slotTypes[i] == 2) {
                graphics.a(slotMarker, slotX - GameUtils.scaleForDevice(10), slotY - GameUtils.scaleForDevice(10), 0);
            }
            graphics.a(slotFrame, slotX, slotY, 0);
            graphics.a(assets.images[i], slotX, slotY, 0);
            graphics.a(8516351);
            String countText = "x" + assets.entryValues[i];
            int w = slotFrame.b();
            TextRenderer.drawString(graphics, countText, (w - TextRenderer.stringWidth(graphics, "x" + assets.entryValues[i]) >> 1) + slotX, slotFrame.c() + slotY - GameUtils.scaleForDevice(5));
            slotX += step;
        }
        int labelY = slotFrame.c() + GameUtils.scaleForDevice(15) + slotY;
        graphics.e(GameUtils.scaleSize(15) + startX, contentPanel.y, screenWidth, screenHeight);
        graphics.a(16709281);
        TextRenderer.drawWrappedDefault(graphics, assets.description, GameUtils.scaleSize(15) + startX, labelY);
        graphics.b();
    }
    
    /**
     * Lets the base class try the message first, then handles four opcodes: 69 gift items, 92
     * claim result, 102 chunked VIP level data and 120 VIP change. It returns true for each of
     * these four.
     */
    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int opcode) {
        boolean handled = false;
        if (super.handleMessage(reader, data, opcode)) {
            handled = true;
        } else {
            switch (opcode) {
                case 69:
                    FriendGiftManager manager = FriendGiftManager.getInstance();
                    // When readItems returns false, the request is repeated with the number of
                    // items already held and the screen keeps waiting.
                    if (!manager.readItems(reader)) {
                        manager.sendRequest(8, false, manager.items.size());
                        handled = true;
                        break;
                    }
                    GameLoader.busy = false;
                    // When already in mode 1, the tier icons are unloaded and reloaded around the
                    // refresh, because the set of visible tiers may change. From mode 0 the full
                    // switch to mode 1 is made instead.
                    if (viewMode == 1) {
                        unloadTierResources();
                        refreshTierList();
                        loadTierResources();
                        buildTierPanel();
                        handled = true;
                        break;
                    }
                    releaseImages();
                    refreshTierList();
                    viewMode = 1;
                    loadImages2();
                    buildTierPanel();
                    handled = true;
                    break;
                case 92:
                    GameLoader.busy = false;
                    toast.setMessage(reader.readString());
                    // On success, the selected tier's first recharge product is removed from both
                    // the tier and the manager, and the tier's progress rises by one. Once no
                    // products remain the tier stops being claimable, which swaps its button to
                    // the collect image.
                    if (!reader.readBoolean()) {
                        handled = true;
                        break;
                    }
                    FriendGiftManager.getInstance().items.remove(selectedTier.rechargeProducts.get(0));
                    selectedTier.rechargeProducts.remove(0);
                    selectedTier.progress++;
                    if (selectedTier.rechargeProducts.isEmpty()) {
                        selectedTier.claimable = false;
                    }
                    handled = true;
                    break;
                case 102:
                    int total = reader.readInt();
                    int chunkIndex = reader.readInt();
                    int chunkLen = reader.readInt();
                    // Each chunk carries the total length, its start offset and its own length.
                    // The chunk is dropped, along with any partial buffer, if a value is negative,
                    // if the length exceeds the unread bytes, or if a non-first chunk arrives with
                    // no buffer.
                    if (total < 0 || chunkIndex < 0 || chunkLen < 0 || chunkLen > data.length - reader.readPos
                            || (chunkIndex != 0 && pendingBuffer == null)) {
                        pendingBuffer = null;
                        GameLoader.busy = false;
                        handled = true;
                        break;
                    }
                    if (chunkIndex == 0) {
                        pendingBuffer = new GrowableByteBuffer(opcode, total);
                    }
                    pendingBuffer.append(data, reader.readPos, chunkLen);
                    // The reply is complete once offset plus length reaches total. Example: a
                    // total of 300 sent as (0, 200) then (200, 100); the second chunk gives 300,
                    // which is not below 300, so decoding starts.
                    if (chunkIndex + chunkLen < total) {
                        handled = true;
                        break;
                    }
                    // The header counters are always updated, but the level list is built only
                    // when vipLevels was empty before this reply.
                    boolean empty = vipLevels.isEmpty();
                    FishBufferReader body = new FishBufferReader(pendingBuffer.data);
                    currentVip = body.readInt();
                    vipIndex = body.readInt();
                    nextVipThreshold = body.readInt();
                    soulsToNextVip = body.readInt();
                    vipItemCount = body.readInt();
                    // The item count is bounded by the buffer length before it is used to size an
                    // array.
                    if (vipItemCount < 0 || vipItemCount > pendingBuffer.data.length) {
                        pendingBuffer = null;
                        GameLoader.busy = false;
                        handled = true;
                        break;
                    }
                    if (empty) {
                        // The body holds all descriptions first, followed by each level's
                        // remaining data, so the two loops must stay separate and in this order.
                        PetAssets[] assetList = new PetAssets[vipItemCount];
                        for (int i = 0; i < vipItemCount; i++) {
                            assetList[i] = new PetAssets(this);
                            assetList[i].description = body.readString();
                        }
                        for (int i = 0; i < vipItemCount; i++) {
                            PetAssets.read(assetList[i], body);
                            vipLevels.add(assetList[i]);
                        }
                        buildLevelListPanel();
                    }
                    pendingBuffer = null;
                    GameLoader.busy = false;
                    handled = true;
                    break;
                case 120:
                    currentVip = reader.readInt();
                    vipIndex = reader.readInt();
                    // vipLevel is stored XORed with HeroInfo.xorKey, in the same way as statusB.
                    hero.vipLevel = currentVip ^ HeroInfo.xorKey;
                    hero.vipProgress = reader.readInt();
                    hero.vipGiftAvailable = reader.readBoolean();
                    // In mode 0, the tier list is cleared so the next buy press fetches fresh gift
                    // data, and the level data is requested again. vipLevels is kept, so that
                    // reply only refreshes the counters. In mode 1, the levels are cleared so a
                    // later return to mode 0 rebuilds them, and gift items are requested to
                    // refresh the tier view.
                    if (viewMode == 0) {
                        visibleTiers.clear();
                        requestData();
                    } else {
                        vipLevels.clear();
                        FriendGiftManager.getInstance().sendRequest(8, true, 0);
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public final void onEnter() {
        panel.load();
        backButton = resources.loadImage(2132);
        backButtonPressed = resources.loadImage(2442);
        titleLabel = resources.loadImage(2964);
        headerIcon = resources.loadImage(2887);
        slotFrame = resources.loadImage(2111);
        loadImages2();
    }

    @Override
    public final boolean onDragRegion(int x1, int y1, int x2, int y2) {
        boolean handled = false;
        boolean forward = true;
        if (viewMode == 0) {
            if (contentPanel != null && touchState == hitPanel) {
                contentPanel.startDrag(x2, y2);
                handled = true;
            }
        } else if (touchState == hitPanel) {
            contentPanel.startDrag(x2, y2);
            handled = true;
        } else if (touchState != hitClaim && Math.abs(x2) > GameUtils.scaleForDevice(10)) {
            swipePending = true;
            swipeForward = x2 > 0 ? forward : false;
        }
        return handled;
    }

    @Override
    public final void onResume() {
        panel.release();
        // one release call for each image loaded in onEnter
        ResourceDownloader.release();
        ResourceDownloader.release();
        ResourceDownloader.release();
        ResourceDownloader.release();
        ResourceDownloader.release();
        backButton = null;
        backButtonPressed = null;
        titleLabel = null;
        headerIcon = null;
        slotFrame = null;
        releaseImages();
    }

    @Override
    public final void onPause() {
        if (awaitingResource) {
            GameLoader.busy = false;
            awaitingResource = false;
            inDetailView = true;
            detailPanel.open();
        }
    }
    
    /**
     * Acts on slot slot of level tierI in the same way the tier view handles its entries: type 2
     * opens a card detail, waiting for the portrait download when needed, and type 1 shows the
     * item description. Slots outside the level's slot range are ignored.
     */
    public final void activateSlot(int tierI, int slot) {
        PetAssets assets = (PetAssets)vipLevels.get(tierI);
        if (slot >= 0 && slot < assets.slotTypes.length) {
            int type = assets.slotTypes[slot];
            if (type == 2) {
                // entryIndices maps the slot to its position in petRecords or itemRecords.
                detailPanel = assets.petRecords[assets.entryIndices[slot]];
                if (!ResourceDownloader.isCached(detailPanel.portraitId)) {
                    awaitingResource = true;
                    ResourceDownloader.download(new int[]{detailPanel.portraitId});
                } else {
                    inDetailView = true;
                    detailPanel.open();
                }
            } else if (type == 1) {
                GoodsItem goods = assets.itemRecords[assets.entryIndices[slot]];
                toast.setMessage(goods.description);
            }
        }
    }

    @Override
    public final void update() {
        MessageBox.getInstance().update();
        if (contentPanel != null) {
            contentPanel.update();
        }
    }
    
    static {
        // Billing starts enabled for every instance.
        RechargeScreen.billingEnabled = true;
    }
}
