/*
 * Runs the game's main menu screen. onEnter loads everything the screen draws, and on the first
 * entry only it also works out the vertical layout. render redraws the panel, five menu buttons, a
 * five-cell strip, the event icon and several looping animations on every call, and advances their
 * timers as it goes. Input comes in two steps: a press records pressAction and pressIndex, and the
 * release acts only if it lands on the same area. While a tutorial runs, onTapDown, onTapUp and
 * renderOverlay limit input to the guided control and make it pulse. onResume drops the loaded
 * references, so render needs onEnter to run again first.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameLoader;
import com.fs.game.HeroInfo;
import com.fs.game.ItemListManager;
import com.fs.game.MessageBox;
import com.fs.game.RankItem;
import com.fs.game.SpriteEffect;
import com.fs.game.RichText;
import com.fs.game.StageManager;
import com.fs.game.TeachManager;
import com.fs.game.TopPanel;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Reads many inherited members (player, playerState, selectedIndex, screenWidth, screenHeight,
 * resourceManager) and calls inherited helpers (hitSlot, openTab, inRect, drawBottomBar,
 * loadImages).
 */
public final class MainMenuScreen extends BottomBarScreen {
   private AnimationPlayer helperAnimation;
   private AnimationPlayer rightAnimation;
   private AnimationPlayer titleAnimation;
   private AnimationPlayer bottomAnimation;
   private AnimationPlayer tipAnimation;
   /**
    * Frame counters that render advances. helperTimer, rightTimer and tipTimer count idle renders
    * before the matching animation replays, and titleTimer counts renders before the title
    * animation starts. rightTimer also drives the pulse of the buy icon.
    */
   private int helperTimer;
   private int rightTimer;
   private int titleTimer;
   private int tipTimer;
   /**
    * Becomes true once titleTimer reaches 20, and goes back to false when the title animation
    * finishes and is reset.
    */
   private boolean titleAnimating;
   /**
    * Loaded only when dailyEvent is non-null. A null value also stops a press on the upper right
    * of the panel from recording pressAction 5.
    */
   private j eventIcon;
   /**
    * Loaded only when login rewards were unclaimed at entry. Otherwise rightAnimation is created
    * instead, so only one of the two sets is loaded at a time.
    */
   private j buyIcon;
   private j buyIconBackground;
   private j progressFrame;
   private j progressFill;
   private j coinIcon;
   private j badgeIcon;
   private j titleLabel;
   private j topBanner;
   private j bottomBanner;
   /**
    * onEnter picks this only while it is null, and onResume never clears it, so every re-entry
    * keeps the same event. It is also handed to CityScreen.
    */
   private RichText dailyEvent;
   /**
    * Created in onEnter only while button 0's unlock condition holds. update advances it, render
    * draws it last, and onResume drops it.
    */
   private SpriteEffect guide;
   /**
    * True from a press on a menu button or strip cell until the next release. render uses it to
    * show button pressIndex in its pressed form.
    */
   private boolean touchActive;
   /**
    * Set when a press on the left half of the panel is released there. While it is set, render
    * draws only player.target, and the next release closes the target and reruns onEnter.
    */
   private boolean leaving;
   /**
    * Zero means the layout has not been computed yet. onEnter uses this as its once-only guard.
    */
   private int topY;
   private int panelHeight;
   private int bottomY;
   private int barY;
   private int barHeight;
   /**
    * Area of the current press: 0 none, 1 left panel, 2 menu button, 3 strip cell, 4 lower right
    * panel, 5 event icon, 6 chat corner, 7 bottom bar slot, 8 top-right challenge area. The next
    * press resets it to 0, but a release does not.
    */
   private int pressAction;
   private int pressIndex;
   private final int stageMenu;
   private final int stageTrade;
   private final int stageDuel;
   private final int stageGuild;
   private final int stageRank;
   private final int stageHelp;
   private final int stageMail;
   private final int stageQuest;
   private final int stageEvent;
   private final int tabHome;
   private final int tabTrade;
   private final int tabRank;
   private final int tabBag;
   private final int tabFriend;
   private final int tabSetting;
   private final int optionOne;
   private final int optionTwo;
   private final int optionThree;
   private final int optionFour;
   private final int optionFive;
   private final int optionSix;
   /**
    * Ten entries loaded from consecutive ids. Button i normally shows entry i + 5, and render
    * switches to entry i while that button is pressed.
    */
   private j[] buttonImages = new j[10];
   /**
    * Lock badges for buttons 1 to 4, stored in that order.
    */
   private j[] badgeImages = new j[4];
   private final int topGap;
   private final int rowGap;
   private final int columnGap;
   private final int bottomGap;
   /**
    * Unscaled base positions of the five buttons; index 0 is the title button that opens the quest
    * page. onEnter overwrites them in place with the scaled and shifted values, so that conversion
    * must run only once.
    */
   private int[] buttonX;
   private int[] buttonY;

