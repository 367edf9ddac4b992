package com.fs.game.screen;

import com.fs.game.ExtraItemManager;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.MessageBox;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;
import java.util.ArrayList;
import java.util.List;

public final class BattleScreen extends BottomBarScreen {
    private ExtraItemManager equipData;
    private HeroCard[] battleSlots;
    private HeroCard activePet;
    private HeroCard activeUnit;
    private j buttonB;
    private j iconBow;
    private j barImage;
    private j barImage3;
    private final int itemHeight;
    private final int cellWidth2;

    private int curSlot;
    private int[] buttonStates;
    private int selectedIndex4;

    private int panelBottom;

    private int panelTop;
    private int defaultIndex;
    private int rowHeight;

    public GoodsItem context;
    public int layout;
    private HeroCard lastSelected;
    private j slotImage;
    private j iconBadge;
    private j avatarImage;
    private j bonusImage;

    private j arrowImage;
    private j arrowSelectedImage;
    private j dialogImage;
    private j bannerImage2;
    private j frameSprite;

    private int state;
    public int scrollOffset;

    private boolean busy3;
    private boolean evolving;

    private boolean extraActive;
    private int mode;
    private int feedCount;
    private boolean animating;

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
                    if (!pet.inSquad && (HeroInfo.xorKey ^ gameData.curPower) + (HeroInfo.xorKey ^ pet.powerValue) - (HeroInfo.xorKey ^ lastSelected.powerValue) > (HeroInfo.xorKey ^ gameData.maxPower)) {
                        tipBox.showTip("战力不足，不能更换该宠物");
                        return;
                    } else {
                        layoutMenu(pet, new int[]{8, 1, 2});
                        return;
                    }
                }
                // The main pet can never be taken out of the squad, since its slot must stay
                // filled.
                if (pet.inSquad && pet == gameData.mainPet) {
                    tipBox.showTip("主宠位置不能为空");
                    return;
                } else if (!pet.inSquad && (HeroInfo.xorKey ^ gameData.curPower) + (HeroInfo.xorKey ^ pet.powerValue) > (HeroInfo.xorKey ^ gameData.maxPower)) {
                    tipBox.showTip("战力不足，不能派遣该宠物");
                    return;
                } else {
                    layoutMenu(pet, new int[]{pet.inSquad ? 9 : 14, 1, 2});
                    mainMenu.unlockButton(5);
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
                } else if (pet.inSquad) {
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
                if (pet.inSquad) {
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
        tipBox.draw(g, frameX, infoTextY, frameWidth, infoHeight, false, false);
        topBar.draw(g, panelTop, panelBottom);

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
            // When button 2 or 10 is unlocked, row 0 is left blank but its space is kept, so later
            // rows do not shift.
            if (k == 0 && (mainMenu.isButtonUnlocked(2) || mainMenu.isButtonUnlocked(10))) {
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
            gameData.slots[curSlot].releasePortraitAndParts();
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
}
