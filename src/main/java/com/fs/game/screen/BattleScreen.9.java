package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.SwitchListView;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Render picks one of several layouts by mode. Modes 5, 8 and 13 play phase-based animations,
 * where each phase is animFrame2 halved.
 */
public final class BattleScreen extends BottomBarScreen {
    private int mode;
    private boolean dirty;
    private boolean panelShown;
    private boolean animating;
    private HeroCard activeUnit;
    private int selectedIndex4;
    private int activeSide;
    private int state;
    public int scrollOffset;
    private HeroCard contextPet;
    private HeroCard backdrop;
    private boolean busy;
    private HeroCard activePet;
    private HeroCard[] battleSlots;
    private int feedCount;
    private int feedIndex;
    private int dayIndex;
    private int[] bonusA;
    private int[] bonusB;
    private int[] bonusC;
    private boolean exitRequested;
    private String hintText;
    private boolean busy3;
    private j buttonC;
    private j buttonB;
    private j iconBow;
    private j backButton;
    private j backSprite;
    private j barImage;
    private int expandState;
    private boolean hasSelection;
    private int offsetX;
    private int offsetY;
    private int curSlot;
    private int lastCurSlot;
    private int animFrame;
    public GoodsItem context;
    private j statFrame;
    private j frameA;
    private j framePressed;
    private int animFrame2;
    private j bannerImage;
    private j alternateBanner;
    private AnimationPlayer effectSprite1;
    private AnimationPlayer effectSprite2;
    private AnimationPlayer effectSprite3;
    private AnimationPlayer effectSprite4;
    private AnimationPlayer effectSprite5;
    private AnimationPlayer effectSprite6;
    private j markerA;
    private j markerB;
    private AnimationPlayer fxOrbit;
    private AnimationPlayer fxSpark;
    private AnimationPlayer fxBurst;
    private j bossImage;
    private j barImage3;
    private j avatarImage;
    private j energyIcon;
    private j iconC;
    private j hintImage;
    private boolean modalOpen;
    private int hintY;
    private SwitchListView itemSelector;
    private int topY;
    private int panelHeight;
    private int anchorY;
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
    private j leftIcon;
    private j headerImage;
    private j iconD;
    private final int gapX2;
    private final int gapY2;
    private final int slotGap;
    private final int cellWidth2;
    private final int itemHeight;
    private int[] frameSequence;
    private int[] slotX;
    private int[] slotY;
    public boolean busy4;
    public int layout;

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
            soundPlayer.setEnabled(z);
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
                gameData.teamPets[curSlot].drawCard(graphics);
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
            // Each phase lasts two ticks of animFrame2. Phase 46 fills the whole screen, and phase
            // 8 only clears it.
            int frame = animFrame2 >> 1;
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
                        int step = (animFrame2 >> 1) - 24;
                        int[] radius = {126, 126, 123, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 60, 60};
                        int[] startAngle = {0, 0, 0, 0, -10, 30, 60, 120, 150, 180, 216, 252, 288, 324, 360, 368, 368};
                        for (int k = 0; k < 8; k++) {
                            HeroCard card = battleSlots[k];
                            if (card != null) {
                                int distance = scaleX(radius[step]);
                                int current = animFrame2 >> 1;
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
                    HeroCard activeUnit = gameData.currentPet;
                    gameData.drawBackground(graphics);
                    graphics.a(avatarImage, 0, topY, 36);
                    inputManager.drawListBackground(graphics, topY, panelHeight, false, anchorY, false);
                    graphics.a(inputManager.dividerImage, 0, anchorY, 0);
                    graphics.a(inputManager.bottomEdgeImage, 0, topY + panelHeight, 36);
                    inputManager.drawScrollBar(graphics, topY, panelHeight, anchorY);
                    activeUnit.drawDetails(graphics, scaleX(15), anchorY, true, false);
                    if (activeUnit.isHidden) {
                        int y = topY + scaleX(9);
                        int height = anchorY - y;
                        GameUtils.drawImage(graphics, energyIcon, scaleX(263) - energyIcon.b(), y, 0, 0, energyIcon.b(), height);
                        graphics.a(inputManager.shadowImage, 0, anchorY - GameUtils.scaleForDevice(13), 0);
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
                        if (i == 0 && !mainMenu.guideFinished && (mainMenu.guideActive || mainMenu.guideSteps[5] && !mainMenu.guideSteps[4])) {
                            mainMenu.guideArrow.drawAt(graphics, slotX[i] + scaleY(70), scaleY(32) + y3);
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
                        inputManager.drawGridBackground(graphics, top, height, listTop, true);
                        drawHud2(graphics);
                    } else {
                        int iconY = (headerImage.c() + height >> 1) + top;
                        graphics.a(headerImage, 0, top, 0);
                        graphics.a(-1305793749, 0, top, screenWidth, headerImage.c());
                        graphics.a(iconD, 0, iconY, 36);
                        GameUtils.drawImageAtY(graphics, iconD, 0, iconD.b(), iconD.c(), 3, 0, top);
                    }
                    inputManager.drawScrollBar(graphics, top, height, listTop);
                    if (expandState == 0) {
                        int barTop = MessageBox.bgImage.c();
                        int petX = scaleX(35);
                        int petY = barTop + scaleX(55);
                        int gridLeft = scaleX(20);
                        int gridTop = scaleX(180) + (javax.microedition.lcdui.c.V >> 1);
                        int colGap = scaleX(80);
                        int rowGap = scaleX(87);
                        if (hasSelection && gameData.teamPets[selectedIndex4] != null) {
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
                            HeroCard heroCard2 = gameData.teamPets[selectedIndex4];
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
            } else if (panelShown) {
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
            int p = animFrame2 >> 1;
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
}
