package com.fs.game.screen;

import com.fs.game.ExtraItemManager;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.ItemGroup;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.SpriteEffect;
import com.fs.game.ValueCipher;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.UiToolkit;
import com.fs.game.widget.GridView;
import com.fs.game.widget.SwitchListView;
import java.util.List;

public final class BattleScreen extends BottomBarScreen {
   private int mode;
   private int previousState;
   private boolean dirty;
   private boolean dialogOpen;
   private boolean animating;
   private int selectedIndex4;
   private int pendingAction;
   private int colIndex;
   private GridView actionWidget;
   private int activeSide;
   private int defaultIndex;
   private int state;
   public int gapX1;
   private boolean evolving;
   private boolean extraActive;
   private HeroCard contextPet;
   private HeroCard[] enemyList;
   private int limit;
   private boolean hasBonus;
   private int scrollY;
   private int frameTick;
   private boolean showCaption;
   private boolean busy2;
   private boolean busyLocked;
   private boolean exitRequested;
   private boolean busy3;
   private javax.microedition.lcdui.j arrowImage;
   private javax.microedition.lcdui.j buttonC;
   private javax.microedition.lcdui.j buttonB;
   private javax.microedition.lcdui.j backButton;
   private int expandState;
   private boolean selectionLocked;
   private boolean hasSelection;
   private int offsetX;
   private int offsetY;
   private int pendingCount;
   private ItemGroup currentItem;
   private int itemIndex;
   private boolean tipVisible;
   public GoodsItem context;
   private javax.microedition.lcdui.j frameA;
   private javax.microedition.lcdui.j dividerImage;
   private javax.microedition.lcdui.j feedLabel;
   private javax.microedition.lcdui.j confirmButton;
   private javax.microedition.lcdui.j bottomButton;
   private javax.microedition.lcdui.j slotImage;
   private javax.microedition.lcdui.j cancelButton;
   private javax.microedition.lcdui.j actionButton;
   private javax.microedition.lcdui.j hintImage;
   private boolean modalOpen;
   private int hintY;
   private SwitchListView itemSelector;
   private int topY;
   private int anchorY;
   private javax.microedition.lcdui.j pageButtons;
   private javax.microedition.lcdui.j centerButton;
   private javax.microedition.lcdui.j upperButton;
   private final int gapX2;
   private final int gapY;
   private final int marginTop;
   private final int bottomY;
   private final int centerX;
   private final int cellWidth2;
   private int[] cardIds;
   private int[] cardCounts;
   private List cardList;
   private ExtraItemManager equipData;
   private int[] slotX;
   private int[] slotY;
   public boolean busy4;
   public int layout;

   /**
    * Sends request 194 with the role, the goods item in context and the target pet. Both context
    * and contextPet must be set first, or this throws a NullPointerException.
    */
   private void sendUseGoods() {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(194);
      writer.writeInt(gameState.roleId);
      writer.writeInt(this.context.id);
      writer.writeInt(this.contextPet.id);
      this.sendPacket(writer, true);
   }

   /**
    * Sends request 27 as a count followed by pendingCount (id, count) pairs. cardIds and
    * cardCounts need at least pendingCount entries. A count of 0 sends only the header.
    */
   private void sendCardList() {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(27);
      writer.writeInt(gameState.roleId);
      writer.writeInt(this.pendingCount);
      for (int index = 0; index < this.pendingCount; ++index) {
         writer.writeInt(this.cardIds[index]);
         writer.writeInt(this.cardCounts[index]);
      }
      this.sendPacket(writer, true);
   }

