package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.ValueCipher;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows hero cards and goods items in a scrolling grid under a top bar, with a per-card option
 * menu. Card and item numbers are kept masked with ValueCipher.key and are unmasked with XOR
 * wherever they are read.
 */
public final class BattleScreen extends BottomBarScreen {
    private int pageType;
    private int previousPageType;
    private int tabIndex;
    private boolean needsRefresh;
    private boolean optionMenuOpen;
    private boolean optionMenuClosing;
    private HeroCard selectedCard;
    private int optionCursor;
    private int optionMenuX;
    private int optionMenuWidth;
    private GridView actionWidget;
    private int gridStyle;
    private int gridCols;
    private int gridRows;
    private int compactGridRows;
    private int cellWidth;
    private int cellHeight;
    private int gridX;
    private int gridTop;
    private int compactGridTop;
    private int gridHeight;
    private int optionCount;
    private int optionMenuHeight;
    private int optionMenuY;
    private int optionRowHeight;
    private int optionPressed;
    public int colIndex;
    private boolean sortBarEnabled;
    private boolean sortBarVisible;
    private HeroCard mainCard;
    private HeroCard materialCard;
    private HeroCard resultCard;
    private HeroCard[] petList;
    private int[] teamIds;
    private int[] teamLevels;
    private int[] teamPowers;
    private int teamCursor;
    private int teamSize;
    private int confirmCursor;
    private boolean confirmOpen;
    private int compactGridHeight;
    private boolean gridDirty;
    private HeroCard previewCard;
    private int[] levelCosts;
    private int previewLevel;
    private int blinkTimer;
    private HeroCard[] materialCards;
    private int levelPreview;
    private int materialCount;
    private int materialLimit;
    private int expGain;
    private int expTotal;
    private int goldCost;
    private int animFrame;
    private int animStep;
    private int animDelay;
    private int[] expTable;
    private int[] rankCosts;
    private int[] starCosts;
    private int[] breakCosts;
    private int sortCursor;
    private boolean sortListOpen;
    private boolean itemPanelOpen;
    private int itemCursor;
    private boolean itemConfirmed;
    private int itemPage;
    private boolean resultShown;
    private int resultTimer;
    private int resultType;
    private boolean inputActive;
    private String inputText;
    private boolean inputDone;
    private j backgroundImage;
    private j starImage;
    private j topBarImage;
    private j titleImage;
    private j sortBarImage;
    private j sortButtonImage;
    private j sortListImage;
    private j sortSelectedImage;
    private j tabImage;
    private j tabSelectedImage;
    private j scrollTrackImage;
    private j scrollThumbImage;
    private j lockImage;
    private int slideOffset;
    private boolean sliding;
    private boolean slideForward;
    private int slideTarget;
    private int slideSpeed;
    private HeroCard focusCard;
    private int focusX;
    private int focusY;
    private int focusFrame;
    private int pickCursor;
    private int pickCount;
    private GoodsItem usingItem;
    private int usingItemCount;
    private boolean usingItemConfirm;
    private boolean usingItemDone;
    public ItemManager deckHost;
    private j valueBoxImage;
    private j valueBoxSelectedImage;
    private j costBoxImage;
    private int costFrame;
    private j goldIconImage;
    private j expIconImage;
    private j expBarImage;
    private AnimationPlayer backSprite;
    private AnimationPlayer bannerSprite;
    private AnimationPlayer bottomPanel;
    private AnimationPlayer fxOrbit;
    private AnimationPlayer fxSpark;
    private AnimationPlayer fxShield;
    private j buttonImage;
    private j buttonPressedImage;
    private j closeButtonImage;
    private j leftArrowImage;
    private j rightArrowImage;
    private j okButtonImage;
    private j cancelButtonImage;
    private j levelArrowImage;
    private j checkMarkImage;
    private j lockedMarkImage;
    private AnimationPlayer fxCharge;
    private AnimationPlayer fxStar;
    private AnimationPlayer fxHalo;
    private j panelImage;
    private j panelTitleImage;
    private j panelFooterImage;
    private j attributeIcons;
    private j rarityIcons;
    private j elementIcons;
    private j cardFrameImage;
    private j cardSelectedImage;
    private j cardLockedImage;
    private j teamMarkImage;
    private j newMarkImage;
    private j qualityFrames;
    private j levelBadgeImage;
    private j emptyMarkImage;
    private j plusImage;
    private j minusImage;
    private j maxButtonImage;
    private j countBoxImage;
    private j dialogImage;
    private j optionTitleImage;
    private j optionRowImage;
    private j optionSelectedImage;
    private j resultPanelImage;
    private j resultTitleImage;
    private j lightImage;
    private j nameBoxImage;
    private int pickLimit;
    private List cardSource;
    private int slotCapacity;
    private j hintImage;
    private boolean hintShown;
    private int hintX;
    private int hintY;
    private int hintTimer;
    private SwitchListView switchList;
    private int switchCursor;
    private int switchOffset;
    private int switchCount;
    private AnimationPlayer fxSlash;
    private AnimationPlayer fxRibbon;
    private AnimationPlayer fxGlow;
    private AnimationPlayer fxPulse;
    private AnimationPlayer fxSpiral;
    private AnimationPlayer fxCrest;
    private AnimationPlayer leftPrompt;
    private AnimationPlayer fusionEffect;
    private AnimationPlayer levelUpEffect;
    private AnimationPlayer evolveEffect;
    private j filterAllImage;
    private j filterImage;
    private j filterSelectedImage;
    private j numberImage;
    private j smallNumberImage;
    private j plusIconImage;
    private j arrowUpImage;
    private j arrowDownImage;
    private j slotFrameImage;
    private j slotEmptyImage;
    private j slotLockedImage;
    private j slotSelectedImage;
    private AnimationPlayer selectEffect;
    private AnimationPlayer confirmEffect;
    private j itemFrameImage;
    private j itemSelectedImage;
    private final int gapX2;
    private final int gapY;
    private final int slotGap;
    private final int listWidth;
    private final int marginTop;
    private final int bottomY;
    private final int centerX;
    private final int midY;
    private final int barWidth;
    private final int barHeight;
    private final int labelOffset;
    private final int iconSize;
    private final int badgeSize;
    private final int labelWidth;
    private final int cellPad;
    private final int rowPad;
    private final int colPad;
    private final int maxWidth;
    private final int sortNone;
    private final int slotTop;
    private final int slotMid;
    private final int slotBottom;
    private final int colLeft;
    private final int colRight;
    private final int colMax;
    private final int colCount;
    private final int slotFirst;
    private final int slotSecond;
    private final int slotThird;
    private final int slotFourth;
    private final int stateFirst;
    private final int stateSecond;
    private final int gapX;
    private final int iconWidth;
    private final int iconHeight;
    private final int listOffsetY;
    private final int listOffsetX;
    private final int panelGap;
    private final int rowSpan;
    private final int rowStep;
    private final int cellSpan;
    private final int stepSize;
    private final int stepGap;
    private final int stepOffset;
    private final int stepCount;
    private final int stepLimit;
    private final int stepMax;
    private int[] buttonStates;
    private final int menuNone;
    private final int menuUse;
    private final int menuLevelUp;
    private final int menuEvolve;
    private final int menuRankUp;
    private final int menuStarUp;
    private final int menuBreak;
    private final int menuLock;
    private final int menuUnlock;
    private final int menuSell;
    private final int menuDetail;
    private final int menuTeam;
    private final int menuCancel;
    private final int listKindCards;
    private final int listKindItems;
    private final int cardIdAdd;
    private final int cardIdLocked;
    private final int cardIdEmpty;
    private final int minCount;
    private final int minSlots;
    private final int capacity;
    private final int teamCapacity;
    private List pendingList;
    private List historyList;
    private final int typeNone;
    private final int typeOne;
    private final int typeThree;
    private final int typeTwo;
    private int[] slotOffsets;
    private int[] pickedIds;
    private int[] pickedCounts;
    private final int bonusSlotCount;
    private List cardList;
    private final int pickMax;
    private final int hintDuration;
    private HeroInfo heroInfo;
    private ExtraItemManager extraItems;
    private int pendingSort;
    private final String[] optionLabels;
    private int[] sortButtonX;
    private int[] sortButtonY;
    public boolean fromWorld;
    public int mode;