   public MainMenuScreen() {
      this.stageMenu = 0;
      this.stageTrade = 1;
      this.stageDuel = 2;
      this.stageGuild = 3;
      this.stageRank = 4;
      this.stageHelp = 5;
      this.stageMail = 6;
      this.stageQuest = 7;
      this.stageEvent = 8;
      this.tabHome = 0;
      this.tabTrade = 1;
      this.tabRank = 2;
      this.tabBag = 3;
      this.tabFriend = 4;
      this.tabSetting = 5;
      this.optionOne = 0;
      this.optionTwo = 1;
      this.optionThree = 2;
      this.optionFour = 3;
      this.optionFive = 4;
      this.optionSix = 5;
      this.topGap = 40;
      this.rowGap = 30;
      this.columnGap = 30;
      this.bottomGap = 20;
      this.buttonX = new int[]{115, 223, 28, 31, 229};
      this.buttonY = new int[]{285, 252, 326, 252, 313};
      this.active = true;
      this.stage = 2;
      this.stateId = 1;
      // Loads the resources at construction. topY is still 0 here, so this first call also
      // computes the layout.
      this.onEnter();
   }

   /** Reports a tutorial step to the server (TeachManager.reportProgress). */
   public static void reportStep(int step) {
      TeachManager.getInstance().reportProgress(step);
   }

   /** The tutorial flags (TeachManager.unlocked, the object behind playerState). */
   private boolean[] unlockFlags = TeachManager.getInstance().unlocked;

   /**
    * Type of the running tutorial, or -1 when none runs: types 1, 11 and 12 guide to the quest
    * button and types 2 and 10 to the bottom bar's slot 2 (their highlights' targets).
    */
   private int guideStep() {
      return this.playerState.active ? this.playerState.currentType : -1;
   }

   /**
    * Returns true only when teachType is above 4, unlock flag 4 is clear, and the first normal
    * item is not both top and cost 6. Every other case gives false. openScene(2) goes on to
    * TaskScreen only on true, and render draws button 2's lock badge on false. For example, with
    * teachType 5, flag 4 clear and a top item of cost 6, the result is false, so a tip is shown
    * instead.
    */
   private boolean isSideModeLocked() {
      boolean result = false;
      if (this.playerState.teachType > 4 && !unlockFlags[4]) {
         RankItem item = (RankItem)ItemListManager.getInstance().normalItems.get(0);
         result = !item.isTop || item.cost != 6;
      }

      return result;
   }

   /**
    * Per-button condition that render uses to pick which button gets the timer mark, and onEnter
    * uses to decide whether to create the guide. Button 0 needs the first normal item to be top,
    * cost 6 and state 3. Button 2 is always false, and any index outside 0 to 4 gives false.
    */
   private boolean isButtonUnlocked(int index) {
      boolean result = false;
      switch(index) {
      case 0:
         RankItem item = (RankItem)ItemListManager.getInstance().normalItems.get(0);
         result = item.isTop && item.cost == 6 && item.state == 3;
         break;
      case 1:
         result = unlockFlags[6] && this.player.isTierTwo();
         break;
      case 2:
         result = false;
         break;
      case 3:
         result = unlockFlags[7];
         break;
      case 4:
         result = unlockFlags[8];
      }

      return result;
   }

   /**
    * Button 0 clears the whole screen stack before pushing QuestPage. Buttons 1 to 4 first pass a
    * level check (or isSideModeLocked for button 2), then pop only this screen and push their own.
    * When a check fails, a tip is shown and the screen stays. Any other index does nothing.
    */
   private void openScene(int index) {
      switch(index) {
      case 0:
         GameLoader.clearScreens();
         GameLoader.pushScreen(new QuestPage());
         break;
      case 1:
         if (!this.player.isTierTwo()) {
            this.pointerHandler.showTip("\u7b49\u7ea7\u4e0d\u6ee15\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u884c\u593a\u5b9d");
            break;
         }

         GameLoader.popScreen();
         GameLoader.pushScreen(new TreasureScreen());
         break;
      case 2:
         if (!this.isSideModeLocked()) {
            this.pointerHandler.showTip("\u526f\u672c\u529f\u80fd\u6682\u672a\u5f00\u542f\uff0c\u8bf7\u5148\u5b8c\u6210\u4e3b\u7ebf\u4efb\u52a1");
            break;
         }

         GameLoader.popScreen();
         GameLoader.pushScreen(new TaskScreen());
         break;
      case 3:
         if (!this.player.isTierThree()) {
            this.pointerHandler.showTip("\u7b49\u7ea7\u4e0d\u6ee110\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u5165\u7ade\u6280\u573a");
            break;
         }

         GameLoader.popScreen();
         GameLoader.pushScreen(new ArenaScreen());
         break;
      case 4:
         if (!this.player.isTierFour()) {
            this.pointerHandler.showTip("\u7b49\u7ea7\u4e0d\u6ee115\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u5165\u5e2e\u6d3e");
            break;
         }

         GameLoader.popScreen();
         GameLoader.pushScreen(new GuildPanel());
      }

   }

