package com.fs.game.screen;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.MessageBox;
import com.fs.game.SpriteEffect;
import java.util.List;

/**
 * For each (mainPhase, subPhase) pair, renderOverlay draws one highlighted element and onTapDown
 * accepts taps only inside that element's rectangle. The two switches mirror each other case by
 * case, so moving or resizing a highlight in one method needs the same change in the other, or
 * taps land off the drawn target.
 */
public final class BattleScreen extends BottomBarScreen {
    private int pendingAction;
    public int scrollOffset;
    private int itemIndex;
    private int eventIndex;
    private int eventStep;
    private int listTop;
    private int[] buttonStates;
    private List cardList;
    public com.fs.game.GoodsItem context;
    private ItemGroup currentItem;
    private com.fs.game.widget.GridView actionWidget;
    private int gridX;
    private int cellWidth;
    private int cellHeight;
    private int panelTop;
    private int state;
    private int[] slotX;
    private int[] slotY;
    private int frameTick;
    private int selectedIndex4;
    private boolean busy3;
    private javax.microedition.lcdui.j frameA;
    private javax.microedition.lcdui.j buttonNormal;
    private javax.microedition.lcdui.j buttonB;
    private javax.microedition.lcdui.j buttonD;
    private javax.microedition.lcdui.j slotImage;
    private javax.microedition.lcdui.j dialogImage;
    private javax.microedition.lcdui.j leftIcon;
    private javax.microedition.lcdui.j barImage;
    private javax.microedition.lcdui.j footerImage;
    private javax.microedition.lcdui.j iconE;
    private javax.microedition.lcdui.j iconF;
    private javax.microedition.lcdui.j labelImage;
    private javax.microedition.lcdui.j counterBackImage;
    private javax.microedition.lcdui.j counterIconStrip;
    private int topY;
    private final int gapX2;
    private final int gapY;
    private final int cellWidth2;
    private final int itemHeight;

    @Override
    public final void renderOverlay(javax.microedition.lcdui.h g) {
        switch (playerState.mainPhase) {
            case 5: {
                switch (playerState.subPhase) {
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
                            com.fs.game.tools.TextRenderer.drawString(g, (heroStats.current ^ HeroInfo.xorKey) + "/" + (heroStats.max ^ HeroInfo.xorKey),
                                    left + padX + iconW, top + padY - com.fs.game.tools.GameUtils.scaleForDevice(2));
                            g.a(com.fs.game.tools.TextRenderer.fontMedium);
                            break;
                        }
                        com.fs.game.tools.TextRenderer.drawString(g, (heroStats.current ^ HeroInfo.xorKey) + "/" + (heroStats.max ^ HeroInfo.xorKey),
                                left + padX + iconW, top + padY + com.fs.game.tools.GameUtils.scaleForDevice(1));
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (playerState.subPhase) {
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
                        // bottomBarButtons is six buttons side by side. Column 0 is the one
                        // highlighted here.
                        int buttonW = bottomBarButtons.b() / 6;
                        int buttonH = bottomBarButtons.c();
                        int left = com.fs.game.tools.GameUtils.scaleForDevice(bottomBarButtonX[0]);
                        int bottom = screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(2);
                        // While not pulsing, the plain region is drawn from its top-left corner.
                        // The enlarged path passes the centre instead, so both line up on the same
                        // spot.
                        if (SpriteEffect.frameCounter < 6) {
                            com.fs.game.tools.GameUtils.drawImageRegion(g, bottomBarButtons, left, bottom - buttonH, buttonW * 0, 0, buttonW, buttonH);
                            break;
                        }
                        com.fs.game.tools.GameUtils.drawImageScaled(g, bottomBarButtons, left + (buttonW >> 1), bottom - (buttonH >> 1), buttonW * 0, 0, buttonW, buttonH, 1.05F);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (playerState.subPhase) {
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
                        if (playerState.subPhase == 6) {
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
                switch (playerState.subPhase) {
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

                        int centerX = left + (iconE.b() >> 1);
                        g.b(iconE, centerX, top + (iconE.c() >> 1), 3, scale);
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
                            g.b(item.iconImage, left + (item.iconImage.b() >> 1), top + (item.iconImage.c() >> 1), 3, 1.2F);
                            g.a(com.fs.game.tools.TextRenderer.fontLarge);
                            // The amount is stored masked and is unmasked with xorKey only for
                            // display.
                            this.textRenderer.drawOutlinedText(g, "" + (item.amount ^ HeroInfo.xorKey), left + com.fs.game.tools.GameUtils.scaleForDevice(3),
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

        switch (playerState.mainPhase) {
            case 5: {
                switch (playerState.subPhase) {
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
                switch (playerState.subPhase) {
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
                        selectedIndex = hitBottomBar(x, y);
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
                switch (playerState.subPhase) {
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
                switch (playerState.subPhase) {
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
                        int w = iconE.b();
                        int h = iconE.c();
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

}