    public BattleScreen(int i) {
        gapX2 = 34;
        gapY = 33;
        slotGap = 29;
        listWidth = 162;
        marginTop = 30;
        bottomY = 31;
        centerX = 27;
        midY = 28;
        barWidth = 194;
        barHeight = 41;
        labelOffset = 40;
        iconSize = 36;
        badgeSize = 200;
        labelWidth = 37;
        cellPad = 38;
        rowPad = 34;
        colPad = 35;
        maxWidth = 238;
        sortNone = 0;
        slotTop = 4;
        slotMid = 5;
        slotBottom = 6;
        colLeft = 7;
        colRight = 8;
        colMax = 10;
        colCount = 13;
        slotFirst = 1;
        slotSecond = 2;
        slotThird = 3;
        slotFourth = 4;
        stateFirst = 0;
        stateSecond = 1;
        gapX = 2;
        iconWidth = 7;
        iconHeight = 8;
        listOffsetY = 9;
        listOffsetX = 10;
        panelGap = 11;
        rowSpan = 12;
        rowStep = 13;
        cellSpan = 14;
        stepSize = 15;
        stepGap = 16;
        stepOffset = 17;
        stepCount = 18;
        stepLimit = 19;
        stepMax = 20;
        // Holds the option codes for the open menu, so a menu can have at most five rows.
        buttonStates = new int[5];
        menuNone = 0;
        menuUse = 1;
        menuLevelUp = 2;
        menuEvolve = 3;
        menuRankUp = 4;
        menuStarUp = 5;
        menuBreak = 6;
        menuLock = 7;
        menuUnlock = 8;
        menuSell = 9;
        menuDetail = 10;
        menuTeam = 11;
        menuCancel = 12;
        listKindCards = 0;
        listKindItems = 1;
        cardIdAdd = -1;
        cardIdLocked = -2;
        cardIdEmpty = -3;
        minCount = 8;
        minSlots = 2;
        capacity = 4;
        teamCapacity = 4;
        pendingList = new ArrayList<>();
        historyList = new ArrayList<>();
        typeNone = 0;
        typeOne = 1;
        typeThree = 3;
        typeTwo = 2;
        // Eight-step cycle that falls to -2, comes back through 0, rises to 2 and returns to 0.
        slotOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        // Sized for two picks, while pickCard fills only the first entry.
        pickedIds = new int[2];
        pickedCounts = new int[2];
        bonusSlotCount = 4;
        cardList = new ArrayList<>();
        pickMax = 8;
        hintDuration = 30;
        heroInfo = HeroInfo.getInstance();
        extraItems = ExtraItemManager.getInstance();
        pendingSort = -1;
        optionLabels = new String[]{"", "\u9ed8\u8ba4", "\u7a00\u6709\u5ea6\u964d\u5e8f", "\u7a00\u6709\u5ea6\u5347\u5e8f",
                "\u6218\u529b\u964d\u5e8f", "\u6218\u529b\u5347\u5e8f", "\u7b49\u7ea7\u964d\u5e8f",
                "\u7b49\u7ea7\u5347\u5e8f", "\u5c5e\u6027\u987a\u5e8f", ""};
        sortButtonX = new int[5];
        sortButtonY = new int[5];
        hasBottomBar = true;
        leftSoftKey = 2;
        rightSoftKey = 2;
        // layoutGrid runs before setState, so the grid metrics are already set when the first
        // state is entered.
        layoutGrid();
        setState(i);
    }