   /**
    * Hit-tests in index order and returns the first match, or -1. Button 0 uses titleLabel's box,
    * centred horizontally at buttonY[0] minus scale(12), which is where render draws it. Buttons 1
    * to 4 use their normal entry (i + 5) at their unpressed position.
    */
   private int findTouchedButton(int x, int y) {
      for(int i = 0; i < 5; ++i) {
         if (i == 0) {
            int width = this.titleLabel.getWidth();
            int height = this.titleLabel.getHeight();
            if (this.inRect(x, y, this.screenWidth - width >> 1, this.buttonY[0] - GameUtils.scaleForDevice(12), width, height)) {
               return 0;
            }
         } else {
            j image = this.buttonImages[i + 5];
            if (this.inRect(x, y, this.buttonX[i], this.buttonY[i], image.getWidth(), image.getHeight())) {
               return i;
            }
         }
      }

      return -1;
   }

   private int findTouchedRow(int x, int y) {
      int result = -1;
      // The band is inclusive at both ends: barY to barY + barHeight.
      if (y < this.barY || y > this.barY + this.barHeight) {
         return result;
      } else {
         // Cells start at scale(60) and repeat every frame width plus scale(4), so the gap after a
         // cell counts as part of that cell. For example, with frame width 40 and no scaling, step
         // is 44, and x = 150 gives (150 - 60) / 44 = 2.
         int step = this.progressFrame.getWidth();
         int left = GameUtils.scaleForDevice(60);
         step += GameUtils.scaleForDevice(4);
         if (this.inRect(x, y, left, this.barY, step * 5, this.barHeight)) {
            result = (x - left) / step;
         }

         return result;
      }
   }

   // Press: remembers which area was touched in pressAction (and pressIndex where needed).
   @Override
   public final void onPointerMove(int x, int y) {
      // Checks run in a fixed order and the first match wins: bottom bar slot, chat corner,
      // top-right area, panel band, strip, menu buttons. A hit earlier in the list hides any area
      // that overlaps it later. Presses are ignored while leaving is set.
      if (!this.leaving) {
         this.pressAction = 0;
         // Overwritten on every press, so it becomes -1 when no slot is hit.
         this.selectedIndex = this.hitSlot(x, y);
         if (this.selectedIndex >= 0) {
            this.pressAction = 7;
            this.canvasRenderer.requestRepaint();
         } else if (this.inRect(x, y, 0, this.screenHeight - GameUtils.scaleForDevice(100), GameUtils.scaleForDevice(60), GameUtils.scaleForDevice(50))) {
            this.pressAction = 6;
            this.canvasRenderer.requestRepaint();
         } else {
            // The top-right area is only pressable while slotLimit is below 2, which is when
            // render shows tipAnimation there. It is right-aligned, 150 by 35 scaled, and ends at
            // topY + scale(10).
            if (this.player.slotLimit < 2) {
               int width = GameUtils.scaleForDevice(150);
               int height = GameUtils.scaleForDevice(35);
               if (this.inRect(x, y, this.screenWidth - width, this.topY + GameUtils.scaleForDevice(10) - height, width, height)) {
                  this.pressAction = 8;
                  this.canvasRenderer.requestRepaint();
                  return;
               }
            }

            int half = this.screenWidth >> 1;
            int panelSpan = this.bottomY - this.topY;
            // Within the panel, the left half records 1. On the right side, the upper half records
            // 5 (only when eventIcon is loaded) and the lower half records 4.
            if (y >= this.topY && y <= this.bottomY) {
               if (x <= half) {
                  this.pressAction = 1;
                  this.canvasRenderer.requestRepaint();
               } else if (y < this.topY + (panelSpan >> 1)) {
                  if (this.eventIcon != null) {
                     this.pressAction = 5;
                     this.canvasRenderer.requestRepaint();
                  }
               } else {
                  this.pressAction = 4;
                  // Shift binds looser than +, and > looser than shift, so this compares x with
                  // (screenWidth + half) / 2, the middle of the right half. For example, with
                  // width 240 the split is at 180, so x = 200 gives pressIndex 1.
                  this.pressIndex = x > this.screenWidth + half >> 1 ? 1 : 0;
                  this.canvasRenderer.requestRepaint();
               }
            } else {
               // The strip is tested before the buttons, so a point inside the strip band never
               // reaches findTouchedButton.
               this.pressIndex = this.findTouchedRow(x, y);
               if (this.pressIndex != -1) {
                  this.pressAction = 3;
                  this.touchActive = true;
                  this.canvasRenderer.requestRepaint();
               } else {
                  this.pressIndex = this.findTouchedButton(x, y);
                  if (this.pressIndex != -1) {
                     this.pressAction = 2;
                     this.touchActive = true;
                     this.canvasRenderer.requestRepaint();
                  }
               }
            }
         }
      }
   }

