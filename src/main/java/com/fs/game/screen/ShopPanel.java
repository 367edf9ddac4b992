/*
 * Runs an in-game shop screen: it fetches two item lists from the server in pages, shows them in a
 * scrolling UnitList under two tabs beside a recharge button, and runs a purchase dialog for a
 * chosen item. The constructor loads images through onEnter and sends the first page request, and
 * handleMessage gathers pages into primaryItems and then secondaryItems, building the list only
 * once both are complete. Touch input is split in two: onPointerMove records the control under the
 * pointer, and onPointerDrag acts only if the pointer is still over that same control. showItem
 * opens the dialog with a three-step grow animation driven by render, and closing it runs the
 * animation back down; for a buy, render checks the player's currency before prompting, and
 * onResult sends the purchase request when given true.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroInfo;
import com.fs.game.ItemInfo;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.UnitList;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ShopPanel extends BottomBarScreen {
   /**
    * Tab-bar hit recorded on press: 0 or 1 for a tab, 2 for the recharge button beside the tabs.
    */
   private int selected;
   private ItemInfo item;
   /**
    * Currently shown tab: 0 lists primaryItems, 1 lists secondaryItems. It is set from selected in
    * switchTab.
    */
   private int tab;
   /**
    * Which list incoming pages of message 48 go into: 0 for primaryItems, 1 for secondaryItems. It
    * is also sent with every page request.
    */
   private int loadStage;
   /**
    * Upper bound for quantity in the dialog, set by showItem and enforced by the plus button and
    * by onMessage.
    */
   private int maxQuantity;
   private j coinIcon;
   private j goldIcon;
   private j tabSelected;
   private j tabUnselected;
   private j slotFrame;
   private j slotBack;
   private j descBar;
   private j slotBadge;
   private j tabSprite;
   private j backButton;
   private j titleBar;
   private UnitList itemList;
   /**
    * Dialog control pressed: 1 minus, 2 plus, 3 confirm, 4 cancel, 5 quantity box. It is reset to
    * -1 when the pointer is released.
    */
   public int pressedControl;
   private j quantityBox;
   private j arrowButtonPressed;
   private j arrowButton;
   private j plusButton;
   private j plusButtonPressed;
   private j arrowIcons;
   private j minusButton;
   private j minusButtonPressed;
   /**
    * Set by confirm and cleared by cancel. Once the closing animation ends, render reads it to
    * decide whether to check funds and prompt, and onResult reads it to decide whether to reopen
    * the dialog.
    */
   private boolean buyOnConfirm;
   private int quantity;
   private boolean buttonPressed;
   private boolean dialogOpen;
   /**
    * While true, render grows the dialog one step per frame. The dialog's contents are hidden
    * until this clears.
    */
   public boolean animatingIn;
   /**
    * While true, render shrinks the dialog one step per frame and closes it at step 0.
    */
   public boolean confirming;
   /**
    * Animation step from 0 to 2. The dialog is drawn at (animStep+1)/3 of its full size.
    */
   public int animStep;
   /**
    * Press state kept until release: 0 nothing, 1 a slot from hitSlot, 2 the item list took the
    * press, 3 a tab or the recharge button.
    */
   private int touchState;
   private final int packetOpen = 41;
   private final int packetItems = 48;
   private final int packetPurchase = 49;
   private final int stateIdle = 0;
   private final int stateHover = 1;
   private final int stateTouched = 2;
   private final int stateDrag = 3;
   /**
    * Items from the first load stage, shown on tab 0 and used to fill the list when loading
    * finishes.
    */
   private List primaryItems = new ArrayList();
   private List secondaryItems = new ArrayList();
   private final int categoryAll = 0;
   private final int categoryStandard = 1;
   private final int categoryPremium = 2;
   private final int categoryRare = 3;
   private final int quantityCap = 99;
   private ItemManager inventory = ItemManager.getInstance();
   final int choiceOne = 1;
   final int choiceTwo = 2;
   final int choiceThree = 3;
   final int choiceFour = 4;
   final int choiceFive = 5;
   private final int lastIndex = 3;

   /**
    * The active, stage and stateId values are kept by the base screen. Images must be loaded
    * before any frame is drawn, so onEnter runs before the first page request, which asks for
    * offset 0 of stage 0.
    */
   public ShopPanel() {
      this.active = true;
      this.stage = 2;
      this.stateId = 6;
      this.onEnter();
      this.requestPage(0, 0);
   }

   public static boolean isLocked() {
      return false;
   }

   /**
    * Sends message 41 with the player id, the index of the first wanted item and the load stage.
    * The reply arrives in handleMessage as message type 48.
    */
   private void requestPage(int offset, int stage) {
      PacketWriter packet = new PacketWriter();
      packet.writeInt(41);
      packet.writeInt(this.player.playerId);
      packet.writeInt(offset);
      packet.writeInt(stage);
      saveSession(packet, true);
   }

   /**
    * Handles the start of a touch. While the list is auto-scrolling or snapping, touches are
    * ignored. Otherwise it checks, in priority order, a slot, then the open dialog's controls,
    * then the recharge button, the two tabs and the list. It only records state here; the action
    * happens in onPointerDrag.
    */
   @Override
   public final void onPointerMove(int pointerX, int pointerY) {
      if (this.itemList != null && (this.itemList.autoScrolling || this.itemList.snapping)) {
         this.touchState = 0;
      } else {
         this.selectedIndex = this.hitSlot(pointerX, pointerY);
         int dialogW;
         int dialogH;
         int dialogX;
         int dialogY;
         int confirmW;
         int confirmH;
         int confirmX;
         int confirmY;
         int plusHalfW;
         int plusH;
         int minusX;
         int buttonRowY;
         int plusX;
         int quantityBoxW;
         int quantityBoxX;
         // A hit on a slot takes priority over the dialog and the tab bar.
         if (this.selectedIndex >= 0) {
            this.touchState = 1;
            canvasRenderer.notifyPressed();
         } else if (this.dialogOpen) {
            dialogW = PetBagPanel.panelWidth;
            dialogH = GameUtils.scaleSize(230);
            // Centers the dialog on screen. The shift binds after the subtraction, so for a screen
            // width of 480 and a dialogW of 400 this gives (480-400)/2 = 40.
            dialogX = screenWidth - dialogW >> 1;
            dialogY = screenHeight - dialogH >> 1;
            confirmW = this.arrowButton.b();
            confirmH = this.arrowButton.c();
            confirmX = dialogX - GameUtils.scaleForDevice(10);
            confirmY = dialogH + dialogY + GameUtils.scaleForDevice(10) - confirmH;
            plusHalfW = this.plusButton.b() >> 1;
            plusH = this.plusButton.c();
            minusX = dialogX + GameUtils.scaleSize(10);
            buttonRowY = dialogY + GameUtils.scaleSize(120);
            plusX = dialogW + dialogX - GameUtils.scaleSize(5) - plusHalfW;
            quantityBoxW = GameUtils.scaleSize(116);
            quantityBoxX = screenWidth - quantityBoxW >> 1;
            // The minus and plus regions each use half of plusHalfW's source value as their width,
            // on the same row 120 scaled units below the dialog top.
            if (GameUtils.inRect(pointerX, pointerY, minusX, buttonRowY, plusHalfW, plusH)) {
               this.buttonPressed = true;
               canvasRenderer.notifyPressed();
               this.pressedControl = 1;
            }

            if (GameUtils.inRect(pointerX, pointerY, plusX, buttonRowY, plusHalfW, plusH)) {
               this.buttonPressed = true;
               canvasRenderer.notifyPressed();
               this.pressedControl = 2;
            }

            // The regions are tested one after another, so if several overlap, the last match sets
            // pressedControl.
            if (GameUtils.inRect(pointerX, pointerY, quantityBoxX, dialogY + GameUtils.scaleSize(120), quantityBoxW, this.quantityBox.c())) {
               this.buttonPressed = true;
               canvasRenderer.notifyPressed();
               this.pressedControl = 5;
            }

            if (GameUtils.inRect(pointerX, pointerY, confirmX, confirmY, confirmW, confirmH)) {
               this.buttonPressed = true;
               canvasRenderer.notifyPressed();
               this.pressedControl = 3;
            }

            // the cancel button mirrors the confirm button on the right side
            if (GameUtils.inRect(pointerX, pointerY, screenWidth - confirmX - confirmW, confirmY, confirmW, confirmH)) {
               this.buttonPressed = true;
               canvasRenderer.notifyPressed();
               this.pressedControl = 4;
            }
         } else {
            dialogW = this.backButton.b();
            dialogH = this.backButton.c();
            dialogX = screenWidth - GameUtils.scaleForDevice(9) - dialogW;
            // The tab row's top sits 8 device units below the message box and hero panel. The same
            // value is recomputed in onPointerDrag and render and must stay in step with them.
            dialogY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(8);
            if (inRect(pointerX, pointerY, dialogX, dialogY, dialogW, dialogH)) {
               // The recharge button sets selected to 2. A press counts only if selected differs
               // from tab, and tab is only ever 0 or 1, so this press always registers.
               this.selected = 2;
               if (this.selected != this.tab) {
                  this.touchState = 3;
                  canvasRenderer.notifyPressed();
               }
            } else {
               confirmW = this.tabSprite.b();
               confirmH = this.tabSprite.c() / 3;
               // The two tabs sit directly left of the recharge button, each confirmW wide.
               confirmX = dialogX - (confirmW << 1);
               if (inRect(pointerX, pointerY, confirmX, dialogY, confirmW * 2, confirmH)) {
                  // Column index inside the two-tab strip. With confirmX 100, confirmW 60 and a
                  // pointer x of 170, the result is 70/60 = 1, the second tab. Pressing the tab
                  // already shown does nothing.
                  this.selected = (pointerX - confirmX) / confirmW;
                  if (this.selected != this.tab) {
                     this.touchState = 3;
                     canvasRenderer.notifyPressed();
                  }
               } else if (this.itemList != null && this.itemList.onPointerPressed(pointerX, pointerY)) {
                  this.touchState = 2;
                  canvasRenderer.notifyPressed();
               } else {
                  this.touchState = 0;
               }
            }
         }
      }

   }

   /**
    * Handles the end of a touch begun in onPointerMove. Each action fires only if the pointer is
    * still inside the control recorded at press time. This lets the user cancel by sliding off the
    * control.
    */
   @Override
   public final void onPointerDrag(int pointerX, int pointerY, int prevX, int prevY) {
      if (this.touchState != 0) {
         // A slot fires openTab only when released on the same slot that was pressed.
         if (this.touchState == 1) {
            if (this.hitSlot(pointerX, pointerY) == this.selectedIndex) {
               this.openTab(this.selectedIndex);
            }
         } else {
            int dialogW;
            int dialogH;
            int dialogX;
            int dialogY;
            int confirmW;
            int confirmH;
            int confirmX;
            int confirmY;
            int minusX;
            int buttonRowY;
            int textY;
            int plusX;
            int btnW;
            int btnH;
            int quantityBoxW;
            if (this.dialogOpen) {
               // Clears the pressed look at once so that render draws the normal button images
               // again.
               this.buttonPressed = false;
               dialogW = PetBagPanel.panelWidth;
               dialogH = GameUtils.scaleSize(230);
               dialogX = screenWidth - dialogW >> 1;
               dialogY = screenHeight - dialogH >> 1;
               confirmW = this.arrowButton.b();
               confirmH = this.arrowButton.c();
               confirmX = dialogX - GameUtils.scaleForDevice(10);
               confirmY = dialogH + dialogY + GameUtils.scaleForDevice(10) - confirmH;
               minusX = dialogX + GameUtils.scaleSize(15);
               buttonRowY = dialogY + GameUtils.scaleSize(120);
               textY = buttonRowY + GameUtils.scaleSize(7);
               plusX = dialogW + dialogX - GameUtils.scaleSize(15) - GameUtils.scaleSize(40);
               btnW = GameUtils.scaleSize(40);
               btnH = GameUtils.scaleSize(22);
               // The minus and plus release regions are recomputed here with fixed 40×22 scaled
               // boxes. The quantity stays within 0 to maxQuantity.
               if (GameUtils.inRect(pointerX, pointerY, minusX, textY, btnW, btnH) && this.pressedControl == 1 && this.quantity > 0) {
                  --this.quantity;
               }

               if (GameUtils.inRect(pointerX, pointerY, plusX, textY, btnW, btnH) && this.pressedControl == 2 && this.quantity < this.maxQuantity) {
                  ++this.quantity;
               }

               if (this.pressedControl == 5) {
                  quantityBoxW = GameUtils.scaleSize(116);
                  int quantityBoxX = screenWidth - quantityBoxW >> 1;
                  if (GameUtils.inRect(pointerX, pointerY, quantityBoxX, buttonRowY, quantityBoxW, this.quantityBox.c())) {
                     // Opens a text input prefilled with the current quantity, or empty when it is
                     // 0. The entered text comes back through onMessage.
                     GameConfig.screen.showInputDialog(this.quantity == 0 ? "" : "" + this.quantity, 2, GameConfig.flagTwo);
                  }
               }

               if (GameUtils.inRect(pointerX, pointerY, confirmX, confirmY, confirmW, confirmH) && this.pressedControl == 3) {
                  // A zero quantity is refused with an on-screen message. The early return skips
                  // resetting pressedControl, so it stays 3 until the next press.
                  if (this.quantity <= 0) {
                     this.pointerHandler.showCenterText("购买数量必须大于0");
                     return;
                  }

                  // Starts the closing animation. The buy itself is decided in render once the
                  // animation reaches step 0.
                  this.confirming = true;
                  this.buyOnConfirm = true;
               }

               if (GameUtils.inRect(pointerX, pointerY, screenWidth - confirmX - confirmW, confirmY, confirmW, confirmH) && this.pressedControl == 4) {
                  this.confirming = true;
                  this.buyOnConfirm = false;
               }

               this.pressedControl = -1;
            } else if (this.touchState == 3) {
               dialogW = this.backButton.b();
               dialogH = this.backButton.c();
               dialogX = screenWidth - GameUtils.scaleForDevice(9) - dialogW;
               dialogY = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(8);
               if (this.selected == 2) {
                  if (inRect(pointerX, pointerY, dialogX, dialogY, dialogW, dialogH)) {
                     GameLoader.pushScreen(new RechargeScreen());
                  }
               } else {
                  confirmW = this.tabSprite.b();
                  confirmH = this.tabSprite.c() / 3;
                  // Puts the x position back on the pressed tab's column: with selected 0, the tab
                  // is two widths left of the recharge button; with selected 1, one width left.
                  confirmX = dialogX - (2 - this.selected) * confirmW;
                  if (inRect(pointerX, pointerY, confirmX, dialogY, confirmW, confirmH)) {
                     this.itemList.startSnap();
                  }
               }
            } else if (this.itemList != null) {
               this.itemList.onDragRegion(pointerX, pointerY, prevX, prevY);
            }
         }
      }

   }

   /**
    * Opens the purchase dialog for an item, starting at quantity 1 with the grow animation from
    * step 0.
    */
   public final void showItem(ItemInfo item) {
      this.item = item;
      this.dialogOpen = true;
      this.animatingIn = true;
      this.confirming = false;
      this.animStep = 0;
      this.quantity = 1;
      this.maxQuantity = 99;
      // Items whose defense and attack are both positive cap the quantity at attack, never above
      // 99. For example, attack 5 gives a maximum of 5, and attack 150 gives 99.
      if (this.item.defense > 0 && this.item.attack > 0) {
         this.maxQuantity = this.item.attack < 99 ? this.item.attack : 99;
      }

   }

   /**
    * Receives the quantity typed in the input dialog. Text that is not a number makes
    * Integer.parseInt throw NumberFormatException. Only the upper bound is clamped: "150" with a
    * maxQuantity of 99 becomes 99.
    */
   @Override
   public final void onMessage(String text) {
      if (this.dialogOpen && text != null && text.length() != 0) {
         this.quantity = Integer.parseInt(text);
         if (this.quantity > this.maxQuantity) {
            this.quantity = this.maxQuantity;
         }
      }

   }

   /**
    * Draws the header, the item list, the frame and the tab bar, then the bottom bar. Last, it
    * draws the purchase dialog on top, so the dialog covers everything else. The dialog animation
    * is advanced here, once per frame, rather than in update.
    */
   @Override
   public final void render(h g) {
      GameUtils.setClipAndSize(g, 13346142);
      MessageBox.getInstance().drawMessage(g);
      this.player.draw(g);
      int contentTop = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
      int contentHeight = screenHeight - this.getBarHeight() - contentTop;
      int contentBottom = contentTop + GameUtils.scaleForDevice(48);
      this.inputManager.drawPanel(g, contentTop, contentHeight, false, contentBottom, true);
      if (this.itemList != null) {
         this.itemList.drawList(g);
      }

      // The content area is recomputed after the list is drawn so that the frame overlays the
      // list's edges.
      contentTop = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
      contentHeight = screenHeight - this.getBarHeight() - contentTop;
      int frameRight = contentTop + GameUtils.scaleForDevice(48);
      this.inputManager.drawFrameWithTitle(g, contentTop, contentHeight, frameRight);
      int btnW = this.backButton.b();
      this.backButton.c();
      int btnX = screenWidth - GameUtils.scaleForDevice(9) - btnW;
      int btnY = contentTop + GameUtils.scaleForDevice(8);
      int titleW = this.titleBar.b();
      int titleH = this.titleBar.c();
      // The titleBar image is cut into eight equal rows, and the drawImage call below draws row 4,
      // at offset titleFrameH << 2.
      int titleFrameH = titleH >> 3;
      GameUtils.scaleForDevice(1);
      g.a(this.backButton, btnX, btnY, 0);
      GameUtils.drawImage(g, this.titleBar, btnX + (btnW - titleW >> 1), btnY - GameUtils.scaleForDevice(4), 0, titleFrameH << 2, titleW, titleFrameH);
      // Each tab draws the first slice of tabSprite when active and the second when not. The label
      // comes from tabSelected or tabUnselected, as row 7 for tab 0 and row 8 for tab 1, out of 13
      // slices.
      int topOffset = this.tab == 0 ? 0 : 1;
      int slotW = this.tabSprite.b();
      int slotH = this.tabSprite.c() / 3;
      int col2X = btnX - (slotW << 1);
      int snapW = this.tabSelected.b() >> 1;
      int snapH = this.tabSelected.c() / 13;
      int offsetX = slotW - snapW >> 1;
      int yAdjust = GameUtils.scaleForDevice(1);
      GameUtils.drawImage(g, this.tabSprite, col2X, btnY, 0, slotH * topOffset, slotW, slotH);
      GameUtils.drawImage(g, this.tab == 0 ? this.tabSelected : this.tabUnselected, col2X + offsetX, btnY + yAdjust, 0, snapH * 7, snapW, snapH);
      topOffset = this.tab == 1 ? 0 : 1;
      col2X += slotW;
      GameUtils.drawImage(g, this.tabSprite, col2X, btnY, 0, slotH * topOffset, slotW, slotH);
      GameUtils.drawImage(g, this.tab == 1 ? this.tabSelected : this.tabUnselected, col2X + offsetX, btnY + yAdjust, 0, snapH * 8, snapW, snapH);
      this.drawBottomBar(g);
      if (this.dialogOpen) {
         int bgW = PetBagPanel.panelWidth;
         int bgH = GameUtils.scaleSize(230);
         int bgX = screenWidth - bgW >> 1;
         int bgY = screenHeight - bgH >> 1;
         String title = "{" + this.item.name + "}:";
         String desc = this.item.description;
         int animW;
         int animH;
         boolean showContent;
         // While animating, the size is (animStep+1)/3 of full. Growing from step 0 draws 1/3,
         // then 2/3, then full; step then reaches 3, which clamps back to 2 and ends the
         // animation. Shrinking from step 2 draws full, then 2/3, and step 0 closes the dialog.
         if (this.animatingIn || this.confirming) {
            animW = (this.animStep + 1) * bgW / 3;
            animH = (this.animStep + 1) * bgH / 3;
            if (this.animatingIn) {
               ++this.animStep;
               if (this.animStep >= 3) {
                  this.animatingIn = false;
                  this.animStep = 2;
               }
            } else {
               --this.animStep;
               if (this.animStep <= 0) {
                  this.confirming = false;
                  this.dialogOpen = false;
                  if (this.buyOnConfirm) {
                     // Both balances are stored XORed with HeroInfo.xorKey, so they are decoded
                     // before being compared with price × quantity. isEquipped selects statusB as
                     // the currency, otherwise statusA. For example, a price of 30 and a quantity
                     // of 4 need a balance of at least 120.
                     if (this.item.isEquipped && (this.player.statusB ^ HeroInfo.xorKey) < this.item.count * this.quantity) {
                        this.pointerHandler.showCrystalShortage();
                     } else if (!this.item.isEquipped && (this.player.statusA ^ HeroInfo.xorKey) < this.item.count * this.quantity) {
                        this.pointerHandler.showGoldShortage();
                     } else {
                        // When funds suffice, the player is asked to confirm the total cost and
                        // quantity. The request itself is sent from onResult.
                        int cost = this.item.count * this.quantity;
                        String currency = this.item.isEquipped ? "晶魂" : "金币";
                        this.pointerHandler.showPrompt("是否确定花费" + cost + currency + "，购买" + this.quantity + "个" + this.item.name + "?");
                     }
                  }
               }
            }

            showContent = false;
         } else {
            showContent = true;
            animH = bgH;
            animW = bgW;
         }

         // the panel is clipped to the growing/shrinking area; its contents appear only at full size
         int animX = screenWidth - animW >> 1;
         g.e(animX, bgY, animW, animH);
         this.pointerHandler.drawPanel(g, bgX, bgY, bgW, bgH, false, true);
         g.b();
         this.pointerHandler.drawBorderFrame(g, animX, bgY, animW, animH);
         if (showContent) {
            g.a(0);
            TextRenderer.drawTextDefault(g, title, GameUtils.scaleSize(83) + bgX, GameUtils.scaleSize(20) + bgY);
            g.e(GameUtils.scaleSize(83) + bgX, GameUtils.scaleSize(20) + bgY, GameUtils.scaleSize(165), GameUtils.scaleSize(70));
            TextRenderer.drawWrappedDefault(g, desc, GameUtils.scaleSize(83) + bgX, GameUtils.scaleSize(48) + bgY);
            g.b();
            int iconX = GameUtils.scaleSize(15) + bgX;
            int iconY = GameUtils.scaleSize(15) + bgY;
            g.a(this.item.icon, iconX, iconY, 0);
            TextRenderer.drawTextDefault(g, "请选择购买{数量}:", iconX, GameUtils.scaleSize(95) + bgY);
            int boxW = GameUtils.scaleSize(116);
            int boxX = screenWidth - boxW >> 1;
            int boxY = bgY + GameUtils.scaleSize(120);
            int boxH = this.quantityBox.c();
            // The quantity box is drawn as two pieces of boxW/2 each, placed side by side, both
            // taken from quantityBox.
            GameUtils.drawImage(g, this.quantityBox, boxX, boxY, 0, 0, boxW >> 1, boxH);
            GameUtils.drawImage(g, this.quantityBox, boxX + (boxW >> 1), boxY, this.quantityBox.b() - (boxW >> 1), 0, boxW >> 1, boxH);
            // The quantity is centered on the screen's middle column and vertically inside the
            // box.
            TextRenderer.drawNumberPadded(g, this.quantity, BaseScreen.screenWidth >> 1, (boxH - TextRenderer.getLineSpacing(g) >> 1) + boxY, 1);
            int minusX = bgX + GameUtils.scaleSize(10);
            int minusY = bgY + GameUtils.scaleSize(120);
            // A button shows its pressed image only while buttonPressed is set and it is the
            // recorded control.
            j exBtn = this.buttonPressed && this.pressedControl == 1 ? this.minusButtonPressed : this.minusButton;
            g.a(exBtn, minusX, minusY, 0);
            exBtn = this.buttonPressed && this.pressedControl == 2 ? this.plusButtonPressed : this.plusButton;
            GameUtils.drawImage(g, exBtn, bgX + bgW - GameUtils.scaleSize(5) - (this.plusButton.b() >> 1), minusY, 0, 0, this.plusButton.b() >> 1, this.plusButton.c());
            g.a(0);
            int costLabelX = GameUtils.scaleSize(78) + bgX;
            int costLabelY = bgY + GameUtils.scaleSize(170);
            TextRenderer.drawTextDefault(g, "花费：", costLabelX, costLabelY);
            int costX = costLabelX + TextRenderer.measureWidth(g, "花费：");
            // The icon for isEquipped items is drawn 9 scaled units above the label, and the other
            // icon 4 units above, because the two icons sit differently against the text.
            int costY = this.item.isEquipped ? costLabelY - GameUtils.scaleSize(9) : costLabelY - GameUtils.scaleSize(4);
            g.a(this.item.isEquipped ? this.goldIcon : this.coinIcon, costX, costY, 0);
            TextRenderer.drawText(g, "" + this.quantity * this.item.count, costX + this.goldIcon.b(), costLabelY);
            int okBtnX = bgX - GameUtils.scaleForDevice(10);
            int okBtnY = GameUtils.scaleForDevice(10) + (bgY + bgH);
            j okBtn = this.buttonPressed && this.pressedControl == 3 ? this.arrowButtonPressed : this.arrowButton;
            // Confirm is anchored at okBtnX and cancel at the mirrored position screenWidth −
            // okBtnX. Both share the same y, so they match the hit regions in the pointer
            // handlers.
            g.a(okBtn, okBtnX, okBtnY, 36);
            okBtn = this.buttonPressed && this.pressedControl == 4 ? this.arrowButtonPressed : this.arrowButton;
            g.a(okBtn, screenWidth - okBtnX, okBtnY, 40);
            int arrowW = this.arrowIcons.b();
            int arrowH = this.arrowIcons.c();
            int arrowHalfH = arrowH >> 1;
            int arrowFrameOffsetX = this.arrowButton.b() - arrowW >> 1;
            int arrowY = okBtnY - this.arrowButton.c() + GameUtils.scaleForDevice(5);
            // arrowIcons holds two halves: the top half is drawn on confirm and the bottom half on
            // cancel.
            GameUtils.drawImage(g, this.arrowIcons, okBtnX + arrowFrameOffsetX, arrowY, 0, 0, arrowW, arrowHalfH);
            GameUtils.drawImage(g, this.arrowIcons, screenWidth - okBtnX - this.arrowButton.b() + arrowFrameOffsetX, arrowY, 0, arrowHalfH, arrowW, arrowHalfH);
         }
      }

   }

   /**
    * Draws one list row for an item at (x, y). The UnitList is given this panel through
    * setHandler.
    */
   public final void drawItemRow(h g, ItemInfo item, int x, int y) {
      // Items with a positive defense carry a countdown: a badge shows extraText and the formatted
      // remaining speed. The price then moves left to make room for the badge.
      boolean hasTimer = item.defense > 0;
      g.a(this.slotFrame, x, y, 0);
      g.a(this.slotBack, x, y, 0);
      g.a(item.icon, GameUtils.scaleForDevice(6) + x, GameUtils.scaleForDevice(4) + y, 0);
      g.a(5515520);
      int col2X = x + GameUtils.scaleForDevice(88);
      int col2Y = y + GameUtils.scaleForDevice(16);
      TextRenderer.drawText(g, item.name, col2X, col2Y);
      int priceX;
      // Without a badge the price sits at 170 device units right of the name column, and with one
      // at 104.
      if (hasTimer) {
         g.a(this.slotBadge, x + this.slotFrame.b(), y, 24);
         int badgeW = GameUtils.scaleForDevice(78);
         int badgeX = x + this.slotFrame.b() - badgeW;
         g.a(16775213);
         TextRenderer.drawText(g, item.extraText, badgeX + (badgeW - TextRenderer.measureWidth(g, item.extraText) >> 1), GameUtils.scaleForDevice(6) + y);
         String remaining = this.inputManager.formatDuration(item.speed);
         int remainingX = badgeX + (badgeW - TextRenderer.measureWidth(g, remaining) >> 1);
         int remainingY = GameUtils.scaleForDevice(6) + y;
         TextRenderer.drawText(g, remaining, remainingX, remainingY + TextRenderer.getLineSpacing(g));
         priceX = GameUtils.scaleForDevice(104) + col2X;
      } else {
         priceX = GameUtils.scaleForDevice(170) + col2X;
      }

      g.a(5515520);
      TextRenderer.drawText(g, "" + item.count, priceX, col2Y);
      // The currency icon follows the same isEquipped rule as the purchase check in render.
      if (item.isEquipped) {
         g.a(this.goldIcon, priceX - GameUtils.scaleForDevice(35), col2Y - GameUtils.scaleSize(7), 0);
      } else {
         g.a(this.coinIcon, priceX - GameUtils.scaleForDevice(35), col2Y - GameUtils.scaleSize(2), 0);
      }

      int barW = GameUtils.scaleForDevice(218);
      int barImageW = this.descBar.b();
      int barH = this.descBar.c();
      int descX = x + GameUtils.scaleForDevice(74);
      int descY = y + GameUtils.scaleForDevice(40);
      // The description bar is drawn from two pieces, each about barW/2 wide, so that it spans
      // barW.
      GameUtils.drawImage(g, this.descBar, descX, descY, 0, 0, (barW >> 1) + 4, barH);
      GameUtils.drawImage(g, this.descBar, descX + (barW >> 1), descY, barImageW - (barW >> 1), 0, barW >> 1, barH);
      g.a(15703116);
      int textX = descX + GameUtils.scaleForDevice(15);
      int textY = descY + GameUtils.scaleForDevice(3);
      TextRenderer.drawText(g, item.description, textX, textY);
   }

   /**
    * On true, it sends message 42 with the player id, the item's level and the chosen quantity.
    * The result comes back as message type 49. On false after a buy attempt, it reopens the dialog
    * with the grow animation and keeps the previous quantity.
    */
   @Override
   public final void onResult(boolean confirmed) {
      if (confirmed) {
         ItemInfo item = this.item;
         int quantity = this.quantity;
         PacketWriter w = new PacketWriter();
         w.writeInt(42);
         w.writeInt(GameConfig.player.playerId);
         w.writeInt(item.level);
         w.writeInt(quantity);
         GameConfig.connection.send(w, true);
      } else if (this.buyOnConfirm) {
         this.buyOnConfirm = false;
         this.dialogOpen = true;
         this.animatingIn = true;
         this.animStep = 0;
      }

   }

   /**
    * Handles server replies the base screen does not consume: item pages (48) and purchase results
    * (49). It returns false for any other type.
    */
   @Override
   public final boolean handleMessage(FishBufferReader reader, byte[] s, int msgType) {
      if (super.handleMessage(reader, s, msgType)) {
         return true;
      } else {
         switch(msgType) {
         // A page header gives its starting offset, how many items follow and the total size of
         // the list for the current loadStage.
         case 48:
            int offset = reader.readInt();
            int count = reader.readInt();
            int total = reader.readInt();

            for(int i = 0; i < count; ++i) {
               ItemInfo item = new ItemInfo();
               item.level = reader.readInt();
               item.price = reader.readInt();
               item.name = reader.readString();
               item.description = reader.readString();
               item.isEquipped = reader.readBoolean();
               item.count = reader.readInt();
               item.extraText = reader.readString();
               item.attack = reader.readInt();
               item.defense = reader.readInt();
               // The countdown value is present in the stream only when defense is positive. It is
               // multiplied by 10 and then decremented once per update call. For example, a stream
               // value of 30 gives 300 ticks.
               if (item.defense > 0) {
                  item.speed = reader.readInt() * 10;
               }

               // The item's icon is loaded by using its price as the image id.
               item.icon = this.resourceManager.getImage(item.price);
               if (this.loadStage == 0) {
                  this.primaryItems.add(item);
               } else {
                  this.secondaryItems.add(item);
               }
            }

            // Keeps requesting until every item is received. With a total of 45 and pages of 20,
            // the requests go 0, 20, 40; the last returns 5 items, 40+5 is not less than 45, so
            // the stage ends.
            if (offset + count < total) {
               this.requestPage(offset + count, this.loadStage);
            } else if (this.loadStage == 0) {
               // first list complete, now fetch the second tab's items
               ++this.loadStage;
               this.requestPage(0, this.loadStage);
            } else {
               // Both stages are complete: loading ends and the list is built. It shows
               // primaryItems, in rows 87 scaled units tall, below the tab bar.
               GameLoader.busy = false;
               this.itemList = new UnitList();
               this.itemList.setHandler(this);
               int listTop = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(57);
               int listHeight = screenHeight - this.getBarHeight() - listTop;
               this.itemList.setBounds(GameUtils.scaleSize(8), listTop, this.slotFrame.b(), listHeight);
               this.itemList.setItems(this.primaryItems, GameUtils.scaleSize(87));
               this.itemList.simple = true;
               this.itemList.startFling();
            }
            break;
         case 49:
            GameLoader.busy = false;
            // The first boolean is success. A second boolean says whether a bought goods item
            // follows for the inventory. Then both balances follow, stored XORed with xorKey as
            // elsewhere.
            if (reader.readBoolean()) {
               if (reader.readBoolean()) {
                  GoodsItem item = new GoodsItem();
                  item.read(reader);
                  this.inventory.add(item);
               }

               this.player.statusA = reader.readInt() ^ HeroInfo.xorKey;
               this.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
               this.pointerHandler.setMessage("{" + this.item.name + "}购买成功");
            } else {
               // On failure, the server supplies the message text to show.
               this.pointerHandler.setMessage(reader.readString());
            }
            break;
         default:
            return false;
         }

         return true;
      }
   }

   /**
    * Loads every image the panel draws. Item icons are reloaded only for the current tab's list.
    */
   @Override
   public final void onEnter() {
      this.pointerHandler.loadSlotImages();
      this.inputManager.loadImages();
      this.slotFrame = this.resourceManager.getImage(2090);
      this.slotBack = this.resourceManager.getImage(2996);
      this.descBar = this.resourceManager.getImage(2999);
      this.slotBadge = this.resourceManager.getImage(2997);
      this.tabSprite = this.resourceManager.getImage(2970);
      this.backButton = this.resourceManager.getImage(2974);
      this.titleBar = this.resourceManager.getImage(3024);
      this.coinIcon = this.resourceManager.getImage(2032);
      this.goldIcon = this.resourceManager.getImage(2033);
      this.tabSelected = this.resourceManager.getImage(2006);
      this.tabUnselected = this.resourceManager.getImage(3038);
      this.quantityBox = this.resourceManager.getImage(2374);
      this.arrowButtonPressed = this.resourceManager.getImage(2440);
      this.arrowButton = this.resourceManager.getImage(2125);
      this.plusButton = this.resourceManager.getImage(2385);
      this.plusButtonPressed = this.resourceManager.getImage(2444);
      this.arrowIcons = this.resourceManager.getImage(2019);
      this.minusButton = this.resourceManager.getImage(2387);
      this.minusButtonPressed = this.resourceManager.getImage(2388);
      // Icons are refreshed only for the list of the current tab.
      if (this.tab == 0) {
         if (!this.primaryItems.isEmpty()) {
            for (ItemInfo item : (List<ItemInfo>) this.primaryItems) {
               item.icon = this.resourceManager.getImage(item.price);
            }
         }
      } else if (!this.secondaryItems.isEmpty()) {
         for (ItemInfo item : (List<ItemInfo>) this.secondaryItems) {
            item.icon = this.resourceManager.getImage(item.price);
         }
      }

   }

   /**
    * Forwards drags to the item list. Drags are ignored while the dialog is open or before the
    * list exists.
    */
   @Override
   public final boolean onDragRegion(int startX, int startY, int pointerX, int pointerY) {
      boolean handled = false;
      if (!this.dialogOpen && this.itemList != null) {
         this.itemList.startDrag(pointerX, pointerY);
         handled = true;
      }

      return handled;
   }

   /**
    * Releases the panel's images and drops every reference, including each item icon in both
    * lists, calling ResourceDownloader.prepare once for each. onEnter must run again before the
    * next render.
    */
   @Override
   public final void onResume() {
      this.pointerHandler.releaseImages();
      this.inputManager.releaseImages();
      // one call per image held by this panel
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      this.slotFrame = null;
      this.slotBack = null;
      this.descBar = null;
      this.slotBadge = null;
      this.tabSprite = null;
      this.backButton = null;
      this.titleBar = null;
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
      this.coinIcon = null;
      this.goldIcon = null;
      this.tabSelected = null;
      this.tabUnselected = null;
      this.minusButton = null;
      this.minusButtonPressed = null;
      this.quantityBox = null;
      this.arrowButtonPressed = null;
      this.arrowButton = null;
      this.plusButton = null;
      this.plusButtonPressed = null;
      this.arrowIcons = null;
      if (!this.primaryItems.isEmpty()) {
         for (ItemInfo item : (List<ItemInfo>) this.primaryItems) {
            ResourceDownloader.prepare();
            item.icon = null;
         }
      }

      if (!this.secondaryItems.isEmpty()) {
         for (ItemInfo item : (List<ItemInfo>) this.secondaryItems) {
            ResourceDownloader.prepare();
            item.icon = null;
         }
      }

   }

   /**
    * Called once per tick. It advances the message box and counts down every positive speed by
    * one. Timers stop at zero and do not go negative.
    */
   @Override
   public final void update() {
      MessageBox.getInstance().advance();
      for (ItemInfo item : (List<ItemInfo>) this.primaryItems) {
         if (item.speed > 0) {
            --item.speed;
         }
      }

      for (ItemInfo item : (List<ItemInfo>) this.secondaryItems) {
         if (item.speed > 0) {
            --item.speed;
         }
      }

      if (this.itemList != null) {
         this.itemList.update();
      }

   }

   /**
    * Makes the pressed tab current and refills the list with that tab's items, using the same row
    * height as the first build. itemList must already exist. The method always returns false.
    */
   public final boolean switchTab() {
      this.tab = this.selected;
      this.itemList.setItems(this.tab == 0 ? this.primaryItems : this.secondaryItems, GameUtils.scaleSize(87));
      this.itemList.startFling();
      return false;
   }
}