    public BattleScreen(boolean fromWorld) {
        gapX2 = 34;
        gapY = 33;
        slotGap = 29;
        listWidth = 162;
        marginTop = 30;
        bottomY = 31;
        centerX = 27;
        midY = 28;
        barWidth = 194;
        barHeight = 41;
        labelOffset = 40;
        iconSize = 36;
        badgeSize = 200;
        labelWidth = 37;
        cellPad = 38;
        rowPad = 34;
        colPad = 35;
        maxWidth = 238;
        sortNone = 0;
        slotTop = 4;
        slotMid = 5;
        slotBottom = 6;
        colLeft = 7;
        colRight = 8;
        colMax = 10;
        colCount = 13;
        slotFirst = 1;
        slotSecond = 2;
        slotThird = 3;
        slotFourth = 4;
        stateFirst = 0;
        stateSecond = 1;
        gapX = 2;
        iconWidth = 7;
        iconHeight = 8;
        listOffsetY = 9;
        listOffsetX = 10;
        panelGap = 11;
        rowSpan = 12;
        rowStep = 13;
        cellSpan = 14;
        stepSize = 15;
        stepGap = 16;
        stepOffset = 17;
        stepCount = 18;
        stepLimit = 19;
        stepMax = 20;
        buttonStates = new int[5];
        menuNone = 0;
        menuUse = 1;
        menuLevelUp = 2;
        menuEvolve = 3;
        menuRankUp = 4;
        menuStarUp = 5;
        menuBreak = 6;
        menuLock = 7;
        menuUnlock = 8;
        menuSell = 9;
        menuDetail = 10;
        menuTeam = 11;
        menuCancel = 12;
        listKindCards = 0;
        listKindItems = 1;
        cardIdAdd = -1;
        cardIdLocked = -2;
        cardIdEmpty = -3;
        minCount = 8;
        minSlots = 2;
        capacity = 4;
        teamCapacity = 4;
        pendingList = new ArrayList<>();
        historyList = new ArrayList<>();
        typeNone = 0;
        typeOne = 1;
        typeThree = 3;
        typeTwo = 2;
        slotOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        pickedIds = new int[2];
        pickedCounts = new int[2];
        bonusSlotCount = 4;
        cardList = new ArrayList<>();
        pickMax = 8;
        hintDuration = 30;
        heroInfo = HeroInfo.getInstance();
        extraItems = ExtraItemManager.getInstance();
        pendingSort = -1;
        optionLabels = new String[]{"", "\u9ed8\u8ba4", "\u7a00\u6709\u5ea6\u964d\u5e8f", "\u7a00\u6709\u5ea6\u5347\u5e8f",
                "\u6218\u529b\u964d\u5e8f", "\u6218\u529b\u5347\u5e8f", "\u7b49\u7ea7\u964d\u5e8f",
                "\u7b49\u7ea7\u5347\u5e8f", "\u5c5e\u6027\u987a\u5e8f", ""};
        sortButtonX = new int[5];
        sortButtonY = new int[5];
        hasBottomBar = true;
        leftSoftKey = 2;
        rightSoftKey = 2;
        layoutGrid();
        this.fromWorld = fromWorld;
        if (this.fromWorld) {
            mode = 0;
        }
        // Opening from the world starts in state 9; otherwise the screen starts in state 1.
        setState(fromWorld ? 9 : 1);
        // Opening this screen finishes guide step 5, but only while the guide is at stage 1.
        if (guide.isStepActive(5) && guide.stage == 1) {
            guide.complete(5);
        }
    }

