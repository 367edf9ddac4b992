/*
 * Runs the arena screen, which has three tabs: the player's pet list, a rival list, and a ranking
 * of the top 15 with reward text. The constructor loads sprites and sends request 52. Reply 59
 * fills petList and builds a ListPanel; request 58 and reply 65 fill rivalList, which then becomes
 * either the rival tab or, in rankMode, the rows of the ranking tab. Tab switches are staged:
 * handlers set screenState and isReady later builds the matching widget and sets tabIndex. Touch
 * works in two steps: onPointerMove records a target in pendingAction and selectedIndex, and
 * onPointerDrag acts only if its first point hits that same target. Tapping a row asks for the
 * player's lineup; reply 54 then opens the challenge overlay, and guide step 7 of playerState
 * drives several highlight and warning effects.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.PetBagPanel;
import com.fs.game.PlayerCard;
import com.fs.game.SpriteEffect;
import com.fs.game.reward.ActivityRewardData;
import com.fs.game.reward.RewardItem;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ButtonList;
import com.fs.game.widget.ListCallback;
import com.fs.game.widget.ListPanel;
import com.fs.game.widget.ScrollArea;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ArenaScreen extends BottomBarScreen implements ListCallback {
   /**
    * Counts up once per update() and wraps from 30 back to 0; several events reset it so a
    * blinking warning restarts from its dark phase.
    */
   protected int tick;
   private j buttonImage;
   private j buttonPressedImage;
   private j barSprite;
   private j tabSelectedImage;
   private j tabImage;
   private j tabIconSelected;
   private j challengeButton;
   private j challengeButtonPressed;
   private j spareImage;
   private j warningImage;
   private j arrowImage;
   private j rankBadgeSmall;
   private j headerImage;
   private j rankPanelImage;
   private j nameFrameImage;
   private j levelBadgeImage;
   private j levelImage;
   private j cardBackground;
   private j titleImage11;
   private j topBanner;
   private j tabIconMuted;
   /**
    * Selects which widget type listWidget holds and how touches and rows are read: 0 for pets, 1
    * for rivals, 2 for ranking. It is changed only in isReady and onReset.
    */
   private int tabIndex;
   /**
    * Staged widget request that isReady consumes: 0 builds the rival list, 1 the ranking list, and
    * 2 or 3 return to the pet list.
    */
   private int screenState;
   /**
    * The request methods write the literal values 52 and 58 directly, and handleMessage switches
    * on literal codes, so these fields only document those values.
    */
   private final int requestOpenCode = 52;
   private final int requestRivalsCode = 58;
   private final int petListCode = 59;
   private final int rivalListCode = 65;
   private final int tabPets = 0;
   private final int tabRivals = 1;
   private final int tabRanking = 2;
   private final int stateNone = 0;
   private final int stateList = 1;
   private final int stateChallenge = 2;
   private final int stateRank = 3;
   /**
    * True from reply 54 until the back button is released; while it is set, list rows ignore
    * touches and render draws the lineup overlay on top.
    */
   private boolean challengeActive;
   private PlayerCard selectedCard;
   private boolean previewing;
   private HeroCard previewCard;
   /**
    * Target recorded by onPointerMove: 1 bottom bar, 2 overlay action button, 3 list row, 4 lineup
    * slot, 5 back button, 6 header tab, 0 nothing.
    */
   private int pendingAction;
   private final int actionNone = 0;
   private final int actionSelectSelf = 1;
   private final int actionBattle = 2;
   private final int actionDetail = 3;
   private final int actionFlag = 4;
   private final int actionSlot = 5;
   private final int actionPlace = 6;
   /**
    * Its meaning depends on pendingAction: the tab index for 6, the lineup slot for 4, button 0 or
    * 1 for 2, and the list row for 3.
    */
   private int selectedIndex;
   private List<PlayerCard> petList = new ArrayList<>();
   private List<PlayerCard> rivalList = new ArrayList<>();
   private ActivityRewardData rewardData;
   /**
    * Index 0 holds the player's own entry and indexes 1 to 15 hold ranks 1 to 15, so a rank number
    * can be used directly as an index.
    */
   private List<TaskBundle> rankList;
   private List rankEntries;
   /**
    * The three header tab images load from consecutive sprite ids. Tab 0's image is cut into three
    * equal rows and the others into two, with row 0 drawn for the selected tab.
    */
   private j[] tabImages;
   /**
    * Unscaled left edges of the three header tabs; render, the hit tests and the guide overlay all
    * pass these through scaleForDevice.
    */
   private final int[] slotOffsets2 = new int[]{10, 110, 210};
   /**
    * Starts as a plain ScrollArea so update() has an object to call before the first list arrives;
    * it is later replaced by a ListPanel or a ButtonList.
    */
   private ScrollArea listWidget;
   /**
    * Set when the ranking tab is being opened, so reply 65 skips avatar loading and goes on to
    * build the ranking rows.
    */
   private boolean rankMode;
   private int currentStage;
   private int stageCount;
   /**
    * Reply 59 supplies this value and it is stored multiplied by 10, then update() lowers it by
    * one per call until it reaches 0.
    */
   private int remainingTime;
   private boolean touchHighlight;
   /**
    * Which button area inside the pressed row was hit, copied from listWidget.selectedSub.
    */
   private int selectedSlot;
   /** Bottom-bar slot hit on press; the tab opens only if the release hits the same slot. */
   private int pressedBarIndex;
   /** This screen's names for the player data and the popup panel of BaseScreen. */
   private final HeroInfo gameState = this.player;
   private final PetBagPanel soundPlayer = this.pointerHandler;
   /**
    * Match the values hitTestAction returns: lineup slots count from 0, the back button is 10, and
    * the action buttons are 20 and 21.
    */
   final int slotHitBase = 0;
   final int backHitCode = 10;
   final int actionHitBase = 20;

   public ArenaScreen() {
      this.rewardData = ActivityRewardData.getInstance();
      this.rankList = new ArrayList<>();
      this.rankEntries = new ArrayList<>();
      this.tabImages = new j[3];
      this.listWidget = new ScrollArea();
      this.active = true;
      this.stage = 2;
      this.stateId = 8;
      // Sprites must be loaded before the request goes out, because buildPetList reads headerImage
      // and buttonImage when reply 59 is handled.
      this.onEnter();
      this.requestOpen();
   }

   private void drawPetCard(h g, PlayerCard card, int x, int y) {
      // The header and the name frame share one origin, 11 scaled units below the row top.
      int frameY = GameUtils.scaleForDevice(11) + y;
      g.a(this.headerImage, x, frameY, 0);
      g.a(this.nameFrameImage, x, frameY, 0);
      int cardWidth = GameUtils.scaleForDevice(90);
      int backgroundWidth = this.cardBackground.b();
      int cardHeight = this.cardBackground.c();
      int backgroundX = x + GameUtils.scaleForDevice(6);
      int backgroundY = y + GameUtils.scaleForDevice(55);
      // The background is drawn as two halves to fill cardWidth whatever its source width: the
      // left half comes from the start of the image and the right half from its end. With a scaled
      // width of 90, the left part copies source columns 0 to 49 and the right part copies the
      // last 45 columns at x+45, giving a 4-pixel overlap at the seam.
      GameUtils.drawImage(g, this.cardBackground, backgroundX, backgroundY, 0, 0, (cardWidth >> 1) + 4, cardHeight);
      GameUtils.drawImage(g, this.cardBackground, backgroundX + (cardWidth >> 1), backgroundY, backgroundWidth - (cardWidth >> 1), 0, cardWidth >> 1, cardHeight);
      g.a(16752426);
      int rankX = GameUtils.scaleForDevice(8) + backgroundX;
      int rankY = GameUtils.scaleForDevice(3) + backgroundY;
      TextRenderer.drawText(g, card.ranking + "", rankX, rankY);
      g.a(card.avatar, GameUtils.scaleForDevice(6) + x, y, 0);
      int badgeX = this.headerImage.b() + x - this.levelBadgeImage.b() - GameUtils.scaleForDevice(4);
      int badgeY = y + GameUtils.scaleForDevice(22);
      int nameX = badgeX + GameUtils.scaleForDevice(6);
      int nameY = badgeY + GameUtils.scaleForDevice(2);
      // Ranks 1 to 3 get rankBadgeSmall, cut to the normal badge width, and one of three fixed
      // colours chosen by ranking minus 1. Every other rank, including 0, gets the plain badge.
      if (card.ranking >= 1 && card.ranking <= 3) {
         GameUtils.drawImage(g, this.rankBadgeSmall, badgeX, badgeY, 0, 0, this.levelBadgeImage.b(), this.rankBadgeSmall.c());
         int rankIndex = card.ranking - 1;
         int[] colors = new int[]{16507180, 16684820, 16740371};
         g.a(colors[rankIndex]);
      } else {
         g.a(this.levelBadgeImage, badgeX, badgeY, 0);
         g.a(16580495);
      }

      TextRenderer.drawText(g, card.playerName, nameX, nameY);
      // The power value is placed a fixed scaled 85 units to the right of the name, whatever the
      // name's length.
      TextRenderer.drawText(g, card.power + "", GameUtils.scaleSize(85) + nameX, nameY);
      if (card.ranking >= 1 && card.ranking <= 3) {
         g.a(this.arrowImage, this.headerImage.b() + x, y, 24);
      }

   }

   /**
    * barSprite is cut into 25 equal label rows: row 0 is centred on the left button and row 1 on
    * the right button. In the offset, the subtraction binds before the shift, so a 100-wide button
    * and a 60-wide label give an offset of 20.
    */
   private void drawButtonPair(h g, j left, j right, int x, int x2, int y) {
      int pressedWidth = this.barSprite.b();
      int pressedHeight = this.barSprite.c() / 25;
      g.a(left, x, y, 0);
      g.a(right, x2, y, 0);
      GameUtils.drawImage(g, this.barSprite, x + (this.buttonImage.b() - pressedWidth >> 1), y + GameUtils.scaleForDevice(2), 0, 0, pressedWidth, pressedHeight);
      GameUtils.drawImage(g, this.barSprite, x2 + (this.buttonImage.b() - pressedWidth >> 1), y + GameUtils.scaleForDevice(2), 0, pressedHeight, pressedWidth, pressedHeight);
   }

   /**
    * Single-button form of drawButtonPair. It always uses label row 0 and swaps in the pressed
    * image when selected is true.
    */
   private void drawTabButton(h g, boolean selected, int x, int y) {
      int widthPressed = this.barSprite.b();
      int heightNormal = this.barSprite.c() / 25;
      g.a(selected ? this.buttonPressedImage : this.buttonImage, x, y, 0);
      GameUtils.drawImage(g, this.barSprite, x + (this.buttonImage.b() - widthPressed >> 1), y + GameUtils.scaleForDevice(2), 0, 0, widthPressed, heightNormal);
   }

   /**
    * Always returns false.
    */
   public static boolean isLocked() {
      return false;
   }

   // Returns 10 for the back button, a lineup slot index, 20/21 for the action buttons, or -1.
   private int hitTestAction(int x, int y) {
      if (!this.challengeActive) {
         return -1;
      } else {
         // This is the same lineup top that render computes, scaled 340 units above the bottom
         // bar, so hit areas and drawn images line up.
         int areaY = this.screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(340);
         if (inRect(x, y, 0, areaY - this.challengeButton.c() - GameUtils.scaleForDevice(5), this.challengeButton.b(), this.challengeButton.c())) {
            return 10;
         } else {
            // Lineup slots are tested before the action buttons, so where they overlap a slot
            // wins.
            int slot = PlayerCard.findSlotAt(x, y, areaY);
            if (slot != -1) {
               return slot;
            } else {
               // The buttons sit 280 scaled units below the lineup top, the same offset render
               // uses.
               areaY += GameUtils.scaleForDevice('\u0118');
               int spacing = this.buttonImage.b();
               int height = this.buttonImage.c();
               // On the pet tab, the two buttons are mirrored 55 scaled units in from each screen
               // edge. The other tabs have one centred button, which always returns 20.
               if (this.tabIndex == 0) {
                  int leftX = GameUtils.scaleForDevice(55);
                  int rightX = this.screenWidth - leftX - this.buttonImage.b();
                  if (inRect(x, y, leftX, areaY, spacing, height)) {
                     return 20;
                  }

                  if (inRect(x, y, rightX, areaY, spacing, height)) {
                     return 21;
                  }
               } else {
                  int centerX = this.screenWidth - spacing >> 1;
                  if (inRect(x, y, centerX, areaY, spacing, height)) {
                     return 20;
                  }
               }

               return -1;
            }
         }
      }
   }

   private void releasePetImages() {
      // Calls releaseImage once for every card, matching the one loadSprite done for each pet card
      // when reply 59 arrived or a preview closed.
      for(PlayerCard item : this.petList) {
         ResourceDownloader.releaseImage();
         item.avatar = null;
      }

      this.petList.clear();
   }

   private void releaseRivalImages() {
      for(PlayerCard item : this.rivalList) {
         // Rival cards loaded in rankMode never got an avatar, so only cards that hold one are
         // released.
         if (item.avatar != null) {
            ResourceDownloader.releaseImage();
            item.avatar = null;
         }
      }

      this.rivalList.clear();
   }

   private void buildPetList() {
      ListPanel panel = new ListPanel();
      panel.setListener(this);
      // The list starts 188 scaled units down and runs to the top of the bottom bar. Each row is
      // 87 units high.
      int regionHeight = screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(188);
      panel.setBounds(GameUtils.scaleForDevice(8), GameUtils.scaleForDevice(188), this.headerImage.b(), regionHeight);
      panel.setItems(this.petList, GameUtils.scaleForDevice(87));
      // Button areas are added in order 0, 1, 2: the left and right buttons at the same offsets
      // drawItem uses, then the card header. onItemTapped receives that order as userIdx.
      panel.addButtonArea(GameUtils.scaleForDevice(100), GameUtils.scaleForDevice(42), this.buttonImage.b(), this.buttonImage.c());
      panel.addButtonArea(GameUtils.scaleForDevice(200), GameUtils.scaleForDevice(42), this.buttonImage.b(), this.buttonImage.c());
      panel.addButtonArea(0, GameUtils.scaleForDevice(11), this.headerImage.b(), this.headerImage.c());
      panel.open();
      // The widget is replaced at once instead of through isReady, because reply 59 and isReady
      // states 2 and 3 both call this directly.
      this.listWidget = panel;
   }

   private void startChallenge() {
      // While guide step 7 is active, the selection is sent without the capacity check. Otherwise
      // an over-capacity lineup only gets a dialog, and the normal path sends a bag request.
      if (playerState.isActive(7)) {
         this.selectedCard.sendSelect(this, false);
      } else if (gameState.isOverCapacity()) {
         soundPlayer.showDialog("\u5ba0\u7269\u6218\u529b\u8d85\u8fc7\u4e0a\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u6311\u6218\uff0c\u8bf7\u91cd\u65b0\u914d\u7f6e\u4e0a\u9635\u5ba0\u7269");
      } else {
         this.sendBagRequest(false, 1);
      }

   }

   private void requestOpen() {
      // Message 52 followed by the player id; the pet list comes back as message 59.
      PacketWriter request = new PacketWriter();
      request.writeInt(52);
      request.writeInt(gameState.playerId);
      this.saveSession(request, true);
   }

   private void requestRivals() {
      // Message 58 followed by the player id; reply 65 fills rivalList and then builds either the
      // rival tab or the ranking, depending on rankMode.
      PacketWriter request = new PacketWriter();
      request.writeInt(58);
      request.writeInt(gameState.playerId);
      this.saveSession(request, true);
   }

   private void buildRankList() {
      this.rankList.clear();
      TaskBundle selfBundle = new TaskBundle(this);
      // The player's own entry at index 0 takes rank currentStage. Reward text applies only while
      // that rank is within the stage limits of the reward data. A later reward whose range also
      // covers the rank overwrites an earlier one.
      selfBundle.rank = this.currentStage;
      if (this.currentStage <= this.rewardData.currentStage) {
         for(RewardItem reward : (List<RewardItem>) this.rewardData.items) {
            if (this.currentStage >= reward.rewardType && this.currentStage <= reward.rewardCount) {
               selfBundle.titles = reward.descriptions;
            }
         }
      }

      if (this.currentStage <= this.rewardData.maxStage) {
         for(RewardItem reward : (List<RewardItem>) this.rewardData.receivedItems) {
            if (this.currentStage >= reward.rewardType && this.currentStage <= reward.rewardCount) {
               selfBundle.descriptions = reward.descriptions;
            }
         }
      }

      this.rankList.add(selfBundle);

      // Always adds 15 rows for ranks 1 to 15. Ranks beyond the rivals received get an empty label
      // and stage 0, which drawRankSlot shows without a name.
      for(int i = 0; i < 15; ++i) {
         PlayerCard rival = null;
         if (this.rivalList != null && !this.rivalList.isEmpty() && i < this.rivalList.size()) {
            rival = (PlayerCard)this.rivalList.get(i);
         }

         TaskBundle entry = new TaskBundle(this);
         entry.rank = i + 1;
         if (rival == null) {
            entry.label = "";
            entry.stage = 0;
         } else {
            entry.label = rival.playerName;
            entry.stage = rival.level;
         }

         this.rankList.add(entry);
      }

      // Each reward covers ranks rewardType to rewardCount, capped at 15. A reward covering 4 to
      // 10 sets titles on rankList entries 4 to 10, and one covering 11 to 20 sets entries 11 to
      // 15. The loop stops at the first reward starting past 15, so the order of the list matters.
      for(RewardItem reward : (List<RewardItem>) this.rewardData.items) {
         if (reward.rewardType > 15) {
            break;
         }

         for(int rank = reward.rewardType; rank <= reward.rewardCount && rank <= 15; ++rank) {
            ((TaskBundle)this.rankList.get(rank)).titles = reward.descriptions;
         }
      }

      for(RewardItem reward : (List<RewardItem>) this.rewardData.receivedItems) {
         if (reward.rewardType > 15) {
            break;
         }

         for(int rank = reward.rewardType; rank <= reward.rewardCount && rank <= 15; ++rank) {
            ((TaskBundle)this.rankList.get(rank)).descriptions = reward.descriptions;
         }
      }

      // screenState 1 makes the next isReady call replace listWidget with a ButtonList over
      // rankList.
      this.listWidget.startSnap();
      this.screenState = 1;
   }

   @Override
   public final void onPointerMove(int x, int y) {
      // While a hero preview covers the screen, presses are ignored; onPointerDrag closes the
      // preview instead.
      if (!this.previewing) {
         this.pendingAction = 0;
         // No new target is taken while the list is still scrolling or snapping from an earlier
         // gesture.
         if (this.listWidget == null || !this.listWidget.autoScrolling && !this.listWidget.snapping) {
            this.pressedBarIndex = this.hitSlot(x, y);
            // Bottom-bar slot 0 counts only outside the challenge overlay; the other slots always
            // count.
            if (this.pressedBarIndex > 0 || this.pressedBarIndex == 0 && !this.challengeActive) {
               this.pendingAction = 1;
               this.canvasRenderer.requestRepaint();
            } else {
               if (!this.challengeActive) {
                  // Header tab row top: message box, player panel, banner, then 8 scaled units.
                  // render and the guide handlers compute the same sum.
                  int barTopY = MessageBox.bgImage.c();
                  barTopY += HeroInfo.getPanelHeight();
                  barTopY += this.topBanner.c();
                  barTopY += GameUtils.scaleForDevice(8);

                  for(int i = 0; i < this.slotOffsets2.length; ++i) {
                     int slotWidth = this.tabImages[i].b();
                     int slotHeight = i == 0 ? this.tabImages[i].c() / 3 : this.tabImages[i].c() >> 1;
                     if (inRect(x, y, GameUtils.scaleForDevice(this.slotOffsets2[i]), barTopY, slotWidth, slotHeight)) {
                        this.pendingAction = 6;
                        this.selectedIndex = i;
                        break;
                     }
                  }
               }

               // Tab 0 and tab 1 decode hitTestAction in the same way: 10 means the back button,
               // values below 10 are lineup slots, and 20 or 21 become action button 0 or 1.
               if (this.pendingAction != 6) {
                  switch (this.tabIndex) {
                     case 0:
                        if (this.challengeActive) {
                           int action = this.hitTestAction(x, y);
                           if (action != -1) {
                              if (action == 10) {
                                 this.pendingAction = 5;
                                 break;
                              }

                              if (action < 10) {
                                 this.pendingAction = 4;
                                 this.selectedIndex = 0 + action;
                                 break;
                              }

                              this.pendingAction = 2;
                              this.selectedIndex = action - 20;
                           }
                           break;
                        }

                        if (this.listWidget.hitTest(x, y)) {
                           this.pendingAction = 3;
                           this.selectedIndex = this.listWidget.selectedIndex;
                           this.selectedSlot = this.listWidget.selectedSub;
                        }
                        break;
                     case 1:
                        if (this.challengeActive) {
                           int slot = this.hitTestAction(x, y);
                           if (slot != -1) {
                              if (slot == 10) {
                                 this.pendingAction = 5;
                                 break;
                              }

                              if (slot < 10) {
                                 this.pendingAction = 4;
                                 this.selectedIndex = 0 + slot;
                                 break;
                              }

                              this.pendingAction = 2;
                              this.selectedIndex = slot - 20;
                           }
                           break;
                        }

                        if (this.listWidget.hitTest(x, y)) {
                           this.pendingAction = 3;
                           this.selectedIndex = this.listWidget.selectedIndex;
                           this.selectedSlot = this.listWidget.selectedSub;
                        }
                        break;
                     case 2:
                        // On the ranking tab only the row hit is recorded; selectedIndex and
                        // selectedSlot keep their old values.
                        if (this.listWidget.hitTest(x, y)) {
                           this.pendingAction = 3;
                        }
                        break;
                     default:
                        break;
                  }

                  if (this.pendingAction != 0) {
                     this.touchHighlight = true;
                     this.canvasRenderer.requestRepaint();
                  }
               }
            }
         }

      }
   }

   @Override
   public final void onPointerDrag(int x1, int y1, int x2, int y2) {
      this.touchHighlight = false;
      // Any event during a preview only closes it. Screen sprites and the current list's avatars
      // are loaded again, as are the lineup images when the overlay is open, and the guide effect
      // hidden by the preview is restored.
      if (this.previewing) {
         this.previewCard.close();
         this.previewCard = null;
         this.previewing = false;
         this.onEnter();
         if (this.tabIndex == 0) {
            for(PlayerCard item : this.petList) {
               item.avatar = this.spriteLoader.loadSprite(item.levelBase);
            }
         } else if (this.tabIndex == 1) {
            for(PlayerCard item : this.rivalList) {
               item.avatar = this.spriteLoader.loadSprite(item.levelBase);
            }
         }

         if (this.challengeActive && this.selectedCard != null) {
            this.selectedCard.loadImages();
         }

         if (playerState.isActive(7)) {
            SpriteEffect effect = playerState.getEffect(7);
            effect.active = true;
            effect.hasSprite = true;
         }
      } else if (this.pendingAction != 0) {
         if (this.pendingAction == 1) {
            // The bar tab opens only when the release lands on the same slot as the press.
            if (this.hitSlot(x1, y1) == this.pressedBarIndex) {
               this.openTab(this.pressedBarIndex);
            }
         } else if (this.pendingAction == 6) {
            int barTopY = MessageBox.bgImage.c();
            barTopY += HeroInfo.getPanelHeight();
            barTopY += this.topBanner.c();
            barTopY += GameUtils.scaleForDevice(8);
            int slotWidth = this.tabImages[this.selectedIndex].b();
            int slotHeight = this.selectedIndex == 0 ? this.tabImages[this.selectedIndex].c() / 3 : this.tabImages[this.selectedIndex].c() >> 1;
            // The press target is checked again at release, so sliding off the tab cancels the
            // switch; tapping the tab already shown does nothing.
            if (inRect(x1, y1, GameUtils.scaleForDevice(this.slotOffsets2[this.selectedIndex]), barTopY, slotWidth, slotHeight)) {
               int target = this.selectedIndex;
               if (this.tabIndex != target) {
                  switch (target) {
                     case 0:
                        // Going back to pets: from rivals, state 2 only drops rival avatars; from
                        // ranking, state 3 also clears rankList.
                        this.listWidget.startSnap();
                        if (this.tabIndex == 1) {
                           this.screenState = 2;
                           return;
                        }

                        this.screenState = 3;
                        return;
                     case 1:
                        this.rankMode = false;
                        break;
                     case 2:
                        this.rankMode = true;
                        // Rivals are already loaded when coming from tab 1, so ranks can be built
                        // at once, or reward data is fetched first. Coming from tab 0, the code
                        // falls through to requestRivals, and reply 65 finishes the job because
                        // rankMode is now set.
                        if (this.tabIndex == 1) {
                           if (this.rewardData.items.isEmpty()) {
                              ActivityRewardData.sendRequest();
                              return;
                           }

                           this.buildRankList();
                           return;
                        }
                        break;
                     default:
                        return;
                  }

                  this.requestRivals();
               }
            }
         } else {
            switch (this.tabIndex) {
               case 0:
                  if (this.challengeActive) {
                     int slot = this.hitTestAction(x1, y1);
                     if (slot == -1) {
                        return;
                     }

                     // The back button closes the overlay and moves guide step 7 back to stage 2.
                     // The tick reset restarts the warning blink.
                     if (this.pendingAction == 5) {
                        if (slot == 10) {
                           this.selectedCard.releaseImages();
                           this.selectedCard = null;
                           this.challengeActive = false;
                           playerState.setStep(7, 2);
                           this.tick = 0;
                        }
                        break;
                     }

                     if (this.pendingAction == 2) {
                        // The release must hit the same action button as the press. Button 0 sends
                        // a friend request; button 1 starts a challenge unless the lineup is the
                        // player's own.
                        if (slot != this.selectedIndex + 20) {
                           break;
                        }

                        if (this.selectedIndex == 0) {
                           this.selectedCard.sendFollow();
                        } else if (this.selectedCard.playerId == gameState.playerId) {
                           soundPlayer.showToast("不能挑战自己");
                        } else {
                           this.startChallenge();
                        }
                        break;
                     }

                     if (this.pendingAction == 4 && slot == this.selectedIndex + 0) {
                        // A lineup slot can be empty; then nothing opens. Opening a preview hides
                        // the guide effect, which is restored when the preview closes.
                        this.previewCard = this.selectedCard.slots[this.selectedIndex];
                        if (this.previewCard != null) {
                           this.previewCard.open();
                           this.previewing = true;
                           if (playerState.isActive(7)) {
                              SpriteEffect effect = playerState.getEffect(7);
                              effect.active = false;
                              effect.hasSprite = false;
                           }
                        }
                     }
                     break;
                  }

                  if (this.pendingAction == 3) {
                     this.listWidget.onPointerDrag(x1, y1, x2, y2);
                  }
                  break;
               case 1:
                  // Same decoding as the pet tab, but the single rival button only sends a friend
                  // request, and closing the overlay leaves the guide step alone.
                  if (this.challengeActive) {
                     int slot = this.hitTestAction(x1, y1);
                     if (slot == -1) {
                        return;
                     }

                     if (this.pendingAction == 5) {
                        if (slot == 10) {
                           this.selectedCard.releaseImages();
                           this.selectedCard = null;
                           this.challengeActive = false;
                        }
                        break;
                     }

                     if (this.pendingAction == 2) {
                        if (slot == 20 + this.selectedIndex) {
                           this.selectedCard.sendFollow();
                        }
                        break;
                     }

                     if (this.pendingAction == 4 && slot == 0 + this.selectedIndex) {
                        this.previewCard = this.selectedCard.slots[this.selectedIndex];
                        if (this.previewCard != null) {
                           this.previewCard.open();
                           this.previewing = true;
                        }
                     }
                     break;
                  }

                  // Outside the overlay, a row press is forwarded to the list widget with both
                  // points.
                  if (this.pendingAction == 3) {
                     this.listWidget.onPointerDrag(x1, y1, x2, y2);
                  }
                  break;
               case 2:
                  this.listWidget.onPointerDrag(x1, y1, x2, y2);
                  break;
               default:
                  break;
            }
         }
      }

   }

   @Override
   public final void onItemTapped(PlayerCard card, int slotIndex, int userIdx) {
      // Button 0 carries label 0 of barSprite, the add-friend label (as in ChatScreen's profile),
      // so it sends a friend request; the row itself asks for the lineup (reply 54).
      if (userIdx == 0) {
         card.sendFollow();
      } else {
         // Stored before either call, so replies 54 and 142 and startChallenge all act on this
         // card.
         this.selectedCard = card;
         // Only the pet tab's right button (userIdx 1) starts a challenge. Every other non-zero
         // index, on either tab, is a row tap.
         if (this.tabIndex == 0 && userIdx == 1) {
            if (this.selectedCard.playerId == gameState.playerId) {
               soundPlayer.showToast("不能挑战自己");
            } else {
               this.startChallenge();
            }
         } else {
            this.selectedCard.sendLeave();
         }
      }

   }

   @Override
   public final void render(h g) {
      if (this.previewing) {
         this.previewCard.draw(g);
      } else {
         // Back-to-front order: background, message box, player panel, banner and frame, list
         // rows, then the frame title and tabs on top of the rows.
         GameUtils.setClipAndSize(g, 13346142);
         MessageBox.getInstance().drawMessage(g);
         this.gameState.draw(g);
         int startY = MessageBox.bgImage.c();
         startY += HeroInfo.getPanelHeight();
         g.a(this.topBanner, 0, startY, 0);
         startY += this.topBanner.c();
         int regionHeight = this.screenHeight - this.getBarHeight() - startY;
         int barHeight = GameUtils.scaleForDevice(178);
         panelRenderer.drawFrameWithFlag(g, startY, regionHeight, barHeight, true);
         switch (this.tabIndex) {
            case 0:
               this.listWidget.drawList(g);
               break;
            case 1:
               this.listWidget.drawList(g);
               break;
            case 2:
               this.listWidget.drawList(g);
               break;
            default:
               break;
         }

         startY = MessageBox.bgImage.c();
         startY += HeroInfo.getPanelHeight();
         startY += this.topBanner.c();
         regionHeight = this.screenHeight - this.getBarHeight() - startY;
         barHeight = GameUtils.scaleForDevice(178);
         panelRenderer.drawFrameWithTitle(g, startY, regionHeight, barHeight);
         startY += GameUtils.scaleForDevice(8);

         for(int i = 0; i < this.slotOffsets2.length; ++i) {
            int offsetX = GameUtils.scaleForDevice(this.slotOffsets2[i]);
            // The selected tab uses source row 0 of its image and the others row 1. Tab 0's image
            // has three rows, so its row height is a third of the image; the others use half.
            int selectedRow = this.tabIndex == i ? 0 : 1;
            int slotWidth = this.tabImages[i].b();
            int slotHeight;
            if (i == 0) {
               slotHeight = this.tabImages[i].c() / 3;
            } else {
               slotHeight = this.tabImages[i].c() >> 1;
            }

            GameUtils.drawImage(g, this.tabImages[i], offsetX, startY, 0, slotHeight * selectedRow, slotWidth, slotHeight);
            int imageWidth;
            int imageHeight;
            if (i == 0) {
               // Tab 0's icon is row 8 of a 13-row strip when selected, or row 3 of a 4-row strip
               // when muted.
               if (this.tabIndex == i) {
                  imageWidth = this.tabIconSelected.b();
                  imageHeight = this.tabIconSelected.c() / 13;
                  GameUtils.drawImage(g, this.tabIconSelected, offsetX + (slotWidth - imageWidth >> 1), startY, 0, imageHeight << 3, imageWidth, imageHeight);
               } else {
                  imageWidth = this.tabIconMuted.b();
                  imageHeight = this.tabIconMuted.c() >> 2;
                  GameUtils.drawImage(g, this.tabIconMuted, offsetX + (slotWidth - imageWidth >> 1), startY, 0, imageHeight * 3, imageWidth, imageHeight);
               }
            } else {
               imageWidth = this.tabSelectedImage.b();
               imageHeight = this.tabSelectedImage.c() / 13;
               // Tabs 1 and 2 use rows 12 and 11 of the same 13-row icon strip, drawn from the
               // selected or unselected copy. Tab 1's icon is centred on a fixed 64-unit width,
               // not on its own width.
               int iconIndex = i == 1 ? 12 : 11;
               int drawX = i == 1 ? offsetX + (slotWidth - GameUtils.scaleForDevice(64) >> 1) : offsetX + (slotWidth - imageWidth >> 1);
               GameUtils.drawImage(g, this.tabIndex == i ? this.tabSelectedImage : this.tabImage, drawX, startY, 0, imageHeight * iconIndex, imageWidth, imageHeight);
            }
         }

         g.a(this.titleImage11, GameUtils.scaleForDevice(9), barHeight, 36);
         g.a(16771737);
         // Stage and count share a baseline 18 scaled units above the frame line at 178. The count
         // starts 20 units after the stage text, and the time is right-aligned 15 units from the
         // screen edge.
         int rankX = GameUtils.scaleForDevice(15);
         int rankY = barHeight - GameUtils.scaleForDevice(18);
         String rankText = this.currentStage + "";
         TextRenderer.drawText(g, rankText, rankX, rankY);
         int countX = rankX + (TextRenderer.measureWidth(g, rankText) + GameUtils.scaleForDevice(20));
         String countText = this.stageCount + "";
         TextRenderer.drawText(g, countText, countX, rankY);
         String timeText = PanelRenderer.formatDuration(this.remainingTime) + "";
         int timeX = this.screenWidth - GameUtils.scaleForDevice(15);
         timeX -= TextRenderer.measureWidth(g, timeText);
         TextRenderer.drawText(g, timeText, timeX, rankY);
         if (this.challengeActive) {
            int fieldY = MessageBox.bgImage.c();
            regionHeight = this.screenHeight - this.getBarHeight() - fieldY;
            g.a(GameConfig.checksumKey, 0, fieldY, this.screenWidth, regionHeight);
            // The lineup top uses the same 340-unit offset as hitTestAction, and the buttons sit
            // 280 units below it.
            int lineupY = this.screenHeight - this.getBarHeight() - GameUtils.scaleForDevice('\u0154');
            this.selectedCard.draw(g, lineupY);
            int buttonY = lineupY + GameUtils.scaleForDevice('\u0118');
            int left;
            if (this.tabIndex == 0) {
               boolean actionPressed = this.touchHighlight && this.pendingAction == 2;
               j leftNormal = actionPressed && this.selectedIndex == 0 ? this.buttonPressedImage : this.buttonImage;
               // During guide step 7 before stage 4, the right button shows warningImage whenever
               // tick is 6 or more. With tick running from 0 to 29, that is 24 of every 30
               // updates, so it blinks.
               j rightNormal = playerState.isActive(7) && playerState.stepIndex < 4 && this.tick >= 6 ? this.warningImage : this.buttonImage;
               j rightPressed = actionPressed && this.selectedIndex == 1 ? this.buttonPressedImage : rightNormal;
               left = GameUtils.scaleForDevice(55);
               int right = this.screenWidth - left - this.buttonImage.b();
               drawButtonPair(g, leftNormal, rightPressed, left, right, buttonY);
            } else {
               left = this.screenWidth - this.buttonImage.b() >> 1;
               this.drawTabButton(g, this.touchHighlight && this.pendingAction == 2, left, buttonY);
            }

            int backY = lineupY - this.challengeButton.c() - GameUtils.scaleForDevice(5);
            j source = this.touchHighlight && this.pendingAction == 5 ? this.challengeButtonPressed : this.challengeButton;
            g.a(source, 0, backY, 0);
         }

         this.drawBottomBar(g);
      }
   }

   @Override
   public final void drawItem(h g, PlayerCard card, int index, int x, int y) {
      switch (this.tabIndex) {
         case 0: {
            this.drawPetCard(g, card, x, y);
            // A row button shows as pressed only while the current press targets this row and that
            // button area.
            boolean pressed = this.touchHighlight && this.pendingAction == 3 && this.selectedIndex == index;
            j challengeSource = pressed && this.selectedSlot == 0 ? this.buttonPressedImage : this.buttonImage;
            j infoSource = this.buttonImage;
            // The player's own card never gets the warning or pressed look on its right button.
            // Other cards get the blinking warning only on row 0, outside the overlay, during
            // early guide step 7.
            if (card.playerId != gameState.playerId) {
               if (!this.challengeActive && playerState.isActive(7) && playerState.stepIndex < 4 && index == 0 && this.tick >= 6) {
                  infoSource = this.warningImage;
               }
               if (pressed && this.selectedSlot == 1) {
                  infoSource = this.buttonPressedImage;
               }
            }
            int slotX = x + GameUtils.scaleForDevice(100);
            int slotY = y + GameUtils.scaleForDevice(42);
            drawButtonPair(g, challengeSource, infoSource, slotX, slotX + GameUtils.scaleForDevice(100), slotY);
            break;
         }
         // Rival rows have one button, at 180 scaled units, matching the single button area that
         // isReady adds for this tab.
         case 1: {
            this.drawPetCard(g, card, x, y);
            int slotX = GameUtils.scaleForDevice(180) + x;
            int buttonY = GameUtils.scaleForDevice(42) + y;
            boolean buttonPressed = this.touchHighlight && this.pendingAction == 3 && this.selectedIndex == index && this.selectedSlot == 0;
            this.drawTabButton(g, buttonPressed, slotX, buttonY);
            break;
         }
         default:
            break;
      }

   }

   /**
    * Index 0 is the player's own entry. Its rank is left blank when it is 0, which happens when
    * currentStage is 0.
    */
   public final void drawRankSlot(h g, TaskBundle bundle, int index, int x, int y) {
      boolean selfEntry = index == 0;
      int panelY = GameUtils.scaleForDevice(8) + y;
      g.a(this.rankPanelImage, x, panelY, 0);
      // Ranks 1 to 3 get the small badge and one of three fixed colours; every other rank gets
      // levelImage.
      if (bundle.rank > 0 && bundle.rank <= 3) {
         g.a(this.rankBadgeSmall, (this.rankPanelImage.b() - this.rankBadgeSmall.b() >> 1) + x, GameUtils.scaleForDevice(16) + panelY, 0);
         int rankColor = bundle.rank - 1;
         int[] badgeColors = new int[]{16507180, 16684820, 16740371};
         g.a(badgeColors[rankColor]);
      } else {
         g.a(this.levelImage, (this.rankPanelImage.b() - this.levelImage.b() >> 1) + x, GameUtils.scaleForDevice(13) + panelY, 0);
         g.a(16699979);
      }

      int textX = GameUtils.scaleForDevice(20) + x;
      int rankTextY = panelY + GameUtils.scaleForDevice(19);
      if (selfEntry) {
         String rankText = bundle.rank > 0 ? bundle.rank + "" : "";
         TextRenderer.drawText(g, rankText, textX, rankTextY);
      } else {
         TextRenderer.drawText(g, bundle.rank + "", textX, rankTextY);
         if (bundle.label != null && bundle.label.length() != 0) {
            // The name is followed directly by stage plus 1; rows with an empty label show only
            // the rank number.
            TextRenderer.drawText(g, bundle.label + "" + (bundle.stage + 1), GameUtils.scaleForDevice(80) + textX, rankTextY);
         }
      }

      int textY = GameUtils.scaleForDevice(55) + y;
      int labelWidth = TextRenderer.measureWidth(g, "");
      g.a(8288);
      TextRenderer.drawText(g, "", textX, textY);
      int valueX = textX + labelWidth;
      // Reward lines stack 20 scaled units apart. When a list is missing or empty, one placeholder
      // line still takes a row, so the next block starts lower.
      if (bundle.descriptions != null && bundle.descriptions.length != 0) {
         for(int i = 0; i < bundle.descriptions.length; ++i) {
            TextRenderer.drawText(g, bundle.descriptions[i], valueX, textY);
            textY += GameUtils.scaleForDevice(20);
         }
      } else {
         TextRenderer.drawText(g, "", valueX, textY);
         textY = GameUtils.scaleForDevice(20) + textY;
      }

      int titleX = GameUtils.scaleForDevice(20) + x;
      g.a(16777215);
      TextRenderer.drawText(g, "", titleX, textY);
      int titleValueX = titleX + labelWidth;
      if (bundle.titles != null && bundle.titles.length != 0) {
         for(int i = 0; i < bundle.titles.length; ++i) {
            TextRenderer.drawText(g, bundle.titles[i], titleValueX, textY);
            textY += GameUtils.scaleForDevice(20);
         }
      } else {
         TextRenderer.drawText(g, "", titleValueX, textY);
      }

      if (bundle.rank > 0 && bundle.rank <= 3) {
         g.a(this.arrowImage, this.rankPanelImage.b() + x, y, 24);
      }

   }

   @Override
   public final boolean handleMessage(FishBufferReader reader, byte[] rawData, int length) {
      // The base screen gets the first chance at every message. This class then switches on the
      // third argument as the message code and returns false for codes it does not handle.
      if (super.handleMessage(reader, rawData, length)) {
         return true;
      } else {
         int cardCount;
         int i;
         switch (length) {
            case 54:
               // Lineup reply to the row tap: selectedCard reads its slots and loads their images,
               // the overlay opens, and guide step 7 moves to stage 3.
               this.selectedCard.readSlots(reader);
               this.selectedCard.loadImages();
               this.challengeActive = true;
               playerState.setStep(7, 3);
               this.tick = 0;
               return true;
            case 59:
               GameLoader.busy = false;
               // Old avatars are released before the list is refilled. Each new card loads one
               // avatar, matching the single release per card in releasePetImages.
               this.releasePetImages();
               this.currentStage = reader.readInt();
               this.stageCount = reader.readInt();
               this.remainingTime = reader.readInt() * 10;
               cardCount = reader.readInt();
               for(i = 0; i < cardCount; ++i) {
                  PlayerCard card = new PlayerCard();
                  card.readStatus(reader);
                  card.avatar = this.spriteLoader.loadSprite(card.levelBase);
                  this.petList.add(card);
               }

               this.buildPetList();
               // The first list reply starts guide step 7; later ones advance it.
               if (!playerState.isActive(7)) {
                  playerState.start(7);
               } else {
                  playerState.advance(7);
               }

               this.tick = 0;
               return true;
            case 60:
               // A false flag carries an error text for a dialog. Otherwise the rest of the
               // message is read by a new BattleResultScreen, which is stored in
               // GameConfig.soundManager.
               if (!reader.readBoolean()) {
                  soundPlayer.showDialog(reader.readString());
                  GameLoader.busy = false;
               } else {
                  (GameConfig.soundManager = new BattleResultScreen(5)).readData(reader);
               }

               return true;
            case 65:
               this.releaseRivalImages();
               cardCount = reader.readInt();

               for(i = 0; i < cardCount; ++i) {
                  PlayerCard card = new PlayerCard();
                  card.readStatus(reader);
                  // Ranking rows show no avatars, so none are loaded in rankMode;
                  // releaseRivalImages skips those cards for this reason.
                  if (!this.rankMode) {
                     card.avatar = this.spriteLoader.loadSprite(card.levelBase);
                  }

                  this.rivalList.add(card);
               }

               // In rankMode with no reward data yet, GameLoader.busy is left as it is, and reward
               // data is requested; message 158 then builds the ranks.
               if (this.rankMode) {
                  if (this.rewardData.items.isEmpty()) {
                     ActivityRewardData.sendRequest();
                  } else {
                     GameLoader.busy = false;
                     this.buildRankList();
                  }
               } else {
                  GameLoader.busy = false;
                  this.listWidget.startSnap();
                  this.screenState = 0;
               }

               return true;
            case 142:
               // Resends the selection for the stored card.
               this.selectedCard.sendSelect(this, false);
               return true;
            case 158:
               // Reward data arrives in chunks; the rank list is rebuilt each time feedChunk
               // returns true.
               if (this.rewardData.feedChunk(reader, rawData, length)) {
                  this.buildRankList();
               }

               return true;
            default:
               return false;
         }
      }
   }

   @Override
   public final boolean isReady() {
      // Builds the widget that the last handler asked for and returns true; any other screenState
      // value returns false.
      switch (this.screenState) {
         case 0:
            ListPanel panel = new ListPanel();
            panel.setListener(this);
            int rivalHeight = GameUtils.scaleForDevice(188);
            int rivalY = this.screenHeight - this.getBarHeight() - rivalHeight;
            // Both lists start 188 scaled units down and fill the space to the bottom bar. The
            // rival list has one button area at 180, then the card header as area 1.
            panel.setBounds(GameUtils.scaleForDevice(8), rivalHeight, this.headerImage.b(), rivalY);
            panel.setItems(this.rivalList, GameUtils.scaleForDevice(87));
            panel.addButtonArea(GameUtils.scaleForDevice(180), GameUtils.scaleForDevice(42), this.buttonImage.b(), this.buttonImage.c());
            panel.addButtonArea(0, GameUtils.scaleForDevice(11), this.headerImage.b(), this.headerImage.c());
            panel.open();
            this.listWidget = panel;
            this.tabIndex = 1;
            return true;
         case 1:
            ButtonList rankingList = new ButtonList();
            rankingList.setHost(this);
            int rankingHeight = GameUtils.scaleForDevice(188);
            int rankingY = this.screenHeight - this.getBarHeight() - rankingHeight;
            rankingList.setBounds(GameUtils.scaleForDevice(8), rankingHeight, this.rankPanelImage.b(), rankingY);
            // Each ranking row is as tall as the rank panel image. Opening the ranking also
            // advances guide step 7 and restarts the blink.
            rankingList.setItems(this.rankList, this.rankPanelImage.c());
            rankingList.open();
            this.listWidget = rankingList;
            this.tabIndex = 2;
            playerState.advance(7);
            this.tick = 0;
            return true;
         case 2:
            // Rival avatars are dropped before the pet list is rebuilt over the petList already
            // held. Coming from ranking, rankList is cleared as well.
            this.releaseRivalImages();
            this.buildPetList();
            this.tabIndex = 0;
            return true;
         case 3:
            this.rankList.clear();
            this.releaseRivalImages();
            this.buildPetList();
            this.tabIndex = 0;
            return true;
         default:
            return false;
      }
   }

   @Override
   public final void onEnter() {
      panelRenderer.loadImages();
      this.headerImage = this.spriteLoader.loadSprite(2090);
      this.rankPanelImage = this.spriteLoader.loadSprite(2093);
      this.nameFrameImage = this.spriteLoader.loadSprite(2996);
      this.levelBadgeImage = this.spriteLoader.loadSprite(2947);
      this.levelImage = this.spriteLoader.loadSprite(2948);
      this.cardBackground = this.spriteLoader.loadSprite(2999);
      this.titleImage11 = this.spriteLoader.loadSprite(2994);
      this.topBanner = this.spriteLoader.loadSprite(2887);
      this.arrowImage = this.spriteLoader.loadSprite(2200);
      this.rankBadgeSmall = this.spriteLoader.loadSprite(3033);
      for (int i = 0; i < this.tabImages.length; ++i) {
         this.tabImages[i] = this.spriteLoader.loadSprite(i + 2970);
      }
      this.buttonImage = this.spriteLoader.loadSprite(2125);
      this.buttonPressedImage = this.spriteLoader.loadSprite(2440);
      this.barSprite = this.spriteLoader.loadSprite(2001);
      this.tabSelectedImage = this.spriteLoader.loadSprite(2006);
      this.tabImage = this.spriteLoader.loadSprite(3038);
      this.tabIconSelected = this.spriteLoader.loadSprite(2009);
      this.challengeButton = this.spriteLoader.loadSprite(2132);
      this.challengeButtonPressed = this.spriteLoader.loadSprite(2442);
      this.spareImage = this.spriteLoader.loadSprite(2148);
      this.warningImage = this.spriteLoader.loadSprite(2430);
      this.tabIconMuted = this.spriteLoader.loadSprite(3040);
   }

   @Override
   public final void renderOverlay(h g) {
      switch (playerState.stepIndex) {
         case 6: {
            int tabWidth = this.tabImages[2].b();
            int tabHeight = this.tabImages[2].c() >> 1;
            // The ranking tab is redrawn around its centre so scaling grows it evenly. Only its
            // row 0 is used, with icon row 11 of the strip, as for a selected tab.
            int centerX = GameUtils.scaleForDevice(this.slotOffsets2[2]) + (tabWidth >> 1);
            int barTopY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + this.topBanner.c() + GameUtils.scaleForDevice(8);
            int iconWidth = this.tabSelectedImage.b();
            int iconHeight = this.tabSelectedImage.c() / 13;
            // The ranking tab is drawn slightly enlarged once the effect counter reaches 6.
            float scale;
            if (SpriteEffect.frameCounter < 6) {
               scale = 1.0F;
            } else {
               scale = 1.05F;
            }
            GameUtils.drawImageScaled(g, this.tabImages[2], centerX, barTopY + (tabHeight >> 1), 0, 0, tabWidth, tabHeight, scale);
            GameUtils.drawImageScaled(g, this.tabSelectedImage, centerX, barTopY + (iconHeight >> 1), 0, iconHeight * 11, iconWidth, iconHeight, scale);
            break;
         }
         default:
            break;
      }
   }

   @Override
   public final boolean onTapDown(int x, int y) {
      // During guide step 6, only the ranking tab accepts a press; it is recorded as a tab press
      // on index 2, and any other press is refused.
      switch (playerState.stepIndex) {
         case 6: {
            int barTopY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + this.topBanner.c() + GameUtils.scaleForDevice(8);
            int tabWidth = this.tabImages[2].b();
            int tabHeight = this.tabImages[2].c() >> 1;
            if (inRect(x, y, GameUtils.scaleForDevice(this.slotOffsets2[2]), barTopY, tabWidth, tabHeight)) {
               this.pendingAction = 6;
               this.selectedIndex = 2;
               return true;
            }
            return false;
         }
         default:
            return false;
      }
   }

   @Override
   public final boolean onDragRegion(int x1, int y1, int x2, int y2) {
      // Returns false while a preview or the overlay is shown, leaving the gesture to the caller.
      // Otherwise only a row press scrolls the list.
      boolean handled = true;
      this.touchHighlight = false;
      if (!this.previewing && !this.challengeActive) {
         if (this.pendingAction == 3) {
            this.listWidget.scroll(x2, y2);
         }
      } else {
         handled = false;
      }
      return handled;
   }

   @Override
   public final void onResume() {
      // Releases in the same groups onEnter loads them: eleven single sprites, the three tab
      // images, the card avatars, then ten button sprites. The trailing comments name the field
      // each call matches.
      panelRenderer.releaseImages();
      ResourceDownloader.releaseImage(); // headerImage
      ResourceDownloader.releaseImage(); // rankPanelImage
      ResourceDownloader.releaseImage(); // nameFrameImage
      ResourceDownloader.releaseImage(); // levelBadgeImage
      ResourceDownloader.releaseImage(); // levelImage
      ResourceDownloader.releaseImage(); // cardBackground
      ResourceDownloader.releaseImage(); // titleImage11
      ResourceDownloader.releaseImage(); // topBanner
      ResourceDownloader.releaseImage(); // arrowImage
      ResourceDownloader.releaseImage(); // rankBadgeSmall
      ResourceDownloader.releaseImage(); // tabIconMuted
      for (int i = 0; i < this.tabImages.length; ++i) {
         ResourceDownloader.releaseImage();
         this.tabImages[i] = null;
      }
      this.headerImage = null;
      this.rankPanelImage = null;
      this.nameFrameImage = null;
      this.levelBadgeImage = null;
      this.levelImage = null;
      this.cardBackground = null;
      this.titleImage11 = null;
      this.topBanner = null;
      this.arrowImage = null;
      this.rankBadgeSmall = null;
      this.tabIconMuted = null;
      this.releasePetImages();
      this.releaseRivalImages();
      ResourceDownloader.releaseImage(); // buttonImage
      ResourceDownloader.releaseImage(); // buttonPressedImage
      ResourceDownloader.releaseImage(); // barSprite
      ResourceDownloader.releaseImage(); // tabSelectedImage
      ResourceDownloader.releaseImage(); // tabImage
      ResourceDownloader.releaseImage(); // tabIconSelected
      ResourceDownloader.releaseImage(); // challengeButton
      ResourceDownloader.releaseImage(); // challengeButtonPressed
      ResourceDownloader.releaseImage(); // spareImage
      ResourceDownloader.releaseImage(); // warningImage
      this.buttonImage = null;
      this.buttonPressedImage = null;
      this.barSprite = null;
      this.tabSelectedImage = null;
      this.tabImage = null;
      this.tabIconSelected = null;
      this.challengeButton = null;
      this.challengeButtonPressed = null;
      this.spareImage = null;
      this.warningImage = null;
   }

   @Override
   public final boolean onTapUp(int x, int y) {
      // During guide step 6, releasing on the ranking tab opens the ranking through requestRivals
      // with rankMode set, and hides the guide effect. The method always returns false.
      this.touchHighlight = false;
      switch (playerState.stepIndex) {
         case 6: {
            int barTopY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + this.topBanner.c() + GameUtils.scaleForDevice(8);
            int tabWidth = this.tabImages[2].b();
            int tabHeight = this.tabImages[2].c() >> 1;
            if (inRect(x, y, GameUtils.scaleForDevice(this.slotOffsets2[2]), barTopY, tabWidth, tabHeight)) {
               this.pendingAction = 6;
               this.rankMode = true;
               SpriteEffect effect = playerState.getEffect(7);
               effect.active = false;
               effect.hasSprite = false;
               this.requestRivals();
            }
            break;
         }
         default:
            break;
      }
      return false;
   }

   @Override
   public final void update() {
      MessageBox.getInstance().update();
      // Each call lowers remainingTime by one until it reaches 0. tick runs from 0 to 29 and
      // drives the warning blink.
      this.listWidget.update();
      if (this.remainingTime > 0) {
         --this.remainingTime;
      }
      ++this.tick;
      if (this.tick >= 30) {
         this.tick = 0;
      }
   }

   @Override
   public final void onReset() {
      // Returns to the pet tab with the overlay closed. Pet avatars are released, a plain
      // ScrollArea stands in until reply 59 rebuilds the list, and the open request is sent again.
      this.challengeActive = false;
      this.currentStage = 0;
      this.releasePetImages();
      this.listWidget = new ScrollArea();
      this.tabIndex = 0;
      this.requestOpen();
   }
}
