package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.MessageBox;
import com.fs.game.PlayerData;
import com.fs.game.SpriteEffect;
import com.fs.game.Treasure;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceManager;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;
import javax.microedition.lcdui.j;

/**
 * Screen for the hero list, training and effect views, partly driven by the tutorial guide. The
 * mode field selects how ticks and drags are handled.
 */
public final class BattleScreen extends BottomBarScreen {

    /**
     * 2, 10, 11 and 12 are grid lists, 5 is training, 8 and 13 play effects, and 9 runs the
     * transition and the pet swipe.
     */
    private int mode;

    private boolean awaitingPopupClose;

    private boolean listLocked;

    private boolean swipeMode;

    private HeroCard lastSelected;

    private int touchedIndex;

    private GridView gridView;

    private int cellWidth;

    private int cellHeight;

    private int listLeft;

    private int listTop;

    private int pendingAction;

    public int result;

    private boolean evolving;

    private boolean extraActive;

    private HeroCard contextPet;

    private boolean busy;

    private HeroCard trainingHero;

    private HeroCard[] heroSlots;

    private int slotCount;

    private int slotIndex;

    /**
     * Experience still to pour into trainingHero, drained in chunks during mode 5.
     */
    private int pendingExp;

    private int rankFrame;

    /**
     * Index into the four level arrays. It advances once per level-up, on tick 176.
     */
    private int levelStep;

    private int[] levelHpGain;

    private int[] levelAttackGain;

    private int[] levelDefenseGain;

    private int[] levelExpNeeded;

    private int transitionTicks;

    private boolean loading;

    private boolean requestPending;

    private boolean messageShown;

    private String messageText;

    /**
     * Set by tutorial taps and consumed by one swipe in onDragRegion. Most other input clears it.
     */
    private boolean swipeArmed;

    private j panelImage;

    private j headerImage;

    private j listBackgroundImage;

    private j itemFrameImage;

    private j confirmButtonImage;

    private j cancelButtonImage;

    private j leftArrowImage;

    private j rightArrowImage;

    private j slotImage;

    private int subState;

    private boolean dragging;

    private int dragX;

    private int dragY;

    private HeroCard currentHero;

    private int highlightSlot;

    private Treasure currentTreasure;

    private boolean transitionDone;

    private boolean transitionStarted;

    public PlayerData playerData;

    private j portraitFrameImage;

    private j infoBox;

    /**
     * Frame counter for modes 5, 8 and 13. Mode 5 caps it at 210.
     */
    private int animationTick;

    private j backgroundImage;

    private j frameImage;

    private j overlayImage;

    private AnimationPlayer flashAnimation;

    private AnimationPlayer burstAnimation0;

    private AnimationPlayer burstAnimation1;

    private AnimationPlayer burstAnimation2;

    private AnimationPlayer smokeAnimation;

    private AnimationPlayer dustAnimation;

    private j trainTitleImage;

    private j levelBarImage;

    private j mergeButtonImage;

    private AnimationPlayer glowAnimation0;

    private AnimationPlayer glowAnimation5;

    private AnimationPlayer glowAnimation1;

    private j selectedSlotImage;

    private j lockImage;

    private j starImage;

    private j badgeImage;

    private j actionButtonImage;

    private j dividerImage;

    private j scrollBarImage;

    private j cursorImage;

    private j hintImage;

    private boolean switchListActive;

    private SwitchListView switchList;

    private int panelTop;

    private AnimationPlayer glowAnimation2;

    private AnimationPlayer glowAnimation3;

    private AnimationPlayer glowAnimation4;

    private AnimationPlayer glowAnimation8;

    private AnimationPlayer glowAnimation6;

    private AnimationPlayer glowAnimation7;

    private AnimationPlayer auraAnimation;

    private AnimationPlayer rankAnimation;

    private AnimationPlayer levelUpAnimation;

    private AnimationPlayer levelUpTextAnimation;

    private j closeButtonImage;

    private j upgradeButtonImage;

    private final int contentLeft;

    private final int contentTop;

    private final int contentWidth;

    private final int contentHeight;