    /**
     * Records a single pick and applies it straight away. When useCard is false the stored id is
     * 0, so only the count is passed on.
     */
    private void pickCard(HeroCard card, boolean useCard, int count) {
        pickCount = 1;
        pickedIds[0] = useCard ? card.id : 0;
        pickedCounts[0] = count;
        applyPick();
    }

    /**
     * The last entry of options is never copied: only the first length - 1 codes become rows. An
     * empty array gives a negative count and arraycopy throws. More than five rows overruns
     * buttonStates and also throws.
     */
    private void openOptionMenu(HeroCard selectedCard, int[] options) {
        optionTitleImage = resources.getImage(3004);
        this.selectedCard = selectedCard;
        optionMenuOpen = true;
        optionCount = options.length - 1;
        System.arraycopy(options, 0, buttonStates, 0, optionCount);
        optionRowHeight = GameUtils.scale(50);
        // The height covers all rows plus the title image plus a fixed margin. For example, 3 rows
        // of 50, a 60-pixel title and 20 of margin give 230 at scale 1.
        optionMenuHeight = optionRowHeight * optionCount + optionTitleImage.getHeight() + GameUtils.scale(20);
        if (mode == 0) {
            // Mode 0 gets extra room below the rows.
            optionMenuHeight += GameUtils.scale(40);
        }
        // centred in the area between the top bar and the bottom bar
        optionMenuY = GameUtils.scale(40) + topBarImage.getHeight() + (screenHeight - getBottomBarHeight()) - optionMenuHeight >> 1;
        // The shift in the line above halves the whole sum, not just its last term. If the centred
        // menu would run under the bottom bar, it is moved up so its bottom edge sits on the bar.
        if (optionMenuY + optionMenuHeight > screenHeight - getBottomBarHeight()) {
            optionMenuY = screenHeight - getBottomBarHeight() - optionMenuHeight;
        }
        // Clears input left over from the tap that opened the menu, so it does not act on a row
        // right away.
        ui.clearInput();
    }

