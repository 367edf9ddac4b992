package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemGroup;
import com.fs.game.MessageBox;
import com.fs.game.NumberPainter;
import com.fs.game.Palette;
import com.fs.game.tools.FontRenderer;
import com.fs.game.tools.ImageCache;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ScreenUtil;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class BattleScreen extends BottomBarScreen {
   private int mode;
   private int pendingAction;
   private boolean finished;
   private boolean dialogOpen;
   private int selectedOption;
   private int gridCols;
   private int gridRows;
   private int listRows;
   private int cellWidth;
   private int cellHeight;
   private int gridX;
   private int gridTop;
   private int listTop;
   private int gridBottom;
   private int state;
   public int scrollOffset;
   private HeroCard contextPet;
   private int listBottom;
   private boolean busy;
   private HeroCard activePet;
   private int[] levelExp;
   private int targetLevel;
   private HeroCard[] battleSlots;
   private int feedCount;
   private int fusionCost;
   private int fusionExp;
   private int frameTick;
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
   private int pendingCount;
   private ItemGroup currentItem;
   private int selectedSlot;
   private boolean showSlotInfo;
   private javax.microedition.lcdui.j bannerImage;
   private javax.microedition.lcdui.j floorTile;
   private javax.microedition.lcdui.j alternateBanner;
   private AnimationPlayer effectSprite1;
   private AnimationPlayer effectSprite2;
   private AnimationPlayer effectSprite3;
   private AnimationPlayer effectSprite4;
   private AnimationPlayer effectSprite5;
   private AnimationPlayer effectSprite6;
   private javax.microedition.lcdui.j slotImage;
   private javax.microedition.lcdui.j footerIcon;
   private javax.microedition.lcdui.j dialogImage;
   private javax.microedition.lcdui.j headerImage;
   private int pulseTimer;
   private int topY;
   private int panelHeight;
   private javax.microedition.lcdui.j digitsImage;
   private javax.microedition.lcdui.j highlightDigitsImage;
   private javax.microedition.lcdui.j captionImage;
   private javax.microedition.lcdui.j circleImage;
   private javax.microedition.lcdui.j tooltipImage;
   private javax.microedition.lcdui.j buttonFrame;
   private javax.microedition.lcdui.j buttonImage;
   private javax.microedition.lcdui.j labelBackground;
   private AnimationPlayer slotEffect;
   private AnimationPlayer fusionEffect;
   private javax.microedition.lcdui.j glowImage;
   private javax.microedition.lcdui.j pulseImage;
   private final int gapY;
   private final int itemHeight;
   private final int marginX;
   private final int marginY;
   private int[] cardIds;
   private int[] slotIndexes;
   private List itemGroups;
   private ExtraItemManager cardManager;

   /**
    * Computes grid and list geometry from the slot image size and clears the selected flag on
    * every card in both lists.
    */
   private void layoutGrid() {
      prepare();
      topY = MessageBox.background.c() + HeroInfo.getPanelHeight() + headerImage.c();
      panelHeight = screenHeight - bottomBarHeight() - topY;
      int slotWidth = slotImage.b();
      int slotHeight = slotImage.c();
      int spacingX = ScreenUtil.scale(10);
      int spacingY = ScreenUtil.scale(10);
      int areaWidth = screenWidth - ScreenUtil.scaleX(7);
      int top = ScreenUtil.scale(68);
      int gridHeight = screenHeight - bottomBarHeight() - top - ScreenUtil.scale(8);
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
      int listTopY = ScreenUtil.scale(20) + top;
      int listHeight = gridHeight - ScreenUtil.scale(20);
      listRows = listHeight / (slotHeight + spacingY);
      listTop = listTopY;
      listBottom = listHeight;
      Iterator iterator = cardManager.cards.iterator();
      while (iterator.hasNext()) {
         ((HeroCard) iterator.next()).selected = false;
      }
      Iterator extraIterator = cardManager.extraCards.iterator();
      while (extraIterator.hasNext()) {
         ((HeroCard) extraIterator.next()).selected = false;
      }
   }

   /**
    * Action 0 picks feed cards automatically; any other action checks the picked feed cards, gold
    * and power, then sends the fuse request.
    */
   private void handleMerge(int action) {
      int index = 0;
      if (action == 0) {
         ExtraItemManager manager = this.cardManager;
         HeroCard target = this.activePet;
         HeroCard[] candidates = new HeroCard[manager.cards.size()];
         int size = manager.cards.size();
         int count = 0;
         for (int i = 0; i < size; i++) {
            HeroCard card = (HeroCard) manager.cards.get(i);
            // The active pet and cards that are in formation, locked or above four stars are never
            // feed candidates.
            if (card != target && !card.inFormation && !card.locked && card.stars <= 4) {
               // Cards of grade 12 or lower, like excluded cards, get sort key 0 and are never
               // offered as feed.
               if (card.grade <= 12) {
                  card.sortKey = 0;
               } else {
                  // sort key built from element match, stars and grade
                  card.sortKey = (target.element == card.element ? 0 : 1) << 16 | card.stars << 8 | card.grade;
                  candidates[count] = card;
                  count++;
               }
            } else {
               card.sortKey = 0;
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
                  battleSlots[i].selected = false;
                  battleSlots[i].onDeselect();
               }
            }
            battleSlots = new HeroCard[8];
            // At most eight feed cards are taken, so eleven matches fill all eight slots.
            feedCount = matches.length > 8 ? 8 : matches.length;
            System.arraycopy(matches, 0, battleSlots, 0, feedCount);
            for (; index < feedCount; index++) {
               if (battleSlots[index] != null) {
                  battleSlots[index].selected = true;
                  battleSlots[index].onSelect();
               }
            }
            updateFusionPreview();
         } else {
            messageBox.showTip("未找到匹配宠物");
         }
      } else if (feedCount == 0) {
         messageBox.showTip("请选择祭祀宠");
      } else if ((playerInfo.gold ^ HeroInfo.xorKey) < fusionCost) {
         messageBox.showGoldShortage();
      } else {
         // When player power is over the limit, merging is refused with an alert.
         if (!playerInfo.isPowerOverLimit()) {
            // Any feed card of three stars or more asks for confirmation first. pendingAction
            // records which action the confirmation belongs to, and no request is sent here.
            for (; index < battleSlots.length; index++) {
               HeroCard card = battleSlots[index];
               if (card != null && card.stars >= 3) {
                  messageBox.showConfirm("祭祀宠中有三星或三星以上的宠物，是否确认合成？");
                  pendingAction = 2;
                  return;
               }
            }
            sendFuseRequest();
            return;
         }
         messageBox.showAlert("玩家战力超过上限，不能进行合成操作，请重新配置上阵宠物");
      }
   }

   /**
    * Each card's id is paired with the other slot's index, which swaps the two slots. An empty
    * slot is sent as id 0.
    */
   private void prepareSwap(int from, int to) {
      pendingCount = 2;
      HeroCard first = playerInfo.slots[from];
      slotIndexes[0] = to;
      cardIds[0] = first == null ? 0 : first.id;
      HeroCard second = playerInfo.slots[to];
      slotIndexes[1] = from;
      cardIds[1] = second != null ? second.id : 0;
      sendBatchUpdate();
   }

   private void drawContent(javax.microedition.lcdui.h g) {
      int offset = javax.microedition.lcdui.c.V / 3;
      int circleY = ScreenUtil.scale(326) + offset;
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
      int sideMargin = ScreenUtil.scale(16);
      int slotsTop = ScreenUtil.scale(68) + offset;
      int slotSpacing = ScreenUtil.scale(70);
      int slotY = slotsTop;
      int slotX = sideMargin;
      // four slots in the left column, the rest in the right one
      for (int i = 0; i < 7; i++) {
         drawFormationSlot(g, (ItemGroup) itemGroups.get(i), slotX, slotY);
         if (i == 3) {
            slotX = screenWidth - sideMargin - slotImage.b();
            slotY = slotsTop;
         } else {
            slotY += slotSpacing;
         }
      }
      int panelTop = screenHeight - bottomBarHeight() - ScreenUtil.scale(90) - offset;
      int textX = ScreenUtil.scale(13);
      int levelY = ScreenUtil.scale(54) + panelTop;
      int lineHeight = ScreenUtil.scale(26);
      int barX = textX + ScreenUtil.scale(148);
      int barY = levelY - ScreenUtil.scale(3);
      int barWidth = ScreenUtil.scale(146);
      // stored values are XOR-masked with HeroInfo.xorKey
      int level = playerInfo.formationLevel ^ HeroInfo.xorKey;
      int maxLevel = playerInfo.maxFormationLevel ^ HeroInfo.xorKey;
      String levelText = "修为等级:" + (level < maxLevel ? "Lv." + level : "MAX");
      g.a(16776631);
      FontRenderer.drawText(g, levelText, textX, levelY);
      if (level < maxLevel) {
         // The shown cap is the player level plus one, but never more than the max formation
         // level.
         String capText = (playerInfo.level ^ HeroInfo.xorKey) + 1 <= maxLevel
               ? "/" + ((playerInfo.level ^ HeroInfo.xorKey) + 1) : "/" + maxLevel;
         g.a(16741666);
         FontRenderer.drawText(g, capText, FontRenderer.measureWidth(g, levelText) + textX, levelY);
      }
      int infoY = levelY - lineHeight;
      g.a(16776631);
      String costText;
      if (level < maxLevel) {
         FontRenderer.drawText(g, "拥有金币：" + (playerInfo.gold ^ HeroInfo.xorKey), textX, infoY);
         infoY -= lineHeight;
         if ((playerInfo.freeTimes ^ HeroInfo.xorKey) > 0) {
            costText = "今日免费次数：" + (playerInfo.freeTimes ^ HeroInfo.xorKey);
         } else {
            costText = "消耗金币：" + (playerInfo.upgradeCost ^ HeroInfo.xorKey);
         }
      } else {
         costText = "阵型已达到满级";
      }
      int labelX = ScreenUtil.scale(8);
      g.a(labelBackground, labelX, infoY, 0);
      int labelWidth = labelBackground.b();
      // The shift binds looser than the minus, so the text starts half the spare label width in.
      FontRenderer.drawText(g, costText, labelX + (labelWidth - FontRenderer.measureWidth(g, costText) >> 1),
            infoY + ScreenUtil.scale(1));
      boolean pressed;
      // While pressed, the button drops two scaled pixels and draws the lower half of buttonImage.
      // The image holds two frames stacked vertically.
      if (touchActive && state == 6 && selectedOption == 0) {
         pressed = true;
      } else {
         pressed = false;
      }
      int buttonX = ScreenUtil.scale(240);
      int buttonY = panelTop - ScreenUtil.scale(18);
      if (pressed) {
         buttonY += ScreenUtil.scale(2);
      }
      g.a(buttonFrame, buttonX, buttonY, 0);
      int buttonWidth = buttonImage.b();
      int frameHeight = buttonImage.c() >> 1;
      ScreenUtil.drawRegion(g, buttonImage, buttonX + (buttonFrame.b() - buttonWidth >> 1), buttonY + ScreenUtil.scale(15), 0,
            frameHeight * (pressed ? 1 : 0), buttonWidth, frameHeight);
      int currentExp = playerInfo.formationExp;
      // While the level-up plays, the bar is drawn full instead of showing the new, lower exp.
      int shownExp = numberAnimating && lastLevel != level || upgradeAnimating && upgradePhase == 0
            ? playerInfo.formationExpMax : currentExp;
      drawBar(g, footerIcon, barX, barY, barWidth, shownExp, playerInfo.formationExpMax);
      if (showSlotInfo) {
         boolean leftColumn = selectedSlot < 4;
         int row = selectedSlot % 4;
         int tipX;
         if (leftColumn) {
            tipX = ScreenUtil.scale(30) + sideMargin;
         } else {
            tipX = screenWidth - sideMargin - ScreenUtil.scale(30) - tooltipImage.b();
         }
         int tipY = row * slotSpacing + slotsTop + ScreenUtil.scale(30);
         g.a(tooltipImage, tipX, tipY, 0);
         int textWidth = ScreenUtil.scale(130);
         int tipTextX = tipX + (tooltipImage.b() - textWidth >> 1);
         int tipTextY = tipY + ScreenUtil.scale(10);
         String tipText = currentItem.name + "：|" + currentItem.description;
         FontRenderer.setFont(6);
         g.a(14411946);
         g.e(tipTextX, tipTextY, textWidth, screenHeight);
         FontRenderer.drawWrapped(g, tipText, tipTextX, tipTextY);
         g.b();
         FontRenderer.setFont(1);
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
         int digitSpacing = ScreenUtil.scale(-4);
         // Digits are centered on the bar. n digits take n * (width + spacing) - spacing, because
         // there is no gap after the last digit.
         int digitsX = barX + (barWidth - (ScreenUtil.digitCount(gainedValue) * (digitWidth + digitSpacing) - digitSpacing) >> 1);
         int[] rise = {-13, -10, -7, -8, -9, -12, -15, -19, -22, -24, -25};
         int frame = this.effectFrame;
         // effectFrame indexes both rise and this table, and the animation stops once it reaches
         // rise.length, so this table must be at least as long as rise.
         float alpha = (new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.7F, 0.7F, 0.3F, 0.3F})[frame];
         NumberPainter.drawDigits(g, digits, gainedValue, digitsX, barY + ScreenUtil.scale(rise[this.effectFrame]), digitWidth,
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
               SoundPlayer.playEffect(15);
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
               g.a(glowImage, centerX, ScreenUtil.scale(glowOffsets[0] - 10) + circleTop, 17);
            } else if (step == 1) {
               g.a(circleImage, centerX, circleTop, 17);
               g.a(circleImage, 0, circleImage.b(), circleImage.c(), 0, centerX, circleTop, 17, 1.08F, 1.08F, 1.0F, 1.0F, 1.0F, 0.4F);
               g.b(glowImage, centerX, circleTop + ScreenUtil.scale(glowOffsets[0]), 17, 0.9F);
               g.c(glowImage, centerX, circleTop + ScreenUtil.scale(glowOffsets[0] - 8), 17, 0.7F);
            } else if (step > 8) {
               g.a(circleImage, centerX, circleTop, 17);
            } else {
               if (step == 2) {
                  g.b(circleImage, centerX, circleTop, 17);
               } else {
                  g.a(circleImage, centerX, circleTop, 17);
               }
               int fadeIndex = step - 2;
               g.a(glowImage, 0, glowImage.b(), glowImage.c(), 0, centerX, circleTop + ScreenUtil.scale(glowOffsets[fadeIndex]), 17,
                     0.9F, 0.9F, 1.0F, 1.0F, 1.0F, fade[fadeIndex]);
            }
            if (step > 0) {
               fusionEffect.draw(g, screenWidth >> 1, circleImage.c() + circleTop);
               if (fusionEffect.isFinished()) {
                  upgradeAnimating = false;
                  SoundPlayer.playEffect(15);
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
               messageBox.blocking = true;
               messageBox.timer = 0;
               SoundPlayer.playJingle(19);
            } else {
               fusionEffect.nextFrame();
            }
            // The slot effect shows only during the first five frames, over the selected formation
            // slot.
            if (this.effectFrame < 5) {
               boolean leftColumn = selectedSlot < 4;
               int row = selectedSlot % 4;
               int effectX = leftColumn ? ScreenUtil.scale(30) + sideMargin : screenWidth - sideMargin - ScreenUtil.scale(30);
               int effectY = slotsTop + row * slotSpacing + ScreenUtil.scale(31);
               slotEffect.draw(g, effectX, effectY);
               slotEffect.tick();
            }
            this.effectFrame++;
         }
      }
      if (showCaption) {
         g.b(Palette.overlay);
         drawCaption(g, screenWidth - captionImage.b() >> 1, circleY - (circleImage.c() + captionImage.c() >> 1));
      }
   }

   /**
    * Does nothing unless a dialog is open. Modes 7 and 10 leave the message box up.
    */
   private void closeDialog() {
      if (dialogOpen) {
         ImageCache.release();
         dialogImage = null;
         dialogOpen = false;
         if (mode != 7 && mode != 10) {
            messageBox.dismiss();
         }
      }
   }

   /**
    * Recomputes cost, gained exp and the level the active pet would reach. A same-element card
    * with feedExp 100 adds 150, because 100 * 3 / 2 = 150.
    */
   private void updateFusionPreview() {
      int index = 0;
      fusionCost = 0;
      fusionExp = 0;
      for (int i = 0; i < battleSlots.length; i++) {
         HeroCard card = battleSlots[i];
         if (card != null) {
            int gain = card.feedExp;
            // same element feeds half again as much
            if (card.element == activePet.element) {
               gain = gain * 3 / 2;
            }
            fusionExp = gain + fusionExp;
            fusionCost += card.feedCost;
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
               if (targetLevel > (activePet.maxLevel ^ HeroInfo.xorKey)) {
                  targetLevel = activePet.maxLevel ^ HeroInfo.xorKey;
               }
               return;
            }
            exp -= levelExp[index];
            level++;
         }
         targetLevel = activePet.maxLevel ^ HeroInfo.xorKey;
         return;
      }
      targetLevel = level;
   }

   private void setFinished() {
      finished = true;
      messageBox.blocking = true;
   }

   private void releaseImages() {
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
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
      request.writeInt(activePet.id);
      sendPacket(request, true);
   }

   /**
    * Layout: opcode 29, player id, active pet id, feed count, then the feed card ids.
    */
   private void sendFuseRequest() {
      PacketWriter request = new PacketWriter();
      request.writeInt(29);
      request.writeInt(playerInfo.playerId);
      request.writeInt(activePet.id);
      request.writeInt(feedCount);
      // Only non-null slots are written. handleMerge fills slots 0 to feedCount-1 in order, so the
      // count above matches the ids that follow.
      for (int i = 0; i < battleSlots.length; i++) {
         HeroCard card = battleSlots[i];
         if (card != null) {
            request.writeInt(card.id);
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
      request.writeInt(contextPet.id);
      sendPacket(request, true);
   }
}
