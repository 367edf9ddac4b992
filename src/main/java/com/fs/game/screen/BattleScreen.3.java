package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.HeroCard;
import com.fs.game.ExtraItemManager;
import com.fs.game.MessageBox;
import com.fs.game.ItemGroup;
import com.fs.game.ItemManager;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.widget.GridView;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Battle screen. It draws the list panel with its counter, scroll bar, tabs and buttons, draws the
 * HUD with the 2x4 slot grid, sends a selection packet, and loads sprites per stage.
 */
public final class BattleScreen extends BottomBarScreen {
    private int mode;
    private int selectedIndex4;
    private GridView actionWidget;
    private int activeSide;
    private int state;
    public int scrollOffset;
    private boolean evolving;
    private boolean extraActive;
    private HeroCard contextPet;
    private HeroCard basePet;
    private HeroCard[] enemyList;
    private int bonus;
    private boolean hasBonus;
    private boolean busy;
    private HeroCard activePet;
    private HeroCard[] battleSlots;
    private int feedStep;
    private int basePower;
    private int powerBonus;
    private boolean busy3;
    private javax.microedition.lcdui.j titleImage5;
    private javax.microedition.lcdui.j img2132;
    private javax.microedition.lcdui.j img2442;
    private javax.microedition.lcdui.j buttonC;
    private javax.microedition.lcdui.j iconShield;
    private javax.microedition.lcdui.j img2187;
    private javax.microedition.lcdui.j headerImage;
    private javax.microedition.lcdui.j footerImage;
    private javax.microedition.lcdui.j img2007;
    private javax.microedition.lcdui.j barImage;
    private int expandState;
    private javax.microedition.lcdui.j frameA;
    private javax.microedition.lcdui.j energyIcon;
    private int frameTick;
    private javax.microedition.lcdui.j img2204;
    private javax.microedition.lcdui.j img2205;
    private javax.microedition.lcdui.j img2185;
    private javax.microedition.lcdui.j img2443;
    private javax.microedition.lcdui.j img3011;
    private javax.microedition.lcdui.j img3034;
    private javax.microedition.lcdui.j buttonNormal;
    private javax.microedition.lcdui.j buttonSelected;
    private javax.microedition.lcdui.j counterImage;
    private javax.microedition.lcdui.j img2017;
    private javax.microedition.lcdui.j img2368;
    private javax.microedition.lcdui.j checkImage;
    private javax.microedition.lcdui.j scrollThumb;
    private javax.microedition.lcdui.j slotFrame;
    private javax.microedition.lcdui.j img2179;
    private javax.microedition.lcdui.j img2115;
    private javax.microedition.lcdui.j img2113;
    private javax.microedition.lcdui.j img2114;
    private javax.microedition.lcdui.j img2117;
    private javax.microedition.lcdui.j img2176;
    private javax.microedition.lcdui.j img2116;
    private javax.microedition.lcdui.j digitsImage;
    private javax.microedition.lcdui.j cancelButton;
    private javax.microedition.lcdui.j img2261;
    private javax.microedition.lcdui.j ribbonImage;
    private javax.microedition.lcdui.j leftIcon;
    private javax.microedition.lcdui.j actionButton;
    private javax.microedition.lcdui.j listIconM;
    private javax.microedition.lcdui.j backgroundImage;
    private javax.microedition.lcdui.j img2076;
    private List entries;
    private int entryCount2;
    private int topY;
    private int anchorY;
    private javax.microedition.lcdui.j img2308;
    private javax.microedition.lcdui.j img2304;
    private javax.microedition.lcdui.j img2972;
    private javax.microedition.lcdui.j img2995;
    private javax.microedition.lcdui.j img2946;
    private javax.microedition.lcdui.j avatarImage;
    private javax.microedition.lcdui.j img2082;
    private javax.microedition.lcdui.j img2217;
    private javax.microedition.lcdui.j img2184;
    private javax.microedition.lcdui.j img3014;
    private javax.microedition.lcdui.j img2225;
    private javax.microedition.lcdui.j img2483;
    private AnimationPlayer animation2227;
    private AnimationPlayer animation2229;
    private javax.microedition.lcdui.j img2224;
    private javax.microedition.lcdui.j img2199;
    private final int offsetX;
    private final int offsetY;
    private final int gridWidth;
    private final int gridHeight;
    private List activeUnits;
    private List entryList;
    private List cardList;
    private ItemManager deckHost;
    private ExtraItemManager equipData;
    /**
     * Five card slot positions, indices 0..4, filled once by stage-1 loading.
     */
    private int[] slotX;
    private int[] slotY;
    public int layout;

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
            if (this.actionWidget.footerRows == 0) {
                drawCounter = true;
            } else {
                int widgetBottom = this.actionWidget.rowHeight * this.actionWidget.footerRows;
                int widgetTop = this.actionWidget.bottom - widgetBottom;
                int acceptThreshold = this.actionWidget.scrollY + this.actionWidget.contentHeight;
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

        if (this.actionWidget.bottom - this.actionWidget.top >= this.actionWidget.contentHeight) {
            g.a(this.scrollThumb, scrollBarLeft, scrollBarStart, 0);
        } else {
            // This branch only runs when the content is taller than the view. That makes the
            // denominator strictly negative, so it is never zero. The thumb moves between
            // scrollBarStart and scrollBarEnd in proportion to scrollY - top over that range.
            int thumbY = scrollBarStart + (scrollBarEnd - scrollBarStart) * (this.actionWidget.scrollY - this.actionWidget.top) / ((this.actionWidget.bottom - this.actionWidget.contentHeight) - this.actionWidget.footerRows * this.actionWidget.rowHeight - this.actionWidget.top);
            g.a(this.scrollThumb, scrollBarLeft, thumbY, 0);
        }

        this.panelRenderer.drawPanelFrame(g, topW, bodyH, tabsTop);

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
        w.writeInt(this.gameData.sessionId);
        w.writeInt(this.contextPet.id);
        w.writeBoolean(useItem);
        if (this.hasBonus) {
            w.writeInt(this.entryList.size());
            for (int i = 0; i < this.entryList.size(); i++) {
                w.writeInt(((HeroCard) this.entryList.get(i)).id);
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
                this.gameData.overlay.reset();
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
                this.img2115 = this.spriteLoader.load(2115);
                this.img2113 = this.spriteLoader.load(2113);
                this.img2114 = this.spriteLoader.load(2114);
                this.img2117 = this.spriteLoader.load(2117);
                this.img2176 = this.spriteLoader.load(2176);
                this.img2116 = this.spriteLoader.load(2116);
                this.digitsImage = this.spriteLoader.load(2314);
                this.leftIcon = this.spriteLoader.load(3044);
                this.actionButton = this.spriteLoader.load(2971);
                this.listIconM = this.spriteLoader.load(2036);
                // Stage 10 loads images for activeUnits. Stages 2, 11 and 12 load only the
                // equipData side chosen by activeSide, so that side should be set first.
                if (stage == 10) {
                    this.soundPlayer.stop();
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
                this.img3034 = this.spriteLoader.load(3034);
                this.headerImage = this.spriteLoader.load(2000);
                this.ribbonImage = this.spriteLoader.load(2994);
                this.footerImage = this.spriteLoader.load(2003);
                this.buttonNormal = this.spriteLoader.load(2448);
                this.buttonSelected = this.spriteLoader.load(2449);
                // computePower runs before drawing, which shows basePower and feedStep. activePet
                // must be non-null. battleSlots may hold null entries, and those are skipped.
                this.computePower();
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
                this.soundPlayer.stop();
                this.ribbonImage = this.spriteLoader.load(2994);
                this.headerImage = this.spriteLoader.load(2000);
                this.img2204 = this.spriteLoader.load(2204);
                this.img2205 = this.spriteLoader.load(2205);
                this.img2185 = this.spriteLoader.load(2185);
                this.img2443 = this.spriteLoader.load(2443);
                this.img3011 = this.spriteLoader.load(3011);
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
                this.img2007 = this.spriteLoader.load(2007);
                this.img2972 = this.spriteLoader.load(2972);
                this.img2995 = this.spriteLoader.load(2995);
                this.img2261 = this.spriteLoader.load(2261);
                this.img2116 = this.spriteLoader.load(2116);
                // expandState 0 loads team-card assets. Any other value loads the expanded set,
                // which uses ribbon 2999 in place of 2994.
                if (this.expandState == 0) {
                    for (int i = 0; i < this.gameData.teamCards.length; i++) {
                        if (this.gameData.teamCards[i] != null) {
                            this.gameData.teamCards[i].loadImages();
                        }
                    }

                    this.img2946 = this.spriteLoader.load(2946);
                    this.ribbonImage = this.spriteLoader.load(2994);
                    this.img2187 = this.spriteLoader.load(2187);
                    this.img2179 = this.spriteLoader.load(2179);
                } else {
                    this.panelRenderer.prepare();
                    this.img2368 = this.spriteLoader.load(2368);
                    this.img2132 = this.spriteLoader.load(2132);
                    this.img2442 = this.spriteLoader.load(2442);
                    this.img2199 = this.spriteLoader.load(2199);
                    this.slotFrame = this.spriteLoader.load(2111);
                    this.ribbonImage = this.spriteLoader.load(2999);
                    this.img2217 = this.spriteLoader.load(2217);
                    this.img2184 = this.spriteLoader.load(2184);
                    this.img3014 = this.spriteLoader.load(3014);
                    this.img2225 = this.spriteLoader.load(2225);
                    this.img2483 = this.spriteLoader.load(2483);
                    this.img2224 = this.spriteLoader.load(2224);
                    this.animation2227 = new AnimationPlayer(2227, 2226, 0);
                    this.animation2229 = new AnimationPlayer(2229, 2228, 0);

                    this.avatarImage = this.spriteLoader.load(this.gameData.avatarId);
                    this.img2082 = this.spriteLoader.load(2082);
                    // cardList is cleared before refilling, so repeated stage-9 loads don't
                    // duplicate groups. Each group's icon is reloaded from its iconId.
                    this.cardList.clear();
                    this.cardList.addAll(Arrays.asList(this.deckHost.getGroups()));
                    Iterator it = this.cardList.iterator();

                    while (it.hasNext()) {
                        ItemGroup group = (ItemGroup) it.next();
                        group.icon = this.spriteLoader.load(group.iconId);
                    }

                    this.img2308 = this.spriteLoader.load(2308);
                    this.img2304 = this.spriteLoader.load(2304);
                }
        }

    }

    private void drawHud(javax.microedition.lcdui.h g) {
        this.gameData.drawBackground(g);
        g.a(backgroundImage, 0, this.topY, 36);

        int titleW = javax.microedition.lcdui.c.V >> 2;
        int panelTop = this.topY;
        int panelH = this.screenHeight - this.getBarHeight() - panelTop;
        // The third panel argument plays the role of tabsTop in drawPanels. Here it is panelTop +
        // scale(145) + V / 2, and the ribbon below ends exactly on that line.
        int panelW = GameUtils.scale(145) + panelTop + (titleW << 1);
        this.panelRenderer.drawPanel(g, panelTop, panelH, panelW, true);
        this.panelRenderer.drawPanelFrame(g, panelTop, panelH, panelW);

        g.a(this.titleImage5, this.screenWidth >> 1,
                GameUtils.scale(4) + panelTop, 17);

        this.drawSelectArrow(g, 0, panelTop - GameUtils.scale(2));

        int cardW = this.headerImage.b();
        // headerImage is a 13-row strip, and row 4 is drawn.
        int cardH = this.headerImage.c() / 13;
        GameUtils.drawRegion(g, this.headerImage,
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
                    card.draw(g, x, flagY);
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
}