    private void useItem(GoodsItem usingItem) {
        // counts are stored masked with ValueCipher.key
        if (usingItem != null && (usingItem.count ^ ValueCipher.key) != 0) {
            this.usingItem = usingItem;
            usingItem.link((GoodsItem) null);
            // The guide is switched off while an item is in use.
            guide.enabled = false;
        } else {
            ui.showToast("\u6ca1\u6709\u8be5\u7075\u5b9d\uff0c\u65e0\u6cd5\u4f7f\u7528");
        }
    }

    /**
     * Builds a new GridView each time. cardSource is copied into a new list, so the padding and
     * the add slot never change the caller's list.
     */
    private void buildGrid(List cardSource, int slotCapacity) {
        this.cardSource = cardSource;
        this.slotCapacity = slotCapacity;
        List list = new ArrayList<>();
        for (HeroCard card : (List<HeroCard>) cardSource) {
            list.add(card);
        }
        // pad the free capacity with empty slots
        for (int i = 0; i < slotCapacity - cardSource.size(); i++) {
            HeroCard card = new HeroCard();
            card.id = -3;
            list.add(card);
        }
        // In mode 4 an id -1 entry is appended after the padding, so it is always the last cell.
        if (mode == 4) {
            HeroCard card = new HeroCard();
            card.id = -1;
            list.add(card);
        }
        int top = gridTop;
        int height = gridHeight;
        int rows = gridRows;
        int pageRows;
        // Only page type 10 uses the full-height grid; every other page uses the compact metrics.
        // pageRows keeps the row count from before any sort-bar cut.
        if (pageType != 10) {
            top = compactGridTop;
            height = compactGridHeight;
            rows = compactGridRows;
            pageRows = rows;
        } else {
            pageRows = rows;
        }
        // A visible sort bar takes one row and its own height plus a margin away from the grid.
        // This happens on page type 10, in mode 3, or when the bar is both enabled and shown.
        if (pageType == 10 || mode == 3 || sortBarEnabled && sortBarVisible) {
            rows--;
            height -= sortBarImage.getHeight() + GameUtils.scale(12);
        }
        actionWidget = new GridView();
        actionWidget.setListener(this);
        actionWidget.setBounds(gridX, top, gridCols * cellWidth, height);
        actionWidget.setGrid(pageRows, gridCols, cellWidth, cellHeight);
        actionWidget.setCellClip(0, 0, cardFrameImage.getWidth(), cardFrameImage.getHeight());
        // Scroll mode 1 is set only when no row was taken for a sort bar.
        if (rows == pageRows) {
            actionWidget.scrollMode = 1;
        }
        actionWidget.setItems(list);
        if (pageType != 10) {
            actionWidget.setRowSpacing(GameUtils.scale(35));
        }
        // A colIndex of 0 leaves the default selection in place; any other value preselects that
        // cell.
        if (colIndex != 0) {
            actionWidget.selectedIndex = colIndex;
        }
    }