    private final int contentGap;

    private int[] tabX;

    private int[] tabY;

    public int layout;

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
            if (this.switchListActive) {
                this.switchList.drag(dx, dy);
            } else {
                switch (this.mode) {
                    case 2: case 10:case 11:case 12:
                        // A locked list still consumes the drag without scrolling.
                        if (!this.listLocked) this.gridView.drag(dx, dy);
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
        this.keyInput.reset();
        this.resetSection(this.mode);
        // The manager frees one image per call; the call takes no argument.
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        ResourceManager.releaseImage();
        // The seven releases above match the seven fields cleared here. Adding or dropping a
        // cached image means changing both counts.
        this.leftArrowImage = null; this.rightArrowImage = null; this.cursorImage = null; this.hintImage = null; this.portraitFrameImage = null; this.starImage = null; this.scrollBarImage = null;
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        ResourceManager.releaseImage(); ResourceManager.releaseImage();
        // The twelve releases above match the twelve fields cleared on these two lines.
        this.panelImage = null; this.listBackgroundImage = null; this.itemFrameImage = null; this.headerImage = null; this.confirmButtonImage = null; this.cancelButtonImage = null;
        this.slotImage = null; this.selectedSlotImage = null; this.lockImage = null; this.badgeImage = null; this.actionButtonImage = null; this.dividerImage = null;
    }

    /**
     * Tutorial tap handler. For each guide chapter and step, only the target that step points at
     * reacts, and every other tap returns false.
     */
    @Override
    public final boolean onTapUp(int x, int y) {
        boolean intercepted;
        handled: switch (this.guide.chapter) {
            case 2:
                this.swipeArmed = false;
                switch (this.guide.step) {
                case 5: {
                    // The info box is split into five equal tabs, so each tab is one fifth of
                    // infoBox.b(). With 300, that gives 60 per tab.
                    int tabWidth = this.infoBox.b() / 5;
                    int tabHeight = this.infoBox.c();
                    if (inRect(x, y, this.tabX[1], this.tabY[1], tabWidth, tabHeight)) {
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
                            this.listLeft,
                            this.listTop + GameUtils.scaleForDevice(35),
                            this.cellWidth, this.cellHeight)) {
                        this.selectUnit(this.gridView.getItem(0));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 7:
                    this.touchedIndex = this.rowAt(x, y);
                    if (this.touchedIndex == 0) {
                        this.prepareTraining();
                        this.trainingHero = this.lastSelected;
                        // Slots and counters are reset before state 4 and beginTraining, so the
                        // session starts with eight empty slots and no pending experience.
                        this.heroSlots = new HeroCard[8];
                        this.slotCount = 0;
                        this.pendingExp = 0;
                        this.slotIndex = 0;
                        this.setState(4);
                        this.beginTraining();
                        SpriteEffect effect = this.guide.getStage(2);
                        // getStage may return null in this chapter, and clearing is then skipped.
                        if (effect != null) {
                            effect.active = false;
                        }
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 8: {
                    int quarterLine = javax.microedition.lcdui.c.V >> 2;
                    int rowTop = this.panelTop + GameUtils.scaleForDevice(145) + (javax.microedition.lcdui.c.V >> 1);
                    if (inRect(x, y, GameUtils.scaleForDevice(18), rowTop + GameUtils.scaleForDevice(12) + quarterLine,
                            this.actionButtonImage.b(), this.actionButtonImage.c())) {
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
                    if (inRect(x, y, this.listLeft + this.cellWidth,
                            this.listTop + GameUtils.scaleForDevice(35), this.cellWidth,
                            this.cellHeight)) {
                        this.selectUnit(this.gridView.getItem(1));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 10: {
                    int buttonWidth = this.confirmButtonImage.b();
                    int buttonHeight = this.confirmButtonImage.c();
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
                    int buttonWidth = this.mergeButtonImage.b();
                    int buttonHeight = this.mergeButtonImage.c();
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
                switch (this.guide.step) {
                case 2: {
                    int tabWidth = this.infoBox.b() / 5;
                    int tabHeight = this.infoBox.c();
                    if (inRect(x, y, this.tabX[0], this.tabY[0], tabWidth, tabHeight)) {
                        // layout takes touchedIndex as left by an earlier tap, not the tab index.
                        this.layout = this.touchedIndex;
                        this.setState(9);
                    }
                    break;
                }
                case 4:
                    this.touchedIndex = this.findTouchedSlot(x, y);
                    if (this.touchedIndex == 2) {
                        this.highlightSlot = this.touchedIndex;
                        // highlightSlot indexes player.heroes. Only slot 2 advances the guide to
                        // step 5.
                        this.currentHero = this.player.heroes[this.highlightSlot];
                        this.setState(2);
                        this.evolving = false;
                        this.extraActive = false;
                        this.busy = false;
                        this.refreshLayout();
                        this.guide.setStep(5, 5);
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
                switch (this.guide.step) {
                case 3: {
                    int tabWidth = this.infoBox.b() / 5;
                    int tabHeight = this.infoBox.c();
                    if (inRect(x, y, this.tabX[2], this.tabY[2], tabWidth, tabHeight)) {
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
                            this.listLeft,
                            this.listTop + GameUtils.scaleForDevice(35),
                            this.cellWidth, this.cellHeight)) {
                        this.showUnitDetails(this.gridView.getItem(0));
                        intercepted = true;
                        break handled;
                    }
                    break;
                case 5:
                    this.touchedIndex = this.rowAt(x, y);
                    if (this.touchedIndex == 0) {
                        // Arming the swipe here lets a mode 9 drag in onDragRegion move the pet
                        // cursor. contextPet is set before the remove request is sent.
                        this.swipeArmed = true;
                        this.contextPet = this.lastSelected;
                        this.sendRemoveRequest();
                    }
                    break;
                case 7: {
                    int buttonWidth = this.confirmButtonImage.b();
                    int buttonHeight = this.confirmButtonImage.c();
                    if (inRect(x, y, this.screenWidth - GameUtils.scaleForDevice(15) - buttonWidth,
                            this.screenHeight - GameUtils.scaleForDevice(85), buttonWidth, buttonHeight)) {
                        this.sendSelection(true);
                        this.swipeArmed = true;
                    }
                    break;
                }
                case 10:
                    if (this.hitTestButton(x, y) == 1) {
                        this.openPage(1);
                        this.guide.active = false;
                        this.guide.enterChapter(12, false);
                        this.guide.setStep(12, 1);
                    }
                    break;
                default:
                    break;
                }
                intercepted = false;
                break;
            case 15:
                this.swipeArmed = false;
                switch (this.guide.step) {
                case 0: {
                    int tabWidth = this.infoBox.b() / 5;
                    int tabHeight = this.infoBox.c();
                    if (inRect(x, y, this.tabX[0], this.tabY[0], tabWidth, tabHeight)) {
                        this.layout = this.touchedIndex;
                        this.setState(9);
                        SpriteEffect effect = this.guide.getStage(15);
                        effect.active = false;
                        effect.highlighted = false;
                    }
                    break;
                }
                case 2: {
                    int buttonWidth = this.closeButtonImage.b();
                    // The hit height is half of closeButtonImage.c().
                    int buttonHeight = this.closeButtonImage.c() >> 1;
                    if (inRect(x, y, this.screenWidth - buttonWidth - GameUtils.scaleForDevice(8),
                            MessageBox.frameImage.c() + GameUtils.scaleForDevice(8), buttonWidth,
                            buttonHeight)) {
                        this.subState = 1;
                        this.loadImages(this.mode);
                        intercepted = true;
                        break handled;
                    }
                    break;
                }
                case 4: {
                    int buttonY = this.screenHeight - this.bottomBarHeight() - GameUtils.scaleForDevice(90)
                            - javax.microedition.lcdui.c.V / 3;
                    int buttonWidth = this.upgradeButtonImage.b();
                    int buttonHeight = this.upgradeButtonImage.c();
                    if (inRect(x, y, GameUtils.scaleForDevice(240), buttonY - GameUtils.scaleForDevice(18),
                            buttonWidth, buttonHeight)) {
                        this.sendUpgradeRequest();
                        SpriteEffect effect = this.guide.getStage(15);
                        effect.active = false;
                        effect.highlighted = false;
                    }
                    break;
                }
                case 6:
                    if (inRect(x, y, GameUtils.scaleForDevice(16),
                            GameUtils.scaleForDevice(68) + javax.microedition.lcdui.c.V / 3,
                            this.actionButtonImage.b(), this.actionButtonImage.c())) {
                        this.useTreasure(this.currentTreasure);
                        SpriteEffect effect = this.guide.getStage(15);
                        effect.active = false;
                        effect.highlighted = false;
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
    public final void tick() {
        MessageBox.getInstance().advance();
        // The popup closes once its countdown reaches zero. If pendingAction is 4, the selection
        // is then sent, passing true only when row 0 was touched.
        if (this.awaitingPopupClose && this.popup.visible && this.popup.countdown <= 0) {
            this.popup.visible = false;
            this.awaitingPopupClose = false;
            if (this.pendingAction == 4)
                this.sendSelection(this.touchedIndex == 0);
        }

        // A shown message waits for the countdown to go below zero. While it stays up, the mode
        // updates below are skipped, which freezes the lists and animations.
        if (this.messageShown && this.popup.visible) {
            if (this.popup.countdown < 0) {
                this.popup.visible = false;
                this.messageShown = false;
                this.messageText = null;
            }
        } else {
            switch (this.mode) {

            case 2:
            case 10:
            case 11:
            case 12:
                if (this.gridView != null) {
                    this.gridView.update();
                }
                if (this.switchListActive && this.switchList != null)
                    this.switchList.update();
                break;
            case 5:
                if (this.animationTick < 210) {
                    this.animationTick++;
                    // Portrait and training assets load on frame 17, not on entry. Until then
                    // these fields keep whatever they held before.
                    if (this.animationTick == 17) {
                        this.trainingHero.loadPortraitAndParts();
                        this.trainTitleImage = this.resourceManager.getImage(2170);
                        this.backgroundImage = this.resourceManager.getImage(2154);
                        this.frameImage = this.resourceManager.getImage(2153);
                        this.levelBarImage = this.resourceManager.getImage(2165);
                        this.glowAnimation0 = new AnimationPlayer(2166, 2167, 0);
                        this.glowAnimation5 = new AnimationPlayer(2166, 2167, 5);
                        this.glowAnimation1 = new AnimationPlayer(2166, 2167, 1);
                        this.glowAnimation2 = new AnimationPlayer(2166, 2167, 2);
                        this.glowAnimation3 = new AnimationPlayer(2166, 2167, 3);
                        this.glowAnimation4 = new AnimationPlayer(2166, 2167, 4);
                        this.glowAnimation8 = new AnimationPlayer(2166, 2167, 8);
                        this.glowAnimation6 = new AnimationPlayer(2166, 2167, 6);
                        this.glowAnimation7 = new AnimationPlayer(2166, 2167, 7);
                        this.auraAnimation = new AnimationPlayer(2163, 2164, 0);
                        this.rankAnimation = new AnimationPlayer(2171, 2172, this.rankFrame);
                        this.levelUpAnimation = new AnimationPlayer(2173, 2174, 0);
                        this.levelUpTextAnimation = new AnimationPlayer(2168, 2169, 0);
                    }
                    // Experience is poured in on every other frame; stats are stored xor-masked.
                    if (this.animationTick > 134 && this.animationTick < 200 && (this.animationTick & 1) != 1) {
                        if (this.animationTick >= 160 && this.animationTick < 180) {
                            // Stat gains land once per level-up, on tick 176, and then levelStep
                            // advances. The other even ticks from 160 to 179 only pause the pour.
                            if (this.animationTick == 176) {
                                // Each stat is unmasked with xorKey, raised, and masked again.
                                // Writing a raw sum back would corrupt the stored value.
                                int hp = (this.trainingHero.maxHp ^ HeroInfo.xorKey) + this.levelHpGain[this.levelStep];
                                int att = (this.trainingHero.attack ^ HeroInfo.xorKey) + this.levelAttackGain[this.levelStep];
                                int defe = (this.trainingHero.defense ^ HeroInfo.xorKey) + this.levelDefenseGain[this.levelStep];
                                this.trainingHero.maxHp = hp ^ HeroInfo.xorKey;
                                this.trainingHero.attack = att ^ HeroInfo.xorKey;
                                this.trainingHero.defense = HeroInfo.xorKey ^ defe;
                                this.levelStep++;
                            }
                            break;
                        }
                        // Pouring continues only below maxLevel with experience left. An expToNext
                        // below 4 gives a zero quarter, so nothing moves until the window closes
                        // at tick 200.
                        if ((this.trainingHero.level ^ HeroInfo.xorKey) < (this.trainingHero.maxLevel ^ HeroInfo.xorKey)
                                && this.pendingExp > 0) {
                            // Each step pours a quarter of expToNext, cut to what is left in
                            // pendingExp and to what the level still needs. With expToNext 100,
                            // exp 90 and pendingExp 40, k is 25 and then 10, so exp never passes
                            // expToNext.
                            int k = this.trainingHero.expToNext >> 2;
                            if (this.pendingExp < k)
                                k = this.pendingExp;
                            if (this.trainingHero.exp + k > this.trainingHero.expToNext)
                                k = this.trainingHero.expToNext - this.trainingHero.exp;

                            this.trainingHero.exp += k;
                            this.pendingExp -= k;
                            // After the clamp exp can only equal expToNext here. The subtraction
                            // leaves it at 0, and the rest of pendingExp carries into the next
                            // level.
                            if (this.trainingHero.exp >= this.trainingHero.expToNext) {
                                // Jumping back to 160 replays the stat window. Odd ticks are
                                // skipped, tick 176 applies the gains, and pouring resumes at 180.
                                this.animationTick = 160;
                                this.trainingHero.exp -= this.trainingHero.expToNext;
                                int cl = (this.trainingHero.level ^ HeroInfo.xorKey) + 1;
                                this.trainingHero.level = cl ^ HeroInfo.xorKey;
                                // The next requirement is read with levelStep before its increment
                                // at tick 176, so levelExpNeeded and the three gain arrays share
                                // one index per level-up. Each array needs an entry for every
                                // level-up the pending experience can buy.
                                this.trainingHero.expToNext = this.levelExpNeeded[this.levelStep];
                                this.levelUpAnimation.restart();
                                this.levelUpTextAnimation.restart();
                            }
                            break;
                        }
                        // This is reached at max level or once pendingExp is spent. Setting 200
                        // ends the pour window, and the counter then runs on to its 210 cap.
                        this.pendingExp = 0;
                        this.animationTick = 200;
                    }
                }
                break;
            case 8:
            case 13:
                // Unlike mode 5 there is no cap here. Only frame 17 matters, when the effect
                // images and animations are created.
                this.animationTick++;
                if (this.animationTick == 17) {
                    this.backgroundImage = this.resourceManager.getImage(2151);
                    this.overlayImage = this.resourceManager.getImage(2152);
                    this.frameImage = this.resourceManager.getImage(2153);
                    this.flashAnimation = new AnimationPlayer(2155, 2159, 0);
                    this.burstAnimation0 = new AnimationPlayer(2156, 2160, 0);
                    this.burstAnimation1 = new AnimationPlayer(2156, 2160, 1);
                    this.burstAnimation2 = new AnimationPlayer(2156, 2160, 2);
                    this.smokeAnimation = new AnimationPlayer(2157, 2161, 0);
                    this.dustAnimation = new AnimationPlayer(2158, 2162, 0);
                }
                break;
            case 9:
                // The transition runs for 8 ticks after it starts and then stays done until the
                // flags are reset.
                if (this.transitionStarted && !this.transitionDone) {
                    this.transitionTicks++;
                    if (this.transitionTicks >= 8)
                        this.transitionDone = true;
                }
                break;
            default:
                break;
            }
        }
    }

}
