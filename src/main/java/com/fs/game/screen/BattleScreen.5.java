package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.MessageBox;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import java.util.Iterator;
import java.util.List;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

// The full class also declares the members listed below.
//
// private void setSelection(HeroCard unit, boolean flag, int index)
// private void layoutMenu(HeroCard selectedUnit, int[] positions)
// private void useTreasure(ItemGroup currentItem)
// private void buildItemList(List entries, int count)
// private void drawItemRow(Graphics graphics, HeroCard unit, int row)
// private void drawTreasureIcon(Graphics graphics, ItemGroup group, int x, int y)
// private void drawBar(Graphics graphics, Image image, int x, int y, int w, int value, int max)
// private void sendPetSelect(HeroCard unit)
// private void movePetCursor(boolean forward)
// private void drawPanel(Graphics graphics)
// private void drawPetAt(Graphics graphics, HeroCard unit, int x, int y)
// private void drawBonusValues(Graphics graphics, int x, int y)
// private void releaseImages()
// public final void update2()
// public final void clearCaches()
// public final boolean onPointerPress(int x, int y)
public final class BattleScreen extends BottomBarScreen {
    private j actionButton;
    private AnimationPlayer bottomPanel;
    private j bannerSprite;
    private j backSprite;
    /**
     * Read by resetSection(9) to choose which set of images to release.
     */
    private int expandState;

    private ExtraItemManager equipData;

    private int selectedIndex4;

    /**
     * 0 selects equipData.listA, any other value selects listB, when section 2, 11 or 13 is
     * released.
     */
    private int activeSide;
    private List activeUnits;
    private boolean busy;
    private boolean flagA;
    private int frameTick;

    private j backButton;
    private j barImage;
    private j footerImage;

    private j barImage2;
    private j checkImage;

    private j imgLocked;
    private j imgSelected;
    private j imgMarkA;
    private j imgMarkB;
    private j imgMarkC;

    private j bannerImage;
    private j footerIcon;
    private j bannerImage2;
    private j listIconK;
    private j listIconM;
    private j dialogImage2;
    private j frameA;
    private j bannerImage3;
    private j leftIcon;

    private j coinIcon;
    private AnimationPlayer leftPrompt;

    private j iconI;
    private List cardList;

    private j effectImageA;

    private HeroCard activePet;
    private boolean hasSelection;
    private int highlightSlot;
    private j staminaPanel;
    private j energyIcon;
    private j frameB;
    private j dividerImage;
    private j feedLabel;
    private j confirmButton;
    private j attrButtonPressed;
    private j menuIconE;
    private j markerA;
    private j markerB;
    private j pillImage;
    private j buttonNormal;
    private j buttonSelected;
    private AnimationPlayer fxOrbit;
    private AnimationPlayer fxSpark;
    private j barImage3;
    private j slotImage;
    private j emptySlot;
    private j imgCancel;
    private j frameSprite;
    private j listBar;
    private j cancelButton;
    private AnimationPlayer fxShield;
    private AnimationPlayer fxCharge;
    private AnimationPlayer fxStar;
    private AnimationPlayer fxHalo;
    private AnimationPlayer fxSlash;
    private AnimationPlayer fxRibbon;
    private AnimationPlayer fxGlow;
    private AnimationPlayer fxPulse;
    private AnimationPlayer fxSpiral;
    private AnimationPlayer fxCrest;
    private j effectImageB;
    private j counterPanel;
    private j circleImage;
    private j infoB;
    private j iconC;
    private j iconD;
    private j iconE;
    private j iconF;
    private AnimationPlayer fusionEffect;
    private j iconH;
    private final int presetMode;
    private final int presetIndex;

    private void resetSection(int section) {
        // Release the section's cached images and drop the references.
        switch (section) {
            case 1:
                // Section 1 needs gameData.currentHero to be non-null.
                gameData.currentHero.unloadFrames();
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
                if (this.bottomPanel != null) {
                    this.bottomPanel = null;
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
                soundPlayer.stop();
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

                // expandState decides which half of section 9 is released: 0 drops the team slot
                // images, any other value drops the icon, effect and card-list resources.
                if (expandState == 0) {
                    for (int i = 0; i < gameData.slots.length; i++) {
                        // Empty team slots are null and are skipped.
                        if (gameData.slots[i] != null)
                            gameData.slots[i].releaseBaseImages();
                    }

                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.emptySlot = this.backButton = this.counterPanel = null;
                } else {
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.iconC = this.iconD = this.iconE = this.iconF = this.coinIcon = this.iconH = null;

                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    ResourceDownloader.prepare();
                    this.circleImage = this.iconI = this.infoB = null;

                    if (this.leftPrompt != null) {
                        this.leftPrompt = null;
                    }
                    if (this.fusionEffect != null) {
                        this.fusionEffect = null;
                    }

                    Iterator iter = this.cardList.iterator();
                    while (iter.hasNext()) {
                        ItemGroup group = (ItemGroup) iter.next();
                        ResourceDownloader.prepare();
                        group.image = null;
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
            gameData.currentHero.drawBaseAndBadge(g, curX, curY);
            // Levels are stored XORed with HeroInfo.xorKey and shown one higher than the stored
            // value, so a stored 0 reads "Lv.1".
            this.textRenderer.drawOutlinedText(g,
                    "Lv." + ((gameData.currentHero.level ^ HeroInfo.xorKey) + 1),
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
        // The stamina panel is hidden only when button 5 is unlocked and stageGuild is 7 or 8; in
        // every other case it is drawn.
        if (!MainMenuScreen.isButtonUnlocked(5) || MainMenuScreen.stageGuild != 7 && MainMenuScreen.stageGuild != 8) {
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
        // The bar's fill comes from gameData.barValue against gameData.barMax.
        this.drawBar(g, this.footerIcon, expX, expY, expW, gameData.barValue, gameData.barMax);
        // The bonus values line up with the top of the team grid by sharing teamY.
        this.drawBonusValues(g, GameUtils.scaleForDevice(168), teamY);
    }
}