    /**
     * Draws one card's frame, name, level, stars and four attribute values, with y as the top of
     * the card frame.
     */
    private void drawCardInfo(h g, HeroCard card, int y) {
        int iconX = GameUtils.scale(17);
        g.drawImage(cardFrameImage, iconX, y, 0);
        drawCardIcon(g, card, iconX, y);
        int infoX = GameUtils.scale(84);
        int nameY = y - GameUtils.scale(9);
        g.drawImage(nameBoxImage, infoX, nameY, 0);
        g.setFont(TextRenderer.titleFont);
        g.setColor(16776632);
        int textX = GameUtils.scale(5) + infoX;
        int textY = nameY + GameUtils.scale(8);
        TextRenderer.drawString(g, card.name, textX, textY);
        int levelX = textX + GameUtils.scale(102);
        // Levels are stored zero-based, so a stored level of 9 shows as "Lv.10".
        TextRenderer.drawString(g, "Lv." + ((card.level ^ ValueCipher.key) + 1), levelX, textY);
        // The target level is shown only on page type 4, while a level preview is active, and only
        // when the card is still below the preview level.
        if (pageType == 4 && levelPreview != 0 && (card.level ^ ValueCipher.key) < previewLevel) {
            // blink the target level
            if (blinkTimer > 5) {
                int arrowX = levelX + TextRenderer.stringWidth(g, "Lv." + ((card.level ^ ValueCipher.key) + 1));
                g.drawImage(levelArrowImage, arrowX, GameUtils.scale(3) + textY, 0);
                // The value box overlaps the arrow by 5 scaled pixels.
                int boxX = arrowX + (levelArrowImage.getWidth() - GameUtils.scale(5));
                g.drawImage(valueBoxImage, boxX, textY - GameUtils.scale(3), 0);
                g.setColor(16772168);
                String target = "" + (previewLevel + 1);
                int boxWidth = valueBoxImage.getWidth();
                // The preview level is shown one-based, like the current level, and centred in the
                // value box.
                TextRenderer.drawString(g, target, boxX + (boxWidth - TextRenderer.stringWidth(g, "" + (previewLevel + 1)) >> 1), textY);
            }
            blinkTimer++;
            if (blinkTimer >= 20) {
                blinkTimer = 0;
            }
        }
        g.setFont(TextRenderer.bodyFont);
        int starX = infoX + GameUtils.scale(5);
        int starY = y + GameUtils.scaleHeight(20);
        int starWidth = starImage.getWidth();
        for (int i = 0; i < card.starCount; i++) {
            g.drawImage(starImage, starWidth * i + starX, starY, 0);
        }
        int rowY = starY + GameUtils.scale(13);
        int colStep = GameUtils.scale(108);
        int lineStep = GameUtils.scale(23);
        int attrIconWidth = attributeIcons.getWidth();
        // attributeIcons is a vertical strip of 9 equally tall icons. Value i uses icon i, so only
        // the top four are drawn here.
        int attrIconHeight = attributeIcons.getHeight() / 9;
        int padX = GameUtils.scale(5);
        int padY = GameUtils.scale(5);
        int[] values = {card.attack, card.health, card.defense, card.speed};
        g.setColor(16703903);
        int x = infoX;
        // two values per row
        for (int i = 0; i < values.length; i++) {
            g.drawImage(valueBoxImage, x, rowY, 0);
            GameUtils.drawRegion(g, attributeIcons, x + padX, rowY + padY, 0, attrIconHeight * i, attrIconWidth, attrIconHeight);
            TextRenderer.drawString(g, "" + (values[i] ^ ValueCipher.key), x + padX + attrIconWidth, rowY + padY + GameUtils.scale(1));
            if ((i & 1) == 0) {
                x += colStep;
            } else {
                rowY += lineStep;
                x = infoX;
            }
        }
    }

    private void drawItemSlot(h g, GoodsItem item, int x, int y) {
        g.drawImage(cardFrameImage, x, y, 0);
        g.drawImage(item.icon, x, y, 0);
        // A zero count shows the empty mark in place of a number.
        if ((item.count ^ ValueCipher.key) == 0) {
            g.drawImage(emptyMarkImage, GameUtils.scale(3) + x, GameUtils.scale(3) + y, 0);
        } else {
            // The count is drawn near the bottom of the frame in white.
            textRenderer.drawColored(g, "" + (item.count ^ ValueCipher.key), x + GameUtils.scale(7), y + GameUtils.scale(40), 16777215, 0);
        }
    }
}