   // Release: acts only if it ends on the same area as the press.
   @Override
   public final void onPointerDrag(int x, int y, int dragX, int dragY) {
      // Cleared first so that the next render shows every button unpressed, whatever the release
      // does.
      this.touchActive = false;
      if (this.leaving) {
         // Any release while leaving closes the target and reloads the resources. topY is already
         // set, so the layout is kept.
         this.player.target.close();
         this.leaving = false;
         this.onEnter();
      } else if (this.pressAction != 0) {
         int half = this.screenWidth >> 1;
         int panelSpan = this.bottomY - this.topY;
         int hit;
         switch(this.pressAction) {
         case 1:
            if (this.inRect(x, y, 0, this.topY, half, panelSpan)) {
               this.player.target.open();
               this.leaving = true;
            }
            break;
         case 2:
            hit = this.findTouchedButton(x, y);
            // Comparing with the index from the press means a release that moves onto another
            // button, or onto none, does nothing.
            if (this.pressIndex == hit) {
               this.openScene(hit);
            }
            break;
         case 3:
            hit = this.findTouchedRow(x, y);
            if (this.pressIndex == hit) {
               // Each strip cell pops this screen before pushing its own screen.
               switch(hit) {
               case 0:
                  GameLoader.popScreen();
                  GameLoader.pushScreen(new ItemBagScreen());
                  return;
               case 1:
                  GameLoader.popScreen();
                  GameLoader.pushScreen(new MailScreen());
                  return;
               case 2:
                  GameLoader.popScreen();
                  GameLoader.pushScreen(new FriendPanel());
                  return;
               case 3:
                  GameLoader.popScreen();
                  GameLoader.pushScreen(new PetAlbum());
                  return;
               case 4:
                  GameLoader.popScreen();
                  GameLoader.pushScreen(new FeedbackScreen());
               default:
                  return;
               }
            }
            break;
         case 4:
            // The release must land in the lower right quarter of the panel and in the same half
            // of it as the press. Index 0 clears the stack for BossChallengeScreen. Index 1 opens
            // RewardScreen on tab 1 when login rewards are unclaimed, or tab 0 otherwise.
            if (this.inRect(x, y, half, this.topY + (panelSpan >> 1), this.screenWidth - half, panelSpan >> 1)) {
               hit = x > this.screenWidth + half >> 1 ? 1 : 0;
               if (this.pressIndex == hit) {
                  if (this.pressIndex == 0) {
                     GameLoader.clearScreens();
                     GameLoader.pushScreen(new BossChallengeScreen());
                  } else {
                     int rewardTab = 0;
                     if (LoginRewardList.getInstance().hasUnclaimed) {
                        rewardTab = 1;
                     }

                     GameLoader.clearScreens();
                     GameLoader.pushScreen(new RewardScreen(rewardTab));
                  }
               }
            }
            break;
         case 5:
            if (this.inRect(x, y, half, this.topY, this.screenWidth - half, panelSpan >> 1)) {
               // Pushed without popping, so this screen stays underneath. The same holds for cases
               // 6 and 8.
               GameLoader.pushScreen(new CityScreen(this.dailyEvent));
            }
            break;
         case 6:
            if (this.inRect(x, y, 0, this.screenHeight - GameUtils.scaleForDevice(100), GameUtils.scaleForDevice(60), GameUtils.scaleForDevice(50))) {
               GameLoader.pushScreen(new ChatScreen(false, null));
            }
            break;
         case 7:
            // Slot 1 is skipped on release; any other slot that matches the press goes to openTab.
            if (this.hitSlot(x, y) == this.selectedIndex && this.selectedIndex != 1) {
               this.openTab(this.selectedIndex);
            }
            break;
         case 8:
            int width = GameUtils.scaleForDevice(150);
            int height = GameUtils.scaleForDevice(35);
            if (this.inRect(x, y, this.screenWidth - width, this.topY + GameUtils.scaleForDevice(10) - height, width, height)) {
               GameLoader.pushScreen(new ChallengeScreen());
            }
         }

      }
   }

