package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ChatManager;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.PetBagPanel;
import com.fs.game.SoundManager;
import com.fs.game.SpriteEffect;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Shows hero cards and goods items in a scrolling grid under a top bar, with a per-card option
 * menu. Card and item numbers are kept masked with HeroInfo.xorKey and are unmasked with XOR
 * wherever they are read.
 * <p>
 * It is the pet screen of bottom-bar tab 2: list panel with counter, scroll bar, tabs and buttons,
 * the HUD with the 2x4 slot grid, merging and evolving pets, training and effect views, partly
 * driven by the tutorial guide. Behaviour is chosen by mode and state; render picks one of several
 * layouts by mode, and modes 5, 8 and 13 play phase-based animations, where each phase is
 * frameTick halved. Taps are routed by state: 2, 3, 4, 6 and 10 each enable a different set of
 * hit areas. Pet stats and total power must be decoded before any arithmetic and encoded again
 * when stored.
 * <p>
 * The squad page's 法宝 tab (mode 9, expandState 1), chosen by role where the code shows no
 * pairing: of the ids loadImages(9) loads, 2082 is the backdrop (iconD), 3014 the circle, 2225 its
 * light (pulse and glow), 2217 the caption (a title in DialogPanel too), 2184 the slot tip, 2199
 * the train button, 2224 its two-face label, 2483 the cost label, 2308 and 2304 the plain and
 * highlighted digits (the battle's hit numbers), animation 2227 the slot effect and 2229 the
 * level-up, and 2116 (imgMarkC, the grey mark of TreasureScreen's empty fragments) a slot without
 * goods; 2368 (the stat icons) and 2132/2442 (the shared button and its pressed face) fit
 * nothing drawn. Its state is HeroInfo's formation fields: readSquad brings the exp and its max (its
 * only unmasked pair), after the slot rows the level and its limit (plus one), then the free
 * trainings and the cost; reply 35 the slot rows that reply 47 also writes, squad power, level,
 * exp, max, free trainings, cost, the highlight flag, the gain and the silver left. A training
 * needs the player's level to be at least the squad's (the panel's cap).
 * <p>
 * For each (mainPhase, subPhase) pair, renderOverlay draws one highlighted element and onTapDown
 * accepts taps only inside that element's rectangle. The two switches mirror each other case by
 * case, so moving or resizing a highlight in one method needs the same change in the other, or
 * taps land off the drawn target.
 */
public final class BattleScreen extends BottomBarScreen {
    /**
     * The player record, the popup panel and the sound manager, under the names that parts of
     * this screen use for them.
     */
    private final HeroInfo gameData = player, gameState = player, playerInfo = player;
    private final PetBagPanel messageBox = pointerHandler, soundPlayer = pointerHandler, tipBox = pointerHandler;
    private final SoundManager clickSound = canvasRenderer;
    /**
     * 2, 10, 11 and 12 are grid lists, 5 is training, 8 and 13 play effects, and 9 runs the
     * transition and the pet swipe.
     */
    private int mode;
    private int previousPageType;
    private int tabIndex;
    private boolean needsRefresh;
    private boolean dialogOpen;
    private boolean optionMenuClosing;
    private HeroCard activeUnit;
    private int optionCursor;
    private int optionMenuX;
    private int optionMenuWidth;
    private GridView actionWidget;
    private int gridStyle;
    private int gridCols;
    private int gridRows;
    private int listRows;
    private int cellWidth;
    private int cellHeight;
    private int gridX;
    private int gridTop;
    private int listTop;
    private int gridBottom;
    private int defaultIndex;
    private int panelBottom;
    private int panelTop;
    private int rowHeight;
    private int optionPressed;
    public int preselectIndex;
    private boolean evolving;
    private boolean extraActive;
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
    private int listBottom;
    private boolean gridDirty;
    private HeroCard previewCard;
    private int[] levelCosts;
    private int targetLevel;
    private int blinkTimer;
    private HeroCard[] materialCards;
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
    private j iconBadge;
    private j buttonC;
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
    private int pendingCount;
    private ItemGroup currentItem;
    private int usingItemCount;
    private boolean usingItemConfirm;
    private boolean usingItemDone;
    private j avatarImage;
    private j valueBoxSelectedImage;
    private j costBoxImage;
    private int costFrame;
    private j goldIconImage;
    private j expIconImage;
    private j expBarImage;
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
    private j barImage3;
    private j rarityIcons;
    private j elementIcons;
    private j slotImage;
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
    private j optionRowImage;
    private j optionSelectedImage;
    private j resultPanelImage;
    private j resultTitleImage;
    private j lightImage;
    private j nameBoxImage;
    private int pickLimit;
    private List entries;
    private int entryCount2;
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
    private final int typeNone;
    private final int typeOne;
    private final int typeThree;
    private final int typeTwo;
    private int[] bobOffsets;
    private int[] cardIds;
    private int[] cardCounts;
    private final int bonusSlotCount;
    private List cardList;
    private final int pickMax;
    private final int hintDuration;
    private HeroInfo heroInfo;
    private ExtraItemManager equipData;
    private int pendingSort;
    private final String[] optionLabels;
    public boolean busy4;
    public int layout;
    /**
     * Has eight entries. Leaving the fuse view clears every one and re-enables its card.
     */
    private HeroCard[] battleSlots;
    private HeroCard activePet;
    private j buttonB;
    private j iconBow;
    private j barImage;
    private int curSlot;
    private int selectedIndex4;
    public GoodsItem context;
    private HeroCard lastSelected;
    private j bonusImage;
    private j arrowImage;
    private j arrowSelectedImage;
    private j bannerImage2;
    private j frameSprite;
    private int state;
    public int scrollOffset;
    private boolean busy3;
    private int feedCount;
    private boolean animating;
    /**
     * 0 selects equipData.listA, any other value selects listB, when section 2, 11 or 13 is
     * released.
     */
    private int activeSide;
    private HeroCard contextPet;
    private HeroCard basePet;
    private HeroCard[] enemyList;
    private int bonus;
    private boolean hasBonus;
    private boolean busy;
    private int feedStep;
    private int basePower;
    private int powerBonus;
    private javax.microedition.lcdui.j titleImage5;
    private javax.microedition.lcdui.j iconShield;
    private javax.microedition.lcdui.j bannerSprite;
    private javax.microedition.lcdui.j footerImage;
    /**
     * Read by resetSection(9) to choose which set of images to release.
     */
    private int expandState;
    private javax.microedition.lcdui.j frameA;
    private javax.microedition.lcdui.j energyIcon;
    /**
     * Frame counter for modes 5, 8 and 13. Mode 5 caps it at 210.
     */
    private int frameTick;
    private javax.microedition.lcdui.j buttonNormal;
    private javax.microedition.lcdui.j buttonSelected;
    private javax.microedition.lcdui.j counterImage;
    private javax.microedition.lcdui.j img2017;
    private javax.microedition.lcdui.j checkImage;
    private javax.microedition.lcdui.j scrollThumb;
    private javax.microedition.lcdui.j slotFrame;
    private javax.microedition.lcdui.j digitsImage;
    private javax.microedition.lcdui.j cancelButton;
    private javax.microedition.lcdui.j ribbonImage;
    private javax.microedition.lcdui.j leftIcon;
    private javax.microedition.lcdui.j actionButton;
    private javax.microedition.lcdui.j listIconM;
    private javax.microedition.lcdui.j headerImage;
    private javax.microedition.lcdui.j img2076;
    private int topY;
    private int anchorY;
    private List activeUnits;
    private List entryList;
    private ItemManager deckHost = ItemManager.getInstance();
    /**
     * Five card slot positions, indices 0..4, filled once by stage-1 loading.
     */
    private int[] slotX;
    private int[] slotY;
   private javax.microedition.lcdui.j dividerImage;
   private javax.microedition.lcdui.j feedLabel;
   private static final String[] ATTR_LABELS = new String[]{"无双：", "攻：", "防：", "体："};
   private static final String[] ATTR_ABBR = new String[]{"所有", "攻击", "防御", "生命"};
   private int pendingAction;
   private int colIndex;
   /**
    * requiredCounts, slotCounts and availableCounts run parallel to enemyList, and the draw and
    * evolve code index all four together. They need at least enemyList.length entries; the panel
    * shows at most four.
    */
   private int[] requiredCounts;
   private int[] slotCounts;
   private int[] availableCounts;
   private int bonusCount;
   private int limit;
   private boolean hasBonus2Unused;
   private javax.microedition.lcdui.j floorTile;
   private javax.microedition.lcdui.j menuIconE;
   // Confirmation phase handled by onResult.
   private int phase;
   private javax.microedition.lcdui.j confirmButton;
   private javax.microedition.lcdui.j attrButtonPressed;
    private j backSprite;
    private boolean flagA;
    private j backButton;
    private j barImage2;
    private j imgLocked;
    private j imgSelected;
    private j imgMarkA;
    private j imgMarkB;
    private j imgMarkC;
    private j bannerImage;
    private j footerIcon;
    private j listIconK;
    private j dialogImage2;
    private j bannerImage3;
    private j coinIcon;
    private j iconI;
    private j effectImageA;
    private boolean hasSelection;
    private int highlightSlot;
    private j staminaPanel;
    private j frameB;
    private j markerA;
    private j markerB;
    private j pillImage;
    private j emptySlot;
    private j imgCancel;
    private j listBar;
    private j effectImageB;
    private j counterPanel;
    private j circleImage;
    private j infoB;
    private j iconC;
    private j iconD;
    private j iconF;
    private j iconH;
   private int selectedOption;
   private int[] levelExp;
   private int fusionCost;
   private int fusionExp;
   private boolean showCaption;
   private boolean highlighted;
   private int gainedValue;
   private boolean numberAnimating;
   private int lastLevel;
   private boolean upgradeAnimating;
   private int upgradePhase;
   private int effectFrame;
   private boolean exitRequested;
   private boolean touchActive;
   private int selectedSlot;
   private boolean showSlotInfo;
   private javax.microedition.lcdui.j alternateBanner;
   private AnimationPlayer effectSprite1;
   private AnimationPlayer effectSprite2;
   private AnimationPlayer effectSprite3;
   private AnimationPlayer effectSprite4;
   private AnimationPlayer effectSprite5;
   private AnimationPlayer effectSprite6;
   private int pulseTimer;
   private int panelHeight;
   private javax.microedition.lcdui.j highlightDigitsImage;
   private javax.microedition.lcdui.j captionImage;
   private javax.microedition.lcdui.j tooltipImage;
   private javax.microedition.lcdui.j buttonFrame;
   private javax.microedition.lcdui.j labelBackground;
   private AnimationPlayer slotEffect;
   private javax.microedition.lcdui.j glowImage;
   private javax.microedition.lcdui.j pulseImage;
   private int previousState;
   private boolean dirty;
   public int gapX1;
   private int scrollY;
   private boolean busyLocked;
   private boolean selectionLocked;
   private int offsetX;
   private int offsetY;
   private int itemIndex;
   private boolean tipVisible;
   private boolean modalOpen;
   private SwitchListView itemSelector;
    private HeroCard backdrop;
    private int feedIndex;
    private int rows;
    private int cols;
    private int entryCount;
    private int dayIndex;
    private int[] bonusA;
    private int[] bonusB;
    private int[] bonusC;
    private int[] entryLevel;
    private int lastCurSlot;
    private int eventIndex;
    private int rowHeight2;
    private int hoverIndex;
    private String hintText;
    private j statFrame;
    private j framePressed;
    private AnimationPlayer fxBurst;
    private j bossImage;
    private int[] frameSequence;
    private int nextIndex;
    private boolean teamBusy;
    private int focusIndex;
    private int eventStep;
    private javax.microedition.lcdui.j buttonD;
    private javax.microedition.lcdui.j labelImage;
    private javax.microedition.lcdui.j counterBackImage;
    private javax.microedition.lcdui.j counterIconStrip;
    private boolean awaitingPopupClose;
    private boolean listLocked;
    private boolean swipeMode;
    public int result;
    /**
     * Experience still to pour into activePet, drained in chunks during mode 5.
     */
    private int pendingExp;
    private int rankFrame;
    /**
     * Index into the four level arrays. It advances once per level-up, on tick 176.
     */
    private int transitionTicks;
    private boolean loading;
    private boolean requestPending;
    private boolean messageShown;
    private String messageText;
    /**
     * Set by tutorial taps and consumed by one swipe in onDragRegion. Most other input clears it.
     */
    private boolean swipeArmed;
    private j listBackgroundImage;
    private int subState;
    private boolean dragging;
    private int dragX;
    private int dragY;
    private HeroCard currentHero;
    private boolean transitionDone;
    private boolean transitionStarted;
    public HeroInfo playerData;
    private j portraitFrameImage;
    private j selectedSlotImage;
    private j starImage;
    private j badgeImage;
    private j scrollBarImage;
    private j cursorImage;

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
        activeUnits = new ArrayList<>();
        entryList = new ArrayList<>();
        typeNone = 0;
        typeOne = 1;
        typeThree = 3;
        typeTwo = 2;
        // Eight-step cycle that falls to -2, comes back through 0, rises to 2 and returns to 0.
        bobOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        // Sized for two picks, while setSelection fills only the first entry.
        cardIds = new int[2];
        cardCounts = new int[2];
        bonusSlotCount = 4;
        cardList = new ArrayList<>();
        pickMax = 8;
        hintDuration = 30;
        heroInfo = GameConfig.player;
        equipData = ExtraItemManager.getInstance();
        pendingSort = -1;
        optionLabels = new String[]{"", "\u9ed8\u8ba4", "\u7a00\u6709\u5ea6\u964d\u5e8f", "\u7a00\u6709\u5ea6\u5347\u5e8f",
                "\u6218\u529b\u964d\u5e8f", "\u6218\u529b\u5347\u5e8f", "\u7b49\u7ea7\u964d\u5e8f",
                "\u7b49\u7ea7\u5347\u5e8f", "\u5c5e\u6027\u987a\u5e8f", ""};
        slotX = new int[5];
        slotY = new int[5];
        active = true;
        stage = 2;
        stateId = 2;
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
        activeUnits = new ArrayList<>();
        entryList = new ArrayList<>();
        typeNone = 0;
        typeOne = 1;
        typeThree = 3;
        typeTwo = 2;
        bobOffsets = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        cardIds = new int[2];
        cardCounts = new int[2];
        bonusSlotCount = 4;
        cardList = new ArrayList<>();
        pickMax = 8;
        hintDuration = 30;
        heroInfo = GameConfig.player;
        equipData = ExtraItemManager.getInstance();
        pendingSort = -1;
        optionLabels = new String[]{"", "\u9ed8\u8ba4", "\u7a00\u6709\u5ea6\u964d\u5e8f", "\u7a00\u6709\u5ea6\u5347\u5e8f",
                "\u6218\u529b\u964d\u5e8f", "\u6218\u529b\u5347\u5e8f", "\u7b49\u7ea7\u964d\u5e8f",
                "\u7b49\u7ea7\u5347\u5e8f", "\u5c5e\u6027\u987a\u5e8f", ""};
        slotX = new int[5];
        slotY = new int[5];
        active = true;
        stage = 2;
        stateId = 2;
        layoutGrid();
        this.busy4 = fromWorld;
        if (this.busy4) {
            layout = 0;
        }
        // Opening from the world starts in state 9; otherwise the screen starts in state 1.
        setState(fromWorld ? 9 : 1);
        // Opening this screen finishes guide step 5, but only while the guide is at stage 1.
        if (playerState.isTypeActive(5) && playerState.stepIndex == 1) {
            playerState.nextStep(5);
        }
    }

    /**
     * Records a single pick and applies it straight away. When useCard is false the stored id is
     * 0, so only the count is passed on.
     */
    private void setSelection(HeroCard card, boolean useCard, int count) {
        pendingCount = 1;
        cardIds[0] = useCard ? card.typeId : 0;
        cardCounts[0] = count;
        sendBatchUpdate();
    }

    /**
     * The last entry of options is never copied: only the first length - 1 codes become rows. An
     * empty array gives a negative count and arraycopy throws. More than five rows overruns
     * buttonStates and also throws.
     */
    private void layoutMenu(HeroCard selectedCard, int[] options) {
        dialogImage = resources.getImage(3004);
        this.activeUnit = selectedCard;
        dialogOpen = true;
        defaultIndex = options.length - 1;
        System.arraycopy(options, 0, buttonStates, 0, defaultIndex);
        rowHeight = GameUtils.scale(50);
        // The height covers all rows plus the title image plus a fixed margin. For example, 3 rows
        // of 50, a 60-pixel title and 20 of margin give 230 at scale 1.
        panelBottom = rowHeight * defaultIndex + dialogImage.getHeight() + GameUtils.scale(20);
        if (layout == 0) {
            // Mode 0 gets extra room below the rows.
            panelBottom += GameUtils.scale(40);
        }
        // centred in the area between the top bar and the bottom bar
        panelTop = GameUtils.scale(40) + MessageBox.bgImage.getHeight() + (screenHeight - getBottomBarHeight()) - panelBottom >> 1;
        // The shift in the line above halves the whole sum, not just its last term. If the centred
        // menu would run under the bottom bar, it is moved up so its bottom edge sits on the bar.
        if (panelTop + panelBottom > screenHeight - getBottomBarHeight()) {
            panelTop = screenHeight - getBottomBarHeight() - panelBottom;
        }
        // Clears input left over from the tap that opened the menu, so it does not act on a row
        // right away.
        GameConfig.screen.resetTouchState();
    }

    private void useTreasure(ItemGroup usingItem) {
        // counts are stored masked with HeroInfo.xorKey
        if (usingItem != null && (usingItem.count ^ HeroInfo.xorKey) != 0) {
            this.currentItem = usingItem;
            usingItem.sendSell((ItemGroup) null);
            // The guide is switched off while an item is in use.
            playerState.active = false;
        } else {
            pointerHandler.showToast("\u6ca1\u6709\u8be5\u7075\u5b9d\uff0c\u65e0\u6cd5\u4f7f\u7528");
        }
    }

    /**
     * Builds a new GridView each time. cardSource is copied into a new list, so the padding and
     * the add slot never change the caller's list.
     */
    private void buildItemList(List cardSource, int slotCapacity) {
        this.entries = cardSource;
        this.entryCount2 = slotCapacity;
        List list = new ArrayList<>();
        for (HeroCard card : (List<HeroCard>) cardSource) {
            list.add(card);
        }
        // pad the free capacity with empty slots
        for (int i = 0; i < slotCapacity - cardSource.size(); i++) {
            HeroCard card = new HeroCard();
            card.typeId = -3;
            list.add(card);
        }
        // In mode 4 an id -1 entry is appended after the padding, so it is always the last cell.
        if (layout == 4) {
            HeroCard card = new HeroCard();
            card.typeId = -1;
            list.add(card);
        }
        int top = gridTop;
        int height = gridBottom;
        int rows = gridRows;
        int pageRows;
        // Only page type 10 uses the full-height grid; every other page uses the compact metrics.
        // pageRows keeps the row count from before any sort-bar cut.
        if (mode != 10) {
            top = listTop;
            height = listBottom;
            rows = listRows;
            pageRows = rows;
        } else {
            pageRows = rows;
        }
        // A visible sort bar takes one row and its own height plus a margin away from the grid.
        // This happens on page type 10, in mode 3, or when the bar is both enabled and shown.
        if (mode == 10 || layout == 3 || evolving && extraActive) {
            rows--;
            height -= buttonC.getHeight() + GameUtils.scale(12);
        }
        actionWidget = new GridView();
        actionWidget.setHandler(this);
        actionWidget.setBounds(gridX, top, gridCols * cellWidth, height);
        actionWidget.setLayout(gridX, gridCols, cellWidth, cellHeight);
        actionWidget.addRegion(0, 0, slotImage.getWidth(), slotImage.getHeight());
        // A row taken for a sort bar stays below the scrolled rows as a footer row.
        if (rows != pageRows) {
            actionWidget.visibleRows = pageRows - rows;
        }
        actionWidget.setItems(list);
        if (mode != 10) {
            actionWidget.setTopLimit(GameUtils.scale(35));
        }
        // A preselectIndex of 0 leaves the default selection in place; any other value preselects that
        // cell.
        if (preselectIndex != 0) {
            actionWidget.selectedIndex = preselectIndex;
        }
    }

    /**
     * Draws one card's frame, name, level, stars and four attribute values, with y as the top of
     * the card frame.
     */
    private void drawItemRow(h g, HeroCard card, int y) {
        int iconX = GameUtils.scale(17);
        g.drawImage(slotImage, iconX, y, 0);
        drawPetIcon(g, card, iconX, y);
        int infoX = GameUtils.scale(84);
        int nameY = y - GameUtils.scale(9);
        g.drawImage(nameBoxImage, infoX, nameY, 0);
        g.setFont(TextRenderer.fontLarge);
        g.setColor(16776632);
        int textX = GameUtils.scale(5) + infoX;
        int textY = nameY + GameUtils.scale(8);
        TextRenderer.drawString(g, card.name, textX, textY);
        int levelX = textX + GameUtils.scale(102);
        // Levels are stored zero-based, so a stored level of 9 shows as "Lv.10".
        TextRenderer.drawString(g, "Lv." + ((card.level ^ HeroInfo.xorKey) + 1), levelX, textY);
        // The target level is shown only on page type 4, while the picked feed gives exp
        // (fusionExp), and only when the card is still below the preview level.
        if (mode == 4 && fusionExp != 0 && (card.level ^ HeroInfo.xorKey) < targetLevel) {
            // blink the target level
            if (blinkTimer > 5) {
                int arrowX = levelX + TextRenderer.stringWidth(g, "Lv." + ((card.level ^ HeroInfo.xorKey) + 1));
                g.drawImage(levelArrowImage, arrowX, GameUtils.scale(3) + textY, 0);
                // The value box overlaps the arrow by 5 scaled pixels.
                int boxX = arrowX + (levelArrowImage.getWidth() - GameUtils.scale(5));
                g.drawImage(avatarImage, boxX, textY - GameUtils.scale(3), 0);
                g.setColor(16772168);
                String target = "" + (targetLevel + 1);
                int boxWidth = avatarImage.getWidth();
                // The preview level is shown one-based, like the current level, and centred in the
                // value box.
                TextRenderer.drawString(g, target, boxX + (boxWidth - TextRenderer.stringWidth(g, "" + (targetLevel + 1)) >> 1), textY);
            }
            blinkTimer++;
            if (blinkTimer >= 20) {
                blinkTimer = 0;
            }
        }
        g.setFont(TextRenderer.fontMedium);
        int starX = infoX + GameUtils.scale(5);
        int starY = y + GameUtils.scaleHeight(20);
        int starWidth = iconBadge.getWidth();
        for (int i = 0; i < card.starCount; i++) {
            g.drawImage(iconBadge, starWidth * i + starX, starY, 0);
        }
        int rowY = starY + GameUtils.scale(13);
        int colStep = GameUtils.scale(108);
        int lineStep = GameUtils.scale(23);
        int attrIconWidth = barImage3.getWidth();
        // barImage3 is a vertical strip of 9 equally tall icons. Value i uses icon i, so only
        // the top four are drawn here.
        int attrIconHeight = barImage3.getHeight() / 9;
        int padX = GameUtils.scale(5);
        int padY = GameUtils.scale(5);
        int[] values = {card.powerValue, card.lifeValue, card.attackValue, card.defenseValue};
        g.setColor(16703903);
        int x = infoX;
        // two values per row
        for (int i = 0; i < values.length; i++) {
            g.drawImage(avatarImage, x, rowY, 0);
            GameUtils.drawRegion(g, barImage3, x + padX, rowY + padY, 0, attrIconHeight * i, attrIconWidth, attrIconHeight);
            TextRenderer.drawString(g, "" + (values[i] ^ HeroInfo.xorKey), x + padX + attrIconWidth, rowY + padY + GameUtils.scale(1));
            if ((i & 1) == 0) {
                x += colStep;
            } else {
                rowY += lineStep;
                x = infoX;
            }
        }
    }

    private void drawTreasureIcon(h g, ItemGroup item, int x, int y) {
        g.drawImage(slotImage, x, y, 0);
        g.drawImage(item.icon, x, y, 0);
        // A zero count shows the empty mark in place of a number.
        if ((item.count ^ HeroInfo.xorKey) == 0) {
            g.drawImage(imgMarkC, GameUtils.scale(3) + x, GameUtils.scale(3) + y, 0);
        } else {
            // The count is drawn near the bottom of the frame in white.
            textRenderer.drawOutlinedText(g, "" + (item.count ^ HeroInfo.xorKey), x + GameUtils.scale(7), y + GameUtils.scale(40), 16777215, 0);
        }
    }

    // Draws a bar frame from two halves of the frame image, then a fill proportional to value / max.
    private void drawBar(h g, j bar, int x, int y, int width, int value, int max) {
        // Each half is half the width plus 4, so the two halves overlap by 8 pixels and leave no
        // gap in the middle. For a width of 100, cap is 54: the left half covers 0..54 and the
        // right half covers 46..100.
        int cap = (width >> 1) + 4;
        int capHeight = bannerImage2.c();
        GameUtils.drawImage(g, bannerImage2, x, y, 0, 0, cap, capHeight);
        GameUtils.drawImage(g, bannerImage2, (x + width) - cap, y, bannerImage2.b() - cap, 0, cap, capHeight);
        if (value > 0) {
            int fillX = x + GameUtils.scaleForDevice(4);
            int fillY = y + GameUtils.scaleForDevice(3);
            // The fill area is the width minus a scaled 4 px inset on each side. At scale 1, with
            // width 108, value 30 and max 120, the fill is 100 * 30 / 120 = 25.
            int fillWidth = ((width - GameUtils.scaleForDevice(8)) * value) / max;
            if (fillWidth <= 0) {
                return;
            }
            // Only fills of at least a scaled 20 px are drawn as two overlapping halves. Shorter
            // fills are drawn as one left-aligned crop of the bar image.
            if (fillWidth >= GameUtils.scaleForDevice(20)) {
                int fillCap = (fillWidth >> 1) + 4;
                int fillHeight = bar.c();
                GameUtils.drawImage(g, bar, fillX, fillY, 0, 0, fillCap, fillHeight);
                GameUtils.drawImage(g, bar, (fillX + fillWidth) - fillCap, fillY, bar.b() - fillCap, 0, fillCap, fillHeight);
                return;
            }
            GameUtils.drawImage(g, bar, fillX, fillY, 0, 0, fillWidth, bar.c());
        }
    }

    private void onPetTapped(HeroCard pet) {
        switch (layout) {
            case 0:
                if (lastSelected != null) {
                    if (lastSelected == pet) {
                        tipBox.showTip("不能选择自己");
                        return;
                    }
                    // Power values are stored masked with HeroInfo.xorKey, so each is unmasked
                    // before the sum. When swapping, the replaced pet's power is subtracted first.
                    // A pet already in the squad is exempt because its power is already in
                    // curPower.
                    if (!pet.grouped && (HeroInfo.xorKey ^ gameData.curStamina) + (HeroInfo.xorKey ^ pet.powerValue) - (HeroInfo.xorKey ^ lastSelected.powerValue) > (HeroInfo.xorKey ^ gameData.maxStamina)) {
                        tipBox.showTip("战力不足，不能更换该宠物");
                        return;
                    } else {
                        layoutMenu(pet, new int[]{8, 1, 2});
                        return;
                    }
                }
                // The main pet can never be taken out of the squad, since its slot must stay
                // filled.
                if (pet.grouped && pet == gameData.target) {
                    tipBox.showTip("主宠位置不能为空");
                    return;
                } else if (!pet.grouped && (HeroInfo.xorKey ^ gameData.curStamina) + (HeroInfo.xorKey ^ pet.powerValue) > (HeroInfo.xorKey ^ gameData.maxStamina)) {
                    tipBox.showTip("战力不足，不能派遣该宠物");
                    return;
                } else {
                    layoutMenu(pet, new int[]{pet.grouped ? 9 : 14, 1, 2});
                    playerState.nextStep(5);
                    return;
                }
            case 1:
                if (!evolving) {
                    if ((HeroInfo.xorKey ^ pet.level) >= (HeroInfo.xorKey ^ pet.levelLimit)) {
                        tipBox.showTip("该宠物已达到满级，无法合成");
                        return;
                    }
                    layoutMenu(pet, new int[]{10, 1, 2});
                    return;
                } else if (pet == activePet) {
                    tipBox.showTip("不能选择自己进行祭祀");
                    return;
                } else if (pet.grouped) {
                    tipBox.showTip("上阵的宠物不能被祭祀");
                    return;
                } else if (pet.isElite) {
                    tipBox.showTip("锁定的宠物不能被祭祀");
                    return;
                } else if (extraActive) {
                    if (pet.isDisabled) {
                        pet.isDisabled = false;
                        feedCount--;
                        return;
                    } else if (feedCount >= 8) {
                        tipBox.showTip("祭祀宠数量已满，无法选择");
                        return;
                    } else {
                        pet.isDisabled = true;
                        feedCount++;
                        return;
                    }
                } else if (pet.isDisabled) {
                    tipBox.showTip("该宠物已被选中");
                    return;
                } else {
                    layoutMenu(pet, new int[]{12, 1, 2});
                    return;
                }
            case 2:
                if (!pet.isRare) {
                    tipBox.showTip("该宠物已达到最终形态，不能进化");
                    return;
                } else {
                    layoutMenu(pet, new int[]{11, 1, 2});
                    return;
                }
            case 3:
                if (pet.grouped) {
                    tipBox.showTip("上阵的宠物不能出售");
                    return;
                } else if (pet.isElite) {
                    tipBox.showTip("锁定的宠物不能出售");
                    return;
                } else {
                    // While selling, isDisabled simply toggles to mark a pet for sale. Squad and
                    // locked pets are rejected before this.
                    pet.isDisabled = !pet.isDisabled;
                    return;
                }
            case 4:
                activeUnit.loadPortraitAndParts();
                animating = true;
                return;
            default:
                return;
        }
    }

    private void drawSelectArrow(h g, int x, int y) {
        g.drawImage((busy3 && state == 2) ? arrowSelectedImage : arrowImage, x, y, 0);
    }

    private void drawPetIcon(h g, HeroCard pet, int x, int y) {
        if (pet.baseImage == null) {
            g.drawImage(slotImage, x, y, 0);
        } else {
            pet.drawBaseAndBadge(g, x, y);
        }
    }

    private void sendPetSelect(HeroCard pet) {
        if (activeUnit.isFree) {
            tipBox.showTip("材料宠物不能被锁定");
            return;
        }
        PacketWriter writer = new PacketWriter();
        writer.writeInt(34);
        writer.writeInt(gameData.playerId);
        writer.writeInt(pet.typeId);
        // Sends the opposite of the current lock state, so each call toggles the lock.
        writer.writeBoolean(!pet.isElite);
        sendPacket(writer, true);
    }

    private void drawPanel(h g) {
        int frameHeight = dialogImage.c();
        int frameWidth = dialogImage.b();
        int frameX = (UiConstants.colorLight - frameWidth) >> 1;
        int frameY = panelTop + GameUtils.scaleForDevice(8);
        if (layout == 0) {
            // Stretch the frame by drawing its top and bottom halves apart
            frameHeight += GameUtils.scaleForDevice(40);
            // The top half takes splitY + 4 rows and the bottom half takes the image's last splitY
            // rows. At scale 1 with a 100 px image, the height becomes 140 and splitY is 70. The
            // top draws rows 0..73, and the bottom draws rows 30..99 at offset 70.
            int splitY = frameHeight >> 1;
            GameUtils.drawImage(g, dialogImage, frameX, frameY, 0, 0, dialogImage.b(), splitY + 4);
            GameUtils.drawImage(g, dialogImage, frameX, frameY + splitY, 0, dialogImage.c() - splitY, dialogImage.b(), splitY);
        } else {
            g.drawImage(dialogImage, frameX, frameY, 0);
        }
        // The info box starts 2 px above the frame's bottom edge, so the two join without a seam.
        int infoTextY = frameY + (frameHeight - 2);
        int infoHeight = (panelBottom - frameHeight) - GameUtils.scaleForDevice(10);
        tipBox.drawPanel(g, frameX, infoTextY, frameWidth, infoHeight, false, false);
        panelRenderer.drawFrame(g, panelTop, panelBottom);

        int portraitX = GameUtils.scaleForDevice(32);
        int portraitY = panelTop + GameUtils.scaleForDevice(28);
        g.drawImage(frameSprite, portraitX - GameUtils.scaleForDevice(16), portraitY - GameUtils.scaleForDevice(5), 0);
        activeUnit.drawBaseAndBadge(g, portraitX, portraitY);

        int textX = GameUtils.scaleForDevice(110);
        int textY = panelTop + GameUtils.scaleForDevice(22);
        g.a(5449749);
        // Stat values are stored masked with HeroInfo.xorKey
        String headerText = activeUnit.name + " Lv." + (1 + (HeroInfo.xorKey ^ activeUnit.level));
        TextRenderer textRenderer = this.textRenderer;
        TextRenderer.drawText(g, headerText, textX, textY);

        int starY = textY + GameUtils.scaleForDevice(20);
        int starWidth = iconBadge.b();
        for (int i = 0; i < activeUnit.starCount; i++) {
            g.drawImage(iconBadge, textX + starWidth * i, starY, 0);
        }

        int startX = textX - GameUtils.scaleForDevice(5);
        int startY = starY + GameUtils.scaleForDevice(15);
        int colSpacing = GameUtils.scaleForDevice(105);
        int rowSpacing = GameUtils.scaleForDevice(23);
        int barWidth = barImage3.b();
        // barImage3 is a vertical strip of 9 equal rows, and row j labels stat j.
        int barHeight = barImage3.c() / 9;
        int avatarInset = GameUtils.scaleForDevice(5);
        int barInset = GameUtils.scaleForDevice(5);
        int[] stats = {activeUnit.powerValue, activeUnit.lifeValue, activeUnit.attackValue, activeUnit.defenseValue};
        int curX = startX;
        int curY = startY;

        for (int j = 0; j < stats.length; j++) {
            g.drawImage(avatarImage, curX, curY, 0);
            GameUtils.drawImage(g, barImage3, curX + avatarInset, curY + barInset, 0, j * barHeight, barWidth, barHeight);
            g.a(5449749);
            int valueX = ((curX + avatarInset) + barWidth) - GameUtils.scaleForDevice(8);
            int valueY = (curY + barInset) + GameUtils.scaleForDevice(1);
            TextRenderer textRenderer2 = this.textRenderer;
            TextRenderer.drawText(g, "" + (stats[j] ^ HeroInfo.xorKey), valueX, valueY);
            if (layout == 0) {
                // One stat per row, with the bonus beside every stat but the first
                if (j > 0) {
                    g.a(8996116);
                    TextRenderer textRenderer3 = this.textRenderer;
                    // Index j - 1 is used because stat 0 (power) has no bonus. The bonus arrays
                    // line up with life, attack and defense.
                    String bonusText = "+" + (gameData.statBonusA[j - 1] + gameData.statBonusB[j - 1]);
                    TextRenderer textRenderer4 = this.textRenderer;
                    // The bonus is shifted right by the width of "99999" so it clears a value of
                    // up to five digits.
                    TextRenderer.drawText(g, bonusText, (TextRenderer.measureWidth(g, "99999") + valueX) + 0, valueY - GameUtils.scaleForDevice(3));
                }
                curY += rowSpacing;
            } else if ((j & 1) == 0) {
                curX += colSpacing;
            } else {
                curY += rowSpacing;
                curX = startX;
            }
        }

        int buttonAreaY = panelTop + frameHeight;
        int buttonY = buttonAreaY + GameUtils.scaleForDevice(16);
        int buttonWidth = barImage.b();
        // barImage is a strip of 20 equal rows, and buttonStates[k] picks the row for button k.
        int buttonHeight = barImage.c() / 20;
        for (int k = 0; k < defaultIndex; k++) {
            // While tutorial 2 or 10 runs, row 0 is left blank but its space is kept, so later
            // rows do not shift.
            if (k == 0 && (playerState.isTypeActive(2) || playerState.isTypeActive(10))) {
                buttonY += rowHeight;
            } else {
                // Anchor 17 is HCENTER | TOP, which centres the button horizontally on the screen.
                g.drawImage((busy3 && selectedIndex4 == k) ? iconBow : buttonB, screenWidth >> 1, buttonY, 17);
                GameUtils.drawImage(g, barImage, (screenWidth - buttonWidth) >> 1, buttonY + GameUtils.scaleForDevice(2), 0, buttonHeight * buttonStates[k], buttonWidth, buttonHeight);
                buttonY += rowHeight;
            }
        }

        if (mode == 9) {
            drawSelectArrow(g, 0, GameUtils.scaleForDevice(6) + MessageBox.bgImage.c());
        } else {
            drawSelectArrow(g, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(29));
        }
    }

    private void drawBonusValues(h g, int x, int y) {
        g.drawImage(bonusImage, x, y, 0);
        int valueX = x + GameUtils.scaleForDevice(66);
        int valueY = y + GameUtils.scaleForDevice(40);
        int spacing = GameUtils.scaleSize(28);
        g.a(16705433);
        for (int i = 0; i < gameData.statBonusA.length; i++) {
            TextRenderer textRenderer = this.textRenderer;
            TextRenderer.drawText(g, ("+" + (gameData.statBonusA[i] + gameData.statBonusB[i])), valueX, valueY);
            valueY += spacing;
        }
    }

    private void drawPetAt(h g, HeroCard pet, int x, int y) {
        drawPetIcon(g, pet, x - GameUtils.scaleForDevice(30), y - GameUtils.scaleForDevice(29));
    }

    // Moves to the nearest filled slot in the given direction; stays put if there is none.
    private void movePetCursor(boolean backward) {
        final int slotCount = 6;
        int targetSlot;
        if (backward) {
            targetSlot = curSlot - 1;
            while (true) {
                if (targetSlot < 0) {
                    targetSlot = curSlot;
                    break;
                } else if (gameData.slots[targetSlot] != null) {
                    break;
                } else {
                    targetSlot--;
                }
            }
        } else {
            targetSlot = curSlot + 1;
            while (true) {
                if (targetSlot >= slotCount) {
                    targetSlot = curSlot;
                    break;
                } else if (gameData.slots[targetSlot] != null) {
                    break;
                } else {
                    targetSlot++;
                }
            }
        }
        // The portrait is released and reloaded only when the cursor actually moves. This keeps a
        // single slot's portrait loaded.
        if (targetSlot != curSlot) {
            gameData.slots[curSlot].unloadParts();
            curSlot = targetSlot;
            gameData.slots[curSlot].loadPortraitAndParts();
        }
    }

    private int rowAt(int x, int y) {
        int frameHeight = dialogImage.c();
        // This must match drawPanel's frame height, or hit rows would not line up with the drawn
        // buttons.
        if (layout == 0) {
            frameHeight += GameUtils.scaleForDevice(40);
        }
        int buttonWidth = buttonB.b();
        int buttonHeight = GameUtils.scaleForDevice(50);
        // The hit row is a scaled 50 px tall. It starts half the difference above the button
        // image, so each touch row is centred on its button.
        int startY = ((panelTop + frameHeight) + GameUtils.scaleForDevice(16)) - ((buttonHeight - buttonB.c()) >> 1);
        if (inRect(x, y, (screenWidth - buttonWidth) >> 1, startY, buttonWidth, defaultIndex * rowHeight)) {
            // The result is a row index from 0 to defaultIndex - 1, or -1 outside the button
            // column. A blank row 0 still counts as a row.
            return (y - startY) / rowHeight;
        }
        return -1;
    }

    // restore: mark the pets held in battleSlots as selected; otherwise store the selected pets into battleSlots.
    private void applySelection(boolean restore) {
        if (restore) {
            // feedCount is rebuilt from battleSlots, so it always equals the number of non-null
            // entries.
            feedCount = 0;
            for (Object item : equipData.partyPets) {
                ((HeroCard) item).isDisabled = false;
            }
            for (Object item : equipData.storagePets) {
                ((HeroCard) item).isDisabled = false;
            }
            for (int i = 0; i < 8; i++) {
                HeroCard pet = battleSlots[i];
                if (pet != null) {
                    pet.isDisabled = true;
                    feedCount++;
                }
            }
        } else {
            // A slot is cleared only when its pet was deselected. Pets still selected keep their
            // slot index.
            for (int i = 0; i < 8; i++) {
                HeroCard pet = battleSlots[i];
                if (pet != null && !pet.isDisabled) {
                    battleSlots[i] = null;
                }
            }
            List<HeroCard> combined = new ArrayList<HeroCard>();
            combined.addAll(equipData.partyPets);
            combined.addAll(equipData.storagePets);
            for (HeroCard pet : combined) {
                if (pet.isDisabled) {
                    int firstEmpty = -1;
                    boolean found = false;
                    int i = 0;
                    while (true) {
                        if (i >= 8) {
                            break;
                        }
                        if (battleSlots[i] == pet) {
                            found = true;
                            break;
                        }
                        if (firstEmpty == -1 && battleSlots[i] == null) {
                            firstEmpty = i;
                        }
                        i++;
                    }
                    // A newly selected pet goes into the lowest empty slot. Pets already present
                    // are not duplicated.
                    if (!found) {
                        battleSlots[firstEmpty] = pet;
                    }
                }
            }
            setState(4);
        }
    }

    private void drawPanels(javax.microedition.lcdui.h g) {
        int topW = MessageBox.bgImage.c();
        int bodyH = (this.screenHeight - this.getBarHeight()) - topW;
        int tabsTop = topW + GameUtils.scale(54);
        if (this.mode == 10) {
            tabsTop = 0;
        }

        this.panelRenderer.drawPanel(g, topW, bodyH, tabsTop, true);
        this.actionWidget.paint(g);

        boolean drawCounter = false;
        if (this.mode == 2) {
            // In mode 2 the counter shows when there are no footer rows. Otherwise it shows only
            // when the scrolled content ends at or above the top of the footer rows.
            if (this.actionWidget.visibleRows == 0) {
                drawCounter = true;
            } else {
                int widgetBottom = this.actionWidget.rowHeight * this.actionWidget.visibleRows;
                int widgetTop = this.actionWidget.height - widgetBottom;
                int acceptThreshold = this.actionWidget.scrollOffset + this.actionWidget.contentHeight;
                if (acceptThreshold <= widgetTop) {
                    drawCounter = true;
                }
            }
        }

        if (drawCounter) {
            // digitsImage is a strip of 11 equal cells. Cell 10 is drawn between the two numbers
            // as the separator, and the numbers are drawn with the same cell width.
            int digitW = this.digitsImage.b() / 11;
            int digitH = this.digitsImage.c();
            int numX = GameUtils.scale(20);
            int numY = this.screenHeight - this.getBarHeight() - GameUtils.scale(42);
            if (this.mode == 2 && this.layout == 3) {
                // The width is in digit cells: both numbers plus one separator cell. With 3
                // entries, entryCount2 = 12, digitW = 10 and screenWidth 240, totalW = 40 and numX
                // = 100.
                int totalW = (GameUtils.digitCount(this.entryCount2) + GameUtils.digitCount(this.entries.size()) + 1) * digitW;
                numX = (this.screenWidth - totalW) >> 1;
            }

            this.panelRenderer.drawNumber(g, this.digitsImage, this.entries.size(), numX, numY, digitW, 0);
            int slashX = numX + GameUtils.digitCount(this.entries.size()) * digitW;
            GameUtils.drawRegion(g, this.digitsImage, slashX, numY, digitW * 10, 0,
                    digitW, digitH);
            this.panelRenderer.drawNumber(g, this.digitsImage, this.entryCount2, slashX + digitW, numY, digitW, 0);
        } else if (this.mode == 10) {
            int digitW = this.digitsImage.b() / 11;
            int digitH = this.digitsImage.c();
            int numX = GameUtils.scale(20);
            int numY = this.screenHeight - this.getBarHeight() - GameUtils.scale(42);
            this.panelRenderer.drawNumber(g, this.digitsImage, this.entryList.size(), numX, numY, digitW, 0);
            int slashX = numX + GameUtils.digitCount(this.entryList.size()) * digitW;
            GameUtils.drawRegion(g, this.digitsImage, slashX, numY, digitW * 10, 0,
                    digitW, digitH);
            this.panelRenderer.drawNumber(g, this.digitsImage, this.bonus, slashX + digitW, numY, digitW, 0);
        }

        int scrollBarX = GameUtils.scale(11);
        int scrollBarW = GameUtils.scale(7);
        int scrollBarY = (this.screenHeight - this.getBarHeight() - topW) - (scrollBarX << 1);
        int scrollBarLeft = this.screenWidth - scrollBarW - GameUtils.scale(9);
        int scrollBarStart = topW + scrollBarX;
        if (this.mode != 10) {
            scrollBarY = (this.screenHeight - this.getBarHeight() - tabsTop) - (scrollBarX << 1);
            scrollBarStart = tabsTop + scrollBarX;
        }

        g.a(8600339);
        g.c(scrollBarLeft, scrollBarStart, scrollBarW, scrollBarY);
        g.a(11622178);
        g.c(GameUtils.scalePrecise(2) + scrollBarLeft, scrollBarStart, scrollBarW - GameUtils.scalePrecise(2), scrollBarY);

        int scrollBarEnd = this.screenHeight - this.getBarHeight() - GameUtils.scale(40);
        if (this.mode == 10) {
            scrollBarStart += GameUtils.scale(20);
        }

        if (this.actionWidget.height - this.actionWidget.topLimit >= this.actionWidget.contentHeight) {
            g.a(this.scrollThumb, scrollBarLeft, scrollBarStart, 0);
        } else {
            // This branch only runs when the content is taller than the view. That makes the
            // denominator strictly negative, so it is never zero. The thumb moves between
            // scrollBarStart and scrollBarEnd in proportion to scrollOffset - topLimit over that range.
            int thumbY = scrollBarStart + (scrollBarEnd - scrollBarStart) * (this.actionWidget.scrollOffset - this.actionWidget.topLimit) / ((this.actionWidget.height - this.actionWidget.contentHeight) - this.actionWidget.visibleRows * this.actionWidget.rowHeight - this.actionWidget.topLimit);
            g.a(this.scrollThumb, scrollBarLeft, thumbY, 0);
        }

        this.panelRenderer.drawFrame(g, topW, bodyH, tabsTop);

        // Header bar drawn as its left and right halves.
        int titleBarW = GameUtils.scale(180);
        int titleBarH = this.titleImage5.c();
        int titleBarX = (this.screenWidth - titleBarW) >> 1;
        int titleBarY = topW + GameUtils.scale(4);
        // The left half takes 4 extra source pixels, which overlap the seam where the right half
        // begins. The right half is cut from the image's right edge, so any source width fits the
        // scale(180) bar.
        GameUtils.drawRegion(g, this.titleImage5, titleBarX, titleBarY, 0, 0, (titleBarW >> 1) + 4, titleBarH);
        GameUtils.drawRegion(g, this.titleImage5, titleBarX + (titleBarW >> 1), titleBarY, this.titleImage5.b() - (titleBarW >> 1), 0,
                titleBarW >> 1, titleBarH);

        // headerMode picks a row of the 9-row leftIcon strip, so it must stay in 0..8. Modes 10,
        // 11 and 12 override layout.
        int headerMode;
        if (this.mode == 10) {
            headerMode = 5;
        } else if (this.mode == 11) {
            headerMode = 7;
        } else if (this.mode == 12) {
            headerMode = 8;
        } else {
            switch (this.layout) {
                case 3:
                    headerMode = 1;
                    break;
                case 2:
                    headerMode = 2;
                    break;
                case 1:
                    headerMode = this.evolving ? 4 : 3;
                    break;
                case 0:
                    headerMode = 6;
                    break;
                default:
                    headerMode = 0;
            }
        }

        int leftIconW = this.leftIcon.b();
        int leftIconH = this.leftIcon.c() / 9;
        GameUtils.drawRegion(g, this.leftIcon, titleBarX + ((titleBarW - leftIconW) >> 1), topW, 0, leftIconH * headerMode, leftIconW, leftIconH);

        drawSelectArrow(g, GameUtils.scale(10), GameUtils.scale(29));

        int cancelW = this.cancelButton.b();
        int cancelX = this.screenWidth - GameUtils.scale(8) - cancelW;
        int cancelY = GameUtils.scale(30);
        g.a(this.cancelButton, cancelX, cancelY, 0);

        if (this.mode != 10) {
            int tabsW = this.actionButton.b();
            int tabsH = this.actionButton.c() >> 1;
            int leftTabX = GameUtils.scale(32);
            int tabsY = tabsTop + GameUtils.scale(8);

            // activeSide must be 0 or 1. The left tab uses row activeSide and the right tab uses
            // row 1 - activeSide, so exactly one of them shows the other state.
            GameUtils.drawRegion(g, this.actionButton, leftTabX, tabsY, 0, tabsH * this.activeSide, tabsW, tabsH);
            GameUtils.drawRegion(g, this.actionButton, this.screenWidth - leftTabX - tabsW, tabsY, 0, tabsH * (1 - this.activeSide),
                    tabsW, tabsH);

            int tabIconW = this.listIconM.b();
            int tabIconH = this.listIconM.c() >> 2;
            // Subtraction binds before the shift, so this is the centring offset (tabsW -
            // tabIconW) / 2. The same holds for the other "a - b >> 1" offsets here.
            int sideIconW = tabsW - tabIconW >> 1;
            int tabIconY = tabsY + GameUtils.scale(2);
            GameUtils.drawRegion(g, this.listIconM, leftTabX + sideIconW, tabIconY, 0, tabIconH * this.activeSide, tabIconW, tabIconH);
            // listIconM has four rows. The left icon takes row 0 or 1 and the right icon takes row
            // 3 or 2, following activeSide.
            GameUtils.drawRegion(g, this.listIconM, this.screenWidth - leftTabX - tabsW + sideIconW, tabIconY, 0, tabIconH * (3 - this.activeSide),
                    tabIconW, tabIconH);
        }

        int barW = this.barImage.b();
        // barImage is a 20-row strip. Row 6 labels the layout-3 button and row 13 labels the
        // single button.
        int onaY = this.barImage.c() / 20;
        int onaX = this.screenWidth - GameUtils.scale(15) - this.buttonC.b();
        int onaRow = this.screenHeight - this.getBarHeight() - GameUtils.scale(45);
        // layout 3 is tested before mode 10, so it wins when both hold.
        if (this.layout == 3) {
            // Index 0 highlights the right-hand button drawn first at onaX. Index 1 highlights the
            // left-hand button after onaX moves to scale(15).
            boolean firstSelected = this.busy3 && this.state == 6 && this.selectedIndex4 == 0;
            g.a(firstSelected ? this.iconShield : this.buttonC, onaX, onaRow, 0);
            GameUtils.drawRegion(g, this.barImage, onaX + (this.buttonC.b() - barW >> 1),
                    onaRow + GameUtils.scale(2), 0, onaY * 6, barW, onaY);

            boolean secondSelected = this.busy3 && this.state == 6 && this.selectedIndex4 == 1;
            onaX = GameUtils.scale(15);
            g.a(secondSelected ? this.iconShield : this.buttonC, onaX, onaRow, 0);
            g.a(this.checkImage, onaX + (this.buttonC.b() - this.checkImage.b() >> 1),
                    GameUtils.scale(2) + onaRow, 0);
        } else if (this.mode == 10 || this.evolving && this.extraActive) {
            boolean selected = this.busy3 && this.state == 6;
            g.a(selected ? this.iconShield : this.buttonC, onaX, onaRow, 0);
            GameUtils.drawRegion(g, this.barImage, onaX + (this.buttonC.b() - barW >> 1),
                    onaRow + GameUtils.scale(2), 0, onaY * 13, barW, onaY);
        }
    }

    private void sendSelection(boolean useItem) {
        PacketWriter w = new PacketWriter();
        // Packet layout: 31, session id, contextPet id, useItem flag, then a count followed by
        // that many entry ids in entryList order. Without a bonus, an explicit count of 0 is
        // written, so the count field is always present. contextPet must be non-null.
        w.writeInt(31);
        w.writeInt(this.gameData.playerId);
        w.writeInt(this.contextPet.typeId);
        w.writeBoolean(useItem);
        if (this.hasBonus) {
            w.writeInt(this.entryList.size());
            for (int i = 0; i < this.entryList.size(); i++) {
                w.writeInt(((HeroCard) this.entryList.get(i)).typeId);
            }
        } else {
            w.writeInt(0);
        }
        this.saveSession(w, true);
    }

    /**
     * Loads the sprites and card images a stage needs. A stage with no case loads nothing.
     */
    private void loadImages(int stage) {
        switch (stage) {
            case 1:
                this.gameData.target.loadFrames();
                this.img2076 = this.spriteLoader.load(2076);
                this.frameA = this.spriteLoader.load(2939);
                this.energyIcon = this.spriteLoader.load(2940);
                // A zero anchorY means the slot layout is not yet computed. Once it is non-zero,
                // later stage-1 loads keep the existing slotX/slotY.
                if (this.anchorY == 0) {
                    this.anchorY = this.topY
                            + GameUtils.scale(140);
                    // The shift binds after the division, so this is (V / 5) * 4 in integer maths.
                    // With V = 320 it gives 256, so anchorY gains 64 and checkY starts 64 +
                    // scale(248) down.
                    int scrollY = javax.microedition.lcdui.c.V / 5 << 2;
                    this.anchorY += javax.microedition.lcdui.c.V - scrollY;
                    int checkY = javax.microedition.lcdui.c.V - scrollY
                            + GameUtils.scale(248);
                    int contentH = scrollY + GameUtils.scale(175);
                    int cardWidth = this.frameA.b() / 5;
                    int cardHeight = this.frameA.c();
                    // The height left after two card rows is split into three gaps. It is clamped
                    // to 0 when the cards don't fit, so rows never overlap by more than the fixed
                    // scale(5). With contentH 300 and cardHeight 120, spacingY is 20.
                    int paddingY = contentH - (cardHeight << 1);
                    int spacingY = paddingY / 3;
                    if (spacingY < 0) {
                        spacingY = 0;
                    }

                    // Card slots: three in a row, two more below between them.
                    int yBase = checkY + spacingY;
                    this.slotY[0] = yBase;
                    this.slotY[1] = yBase;
                    this.slotY[2] = yBase;
                    // The second row starts one card height plus one gap below the first, pulled
                    // up by scale(5).
                    this.slotY[3] = spacingY + (cardHeight + this.slotY[0])
                            - GameUtils.scale(5);
                    this.slotY[4] = this.slotY[3];
                    int margin = GameUtils.scale(9);
                    int totalW = this.screenWidth - (margin << 1);
                    int freeW = totalW - cardWidth * 3;
                    // Each of the three cards has padding on both sides, so one column step is 2 *
                    // padding + cardWidth. With screenWidth 240, margin 9 and cardWidth 60: freeW
                    // = 42, padding = 7, slotX = 16, 90, 164.
                    int padding = freeW / 6;

                    for (int col = 0; col < 3; col++) {
                        this.slotX[col] = margin + padding + ((padding << 1) + cardWidth) * col;
                    }

                    // "a + b >> 1" adds before it shifts, so slots 3 and 4 sit midway between
                    // columns 0/1 and 1/2. With slotX = 16, 90, 164 they land at 53 and 127.
                    this.slotX[3] = this.slotX[0] + this.slotX[1] >> 1;
                    this.slotX[4] = this.slotX[2] + this.slotX[1] >> 1;
                }
                break;
            case 2:
            case 10:
            case 11:
            case 12:
                this.cancelButton = this.spriteLoader.load(2037);
                this.img2017 = this.spriteLoader.load(2017);
                this.checkImage = this.spriteLoader.load(2369);
                this.imgMarkB = this.spriteLoader.load(2115);
                this.imgSelected = this.spriteLoader.load(2113);
                this.imgMarkA = this.spriteLoader.load(2114);
                this.imgCancel = this.spriteLoader.load(2117);
                this.imgLocked = this.spriteLoader.load(2176);
                this.imgMarkC = this.spriteLoader.load(2116);
                this.digitsImage = this.spriteLoader.load(2314);
                this.leftIcon = this.spriteLoader.load(3044);
                this.actionButton = this.spriteLoader.load(2971);
                this.listIconM = this.spriteLoader.load(2036);
                // Stage 10 loads images for activeUnits. Stages 2, 11 and 12 load only the
                // equipData side chosen by activeSide, so that side should be set first.
                if (stage == 10) {
                    this.soundPlayer.beginClose();
                    Iterator it = this.activeUnits.iterator();

                    while (it.hasNext()) {
                        HeroCard card = (HeroCard) it.next();
                        card.loadImages();
                    }
                } else {
                    Iterator it = (this.activeSide == 0
                            ? this.equipData.leftItems
                            : this.equipData.rightItems).iterator();

                    while (it.hasNext()) {
                        HeroCard card = (HeroCard) it.next();
                        card.loadImages();
                    }
                }
                break;
            case 4:
                this.slotFrame = this.spriteLoader.load(3034);
                this.bannerSprite = this.spriteLoader.load(2000);
                this.ribbonImage = this.spriteLoader.load(2994);
                this.footerImage = this.spriteLoader.load(2003);
                this.buttonNormal = this.spriteLoader.load(2448);
                this.buttonSelected = this.spriteLoader.load(2449);
                // computePower and updateFusionPreview run before drawing, which shows basePower,
                // feedStep and the target level. activePet must be non-null. battleSlots may hold
                // null entries, and those are skipped.
                this.computePower();
                this.updateFusionPreview();
                this.activePet.loadImages();
                for (int i = 0; i < this.battleSlots.length; i++) {
                    if (this.battleSlots[i] != null) {
                        this.battleSlots[i].loadImages();
                    }
                }
                break;
            case 5:
                // Stages 5, 8 and 13 only restart the frame counter.
                this.frameTick = 0;
                break;
            case 7:
                this.soundPlayer.beginClose();
                this.bannerImage2 = this.spriteLoader.load(2994);
                this.bannerSprite = this.spriteLoader.load(2000);
                this.dividerImage = this.spriteLoader.load(2204);
                this.feedLabel = this.spriteLoader.load(2205);
                this.confirmButton = this.spriteLoader.load(2185);
                this.attrButtonPressed = this.spriteLoader.load(2443);
                this.menuIconE = this.spriteLoader.load(3011);
                // contextPet, basePet and enemyList are optional here, but every element of a
                // non-null enemyList must be non-null.
                if (this.contextPet != null) {
                    this.contextPet.loadImages();
                }
                if (this.basePet != null) {
                    this.basePet.loadImages();
                }

                if (this.enemyList != null && this.enemyList.length > 0) {
                    for (int i = 0; i < this.enemyList.length; i++) {
                        this.enemyList[i].loadImages();
                    }
                }
                break;
            case 8:
            case 13:
                this.frameTick = 0;
                break;
            case 9:
                this.footerIcon = this.spriteLoader.load(2007);
                this.bannerImage2 = this.spriteLoader.load(2972);
                this.backSprite = this.spriteLoader.load(2995);
                this.leftIcon = this.spriteLoader.load(2261);
                this.imgMarkC = this.spriteLoader.load(2116);
                // expandState 0 loads team-card assets. Any other value loads the expanded set,
                // which uses ribbon 2999 in place of 2994.
                if (this.expandState == 0) {
                    for (int i = 0; i < this.gameData.slots.length; i++) {
                        if (this.gameData.slots[i] != null) {
                            this.gameData.slots[i].loadImages();
                        }
                    }

                    this.emptySlot = this.spriteLoader.load(2946);
                    this.ribbonImage = this.spriteLoader.load(2994);
                    this.backButton = this.spriteLoader.load(2187);
                    this.counterPanel = this.spriteLoader.load(2179);
                } else {
                    this.panelRenderer.load();
                    this.buttonFrame = this.spriteLoader.load(2199);
                    this.slotFrame = this.spriteLoader.load(2111);
                    this.ribbonImage = this.spriteLoader.load(2999);
                    this.captionImage = this.spriteLoader.load(2217);
                    this.tooltipImage = this.spriteLoader.load(2184);
                    this.circleImage = this.spriteLoader.load(3014);
                    this.pulseImage = this.spriteLoader.load(2225);
                    this.labelBackground = this.spriteLoader.load(2483);
                    this.buttonImage = this.spriteLoader.load(2224);
                    this.glowImage = this.pulseImage;
                    this.slotEffect = new AnimationPlayer(2227, 2226, 0);
                    this.fusionEffect = new AnimationPlayer(2229, 2228, 0);

                    this.avatarImage = this.spriteLoader.load(this.gameData.avatarId);
                    this.iconD = this.spriteLoader.load(2082);
                    // cardList is cleared before refilling, so repeated stage-9 loads don't
                    // duplicate groups. Each group's icon is reloaded from its iconId.
                    this.cardList.clear();
                    this.cardList.addAll(Arrays.asList(this.deckHost.createInstances()));
                    Iterator it = this.cardList.iterator();

                    while (it.hasNext()) {
                        ItemGroup group = (ItemGroup) it.next();
                        group.icon = this.spriteLoader.load(group.level);
                        // A slot's count is the masked quantity of its goods in the bag, masked 0
                        // where the bag has none.
                        group.count = group.checksum;
                    }

                    this.digitsImage = this.spriteLoader.load(2308);
                    this.highlightDigitsImage = this.spriteLoader.load(2304);
                }
        }

    }

    private void drawHud(javax.microedition.lcdui.h g) {
        this.gameData.draw(g);
        g.a(headerImage, 0, this.topY, 36);

        int titleW = javax.microedition.lcdui.c.V >> 2;
        int panelTop = this.topY;
        int panelH = this.screenHeight - this.getBarHeight() - panelTop;
        // The third panel argument plays the role of tabsTop in drawPanels. Here it is panelTop +
        // scale(145) + V / 2, and the ribbon below ends exactly on that line.
        int panelW = GameUtils.scale(145) + panelTop + (titleW << 1);
        this.panelRenderer.drawPanel(g, panelTop, panelH, panelW, true);
        this.panelRenderer.drawFrame(g, panelTop, panelH, panelW);

        g.a(this.titleImage5, this.screenWidth >> 1,
                GameUtils.scale(4) + panelTop, 17);

        this.drawSelectArrow(g, 0, panelTop - GameUtils.scale(2));

        int cardW = this.bannerSprite.b();
        // bannerSprite is a 13-row strip, and row 4 is drawn.
        int cardH = this.bannerSprite.c() / 13;
        GameUtils.drawRegion(g, this.bannerSprite,
                this.screenWidth - cardW >> 1, panelTop, 0, 4 * cardH, cardW, cardH);

        int petCardY = GameUtils.scale(34) + panelTop + titleW;
        this.drawItemRow(g, this.activePet, petCardY);

        int x = this.screenWidth - this.ribbonImage.b() >> 1;
        int flagY = panelW - this.ribbonImage.c();
        g.a(this.ribbonImage, x, flagY, 0);

        x = GameUtils.scale(12);
        flagY += GameUtils.scale(3);
        g.a(16705433);
        int numberImgW = this.counterImage.b();
        // counterImage has two rows: row 1 sits beside basePower and row 0 beside feedStep.
        int numberImgH = this.counterImage.c() >> 1;
        GameUtils.drawRegion(g, this.counterImage, x, flagY, 0, numberImgH, numberImgW, numberImgH);
        this.textRenderer.drawText(g, "" + this.basePower, x + numberImgW + GameUtils.scale(3), flagY);

        x = this.screenWidth >> 1;
        GameUtils.drawRegion(g, this.counterImage, x, flagY, 0, 0, numberImgW, numberImgH);
        this.textRenderer.drawText(g, "" + this.feedStep, x + numberImgW + GameUtils.scale(3), flagY);

        x = GameUtils.scale(18);
        flagY = GameUtils.scale(12) + panelW + titleW;
        int heroCardH = GameUtils.scale(73);
        int heroCardW = GameUtils.scale(67);

        // battleSlots is read as 2 rows of 4, at index row * 4 + col, so it needs at least 8
        // entries. A null slot shows only its frame. Columns step by scale(73) and rows by
        // scale(67).
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                HeroCard card = this.battleSlots[row * 4 + col];
                g.a(this.slotFrame, x, flagY, 0);
                if (card != null) {
                    card.drawBaseAndBadge(g, x, flagY);
                }
                x += heroCardH;
            }

            x = GameUtils.scale(18);
            flagY += heroCardW;
        }

        x = GameUtils.scalePrecise(15);
        flagY = this.screenHeight - this.getBarHeight() - GameUtils.scalePrecise(45);
        // Index 0 highlights the left button and index 1 the right, which is the reverse of the
        // layout-3 buttons in drawPanels.
        boolean highlighted = this.busy3 && this.state == 6;
        int bw = this.footerImage.b();
        // footerImage holds two label rows: row 0 for the left button, row 1 for the right.
        int bh = this.footerImage.c() >> 1;
        g.a(highlighted && this.selectedIndex4 == 0 ? this.buttonSelected : this.buttonNormal, x, flagY, 0);
        g.a(highlighted && this.selectedIndex4 == 1 ? this.buttonSelected : this.buttonNormal, this.screenWidth - x, flagY, 24);
        GameUtils.drawRegion(g, this.footerImage, x + (this.buttonNormal.b() - bw >> 1), flagY + GameUtils.scalePrecise(2), 0, 0, bw, bh);
        GameUtils.drawRegion(g, this.footerImage, this.screenWidth - x - this.buttonNormal.b() + GameUtils.scale(32), flagY + GameUtils.scalePrecise(2), 0, bh, bw, bh);
    }

   private void drawFloor(javax.microedition.lcdui.h g1) {
      int achelous2 = this.animFrame >> 1;
      javax.microedition.lcdui.j floorTile = this.floorTile;
      int floorY = screenHeight - this.floorTile.c();
      // Tiles overlap by 3 pixels so no seams show. Ceiling division follows: a width of 240 with
      // tileW 37 gives 6 tiles covering 222, so a 7th is added.
      int tileW = floorTile.b() - 3;
      int tileCount = (UiConstants.colorLight / tileW);
      if (tileW * tileCount < UiConstants.colorLight) {
         ++tileCount;
      }

      int i;
      for(i = 0; i < tileCount; ++i) {
         g1.a(floorTile, i * tileW, floorY, 0);
      }

      // black bars on both sides close in during the first frames
      if (achelous2 < 17) {
         // Each step lasts two frames. Up to step 9 each bar is at least half the screen wide, so
         // the screen stays fully black. After that each step narrows both bars by scaleSize(20),
         // and they are no longer drawn from step 17 on.
         i = (screenWidth >> 1) - GameUtils.scaleSize(20) * (achelous2 - 9);
         g1.a(0);
         g1.c(0, 0, i, screenHeight);
         g1.c(screenWidth - i, 0, i, screenHeight);
      }

   }

   private void handleFuseClick(int x, int y) {
      int panelY = this.topY + (javax.microedition.lcdui.c.V >> 1) + GameUtils.scaleForDevice(145);
      int dialogY;
      int i;
      if (this.state == 2) {
         if (this.inRect(x, y, 0, this.topY - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
            // Unmark the cards picked for the merge first, so they become selectable again after
            // the view resets.
            for(i = 0; i < 8; ++i) {
               if (this.battleSlots[i] != null) {
                  this.battleSlots[i].isDisabled = false;
                  this.battleSlots[i] = null;
               }
            }

            this.setState(2);
            this.evolving = false;
            this.extraActive = false;
            this.busy = false;
            // Side 1 is being left for side 0. Release the equipped list's images before loading
            // the owned list's, so both sets are never held at once.
            if (this.activeSide == 1) {
               for(i = 0; i < this.equipData.equippedList.size(); ++i) {
                  ((HeroCard)this.equipData.equippedList.get(i)).releaseBaseImages();
               }

               for(i = 0; i < this.equipData.ownedList.size(); ++i) {
                  ((HeroCard)this.equipData.ownedList.get(i)).loadBaseImages();
               }
            }

            // Reset the scroll and side before update2 rebuilds the list for side 0.
            this.scrollOffset = 0;
            this.activeSide = 0;
            this.update2();
         }
      } else {
         dialogY = this.topY + GameUtils.scaleForDevice(34) + (javax.microedition.lcdui.c.V >> 2);
         if (this.state == 3) {
            if (y >= dialogY && y <= dialogY + GameUtils.scaleForDevice(82)) {
               this.activeUnit = this.activePet;
               this.activeUnit.loadPortraitAndParts();
               this.animating = true;
            }
         } else if (this.state == 4) {
            dialogY = this.slotImage.b();
            i = this.slotImage.c();
            int cellW = GameUtils.scaleForDevice(73);
            int cellH = GameUtils.scaleForDevice(67);
            // This hit box sits on the slot at column colIndex and row pendingAction, each cell
            // being 73×67 device units.
            if (this.inRect(x, y, cellW - dialogY + cellW * this.colIndex, panelY + GameUtils.scaleForDevice(12) + (javax.microedition.lcdui.c.V >> 2) + this.pendingAction * cellH, dialogY, i)) {
               this.setState(2);
               this.evolving = true;
               this.extraActive = true;
               this.busy = false;
               this.update2();
            }
         } else if (this.state == 6) {
            dialogY = this.buttonNormal.b();
            i = this.buttonNormal.c();
            // selectedIndex4 0 is the left button and 1 the right. Both sit scaleSize(15) in from
            // the screen edge.
            if (this.inRect(x, y, this.selectedIndex4 == 0 ? GameUtils.scaleSize(15) : screenWidth - dialogY - GameUtils.scaleSize(15), screenHeight - this.getBarHeight() - GameUtils.scaleSize(45), dialogY, i)) {
               // levels are stored XOR-masked with HeroInfo.xorKey
               if ((this.activePet.level ^ HeroInfo.xorKey) >= (this.activePet.levelLimit ^ HeroInfo.xorKey)) {
                  this.messageBox.showMessage("该宠物已达到满级，无法合成");
               } else {
                  this.handleMerge(this.selectedIndex4);
               }
            }
         }
      }

   }

   private void drawFusePanel(javax.microedition.lcdui.h g1) {
      this.gameState.draw(g1);
      g1.a(this.headerImage, 0, this.topY, 36);
      int panelX = javax.microedition.lcdui.c.V >> 2;
      int dialogY = this.topY;
      int panelW = screenHeight - this.getBarHeight() - dialogY;
      int panelH = GameUtils.scaleForDevice(200) + dialogY + (panelX << 1);
      this.panelRenderer.drawFrameWithFlag(g1, dialogY, panelW, panelH, true);
      this.panelRenderer.drawFrameWithTitle(g1, dialogY, panelW, panelH);
      g1.a(this.titleImage5, screenWidth >> 1, GameUtils.scaleForDevice(4) + dialogY, 17);
      this.drawSelectArrow(g1, 0, dialogY - GameUtils.scaleForDevice(2));
      int bannerW = this.bannerSprite.b();
      // bannerSprite holds 13 frames stacked vertically, and frame 2 is drawn. barImage (20 rows)
      // and counterImage (2 rows) are sliced the same way.
      int bannerH = this.bannerSprite.c() / 13;
      GameUtils.drawImage(g1, this.bannerSprite, GameUtils.scaleSize(115), dialogY, 0, bannerH * 2, bannerW, bannerH);
      this.drawItemRow(g1, this.contextPet, GameUtils.scaleForDevice(34) + dialogY + panelX);
      this.drawItemRow(g1, this.basePet, GameUtils.scaleForDevice(13) + panelH + panelX);
      int bannerX = screenWidth - this.bannerImage2.b() >> 1;
      int bannerY = panelH - GameUtils.scaleForDevice(86);
      g1.a(this.bannerImage2, bannerX, bannerY, 0);
      int counterX = GameUtils.scaleForDevice(20);
      int counterY = bannerY + GameUtils.scaleForDevice(3);
      g1.a(16702597);
      int counterW = this.counterImage.b();
      int counterH = this.counterImage.c() >> 1;
      GameUtils.drawImage(g1, this.counterImage, counterX, counterY, 0, 0, counterW, counterH);
      TextRenderer.drawText(g1, "" + this.bonusCount, counterX + counterW + GameUtils.scaleForDevice(3), counterY);
      int labelW = this.barImage.b();
      int labelH = this.barImage.c() / 20;
      int buttonX = GameUtils.scaleForDevice(15);
      int buttonY = screenHeight - GameUtils.scaleForDevice(85);
      // The left button shows only when there is no bonus and limit is positive, which is the
      // number of crystals needed to top up materials.
      if (!this.hasBonus && this.limit > 0) {
         boolean pressed = this.busy3 && this.state == 6 && this.selectedIndex4 == 0;
         g1.a(pressed ? this.iconBow : this.buttonB, buttonX, buttonY, 0);
         GameUtils.drawImage(g1, this.barImage, buttonX + (this.buttonB.b() - labelW >> 1), buttonY + GameUtils.scaleForDevice(2), 0, labelH * 4, labelW, labelH);
      }

      boolean pressed = this.busy3 && this.state == 6 && this.selectedIndex4 == 1;
      int rightX = screenWidth - buttonX - this.buttonC.b();
      g1.a(pressed ? this.iconShield : this.buttonC, rightX, buttonY, 0);
      GameUtils.drawImage(g1, this.barImage, rightX + (this.buttonC.b() - labelW >> 1), buttonY + GameUtils.scaleForDevice(2), 0, labelH * 5, labelW, labelH);
      this.slotImage.b();
      int slotH = this.slotImage.c();
      int slotX = GameUtils.scaleForDevice(18);
      int slotGap = GameUtils.scaleForDevice(73);
      int crtY = panelH - slotH + GameUtils.scaleForDevice(2);

      // All four material slots are always drawn. Only the first enemyList.length get an icon and
      // an "available/required" count.
      for(int i = 0; i < 4; ++i) {
         g1.a(this.slotImage, slotX, crtY, 0);
         if (i < this.enemyList.length) {
            this.drawPetIcon(g1, this.enemyList[i], slotX, crtY);
            StringBuilder sb = new StringBuilder();
            sb.append(this.availableCounts[i]).append("/").append(this.requiredCounts[i]);
            this.textRenderer.drawOutlinedText(g1, sb.toString(), slotX + GameUtils.scaleForDevice(5), crtY + GameUtils.scaleForDevice(38), 16777215, 0);
         }

         slotX += slotGap;
      }

   }

   private void handleEvolveClick(int x, int y) {
      int dialogY = this.topY + (javax.microedition.lcdui.c.V >> 1) + GameUtils.scaleForDevice(200);
      int i;
      if (this.state == 2) {
         if (this.inRect(x, y, 0, this.topY - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
            this.basePet.releaseBaseImages();
            this.basePet = null;
            this.contextPet.releaseBaseImages();
            this.contextPet = null;

            // Release images before dropping the references. After the nulls, those images can no
            // longer be reached for release.
            for(i = 0; i < this.enemyList.length; ++i) {
               this.enemyList[i].releaseBaseImages();
            }

            this.enemyList = null;
            this.setState(2);
            List list = this.activeSide == 0 ? this.equipData.ownedList : this.equipData.equippedList;
            // Rebuild only if the shown list is not already the one for the current side.
            if (this.entries != list) {
               this.update2();
            }
         }
      } else if (this.state == 3) {
         int btnY;
         // selectedIndex4 chooses the upper row (contextPet) or the lower row (basePet) for the
         // detail view.
         if (this.selectedIndex4 == 0) {
            btnY = this.topY + GameUtils.scaleForDevice(34) + (javax.microedition.lcdui.c.V >> 2);
            if (y >= btnY && y <= btnY + GameUtils.scaleForDevice(82)) {
               this.activeUnit = this.contextPet;
               this.activeUnit.loadPortraitAndParts();
               this.animating = true;
            }
         } else {
            btnY = dialogY + GameUtils.scaleForDevice(13) + (javax.microedition.lcdui.c.V >> 2);
            if (y >= btnY && y <= btnY + GameUtils.scaleForDevice(82)) {
               this.activeUnit = this.basePet;
               this.activeUnit.loadPortraitAndParts();
               this.animating = true;
            }
         }
      } else {
         int btnY;
         int btnW;
         int h;
         evolve: {
            if (this.state == 6) {
               btnY = this.selectedIndex4 == 0 ? this.buttonB.b() : this.buttonC.b();
               btnW = this.buttonC.c();
               if (this.inRect(x, y, this.selectedIndex4 == 0 ? GameUtils.scaleForDevice(15) : screenWidth - GameUtils.scaleForDevice(15) - btnY, screenHeight - GameUtils.scaleForDevice(85), btnY, btnW)) {
                  boolean flag = this.selectedIndex4 == 0;
                  // Checks run in this order: level at cap, crystals covering bonusCount,
                  // materials (right button only), then capacity. The message shows the masked
                  // limit plus one as the level required.
                  if ((this.contextPet.level ^ HeroInfo.xorKey) < (this.contextPet.levelLimit ^ HeroInfo.xorKey)) {
                     StringBuilder sb = new StringBuilder();
                     sb.append("等级未达到满级{").append((this.contextPet.levelLimit ^ HeroInfo.xorKey) + 1).append("级}，无法进化");
                     this.messageBox.showMessage(sb.toString());
                  } else if ((this.gameState.statusB ^ HeroInfo.xorKey) < this.bonusCount) {
                     this.messageBox.showCrystalShortage();
                  } else {
                     if (!flag) {
                        // Owning too few materials (slotCounts) and having enough that are not
                        // deployed or locked (availableCounts) are reported apart. The loop stops
                        // at the first material that falls short.
                        for(h = 0; h < this.enemyList.length; ++h) {
                           if (this.slotCounts[h] < this.requiredCounts[h]) {
                              this.messageBox.showMessage("材料不足，无法进化");
                              // The labelled break leaves only the state-6 branch. No message
                              // beyond this one is shown.
                              break evolve;
                           }

                           if (this.availableCounts[h] < this.requiredCounts[h]) {
                              this.messageBox.showMessage("有材料宠处于上阵或锁定状态，无法进化");
                              break evolve;
                           }
                        }
                     }

                     if (this.gameState.isOverCapacity()) {
                        this.messageBox.showMessage("玩家战力超过上限，不能执行进化操作，请重新配置上阵宠物");
                     } else {
                        StringBuilder sb;
                        if (flag) {
                           sb = new StringBuilder();
                           if (this.limit == 0) {
                              sb.append("材料充足，无需补充材料，是否立刻进行进化？");
                           } else {
                              sb.append("补充材料进化，需要{").append(this.limit).append("}个晶魂，是否确定进化？");
                           }

                           this.messageBox.showConfirm(sb.toString());
                           // 3 marks this prompt so the confirm reply is taken as "evolve with
                           // top-up".
                           this.phase = 3;
                        } else if (this.hasBonus) {
                           // With more candidates than bonus allows, the player picks from a list
                           // in state 10. Otherwise the first candidate is used directly, so
                           // activeUnits must not be empty here.
                           if (this.activeUnits.size() > this.bonus) {
                              this.setState(10);
                              this.busy = false;
                              this.entryList.clear();
                              this.buildItemList(this.activeUnits, this.activeUnits.size());
                              this.actionWidget.scrollOffset = 0;
                           } else {
                              HeroCard first = (HeroCard)this.activeUnits.get(0);
                              this.entryList.clear();
                              this.entryList.add(first);
                              this.setFinished();
                           }
                        } else {
                           this.setFinished();
                        }
                     }
                  }
               }
            }
         }

         if (this.state == 4) {
            btnY = this.slotImage.b();
            btnW = this.slotImage.c();
            h = GameUtils.scaleForDevice(73);
            // Uses the same 18 + 73·index column spacing as the material slots in drawFusePanel.
            if (this.inRect(x, y, h * this.selectedIndex4 + GameUtils.scaleForDevice(18), dialogY - btnW, btnY, btnW)) {
               this.activeUnit = this.enemyList[this.selectedIndex4];
               this.activeUnit.loadPortraitAndParts();
               this.animating = true;
            }
         }
      }

   }

   private void drawUpgradeDialog(javax.microedition.lcdui.h g1) {
      int dialogW = PetBagPanel.panelWidth;
      int dialogH = GameUtils.scaleForDevice(220);
      int dialogY = screenHeight - dialogH >> 1;
      int dialogX = screenWidth - dialogW >> 1;
      this.messageBox.drawPanelCentered(g1, dialogY, dialogW, dialogH, true);
      // The close button, titles and attribute text are hidden while a prompt or notice covers the
      // dialog.
      if (!this.messageBox.isShowing() && !this.messageBox.textActive) {
         int closeX = (screenWidth + dialogW >> 1) - GameUtils.scaleForDevice(8);
         int closeY = dialogY + GameUtils.scaleForDevice(8);
         g1.a(this.busy3 && this.state == 10 ? this.attrButtonPressed : this.confirmButton, closeX, closeY, 3);
         int titleW = this.dividerImage.b();
         int titleH = this.dividerImage.c();
         int titleY = dialogY + GameUtils.scaleForDevice(3);
         // The divider is split in half, and each half is placed a quarter of the spare width in
         // from its side of the dialog.
         int titleGap = dialogW - titleW >> 2;
         int halfW = titleW >> 1;
         GameUtils.drawImage(g1, this.dividerImage, dialogX + titleGap, titleY, 0, 0, halfW, titleH);
         GameUtils.drawImage(g1, this.dividerImage, dialogX + dialogW - titleGap - halfW, titleY, halfW, 0, halfW, titleH);
         int labelY = titleY + (GameUtils.scaleForDevice(5) + titleH);
         int labelW = this.feedLabel.b();
         int labelH = this.feedLabel.c();
         int labelGap = (dialogW >> 1) - labelW >> 1;
         // feedLabel stacks two labels vertically. The top half goes on the left and the bottom
         // half on the right.
         GameUtils.drawImage(g1, this.feedLabel, dialogX + labelGap, labelY, 0, 0, labelW, labelH >> 1);
         GameUtils.drawImage(g1, this.feedLabel, dialogW + dialogX - labelGap - labelW, labelY, 0, labelH >> 1, labelW, labelH >> 1);
         int iconY = (dialogH >> 1) + dialogY + GameUtils.scaleForDevice(4);
         g1.a(this.menuIconE, screenWidth >> 1, iconY, 33);
         int textY = GameUtils.scaleForDevice(8) + iconY;
         String allLabel = ATTR_LABELS[0] + "升级时" + ATTR_ABBR[0] + "属性有增幅";
         // All rows start at the x that centres the first full line, and the descriptive text
         // starts after the first label's width, so the rows align as a column.
         int textX = screenWidth - TextRenderer.measureWidth(g1, allLabel) >> 1;
         int labelW1 = TextRenderer.measureWidth(g1, ATTR_LABELS[0]);

         for(int i = 0; i < ATTR_ABBR.length; ++i) {
            g1.a(11214336);
            TextRenderer.drawText(g1, ATTR_LABELS[i], textX, textY);
            g1.a(5910061);
            TextRenderer.drawText(g1, "升级时" + ATTR_ABBR[i] + "属性有增幅", textX + labelW1, textY);
            textY += GameUtils.scaleForDevice(20);
         }
      }

   }

   private int findTouchedSlot(int musicY, int musicX) {
      int dialogX = GameUtils.scaleForDevice(35);
      int dialogY = MessageBox.bgImage.c() + GameUtils.scaleForDevice(55);
      int slotW = this.slotImage.b();
      int slotH = this.slotImage.c();
      // The main slot is tested first and returns 0. Grid slots return 1–6, and -1 means no slot
      // was hit.
      if (this.inRect(musicY, musicX, dialogX, dialogY, slotW, slotH)) {
         return 0;
      } else {
         int btnStartX = GameUtils.scaleForDevice(20);
         int btnStartY = GameUtils.scaleForDevice(180) + (javax.microedition.lcdui.c.V >> 1);
         int slotGap = GameUtils.scaleForDevice(80);
         int rowGap = GameUtils.scaleForDevice(87);

         for(int colIndex = 0; colIndex < 2; ++colIndex) {
            for(int rowIndex = 0; rowIndex < 3; ++rowIndex) {
               // Column 0 is the right-hand column, so indices 1–3 run down the right side and 4–6
               // down the left.
               int btnX = btnStartX + (1 - colIndex) * slotGap;
               int btnY = btnStartY + rowGap * rowIndex;
               if (this.inRect(musicY, musicX, btnX, btnY, slotW, slotH)) {
                  return colIndex * 3 + rowIndex + 1;
               }
            }
         }

         return -1;
      }
   }

    private void resetSection(int section) {
        // Release the section's cached images and drop the references.
        switch (section) {
            case 1:
                // Section 1 needs gameData.target to be non-null.
                gameData.target.unloadFrames();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.dialogImage2 = this.frameA = this.energyIcon = null;
                return;
            case 13:
                // Section 13 runs releaseImages() and then falls through into the shared release
                // for sections 2, 10 and 11, so adding a break or return here would skip the card
                // and image release below.
                this.releaseImages();
            case 2:
            case 10:
            case 11:
                // Section 10 releases the cards in activeUnits; sections 2, 11 and 13 release the
                // side picked by activeSide instead.
                if (section == 10) {
                    Iterator iter = this.activeUnits.iterator();
                    while (iter.hasNext()) {
                        HeroCard card = (HeroCard) iter.next();
                        card.releaseBaseImages();
                    }
                } else {
                    // activeSide 0 selects equipData.listA; any other value selects listB.
                    Iterator iter = (this.activeSide == 0 ? this.equipData.listA : this.equipData.listB).iterator();
                    while (iter.hasNext()) {
                        HeroCard card = (HeroCard) iter.next();
                        card.releaseBaseImages();
                    }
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

                this.listBar = this.listIconK = this.imgSelected = null;
                this.imgMarkA = this.imgMarkB = this.imgMarkC = this.cancelButton = this.barImage2 = this.checkImage = null;
                this.imgCancel = this.imgLocked = this.actionButton = this.listIconM = null;
                return;
            case 5:
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();

                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.barImage = null;
                this.pillImage = this.bannerSprite = this.bannerImage2 = this.buttonNormal = this.buttonSelected = null;

                // Section 5 needs activePet to be non-null here, otherwise this call throws.
                this.activePet.unloadParts();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.markerA = this.bannerImage = this.markerB = this.markerB = null;
                if (this.fxOrbit != null) {
                    this.fxOrbit = null;
                }
                if (this.fxSpark != null) {
                    this.fxSpark = null;
                }
                if (this.fxBurst != null) {
                    this.fxBurst = null;
                }
                if (this.fxShield != null) {
                    this.fxShield = null;
                }
                if (this.fxCharge != null) {
                    this.fxCharge = null;
                }
                if (this.fxStar != null) {
                    this.fxStar = null;
                }
                if (this.fxHalo != null) {
                    this.fxHalo = null;
                }
                if (this.fxSlash != null) {
                    this.fxSlash = null;
                }
                if (this.fxRibbon != null) {
                    this.fxRibbon = null;
                }
                if (this.fxGlow != null) {
                    this.fxGlow = null;
                }
                if (this.fxPulse != null) {
                    this.fxPulse = null;
                }
                if (this.fxSpiral != null) {
                    this.fxSpiral = null;
                }
                if (this.fxCrest != null) {
                    this.fxCrest = null;
                }
                return;
            case 8:
                soundPlayer.beginClose();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.bannerSprite = this.dividerImage = this.feedLabel = this.confirmButton = null;
                this.attrButtonPressed = this.bannerImage2 = this.menuIconE = null;
                this.releaseImages();
                return;
            case 9:
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();

                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.footerIcon = this.bannerImage2 = this.imgMarkC = this.backSprite =
                        this.leftIcon = this.bannerImage3 = null;

                // The team slot images are loaded on entering mode 9 and stay loaded while the
                // expanded tab is open, so they are always dropped; a non-zero expandState also
                // drops the expanded tab's icon, effect and card-list resources.
                for (int i = 0; i < gameData.slots.length; i++) {
                    // Empty team slots are null and are skipped.
                    if (gameData.slots[i] != null)
                        gameData.slots[i].releaseBaseImages();
                }

                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                ResourceDownloader.prepare();
                this.emptySlot = this.backButton = this.counterPanel = null;
                if (expandState != 0) {
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.iconC = this.iconD = this.buttonFrame = this.iconF = this.coinIcon = this.iconH = null;

                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.circleImage = this.iconI = this.infoB = null;

                    if (this.slotEffect != null) {
                        this.slotEffect = null;
                    }
                    if (this.fusionEffect != null) {
                        this.fusionEffect = null;
                    }

                    Iterator iter = this.cardList.iterator();
                    while (iter.hasNext()) {
                        ItemGroup group = (ItemGroup) iter.next();
                        ResourceDownloader.prepare();
                        group.icon = null;
                    }
                    // The list is emptied after each group's image reference is dropped, so
                    // whatever repopulates cardList starts from an empty list.
                    this.cardList.clear();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.effectImageA = null;
                    this.effectImageB = null;
                }
                return;
            // Any other section number releases nothing.
            default:
        }
    }

    /**
     * Draws the current hero at the top, the team grid, the stamina and counter panels, the
     * progress bar and the bonus values.
     */
    private void drawHud2(h g) {
        int topY = MessageBox.bgImage.getHeight();
        int i2 = GameUtils.scaleForDevice(10);
        int curX = GameUtils.scaleForDevice(35);
        int curY = topY + GameUtils.scaleForDevice(55);
        g.drawImage(this.frameSprite, curX - GameUtils.scaleForDevice(16), curY - GameUtils.scaleForDevice(5), 0);
        // A unit is not drawn in its own slot while it is the current selection; slot 0 is the
        // current hero.
        if (!this.hasSelection || this.selectedIndex4 != 0) {
            // The highlighted unit is shifted down and right by i2 (10 before device scaling) on
            // both axes.
            if (this.flagA && this.highlightSlot == 0) {
                curX += i2;
                curY += i2;
            }
            gameData.target.drawBaseAndBadge(g, curX, curY);
            // Levels are stored XORed with HeroInfo.xorKey and shown one higher than the stored
            // value, so a stored 0 reads "Lv.1".
            this.textRenderer.drawOutlinedText(g,
                    "Lv." + ((gameData.target.level ^ HeroInfo.xorKey) + 1),
                    curX + GameUtils.scaleForDevice(6), GameUtils.scaleForDevice(40) + curY, 16310899, 0);
        }
        int stepY = GameUtils.scaleForDevice(20);
        int teamY = GameUtils.scaleForDevice(180) + (javax.microedition.lcdui.c.V >> 1);
        int slotWidth = GameUtils.scaleForDevice(80);
        int s2 = GameUtils.scaleForDevice(87);
        // The grid holds slot indices 1 to 6: col * 3 + row + 1, so col 0 covers 1 to 3 and col 1
        // covers 4 to 6.
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 3; row++) {
                int slotIndex = col * 3 + row + 1;
                // Column 0 sits one slotWidth to the right of column 1; before scaling col 0 gives
                // x = 20 + 80 = 100 and col 1 gives x = 20.
                int curX2 = stepY + (1 - col) * slotWidth;
                int curY2 = s2 * row + teamY;
                // Slot 6 is always drawn with the empty-slot image and never shows a card, even if
                // gameData.slots[6] is set.
                if (slotIndex == 6) {
                    g.drawImage(this.emptySlot, curX2, curY2, 0);
                } else {
                    g.drawImage(this.slotImage, curX2, curY2, 0);
                    // gameData.slots may be null here, in which case only the empty frames are
                    // drawn.
                    if (gameData.slots != null && gameData.slots[slotIndex] != null) {
                        if (!this.hasSelection || this.selectedIndex4 != slotIndex) {
                            if (this.flagA && this.highlightSlot == slotIndex) {
                                curX2 += i2;
                                curY2 += i2;
                            }
                            HeroCard card = gameData.slots[slotIndex];
                            card.drawBaseAndBadge(g, curX2, curY2);
                            this.textRenderer.drawOutlinedText(g,
                                    "Lv." + ((card.level ^ HeroInfo.xorKey) + 1), curX2 + GameUtils.scaleForDevice(6),
                                    GameUtils.scaleForDevice(40) + curY2, 16310899, 0);
                        }
                    }
                }
            }
        }

        int tpX = GameUtils.scaleForDevice(150);
        int tpY = GameUtils.scaleForDevice(80);
        int an = this.barImage3.getWidth();
        // barImage3 is treated as nine frames of equal height stacked vertically; each draw below
        // picks one frame by its row offset.
        int ae = this.barImage3.getHeight() / 9;
        int padX = GameUtils.scaleForDevice(5);
        int padY = GameUtils.scaleForDevice(5);
        // The stamina panel is hidden only while tutorial 5 is at step 7 or 8; in
        // every other case it is drawn.
        if (!playerState.isTypeActive(5) || playerState.stepIndex != 7 && playerState.stepIndex != 8) {
            g.setColor(16703903);
            g.drawImage(this.staminaPanel, tpX, tpY, 0);
            // Frame 0 of barImage3 is drawn as the stamina icon, and the text starts right after
            // the icon's width.
            GameUtils.drawImage(g, this.barImage3, tpX + padX, tpY + padY, 0, 0, an, ae);
            // Both stamina values are stored XORed with HeroInfo.xorKey and are decoded for
            // display.
            TextRenderer.drawText(g,
                    (gameData.curStamina ^ HeroInfo.xorKey) + "/" + (gameData.maxStamina ^ HeroInfo.xorKey),
                    tpX + padX + an, tpY + padY + GameUtils.scaleForDevice(1));
        }
        int bX = GameUtils.scaleForDevice(114);
        int bY = tpY + GameUtils.scaleForDevice(32);
        int bx2 = GameUtils.scaleForDevice(8);
        int by2 = GameUtils.scaleForDevice(8);
        g.drawImage(this.counterPanel, bX, bY, 0);
        // Frame 8 (offset ae * 8) of barImage3 is drawn as the counter icon.
        GameUtils.drawImage(g, this.barImage3, bX + bx2, bY + by2, 0, ae * 8, an, ae);
        // bossId is stored XORed with HeroInfo.xorKey and shown decoded as a plain number.
        TextRenderer.drawText(g, (gameData.bossId ^ HeroInfo.xorKey) + "", bX + bx2 + an,
                bY + by2 + GameUtils.scaleForDevice(3));
        int expX = GameUtils.scaleForDevice(192);
        int expY = bY + GameUtils.scaleForDevice(6);
        int expW = GameUtils.scaleForDevice(110);
        // The bar's fill comes from gameData.expCurrent against gameData.expNeeded.
        this.drawBar(g, this.footerIcon, expX, expY, expW, gameData.expCurrent, gameData.expNeeded);
        // The bonus values line up with the top of the team grid by sharing teamY.
        this.drawBonusValues(g, GameUtils.scaleForDevice(168), teamY);
    }

   /**
    * Computes grid and list geometry from the slot image size and clears the selected flag on
    * every card in both lists.
    */
   private void layoutGrid() {
      prepare();
      topY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + headerImage.c();
      panelHeight = screenHeight - bottomBarHeight() - topY;
      int slotWidth = slotImage.b();
      int slotHeight = slotImage.c();
      int spacingX = GameUtils.scale(10);
      int spacingY = GameUtils.scale(10);
      int areaWidth = screenWidth - scaleX(7);
      int top = GameUtils.scale(68);
      int gridHeight = screenHeight - bottomBarHeight() - top - GameUtils.scale(8);
      // With a 300-wide area, 50-wide slots and spacing 10, this gives 5 columns and a cell width
      // of (300 - 250) / 6 + 50 = 58. gridX is then (300 - 232 - 50) >> 1 = 9, because the shift
      // halves the whole difference.
      gridCols = areaWidth / (spacingX + slotWidth);
      gridRows = gridHeight / (slotHeight + spacingY);
      cellWidth = (areaWidth - gridCols * slotWidth) / (gridCols + 1) + slotWidth;
      cellHeight = (gridHeight - gridRows * slotHeight) / (gridRows + 1) + slotHeight;
      gridX = areaWidth - cellWidth * (gridCols - 1) - slotWidth >> 1;
      gridTop = top;
      gridBottom = gridHeight;
      int listTopY = GameUtils.scale(20) + top;
      int listHeight = gridHeight - GameUtils.scale(20);
      listRows = listHeight / (slotHeight + spacingY);
      listTop = listTopY;
      listBottom = listHeight;
      Iterator iterator = equipData.cards.iterator();
      while (iterator.hasNext()) {
         ((HeroCard) iterator.next()).isDisabled = false;
      }
      Iterator extraIterator = equipData.extraCards.iterator();
      while (extraIterator.hasNext()) {
         ((HeroCard) extraIterator.next()).isDisabled = false;
      }
   }

   /**
    * Action 0 picks feed cards automatically; any other action checks the picked feed cards, gold
    * and power, then sends the fuse request.
    */
   private void handleMerge(int action) {
      int index = 0;
      if (action == 0) {
         ExtraItemManager manager = this.equipData;
         HeroCard target = this.activePet;
         HeroCard[] candidates = new HeroCard[manager.cards.size()];
         int size = manager.cards.size();
         int count = 0;
         for (int i = 0; i < size; i++) {
            HeroCard card = (HeroCard) manager.cards.get(i);
            // The active pet and cards that are in formation, locked or above four stars are never
            // feed candidates.
            if (card != target && !card.grouped && !card.isElite && card.starCount <= 4) {
               // Cards of grade 12 or lower, like excluded cards, get sort key 0 and are never
               // offered as feed.
               if (card.gradeValue <= 12) {
                  card.sortOrder = 0;
               } else {
                  // sort key built from element match, stars and grade
                  card.sortOrder = (target.colorIndex == card.colorIndex ? 0 : 1) << 16 | card.starCount << 8 | card.gradeValue;
                  candidates[count] = card;
                  count++;
               }
            } else {
               card.sortOrder = 0;
            }
         }
         HeroCard[] matches;
         if (count == 0) {
            matches = null;
         } else {
            // Only the first count entries are sorted, because the rest of candidates stays null
            // and the sort cannot compare null entries.
            Arrays.sort(candidates, 0, count);
            matches = new HeroCard[count];
            System.arraycopy(candidates, 0, matches, 0, count);
         }
         if (matches != null && matches.length != 0) {
            // Old feed cards are deselected before the array is replaced, so none stays marked.
            for (int i = 0; i < 8; i++) {
               if (battleSlots[i] != null) {
                  battleSlots[i].isDisabled = false;
                  battleSlots[i].onDeselect();
               }
            }
            battleSlots = new HeroCard[8];
            // At most eight feed cards are taken, so eleven matches fill all eight slots.
            feedCount = matches.length > 8 ? 8 : matches.length;
            System.arraycopy(matches, 0, battleSlots, 0, feedCount);
            for (; index < feedCount; index++) {
               if (battleSlots[index] != null) {
                  battleSlots[index].isDisabled = true;
                  battleSlots[index].onSelect();
               }
            }
            updateFusionPreview();
            computePower();
         } else {
            messageBox.showTip("未找到匹配宠物");
         }
      } else if (feedCount == 0) {
         messageBox.showTip("请选择祭祀宠");
      } else if ((playerInfo.statusA ^ HeroInfo.xorKey) < fusionCost) {
         messageBox.showGoldShortage();
      } else {
         // When player power is over the limit, merging is refused with an alert.
         if (!playerInfo.isOverCapacity()) {
            // Any feed card of three stars or more asks for confirmation first. phase
            // records which action the confirmation belongs to, and no request is sent here.
            for (; index < battleSlots.length; index++) {
               HeroCard card = battleSlots[index];
               if (card != null && card.starCount >= 3) {
                  messageBox.showConfirm("祭祀宠中有三星或三星以上的宠物，是否确认合成？");
                  phase = 2;
                  return;
               }
            }
            sendFuseRequest();
            return;
         }
         messageBox.showMessage("玩家战力超过上限，不能进行合成操作，请重新配置上阵宠物");
      }
   }

   /**
    * Each card's id is paired with the other slot's index, which swaps the two slots. An empty
    * slot is sent as id 0.
    */
   private void prepareSwap(int from, int to) {
      pendingCount = 2;
      HeroCard first = playerInfo.slots[from];
      cardCounts[0] = to;
      cardIds[0] = first == null ? 0 : first.typeId;
      HeroCard second = playerInfo.slots[to];
      cardCounts[1] = from;
      cardIds[1] = second != null ? second.typeId : 0;
      sendBatchUpdate();
   }

   private void drawContent(javax.microedition.lcdui.h g) {
      int offset = javax.microedition.lcdui.c.V / 3;
      int circleY = GameUtils.scale(326) + offset;
      if (!upgradeAnimating || upgradePhase != 0) {
         g.a(circleImage, screenWidth >> 1, circleY, 33);
         if (!showCaption) {
            int alpha;
            // Pulse runs a 60-tick cycle, fading in over 30 ticks and out over 30. Ticks 15 and 45
            // both give alpha 127. It advances only while no caption is shown.
            if (pulseTimer <= 30) {
               alpha = pulseTimer * 255 / 30;
            } else {
               alpha = (60 - pulseTimer) * 255 / 30;
            }
            if (alpha != 0) {
               g.a(pulseImage, 0, pulseImage.b(), pulseImage.c(), screenWidth >> 1, circleY, 3, alpha);
            }
            pulseTimer++;
            if (pulseTimer >= 60) {
               pulseTimer = 0;
            }
         }
      }
      int sideMargin = GameUtils.scale(16);
      int slotsTop = GameUtils.scale(68) + offset;
      int slotSpacing = GameUtils.scale(70);
      int slotY = slotsTop;
      int slotX = sideMargin;
      // four slots in the left column, the rest in the right one
      for (int i = 0; i < 7; i++) {
         drawTreasureIcon(g, (ItemGroup) cardList.get(i), slotX, slotY);
         if (i == 3) {
            slotX = screenWidth - sideMargin - slotImage.b();
            slotY = slotsTop;
         } else {
            slotY += slotSpacing;
         }
      }
      int panelTop = screenHeight - bottomBarHeight() - GameUtils.scale(90) - offset;
      int textX = GameUtils.scale(13);
      int levelY = GameUtils.scale(54) + panelTop;
      int lineHeight = GameUtils.scale(26);
      int barX = textX + GameUtils.scale(148);
      int barY = levelY - GameUtils.scale(3);
      int barWidth = GameUtils.scale(146);
      // stored values are XOR-masked with HeroInfo.xorKey
      int level = playerInfo.formationLevel ^ HeroInfo.xorKey;
      int maxLevel = playerInfo.maxFormationLevel ^ HeroInfo.xorKey;
      String levelText = "修为等级:" + (level < maxLevel ? "Lv." + level : "MAX");
      g.a(16776631);
      TextRenderer.drawText(g, levelText, textX, levelY);
      if (level < maxLevel) {
         // The shown cap is the player level plus one, but never more than the max formation
         // level.
         String capText = (playerInfo.level ^ HeroInfo.xorKey) + 1 <= maxLevel
               ? "/" + ((playerInfo.level ^ HeroInfo.xorKey) + 1) : "/" + maxLevel;
         g.a(16741666);
         TextRenderer.drawText(g, capText, TextRenderer.measureWidth(g, levelText) + textX, levelY);
      }
      int infoY = levelY - lineHeight;
      g.a(16776631);
      String costText;
      if (level < maxLevel) {
         TextRenderer.drawText(g, "拥有金币：" + (playerInfo.statusA ^ HeroInfo.xorKey), textX, infoY);
         infoY -= lineHeight;
         if ((playerInfo.freeTimes ^ HeroInfo.xorKey) > 0) {
            costText = "今日免费次数：" + (playerInfo.freeTimes ^ HeroInfo.xorKey);
         } else {
            costText = "消耗金币：" + (playerInfo.upgradeCost ^ HeroInfo.xorKey);
         }
      } else {
         costText = "阵型已达到满级";
      }
      int labelX = GameUtils.scale(8);
      g.a(labelBackground, labelX, infoY, 0);
      int labelWidth = labelBackground.b();
      // The shift binds looser than the minus, so the text starts half the spare label width in.
      TextRenderer.drawText(g, costText, labelX + (labelWidth - TextRenderer.measureWidth(g, costText) >> 1),
            infoY + GameUtils.scale(1));
      boolean pressed;
      // While pressed, the button drops two scaled pixels and draws the lower half of buttonImage.
      // The image holds two frames stacked vertically.
      if (touchActive && state == 6 && selectedOption == 0) {
         pressed = true;
      } else {
         pressed = false;
      }
      int buttonX = GameUtils.scale(240);
      int buttonY = panelTop - GameUtils.scale(18);
      if (pressed) {
         buttonY += GameUtils.scale(2);
      }
      g.a(buttonFrame, buttonX, buttonY, 0);
      int buttonWidth = buttonImage.b();
      int frameHeight = buttonImage.c() >> 1;
      GameUtils.drawRegion(g, buttonImage, buttonX + (buttonFrame.b() - buttonWidth >> 1), buttonY + GameUtils.scale(15), 0,
            frameHeight * (pressed ? 1 : 0), buttonWidth, frameHeight);
      int currentExp = playerInfo.formationExp;
      // While the level-up plays, the bar is drawn full instead of showing the new, lower exp.
      int shownExp = numberAnimating && lastLevel != level || upgradeAnimating && upgradePhase == 0
            ? playerInfo.formationExpMax : currentExp;
      drawBar(g, footerIcon, barX, barY, barWidth, shownExp, playerInfo.formationExpMax);
      if (showSlotInfo) {
         boolean leftColumn = eventIndex < 4;
         int row = eventIndex % 4;
         int tipX;
         if (leftColumn) {
            tipX = GameUtils.scale(30) + sideMargin;
         } else {
            tipX = screenWidth - sideMargin - GameUtils.scale(30) - tooltipImage.b();
         }
         int tipY = row * slotSpacing + slotsTop + GameUtils.scale(30);
         g.a(tooltipImage, tipX, tipY, 0);
         int textWidth = GameUtils.scale(130);
         int tipTextX = tipX + (tooltipImage.b() - textWidth >> 1);
         int tipTextY = tipY + GameUtils.scale(10);
         String tipText = currentItem.name + "：|" + currentItem.description;
         g.a(TextRenderer.fontSmall);
         g.a(14411946);
         g.e(tipTextX, tipTextY, textWidth, screenHeight);
         TextRenderer.drawWrappedDefault(g, tipText, tipTextX, tipTextY);
         g.b();
         g.a(TextRenderer.fontMedium);
      }
      if (numberAnimating) {
         javax.microedition.lcdui.j digits;
         if (highlighted) {
            digits = highlightDigitsImage;
         } else {
            digits = digitsImage;
         }
         // The digit strip holds ten glyphs of equal width side by side.
         int digitWidth = digits.b() / 10;
         int digitSpacing = GameUtils.scale(-4);
         // Digits are centered on the bar. n digits take n * (width + spacing) - spacing, because
         // there is no gap after the last digit.
         int digitsX = barX + (barWidth - (GameUtils.digitCount(gainedValue) * (digitWidth + digitSpacing) - digitSpacing) >> 1);
         int[] rise = {-13, -10, -7, -8, -9, -12, -15, -19, -22, -24, -25};
         int frame = this.effectFrame;
         // effectFrame indexes both rise and this table, and the animation stops once it reaches
         // rise.length, so this table must be at least as long as rise.
         float alpha = (new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.7F, 0.7F, 0.3F, 0.3F})[frame];
         PanelRenderer.drawNumberAlpha(g, digits, gainedValue, digitsX, barY + GameUtils.scale(rise[this.effectFrame]), digitWidth,
               digitSpacing, alpha);
         this.effectFrame++;
         // When the rise ends and the formation level has changed, phase 0 of the upgrade effect
         // starts from frame 0; otherwise only the sound plays.
         if (this.effectFrame >= rise.length) {
            numberAnimating = false;
            if (lastLevel != level) {
               upgradeAnimating = true;
               upgradePhase = 0;
               this.effectFrame = 0;
               fusionEffect.restart();
            } else {
               canvasRenderer.playSound(15);
            }
         }
      }
      if (upgradeAnimating) {
         if (upgradePhase == 0) {
            int centerX = screenWidth >> 1;
            int circleTop = circleY - circleImage.c();
            // Each step lasts two frames. Steps 2 to 8 read fade and glowOffsets at step - 2, so
            // both arrays need seven entries, and only the circle is drawn after step 8.
            int step = this.effectFrame >> 1;
            float[] fade = {1.0F, 1.0F, 1.0F, 0.8F, 0.6F, 0.4F, 0.2F};
            int[] glowOffsets = {73, 68, 63, 58, 53, 48, 43};
            if (step == 0) {
               g.a(circleImage, 0, circleImage.b(), circleImage.c(), 0, centerX, circleTop, 17, 1.1F, 1.1F, 1.0F, 1.0F, 1.0F, 1.0F);
               g.a(glowImage, centerX, GameUtils.scale(glowOffsets[0] - 10) + circleTop, 17);
            } else if (step == 1) {
               g.a(circleImage, centerX, circleTop, 17);
               g.a(circleImage, 0, circleImage.b(), circleImage.c(), 0, centerX, circleTop, 17, 1.08F, 1.08F, 1.0F, 1.0F, 1.0F, 0.4F);
               g.b(glowImage, centerX, circleTop + GameUtils.scale(glowOffsets[0]), 17, 0.9F);
               g.c(glowImage, centerX, circleTop + GameUtils.scale(glowOffsets[0] - 8), 17, 0.7F);
            } else if (step > 8) {
               g.a(circleImage, centerX, circleTop, 17);
            } else {
               if (step == 2) {
                  g.b(circleImage, centerX, circleTop, 17);
               } else {
                  g.a(circleImage, centerX, circleTop, 17);
               }
               int fadeIndex = step - 2;
               g.a(glowImage, 0, glowImage.b(), glowImage.c(), 0, centerX, circleTop + GameUtils.scale(glowOffsets[fadeIndex]), 17,
                     0.9F, 0.9F, 1.0F, 1.0F, 1.0F, fade[fadeIndex]);
            }
            if (step > 0) {
               fusionEffect.draw(g, screenWidth >> 1, circleImage.c() + circleTop);
               if (fusionEffect.isFinished()) {
                  upgradeAnimating = false;
                  canvasRenderer.playSound(15);
               } else {
                  fusionEffect.nextFrame();
               }
            }
            this.effectFrame++;
         } else {
            fusionEffect.draw(g, screenWidth >> 1, circleY);
            if (fusionEffect.isFinished()) {
               upgradeAnimating = false;
               exitRequested = true;
               messageBox.hasTitle = true;
               messageBox.animSteps = 0;
               canvasRenderer.playSound(19);
            } else {
               fusionEffect.nextFrame();
            }
            // The slot effect shows only during the first five frames, over the selected formation
            // slot.
            if (this.effectFrame < 5) {
               boolean leftColumn = eventIndex < 4;
               int row = eventIndex % 4;
               int effectX = leftColumn ? GameUtils.scale(30) + sideMargin : screenWidth - sideMargin - GameUtils.scale(30);
               int effectY = slotsTop + row * slotSpacing + GameUtils.scale(31);
               slotEffect.draw(g, effectX, effectY);
               slotEffect.tick();
            }
            this.effectFrame++;
         }
      }
      if (showCaption) {
         g.b(GameConfig.checksumKey);
         g.a(captionImage, screenWidth - captionImage.b() >> 1, circleY - (circleImage.c() + captionImage.c() >> 1), 0);
      }
   }

   /**
    * Does nothing unless a dialog is open. Modes 7 and 10 leave the message box up.
    */
   private void closeDialog() {
      if (dialogOpen) {
         ResourceDownloader.release();
         dialogImage = null;
         dialogOpen = false;
         if (mode != 7 && mode != 10) {
            messageBox.beginClose();
         }
      }
   }

   /**
    * Recomputes cost, gained exp and the level the active pet would reach. A same-element card
    * with exp 100 adds 150, because 100 * 3 / 2 = 150.
    */
   private void updateFusionPreview() {
      int index = 0;
      fusionCost = 0;
      fusionExp = 0;
      for (int i = 0; i < battleSlots.length; i++) {
         HeroCard card = battleSlots[i];
         if (card != null) {
            int gain = card.exp;
            // same element feeds half again as much
            if (card.colorIndex == activePet.colorIndex) {
               gain = gain * 3 / 2;
            }
            fusionExp = gain + fusionExp;
            fusionCost += card.costValue;
         }
      }
      int level = activePet.level ^ HeroInfo.xorKey;
      int exp = activePet.exp + fusionExp;
      if (levelExp != null && levelExp.length != 0) {
         // Walks levelExp from index 0, taking one level per entry that fits. Exp 250 with {100,
         // 200} leaves 150 after one level and stops below 200, so the target is one level up.
         // Running past the table gives the max level, and a null or empty table keeps the current
         // level.
         for (; index < levelExp.length; index++) {
            if (exp < levelExp[index]) {
               targetLevel = level;
               if (targetLevel > (activePet.levelLimit ^ HeroInfo.xorKey)) {
                  targetLevel = activePet.levelLimit ^ HeroInfo.xorKey;
               }
               return;
            }
            exp -= levelExp[index];
            level++;
         }
         targetLevel = activePet.levelLimit ^ HeroInfo.xorKey;
         return;
      }
      targetLevel = level;
   }

   private void setFinished() {
      awaitingPopupClose = true;
   }

   private void releaseImages() {
      ResourceDownloader.release();
      ResourceDownloader.release();
      ResourceDownloader.release();
      bannerImage = null;
      alternateBanner = null;
      floorTile = null;
      if (effectSprite1 != null) {
         effectSprite1 = null;
      }
      if (effectSprite2 != null) {
         effectSprite2 = null;
      }
      if (effectSprite3 != null) {
         effectSprite3 = null;
      }
      if (effectSprite4 != null) {
         effectSprite4 = null;
      }
      if (effectSprite5 != null) {
         effectSprite5 = null;
      }
      if (effectSprite6 != null) {
         effectSprite6 = null;
      }
   }

   /**
    * Layout: opcode 162, player id, active pet id.
    */
   private void sendPlaceRequest() {
      PacketWriter request = new PacketWriter();
      request.writeInt(162);
      request.writeInt(playerInfo.playerId);
      request.writeInt(activePet.typeId);
      sendPacket(request, true);
   }

   /**
    * Layout: opcode 29, player id, active pet id, feed count, then the feed card ids.
    */
   private void sendFuseRequest() {
      PacketWriter request = new PacketWriter();
      request.writeInt(29);
      request.writeInt(playerInfo.playerId);
      request.writeInt(activePet.typeId);
      request.writeInt(feedCount);
      // Only non-null slots are written. handleMerge fills slots 0 to feedCount-1 in order, so the
      // count above matches the ids that follow.
      for (int i = 0; i < battleSlots.length; i++) {
         HeroCard card = battleSlots[i];
         if (card != null) {
            request.writeInt(card.typeId);
         }
      }
      sendPacket(request, true);
   }

   /**
    * Layout: opcode 30, player id, then the id of contextPet rather than the active pet.
    */
   private void sendRemoveRequest() {
      PacketWriter request = new PacketWriter();
      request.writeInt(30);
      request.writeInt(playerInfo.playerId);
      request.writeInt(contextPet.typeId);
      sendPacket(request, true);
   }

   /**
    * Sends request 194 with the role, the goods item in context and the target pet. Both context
    * and contextPet must be set first, or this throws a NullPointerException.
    */
   private void sendUseGoods() {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(194);
      writer.writeInt(gameState.playerId);
      writer.writeInt(this.context.typeId);
      writer.writeInt(this.contextPet.typeId);
      this.sendPacket(writer, true);
   }

   /**
    * Sends request 27 as a count followed by pendingCount (id, count) pairs. cardIds and
    * cardCounts need at least pendingCount entries. A count of 0 sends only the header.
    */
   private void sendBatchUpdate() {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(27);
      writer.writeInt(gameState.playerId);
      writer.writeInt(this.pendingCount);
      for (int index = 0; index < this.pendingCount; ++index) {
         writer.writeInt(this.cardIds[index]);
         writer.writeInt(this.cardCounts[index]);
      }
      this.sendPacket(writer, true);
   }

   // Stored game values are XOR-masked with HeroInfo.xorKey.
   private void trainCultivation() {
      // Checks run in order: cap reached, then funds, then the player level. Only the first
      // failure is shown and nothing is sent.
      if ((gameState.formationLevel ^ HeroInfo.xorKey) >= (gameState.maxFormationLevel ^ HeroInfo.xorKey)) {
         popup.showMessage("\u4fee\u4e3a\u5df2\u8fbe\u5230\u9876\u7ea7");
      } else if ((gameState.freeTimes ^ HeroInfo.xorKey) <= 0 && (gameState.statusA ^ HeroInfo.xorKey) < (gameState.upgradeCost ^ HeroInfo.xorKey)) {
         popup.showGoldShortage();
      } else if ((gameState.level ^ HeroInfo.xorKey) + 1 < (gameState.formationLevel ^ HeroInfo.xorKey) + 1) {
         popup.showMessage("\u4fee\u4e3a\u5df2\u8bad\u7ec3\u5230\u5f53\u524d\u7684\u6700\u9ad8\u7b49\u7ea7");
      } else {
         // The request carries only the role id, so the outcome is decided by the reply.
         PacketWriter writer = new PacketWriter();
         writer.writeInt(28);
         writer.writeInt(gameState.playerId);
         this.sendPacket(writer, true);
      }
   }

   public final void update2() {
      // configValue is cleared before the refresh below, so a refresh forced here always receives
      // 0.
      if (playerState.isTypeActive(2) && ExtraItemManager.configValue != 0) {
         this.equipData.dirty = true;
         ExtraItemManager.configValue = 0;
         ResourceDownloader.saveConfig();
      }

      if (this.equipData.dirty) {
         this.equipData.sortAll(ExtraItemManager.configValue);
      }

      if (this.activeSide == 0) {
         // Counts are stored masked and must be unmasked before use as a length.
         this.buildItemList(this.equipData.firstItems, gameState.maxHp ^ HeroInfo.xorKey);
      } else {
         this.buildItemList(this.equipData.secondItems, gameState.mpCap ^ HeroInfo.xorKey);
      }
   }

   /**
    * Does nothing when the mode is unchanged, so re-entering the same mode does not reset it.
    */
   public final void setState(int newMode) {
      if (this.mode != newMode) {
         this.showCaption = false;
         this.closeDialog();
         // previousState must be saved before mode is overwritten, because resetSection needs the
         // mode being left.
         this.previousState = this.mode;
         this.mode = newMode;
         this.resetSection(this.previousState);
         this.expandState = 0;
         this.onEnter();
         this.loadImages(newMode);
         // Entering mode 9 drops the slot array and reloads it. It then hides effect 5, or effect
         // 15 only when effect 5 is absent.
         if (newMode == 9) {
            gameState.slots = null;
            gameState.reload();
            SpriteEffect effect = playerState.getCurrentStep(5);
            if (effect != null) {
               effect.hasSprite = false;
               effect.showBody = false;
            } else {
               SpriteEffect fallback = playerState.getCurrentStep(15);
               if (fallback != null) {
                  fallback.hasSprite = false;
                  fallback.showBody = false;
               }
            }
         }
      }
   }

   // Resolves which control a touch at (x, y) hits; the result goes to state and selectedIndex4.
   @Override
   public final void onPointerMove(int x, int y) {
      // While animating, only mode 9 and mode 2 with layout 4 react, and state is left untouched.
      if (this.animating) {
         if (this.mode == 9) {
            this.busy3 = true;
            // The hit areas are twice the back button's size. With a button height of 40 and a
            // screen height of 320, areaY = (320 + 40) / 2 - 80 = 100.
            int areaWidth = this.backButton.b() << 1;
            int areaHeight = this.backButton.c() << 1;
            int areaY = (screenHeight + this.backButton.c() >> 1) - areaHeight;
            if (inRect(x, y, 0, areaY, areaWidth, areaHeight)) {
               this.selectedIndex4 = 0;
            } else if (inRect(x, y, screenWidth - areaWidth, areaY, areaWidth, areaHeight)) {
               this.selectedIndex4 = 1;
            } else {
               this.selectedIndex4 = 2;
            }
         } else if (this.mode == 2 && this.layout == 4) {
            this.busy3 = false;
            int buttonWidth = this.buttonB.b();
            int buttonHeight = this.buttonB.c();
            int buttonY = screenHeight - buttonHeight;
            // The button is centred horizontally, since the subtraction happens before the shift.
            // busy3 stays true only for a touch on it.
            if (inRect(x, y, screenWidth - buttonWidth >> 1, buttonY, buttonWidth, buttonHeight)) {
               this.busy3 = true;
            }
         }
      } else if (!this.upgradeAnimating && !this.numberAnimating && !this.exitRequested && this.mode != 5 && this.mode != 8 && this.mode != 13) {
         this.state = 0;
         if (this.mode != 11 && this.mode != 12 && !this.busy4) {
            // A slot hit wins over everything else. Index 0 counts only outside modes 2, 9 and 10.
            this.selectedIndex = this.hitSlot(x, y);
            if (this.selectedIndex > 0 || this.selectedIndex == 0 && this.mode != 2 && this.mode != 10 && this.mode != 9) {
               this.state = 1;
               canvasRenderer.consume();
               return;
            }
         }

         // Overlays take priority in order: modal, dialog, dirty panel. The per-mode layout is
         // tested only when none is open.
         if (!this.showCaption) {
            if (this.modalOpen) {
               // Inside the hint strip a touch gives 4 on the selector and 9 elsewhere. Outside
               // the strip it gives 2.
               if (y >= this.hintY && y <= this.hintY + this.hintImage.c()) {
                  if (this.itemSelector.contains(x, y)) {
                     this.state = 4;
                     canvasRenderer.consume();
                  } else {
                     this.state = 9;
                  }
               } else {
                  this.state = 2;
               }
            } else if (this.dialogOpen) {
               // In mode 9 the back arrow sits at x 0 below the message box background. Other
               // modes use a fixed scaled offset.
               if (inRect(x, y, this.mode == 9 ? 0 : GameUtils.scaleForDevice(10), this.mode == 9 ? MessageBox.bgImage.c() + GameUtils.scaleForDevice(6) : GameUtils.scaleForDevice(29), this.arrowImage.b(), this.arrowImage.c())) {
                  this.selectedIndex4 = this.defaultIndex;
                  this.state = 2;
               } else {
                  this.selectedIndex4 = this.rowAt(x, y);
                  // A touch that misses every row falls back to defaultIndex with state 11.
                  if (this.selectedIndex4 == -1) {
                     this.selectedIndex4 = this.defaultIndex;
                     this.state = 11;
                  }
               }

               if (this.selectedIndex4 != -1) {
                  this.busy3 = true;
                  canvasRenderer.consume();
               }
            } else if (this.dirty) {
               // The panel ignores touches while a popup message or confirmation is shown.
               if (!popup.textActive && !popup.isShowing()) {
                  int panelWidth = PetBagPanel.panelWidth;
                  int panelHeight = GameUtils.scaleForDevice(220);
                  int panelY = screenHeight - panelHeight >> 1;
                  int panelX = screenWidth - panelWidth >> 1;
                  int closeWidth = this.confirmButton.b();
                  int closeHeight = this.confirmButton.c();
                  // The close button is centred on a point 8 scaled units in from the panel's
                  // top-right corner.
                  if (inRect(x, y, (screenWidth + panelWidth >> 1) - GameUtils.scaleForDevice(8) - (closeWidth >> 1), GameUtils.scaleForDevice(8) + panelY - (closeHeight >> 1), closeWidth, closeHeight)) {
                     this.state = 10;
                     this.busy3 = true;
                     canvasRenderer.consume();
                  } else {
                     int optionWidth = (this.dividerImage.b() >> 1) + GameUtils.scaleForDevice(20);
                     int optionHeight = this.dividerImage.c() + this.feedLabel.c() + GameUtils.scaleForDevice(10);
                     // Each option sits a quarter of the leftover width in from its edge. With
                     // panelWidth 200 and optionWidth 80, the gap is 30, so the options start at
                     // panelX + 30 and panelX + 90.
                     int optionGap = panelWidth - optionWidth >> 2;
                     if (inRect(x, y, panelX + optionGap, panelY, optionWidth, optionHeight)) {
                        this.state = 4;
                        this.selectedIndex4 = 0;
                        canvasRenderer.consume();
                     } else if (inRect(x, y, panelX + panelWidth - optionGap - optionWidth, panelY, optionWidth, optionHeight)) {
                        this.state = 4;
                        this.selectedIndex4 = 1;
                        canvasRenderer.consume();
                     }
                  }
               }
            } else {
               // The label lets the nested grid loop in case 4 leave the whole switch and still
               // reach the consume check.
               hitTest:
               switch(this.mode) {
               case 1:
                  this.state = 0;
                  // The band from topY to anchorY is state 3. Below or above it, the five cells
                  // are tested.
                  if (y >= this.topY && y <= this.anchorY) {
                     this.state = 3;
                  } else {
                     this.selectedIndex4 = -1;
                     // frameA is split into five equal-width cells, each placed by slotX and
                     // slotY.
                     int cellWidth = this.frameA.b() / 5;
                     int cellHeight = this.frameA.c();

                     for(int slot = 0; slot < 5; ++slot) {
                        if (inRect(x, y, this.slotX[slot], this.slotY[slot], cellWidth, cellHeight)) {
                           this.state = 4;
                           this.selectedIndex4 = slot;
                           break;
                        }
                     }
                  }
                  break;
               case 2:
               case 10:
               case 11:
               case 12:
                  if (inRect(x, y, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(29), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int cancelWidth = this.cancelButton.b();
                     int cancelHeight = this.cancelButton.c();
                     if (inRect(x, y, screenWidth - GameUtils.scaleForDevice(8) - cancelWidth, GameUtils.scaleForDevice(30), cancelWidth, cancelHeight)) {
                        this.state = 5;
                     } else {
                        if (this.mode != 10) {
                           int actionWidth = this.actionButton.b();
                           // Only half of the action button image's height is hit-tested.
                           int actionHeight = this.actionButton.c() >> 1;
                           int actionMargin = GameUtils.scaleForDevice(32);
                           int actionY = MessageBox.bgImage.c() + GameUtils.scaleForDevice(62);
                           if (inRect(x, y, actionMargin, actionY, actionWidth, actionHeight)) {
                              this.state = 7;
                              this.selectedIndex4 = 0;
                              break;
                           }

                           if (inRect(x, y, screenWidth - actionMargin - actionWidth, actionY, actionWidth, actionHeight)) {
                              this.state = 7;
                              this.selectedIndex4 = 1;
                              break;
                           }
                        }

                        if (this.actionWidget.contains(x, y)) {
                           this.state = 4;
                        } else {
                           int buttonWidth = this.buttonC.b();
                           int buttonHeight = this.buttonC.c();
                           int buttonX = screenWidth - buttonWidth - GameUtils.scaleForDevice(15);
                           int buttonY = screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(45);
                           // State 6 with index 0 needs a touch inside the right button plus one
                           // of: layout 3, mode 10, or both evolving and extraActive.
                           if (this.layout != 3 && this.mode != 10 && (!this.evolving || !this.extraActive) || !inRect(x, y, buttonX, buttonY, buttonWidth, buttonHeight)) {
                              // The left button exists only in layout 3 and has the right button's
                              // size.
                              if (this.layout == 3 && inRect(x, y, GameUtils.scaleForDevice(15), buttonY, buttonWidth, buttonHeight)) {
                                 this.state = 6;
                                 this.selectedIndex4 = 1;
                              }
                           } else {
                              this.state = 6;
                              this.selectedIndex4 = 0;
                           }
                        }
                     }
                  }
                  break;
               case 3:
               case 5:
               case 6:
               case 8:
               default:
                  break;
               case 4: {
                  int quarterHeight = javax.microedition.lcdui.c.V >> 2;
                  int top = this.topY;
                  int gridBottom = GameUtils.scaleForDevice(145) + top + (quarterHeight << 1);
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int infoY = GameUtils.scaleForDevice(34) + top + quarterHeight;
                     if (y >= infoY && y <= infoY + GameUtils.scaleForDevice(82)) {
                        this.state = 3;
                     } else {
                        int cellX = GameUtils.scaleForDevice(18);
                        int cellY = GameUtils.scaleForDevice(12) + gridBottom + quarterHeight;
                        int stepX = GameUtils.scaleForDevice(73);
                        int stepY = GameUtils.scaleForDevice(67);
                        int cellWidth = this.slotImage.b();
                        int cellHeight = this.slotImage.c();

                        // The grid is 2 rows by 4 columns. pendingAction gets the row and colIndex
                        // the column.
                        for(int row = 0; row < 2; ++row) {
                           for(int column = 0; column < 4; ++column) {
                              if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                                 this.state = 4;
                                 this.pendingAction = row;
                                 this.colIndex = column;
                                 break hitTest;
                              }

                              cellX += stepX;
                           }

                           cellX = stepX - cellWidth;
                           cellY += stepY;
                        }

                        int margin = GameUtils.scaleSize(15);
                        int buttonY = screenHeight - this.getBarHeight() - GameUtils.scaleSize(45);
                        int buttonWidth = this.buttonC.b();
                        int buttonHeight = this.buttonC.c();
                        if (inRect(x, y, margin, buttonY, buttonWidth, buttonHeight)) {
                           this.state = 6;
                           this.selectedIndex4 = 0;
                        } else if (inRect(x, y, screenWidth - buttonWidth - margin, buttonY, buttonWidth, buttonHeight)) {
                           this.state = 6;
                           this.selectedIndex4 = 1;
                        }
                     }
                  }
                  break;
               }
               case 7: {
                  int quarterHeight = javax.microedition.lcdui.c.V >> 2;
                  int top = this.topY;
                  int listBottom = GameUtils.scaleForDevice(200) + top + (quarterHeight << 1);
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int firstY = GameUtils.scaleForDevice(34) + top + quarterHeight;
                     if (y >= firstY && y <= firstY + GameUtils.scaleForDevice(82)) {
                        this.state = 3;
                        this.selectedIndex4 = 0;
                     } else {
                        int secondY = GameUtils.scaleForDevice(13) + listBottom + quarterHeight;
                        if (y >= secondY && y <= secondY + GameUtils.scaleForDevice(82)) {
                           this.state = 3;
                           this.selectedIndex4 = 1;
                        } else {
                           int leftWidth = this.buttonB.b();
                           int buttonHeight = this.buttonC.c();
                           int margin = GameUtils.scaleSize(15);
                           int buttonY = screenHeight - GameUtils.scaleForDevice(85);
                           // The left button responds only when there is no bonus and limit is
                           // positive.
                           if (!this.hasBonus && this.limit > 0 && inRect(x, y, margin, buttonY, leftWidth, buttonHeight)) {
                              this.state = 6;
                              this.selectedIndex4 = 0;
                           } else {
                              int rightWidth = this.buttonC.b();
                              if (inRect(x, y, screenWidth - margin - rightWidth, buttonY, rightWidth, buttonHeight)) {
                                 this.state = 6;
                                 this.selectedIndex4 = 1;
                              } else {
                                 int cellWidth = this.slotImage.b();
                                 int cellHeight = this.slotImage.c();
                                 int cellX = GameUtils.scaleForDevice(18);
                                 int stepX = GameUtils.scaleForDevice(73);
                                 int cellY = listBottom - cellHeight;

                                 // Enemy cells lie in one row just above listBottom, stepping
                                 // stepX apart. The loop does not stop at a hit, so a later match
                                 // overrides an earlier one.
                                 for(int enemy = 0; enemy < this.enemyList.length; ++enemy) {
                                    if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                                       this.state = 4;
                                       this.selectedIndex4 = enemy;
                                    }

                                    cellX += stepX;
                                 }
                              }
                           }
                        }
                     }
                  }
                  break;
               }
               case 9: {
                  int top = MessageBox.bgImage.c() + GameUtils.scaleForDevice(8);
                  int arrowWidth = this.arrowImage.b();
                  int arrowHeight = this.arrowImage.c();
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), arrowWidth, arrowHeight)) {
                     this.state = 2;
                     break;
                  }

                  int pageWidth = this.leftIcon.b();
                  // Two page buttons sit side by side, each pageWidth wide, and only half the
                  // image height is hit-tested.
                  int pageHeight = this.leftIcon.c() >> 1;
                  int pageX = screenWidth - (pageWidth << 1) - GameUtils.scaleForDevice(8);
                  if (inRect(x, y, pageX, top, pageWidth << 1, pageHeight)) {
                     this.state = 7;
                     // Gives 0 or 1 from the touch's offset. With pageX 200 and pageWidth 40, x =
                     // 250 selects 1.
                     this.selectedIndex4 = (x - pageX) / pageWidth;
                     break;
                  }

                  // When not expanded, only the slot grid is live. A drag starts only when
                  // selection is unlocked and the slot is filled, and its offsets restart at 0.
                  if (this.expandState == 0) {
                     this.selectedIndex4 = this.findTouchedSlot(x, y);
                     if (this.selectedIndex4 != -1) {
                        this.state = 4;
                        // This indexes gameState.slots directly, so the array must be loaded
                        // whenever mode 9 takes touches.
                        if (!this.selectionLocked && gameState.slots[this.selectedIndex4] != null) {
                           this.hasSelection = true;
                           this.offsetX = 0;
                           this.offsetY = 0;
                        }
                     }
                     break;
                  }

                  int thirdHeight = javax.microedition.lcdui.c.V / 3;
                  int upperY = screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(90) - thirdHeight;
                  if (inRect(x, y, GameUtils.scaleForDevice(240), upperY - GameUtils.scaleForDevice(18), this.buttonFrame.b(), this.buttonFrame.c())) {
                     this.state = 6;
                     this.selectedIndex4 = 0;
                     break;
                  }

                  int centerBottom = GameUtils.scaleForDevice(326) + thirdHeight;
                  int centerWidth = this.circleImage.b();
                  int centerHeight = this.circleImage.c();
                  // The centre button is centred horizontally and ends at centerBottom.
                  if (inRect(x, y, screenWidth - centerWidth >> 1, centerBottom - centerHeight, centerWidth, centerHeight)) {
                     this.state = 6;
                     this.selectedIndex4 = 1;
                     break;
                  }

                  int margin = GameUtils.scaleForDevice(16);
                  int firstY = thirdHeight + GameUtils.scaleForDevice(68);
                  int stepY = GameUtils.scaleForDevice(70);
                  int cellWidth = this.slotImage.b();
                  int cellHeight = this.slotImage.c();
                  int cellY = firstY;
                  int cellX = margin;

                  // Cells 0-3 form the left column, 4-6 the right column.
                  for(int cell = 0; cell < 7; ++cell) {
                     if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                        this.state = 8;
                        this.tipVisible = true;
                        this.eventIndex = cell;
                        // The cell number is used as the list index, so cardList needs an entry
                        // for every cell that can be hit.
                        this.currentItem = (ItemGroup)this.cardList.get(this.eventIndex);
                        // The hold before the tip shows restarts at 0.
                        this.transitionTicks = 0;
                        break;
                     }

                     if (cell == 3) {
                        cellX = screenWidth - margin - cellWidth;
                        cellY = firstY;
                     } else {
                        cellY += stepY;
                     }
                  }
                  break;
               }
               }

               // State 0 means nothing in the layout was hit, and then the event is not consumed.
               if (this.state != 0) {
                  this.busy3 = true;
                  canvasRenderer.consume();
               }
            }
         }
      }
   }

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
                if (this.playerState.isTypeActive(5)) {
                    // This shows step 5 of the guide again, undoing the hiding done when the portrait
                    // opened.
                    this.playerState.getCurrentStep(5).showBody = true;
                }
            }
        } else if (this.exitRequested) {
            // In this state any release, wherever it lands, dismisses the pop-up and switches to
            // scene 15; the screen then takes taps again.
            this.exitRequested = false;
            this.soundPlayer.beginClose();
            this.playerState.startTypeNow(15);
        } else {
            this.busy3 = false;
            // While the pop-up is opening or closing, releases are ignored.
            if (this.dirty) {
                if (!this.soundPlayer.animateIn && !this.soundPlayer.animateOut) {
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
                            this.soundPlayer.beginClose();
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
                            this.soundPlayer.beginClose();
                        }
                    }
                }
            } else if (!this.upgradeAnimating && !this.numberAnimating) {
                if (this.mode == 5) {
                    // Past frame 206 the result is dismissed. All eight feed slots are released
                    // from their images and from equipData, then cleared. battleSlots must hold
                    // eight entries, as it does when created at feed start.
                    if (this.frameTick > 206) {
                        for (int slot = 0; slot < 8; slot++) {
                            HeroCard battleSlot = this.battleSlots[slot];
                            if (battleSlot != null) {
                                this.battleSlots[slot].releaseBaseImages();
                                this.equipData.remove(battleSlot);
                                this.battleSlots[slot] = null;
                            }
                        }
                        this.feedCount = 0;
                        if (this.playerState.isTypeActive(2)) {
                            this.playerState.active = false;
                            setState(1);
                            this.playerState.unlocked[10] = false;
                            this.playerState.jumpToStep(10, 2);
                        } else {
                            setState(4);
                            sendPlaceRequest();
                        }
                    } else if (this.frameTick < 200 && this.frameTick > 134) {
                        // level receives rows XOR xorKey, the encoding the stat fields below are
                        // read back with. experience is assigned unencoded.
                        this.activePet.level = this.rows ^ HeroInfo.xorKey;
                        this.activePet.exp = this.cols;
                        if (this.entryCount > 0) {
                            // nextExp comes from the last entry. The loop then applies the
                            // per-entry bonuses from dayIndex up to entryCount - 1, so if dayIndex
                            // is entryCount or more, no bonus is added. bonusA, bonusB, bonusC and
                            // entryLevel must all hold at least entryCount cells.
                            this.activePet.expMax = this.entryLevel[this.entryCount - 1];
                            for (int step = this.dayIndex; step < this.entryCount; step++) {
                                // Stats are stored XOR-ed with HeroInfo.xorKey, so each one is
                                // decoded, the bonus added, and the sum encoded again. With key K
                                // and stored attack a^K, a bonus b gives ((a^K)^K)+b = a+b, which
                                // is stored as (a+b)^K. Adding b to the stored value directly
                                // would corrupt the stat.
                                int life = (this.activePet.lifeValue ^ HeroInfo.xorKey) + this.bonusA[step];
                                int attack = (this.activePet.attackValue ^ HeroInfo.xorKey) + this.bonusB[step];
                                int defense = (this.activePet.defenseValue ^ HeroInfo.xorKey) + this.bonusC[step];
                                this.activePet.lifeValue = life ^ HeroInfo.xorKey;
                                this.activePet.attackValue = attack ^ HeroInfo.xorKey;
                                this.activePet.defenseValue = HeroInfo.xorKey ^ defense;
                            }
                        }
                        this.basePower = 0;
                        // Setting the frame to 200 moves it out of the 135..199 window, so this
                        // stat update runs only once. A later release does nothing until the frame
                        // passes 206.
                        this.frameTick = 200;
                    }
                } else if (this.mode != 8 && this.mode != 13) {
                    if (this.state == 1) {
                        // Selection fires only when the release hits the current index. Index 0 is
                        // excluded in modes 2, 9 and 10.
                        if (hitSlot(x, y) == this.selectedIndex
                                && (this.selectedIndex != 0 || this.mode != 2 && this.mode != 10 && this.mode != 9)) {
                            openTab(this.selectedIndex);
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
                                    this.playerState.jumpToStep(5, 5);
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
                                        if (this.playerState.isTypeActive(5)) {
                                            // Scene slot 5 is disabled while the portrait shows
                                            // and is re-enabled when the portrait closes. The
                                            // mode-9 path above does not touch it.
                                            this.playerState.getCurrentStep(5).showBody = false;
                                        }
                                        break;
                                    case 2:
                                        closeDialog();
                                        this.playerState.jumpToStep(5, 5);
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
                                        // confirmation is shown instead, and phase 4 records
                                        // which confirmation is pending.
                                        if (this.activeUnit.advanceLevel == 3) {
                                            this.soundPlayer.showConfirm("\u60a8\u7684\u5ba0\u7269\u6027\u683c\u5df2\u662f{\u65e0\u53cc}\uff0c\u6539\u53d8\u6027\u683c\u6709\u53ef\u80fd\u4f7f\u6570\u503c\u4e0b\u964d\uff01\u662f\u5426\u786e\u8ba4\u8fdb\u884c\u6d17\u9ad3\uff1f");
                                            this.phase = 4;
                                            break;
                                        }
                                        sendUseGoods();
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
                                                this.activeUnit = this.gameState.target;
                                                this.activeUnit.loadPortraitAndParts();
                                                this.animating = true;
                                            }
                                            break;
                                        }
                                        // frameA holds five tabs side by side, so each tab is a
                                        // fifth of its width. slotX and slotY are
                                        // indexed by the same selectedIndex4.
                                        int tabW = this.frameA.b() / 5;
                                        int tabH = this.frameA.c();
                                        if (inRect(x, y, this.slotX[this.selectedIndex4], this.slotY[this.selectedIndex4],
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
                                                        applySelection(true);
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
                                            this.itemSelector.setRenderer(this);
                                            // The selector shows three rows of rowHeight2 and
                                            // starts at the current ExtraItemManager.configValue.
                                            this.itemSelector.setBounds(listX, listY, listW, this.rowHeight2 * 3);
                                            this.itemSelector.setItems(this.optionLabels, this.rowHeight2);
                                            this.itemSelector.selectedIndex = ExtraItemManager.configValue;
                                        }
                                        break;
                                    }
                                    if (this.state == 7) {
                                        int tabW = this.actionButton.b();
                                        int tabH = this.actionButton.c() >> 1;
                                        int edge = GameUtils.scaleForDevice(32);
                                        int tabY = MessageBox.bgImage.c() + GameUtils.scaleForDevice(62);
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
                                                setFinished();
                                                break;
                                            }
                                            if (this.layout == 3) {
                                                if (this.selectedIndex4 == 1) {
                                                    // Select-all marks only rows the grid currently
                                                    // shows, and never marks elite or locked pets.
                                                    for (; index < this.entries.size(); index++) {
                                                        if (this.actionWidget.isVisible(index, this.slotImage.c())) {
                                                            HeroCard card = (HeroCard) this.entries.get(index);
                                                            if (!card.isElite && !card.isSpecial) {
                                                                card.isDisabled = true;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                int totalPrice = 0;
                                                // The price is the sum of priceValue over marked
                                                // entries, and a zero total is treated as nothing
                                                // selected. phase 1 records a pending sale
                                                // confirmation.
                                                for (HeroCard card : (List<HeroCard>) this.entries) {
                                                    totalPrice = card.isDisabled ? card.priceValue + totalPrice : totalPrice;
                                                }
                                                if (totalPrice == 0) {
                                                    this.soundPlayer.showToast("\u8bf7\u9009\u62e9\u8981\u5356\u51fa\u7684\u5ba0\u7269");
                                                    break;
                                                }
                                                StringBuilder builder = new StringBuilder();
                                                builder.append("\u51fa\u552e\u4ef7\u683c\uff1a").append(totalPrice)
                                                        .append("\u91d1\u5e01\uff0c\u662f\u5426\u786e\u5b9a\u51fa\u552e\uff1f");
                                                this.soundPlayer.showConfirm(builder.toString());
                                                this.phase = 1;
                                                break;
                                            }
                                            applySelection(false);
                                        }
                                        break;
                                    }
                                    if (this.state == 4) {
                                        this.actionWidget.onPointerDrag(x, y, dx, dy);
                                    }
                                    break;
                                case 4:
                                    handleFuseClick(x, y);
                                    break;
                                case 7:
                                    handleEvolveClick(x, y);
                                    break;
                                case 9:
                                    {
                                        int barH = MessageBox.bgImage.c();
                                        if (this.state == 2) {
                                            if (inRect(x, y, 0, barH + GameUtils.scaleForDevice(6), this.arrowImage.b(),
                                                    this.arrowImage.c())) {
                                                // With busy4 set, back returns to the screen in
                                                // GameConfig.fontManager opened at page 13 and then
                                                // clears it.
                                                if (this.busy4) {
                                                    GameLoader.popScreen();
                                                    GameConfig.fontManager.onEnter();
                                                    GameConfig.fontManager.openTab(13);
                                                    GameLoader.pushScreen(GameConfig.fontManager);
                                                    GameConfig.fontManager = null;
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
                                                loadImages(this.mode);
                                            }
                                            break;
                                        }
                                        if (this.expandState == 0) {
                                            if (this.state == 4) {
                                                // A result of -1 means the release is outside the
                                                // formation, and it clears any selection.
                                                int slot = findTouchedSlot(x, y);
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
                                                    layoutMenu(this.lastSelected, new int[]{8, 9, 15, 1, 2});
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
                                                        this.buttonFrame.b(), this.buttonFrame.c())) {
                                                    // Training opens once cultivation is open (player level
                                                    // and treasure tutorial done, as in ItemBagScreen) and
                                                    // guide flag 15 is either unset or scene 15 is open.
                                                    // Otherwise a toast is shown.
                                                    if (this.gameState.isFeatureOpen() && !this.playerState.unlocked[6]
                                                            && (!this.playerState.unlocked[15] || this.playerState.isTypeActive(15))) {
                                                        trainCultivation();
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
                                                useTreasure((ItemGroup) this.cardList.get(this.eventIndex));
                                            }
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                } else if (this.frameTick > 160) {
                    // Mode 13 skips releasing these images.
                    if (this.mode != 13) {
                        this.backdrop.unloadParts();
                        this.basePet.releaseBaseImages();
                        this.contextPet.releaseBaseImages();
                    }
                    this.equipData.remove(this.contextPet);
                    this.equipData.add(this.backdrop);
                    if (this.contextPet.isElite) {
                        // Total power uses the same encoding as pet stats. All three values are
                        // decoded, the replaced pet's power is subtracted and the new pet's added,
                        // and the result is encoded again. For example, a total of 1000, an old
                        // pet of 200 and a new pet of 350 give 1150.
                        int power = (this.gameState.curStamina ^ HeroInfo.xorKey) - (this.contextPet.powerValue ^ HeroInfo.xorKey)
                                + (this.backdrop.powerValue ^ HeroInfo.xorKey);
                        this.gameState.curStamina = power ^ HeroInfo.xorKey;
                        // For an elite pet, backdrop takes the same formation slot and groupIndex.
                        // mainPet is re-read from slot 0 in case slot 0 was the one replaced.
                        this.gameState.slots[this.contextPet.groupIndex] = this.backdrop;
                        this.backdrop.groupIndex = this.contextPet.groupIndex;
                        this.gameState.target = this.gameState.slots[0];
                    }
                    if (this.mode == 13) {
                        GameLoader.popScreen();
                        // uiManager must be an ItemBagScreen here. It is refreshed after this
                        // screen is popped.
                        ItemBagScreen itemBagScreen = (ItemBagScreen) GameConfig.uiManager;
                        itemBagScreen.onEnter();
                        itemBagScreen.reload();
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
                        this.playerState.startTypeNow(10);
                    }
                }
            }
        }
    }

    /**
     * Handles a tapped entry, which is either a unit or one of the negative control ids.
     */
    public final void selectUnit(HeroCard unit) {
        boolean z = true;
        // -3 is ignored, and -2 and -1 are control entries, so activeUnit changes only for other
        // units.
        if (unit == null || unit.typeId == -3) {
            return;
        }
        // Frees the slot at feedIndex: the unit is enabled again, the slot is emptied and
        // feedCount drops. This keeps feedCount equal to the filled slots that the orbit spacing
        // in render divides by. If the slot is already empty nothing changes, but state 4 is still
        // set.
        if (unit.typeId == -2) {
            if (battleSlots[feedIndex] != null) {
                battleSlots[feedIndex].isDisabled = false;
                battleSlots[feedIndex] = null;
                feedCount--;
            }
            setState(4);
            return;
        }
        if (unit.typeId == -1) {
            // Sound is enabled only while activeSide is 0.
            if (activeSide != 0) {
                z = false;
            }
            SoundManager.setSoundEnabled(z);
            return;
        }
        activeUnit = unit;
        // Modes 10, 11 and 12 open a three-entry menu. Its first entry depends on the mode and, in
        // mode 10, on whether the unit is disabled. Other modes pass the tap on.
        if (mode == 10) {
            layoutMenu(unit, new int[]{activeUnit.isDisabled ? 17 : 16, 1, 2});
        } else if (mode == 11) {
            layoutMenu(unit, new int[]{18, 1, 2});
        } else if (mode == 12) {
            layoutMenu(unit, new int[]{19, 1, 2});
        } else {
            onPetTapped(unit);
        }
    }

    @Override
    public final void render(h graphics) {
        if (animating) {
            if (mode == 9) {
                gameData.slots[curSlot].drawCard(graphics);
                int index = scaleX(frameSequence[animFrame]);
                // The left arrow appears only when there is a previous slot. The mirrored right
                // arrow appears only while curSlot is below lastCurSlot.
                if (curSlot > 0) {
                    graphics.a(backButton, index, screenHeight >> 1, 36);
                }
                if (curSlot < lastCurSlot) {
                    GameUtils.drawImageClipped(graphics, backButton, 0, 0, backButton.b(), backButton.c(), 2, screenWidth - index, screenHeight >> 1, 40);
                }
                animFrame++;
                // Wrapping lets the arrow offset sequence loop for as long as mode 9 animates.
                if (animFrame >= frameSequence.length) {
                    animFrame = 0;
                }
            } else {
                activeUnit.drawCard(graphics);
                if (mode == 2 && layout == 4) {
                    j icon;
                    int y;
                    int barWidth;
                    int barFrameH;
                    int frame;
                    if (busy3) {
                        icon = iconBow;
                    } else {
                        icon = buttonB;
                    }
                    // The y position uses iconBow's height whichever icon is drawn.
                    y = screenHeight - iconBow.c();
                    barWidth = barImage.b();
                    // barImage is a vertical strip of 20 frames. Elite units use frame 7 and all
                    // others frame 0.
                    barFrameH = barImage.c() / 20;
                    if (activeUnit.isElite) {
                        frame = 7;
                    } else {
                        frame = 0;
                    }
                    graphics.a(icon, screenWidth >> 1, y, 1 | 16);
                    // As above, the shift applies to the difference, which centres the bar.
                    GameUtils.drawImage(graphics, barImage, screenWidth - barWidth >> 1, y + scaleX(2), 0, frame * barFrameH, barWidth, barFrameH);
                }
            }
        } else if (mode == 5) {
            // Each phase lasts two ticks of frameTick. Phase 46 fills the whole screen, and phase
            // 8 only clears it.
            int frame = frameTick >> 1;
            if (frame == 46) {
                GameUtils.setClipAndSize(graphics, 16777215);
            } else {
                GameUtils.setClipAndSize(graphics, 0);
                if (frame != 8) {
                    if (frame < 8) {
                        // closing bars from top and bottom
                        int barH = frame * scaleY(30);
                        drawHud(graphics);
                        graphics.a(0);
                        graphics.c(0, 0, screenWidth, barH);
                        graphics.c(0, screenHeight - barH, screenWidth, barH);
                    } else {
                        // Phases 9 to 53 draw the banner. Every phase past 8 except 46 draws the
                        // floor.
                        if (frame < 54) {
                            // the banner mirrored into all four quadrants around the centre
                            int bannerW = bannerImage.b();
                            int bannerH = bannerImage.c();
                            int centerX = screenWidth >> 1;
                            int centerY = scaleY(229);
                            graphics.a(bannerImage, centerX, centerY + 1, 40);
                            GameUtils.drawImageClipped(graphics, bannerImage, 0, 0, bannerW, bannerH, 2, centerX, centerY + 1, 36);
                            GameUtils.drawImageClipped(graphics, bannerImage, 0, 0, bannerW, bannerH, 1, centerX, centerY, 24);
                            GameUtils.drawImageClipped(graphics, bannerImage, 0, 0, bannerW, bannerH, 3, centerX, centerY, 0);
                        }
                        drawFloor(graphics);
                    }
                }
                // From phase 54 the info panel replaces the orbit scene; phase 54 itself only
                // fills the panel area.
                if (frame >= 54) {
                    if (frame == 54) {
                        graphics.a(16776080);
                        graphics.c(scaleX(25), scaleX(30), scaleX(263), scaleX(392));
                    } else {
                        boolean[] bonusShown = new boolean[4];
                        if (frame == 88 || frame == 89) {
                            // Phases 88 and 89 show the previous day's bonuses and phases 85 to 87
                            // the current day's (set below), so dayIndex must be at least 1 here.
                            // Index 0 is never set, so the first crest cell stays empty.
                            bonusShown[1] = bonusA[dayIndex - 1] > 0;
                            bonusShown[2] = bonusB[dayIndex - 1] > 0;
                            bonusShown[3] = bonusC[dayIndex - 1] > 0;
                        }
                        int panelY;
                        // Phases 86 and 87 move the panel one unit down and then up from its rest
                        // row of 30.
                        if (frame == 86) {
                            panelY = 31;
                        } else if (frame == 87) {
                            panelY = 29;
                        } else {
                            panelY = 30;
                        }
                        activePet.drawInfoPanel(graphics, 25, panelY, bonusShown);
                        if (frame == 86) {
                            graphics.a(-1593836094, scaleX(35), scaleX(panelY + 38), scaleX(248), scaleX(232));
                        }
                        // Crests show during phases 85 to 89. The spiral, glow and pulse sprites
                        // each take their own phase windows below.
                        if (frame >= 85 && frame <= 89) {
                            int left = scaleX(129);
                            int top = scaleX(panelY + 290);
                            int cellW = scaleX(102);
                            int cellH = scaleX(22);
                            if (frame >= 85 && frame < 88) {
                                bonusShown[1] = bonusA[dayIndex] > 0;
                                bonusShown[2] = bonusB[dayIndex] > 0;
                                bonusShown[3] = bonusC[dayIndex] > 0;
                            }
                            for (int code = 0; code < bonusShown.length; code++) {
                                if (bonusShown[code]) {
                                    // The low bit of code picks the column and the next bit the
                                    // row, giving a two-by-two grid. Code 3 lands at (left +
                                    // cellW, top + cellH).
                                    fxCrest.drawAt(graphics, (code & 1) * cellW + left, (code >> 1) * cellH + top);
                                }
                            }
                            fxCrest.step();
                        } else if (frame >= 80 && frame <= 84) {
                            fxSpiral.drawAt(graphics, (screenWidth >> 1), scaleX(290));
                            fxSpiral.step();
                            if (frame == 80) {
                                graphics.a(813950326, scaleX(88), scaleX(panelY + 24), scaleX(142), scaleX(9));
                                graphics.a(16777215);
                                graphics.c(scaleX(91), scaleX(panelY + 26), scaleX(136), scaleX(5));
                            }
                        } else if (frame >= 55 && frame <= 58) {
                            fxGlow.drawAt(graphics, scaleX(157), scaleX(panelY + 384));
                            fxGlow.step();
                            if (frame == 57) {
                                graphics.a(16703783);
                                graphics.c(scaleX(12), 0, scaleX(12), screenHeight);
                                graphics.c(screenWidth - scaleX(24), 0, scaleX(12), screenHeight);
                                graphics.a(16777215);
                                graphics.c(scaleX(16), 0, scaleX(5), screenHeight);
                                graphics.c(screenWidth - scaleX(21), 0, scaleX(5), screenHeight);
                            } else if (frame == 58) {
                                graphics.a(16703783);
                                graphics.c(scaleX(17), 0, scaleX(1), screenHeight);
                                graphics.c(screenWidth - scaleX(18), 0, scaleX(1), screenHeight);
                            }
                        } else if (frame >= 61 && frame <= 67) {
                            fxPulse.drawAt(graphics, (screenWidth >> 1), (screenHeight >> 1));
                            fxPulse.step();
                        }
                        if (frame >= 100) {
                            int[] bossOffsetY = {-9, 10, -3, 0};
                            int imgW = bossImage.b();
                            int imgH = bossImage.c() / 2;
                            // Subtraction binds tighter than the shift, so this is (screenWidth -
                            // width) / 2 and centres buttonC.
                            int x = screenWidth - buttonC.b() >> 1;
                            int y = screenHeight - scaleX(60);
                            // Phases 100 to 103 bob the button by the listed offsets; later phases
                            // leave it at rest.
                            if (frame - 100 < bossOffsetY.length) {
                                y += scaleY(bossOffsetY[frame - 100]);
                            }
                            graphics.a(buttonC, x, y, 0);
                            // bossImage holds two frames stacked vertically; only the top one is
                            // drawn.
                            GameUtils.drawImage(graphics, bossImage, x + (buttonC.b() - imgW >> 1), scaleX(2) + y, 0, 0, imgW, imgH);
                        }
                    }
                } else if (frame >= 17) {
                    if (frame >= 24 && frame <= 40) {
                        // the battle slots circle around the centre
                        int drawn = 0;
                        // step runs from 0 to 16 over phases 24 to 40 and indexes both 17-entry
                        // tables below. Widening the phase range needs longer tables.
                        int step = (frameTick >> 1) - 24;
                        int[] radius = {126, 126, 123, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 60, 60};
                        int[] startAngle = {0, 0, 0, 0, -10, 30, 60, 120, 150, 180, 216, 252, 288, 324, 360, 368, 368};
                        for (int k = 0; k < 8; k++) {
                            HeroCard card = battleSlots[k];
                            if (card != null) {
                                int distance = scaleX(radius[step]);
                                int current = frameTick >> 1;
                                // Cards are spaced evenly by 360 / feedCount degrees, in the order
                                // they appear in battleSlots. So feedCount must equal the number
                                // of non-null slots, and it must not be zero while any slot is
                                // filled. With feedCount 4 and startAngle 30, the cards sit at 30,
                                // 120, 210 and 300 degrees.
                                int angle = startAngle[step] + 360 / feedCount * drawn;
                                if (angle >= 360) {
                                    angle -= 360;
                                }
                                double sin = Math.sin(angle * 3.141592653589793 / 180.0);
                                double cos = Math.cos(angle * 3.141592653589793 / 180.0);
                                int orbitX = screenWidth >> 1;
                                int orbitY = scaleX(229);
                                // Angle 0 points straight up from the orbit centre and angles grow
                                // clockwise, because x adds sin and y subtracts cos.
                                int x = (int) (sin * distance) + orbitX;
                                int y = -(int) (cos * distance) + orbitY;
                                // At phases 24 and 40 each occupied slot shows markerA instead of
                                // its card. Phases 25 and 26 add ribbon frames 0 and 1 beneath the
                                // card.
                                if (current != 24 && current != 40) {
                                    if (current == 25 || current == 26) {
                                        fxRibbon.drawSized(graphics, fxRibbon.sequence, current - 25, x, y);
                                    }
                                    drawPetAt(graphics, card, x, y);
                                } else {
                                    graphics.a(markerA, x, y, 3);
                                }
                                drawn++;
                            }
                        }
                    }
                    int centerX = screenWidth >> 1;
                    int centerY = scaleX(229);
                    // The centre pet is drawn over the orbit in phases 20 to 41 and 49 to 51.
                    if ((frame >= 20 && frame <= 41) || (frame >= 49 && frame <= 51)) {
                        if (frame == 41) {
                            // Phase 41 draws a square of side scaleX(100) around the centre, then
                            // covers it with one of side scaleX(80), leaving a ring 10 scaled
                            // units wide.
                            int outer = scaleX(50);
                            graphics.a(8124415);
                            graphics.c(centerX - outer, centerY - outer, outer << 1, outer << 1);
                            graphics.a(16777215);
                            int inner = scaleX(40);
                            graphics.c(centerX - inner, centerY - inner, inner << 1, inner << 1);
                        } else if (frame == 51) {
                            graphics.a(markerB, centerX, centerY, 3);
                        }
                        drawPetAt(graphics, activePet, centerX, centerY);
                    }
                    if (frame >= 17 && frame <= 23) {
                        fxOrbit.drawAt(graphics, centerX, centerY);
                        fxOrbit.step();
                    } else if (frame == 24) {
                        fxOrbit.drawSized(graphics, 0, 0, centerX, centerY);
                    } else if (frame == 25) {
                        fxOrbit.drawSized(graphics, 0, 3, centerX, centerY);
                    } else if (frame >= 41 && frame <= 45) {
                        fxSpark.drawAt(graphics, centerX, centerY);
                        fxSpark.step();
                    } else if (frame >= 47 && frame <= 50) {
                        fxSlash.drawAt(graphics, centerX, centerY);
                        fxSlash.step();
                    }
                    if (frame == 25 || frame == 26) {
                        fxBurst.drawAt(graphics, centerX, centerY);
                        fxBurst.step();
                    } else if (frame >= 30 && frame <= 33) {
                        fxShield.drawAt(graphics, centerX, centerY);
                        fxShield.step();
                    } else if (frame == 35 || frame == 36) {
                        fxCharge.drawAt(graphics, centerX, centerY);
                        fxCharge.step();
                    }
                    if (frame >= 39 && frame <= 42) {
                        fxStar.drawAt(graphics, (screenWidth >> 1), scaleX(384));
                        fxStar.step();
                    }
                    if (frame >= 40 && frame <= 43) {
                        fxHalo.drawAt(graphics, (screenWidth >> 1), scaleX(37));
                        fxHalo.step();
                    }
                    if (frame >= 47) {
                        if (frame != 47 && frame != 48) {
                            if (frame == 49) {
                                int[] colors = {16760157, 16770704, 16772789, 16775130, 16777215};
                                int x = scaleX(112);
                                // The first four colours become one-unit columns stepping inward
                                // symmetrically from x = scaleX(112). The last colour fills the
                                // wider bands beyond them and a centre column.
                                for (int k = 0; k < colors.length - 1; k++) {
                                    graphics.a(colors[k]);
                                    graphics.c(x, 0, scaleX(1), screenHeight);
                                    graphics.c(screenWidth - x, 0, scaleX(1), screenHeight);
                                    x += scaleX(1);
                                }
                                graphics.a(colors[colors.length - 1]);
                                graphics.c(x, 0, scaleX(9), screenHeight);
                                graphics.c(screenWidth - x - scaleX(8), 0, scaleX(9), screenHeight);
                                graphics.c(((screenWidth - 30) >> 1), 0, scaleX(30), screenHeight);
                            } else if (frame == 50) {
                                graphics.a(16760156);
                                graphics.c(scaleX(107), 0, scaleX(1), screenHeight);
                                graphics.c(scaleX(226), 0, scaleX(1), screenHeight);
                                graphics.a(16770705);
                                graphics.c(scaleX(108), 0, scaleX(1), screenHeight);
                                graphics.a(16777215);
                                graphics.c(scaleX(139), 0, scaleX(4), screenHeight);
                                graphics.c(scaleX(161), 0, scaleX(1), screenHeight);
                                graphics.c(scaleX(192), 0, scaleX(3), screenHeight);
                            } else if (frame == 52) {
                                graphics.a(16772203);
                                graphics.c(scaleX(131), scaleX(200), scaleX(59), scaleX(58));
                                graphics.a(16777215);
                                graphics.c(scaleX(134), scaleX(203), scaleX(53), scaleX(52));
                            } else if (frame == 53) {
                                // three nested outlines, then a separate inner outline
                                int outerX = scaleX(73);
                                int outerY = scaleX(95);
                                int outerW = scaleX(176);
                                int outerH = scaleX(282);
                                int outerSide = scaleX(4);
                                int outerEdge = scaleX(3);
                                graphics.a(16559974);
                                graphics.c(outerX, outerY, outerW, outerEdge);
                                graphics.c(outerX, outerY + outerH - outerEdge, outerW, outerEdge);
                                graphics.c(outerX, outerY, outerSide, outerH);
                                graphics.c(outerX + outerW - outerSide, outerY, outerSide, outerH);
                                // Each inner frame starts just inside the previous one, inset by
                                // that frame's side and edge thickness.
                                int midX = outerX + outerSide;
                                int midY = outerY + outerEdge;
                                int midW = outerW - (outerSide << 1);
                                int midH = outerH - (outerEdge << 1);
                                int midSide = scaleX(3);
                                int midEdge = scaleX(3);
                                graphics.a(16772203);
                                graphics.c(midX, midY, midW, midEdge);
                                graphics.c(midX, midY + midH - midEdge, midW, midEdge);
                                graphics.c(midX, midY, midSide, midH);
                                graphics.c(midX + midW - midSide, midY, midSide, midH);
                                int innerX = midX + midSide;
                                int innerY = midY + midEdge;
                                int innerW = midW - (midSide << 1);
                                int innerH = midH - (midEdge << 1);
                                int innerSide = scaleX(2);
                                int innerEdge = scaleX(2);
                                graphics.a(16777215);
                                graphics.c(innerX, innerY, innerW, innerEdge);
                                graphics.c(innerX, innerY + innerH - innerEdge, innerW, innerEdge);
                                graphics.c(innerX, innerY, innerSide, innerH);
                                graphics.c(innerX + innerW - innerSide, innerY, innerSide, innerH);
                                int boxX = scaleX(110);
                                int boxY = scaleX(122);
                                int boxW = scaleX(102);
                                int boxH = scaleX(215);
                                int boxSide = scaleX(2);
                                int boxEdge = scaleX(2);
                                graphics.a(16772203);
                                graphics.c(boxX, boxY, boxW, boxEdge);
                                graphics.c(boxX, boxY + boxH - boxEdge, boxW, boxEdge);
                                graphics.c(boxX, boxY, boxSide, boxH);
                                graphics.c(boxX + boxW - boxSide, boxY, boxSide, boxH);
                            }
                        } else {
                            int[] colors = {16760157, 16770704, 16772789, 16775130, 16777215};
                            int x;
                            if (frame == 47) {
                                x = 153;
                            } else {
                                x = 125;
                            }
                            int width = frame == 47 ? 13 : 73;
                            // Each colour band is scaleX(1) further right and scaleX(2) narrower
                            // than the one before, so the bands nest centred inside each other.
                            for (int k = 0; k < colors.length; k++) {
                                graphics.a(colors[k]);
                                graphics.c(scaleX(x), 0, scaleX(width), screenHeight);
                                x += scaleX(1);
                                width -= scaleX(2);
                            }
                        }
                    }
                }
            }
        } else if (mode != 8 && mode != 13) {
            GameUtils.setClipAndSize(graphics, 0);
            MessageBox.getInstance().drawMessage(graphics);
            switch (mode) {
                case 1: {
                    HeroCard activeUnit = gameData.target;
                    gameData.draw(graphics);
                    graphics.a(avatarImage, 0, topY, 36);
                    inputManager.drawPanel(graphics, topY, panelHeight, false, anchorY, false);
                    graphics.a(inputManager.panelLeft, 0, anchorY, 0);
                    graphics.a(inputManager.panelRight, 0, topY + panelHeight, 36);
                    inputManager.drawFrame(graphics, topY, panelHeight, anchorY);
                    activeUnit.drawDetails(graphics, scaleX(15), anchorY, true, false);
                    if (activeUnit.isHidden) {
                        int y = topY + scaleX(9);
                        int height = anchorY - y;
                        GameUtils.drawImage(graphics, energyIcon, scaleX(263) - energyIcon.b(), y, 0, 0, energyIcon.b(), height);
                        graphics.a(inputManager.ornament, 0, anchorY - GameUtils.scaleForDevice(13), 0);
                    }
                    int x = scaleX(150);
                    int y2 = topY + scaleX(10);
                    graphics.a(iconC, x, y2, 0);
                    graphics.a(TextRenderer.fontLarge);
                    graphics.a(16776632);
                    // centre names shorter than five characters
                    int padding = 5 - activeUnit.name.length();
                    // Padding is counted in half widths of one reference glyph. A three-character
                    // name moves right by one glyph width, and names longer than five characters
                    // move left.
                    int nameX = x + (padding * this.textRenderer.measureWidth(graphics, "\u5ba0") >> 1);
                    int textY = y2 + scaleX(8);
                    this.textRenderer.drawText(graphics, activeUnit.name, nameX, textY);
                    // Stored levels are zero-based; displayValue(level) + 1 is the number shown.
                    String s = "Lv." + (displayValue(activeUnit.level) + 1);
                    int right = screenWidth - scaleX(16);
                    // This centres the level text in a box as wide as "Lv.100" ending at right.
                    // Its centre is always right minus half that width, whatever the level.
                    int levelX = right - ((this.textRenderer.measureWidth(graphics, "Lv.100") + this.textRenderer.measureWidth(graphics, s)) >> 1);
                    this.textRenderer.drawText(graphics, s, levelX, textY);
                    graphics.a(TextRenderer.fontMedium);
                    int statX = scaleX(172);
                    int statY = scaleX(38) + topY;
                    int rowGap = scaleX(25);
                    int imgW = barImage3.b();
                    // barImage3 holds nine stacked row icons. The four stats use rows 0 to 3 in
                    // the order power, life, attack, defense.
                    int imgH = barImage3.c() / 9;
                    int padX = scaleX(5);
                    int padY = scaleX(5);
                    int[] highLevelFm = {activeUnit.powerValue, activeUnit.lifeValue, activeUnit.attackValue, activeUnit.defenseValue};
                    graphics.a(16703903);
                    for (int l = 0; l < highLevelFm.length; ++l) {
                        graphics.a(statFrame, statX, statY, 0);
                        GameUtils.drawImage(graphics, barImage3, statX + padX, statY + padY, 0, imgH * l, imgW, imgH);
                        this.textRenderer.drawText(graphics, "" + displayValue(highLevelFm[l]), statX + padX + imgW, statY + padY + scaleX(1));
                        statY += rowGap;
                    }
                    // frameA holds five button faces side by side, and button i uses column i.
                    int buttonW = frameA.b() / 5;
                    int buttonH = frameA.c();
                    for (int i = 0; i < 5; i++) {
                        // A button looks pressed only while busy3 is set, state is 4 and the
                        // button is the selected one. The pressed face also drops by scaleX(2).
                        boolean pressed = busy3 && state == 4 && selectedIndex4 == i;
                        j g;
                        if (pressed) {
                            g = framePressed;
                        } else {
                            g = frameA;
                        }
                        int y3 = slotY[i];
                        if (pressed) {
                            y3 += scaleX(2);
                        }
                        GameUtils.drawImage(graphics, g, slotX[i], y3, buttonW * i, 0, buttonW, buttonH);
                        // The guide arrow points at button 0 until the guide is finished. It shows
                        // while the guide is active, or while step 5 is done and step 4 is not.
                        if (i == 0 && !playerState.ended && (playerState.active || playerState.unlocked[5] && !playerState.unlocked[4])) {
                            playerState.timer.drawAt(graphics, slotX[i] + scaleY(70), scaleY(32) + y3);
                        }
                    }
                    break;
                }
                case 2:
                case 10:
                case 11:
                case 12: {
                    drawPanels(graphics);
                    break;
                }
                case 4: {
                    drawHud(graphics);
                    break;
                }
                case 7: {
                    drawFusePanel(graphics);
                    break;
                }
                case 9: {
                    int top = MessageBox.bgImage.c();
                    int height = screenHeight - getBarHeight() - top;
                    int listTop;
                    // The list starts below the header only in the collapsed view, where
                    // expandState is 0.
                    if (expandState == 0) {
                        listTop = top + scaleX(132);
                    } else {
                        listTop = 0;
                    }
                    if (expandState == 0) {
                        inputManager.drawBackground(graphics, top, height, listTop, true);
                        drawHud2(graphics);
                    } else {
                        int iconY = (headerImage.c() + height >> 1) + top;
                        graphics.a(headerImage, 0, top, 0);
                        graphics.a(-1305793749, 0, top, screenWidth, headerImage.c());
                        graphics.a(iconD, 0, iconY, 36);
                        GameUtils.drawImageAtY(graphics, iconD, 0, iconD.b(), iconD.c(), 3, 0, top);
                    }
                    inputManager.drawFrame(graphics, top, height, listTop);
                    if (expandState == 0) {
                        int barTop = MessageBox.bgImage.c();
                        int petX = scaleX(35);
                        int petY = barTop + scaleX(55);
                        int gridLeft = scaleX(20);
                        int gridTop = scaleX(180) + (javax.microedition.lcdui.c.V >> 1);
                        int colGap = scaleX(80);
                        int rowGap = scaleX(87);
                        if (hasSelection && gameData.slots[selectedIndex4] != null) {
                            if (selectedIndex4 != 0) {
                                // Slot 0 keeps the fixed position set above. Slots from 1 fill
                                // columns of three, with column 0 on the right because x uses 1 -
                                // column. Slot 5 is column 1, row 1: x = gridLeft, y = gridTop +
                                // rowGap.
                                int column = (selectedIndex4 - 1) / 3;
                                int row = (selectedIndex4 - 1) % 3;
                                petX = (1 - column) * colGap + gridLeft;
                                petY = row * rowGap + gridTop;
                            }
                            int drawX = petX + offsetX;
                            int drawY = petY + offsetY;
                            HeroCard heroCard2 = gameData.slots[selectedIndex4];
                            heroCard2.drawBaseAndBadge(graphics, drawX, drawY);
                            this.textRenderer.drawOutlinedText(graphics, "Lv." + (displayValue(heroCard2.level) + 1), drawX + scaleX(6), drawY + scaleX(40), 16310899, 0);
                        }
                    }
                    int tabY = top + scaleX(8);
                    drawSelectArrow(graphics, 0, tabY - scaleX(2));
                    int tabW = leftIcon.b();
                    int tabH = leftIcon.c() >> 1;
                    int barX = screenWidth - (tabW << 1) - scaleX(8);
                    // leftIcon holds two stacked tab faces. The first tab uses face expandState
                    // and the second the opposite face.
                    GameUtils.drawImage(graphics, leftIcon, barX, tabY, 0, tabH * expandState, tabW, tabH);
                    GameUtils.drawImage(graphics, leftIcon, barX + tabW, tabY, 0, tabH * (1 - expandState), tabW, tabH);
                    int barWidth = backSprite.b();
                    int barFrameH = backSprite.c() / 16;
                    int labelX = barX + (leftIcon.b() - barWidth >> 1);
                    int barY = tabY + scaleY(3);
                    // backSprite has 16 stacked label frames. The two tab labels use frames 12 or
                    // 13 and 15 or 14, depending on expandState.
                    GameUtils.drawImage(graphics, backSprite, labelX, barY, 0, barFrameH * (expandState + 12), barWidth, barFrameH);
                    GameUtils.drawImage(graphics, backSprite, labelX + leftIcon.b(), barY, 0, barFrameH * (15 - expandState), barWidth, barFrameH);
                    if (expandState == 1) {
                        drawContent(graphics);
                    }
                    break;
                }
                default:
                    break;
            }
            // Overlays are drawn after the bottom bar so they lie over it. A modal selector wins
            // over the panel, and the upgrade dialog and exit progress show only when neither is
            // open.
            drawBottomBar(graphics);
            if (busy4 || mode == 11 || mode == 12) {
                // In modes 11 and 12, or while busy4 is set, the bottom bar area is covered by a
                // fill drawn with GameConfig.checksumKey.
                graphics.a(GameConfig.checksumKey, 0, screenHeight - getBarHeight(), screenWidth, getBarHeight());
            }
            if (modalOpen) {
                graphics.a(GameConfig.checksumKey, 0, 0, screenWidth, screenHeight - getBarHeight());
                graphics.a(hintImage, screenWidth >> 1, hintY, 17);
                itemSelector.draw(graphics);
            } else if (dialogOpen) {
                int top = MessageBox.bgImage.c();
                int height = screenHeight - getBarHeight() - top;
                graphics.a(GameConfig.checksumKey, 0, top, screenWidth, height);
                drawPanel(graphics);
            } else {
                if (dirty) {
                    drawUpgradeDialog(graphics);
                }
                if (exitRequested) {
                    int imgH = scaleX(160);
                    int pBar = (screenHeight - imgH) >> 1;
                    // The hint text is drawn only when drawProgressBar returns true.
                    if (PetBagPanel.getInstance().drawProgressBar(graphics, pBar, imgH)) {
                        graphics.a(15985355);
                        pBar = (imgH >> 1) + pBar - scaleX(25);
                        this.textRenderer.drawText(graphics, hintText, (screenWidth - this.textRenderer.measureWidth(graphics, hintText) >> 1), pBar);
                        graphics.a(13450504);
                        graphics.a(TextRenderer.fontSmall);
                        String bxhTip = "\u63d0\u793a\uff1a\u589e\u52a0\u7684\u5c5e\u6027\u5f71\u54cd\u4e0a\u9635\u5ba0\u7269\u3001\u4eba\u7269\u5fc5\u6740\u6280";
                        this.textRenderer.drawText(graphics, bxhTip, (screenWidth - this.textRenderer.measureWidth(graphics, bxhTip) >> 1), pBar + scaleX(50));
                        // Restoring the medium font keeps later text from inheriting the small
                        // one.
                        graphics.a(TextRenderer.fontMedium);
                    }
                }
            }
        } else {
            // Timing is the same two ticks per phase as mode 5, but the flash is phase 58, the
            // banner runs to phase 64 and the info panel starts at 65.
            int p = frameTick >> 1;
            if (p == 58) {
                GameUtils.setClipAndSize(graphics, 16777215);
            } else {
                GameUtils.setClipAndSize(graphics, 0);
                if (p != 8) {
                    if (p < 8) {
                        int barH = p * scaleY(30);
                        // Mode 13 closes the bars over the panels screen, and mode 8 over the fuse
                        // panel.
                        if (mode == 13) {
                            drawPanels(graphics);
                        } else {
                            drawFusePanel(graphics);
                        }
                        graphics.a(0);
                        graphics.c(0, 0, screenWidth, barH);
                        graphics.c(0, screenHeight - barH, screenWidth, barH);
                    } else {
                        if (p < 65) {
                            final int e = bannerImage.b();
                            final int e2 = bannerImage.c();
                            final int n3 = screenWidth >> 1;
                            final int n4 = scaleY(188);
                            j h;
                            // Phase 44 swaps in the alternate banner for that one phase.
                            if (p == 44) {
                                h = this.alternateBanner;
                            } else {
                                h = this.bannerImage;
                            }
                            graphics.a(h, n3, n4, 40);
                            GameUtils.drawImageClipped(graphics, h, 0, 0, e, e2, 2, n3, n4, 0 | 32 | 4);
                            GameUtils.drawImageClipped(graphics, h, 0, 0, e, e2, 1, n3, n4, 8 | 16);
                            GameUtils.drawImageClipped(graphics, h, 0, 0, e, e2, 3, n3, n4, 0);
                        }
                        drawFloor(graphics);
                    }
                }
                if (p >= 65) {
                    if (p == 65) {
                        graphics.a(16776080);
                        graphics.c(scaleX(25), scaleX(30), scaleX(263), scaleX(392));
                    } else {
                        backdrop.drawInfoPanel(graphics, 25, 30, null);
                        // effectSprite6 is anchored at the bottom centre of the screen during
                        // phases 67 to 76.
                        if (p >= 67 && p <= 76) {
                            this.effectSprite6.drawAt(graphics, (screenWidth >> 1), screenHeight);
                            this.effectSprite6.step();
                        }
                        if (p >= 77) {
                            int imgW = bossImage.b();
                            int imgH = bossImage.c() / 2;
                            int x = (screenWidth - buttonC.b()) >> 1;
                            int n2 = screenHeight - scaleX(60);
                            // Phases 77 to 79 bob the button by the same offsets mode 5 uses for
                            // phases 100 to 102.
                            if (p == 77) {
                                n2 += scaleX(-9);
                            } else if (p == 78) {
                                n2 += scaleX(10);
                            } else if (p == 79) {
                                n2 += scaleX(-3);
                            }
                            graphics.a(buttonC, x, n2, 0);
                            GameUtils.drawImage(graphics, bossImage, x + (buttonC.b() - imgW >> 1), scaleX(2) + n2, 0, 0, imgW, imgH);
                        }
                    }
                } else if (p >= 17) {
                    final int e3 = screenWidth >> 1;
                    final int n7 = scaleY(188);
                    if (p >= 17 && p <= 22) {
                        this.effectSprite1.drawAt(graphics, e3, n7);
                        this.effectSprite1.step();
                    } else {
                        // After phase 22 effectSprite1 stops. effectSprite2 runs through phase 54,
                        // with effectSprite5 drawn over it through phase 52.
                        if (p >= 23 && p <= 54) {
                            this.effectSprite2.drawAt(graphics, e3, n7);
                            this.effectSprite2.step();
                        }
                        if (p >= 27 && p <= 52) {
                            this.effectSprite5.drawAt(graphics, e3, n7);
                            this.effectSprite5.step();
                        }
                        // contextPet is drawn only on the listed phases, at the default position
                        // unless a phase sets its own.
                        boolean b = false;
                        int n8 = 131;
                        int n9 = 159;
                        if ((p >= 24 && p <= 28) || p == 36 || p == 44) {
                            b = true;
                        }
                        else if (p == 30) {
                            b = true;
                            n8 = 146;
                            n9 = 151;
                        }
                        else if (p == 35) {
                            b = true;
                            n8 = 129;
                            n9 = 166;
                        }
                        else if (p == 41) {
                            b = true;
                            n8 = 138;
                            n9 = 171;
                        }
                        else if (p == 47) {
                            b = true;
                            n8 = 132;
                            n9 = 165;
                        }
                        if (b) {
                            this.drawPetIcon(graphics, this.contextPet, this.scaleY(n8), this.scaleY(n9));
                        }
                        if (p == 55) {
                            final int[] array6 = { 4792523, 14913279, 15645695, 16777215 };
                            int n10 = this.scaleY(181);
                            int bandH = this.scaleY(10);
                            // Each band sits scaleY(1) lower and is scaleY(2) thinner than the
                            // last, so the later colours nest inside the first.
                            for (int j = 0; j < array6.length; ++j) {
                                graphics.a(array6[j]);
                                graphics.c(0, n10, this.screenWidth, bandH);
                                n10 += this.scaleY(1);
                                bandH -= this.scaleY(2);
                            }
                        }
                        else if (p == 57 || p == 59) {
                            final int[] array7 = { 4792523, 14913279, 15645695, 16777215 };
                            // Phase 57 uses a wider column than phase 59. Each colour is narrowed
                            // by twice its array8 entry, so the last colour on phase 57 is
                            // scaleY(110 - 18) = scaleY(92) wide.
                            final int n11 = (p == 57) ? 110 : 50;
                            final int[] array8 = { 0, 3, 3, 9 };
                            for (int k = 0; k < array7.length; ++k) {
                                final int scaleY5 = this.scaleY(n11 - (array8[k] << 1));
                                final int n12 = this.screenWidth - scaleY5 >> 1;
                                graphics.a(array7[k]);
                                graphics.c(n12, 0, scaleY5, this.screenHeight);
                            }
                        }
                        else if (p == 60) {
                            final int[] array9 = { 4792523, 14913279, 15645695 };
                            final int[] array10 = { 15, 9, 3 };
                            final int[] array11 = { 0, 3, 6 };
                            final int[] array12 = { 106, 149, 200 };
                            // There are three column groups at 106, 149 and 200. Each colour is
                            // offset further right and drawn narrower, so the second colour in the
                            // first group starts at scaleY(109) and is scaleY(9) wide.
                            for (int l = 0; l < array9.length; ++l) {
                                graphics.a(array9[l]);
                                for (int n13 = 0; n13 < array12.length; ++n13) {
                                    graphics.c(this.scaleY(array12[n13] + array11[l]), 0, this.scaleY(array10[l]), this.screenHeight);
                                }
                            }
                        }
                        else if (p == 61) {
                            final int[] array13 = { 106, 156, 205 };
                            graphics.a(16777215);
                            for (int n14 = 0; n14 < array13.length; ++n14) {
                                graphics.c(this.scaleY(array13[n14]), 0, this.scaleY(5), this.screenHeight);
                            }
                        }
                        else if (p == 62) {
                            graphics.a(16777215);
                            graphics.c((screenWidth >> 1) - this.scaleY(55), this.screenHeight / 6, this.scaleY(1), this.screenHeight * 2 / 3);
                            graphics.c(this.screenWidth >> 1, 0, this.scaleY(2), this.screenHeight);
                            graphics.c((this.screenWidth >> 1) + this.scaleY(50), this.screenHeight / 12, this.scaleY(1), this.screenHeight * 5 / 6);
                        }
                        else if (p == 62 || p == 63) {
                            this.effectSprite3.drawAt(graphics, this.screenWidth >> 1, this.scaleY(23));
                            this.effectSprite4.drawAt(graphics, this.screenWidth >> 1, this.scaleY(423));
                            this.effectSprite3.step();
                            this.effectSprite4.step();
                        }
                        else if (p == 64) {
                            graphics.a(16777215);
                            graphics.c(0, this.scaleY(23), this.screenWidth, this.scaleY(1));
                            graphics.c(0, this.scaleY(423), this.screenWidth, this.scaleY(1));
                        }
                    }
                }
            }
        }
    }

    public final void drawOption(h g, int rawIndex, int drawFlag) {
        g.setFont(TextRenderer.fontLarge);

        // The row under the pointer becomes the focused option and is drawn white.
        if (hoverIndex >= drawFlag && hoverIndex <= rowHeight2 + drawFlag) {
            focusIndex = rawIndex;
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x501F01);
        }
        String label = optionLabels[rawIndex];
        // The subtraction binds tighter than the shift, so this is (screenWidth - labelWidth) / 2.
        // The label is centred horizontally, and dropping the implicit grouping would change the
        // result.
        int x = screenWidth - TextRenderer.measureWidth(g, label) >> 1;
        // Vertically centres the text inside a row of height rowHeight2 that starts at drawFlag.
        TextRenderer.drawText(g, label, x, (rowHeight2 - TextRenderer.getLineHeight(g) >> 1) + drawFlag);
        g.setFont(TextRenderer.fontMedium);
    }

    public final void drawSlot(h g, HeroCard item, int x, int y) {
        if (item != null) {
            int cWidth = slotImage.getWidth();
            slotImage.c();
            int margin = GameUtils.scaleForDevice(3);
            g.drawImage(slotImage, x, y, 0);

            // Negative type ids are sentinels: -2 draws a cancel tile, -1 a locked tile, and -3
            // only the empty slot background.
            if (item.typeId == -2) {
                g.drawImage(imgCancel, x, y, 0);
                textRenderer.drawOutlinedText(g, "取消", x + (cWidth - TextRenderer.measureWidth(g, "取消") >> 1), y + GameUtils.scaleForDevice(20), 0, 0xFFFFFF);
            } else if (item.typeId == -1) {
                g.drawImage(imgLocked, x, y, 0);
            } else if (item.typeId != -3) {
                g.setFont(TextRenderer.fontSmall);
                drawPetIcon(g, item, x, y);

                // Levels are stored zero-based and masked. A stored level that unmasks to 4 is
                // shown as "Lv.5".
                this.textRenderer.drawOutlinedText(g, "Lv." + ((item.level ^ HeroInfo.xorKey) + 1), x + GameUtils.scaleForDevice(6), y + GameUtils.scaleForDevice(42), 0xF8E273, 0);

                // Cards that cannot be picked in the current layout are greyed out.
                boolean ready;
                // Modes 11 and 12 never grey out any card, whatever the layout.
                if (mode != 11 && mode != 12) {
                    switch (layout) {
                        case 0:
                            if (item == lastSelected) {
                                ready = false;
                            } else if (lastSelected != null) {
                                // A card can be swapped in when the new total stays within the
                                // limit, or when it is already equipped. For example, total 100,
                                // outgoing 30, candidate 40 and limit 110 give 40 + 100 - 30 =
                                // 110, which is still ready.
                                ready = !(!item.grouped && ((item.powerValue ^ HeroInfo.xorKey) + (gameData.curStamina ^ HeroInfo.xorKey) - (lastSelected.powerValue ^ HeroInfo.xorKey) > (gameData.maxStamina ^ HeroInfo.xorKey)));
                            } else if (item.grouped && item == gameData.target) {
                                ready = false;
                            } else {
                                // A plain addition check with no outgoing card: unequipped cards
                                // must fit under powerLimit after their power is added.
                                ready = item.grouped || (item.powerValue ^ HeroInfo.xorKey) + (gameData.curStamina ^ HeroInfo.xorKey) <= (gameData.maxStamina ^ HeroInfo.xorKey);
                            }
                            break;
                        case 1:
                            if (!evolving) {
                                ready = (item.level ^ HeroInfo.xorKey) < (item.levelLimit ^ HeroInfo.xorKey);
                            } else {
                                // While evolving, equipped cards, elite cards and the pet being
                                // evolved cannot be chosen as material.
                                ready = item.grouped || item.isElite || item == activePet ? false : true;
                            }
                            break;
                        case 2:
                            ready = (item.isRare) ? true : false;
                            break;
                        case 3:
                            ready = item.grouped || item.isElite ? false : true;
                            break;
                        default:
                            ready = true;
                            break;
                    }
                } else {
                    ready = true;
                }

                if (!ready) {
                    g.drawImage(imgMarkC, x + margin, y + margin, 0);
                }
                if (item.grouped) {
                    g.drawImage(imgSelected, x - GameUtils.scaleForDevice(1), y - GameUtils.scaleForDevice(1), 0);
                }

                // Disabled cards reuse the greyed overlay and also get an extra mark, so they read
                // as not ready even when the layout allows them.
                if (item.isDisabled) {
                    g.drawImage(imgMarkC, x + margin, y + margin, 0);
                    g.drawImage(imgMarkA, GameUtils.scaleForDevice(28) + x, GameUtils.scaleForDevice(29) + y, 0);
                }

                if (item.isElite) {
                    // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the mark's right edge sits
                    // one margin inside the slot's right edge.
                    g.drawImage(imgMarkB, slotImage.getWidth() + x - margin, y + margin, 24);
                }

                g.setFont(TextRenderer.fontMedium);
            }
        }
    }

    @Override
    public final void onResult(boolean okPressed) {
        if (okPressed) {
            switch (phase) {
                case 1:
                    int selectedCount = 0;
                    for (HeroCard item : (List<HeroCard>) entries) {
                        if (item.isDisabled) {
                            selectedCount++;
                        }
                    }

                    // Selected cards are sent in batches of at most 400.
                    int batches = ((selectedCount - 1) / 400) + 1;
                    // The entry index carries over between batches, so each card that is not
                    // disabled is skipped and each selected card goes into exactly one batch, in
                    // list order.
                    int entryIndex = 0;

                    for (int batch = 0; batch < batches; batch++) {
                        // Only the last batch is short. For example, 850 selected cards give (849
                        // / 400) + 1 = 3 batches of 400, 400 and 50. With no selected cards,
                        // Java's truncating division gives (-1 / 400) + 1 = 1, so a single batch
                        // of size 0 is still sent.
                        int batchSize = (batch == batches - 1) ? (selectedCount - (batch * 400)) : 400;
                        PacketWriter writer = new PacketWriter();
                        writer.writeInt(33);
                        writer.writeInt(gameData.playerId);
                        writer.writeInt(selectedCount);
                        writer.writeInt(batchSize);

                        int added = 0;
                        while (entryIndex < entries.size() && added < batchSize) {
                            HeroCard item = (HeroCard) entries.get(entryIndex);
                            if (item.isDisabled) {
                                writer.writeInt(item.typeId);
                                added++;
                            }
                            entryIndex++;
                        }

                        sendPacket(writer, true);
                    }
                    break;
                case 2:
                    sendFuseRequest();
                    break;
                case 3:
                    // Energy is unmasked before being compared with the required amount.
                    // Confirming without enough energy shows the shortage message and does not
                    // finish.
                    if ((gameData.statusB ^ HeroInfo.xorKey) < limit) {
                        soundPlayer.showCrystalShortage();
                    } else {
                        setFinished();
                    }
                    break;
                case 4:
                    sendUseGoods();
                    break;
            }
        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int type) {
        boolean z = true;
        int i;
        // The base screen gets the first chance at every packet. Types that neither level handles
        // make this return false.
        if (!super.handleMessage(reader, data, type)) {
            switch (type) {
                case 33:
                    GameLoader.busy = false;
                    gameData.readState(reader);
                    // This reaction to the reply only happens in mode 9 and when the screen came
                    // from state 0 or 1.
                    if (mode == 9 && previousState <= 1) {
                        if (!playerState.active && playerState.unlocked[5] && !playerState.unlocked[4]) {
                            playerState.startType(5, false);
                        } else if (!playerState.active && playerState.unlocked[15]) {
                            playerState.startType(15, false);
                        }
                        playerState.jumpToStep(5, 3);
                        playerState.jumpToStep(15, 1);
                    }
                    break;
                case 34:
                    GameLoader.busy = false;
                    equipData.dirty = true;

                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        for (int idx = 0; idx < pendingCount; idx++) {
                            int cardId = cardIds[idx];
                            int slotId = cardCounts[idx];

                            // cardCounts holds the target slot index for each pending card id. A
                            // card id that is no longer in itemMap means the slot is emptied.
                            HeroCard card = (HeroCard) equipData.byType.get(cardId);

                            if (card == null) {
                                HeroCard existing = gameData.slots[slotId];
                                if (existing != null) {
                                    existing.groupIndex = -1;
                                    existing.grouped = false;
                                    gameData.slots[slotId] = null;
                                }
                            } else {
                                // An already equipped card moves: it either takes an empty slot
                                // and vacates its old one, or trades places with the current
                                // occupant. groupIndex is kept equal to the slot index on both
                                // cards.
                                if (card.grouped) {
                                    HeroCard existing = gameData.slots[slotId];
                                    int oldSlot = card.groupIndex;

                                    if (existing == null) {
                                        card.groupIndex = slotId;
                                        gameData.slots[oldSlot] = null;
                                        gameData.slots[slotId] = card;
                                    } else {
                                        gameData.slots[oldSlot] = existing;
                                        gameData.slots[oldSlot].groupIndex = oldSlot;

                                        gameData.slots[slotId] = card;
                                        gameData.slots[slotId].groupIndex = slotId;
                                    }
                                } else {
                                    card.groupIndex = slotId;
                                    card.grouped = true;
                                    gameData.slots[slotId] = card;
                                }
                            }
                        }

                        // Team power is rebuilt from scratch over the six slots instead of being
                        // adjusted, and is stored masked again. The leader is whatever sits in
                        // slot 0, which may be null.
                        int totalPower = 0;
                        for (int idx = 0; idx < 6; idx++) {
                            HeroCard card = gameData.slots[idx];
                            if (card != null) {
                                totalPower += (card.powerValue ^ HeroInfo.xorKey);
                            }
                        }
                        gameData.curStamina = totalPower ^ HeroInfo.xorKey;
                        gameData.target = gameData.slots[0];

                        hasSelection = false;
                        closeDialog();
                        setState(9);
                        teamBusy = false;
                        playerState.nextStep(5);
                    }
                    break;
                case 35:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The previous level is unmasked and kept before the new one is read in,
                        // so the old and new values can both be used afterwards.
                        lastLevel = gameData.formationLevel ^ HeroInfo.xorKey;

                        // The reply must be read in exactly this order. The slot rows, exp, the
                        // flag and the gain arrive unmasked; stamina, level, free trainings, cost
                        // and silver are masked on arrival.
                        for (i = 0; i < 7; i++) {
                            gameData.armorSlots[i] = reader.readInt();
                        }
                        gameData.curStamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.formationLevel = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.formationExp = reader.readInt();
                        gameData.formationExpMax = reader.readInt();
                        gameData.freeTimes = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.upgradeCost = reader.readInt() ^ HeroInfo.xorKey;
                        highlighted = reader.readBoolean();
                        gainedValue = reader.readInt();
                        gameData.statusA = reader.readInt() ^ HeroInfo.xorKey;

                        for (i = 0; i < 7; i++) {
                            gameData.accessorySlots[i] = reader.readInt();
                        }

                        numberAnimating = true;
                        effectFrame = 0;
                    }
                    break;
                case 36:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        activePet.costValue = reader.readInt();
                        activePet.priceValue = reader.readInt();
                        activePet.gradeValue = reader.readInt();

                        this.rows = reader.readInt();
                        cols = reader.readInt();
                        // The exp gained, which update pours into the pet while mode 5 plays.
                        pendingExp = reader.readInt();
                        basePower = reader.readInt();
                        entryCount = reader.readInt();

                        dayIndex = 0;

                        // All four per-entry arrays are sized from the server's count, and each
                        // entry brings four ints in the order A, B, C, level.
                        bonusA = new int[entryCount];
                        bonusB = new int[entryCount];
                        bonusC = new int[entryCount];
                        entryLevel = new int[entryCount];

                        for (i = 0; i < entryCount; i++) {
                            bonusA[i] = reader.readInt();
                            bonusB[i] = reader.readInt();
                            bonusC[i] = reader.readInt();
                            entryLevel[i] = reader.readInt();
                        }

                        gameData.curStamina = reader.readInt() ^ HeroInfo.xorKey;
                        setState(5);
                    }
                    break;
                case 37:
                    GameLoader.busy = false;

                    basePet = new HeroCard();
                    basePet.readFromStream(reader);
                    basePet.loadBaseImages();

                    bonusCount = reader.readInt();
                    int poolSize = reader.readInt();

                    enemyList = new HeroCard[poolSize];
                    requiredCounts = new int[poolSize];
                    slotCounts = new int[poolSize];
                    availableCounts = new int[poolSize];

                    // Each pool entry is three counts followed by a full card record. The card has
                    // to be read even when its counts are not needed, or the stream falls out of
                    // step.
                    for (i = 0; i < poolSize; i++) {
                        requiredCounts[i] = reader.readInt();
                        slotCounts[i] = reader.readInt();
                        availableCounts[i] = reader.readInt();

                        enemyList[i] = new HeroCard();
                        enemyList[i].readFromStream(reader);
                        enemyList[i].loadBaseImages();
                    }

                    limit = reader.readInt();

                    // Card ids the client no longer holds are skipped silently, so activeUnits can
                    // end up shorter than cardCount.
                    int cardCount = reader.readInt();
                    activeUnits.clear();
                    for (i = 0; i < cardCount; i++) {
                        int cardId = reader.readInt();
                        HeroCard card = (HeroCard) equipData.byType.get(cardId);
                        if (card != null) {
                            activeUnits.add(card);
                        }
                    }

                    bonus = reader.readInt();
                    // Only a strictly positive bonus turns the bonus on.
                    hasBonus = bonus > 0;

                    closeDialog();
                    setState(7);
                    busy3 = false;
                    playerState.nextStep(10);
                    break;
                case 38:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        backdrop = new HeroCard();
                        backdrop.readFromStream(reader);
                        backdrop.loadBaseImages();
                        backdrop.loadPortraitAndParts();

                        int count = reader.readInt();
                        for (i = 0; i < count; i++) {
                            int cardId = reader.readInt();
                            HeroCard card = (HeroCard) equipData.byType.get(cardId);
                            if (card != null) {
                                equipData.remove(card);
                            }
                        }

                        gameData.curStamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.statusB = reader.readInt() ^ HeroInfo.xorKey;
                        setState(8);
                        busy3 = false;
                        playerState.nextStep(10);
                    }
                    break;
                case 40:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The silver after the sale.
                        gameData.statusA = reader.readInt() ^ HeroInfo.xorKey;
                        for (i = 0; i < entries.size(); i++) {
                            HeroCard item = (HeroCard) entries.get(i);
                            if (item.isDisabled) {
                                equipData.remove(item);
                                i--;
                            }
                        }
                        update2();
                    }
                    break;
                case 41:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The leading int is read only to advance the stream to the elite flag.
                        reader.readInt();
                        activeUnit.isElite = reader.readBoolean();
                        // The first button's state follows the elite flag, 7 when set and 0
                        // otherwise.
                        buttonStates[0] = activeUnit.isElite ? 7 : 0;
                    }
                    break;
                case 47:
                    GoodsItem goods = (GoodsItem) deckHost.itemMap.get(currentItem.typeId);
                    goods.readState(reader);
                    goods = (GoodsItem) deckHost.itemMap.get(currentItem.typeId);

                    // The group count is stored masked, so it is unmasked, decremented and masked
                    // again. A group whose goods are gone or whose checksum unmasks to 0 is reset
                    // to an empty group.
                    int count = (((ItemGroup) cardList.get(eventIndex)).count ^ HeroInfo.xorKey);
                    count--;
                    ((ItemGroup) cardList.get(eventIndex)).count = count ^ HeroInfo.xorKey;

                    if (goods == null || (goods.checksum ^ HeroInfo.xorKey) == 0) {
                        ((ItemGroup) cardList.get(eventIndex)).typeId = 0;
                        ((ItemGroup) cardList.get(eventIndex)).count = 0 ^ HeroInfo.xorKey;
                    }
                    currentItem = null;

                    soundPlayer.textActive = false;
                    hintText = soundPlayer.text;

                    upgradeAnimating = true;
                    effectFrame = 0;
                    // A phase other than 0 plays the use's effect over the slot, with both
                    // animations restarted from their first frame.
                    upgradePhase = eventIndex + 1;
                    slotEffect.reset();
                    fusionEffect.reset();
                    break;
                case 113:
                    update2();
                    actionWidget.alignOffset();
                    break;
                case 200:
                    GameLoader.busy = false;
                    i = reader.readInt();
                    levelExp = new int[i];

                    // Each record is a short, which is discarded, followed by the exp that level
                    // needs, read by updateFusionPreview.
                    for (int idx = 0; idx < i; idx++) {
                        reader.readShort();
                        levelExp[idx] = reader.readInt();
                    }

                    computePower();

                    SpriteEffect effectBfID = playerState.getCurrentStep(2);
                    if (effectBfID != null) {
                        effectBfID.hasSprite = true;
                    }
                    break;
                case 238:
                    GameLoader.busy = false;
                    if (!reader.readBoolean()) {
                        soundPlayer.showMessage(reader.readString());
                    } else {
                        // The consumed goods item is dropped from the shared item manager only
                        // when the reply reports success.
                        ItemManager.getInstance().remove(context);
                        backdrop = new HeroCard();
                        backdrop.readFromStream(reader);
                        backdrop.loadBaseImages();
                        backdrop.loadPortraitAndParts();

                        gameData.curStamina = reader.readInt() ^ HeroInfo.xorKey;
                        gameData.statusB = reader.readInt() ^ HeroInfo.xorKey;

                        setState(13);
                    }
                    break;
                default:
                    z = false;
                    break;
            }
        }
        return z;
    }

    @Override
    public final void onEnter() {
        // Pending input is dropped before the images are reloaded. The mode-specific images are
        // loaded after the shared ones.
        GameConfig.screen.resetTouchState();
        inputManager.loadImages();
        pointerHandler.loadFrameImages();

        headerImage = spriteLoader.getImage(2887);
        // The card row's name box and level arrow (drawItemRow), loaded here under other names:
        // chosen by their neighbours, 2945 beside the value box 2944 and 2133 beside the arrow 2132.
        nameBoxImage = spriteLoader.getImage(2945);
        avatarImage = spriteLoader.getImage(2944);
        barImage3 = spriteLoader.getImage(2368);
        titleImage5 = spriteLoader.getImage(2963);
        arrowImage = spriteLoader.getImage(2132);
        arrowSelectedImage = spriteLoader.getImage(2442);
        iconBadge = spriteLoader.getImage(2890);
        buttonC = spriteLoader.getImage(2125);
        iconShield = spriteLoader.getImage(2440);
        barImage = spriteLoader.getImage(2010);
        bossImage = spriteLoader.getImage(2019);
        counterImage = spriteLoader.getImage(2015);
        levelArrowImage = spriteLoader.getImage(2133);
        slotImage = spriteLoader.getImage(2111);
        frameSprite = spriteLoader.getImage(2061);
        buttonB = spriteLoader.getImage(2433);
        iconBow = spriteLoader.getImage(2434);

        loadImages(mode);
    }

    public final void selectOption(int tab) {
        // Only the focused option of the tab picker applies; option 0 is not a tab.
        if (state == 4 && tab == focusIndex) {
            // Option 0 in the picker is not a tab, so option n selects tab n - 1. Only tabs 0 to 7
            // are accepted.
            tab -= 1;

            if (tab >= 0 && tab < 8) {
                modalOpen = false;
                itemSelector = null;

                spriteLoader.prepare();
                hintImage = null;

                // The sort order is saved and reapplied only when the tab actually changes.
                // Picking the current tab just closes the picker.
                if (ExtraItemManager.configValue != tab) {
                    ExtraItemManager.configValue = tab;
                    spriteLoader.saveConfig();

                    // Mode 10 sorts the local entry list and rebuilds it from activeUnits; every
                    // other mode sorts the shared equipment data and refreshes.
                    if (mode == 10) {
                        ExtraItemManager.sortByMode(ExtraItemManager.configValue, entries);
                    } else {
                        equipData.sortAll(ExtraItemManager.configValue);
                    }

                    if (mode == 10) {
                        equipData.dirty = true;
                        buildItemList(activeUnits, activeUnits.size());
                    } else {
                        update2();
                    }
                }
            }
        }
    }

    @Override
    public final void renderOverlay(javax.microedition.lcdui.h g) {
        switch (playerState.currentType) {
            case 5: {
                switch (playerState.stepIndex) {
                    case 2: {
                        // frameA is a strip of five equal frames side by side, and slot n uses
                        // frame n. For example, a 500-pixel-wide strip gives frameW 100, and slot
                        // 1 is cut from source x 100.
                        int frameW = frameA.b() / 5;
                        int frameH = frameA.c();

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        // drawImageScaled is given the element's centre (slot corner plus half a
                        // frame), so scaling grows it evenly around its middle instead of from the
                        // top-left corner.
                        com.fs.game.tools.GameUtils.drawImageScaled(g, frameA, (frameW >> 1) + slotX[0], (frameH >> 1) + slotY[0], frameW * 0, 0, frameW, frameH, scale);
                        break;
                    }
                    case 4: {
                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int centerX = com.fs.game.tools.GameUtils.scaleForDevice(100) + (slotImage.b() >> 1);
                        // The same centring applies here. Left edge plus half the image width
                        // gives centre x, and top plus half the height gives centre y.
                        int centerY = com.fs.game.tools.GameUtils.scaleForDevice(267) + (javax.microedition.lcdui.c.V >> 1) + (slotImage.c() >> 1);
                        g.b(slotImage, centerX, centerY, 3, scale);
                        break;
                    }
                    case 7:
                    case 8: {
                        int left = com.fs.game.tools.GameUtils.scaleForDevice(150);
                        int top = com.fs.game.tools.GameUtils.scaleForDevice(80);
                        int iconW = counterIconStrip.b();
                        // counterIconStrip holds nine stacked rows. Only row 0 (source y 0) is
                        // drawn here.
                        int iconH = counterIconStrip.c() / 9;
                        int padX = com.fs.game.tools.GameUtils.scaleForDevice(5);
                        int padY = com.fs.game.tools.GameUtils.scaleForDevice(5);

                        float scale = 1.2F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        g.a(16703903);
                        g.b(counterBackImage, left + (counterBackImage.b() >> 1), top + (counterBackImage.c() >> 1), 3, scale);
                        // Padding is multiplied by scale so the icon moves outward with the
                        // enlarged backing. For example, padX 5 at scale 1.2 gives an offset of 6.
                        com.fs.game.tools.GameUtils.drawImageScaled(g, counterIconStrip, (int) (padX * scale) + left + (iconW >> 1),
                                (int) (padY * scale) + top + (iconH >> 1), 0, 0, iconW, iconH, scale);
                        // counter values are kept XOR-masked
                        if (SpriteEffect.frameCounter >= 6) {
                            g.a(com.fs.game.tools.TextRenderer.fontLarge);
                            // Both current and max must be unmasked with the same key. Printing
                            // either raw field shows the masked number, not the real count.
                            com.fs.game.tools.TextRenderer.drawString(g, (gameData.curStamina ^ HeroInfo.xorKey) + "/" + (gameData.maxStamina ^ HeroInfo.xorKey),
                                    left + padX + iconW, top + padY - com.fs.game.tools.GameUtils.scaleForDevice(2));
                            g.a(com.fs.game.tools.TextRenderer.fontMedium);
                            break;
                        }
                        com.fs.game.tools.TextRenderer.drawString(g, (gameData.curStamina ^ HeroInfo.xorKey) + "/" + (gameData.maxStamina ^ HeroInfo.xorKey),
                                left + padX + iconW, top + padY + com.fs.game.tools.GameUtils.scaleForDevice(1));
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (playerState.stepIndex) {
                    case 3: {
                        int frameW = frameA.b() / 5;
                        int frameH = frameA.c();

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        com.fs.game.tools.GameUtils.drawImageScaled(g, frameA, (frameW >> 1) + slotX[2], (frameH >> 1) + slotY[2], frameW * 2, 0, frameW, frameH, scale);
                        break;
                    }
                    case 4: {
                        float scale = 1.1F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        // actionWidget may have no card at this index, so drawing is skipped on
                        // null rather than failing.
                        HeroCard card = actionWidget.getItem(0);
                        if (card != null) {
                            card.drawBaseScaled(g, this.gridX, listTop + com.fs.game.tools.GameUtils.scaleForDevice(35), scale);
                        }
                        break;
                    }
                    case 5: {
                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int top = panelTop + dialogImage.c() + com.fs.game.tools.GameUtils.scaleForDevice(16);
                        int barW = barImage.b();
                        // barImage is a strip of 20 stacked label rows. buttonStates[0] picks the
                        // row, so it must stay in 0..19 or the source rectangle runs off the
                        // image.
                        int barH = barImage.c() / 20;
                        g.b(buttonB, screenWidth >> 1, top + (buttonB.c() >> 1), 3, scale);
                        com.fs.game.tools.GameUtils.drawImageScaled(g, barImage, screenWidth >> 1, com.fs.game.tools.GameUtils.scaleForDevice(2) + top + (barH >> 1), 0,
                                barH * buttonStates[0], barW, barH, scale);
                        break;
                    }
                    case 7: {
                        int barW = barImage.b();
                        int barH = barImage.c() / 20;
                        int left = screenWidth - com.fs.game.tools.GameUtils.scaleForDevice(15) - buttonD.b();
                        int top = screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(85);

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int centerX = left + (buttonD.b() >> 1);
                        g.b(buttonD, centerX, top + (buttonD.c() >> 1), 3, scale);
                        // This case always shows label row 5 of the bar strip, whatever
                        // buttonStates holds.
                        com.fs.game.tools.GameUtils.drawImageScaled(g, barImage, centerX, com.fs.game.tools.GameUtils.scaleForDevice(2) + top + (barH >> 1), 0, barH * 5, barW, barH, scale);
                        break;
                    }
                    case 10: {
                        // barBackground is six buttons side by side. Column 0 is the one
                        // highlighted here.
                        int buttonW = barBackground.b() / 6;
                        int buttonH = barBackground.c();
                        int left = com.fs.game.tools.GameUtils.scaleForDevice(slotOffsets[0]);
                        int bottom = screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(2);
                        // While not pulsing, the plain region is drawn from its top-left corner.
                        // The enlarged path passes the centre instead, so both line up on the same
                        // spot.
                        if (SpriteEffect.frameCounter < 6) {
                            com.fs.game.tools.GameUtils.drawImageRegion(g, barBackground, left, bottom - buttonH, buttonW * 0, 0, buttonW, buttonH);
                            break;
                        }
                        com.fs.game.tools.GameUtils.drawImageScaled(g, barBackground, left + (buttonW >> 1), bottom - (buttonH >> 1), buttonW * 0, 0, buttonW, buttonH, 1.05F);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (playerState.stepIndex) {
                    case 5: {
                        int frameW = frameA.b() / 5;
                        int frameH = frameA.c();

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        com.fs.game.tools.GameUtils.drawImageScaled(g, frameA, (frameW >> 1) + slotX[1], (frameH >> 1) + slotY[1], frameW * 1, 0, frameW, frameH, scale);
                        break;
                    }
                    case 6:
                    case 9: {
                        // Subphase 6 highlights card 0 and subphase 9 highlights card 1. Card n is
                        // drawn at gridX + n * cellWidth, matching the hit rectangles in
                        // onTapDown.
                        int index = 1;
                        if (playerState.stepIndex == 6) {
                            index = 0;
                        }

                        float scale = 1.1F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        HeroCard card = actionWidget.getItem(index);
                        if (card != null) {
                            card.drawBaseScaled(g, index * cellWidth + gridX, listTop + com.fs.game.tools.GameUtils.scaleForDevice(35), scale);
                        }
                        break;
                    }
                    case 7: {
                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int top = panelTop + dialogImage.c() + com.fs.game.tools.GameUtils.scaleForDevice(16);
                        int barW = barImage.b();
                        int barH = barImage.c() / 20;
                        g.b(buttonB, screenWidth >> 1, top + (buttonB.c() >> 1), 3, scale);
                        com.fs.game.tools.GameUtils.drawImageScaled(g, barImage, screenWidth >> 1, com.fs.game.tools.GameUtils.scaleForDevice(2) + top + (barH >> 1), 0,
                                barH * buttonStates[0], barW, barH, scale);
                        break;
                    }
                    case 8: {
                        // Nothing is highlighted while GameLoader.busy is set.
                        if (!com.fs.game.GameLoader.busy) {
                            float scale = 1.1F;
                            if ((SpriteEffect.frameCounter < 6)) {
                                scale = 1.0F;
                            }

                            // The top here is base + 12 + a quarter of c.V. onTapDown repeats this
                            // sum exactly, and the two must stay identical.
                            int quarter = javax.microedition.lcdui.c.V >> 2;
                            int base = topY + com.fs.game.tools.GameUtils.scaleForDevice(145) + (javax.microedition.lcdui.c.V >> 1);
                            int left = com.fs.game.tools.GameUtils.scaleForDevice(18);
                            int top = quarter + (base + com.fs.game.tools.GameUtils.scaleForDevice(12));
                            g.b(slotImage, left + (slotImage.b() >> 1), (slotImage.c() >> 1) + top, 3, scale);
                        }
                        break;
                    }
                    case 10: {
                        int barW = barImage.b();
                        int barH = barImage.c() / 20;
                        int left = screenWidth - com.fs.game.tools.GameUtils.scaleForDevice(15) - buttonD.b();
                        int top = screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleForDevice(45);

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int centerX = left + (buttonD.b() >> 1);
                        g.b(buttonD, centerX, top + (buttonD.c() >> 1), 3, scale);
                        // This case always shows label row 13 of the bar strip.
                        com.fs.game.tools.GameUtils.drawImageScaled(g, barImage, centerX, com.fs.game.tools.GameUtils.scaleForDevice(2) + top + (barH >> 1), 0, barH * 13, barW, barH, scale);
                        break;
                    }
                    case 12: {
                        // The offsets here use scaleValue, not scaleForDevice, in both the draw
                        // and the hit test. Keep the two methods on the same function.
                        int right = screenWidth - com.fs.game.tools.GameUtils.scaleValue(15);
                        int top = screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleValue(45);
                        int labelW = footerImage.b();
                        int labelH = footerImage.c() >> 1;

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int centerX = right - (buttonNormal.b() >> 1);
                        g.b(buttonNormal, centerX, top + (buttonNormal.c() >> 1), 3, scale);
                        com.fs.game.tools.GameUtils.drawImageScaled(g, footerImage, centerX + com.fs.game.tools.GameUtils.scaleForDevice(20),
                                com.fs.game.tools.GameUtils.scaleValue(2) + top + (labelH >> 1), 0, labelH, labelW, labelH, scale);
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (playerState.stepIndex) {
                    case 0: {
                        int frameW = frameA.b() / 5;
                        int frameH = frameA.c();

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        com.fs.game.tools.GameUtils.drawImageScaled(g, frameA, (frameW >> 1) + slotX[0], (frameH >> 1) + slotY[0], frameW * 0, 0, frameW, frameH, scale);
                        break;
                    }
                    case 2: {
                        float scale = 1.1F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int iconW = leftIcon.b();
                        // leftIcon holds two stacked rows. Only the top half is drawn, and the tap
                        // area uses the same half height.
                        int iconH = leftIcon.c() >> 1;
                        int centerX = screenWidth - iconW - com.fs.game.tools.GameUtils.scaleForDevice(8) + (iconW >> 1);
                        int top = MessageBox.bgImage.c() + com.fs.game.tools.GameUtils.scaleForDevice(8);
                        com.fs.game.tools.GameUtils.drawImageScaled(g, leftIcon, centerX, top + (iconH >> 1), 0, 0, iconW, iconH, scale);
                        int labelW = iconF.b();
                        // iconF is a strip of 16 stacked rows. This case shows row 14.
                        int labelH = iconF.c() / 16;
                        int labelTop = com.fs.game.tools.GameUtils.scaleForDevice(3) + top;
                        com.fs.game.tools.GameUtils.drawImageScaled(g, iconF, centerX, (labelH >> 1) + labelTop, 0, labelH * 14, labelW, labelH, scale);
                        break;
                    }
                    case 4: {
                        int base = screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleForDevice(90) - javax.microedition.lcdui.c.V / 3;
                        int left = com.fs.game.tools.GameUtils.scaleForDevice(240);
                        int top = base - com.fs.game.tools.GameUtils.scaleForDevice(18);
                        int labelW = labelImage.b();
                        int labelH = labelImage.c() >> 1;

                        float scale = 1.05F;
                        if ((SpriteEffect.frameCounter < 6)) {
                            scale = 1.0F;
                        }

                        int centerX = left + (buttonFrame.b() >> 1);
                        g.b(buttonFrame, centerX, top + (buttonFrame.c() >> 1), 3, scale);
                        // The label offset is scaled so it stays inside the icon as the icon
                        // grows.
                        com.fs.game.tools.GameUtils.drawImageScaled(g, labelImage, centerX, (int) (com.fs.game.tools.GameUtils.scaleForDevice(15) * scale) + top + (labelH >> 1), 0,
                                0, labelW, labelH, scale);
                        break;
                    }
                    case 6: {
                        int left = com.fs.game.tools.GameUtils.scaleForDevice(16);
                        int top = com.fs.game.tools.GameUtils.scaleForDevice(68) + (javax.microedition.lcdui.c.V / 3);
                        // cardList must hold at least one ItemGroup in this phase, or get(0)
                        // throws.
                        ItemGroup item = (ItemGroup) cardList.get(0);
                        if ((SpriteEffect.frameCounter < 6)) {
                            drawTreasureIcon(g, item, left, top);
                        } else {
                            g.b(item.icon, left + (item.icon.b() >> 1), top + (item.icon.c() >> 1), 3, 1.2F);
                            g.a(com.fs.game.tools.TextRenderer.fontLarge);
                            // The amount is stored masked and is unmasked with xorKey only for
                            // display.
                            this.textRenderer.drawOutlinedText(g, "" + (item.count ^ HeroInfo.xorKey), left + com.fs.game.tools.GameUtils.scaleForDevice(3),
                                    top + com.fs.game.tools.GameUtils.scaleForDevice(40), 16777215, 0);
                            g.a(com.fs.game.tools.TextRenderer.fontMedium);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final boolean onTapDown(int x, int y) {
        int ok = 0;

        switch (playerState.currentType) {
            case 5: {
                switch (playerState.stepIndex) {
                    case 2: {
                        int w = frameA.b() / 5;
                        int h = frameA.c();
                        // Hit rectangles use the unscaled size at the slot's top-left corner, so
                        // the pulse enlargement is not part of the tap area.
                        if ((inRect(x, y, slotX[0], slotY[0], w, h))) {
                            this.state = 4;
                            this.selectedIndex4 = 0;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 4: {
                        // findTouchedSlot may return any slot, but only slot 2 advances.
                        // selectedIndex4 is overwritten even when the tap misses.
                        selectedIndex4 = findTouchedSlot(x, y);
                        if (selectedIndex4 == 2) {
                            this.state = 4;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 7:
                    case 8: {
                        // Any tap in these subphases is consumed and reported as handled, with no
                        // sound and no state change.
                        return true;
                    }
                }
                break;
            }
            case 10: {
                switch (playerState.stepIndex) {
                    case 3: {
                        int w = frameA.b() / 5;
                        int h = frameA.c();
                        if ((inRect(x, y, slotX[2], slotY[2], w, h))) {
                            this.state = 4;
                            this.selectedIndex4 = 2;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 4: {
                        // This rectangle covers card 0's cell, matching where the overlay draws
                        // actionWidget item 0.
                        if ((inRect(x, y, gridX, listTop + com.fs.game.tools.GameUtils.scaleForDevice(35), cellWidth, cellHeight))) {
                            this.state = 4;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 5: {
                        // rowAt sets selectedIndex4 on every tap, and only row 0 is accepted.
                        // Unlike other accepted taps, this one leaves state unchanged and only
                        // sets busy3.
                        selectedIndex4 = rowAt(x, y);
                        if (selectedIndex4 == 0) {
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 7: {
                        int w = buttonD.b();
                        int h = buttonD.c();
                        if ((inRect(x, y, screenWidth - com.fs.game.tools.GameUtils.scaleForDevice(15) - w, screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(85), w, h))) {
                            this.state = 6;
                            this.selectedIndex4 = 1;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 10: {
                        // The inherited selectedIndex is overwritten by hitBottomBar, and only a
                        // result of 1 is accepted.
                        selectedIndex = hitSlot(x, y);
                        if ((selectedIndex == 1)) {
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (playerState.stepIndex) {
                    case 5: {
                        int w = frameA.b() / 5;
                        int h = frameA.c();
                        if ((inRect(x, y, slotX[1], slotY[1], w, h))) {
                            this.state = 4;
                            this.selectedIndex4 = 1;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 6: {
                        if ((inRect(x, y, gridX, listTop + com.fs.game.tools.GameUtils.scaleForDevice(35), cellWidth, cellHeight))) {
                            this.state = 4;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 7: {
                        selectedIndex4 = rowAt(x, y);
                        if ((selectedIndex4 == 0)) {
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 8: {
                        int quarter = javax.microedition.lcdui.c.V >> 2;
                        int base = topY + com.fs.game.tools.GameUtils.scaleForDevice(145) + (javax.microedition.lcdui.c.V >> 1);
                        // This tap area uses the same top sum as the overlay. It also resets
                        // itemIndex and frameTick to 0, so the next step starts from the first
                        // item.
                        if ((inRect(x, y, com.fs.game.tools.GameUtils.scaleForDevice(18), base + com.fs.game.tools.GameUtils.scaleForDevice(12) + quarter, slotImage.b(), slotImage.c()))) {
                            this.state = 4;
                            this.itemIndex = 0;
                            this.frameTick = 0;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 9: {
                        // This rectangle is shifted one cell right to cover card 1, matching index
                        // * cellWidth + gridX in renderOverlay.
                        if ((inRect(x, y, gridX + cellWidth, listTop + com.fs.game.tools.GameUtils.scaleForDevice(35), cellWidth, cellHeight))) {
                            this.state = 4;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 10: {
                        int w = buttonD.b();
                        int h = buttonD.c();
                        // The rectangle sits above the bottom bar, so it moves if
                        // bottomBarHeight() changes. It must match the overlay's top for this
                        // subphase.
                        if ((inRect(x, y, screenWidth - w - com.fs.game.tools.GameUtils.scaleForDevice(15), screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleForDevice(45), w, h))) {
                            this.state = 6;
                            this.selectedIndex4 = 0;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 12: {
                        int w = buttonNormal.b();
                        int h = buttonNormal.c();
                        if ((inRect(x, y, screenWidth - w - com.fs.game.tools.GameUtils.scaleValue(15), screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleValue(45), w, h))) {
                            this.state = 6;
                            this.selectedIndex4 = 1;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (playerState.stepIndex) {
                    case 0: {
                        int w = frameA.b() / 5;
                        int h = frameA.c();
                        if ((inRect(x, y, slotX[0], slotY[0], w, h))) {
                            this.state = 4;
                            this.selectedIndex4 = 0;
                            this.busy3 = true;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 2: {
                        int w = leftIcon.b();
                        // Half the image height, because only the top row of leftIcon is drawn.
                        int h = leftIcon.c() >> 1;
                        if ((inRect(x, y, screenWidth - w - com.fs.game.tools.GameUtils.scaleForDevice(8), MessageBox.bgImage.c() + com.fs.game.tools.GameUtils.scaleForDevice(8), w, h))) {
                            this.state = 7;
                            this.selectedIndex4 = 1;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 4: {
                        int base = screenHeight - bottomBarHeight() - com.fs.game.tools.GameUtils.scaleForDevice(90) - javax.microedition.lcdui.c.V / 3;
                        int w = buttonFrame.b();
                        int h = buttonFrame.c();
                        if ((inRect(x, y, com.fs.game.tools.GameUtils.scaleForDevice(240), base - com.fs.game.tools.GameUtils.scaleForDevice(18), w, h))) {
                            this.state = 6;
                            this.selectedIndex4 = 0;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                    case 6: {
                        if ((inRect(x, y, com.fs.game.tools.GameUtils.scaleForDevice(16),
                                com.fs.game.tools.GameUtils.scaleForDevice(68) + javax.microedition.lcdui.c.V / 3, slotImage.b(), slotImage.c()))) {
                            // Starts the event sequence at index 0 and caches its ItemGroup.
                            // eventIndex is set before it is used, so currentItem is always the
                            // first entry, and cardList must not be empty.
                            this.state = 8;
                            this.eventIndex = 0;
                            this.currentItem = (ItemGroup) cardList.get(eventIndex);
                            this.eventStep = 0;
                            clickSound.play();
                            ok = 1;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // ok is only ever 0 or 1, so the result is true exactly when one of the accepting branches
        // ran.
        return ok > 0;
    }

    @Override
    public final boolean onDragRegion(int x, int y, int dx, int dy) {
        boolean intercepted = true;
        if (this.swipeMode) {
            // A swipe moves the pet cursor once. It needs an armed swipe, mode 9 and at least 30
            // of horizontal travel, and it disarms after firing; a positive dx moves with true.
            if (this.swipeArmed && this.mode == 9 && Math.abs(dx) >= 30) {
                if (dx > 0)
                    this.movePetCursor(true);
                else
                    this.movePetCursor(false);
                this.swipeArmed = false;
            } else {
                intercepted = false;
            }
        } else if (!this.requestPending && !this.loading && !this.messageShown) {
            // An open switch list takes every drag ahead of the grid.
            if (this.modalOpen) {
                this.itemSelector.drag(dx, dy);
            } else {
                switch (this.mode) {
                    case 2: case 10:case 11:case 12:
                        // A locked list still consumes the drag without scrolling.
                        if (!this.listLocked) this.actionWidget.drag(dx, dy);
                        break;
                    case 9:
                        // Any ordinary drag in mode 9 disarms the swipe, so a stale arming cannot
                        // fire it later.
                        this.swipeArmed = false;
                        if (this.subState == 0) {
                            // Offsets accumulate only while dragging is set. subState 0 still
                            // consumes the drag when dragging is not set.
                            if (this.dragging) {
                                this.dragX += dx;
                                this.dragY += dy;
                            }
                            break;
                        }
                        intercepted = false;
                        break;
                    default:
                        intercepted = false;
                        break;
                }
            }
        } else {
            intercepted = false;
        }
        return intercepted;
    }

    @Override
    public final void onResume() {
        GameConfig.screen.resetTouchState();
        this.resetSection(this.mode);
        // The manager frees one image per call; the call takes no argument.
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        // The seven releases above match the seven fields cleared here. Adding or dropping a
        // cached image means changing both counts.
        this.leftArrowImage = null; this.rightArrowImage = null; this.cursorImage = null; this.hintImage = null; this.portraitFrameImage = null; this.starImage = null; this.scrollBarImage = null;
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage(); ResourceDownloader.releaseImage();
        // The twelve releases above match the twelve fields cleared on these two lines.
        this.panelImage = null; this.listBackgroundImage = null; this.itemFrameImage = null; this.headerImage = null; this.buttonD = null; this.cancelButtonImage = null;
        this.slotImage = null; this.selectedSlotImage = null; this.lockImage = null; this.badgeImage = null; this.slotImage = null; this.dividerImage = null;
    }

    /**
     * Tutorial tap handler. For each guide chapter and step, only the target that step points at
     * reacts, and every other tap returns false.
     */
    @Override
    public final boolean onTapUp(int x, int y) {
        boolean intercepted;
        handled: switch (this.playerState.currentType) {
            case 2:
                this.swipeArmed = false;
                switch (this.playerState.stepIndex) {
                case 5: {
                    // The info box is split into five equal tabs, so each tab is one fifth of
                    // frameA.b(). With 300, that gives 60 per tab.
                    int tabWidth = this.frameA.b() / 5;
                    int tabHeight = this.frameA.c();
                    if (inRect(x, y, this.slotX[1], this.slotY[1], tabWidth, tabHeight)) {
                        this.layout = 1;
                        this.setState(2);
                        this.evolving = false;
                        this.extraActive = false;
                        this.busy = false;
                        this.refreshLayout();
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 6:
                    // Grid cell 0 sits scaleForDevice(35) below listTop. Step 9 uses cell 1, which
                    // is one cellWidth to the right.
                    if (inRect(x,
                            y,
                            this.gridX,
                            this.listTop + GameUtils.scaleForDevice(35),
                            this.cellWidth, this.cellHeight)) {
                        this.selectUnit(this.actionWidget.getItem(0));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 7:
                    this.selectedIndex4 = this.rowAt(x, y);
                    if (this.selectedIndex4 == 0) {
                        this.closeDialog();
                        this.activePet = this.lastSelected;
                        // Slots and counters are reset before state 4 and sendPlaceRequest, so the
                        // session starts with eight empty slots and no pending experience.
                        this.battleSlots = new HeroCard[8];
                        this.feedCount = 0;
                        this.pendingExp = 0;
                        this.feedIndex = 0;
                        this.setState(4);
                        this.sendPlaceRequest();
                        SpriteEffect effect = this.playerState.getCurrentStep(2);
                        // getCurrentStep may return null in this chapter, and clearing is then skipped.
                        if (effect != null) {
                            effect.active = false;
                        }
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 8: {
                    int quarterLine = javax.microedition.lcdui.c.V >> 2;
                    int rowTop = this.topY + GameUtils.scaleForDevice(145) + (javax.microedition.lcdui.c.V >> 1);
                    if (inRect(x, y, GameUtils.scaleForDevice(18), rowTop + GameUtils.scaleForDevice(12) + quarterLine,
                            this.slotImage.b(), this.slotImage.c())) {
                        this.setState(2);
                        this.evolving = true;
                        this.extraActive = true;
                        this.busy = false;
                        this.refreshLayout();
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 9:
                    if (inRect(x, y, this.gridX + this.cellWidth,
                            this.listTop + GameUtils.scaleForDevice(35), this.cellWidth,
                            this.cellHeight)) {
                        this.selectUnit(this.actionWidget.getItem(1));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 10: {
                    int buttonWidth = this.buttonD.b();
                    int buttonHeight = this.buttonD.c();
                    if (inRect(x, y, this.screenWidth - buttonWidth - GameUtils.scaleForDevice(15),
                            this.screenHeight - this.bottomBarHeight() - GameUtils.scaleForDevice(45), buttonWidth,
                            buttonHeight)) {
                        this.applySelection(false);
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 12: {
                    int buttonWidth = this.buttonNormal.b();
                    int buttonHeight = this.buttonNormal.c();
                    if (inRect(x, y, this.screenWidth - buttonWidth - GameUtils.scaleValue(15),
                            this.screenHeight - this.bottomBarHeight() - GameUtils.scaleValue(45), buttonWidth,
                            buttonHeight)) {
                        this.handleMerge(1);
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                default:
                    break;
                }
                // Hits that match a step return true through the label. Everything else ends here
                // as false.
                intercepted = false;
                break;
            case 5:
                this.swipeArmed = false;
                switch (this.playerState.stepIndex) {
                case 2: {
                    int tabWidth = this.frameA.b() / 5;
                    int tabHeight = this.frameA.c();
                    if (inRect(x, y, this.slotX[0], this.slotY[0], tabWidth, tabHeight)) {
                        // layout takes selectedIndex4 as left by an earlier tap, not the tab index.
                        this.layout = this.selectedIndex4;
                        this.setState(9);
                    }
                    break;
                }
                case 4:
                    this.selectedIndex4 = this.findTouchedSlot(x, y);
                    if (this.selectedIndex4 == 2) {
                        this.highlightSlot = this.selectedIndex4;
                        // highlightSlot indexes player.heroes. Only slot 2 advances the guide to
                        // step 5.
                        this.currentHero = this.player.slots[this.highlightSlot];
                        this.setState(2);
                        this.evolving = false;
                        this.extraActive = false;
                        this.busy = false;
                        this.refreshLayout();
                        this.playerState.jumpToStep(5, 5);
                    }
                    break;
                case 7:
                case 8:
                    // Steps 7 and 8 swallow every tap, wherever it lands.
                    intercepted = true;
                    break handled;
                default:
                    break;
                }
                // In this chapter, and in chapters 10 and 15, matched taps still act but report
                // false. Only chapter 15 step 2 returns true among them.
                intercepted = false;
                break;
            case 10:
                this.swipeArmed = false;
                switch (this.playerState.stepIndex) {
                case 3: {
                    int tabWidth = this.frameA.b() / 5;
                    int tabHeight = this.frameA.c();
                    if (inRect(x, y, this.slotX[2], this.slotY[2], tabWidth, tabHeight)) {
                        this.layout = 2;
                        this.setState(2);
                        this.evolving = false;
                        this.extraActive = false;
                        this.busy = false;
                        this.refreshLayout();
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 4:
                    if (inRect(x,
                            y,
                            this.gridX,
                            this.listTop + GameUtils.scaleForDevice(35),
                            this.cellWidth, this.cellHeight)) {
                        this.selectUnit(this.actionWidget.getItem(0));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 5:
                    this.selectedIndex4 = this.rowAt(x, y);
                    if (this.selectedIndex4 == 0) {
                        // Arming the swipe here lets a mode 9 drag in onDragRegion move the pet
                        // cursor. contextPet is set before the remove request is sent.
                        this.swipeArmed = true;
                        this.contextPet = this.lastSelected;
                        this.sendRemoveRequest();
                    }
                    break;
                case 7: {
                    int buttonWidth = this.buttonD.b();
                    int buttonHeight = this.buttonD.c();
                    if (inRect(x, y, this.screenWidth - GameUtils.scaleForDevice(15) - buttonWidth,
                            this.screenHeight - GameUtils.scaleForDevice(85), buttonWidth, buttonHeight)) {
                        this.sendSelection(true);
                        this.swipeArmed = true;
                    }
                    break;
                }
                case 10:
                    if (this.hitSlot(x, y) == 1) {
                        this.openTab(1);
                        this.playerState.active = false;
                        this.playerState.startType(12, false);
                        this.playerState.jumpToStep(12, 1);
                    }
                    break;
                default:
                    break;
                }
                intercepted = false;
                break;
            case 15:
                this.swipeArmed = false;
                switch (this.playerState.stepIndex) {
                case 0: {
                    int tabWidth = this.frameA.b() / 5;
                    int tabHeight = this.frameA.c();
                    if (inRect(x, y, this.slotX[0], this.slotY[0], tabWidth, tabHeight)) {
                        this.layout = this.selectedIndex4;
                        this.setState(9);
                        SpriteEffect effect = this.playerState.getCurrentStep(15);
                        effect.active = false;
                        effect.showBody = false;
                    }
                    break;
                }
                case 2: {
                    int buttonWidth = this.leftIcon.b();
                    // The hit height is half of leftIcon.c().
                    int buttonHeight = this.leftIcon.c() >> 1;
                    if (inRect(x, y, this.screenWidth - buttonWidth - GameUtils.scaleForDevice(8),
                            MessageBox.bgImage.c() + GameUtils.scaleForDevice(8), buttonWidth,
                            buttonHeight)) {
                        this.expandState = 1;
                        this.loadImages(this.mode);
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 4: {
                    int buttonY = this.screenHeight - this.bottomBarHeight() - GameUtils.scaleForDevice(90)
                            - javax.microedition.lcdui.c.V / 3;
                    int buttonWidth = this.buttonFrame.b();
                    int buttonHeight = this.buttonFrame.c();
                    if (inRect(x, y, GameUtils.scaleForDevice(240), buttonY - GameUtils.scaleForDevice(18),
                            buttonWidth, buttonHeight)) {
                        this.trainCultivation();
                        SpriteEffect effect = this.playerState.getCurrentStep(15);
                        effect.active = false;
                        effect.showBody = false;
                    }
                    break;
                }
                case 6:
                    if (inRect(x, y, GameUtils.scaleForDevice(16),
                            GameUtils.scaleForDevice(68) + javax.microedition.lcdui.c.V / 3,
                            this.slotImage.b(), this.slotImage.c())) {
                        this.useTreasure(this.currentItem);
                        SpriteEffect effect = this.playerState.getCurrentStep(15);
                        effect.active = false;
                        effect.showBody = false;
                    }
                    break;
                default:
                    break;
                }
                intercepted = false;
                break;
           default:
                intercepted = false;
                break;
        }
        return intercepted;
    }

    /**
     * Advances the popup, the lists and the training and battle animations by one frame.
     */
    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        // The evolve selection is sent on the frame after setFinished, passing true (top up the
        // materials) only when row 0 was touched.
        if (this.awaitingPopupClose) {
            this.awaitingPopupClose = false;
            this.sendSelection(this.selectedIndex4 == 0);
        }

        // A shown message waits for the countdown to go below zero. While it stays up, the mode
        // updates below are skipped, which freezes the lists and animations.
        if (this.messageShown && this.popup.textActive) {
            if (this.popup.animSteps < 0) {
                this.popup.textActive = false;
                this.messageShown = false;
                this.messageText = null;
            }
        } else {
            switch (this.mode) {

            case 2:
            case 10:
            case 11:
            case 12:
                if (this.actionWidget != null) {
                    this.actionWidget.update();
                }
                if (this.modalOpen && this.itemSelector != null)
                    this.itemSelector.update();
                break;
            case 5:
                if (this.frameTick < 210) {
                    this.frameTick++;
                    // Portrait and training assets load on frame 17, not on entry. Until then
                    // these fields keep whatever they held before.
                    if (this.frameTick == 17) {
                        this.activePet.loadPortraitAndParts();
                        this.markerA = this.resourceManager.getImage(2170);
                        this.bannerImage = this.resourceManager.getImage(2154);
                        this.markerB = this.resourceManager.getImage(2153);
                        this.floorTile = this.resourceManager.getImage(2165);
                        this.fxOrbit = new AnimationPlayer(2166, 2167, 0);
                        this.fxSpark = new AnimationPlayer(2166, 2167, 5);
                        this.fxBurst = new AnimationPlayer(2166, 2167, 1);
                        this.fxShield = new AnimationPlayer(2166, 2167, 2);
                        this.fxCharge = new AnimationPlayer(2166, 2167, 3);
                        this.fxStar = new AnimationPlayer(2166, 2167, 4);
                        this.fxHalo = new AnimationPlayer(2166, 2167, 8);
                        this.fxSlash = new AnimationPlayer(2166, 2167, 6);
                        this.fxRibbon = new AnimationPlayer(2166, 2167, 7);
                        this.fxGlow = new AnimationPlayer(2163, 2164, 0);
                        this.fxPulse = new AnimationPlayer(2171, 2172, this.rankFrame);
                        this.fxSpiral = new AnimationPlayer(2173, 2174, 0);
                        this.fxCrest = new AnimationPlayer(2168, 2169, 0);
                    }
                    // Experience is poured in on every other frame; stats are stored xor-masked.
                    if (this.frameTick > 134 && this.frameTick < 200 && (this.frameTick & 1) != 1) {
                        if (this.frameTick >= 160 && this.frameTick < 180) {
                            // Stat gains land once per level-up, on tick 176, and then dayIndex
                            // advances. The other even ticks from 160 to 179 only pause the pour.
                            if (this.frameTick == 176) {
                                // Each stat is unmasked with xorKey, raised, and masked again.
                                // Writing a raw sum back would corrupt the stored value.
                                int hp = (this.activePet.lifeValue ^ HeroInfo.xorKey) + this.bonusA[this.dayIndex];
                                int att = (this.activePet.attackValue ^ HeroInfo.xorKey) + this.bonusB[this.dayIndex];
                                int defe = (this.activePet.defenseValue ^ HeroInfo.xorKey) + this.bonusC[this.dayIndex];
                                this.activePet.lifeValue = hp ^ HeroInfo.xorKey;
                                this.activePet.attackValue = att ^ HeroInfo.xorKey;
                                this.activePet.defenseValue = HeroInfo.xorKey ^ defe;
                                this.dayIndex++;
                            }
                            break;
                        }
                        // Pouring continues only below maxLevel with experience left. An expToNext
                        // below 4 gives a zero quarter, so nothing moves until the window closes
                        // at tick 200.
                        if ((this.activePet.level ^ HeroInfo.xorKey) < (this.activePet.levelLimit ^ HeroInfo.xorKey)
                                && this.pendingExp > 0) {
                            // Each step pours a quarter of expToNext, cut to what is left in
                            // pendingExp and to what the level still needs. With expToNext 100,
                            // exp 90 and pendingExp 40, k is 25 and then 10, so exp never passes
                            // expToNext.
                            int k = this.activePet.expMax >> 2;
                            if (this.pendingExp < k)
                                k = this.pendingExp;
                            if (this.activePet.exp + k > this.activePet.expMax)
                                k = this.activePet.expMax - this.activePet.exp;

                            this.activePet.exp += k;
                            this.pendingExp -= k;
                            // After the clamp exp can only equal expToNext here. The subtraction
                            // leaves it at 0, and the rest of pendingExp carries into the next
                            // level.
                            if (this.activePet.exp >= this.activePet.expMax) {
                                // Jumping back to 160 replays the stat window. Odd ticks are
                                // skipped, tick 176 applies the gains, and pouring resumes at 180.
                                this.frameTick = 160;
                                this.activePet.exp -= this.activePet.expMax;
                                int cl = (this.activePet.level ^ HeroInfo.xorKey) + 1;
                                this.activePet.level = cl ^ HeroInfo.xorKey;
                                // The next requirement is read with dayIndex before its increment
                                // at tick 176, so entryLevel and the three gain arrays share
                                // one index per level-up. Each array needs an entry for every
                                // level-up the pending experience can buy.
                                this.activePet.expMax = this.entryLevel[this.dayIndex];
                                this.fxSpiral.restart();
                                this.fxCrest.restart();
                            }
                            break;
                        }
                        // This is reached at max level or once pendingExp is spent. Setting 200
                        // ends the pour window, and the counter then runs on to its 210 cap.
                        this.pendingExp = 0;
                        this.frameTick = 200;
                    }
                }
                break;
            case 8:
            case 13:
                // Unlike mode 5 there is no cap here. Only frame 17 matters, when the effect
                // images and animations are created.
                this.frameTick++;
                if (this.frameTick == 17) {
                    this.bannerImage = this.resourceManager.getImage(2151);
                    this.alternateBanner = this.resourceManager.getImage(2152);
                    this.floorTile = this.resourceManager.getImage(2153);
                    this.effectSprite1 = new AnimationPlayer(2155, 2159, 0);
                    this.effectSprite2 = new AnimationPlayer(2156, 2160, 0);
                    this.effectSprite3 = new AnimationPlayer(2156, 2160, 1);
                    this.effectSprite4 = new AnimationPlayer(2156, 2160, 2);
                    this.effectSprite5 = new AnimationPlayer(2157, 2161, 0);
                    this.effectSprite6 = new AnimationPlayer(2158, 2162, 0);
                }
                break;
            case 9:
                // A press held on a 法宝 slot for 8 ticks shows the slot's tip, which stays until
                // the release clears both flags.
                if (this.tipVisible && !this.showSlotInfo) {
                    this.transitionTicks++;
                    if (this.transitionTicks >= 8)
                        this.showSlotInfo = true;
                }
                break;
            default:
                break;
            }
        }
    }

    private void refreshLayout() {
        this.update2();
    }

    private static int scaleX(int n) {
        return GameUtils.scaleForDevice(n);
    }

    private static int scaleY(int n) {
        return GameUtils.scaleForDevice(n);
    }

    // Game values are stored masked with HeroInfo.xorKey; this gives the plain value.
    private static int displayValue(int value) {
        return value ^ HeroInfo.xorKey;
    }

    // Loads the two images whose sizes layoutGrid measures; onEnter loads them again with the rest.
    private void prepare() {
        headerImage = spriteLoader.getImage(2887);
        slotImage = spriteLoader.getImage(2111);
    }

    /**
     * Sets the values the fuse view shows: basePower is the power of activePet and feedStep the
     * power the filled battleSlots add. Empty slots are skipped.
     */
    private void computePower() {
        basePower = activePet.powerValue ^ HeroInfo.xorKey;
        feedStep = 0;
        for (int i = 0; i < battleSlots.length; i++) {
            if (battleSlots[i] != null) {
                feedStep += battleSlots[i].powerValue ^ HeroInfo.xorKey;
            }
        }
    }
}
