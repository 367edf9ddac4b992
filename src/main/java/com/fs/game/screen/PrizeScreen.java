/*
 * Shows a prize screen: a 5 by 4 grid of item icons, the grand prize name and days left, and a
 * detail button, laid out between the message box header and the bottom bar. readPrizeInfo fills
 * the ids from a packet and must run before onEnter loads their images. A release on the cell that
 * was pressed sends a request and highlights that cell, and command 114 applies a reward to the
 * player while recording key stats before and after it. onReset then plays a LevelUpScreen
 * animation if the level rose, or else leaves the screen; onStart ends the animated path the same
 * way. The detail button fetches a HeroCard once, through command 201, and reuses it afterwards.
 */
package com.fs.game.screen;

import com.fs.game.StageManager;
import com.fs.game.HeroCard;
import com.fs.game.ExtraItemManager;
import com.fs.game.MessageBox;
import com.fs.game.HeroInfo;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.tools.ResourceDownloader;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class PrizeScreen extends BottomBarScreen {
    private j[] itemIcons;
    private j selectedIcon;
    private j highlightIcon;
    private int prizeIcon;
    private boolean hasDetailButton;
    private boolean detailPressed;
    private boolean showingDetail;
    private HeroCard detailState;
    /**
     * Grid cell index under the last press, or -1; a release fires only on that same cell.
     */
    private int pressedIndex;
    private String prizeName;
    private int[] itemIds;
    private int daysLeft;
    private int itemCount;
    private int rewardStat1;
    private int rewardStat3;
    private int rewardStat4;
    private int bonusStat1;
    private int bonusStat2;
    private int bonusStat3;
    private int bonusStat4;
    private int rewardStat5;
    private int rewardStat6;
    private int rewardStat2;
    private String rewardText;
    private int pendingItem;
    private LevelUpScreen animation;
    /**
     * currentValue and targetValue hold the unmasked level before and after a reward, and onReset
     * compares them to decide on the animation.
     */
    public int currentValue;
    public int targetValue;
    public boolean animating;
    private j bgIcon;
    private j frameIcon;
    private final int panelWidth = 94;
    private final int panelHeight = 163;
    private final int panelX = 114;
    private final int panelY = 201;
    final int gridCols = 5;
    final int gridRows = 4;
    private final int cellGap = 20;
    /**
     * Cell to draw highlightIcon over, or -1 for none; a release that sends a request sets it.
     */
    private int highlightedIndex = -1;
    private com.fs.game.ItemManager gameState = com.fs.game.ItemManager.getInstance();
    private ExtraItemManager prizeManager = ExtraItemManager.getInstance();
    public final int slotCount = 4;
    /**
     * Old and new unmasked mpMax, maxStamina, spMax and charm, in that order, filled by command
     * 114 for LevelUpScreen.
     */
    public int[] valueBuffer = new int[this.slotCount];
    public int[] valueBuffer2 = new int[this.slotCount];

    public PrizeScreen() {
        this.active = true;
        this.stage = 2;
        this.stateId = 12;
    }

    // Draws the prize slots as a grid between the header and the bottom panel.
    private void drawItemGrid(h graphics) {
        // This layout is shared with findItemAt. topY is the strip kept free above the bottom bar,
        // cellTop is the bottom of the message box and hero panel, and the cells spread over the
        // height between them.
        int topY = this.frameIcon.c() + GameUtils.scaleForDevice(20);
        int lineSpacing = MessageBox.bgImage.c();
        HeroInfo heroInfo = this.player;
        int cellTop = lineSpacing + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(10);
        int gridHeight = screenHeight - this.getBottomBarHeight() - topY - cellTop;
        int cellW = this.bgIcon.b();
        int cellH = this.bgIcon.c();
        // The spare width left after an 8 px margin on each side is split into six equal gaps
        // around five cells. Example with unscaled sizes: a 240-wide screen and 36-wide cells give
        // (240 - 16 - 180) / 6 = 7, so the columns start at x 15, 58, 101, 144 and 187.
        int colStep = (screenWidth - GameUtils.scaleForDevice(16) - cellW * this.gridCols) / (this.gridCols + 1);
        // Rows work the same way over gridHeight, with five gaps around four rows; integer
        // division leaves any remainder below the last row.
        int rowStep = (gridHeight - cellH * this.gridRows) / (this.gridRows + 1);
        int startX = GameUtils.scaleForDevice(8) + colStep;
        int row = 0;
        int y = cellTop + rowStep;
        while (row < this.gridRows) {
            int x = startX;
            for (int col = 0; col < this.gridCols; ++col) {
                graphics.a(this.frameIcon, x, y, 0);
                graphics.a(this.bgIcon, x, y, 0);
                int index = row * this.gridCols + col;
                // Only the first itemCount cells get an item icon; with more than 20 items the
                // extra ones are not drawn.
                if (index < this.itemCount) {
                    graphics.a(this.itemIcons[index], x, y, 0);
                }
                // The highlight needs both a chosen cell and a reward image loaded by command 114.
                if (this.highlightedIndex != -1 && index == this.highlightedIndex && this.highlightIcon != null) {
                    graphics.a(this.highlightIcon, x, y, 0);
                }
                x += cellW + colStep;
            }
            y += cellH + rowStep;
            ++row;
        }
    }

    /**
     * Walks the same layout as drawItemGrid, which it must match, and returns row * 5 + col of the
     * first cell that holds the point, or -1. The index can belong to an empty cell at or past
     * itemCount.
     */
    private int findItemAt(int pointX, int pointY) {
        int topY = this.frameIcon.c() + GameUtils.scaleForDevice(20);
        int lineSpacing = MessageBox.bgImage.c();
        HeroInfo heroInfo = this.player;
        int cellTop = lineSpacing + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(10);
        int gridHeight = screenHeight - this.getBottomBarHeight() - topY - cellTop;
        int cellW = this.bgIcon.b();
        int cellH = this.bgIcon.c();
        int colStep = (screenWidth - GameUtils.scaleForDevice(16) - cellW * this.gridCols) / (this.gridCols + 1);
        int rowStep = (gridHeight - cellH * this.gridRows) / (this.gridRows + 1);
        int startX = GameUtils.scaleForDevice(8) + colStep;
        int startY = cellTop + rowStep;
        int y = startY;
        int x = startX;
        int row = 0;
        while (row < this.gridRows) {
            for (int col = 0; col < this.gridCols; ++col) {
                if (this.inRect(pointX, pointY, x, y, cellW, cellH)) {
                    return row * this.gridCols + col;
                }
                x += cellW + colStep;
            }
            y += cellH + rowStep;
            ++row;
            x = startX;
        }
        return -1;
    }

    @Override
    public final void onPointerMove(int pointX, int pointY) {
        // While the detail card is up, presses are ignored; the next release closes the card.
        if (!this.showingDetail) {
            if (this.animating) {
                // During the level-up animation, input goes to the animation.
                this.animation.onPointerPressed(pointX, pointY);
            } else {
                this.detailPressed = false;
                if (this.hasDetailButton) {
                    int topY = this.frameIcon.c() + GameUtils.scaleForDevice(20);
                    // The detail button is centred vertically in the topY-high strip above the
                    // bottom bar and right-aligned 15 px from the edge, matching where render
                    // draws selectedIcon.
                    int buttonY = screenHeight - this.getBottomBarHeight() - topY;
                    if (this.inRect(pointX, pointY, screenWidth - GameUtils.scaleForDevice(15) - this.selectedIcon.b(), buttonY + (topY - this.selectedIcon.c() >> 1), this.selectedIcon.b(), this.selectedIcon.c())) {
                        this.detailPressed = true;
                        return;
                    }
                }
                this.pressedIndex = this.findItemAt(pointX, pointY);
                if (this.pressedIndex != -1) {
                    canvasRenderer.playClick();
                }
            }
        }
    }

    @Override
    public final void onPointerDrag(int pointX, int pointY, int dragX, int dragY) {
        if (this.showingDetail) {
            this.detailState.hide();
            this.showingDetail = false;
        } else if (this.animating) {
            this.animation.onPointerReleased(pointX, pointY);
        } else if (this.detailPressed) {
            int topY = this.frameIcon.c() + GameUtils.scaleForDevice(20);
            int buttonY = screenHeight - this.getBottomBarHeight() - topY;
            if (this.inRect(pointX, pointY, screenWidth - GameUtils.scaleForDevice(15) - this.selectedIcon.b(), buttonY + (topY - this.selectedIcon.c() >> 1), this.selectedIcon.b(), this.selectedIcon.c())) {
                // The card from the first 201 message is kept, so later taps show it without a new
                // request.
                if (this.detailState != null) {
                    this.detailState.show();
                    this.showingDetail = true;
                } else {
                    PacketWriter writer = new PacketWriter();
                    // Command 163 carries only the player id; command 201 in handleMessage builds
                    // and shows the card.
                    writer.writeInt(163);
                    writer.writeInt(this.player.playerId);
                    this.saveSession(writer, true);
                }
            }
        } else if (this.pressedIndex != -1) {
            int hit = this.findItemAt(pointX, pointY);
            // A request goes out only when press and release hit the same cell, even an empty one.
            if (this.pressedIndex == hit) {
                this.pendingItem = -1;
                PacketWriter writer = new PacketWriter();
                // Command 94 carries only the player id, not the cell index.
                writer.writeInt(94);
                writer.writeInt(this.player.playerId);
                this.saveSession(writer, true);
                this.highlightedIndex = this.pressedIndex;
            }
        }
    }

    /**
     * Packet order: count, that many item ids, daysLeft, the grand prize's icon id, prize name,
     * detail-button flag. itemIcons gets the same length, loaded by onEnter. A count of 0 gives empty arrays,
     * and a negative count throws NegativeArraySizeException.
     */
    public final void readPrizeInfo(FishBufferReader reader) {
        this.itemCount = reader.readInt();
        this.itemIcons = new j[this.itemCount];
        this.itemIds = new int[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            this.itemIds[i] = reader.readInt();
        }
        this.daysLeft = reader.readInt();
        this.prizeIcon = reader.readInt();
        this.prizeName = reader.readString();
        this.hasDetailButton = reader.readBoolean();
    }

    @Override
    public final void render(h graphics) {
        // The detail card replaces the whole screen while it is shown.
        if (this.showingDetail) {
            this.detailState.draw(graphics);
            return;
        }
        GameUtils.setClipAndSize(graphics, 13346142);
        MessageBox.getInstance().draw(graphics);
        int lineSpacing = MessageBox.bgImage.c();
        HeroInfo heroInfo = this.player;
        int headerY = lineSpacing + HeroInfo.getPanelHeight();
        int bodyH = screenHeight - this.getBottomBarHeight() - headerY;
        int topY = this.frameIcon.c() + GameUtils.scaleForDevice(20);
        int panelH = screenHeight - this.getBottomBarHeight() - topY;
        // headerY is the bottom of the message box and hero panel. panelH, the y where the bottom
        // strip starts, is also used below as the top of the text and the detail button.
        this.inputManager.drawPanel(graphics, headerY, bodyH, panelH, true);
        this.inputManager.drawPanelBorder(graphics, headerY, bodyH, panelH);
        String prize = this.prizeName;
        // The two text lines join fixed labels with prizeName and with daysLeft, and sit in the
        // strip above the bottom bar, 20 and 45 scaled px below its top.
        StringBuilder builder = new StringBuilder("\u79bb\u7ed3\u675f\u65f6\u95f4\u8fd8\u6709\uff1a").append(this.daysLeft).append("\u5929");
        String[] lines = new String[]{"\u672c\u671f\u5927\u5956\uff1a" + prize, builder.toString()};
        int textX = GameUtils.scaleForDevice(20);
        int textY = GameUtils.scaleForDevice(20) + panelH;
        int lineGap = GameUtils.scaleForDevice(25);
        graphics.a(16769183);
        TextRenderer textRenderer = this.soundManager;
        TextRenderer.drawString(graphics, lines[0], textX, textY);
        TextRenderer textRenderer1 = this.soundManager;
        TextRenderer.drawString(graphics, lines[1], textX, textY + lineGap);
        // This is the same position as the detail-button hit test; the frame and icon are drawn
        // whether or not hasDetailButton is set.
        int iconX = screenWidth - GameUtils.scaleForDevice(15) - this.selectedIcon.b();
        int iconY = (topY - this.selectedIcon.c() >> 1) + panelH;
        graphics.a(this.frameIcon, iconX, iconY, 0);
        graphics.a(this.selectedIcon, iconX, iconY, 0);
        // The bottom bar, hero panel and grid draw after the panel, and the animation draws last
        // so it covers them.
        this.drawBottomBar(graphics);
        this.player.draw(graphics);
        this.drawItemGrid(graphics);
        if (this.animating) {
            this.animation.paint(graphics);
        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int cmd) {
        boolean handled = true;
        if (!super.handleMessage(reader, data, cmd)) {
            switch (cmd) {
                case 114: {
                    GameLoader.busy = false;
                    // On failure only the server's text is shown, nothing more is read, and false
                    // is returned.
                    if (!reader.readBoolean()) {
                        this.pointerHandler.showMessage(reader.readString());
                        handled = false;
                        break;
                    }
                    this.pendingItem = reader.readInt();
                    // The reward's image id is loaded at once and becomes the grid highlight.
                    this.highlightIcon = this.resourceManager.load(this.pendingItem);
                    this.rewardText = reader.readString();
                    this.rewardStat1 = reader.readInt();
                    this.rewardStat3 = reader.readInt();
                    this.rewardStat4 = reader.readInt();
                    this.bonusStat1 = reader.readInt();
                    // Three optional blocks follow, each behind its own boolean. The first is a
                    // HeroCard added to prizeManager, which also marks the player for refresh, and
                    // the second a GoodsItem added to the item manager. The third holds new maxima
                    // together with progressNow and charm.
                    if (reader.readBoolean()) {
                        HeroCard heroCard = new HeroCard();
                        heroCard.read(reader);
                        this.prizeManager.add(heroCard);
                        this.player.needsRefresh = true;
                    }
                    if (reader.readBoolean()) {
                        GoodsItem goodsItem = new GoodsItem();
                        goodsItem.read(reader);
                        this.gameState.add(goodsItem);
                    }
                    if (reader.readBoolean()) {
                        this.bonusStat2 = reader.readInt();
                        this.bonusStat3 = reader.readInt();
                        this.bonusStat4 = reader.readInt();
                        this.player.progressNow = reader.readInt();
                        this.rewardStat5 = reader.readInt();
                    } else {
                        // Without the maxima block the four values are zeroed, so the checks below
                        // leave the player's values unchanged.
                        this.bonusStat2 = 0;
                        this.bonusStat3 = 0;
                        this.bonusStat4 = 0;
                        this.rewardStat5 = 0;
                    }
                    // The last two ints are read in this order and land in statusA and statusB
                    // respectively.
                    this.rewardStat6 = reader.readInt();
                    this.rewardStat2 = reader.readInt();
                    // Player stats are stored XOR-masked with HeroInfo.xorKey.
                    this.currentValue = this.player.level ^ HeroInfo.xorKey;
                    // This is the new level as read; both targetValue and currentValue are
                    // unmasked.
                    this.targetValue = this.rewardStat1;
                    // valueBuffer snapshots the old values before any are overwritten, and
                    // valueBuffer2 below takes the new ones. Example: an old level of 5 and a read
                    // level of 6 give currentValue 5 and targetValue 6, which onReset turns into
                    // the animation.
                    this.valueBuffer[0] = this.player.mpMax ^ HeroInfo.xorKey;
                    this.valueBuffer[1] = this.player.maxStamina ^ HeroInfo.xorKey;
                    this.valueBuffer[2] = this.player.spMax ^ HeroInfo.xorKey;
                    this.valueBuffer[3] = this.player.charm ^ HeroInfo.xorKey;
                    this.player.level = this.rewardStat1 ^ HeroInfo.xorKey;
                    this.player.expCurrent = this.rewardStat3 ^ HeroInfo.xorKey;
                    // expNeeded is stored as read, without the mask.
                    this.player.expNeeded = this.rewardStat4;
                    this.player.mpCurrent = this.bonusStat1 ^ HeroInfo.xorKey;
                    this.player.statusB = this.rewardStat2 ^ HeroInfo.xorKey;
                    this.player.statusA = this.rewardStat6 ^ HeroInfo.xorKey;
                    // Zero or negative values leave the old charm and maxima in place.
                    if (this.rewardStat5 > 0) {
                        this.player.charm = this.rewardStat5 ^ HeroInfo.xorKey;
                    }
                    // A higher maximum 体力 (mpMax) also refills mpCurrent to it.
                    if (this.bonusStat2 > 0) {
                        this.player.mpMax = this.bonusStat2 ^ HeroInfo.xorKey;
                        this.player.mpCurrent = this.player.mpMax;
                    }
                    if (this.bonusStat3 > 0) {
                        this.player.maxStamina = this.bonusStat3 ^ HeroInfo.xorKey;
                    }
                    if (this.bonusStat4 > 0) {
                        this.player.spMax = this.bonusStat4 ^ HeroInfo.xorKey;
                    }
                    // These are read back after the updates, so values that were not raised equal
                    // their old ones.
                    this.valueBuffer2[0] = this.player.mpMax ^ HeroInfo.xorKey;
                    this.valueBuffer2[1] = this.player.maxStamina ^ HeroInfo.xorKey;
                    this.valueBuffer2[2] = this.player.spMax ^ HeroInfo.xorKey;
                    this.valueBuffer2[3] = this.player.charm ^ HeroInfo.xorKey;
                    this.pointerHandler.showMessage(this.rewardText);
                    break;
                }
                case 201: {
                    GameLoader.busy = false;
                    if (reader.readBoolean()) {
                        HeroCard heroCard = new HeroCard();
                        heroCard.read(reader);
                        heroCard.show();
                        this.showingDetail = true;
                        this.detailState = heroCard;
                    }
                    break;
                }
                default: {
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    public final void onEnter() {
        // itemIds, itemCount and prizeIcon must already be set by readPrizeInfo; before that
        // itemCount is 0 and no item icons load.
        this.inputManager.load();
        this.bgIcon = this.resourceManager.load(2119);
        this.frameIcon = this.resourceManager.load(2111);
        this.selectedIcon = this.resourceManager.load(this.prizeIcon);
        for (int i = 0; i < this.itemCount; ++i) {
            this.itemIcons[i] = this.resourceManager.load(this.itemIds[i]);
        }
    }

    @Override
    public final void onResume() {
        // Clears the item icons and releases the prize, highlight and background images. onEnter
        // must run again before render, which reads bgIcon and selectedIcon without checks.
        this.inputManager.unload();
        for (int i = 0; i < this.itemCount; ++i) {
            ResourceDownloader resources = this.resourceManager;
            int[] ids = this.itemIds;
            ResourceDownloader.prepare();
            this.itemIcons[i] = null;
        }
        if (this.selectedIcon != null) {
            ResourceDownloader resources = this.resourceManager;
            j icon = this.selectedIcon;
            ResourceDownloader.release();
            this.selectedIcon = null;
        }
        if (this.highlightIcon != null) {
            ResourceDownloader resources = this.resourceManager;
            j icon = this.highlightIcon;
            ResourceDownloader.release();
            this.highlightIcon = null;
        }
        ResourceDownloader resources = this.resourceManager;
        j bg = this.bgIcon;
        ResourceDownloader.release();
        this.bgIcon = null;
    }

    @Override
    public final void update() {
        MessageBox.getInstance().update();
    }

    @Override
    public final void onStart() {
        // Ends the animated path. It drops the LevelUpScreen and pops this screen, then opens a
        // CityScreen with StageManager enabled when StageManager holds items, or else refreshes
        // uiManager if one is set.
        this.animating = false;
        this.animation.release();
        this.animation = null;
        GameLoader.popScreen();
        if (StageManager.getInstance().allItems.size() > 0) {
            StageManager.getInstance().enabled = true;
            GameLoader.pushScreen(new CityScreen(null));
        } else if (GameConfig.uiManager != null) {
            GameConfig.uiManager.refresh();
        }
    }

    @Override
    public final void onReset() {
        this.animating = false;
        // Show the level-up animation only when the level went up.
        if (this.currentValue < this.targetValue) {
            this.animating = true;
        }
        if (this.animating) {
            this.animation = new LevelUpScreen(this.currentValue, this.targetValue, this.valueBuffer, this.valueBuffer2);
            // currentValue is set to targetValue, so another onReset without a new reward leaves
            // at once.
            this.currentValue = this.targetValue;
        } else {
            // Without a level gain the screen leaves immediately, taking the same exit as onStart.
            GameLoader.popScreen();
            if (StageManager.getInstance().allItems.size() > 0) {
                StageManager.getInstance().enabled = true;
                GameLoader.pushScreen(new CityScreen(null));
            } else if (GameConfig.uiManager != null) {
                GameConfig.uiManager.refresh();
            }
        }
    }
}