   @Override
   public final void render(h g) {
      // Besides drawing, each call advances the animation state machines, so their timing follows
      // the render rate. Layers are drawn back to front, and the guide comes last.
      if (!this.leaving) {
         GameUtils.setClipAndSize(g, 3939859);
         MessageBox.getInstance().drawMessage(g);
         this.player.draw(g);
         g.drawImage(this.topBanner, 0, this.topY, 36);
         TopPanel.drawBackground(g, this.topY, this.panelHeight, false, this.bottomY, false);
         g.drawImage(TopPanel.dividerImage, 0, this.bottomY, 0);
         g.drawImage(TopPanel.footerImage, 0, this.topY + this.panelHeight, 36);
         TopPanel.drawBorder(g, this.topY, this.panelHeight, this.bottomY);
         int targetX = GameUtils.scaleForDevice(15);
         this.player.target.drawDetails(g, targetX, this.bottomY, true, false);
         // coinIcon is right-aligned at scale(263), and its drawn height is trimmed to end at
         // bottomY.
         if (this.player.target.highlighted) {
            int coinY = this.topY + GameUtils.scaleForDevice(9);
            int coinHeight = this.bottomY - coinY;
            GameUtils.drawImage(g, this.coinIcon, GameUtils.scaleForDevice(263) - this.coinIcon.getWidth(), coinY, 0, 0, this.coinIcon.getWidth(), coinHeight);
         }

         // Uses the same position as findTouchedButton's box for button 0, so the drawing and the
         // touch area match.
         int titleY = this.buttonY[0] - GameUtils.scaleForDevice(12);
         g.drawImage(this.titleLabel, this.screenWidth >> 1, titleY, 17);
         // The title shows idle for 20 renders, then the animation plays once below the label,
         // then it resets and the count starts again.
         if (!this.titleAnimating) {
            ++this.titleTimer;
            if (this.titleTimer >= 20) {
               this.titleAnimating = true;
            }
         } else {
            this.titleAnimation.draw(g, this.screenWidth >> 1, titleY + this.titleLabel.getHeight());
            if (this.titleAnimation.isFinished()) {
               this.titleAnimation.reset();
               this.titleAnimating = false;
               this.titleTimer = 0;
            } else {
               this.titleAnimation.nextFrame();
            }
         }

         // Pressed buttons use the first five images and sit slightly lower.
         for(int i = 0; i < 5; ++i) {
            boolean pressed = this.touchActive && this.pressAction == 2 && this.pressIndex == i;
            int imageIndex = i + 5;
            int buttonTop = this.buttonY[i];
            if (pressed) {
               buttonTop = GameUtils.scaleForDevice(2) + buttonTop;
               imageIndex = i;
            }

            g.drawImage(this.buttonImages[imageIndex], this.buttonX[i], buttonTop, 0);
         }

         int[] badgeOffsetX = new int[]{8, 0, 3, 9};
         int[] badgeOffsetY = new int[]{1, 0, 1, 2};

         // Draws each lock badge when the check openScene applies to that button would refuse.
         // Each badge has its own scaled offset from its button.
         for(int i = 1; i <= 4; ++i) {
            boolean open = true;
            switch(i) {
            case 1:
               open = this.player.isTierTwo();
               break;
            case 2:
               open = this.isSideModeLocked();
               break;
            case 3:
               open = this.player.isTierThree();
               break;
            case 4:
               open = this.player.isTierFour();
            }

            if (!open) {
               g.drawImage(this.badgeImages[i - 1], this.buttonX[i] + GameUtils.scaleForDevice(badgeOffsetX[i - 1]), this.buttonY[i] + GameUtils.scaleForDevice(badgeOffsetY[i - 1]), 0);
            }
         }

         int markOffsetX = GameUtils.scaleForDevice(12);
         int markOffsetY = GameUtils.scaleForDevice(30);

         // Scans from button 4 down to 1 and draws the playerState timer mark only on the highest
         // unlocked one. Button 0 never gets it here.
         for(int i = 4; i > 0; --i) {
            if (this.isButtonUnlocked(i)) {
               this.playerState.timer.drawAt(g, this.buttonX[i] + this.buttonImages[i].getWidth() - markOffsetX, this.buttonY[i] + markOffsetY);
               break;
            }
         }

         int frameWidth = this.progressFrame.getWidth();
         int frameHeight = this.progressFrame.getHeight();
         int fillWidth = this.progressFill.getWidth();
         // progressFill holds five equal slices stacked vertically, and cell i draws slice i. For
         // example, a height of 100 gives 20-pixel slices, so cell 3 reads from y = 60.
         int fillHeight = this.progressFill.getHeight() / 5;
         // Centres the frame vertically inside the strip band, which onEnter enlarged.
         int barTop = this.barY + (this.barHeight - frameHeight >> 1);
         int cellX = GameUtils.scaleForDevice(60);
         int cellStep = frameWidth + GameUtils.scaleForDevice(4);

         for(int i = 0; i < 5; ++i) {
            g.drawImage(this.progressFrame, cellX, barTop, 0);
            GameUtils.drawImage(g, this.progressFill, cellX + (frameWidth - fillWidth >> 1), barTop + GameUtils.scaleForDevice(2), 0, fillHeight * i, fillWidth, fillHeight);
            cellX += cellStep;
         }

         // Counts above 99 are shown as the text "99+". The medium font is restored afterwards for
         // the drawing that follows.
         if (this.player.comboHits > 0) {
            int badgeX = GameUtils.scaleForDevice(142);
            int badgeY = barTop - GameUtils.scaleForDevice(15);
            g.drawImage(this.badgeIcon, badgeX, badgeY, 0);
            g.setColor(16777215);
            g.setFont(TextRenderer.fontSmall);
            if (this.player.comboHits > 99) {
               TextRenderer.drawText(g, "99+", badgeX + GameUtils.scaleForText(2), badgeY + GameUtils.scaleForText(4));
            } else {
               TextRenderer.drawNumberPadded(g, this.player.comboHits, badgeX + GameUtils.scaleForText(12), badgeY + GameUtils.scaleForText(4), 0);
            }

            g.setFont(TextRenderer.fontMedium);
         }

         // The event icon is centred on the right of the panel. Two strips, taken from the bottom
         // scale(6) rows of bottomBanner, are drawn just above and below the icon.
         int panelMiddle = this.bottomY + this.topY >> 1;
         int eventX = this.screenWidth - (this.bottomBanner.getWidth() >> 1) - GameUtils.scaleForDevice(20);
         int eventY = panelMiddle - GameUtils.scaleForDevice(25);
         if (this.eventIcon != null) {
            g.drawImage(this.eventIcon, eventX, eventY, 3);
            int stripHeight = GameUtils.scaleForDevice(6);
            int stripY = this.bottomBanner.getHeight() - stripHeight;
            int frameX = eventX - (this.eventIcon.getWidth() >> 1);
            int frameTop = eventY - (this.eventIcon.getHeight() >> 1) - stripHeight - GameUtils.scaleForDevice(2);
            GameUtils.drawImage(g, this.bottomBanner, frameX, frameTop, 0, stripY, this.bottomBanner.getWidth(), stripHeight);
            int frameBottom = this.eventIcon.getHeight() + frameTop + stripHeight;
            GameUtils.drawImage(g, this.bottomBanner, frameX, GameUtils.scaleForDevice(4) + frameBottom, 0, stripY, this.bottomBanner.getWidth(), stripHeight);
         }

         int helperX = GameUtils.scaleForDevice(190);
         int helperY = this.bottomY - GameUtils.scaleForDevice(2);
         // When the player is not locked, a fixed frame is shown. When locked, sequence 0 plays
         // once, then sequence 2 waits 31 renders (helperTimer goes past 30) before sequence 0
         // starts again.
         if (!this.player.isLocked) {
            this.helperAnimation.drawFrame(g, 1, 0, helperX, helperY);
         } else {
            this.helperAnimation.draw(g, helperX, helperY);
            if (this.helperAnimation.sequence == 0) {
               if (this.helperAnimation.isFinished()) {
                  this.helperAnimation.sequence = 2;
                  this.helperAnimation.reset();
                  this.helperTimer = 0;
               } else {
                  this.helperAnimation.nextFrame();
               }
            } else {
               ++this.helperTimer;
               if (this.helperTimer > 30) {
                  this.helperAnimation.sequence = 0;
                  this.helperAnimation.reset();
               }
            }
         }

         // rightTimer cycles from 0 to 30. The scale is 1.3 at values 25 to 27, 1.1 at 24 and at
         // 28 to 30, and 1.0 otherwise, which gives a short pulse once per cycle.
         if (LoginRewardList.getInstance().hasUnclaimed) {
            float scale = 1.0F;
            if (this.rightTimer != 24 && this.rightTimer <= 27) {
               if (this.rightTimer > 24 && this.rightTimer <= 27) {
                  scale = 1.3F;
               }
            } else {
               scale = 1.1F;
            }

            int rewardX = GameUtils.scaleForDevice(264);
            int rewardY = this.bottomY + GameUtils.scaleForDevice(2);
            g.drawImage(this.buyIconBackground, GameUtils.scaleForDevice(4) + rewardX, rewardY, 33);
            g.b(this.buyIcon, rewardX, rewardY - (this.buyIcon.getHeight() >> 1), 3, scale);
            ++this.rightTimer;
            if (this.rightTimer > 30) {
               this.rightTimer = 0;
            }
         } else {
            int rightX = GameUtils.scaleForDevice(260);
            int rightY = this.bottomY;
            // Plays only while pending rewards, bonuses and buffs add up to more than 0; otherwise
            // a fixed frame of sequence 2 is drawn. It shares rightTimer with the pulse above.
            int pending = this.player.pendingRewards + this.player.pendingBonuses;
            if (this.player.pendingBuffs + pending <= 0) {
               this.rightAnimation.drawFrame(g, 2, 0, rightX, rightY);
            } else {
               this.rightAnimation.draw(g, rightX, rightY);
               if (this.rightAnimation.sequence == 0) {
                  if (this.rightAnimation.isFinished()) {
                     this.rightAnimation.sequence = 1;
                     this.rightAnimation.reset();
                     this.rightTimer = 0;
                  } else {
                     this.rightAnimation.nextFrame();
                  }
               } else {
                  ++this.rightTimer;
                  if (this.rightTimer > 30) {
                     this.rightAnimation.sequence = 0;
                     this.rightAnimation.reset();
                  }
               }
            }
         }

         // While hidden, it is parked on sequence 2 with its timer at 0. When it reappears, it
         // first shows the idle frame for 41 renders before sequence 1 plays once.
         if (this.player.slotLimit >= 2) {
            if (this.tipAnimation.sequence != 2) {
               this.tipAnimation.sequence = 2;
               this.tipAnimation.reset();
               this.tipTimer = 0;
            }
         } else {
            int tipY = this.topY + GameUtils.scaleForDevice(10);
            if (this.tipAnimation.sequence == 2) {
               this.tipAnimation.drawFrame(g, 2, 0, this.screenWidth, tipY);
               ++this.tipTimer;
               if (this.tipTimer > 40) {
                  this.tipAnimation.sequence = 1;
                  this.tipAnimation.reset();
                  this.tipTimer = 0;
               }
            } else {
               this.tipAnimation.draw(g, this.screenWidth, tipY);
               if (this.tipAnimation.isFinished()) {
                  this.tipAnimation.sequence = 2;
                  this.tipAnimation.reset();
                  this.tipTimer = 0;
               } else {
                  this.tipAnimation.nextFrame();
               }
            }
         }

         this.drawBottomBar(g);
         this.bottomAnimation.draw(g, GameUtils.scaleForDevice(24), this.screenHeight - GameUtils.scaleForDevice(50));
         // bottomAnimation is stepped on every render, with no idle phase.
         this.bottomAnimation.step();
         if (this.guide != null) {
            this.guide.render(g);
         }

      } else {
         // While leaving, the target's own view replaces the whole menu.
         this.player.target.draw(g);
      }
   }

