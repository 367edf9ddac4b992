package com.fs.game.screen;

import com.fs.game.HeroCard;
import com.fs.game.ExtraItemManager;
import com.fs.game.MessageBox;
import com.fs.game.HeroInfo;
import com.fs.game.PetBagPanel;
import com.fs.game.widget.GridView;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;
import java.util.List;

/**
 * Screen for merging and evolving pets. Taps are routed by state: 2, 3, 4, 6 and 10 each enable a
 * different set of hit areas. Level, level limit and crystals are stored XOR-masked with
 * HeroInfo.xorKey and must be unmasked before comparing.
 */
public final class BattleScreen extends BottomBarScreen {
   private int state;
   private boolean hasBonus;
   private boolean busy;
   private HeroCard activeUnit;
   private HeroCard activePet;
   private boolean busy3;
   private javax.microedition.lcdui.j titleImage5;
   private javax.microedition.lcdui.j arrowImage;
   private javax.microedition.lcdui.j dividerImage;
   private javax.microedition.lcdui.j feedLabel;
   private static final String[] ATTR_LABELS = new String[]{"无双：", "攻：", "防：", "体："};
   private static final String[] ATTR_ABBR = new String[]{"所有", "攻击", "防御", "生命"};
   private int selectedIndex4;
   private int pendingAction;
   private int colIndex;
   private int activeSide;
   public int scrollOffset;
   private boolean evolving;
   private boolean extraActive;
   private HeroCard contextPet;
   private HeroCard basePet;
   private HeroCard[] enemyList;
   /**
    * requiredCounts, slotCounts and availableCounts run parallel to enemyList, and the draw and
    * evolve code index all four together. They need at least enemyList.length entries; the panel
    * shows at most four.
    */
   private int[] requiredCounts;
   private int[] slotCounts;
   private int[] availableCounts;
   /**
    * Has eight entries. Leaving the fuse view clears every one and re-enables its card.
    */
   private HeroCard[] battleSlots;
   private int animFrame;
   private int bonusCount;
   private int limit;
   private boolean hasBonus2Unused;
   private int bonus;
   private boolean animating;
   private javax.microedition.lcdui.j buttonB;
   private javax.microedition.lcdui.j buttonC;
   private javax.microedition.lcdui.j iconBow;
   private javax.microedition.lcdui.j iconShield;
   private javax.microedition.lcdui.j barImage;
   private javax.microedition.lcdui.j slotImage;
   private javax.microedition.lcdui.j floorTile;
   private javax.microedition.lcdui.j bannerImage2;
   private javax.microedition.lcdui.j bannerSprite;
   private javax.microedition.lcdui.j menuIconE;
   private GridView actionWidget;
   private List activeUnits;
   private List entryList;
   private List entries;
   private ExtraItemManager equipData;
   private int confirmAction;
   private int topY;
   private javax.microedition.lcdui.j buttonNormal;
   private javax.microedition.lcdui.j counterImage;
   private javax.microedition.lcdui.j confirmButton;
   private javax.microedition.lcdui.j headerImage;
   private javax.microedition.lcdui.j attrButtonPressed;
   private final int marginSize;
   private final int spacingSize;
   private final int cellSize;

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
         dialogY = this.topY + GameUtils.scaleForDevice(34);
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
            if (this.inRect(x, y, cellW - dialogY + cellW * this.colIndex, panelY + GameUtils.scaleForDevice(12) + this.pendingAction * cellH, dialogY, i)) {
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
      this.gameState.drawTopBar(g1);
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
            btnY = this.topY + GameUtils.scaleForDevice(34);
            if (y >= btnY && y <= btnY + GameUtils.scaleForDevice(82)) {
               this.activeUnit = this.contextPet;
               this.activeUnit.loadPortraitAndParts();
               this.animating = true;
            }
         } else {
            btnY = dialogY + GameUtils.scaleForDevice(13);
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
                     this.messageBox.showWarning(sb.toString());
                  } else if ((this.gameState.crystals ^ HeroInfo.xorKey) < this.bonusCount) {
                     this.messageBox.showNoCrystal();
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
                        this.messageBox.showWarning("玩家战力超过上限，不能执行进化操作，请重新配置上阵宠物");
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
                           this.confirmAction = 3;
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
      this.messageBox.drawFrameWithFlag(g1, dialogY, dialogW, dialogH, true);
      // The close button, titles and attribute text are hidden while a prompt or notice covers the
      // dialog.
      if (!this.messageBox.hasPrompt && !this.messageBox.hasNotice) {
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
}