   // Stored game values are XOR-masked with ValueCipher.mask.
   private void trainCultivation() {
      // Checks run in order: cap reached, then funds, then realm. Only the first failure is shown
      // and nothing is sent.
      if ((gameState.cultivation ^ ValueCipher.mask) >= (gameState.maxCultivation ^ ValueCipher.mask)) {
         popup.showMessage("\u4fee\u4e3a\u5df2\u8fbe\u5230\u9876\u7ea7");
      } else if ((gameState.freeTrainings ^ ValueCipher.mask) <= 0 && (gameState.gold ^ ValueCipher.mask) < (gameState.trainingCost ^ ValueCipher.mask)) {
         popup.showInsufficientFunds();
      } else if ((gameState.realm ^ ValueCipher.mask) + 1 < (gameState.realmRequirement ^ ValueCipher.mask)) {
         popup.showMessage("\u4fee\u4e3a\u5df2\u8bad\u7ec3\u5230\u5f53\u524d\u7684\u6700\u9ad8\u7b49\u7ea7");
      } else {
         // The request carries only the role id, so the outcome is decided by the reply.
         PacketWriter writer = new PacketWriter();
         writer.writeInt(28);
         writer.writeInt(gameState.roleId);
         this.sendPacket(writer, true);
      }
   }

   public final void refreshEquipList() {
      // pendingType is cleared before the refresh below, so a refresh forced here always receives
      // 0.
      if (playerState.hasEffect(2) && ExtraItemManager.pendingType != 0) {
         this.equipData.needsRefresh = true;
         ExtraItemManager.pendingType = 0;
         UiToolkit.reset();
      }

      if (this.equipData.needsRefresh) {
         this.equipData.refresh(ExtraItemManager.pendingType);
      }

      if (this.activeSide == 0) {
         // Counts are stored masked and must be unmasked before use as a length.
         this.showItems(this.equipData.firstItems, gameState.firstCount ^ ValueCipher.mask);
      } else {
         this.showItems(this.equipData.secondItems, gameState.secondCount ^ ValueCipher.mask);
      }
   }

   /**
    * Does nothing when the mode is unchanged, so re-entering the same mode does not reset it.
    */
   public final void setState(int newMode) {
      if (this.mode != newMode) {
         this.showCaption = false;
         this.closeDialog();
         // previousState must be saved before mode is overwritten, because resetSection needs the
         // mode being left.
         this.previousState = this.mode;
         this.mode = newMode;
         this.expandState = 0;
         this.resetSection(this.previousState);
         this.onEnter();
         this.loadImages(newMode);
         // Entering mode 9 drops the slot array and reloads it. It then hides effect 5, or effect
         // 15 only when effect 5 is absent.
         if (newMode == 9) {
            gameState.slots = null;
            gameState.reload();
            SpriteEffect effect = playerState.findEffect(5);
            if (effect != null) {
               effect.hasSprite = false;
               effect.showBody = false;
            } else {
               SpriteEffect fallback = playerState.findEffect(15);
               if (fallback != null) {
                  fallback.hasSprite = false;
                  fallback.showBody = false;
               }
            }
         }
      }
   }