   @Override
   public final void onEnter() {
      // Loads each resource by fixed id. Must run before render, because render reads every field
      // loaded here.
      TopPanel.load();
      this.topBanner = this.resourceManager.getImage(2887);
      this.titleLabel = this.resourceManager.getImage(2901);

      for(int i = 0; i < this.buttonImages.length; ++i) {
         this.buttonImages[i] = this.resourceManager.getImage(i + 2902);
      }

      int[] badgeIds = new int[]{2941, 2912, 2942, 2943};

      for(int i = 0; i < this.badgeImages.length; ++i) {
         this.badgeImages[i] = this.resourceManager.getImage(badgeIds[i]);
      }

      this.progressFrame = this.resourceManager.getImage(2891);
      this.progressFill = this.resourceManager.getImage(2892);
      this.coinIcon = this.resourceManager.getImage(2076);
      this.bottomBanner = this.resourceManager.getImage(2960);
      this.helperAnimation = new AnimationPlayer(2894, 2893, 0);
      if (LoginRewardList.getInstance().hasUnclaimed) {
         this.buyIcon = this.resourceManager.getImage(2038);
         this.buyIconBackground = this.resourceManager.getImage(2039);
      } else {
         this.rightAnimation = new AnimationPlayer(3016, 3017, 0);
      }

      this.titleAnimation = new AnimationPlayer(3018, 3019, 0);
      this.badgeIcon = this.resourceManager.getImage(2270);
      this.bottomAnimation = new AnimationPlayer(2268, 2269, 0);
      if (this.dailyEvent == null) {
         this.dailyEvent = StageManager.getInstance().pickRandom();
      }

      if (this.dailyEvent != null) {
         // The event's width field is used as the id of the icon to load.
         this.eventIcon = this.resourceManager.getImage(this.dailyEvent.width);
      }

      this.player.target.loadFrames();
      this.loadImages();
      this.tipAnimation = new AnimationPlayer(2921, 2922, 0);
      // Layout is computed once, on the first entry.
      if (this.topY == 0) {
         // topY stacks the background, the hero panel and the top banner. panelHeight fills the
         // space down to the bottom bar, and bottomY starts scale(140) below topY.
         int backgroundHeight = MessageBox.bgImage.getHeight();
         this.topY = backgroundHeight + HeroInfo.getPanelHeight() + this.topBanner.getHeight();
         this.panelHeight = this.screenHeight - getBarHeight() - this.topY;
         this.bottomY = this.topY + GameUtils.scaleForDevice(140);
         this.barHeight = this.progressFrame.getHeight();
         this.barY = this.topY + this.panelHeight - GameUtils.scaleForDevice(12) - this.barHeight;
         // A fifth of c.V moves the strip up and makes it taller by the same amount, and bottomY
         // grows by c.V minus four fifths. For example, c.V = 50 gives extra = 10, so barY goes up
         // 10, barHeight grows 10 and bottomY grows 10. With c.V = 0 nothing moves.
         int extra = javax.microedition.lcdui.c.V / 5;
         this.barY -= extra;
         this.barHeight += extra;
         this.bottomY += javax.microedition.lcdui.c.V - (extra << 2);

         // Scales each base coordinate in place and adds extra, which is why this block must not
         // run twice.
         for(int i = 0; i < this.buttonY.length; ++i) {
            this.buttonX[i] = GameUtils.scaleForDevice(this.buttonX[i]);
            this.buttonY[i] = GameUtils.scaleForDevice(this.buttonY[i]);
            this.buttonY[i] += extra;
         }

         // Adds a further shift per button. With extra = 10, button 0 moves 25 in total, buttons 1
         // and 3 move 20, and buttons 2 and 4 move 30.
         this.buttonY[0] += extra * 3 / 2;
         this.buttonY[1] += extra;
         this.buttonY[3] += extra;
         this.buttonY[2] += extra << 1;
         this.buttonY[4] += extra << 1;
      }

      if (this.isButtonUnlocked(0)) {
         this.guide = new SpriteEffect();
         // The values passed to setMove are offsets from button 0's final scaled position, so they
         // depend on the layout computed above.
         this.guide.setMove(new int[]{1, this.buttonX[0] - GameUtils.scaleForDevice(10), this.buttonY[0] + GameUtils.scaleForDevice(60), 3});
         this.guide.start();
      }

   }