   // Resolves which control a touch at (x, y) hits; the result goes to state and selectedIndex4.
   @Override
   public final void onPointerMove(int x, int y) {
      // While animating, only mode 9 and mode 2 with layout 4 react, and state is left untouched.
      if (this.animating) {
         if (this.mode == 9) {
            this.busy3 = true;
            // The hit areas are twice the back button's size. With a button height of 40 and a
            // screen height of 320, areaY = (320 + 40) / 2 - 80 = 100.
            int areaWidth = this.backButton.b() << 1;
            int areaHeight = this.backButton.c() << 1;
            int areaY = (screenHeight + this.backButton.c() >> 1) - areaHeight;
            if (inRect(x, y, 0, areaY, areaWidth, areaHeight)) {
               this.selectedIndex4 = 0;
            } else if (inRect(x, y, screenWidth - areaWidth, areaY, areaWidth, areaHeight)) {
               this.selectedIndex4 = 1;
            } else {
               this.selectedIndex4 = 2;
            }
         } else if (this.mode == 2 && this.layout == 4) {
            this.busy3 = false;
            int buttonWidth = this.buttonB.b();
            int buttonHeight = this.buttonB.c();
            int buttonY = screenHeight - buttonHeight;
            // The button is centred horizontally, since the subtraction happens before the shift.
            // busy3 stays true only for a touch on it.
            if (inRect(x, y, screenWidth - buttonWidth >> 1, buttonY, buttonWidth, buttonHeight)) {
               this.busy3 = true;
            }
         }
      } else if (!this.busyLocked && !this.busy2 && !this.exitRequested && this.mode != 5 && this.mode != 8 && this.mode != 13) {
         this.state = 0;
         if (this.mode != 11 && this.mode != 12 && !this.busy4) {
            // A slot hit wins over everything else. Index 0 counts only outside modes 2, 9 and 10.
            this.selectedIndex = this.hitSlot(x, y);
            if (this.selectedIndex > 0 || this.selectedIndex == 0 && this.mode != 2 && this.mode != 10 && this.mode != 9) {
               this.state = 1;
               canvasRenderer.consume();
               return;
            }
         }

         // Overlays take priority in order: modal, dialog, dirty panel. The per-mode layout is
         // tested only when none is open.
         if (!this.showCaption) {
            if (this.modalOpen) {
               // Inside the hint strip a touch gives 4 on the selector and 9 elsewhere. Outside
               // the strip it gives 2.
               if (y >= this.hintY && y <= this.hintY + this.hintImage.c()) {
                  if (this.itemSelector.contains(x, y)) {
                     this.state = 4;
                     canvasRenderer.consume();
                  } else {
                     this.state = 9;
                  }
               } else {
                  this.state = 2;
               }
            } else if (this.dialogOpen) {
               // In mode 9 the back arrow sits at x 0 below the message box background. Other
               // modes use a fixed scaled offset.
               if (inRect(x, y, this.mode == 9 ? 0 : GameUtils.scaleForDevice(10), this.mode == 9 ? MessageBox.bgImage.c() + GameUtils.scaleForDevice(6) : GameUtils.scaleForDevice(29), this.arrowImage.b(), this.arrowImage.c())) {
                  this.selectedIndex4 = this.defaultIndex;
                  this.state = 2;
               } else {
                  this.selectedIndex4 = this.rowAt(x, y);
                  // A touch that misses every row falls back to defaultIndex with state 11.
                  if (this.selectedIndex4 == -1) {
                     this.selectedIndex4 = this.defaultIndex;
                     this.state = 11;
                  }
               }

               if (this.selectedIndex4 != -1) {
                  this.busy3 = true;
                  canvasRenderer.consume();
               }
            } else if (this.dirty) {
               // The panel ignores touches while a popup message or confirmation is shown.
               if (!popup.messageShown && !popup.confirmShown) {
                  int panelWidth = PetBagPanel.panelWidth;
                  int panelHeight = GameUtils.scaleForDevice(220);
                  int panelY = screenHeight - panelHeight >> 1;
                  int panelX = screenWidth - panelWidth >> 1;
                  int closeWidth = this.confirmButton.b();
                  int closeHeight = this.confirmButton.c();
                  // The close button is centred on a point 8 scaled units in from the panel's
                  // top-right corner.
                  if (inRect(x, y, (screenWidth + panelWidth >> 1) - GameUtils.scaleForDevice(8) - (closeWidth >> 1), GameUtils.scaleForDevice(8) + panelY - (closeHeight >> 1), closeWidth, closeHeight)) {
                     this.state = 10;
                     this.busy3 = true;
                     canvasRenderer.consume();
                  } else {
                     int optionWidth = (this.dividerImage.b() >> 1) + GameUtils.scaleForDevice(20);
                     int optionHeight = this.dividerImage.c() + this.feedLabel.c() + GameUtils.scaleForDevice(10);
                     // Each option sits a quarter of the leftover width in from its edge. With
                     // panelWidth 200 and optionWidth 80, the gap is 30, so the options start at
                     // panelX + 30 and panelX + 90.
                     int optionGap = panelWidth - optionWidth >> 2;
                     if (inRect(x, y, panelX + optionGap, panelY, optionWidth, optionHeight)) {
                        this.state = 4;
                        this.selectedIndex4 = 0;
                        canvasRenderer.consume();
                     } else if (inRect(x, y, panelX + panelWidth - optionGap - optionWidth, panelY, optionWidth, optionHeight)) {
                        this.state = 4;
                        this.selectedIndex4 = 1;
                        canvasRenderer.consume();
                     }
                  }
               }
            } else {
               // The label lets the nested grid loop in case 4 leave the whole switch and still
               // reach the consume check.
               hitTest:
               switch(this.mode) {
               case 1:
                  this.state = 0;
                  // The band from topY to anchorY is state 3. Below or above it, the five cells
                  // are tested.
                  if (y >= this.topY && y <= this.anchorY) {
                     this.state = 3;
                  } else {
                     this.selectedIndex4 = -1;
                     // frameA is split into five equal-width cells, each placed by slotX and
                     // slotY.
                     int cellWidth = this.frameA.b() / 5;
                     int cellHeight = this.frameA.c();

                     for(int slot = 0; slot < 5; ++slot) {
                        if (inRect(x, y, this.slotX[slot], this.slotY[slot], cellWidth, cellHeight)) {
                           this.state = 4;
                           this.selectedIndex4 = slot;
                           break;
                        }
                     }
                  }
                  break;
               case 2:
               case 10:
               case 11:
               case 12:
                  if (inRect(x, y, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(29), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int cancelWidth = this.cancelButton.b();
                     int cancelHeight = this.cancelButton.c();
                     if (inRect(x, y, screenWidth - GameUtils.scaleForDevice(8) - cancelWidth, GameUtils.scaleForDevice(30), cancelWidth, cancelHeight)) {
                        this.state = 5;
                     } else {
                        if (this.mode != 10) {
                           int actionWidth = this.actionButton.b();
                           // Only half of the action button image's height is hit-tested.
                           int actionHeight = this.actionButton.c() >> 1;
                           int actionMargin = GameUtils.scaleForDevice(32);
                           int actionY = MessageBox.bgImage.c() + GameUtils.scaleForDevice(62);
                           if (inRect(x, y, actionMargin, actionY, actionWidth, actionHeight)) {
                              this.state = 7;
                              this.selectedIndex4 = 0;
                              break;
                           }

                           if (inRect(x, y, screenWidth - actionMargin - actionWidth, actionY, actionWidth, actionHeight)) {
                              this.state = 7;
                              this.selectedIndex4 = 1;
                              break;
                           }
                        }

                        if (this.actionWidget.contains(x, y)) {
                           this.state = 4;
                        } else {
                           int buttonWidth = this.buttonC.b();
                           int buttonHeight = this.buttonC.c();
                           int buttonX = screenWidth - buttonWidth - GameUtils.scaleForDevice(15);
                           int buttonY = screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(45);
                           // State 6 with index 0 needs a touch inside the right button plus one
                           // of: layout 3, mode 10, or both evolving and extraActive.
                           if (this.layout != 3 && this.mode != 10 && (!this.evolving || !this.extraActive) || !inRect(x, y, buttonX, buttonY, buttonWidth, buttonHeight)) {
                              // The left button exists only in layout 3 and has the right button's
                              // size.
                              if (this.layout == 3 && inRect(x, y, GameUtils.scaleForDevice(15), buttonY, buttonWidth, buttonHeight)) {
                                 this.state = 6;
                                 this.selectedIndex4 = 1;
                              }
                           } else {
                              this.state = 6;
                              this.selectedIndex4 = 0;
                           }
                        }
                     }
                  }
                  break;
               case 3:
               case 5:
               case 6:
               case 8:
               default:
                  break;
               case 4: {
                  int quarterHeight = javax.microedition.lcdui.c.V >> 2;
                  int top = this.topY;
                  int gridBottom = GameUtils.scaleForDevice(145) + top + (quarterHeight << 1);
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int infoY = GameUtils.scaleForDevice(34) + top + quarterHeight;
                     if (y >= infoY && y <= infoY + GameUtils.scaleForDevice(82)) {
                        this.state = 3;
                     } else {
                        int cellX = GameUtils.scaleForDevice(18);
                        int cellY = GameUtils.scaleForDevice(12) + gridBottom + quarterHeight;
                        int stepX = GameUtils.scaleForDevice(73);
                        int stepY = GameUtils.scaleForDevice(67);
                        int cellWidth = this.slotImage.b();
                        int cellHeight = this.slotImage.c();

                        // The grid is 2 rows by 4 columns. pendingAction gets the row and colIndex
                        // the column.
                        for(int row = 0; row < 2; ++row) {
                           for(int column = 0; column < 4; ++column) {
                              if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                                 this.state = 4;
                                 this.pendingAction = row;
                                 this.colIndex = column;
                                 break hitTest;
                              }

                              cellX += stepX;
                           }

                           cellX = stepX - cellWidth;
                           cellY += stepY;
                        }

                        int margin = GameUtils.scaleSize(15);
                        int buttonY = screenHeight - this.getBarHeight() - GameUtils.scaleSize(45);
                        int buttonWidth = this.bottomButton.b();
                        int buttonHeight = this.bottomButton.c();
                        if (inRect(x, y, margin, buttonY, buttonWidth, buttonHeight)) {
                           this.state = 6;
                           this.selectedIndex4 = 0;
                        } else if (inRect(x, y, screenWidth - buttonWidth - margin, buttonY, buttonWidth, buttonHeight)) {
                           this.state = 6;
                           this.selectedIndex4 = 1;
                        }
                     }
                  }
                  break;
               }
               case 7: {
                  int quarterHeight = javax.microedition.lcdui.c.V >> 2;
                  int top = this.topY;
                  int listBottom = GameUtils.scaleForDevice(200) + top + (quarterHeight << 1);
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), this.arrowImage.b(), this.arrowImage.c())) {
                     this.state = 2;
                  } else {
                     int firstY = GameUtils.scaleForDevice(34) + top + quarterHeight;
                     if (y >= firstY && y <= firstY + GameUtils.scaleForDevice(82)) {
                        this.state = 3;
                        this.selectedIndex4 = 0;
                     } else {
                        int secondY = GameUtils.scaleForDevice(13) + listBottom + quarterHeight;
                        if (y >= secondY && y <= secondY + GameUtils.scaleForDevice(82)) {
                           this.state = 3;
                           this.selectedIndex4 = 1;
                        } else {
                           int leftWidth = this.buttonB.b();
                           int buttonHeight = this.buttonC.c();
                           int margin = GameUtils.scaleSize(15);
                           int buttonY = screenHeight - GameUtils.scaleForDevice(85);
                           // The left button responds only when there is no bonus and limit is
                           // positive.
                           if (!this.hasBonus && this.limit > 0 && inRect(x, y, margin, buttonY, leftWidth, buttonHeight)) {
                              this.state = 6;
                              this.selectedIndex4 = 0;
                           } else {
                              int rightWidth = this.buttonC.b();
                              if (inRect(x, y, screenWidth - margin - rightWidth, buttonY, rightWidth, buttonHeight)) {
                                 this.state = 6;
                                 this.selectedIndex4 = 1;
                              } else {
                                 int cellWidth = this.slotImage.b();
                                 int cellHeight = this.slotImage.c();
                                 int cellX = GameUtils.scaleForDevice(18);
                                 int stepX = GameUtils.scaleForDevice(73);
                                 int cellY = listBottom - cellHeight;

                                 // Enemy cells lie in one row just above listBottom, stepping
                                 // stepX apart. The loop does not stop at a hit, so a later match
                                 // overrides an earlier one.
                                 for(int enemy = 0; enemy < this.enemyList.length; ++enemy) {
                                    if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                                       this.state = 4;
                                       this.selectedIndex4 = enemy;
                                    }

                                    cellX += stepX;
                                 }
                              }
                           }
                        }
                     }
                  }
                  break;
               }
               case 9: {
                  int top = MessageBox.bgImage.c() + GameUtils.scaleForDevice(8);
                  int arrowWidth = this.arrowImage.b();
                  int arrowHeight = this.arrowImage.c();
                  if (inRect(x, y, 0, top - GameUtils.scaleForDevice(2), arrowWidth, arrowHeight)) {
                     this.state = 2;
                     break;
                  }

                  int pageWidth = this.pageButtons.b();
                  // Two page buttons sit side by side, each pageWidth wide, and only half the
                  // image height is hit-tested.
                  int pageHeight = this.pageButtons.c() >> 1;
                  int pageX = screenWidth - (pageWidth << 1) - GameUtils.scaleForDevice(8);
                  if (inRect(x, y, pageX, top, pageWidth << 1, pageHeight)) {
                     this.state = 7;
                     // Gives 0 or 1 from the touch's offset. With pageX 200 and pageWidth 40, x =
                     // 250 selects 1.
                     this.selectedIndex4 = (x - pageX) / pageWidth;
                     break;
                  }

                  // When not expanded, only the slot grid is live. A drag starts only when
                  // selection is unlocked and the slot is filled, and its offsets restart at 0.
                  if (this.expandState == 0) {
                     this.selectedIndex4 = this.slotAt(x, y);
                     if (this.selectedIndex4 != -1) {
                        this.state = 4;
                        // This indexes gameState.slots directly, so the array must be loaded
                        // whenever mode 9 takes touches.
                        if (!this.selectionLocked && gameState.slots[this.selectedIndex4] != null) {
                           this.hasSelection = true;
                           this.offsetX = 0;
                           this.offsetY = 0;
                        }
                     }
                     break;
                  }

                  int thirdHeight = javax.microedition.lcdui.c.V / 3;
                  int upperY = screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(90) - thirdHeight;
                  if (inRect(x, y, GameUtils.scaleForDevice(240), upperY - GameUtils.scaleForDevice(18), this.upperButton.b(), this.upperButton.c())) {
                     this.state = 6;
                     this.selectedIndex4 = 0;
                     break;
                  }

                  int centerBottom = GameUtils.scaleForDevice(326) + thirdHeight;
                  int centerWidth = this.centerButton.b();
                  int centerHeight = this.centerButton.c();
                  // The centre button is centred horizontally and ends at centerBottom.
                  if (inRect(x, y, screenWidth - centerWidth >> 1, centerBottom - centerHeight, centerWidth, centerHeight)) {
                     this.state = 6;
                     this.selectedIndex4 = 1;
                     break;
                  }

                  int margin = GameUtils.scaleForDevice(16);
                  int firstY = thirdHeight + GameUtils.scaleForDevice(68);
                  int stepY = GameUtils.scaleForDevice(70);
                  int cellWidth = this.slotImage.b();
                  int cellHeight = this.slotImage.c();
                  int cellY = firstY;
                  int cellX = margin;

                  // Cells 0-3 form the left column, 4-6 the right column.
                  for(int cell = 0; cell < 7; ++cell) {
                     if (inRect(x, y, cellX, cellY, cellWidth, cellHeight)) {
                        this.state = 8;
                        this.tipVisible = true;
                        this.itemIndex = cell;
                        // The cell number is used as the list index, so cardList needs an entry
                        // for every cell that can be hit.
                        this.currentItem = (ItemGroup)this.cardList.get(this.itemIndex);
                        // frameTick restarts at 0 for the newly shown tip.
                        this.frameTick = 0;
                        break;
                     }

                     if (cell == 3) {
                        cellX = screenWidth - margin - cellWidth;
                        cellY = firstY;
                     } else {
                        cellY += stepY;
                     }
                  }
                  break;
               }
               }

               // State 0 means nothing in the layout was hit, and then the event is not consumed.
               if (this.state != 0) {
                  this.busy3 = true;
                  canvasRenderer.consume();
               }
            }
         }
      }
   }
}