   @Override
   public final void renderOverlay(h g) {
      // Both cases switch to the larger size once SpriteEffect.frameCounter reaches 6, which makes
      // the guided control pulse.
      switch(this.guideStep()) {
      case 1:
      case 11:
      case 12: {
         int x = this.buttonX[0];
         int y = this.buttonY[0];
         float scale = SpriteEffect.frameCounter < 6 ? 1.0F : 1.05F;
         // Entry 5 is button 0's unpressed form, centred on the button's position.
         j image = this.buttonImages[5];
         g.b(image, (image.getWidth() >> 1) + x, y + (image.getHeight() >> 1), 3, scale);
         break;
      }
      case 2:
      case 10: {
         // titleImage is split into six equal frames; frame 1 starts at x = frameWidth.
         int frameWidth = this.titleImage.getWidth() / 6;
         int frameHeight = this.titleImage.getHeight();
         int x = GameUtils.scaleForDevice(this.slotOffsets[1]);
         int bottom = this.screenHeight - GameUtils.scaleForDevice(2);
         if (SpriteEffect.frameCounter < 6) {
            GameUtils.drawImage(g, this.titleImage, x, bottom - frameHeight, frameWidth * 1, 0, frameWidth, frameHeight);
            break;
         }

         GameUtils.drawImageScaled(g, this.titleImage, x + (frameWidth >> 1), bottom - (frameHeight >> 1), frameWidth * 1, 0, frameWidth, frameHeight, 1.05F);
         break;
      }
      default:
         break;
      }

   }

   @Override
   public final boolean onTapDown(int x, int y) {
      label38: {
         // During guide steps only the guided control takes the tap, and true consumes it. Types
         // 1, 11 and 12 accept button 0; types 2 and 10 accept slot 2. Any other type returns
         // false.
         switch(this.guideStep()) {
         case 1:
         case 11:
         case 12:
            // pressIndex keeps the hit result even when it returns false.
            this.pressIndex = this.findTouchedButton(x, y);
            if (this.pressIndex != 0) {
               return false;
            }

            // Sets the same state as a normal button press, so render shows button 0 pressed.
            this.pressAction = 2;
            this.touchActive = true;
            this.canvasRenderer.requestRepaint();
            break label38;
         case 2:
         case 10:
            this.selectedIndex = this.hitSlot(x, y);
            if (this.selectedIndex != 2) {
               return false;
            }

            this.canvasRenderer.requestRepaint();
            break label38;
         default:
            return false;
         }
      }

      return true;
   }

   @Override
   public final void onResume() {
      // Drops every reference that onEnter loaded and releases the TopPanel and SpriteEffect
      // images. dailyEvent and the computed layout are kept.
      if (this.guide != null) {
         SpriteEffect.releaseImages();
         this.guide = null;
      }

      if (this.tipAnimation != null) {
         this.tipAnimation = null;
      }

      if (this.bottomAnimation != null) {
         this.bottomAnimation = null;
      }

      if (this.rightAnimation != null) {
         this.rightAnimation = null;
      }

      if (this.helperAnimation != null) {
         this.helperAnimation = null;
      }

      if (this.titleAnimation != null) {
         this.titleAnimation = null;
      }

      if (this.eventIcon != null) {
         ResourceDownloader.prepare();
         this.eventIcon = null;
      }

      this.player.target.unloadFrames();
      ResourceDownloader.prepare();
      // After this, render would find null fields until onEnter runs again.
      this.titleLabel = null;

      for(int i = 0; i < this.buttonImages.length; ++i) {
         ResourceDownloader.prepare();
         this.buttonImages[i] = null;
      }

      for(int i = 0; i < this.badgeImages.length; ++i) {
         ResourceDownloader.prepare();
         this.badgeImages[i] = null;
      }

      TopPanel.release();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      this.coinIcon = null;
      this.progressFrame = null;
      this.progressFill = null;
      this.bottomBanner = null;
      this.topBanner = null;
      this.badgeIcon = null;
      this.buyIcon = null;
      this.buyIconBackground = null;
   }

   @Override
   public final boolean onTapUp(int x, int y) {
      label39: {
         switch(this.guideStep()) {
         case 1:
         case 11:
         case 12:
            // Press state is cleared before the hit test, so a release away from button 0 still
            // removes the pressed look.
            this.touchActive = false;
            this.pressAction = 0;
            if (this.findTouchedButton(x, y) != 0) {
               return false;
            }

            // Goes to the quest page, clearing the screen stack, the same way a normal press and
            // release on button 0 does.
            this.openScene(0);
            break label39;
         case 2:
         case 10:
            if (this.hitSlot(x, y) != 2) {
               return false;
            }

            // Opens tab 2 directly on release.
            this.openTab(2);
            break label39;
         default:
            return false;
         }
      }

      return true;
   }

   @Override
   public final void update() {
      // Advances once per tick, separately from the rendering.
      MessageBox.getInstance().advance();
      if (this.guide != null) {
         this.guide.update();
      }

   }

   /** Moves a running tutorial of the given type on to its next step (TeachManager.nextStep). */
   public static void advanceGuide(int type) {
      TeachManager.getInstance().nextStep(type);
   }
}
