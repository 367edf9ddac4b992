/*
 * Runs the chat screen in one of two modes, world chat or one-to-one private chat, drawn above a
 * bottom bar. The constructor picks the message list (the shared ChatManager list for world chat,
 * or a fresh list filled from a per-partner file for private chat), loads images through onEnter
 * and binds the list to a GridList. Touches are handled in two steps: onPointerMove records in
 * pressState which control was pressed, and onPointerDrag acts only if the point is still inside
 * that same control. Outgoing requests are built with PacketWriter. Server replies come back
 * through handleMessage by command number and append entries, rebuild the list, or open the
 * profile overlay or the hero dialog. onResume releases the images that onEnter loads.
 */
package com.fs.game.screen;

import com.fs.game.ChatEntry;
import com.fs.game.ChatManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.MessageBox;
import com.fs.game.PlayerCard;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.GridList;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public final class ChatScreen extends BottomBarScreen {
   /**
    * Index of the item tab under the finger, computed on press and checked again on release;
    * selectedItem changes only when the release lands on this same tab.
    */
   private int selectedIndex10;
   /**
    * True while a player's profile overlay is shown; command 54 sets it after onMessageClicked has
    * stored profile.
    */
   private boolean profileOpen;
   private PlayerCard profile;
   /**
    * True while a HeroCard fills the screen; while set, render draws only the card and any release
    * closes it.
    */
   private boolean dialogOpen;
   private HeroCard dialog;
   /**
    * Profile slot under the press, or -1; the release must hit the same slot to open it.
    */
   private int profileHitIndex;
   /**
    * Parallel arrays filled by command 56 with at most 10 entries; an itemTypes value is sent as
    * the channel when its tab is chosen.
    */
   private String[] itemNames;
   private int[] itemTypes;
   /**
    * Index into itemTypes of the highlighted tab; it starts at 0 and is set from the current
    * channel when the item list arrives.
    */
   private int selectedItem;
   private GridList chatList;
   /**
    * pendingText is cleared after each send, while lastText keeps the sent text until command 53
    * confirms it, so the echoed entry can show it.
    */
   private String pendingText;
   private String lastText;
   /**
    * While true, render draws the pressed image of the back, confirm or gift control; a release or
    * drag clears it.
    */
   private boolean pressed;
   private javax.microedition.lcdui.j highlightImage;
   private javax.microedition.lcdui.j sliderImage;
   private javax.microedition.lcdui.j itemIcon;
   private javax.microedition.lcdui.j confirmButton;
   private javax.microedition.lcdui.j confirmButtonPressed;
   private javax.microedition.lcdui.j backButton;
   private javax.microedition.lcdui.j backButtonPressed;
   private javax.microedition.lcdui.j itemSlot;
   private javax.microedition.lcdui.j inputBox;
   private javax.microedition.lcdui.j nameBar;
   private javax.microedition.lcdui.j giftButton;
   /**
    * Control held since the last press: 0 none, 1 tab slot, 2 chat list or profile slot, 3 input
    * box, 4 confirm, 5 back, 6 item tab, 7 gift. These match the state constants below, though the
    * handlers use the literals.
    */
   private int pressState;
   /**
    * Command numbers written into outgoing packets: 49 when world chat opens, 46 for a private
    * message, 187 to accept a gift.
    */
   private final int cmdOpenWorldChat;
   private final int cmdSendPrivateChat;
   private final int cmdGiftAccept;
   /**
    * The same values appear as case labels in handleMessage.
    */
   private final int packetItemList;
   private final int packetChatReceived;
   private final int emptyIndex;
   private final int stateTap;
   private final int stateChat;
   private final int stateInput;
   private final int stateConfirm;
   private final int stateBack;
   private final int stateItem;
   private final int stateGift;
   /**
    * Upper bound on the item tabs read from command 56; handleMessage uses the literal 10.
    */
   private final int defaultItemCount;
   /**
    * Singleton holding the world-chat channel and message list. In world chat, messages is this
    * object's list, so entries added here also land in the manager.
    */
   private ChatManager session2;
   public boolean privateChat;
   /**
    * The other player in private chat; null in world chat.
    */
   private PlayerCard chatPartner;
   /**
    * Entries shown by chatList, kept to at most 50 by dropping the oldest before each add.
    */
   private List messages;

   public ChatScreen(boolean privateChat, PlayerCard partner) {
      this.cmdOpenWorldChat = 49;
      this.cmdSendPrivateChat = 46;
      this.cmdGiftAccept = 187;
      this.packetItemList = 56;
      this.packetChatReceived = 53;
      this.emptyIndex = 0;
      this.stateTap = 1;
      this.stateChat = 2;
      this.stateInput = 3;
      this.stateConfirm = 4;
      this.stateBack = 5;
      this.stateItem = 6;
      this.stateGift = 7;
      this.defaultItemCount = 10;
      this.session2 = ChatManager.getInstance();
      this.active = true;
      this.stage = 2;
      this.stateId = 18;
      this.privateChat = privateChat;
      if (this.privateChat) {
         this.chatPartner = partner;
         this.messages = new ArrayList();
      } else {
         this.messages = this.session2.messages;
      }

      // Loads the images that render reads; the press handlers also take sizes from backButton,
      // inputBox and giftButton, so these must exist before any touch.
      this.onEnter();
      this.initList();
      // World chat shows what the manager already holds and then sends command 49 with the player
      // id. Private chat reads the cached history instead.
      if (!this.privateChat) {
         this.chatList.refresh();
         this.chatList.scrollToBottom();
         PacketWriter packet = new PacketWriter();
         packet.writeInt(this.cmdOpenWorldChat);
         packet.writeInt(this.player.playerId);
         this.saveSession(packet, true);
      } else {
         this.loadChatHistory();
      }

   }

   // Reads the messages cached on disk for the chat partner, then deletes the file.
   private void loadChatHistory() {
      // Each record is a single readUTF string with no sender field, so every entry is given the
      // partner as its sender.
      if (this.chatPartner != null) {
         String fileName = "chat" + this.chatPartner.playerId + ".dat";
         File file = new File(GameConfig.resourceDir + fileName);
         if (file.exists()) {
            FileInputStream fileStream = null;
            try {
               fileStream = new FileInputStream(file);
               DataInputStream dataStream = new DataInputStream(fileStream);

               // The loop ends once available() reports no bytes left. A truncated record throws
               // and ends up in the catch.
               while(fileStream.available() > 0) {
                  ChatEntry entry = new ChatEntry();
                  entry.pet = this.chatPartner;
                  entry.text = dataStream.readUTF();
                  // Keeps the 50-entry cap: when 50 entries are already held, the oldest is
                  // removed before the add.
                  if (this.messages.size() >= 50) {
                     this.messages.remove(0);
                  }

                  this.messages.add(entry);
               }

               fileStream.close();
               dataStream.close();
               // The file is deleted only after a full read, so after an exception it stays on
               // disk for the next open.
               file.delete();
            } catch (Exception e) {
               e.printStackTrace();
               if (fileStream != null) {
                  try {
                     fileStream.close();
                  } catch (Exception closeError) {
                  }
               }
            }

            // Refresh runs even after a failed read and shows whatever entries were added before
            // the error.
            this.chatList.refresh();
            this.chatList.scrollToBottom();
         }
      }

   }

   private void initList() {
      // The list starts 40 scaled pixels below the header and hero panel, plus 12 more, and ends
      // 60 above the bottom bar to leave room for the input row. Example at scale 1: top 300 and
      // bottom 1100 give listY 312 and listHeight 1100-60-312=728.
      int top = MessageBox.bgImage.c() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(40);
      int bottom = this.screenHeight - this.getBarHeight();
      int listY = top + GameUtils.scaleForDevice(12);
      int listHeight = bottom - GameUtils.scaleForDevice(60) - listY;
      this.chatList = new GridList();
      this.chatList.setHost(this);
      this.chatList.setBounds(0, listY, this.screenWidth, listHeight);
      this.chatList.setItems(this.messages);
      // Only world chat adds the two empty regions.
      if (!this.privateChat) {
         this.chatList.addEmptyRegion();
         this.chatList.addEmptyRegion();
      }

   }

   /**
    * Gives the row height of one entry, using the same layout as drawMessage: the optional VIP
    * prefix, the name, a full-width colon and the text, wrapped at 266 scaled pixels with spacing
    * 8. The first line costs a full line height, each further line costs one line spacing, and 22
    * pixels of padding are added. Example: 3 lines with spacing 20 and height 24 give
    * 2*20+24+22=86 at scale 1.
    */
   public final int measureMessage(ChatEntry entry) {
      PlayerCard sender = entry.pet;
      StringBuilder builder = new StringBuilder();
      if (sender.vipLevel > 0) {
         builder.append("VIP").append(sender.vipLevel).append(" ");
      }

      builder.append(sender.playerName).append("：").append(entry.text);
      TextRenderer.setSpacing(8);
      int lines = TextRenderer.countLines(TextRenderer.fontMedium, builder.toString(), GameUtils.scaleForDevice(266)) - 1;
      int height = lines * TextRenderer.getLineSpacing(TextRenderer.fontMedium);
      height += TextRenderer.getLineHeight(TextRenderer.fontMedium);
      TextRenderer.setSpacing(1);
      return height + GameUtils.scaleForDevice(22);
   }

   // Returns 0 when the sender's name is hit, 1 for the rest of the entry and -1 outside it.
   public final int hitTestMessageName(ChatEntry entry, int x, int y, int height) {
      int result;
      // Points in the 6-pixel margins above or below the bubble count as outside.
      if (y >= GameUtils.scaleForDevice(6) && y <= height - GameUtils.scaleForDevice(6)) {
         TextRenderer.setSpacing(8);
         PlayerCard sender = entry.pet;
         String name = (sender.vipLevel > 0 ? "VIP" + sender.vipLevel + " " : "") + sender.playerName + "：";
         // A name hit needs x within the 28-pixel text indent plus the prefix width, and y on the
         // first text line, that is y-10 minus one line spacing below zero.
         if (x <= TextRenderer.measureWidth(TextRenderer.fontMedium, name) + GameUtils.scaleForDevice(28)) {
            int nameY = y - GameUtils.scaleForDevice(10);
            if (nameY - TextRenderer.getLineSpacing(TextRenderer.fontMedium) < 0) {
               // Spacing is reset on both return paths, so later text is not drawn with spacing 8.
               TextRenderer.setSpacing(1);
               return 0;
            }
         }

         TextRenderer.setSpacing(1);
         result = 1;
      } else {
         result = -1;
      }

      return result;
   }

   @Override
   public final void onPointerMove(int x, int y) {
      // This is the press step: it stores in pressState which control the point is on and
      // repaints, and leaves the action to onPointerDrag. Presses are ignored while the hero card
      // is shown, because any release closes it.
      if (!this.dialogOpen) {
         this.pressState = 0;
         this.selectedIndex = this.hitSlot(x, y);
         // A slot index above 0 always starts a tab press; 0 does so only while the profile is
         // closed. In every other case the screen's own controls are tested.
         if (this.selectedIndex <= 0 && (this.selectedIndex != 0 || this.profileOpen)) {
            if (this.profileOpen) {
               // The profile panel top sits 340 scaled pixels above the bottom bar, with its back
               // button just above it and the confirm button 280 below it. render uses the same
               // offsets.
               int profileTop = this.screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(340);
               if (inRect(x, y, GameUtils.scaleForDevice(8), profileTop - this.backButton.c() - GameUtils.scaleForDevice(5), this.backButton.b(), this.backButton.c())) {
                  this.pressState = 5;
                  this.pressed = true;
                  this.canvasRenderer.repaint();
               } else {
                  int buttonWidth = this.confirmButton.b();
                  int buttonHeight = this.confirmButton.c();
                  if (inRect(x, y, this.screenWidth - buttonWidth >> 1, profileTop + GameUtils.scaleForDevice(280), buttonWidth, buttonHeight)) {
                     this.pressState = 4;
                     this.pressed = true;
                     this.canvasRenderer.repaint();
                  } else {
                     this.profileHitIndex = PlayerCard.findSlotAt(x, y, profileTop);
                     if (this.profileHitIndex != -1) {
                        this.pressState = 2;
                        this.canvasRenderer.repaint();
                     }
                  }
               }
            } else if (this.chatList != null && this.chatList.onPointerPressed(x, y)) {
               this.pressState = 2;
               this.canvasRenderer.repaint();
            } else {
               int top = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
               int bottom = this.screenHeight - this.getBarHeight();
               if (inRect(x, y, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(8), this.backButton.b(), this.backButton.c())) {
                  this.pressState = 5;
                  this.pressed = true;
                  this.canvasRenderer.repaint();
               } else {
                  // The input box is wider and starts further right in private chat, where no gift
                  // button shares the row. These numbers must match render and onPointerDrag.
                  int inputWidth = this.privateChat ? GameUtils.scaleForDevice(260) : GameUtils.scaleForDevice(208);
                  if (inRect(x, y, this.privateChat ? GameUtils.scaleForDevice(30) : GameUtils.scaleForDevice(15), bottom - GameUtils.scaleForDevice(42), inputWidth, this.inputBox.c())) {
                     this.pressState = 3;
                     this.canvasRenderer.repaint();
                  } else if (!this.privateChat && inRect(x, y, this.screenWidth - this.giftButton.b() - GameUtils.scaleForDevice(10), bottom - this.giftButton.c() - GameUtils.scaleForDevice(10), this.giftButton.b(), this.giftButton.c())) {
                     this.pressState = 7;
                     this.pressed = true;
                     this.canvasRenderer.repaint();
                  } else if (this.itemTypes != null && this.itemTypes.length > 1) {
                     int slotWidth = this.itemSlot.b();
                     int slotHeight = this.itemSlot.c() / 3;
                     int count = this.itemTypes.length;
                     int step = slotWidth + GameUtils.scaleForDevice(15);
                     int startX = this.screenWidth - GameUtils.scaleForDevice(10) - step * count;
                     if (inRect(x, y, startX, top + GameUtils.scaleForDevice(8), step * count, slotHeight)) {
                        // Tabs are right-aligned with a 15-pixel gap. Integer division gives the
                        // tab index, and the next check drops touches that fall in the gap.
                        // Example at scale 1: slotWidth 80 gives step 95; x-startX 170 is tab 1 at
                        // offset 75 and counts, while 185 is tab 1 at offset 90 and is ignored.
                        this.selectedIndex10 = (x - startX) / step;
                        if (x < this.selectedIndex10 * step + startX + slotWidth) {
                           this.pressState = 6;
                           this.pressed = true;
                           this.canvasRenderer.repaint();
                        }
                     }
                  }
               }
            }
         } else {
            this.pressState = 1;
            this.canvasRenderer.repaint();
         }
      }

   }

   @Override
   public final void onPointerDrag(int x, int y, int deltaX, int deltaY) {
      // This is the release step: it clears the pressed look and acts only if the point is still
      // on the control recorded in pressState. pressState is not reset here; the next
      // onPointerMove clears it.
      this.pressed = false;
      // Any release while the hero card is open closes it, and onEnter runs again to reload the
      // screen images.
      if (this.dialogOpen) {
         this.dialog.unloadParts();
         this.dialog = null;
         this.dialogOpen = false;
         this.onEnter();
      } else if (this.pressState != 0) {
         if (this.pressState == 1) {
            // A tab opens only if the release lands on the same slot as the press.
            if (this.hitSlot(x, y) == this.selectedIndex) {
               this.openTab(this.selectedIndex);
            }
         } else if (this.profileOpen) {
            int profileTop = this.screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(340);
            if (this.pressState == 2) {
               int slot = PlayerCard.findSlotAt(x, y, profileTop);
               if (this.profileHitIndex == slot) {
                  // A slot may be null, in which case nothing opens.
                  this.dialog = this.profile.slots[this.profileHitIndex];
                  if (this.dialog != null) {
                     this.dialog.loadPortraitAndParts();
                     this.dialogOpen = true;
                  }
               }
            } else if (this.pressState == 5) {
               if (inRect(x, y, GameUtils.scaleForDevice(8), profileTop - this.backButton.c() - GameUtils.scaleForDevice(5), this.backButton.b(), this.backButton.c())) {
                  // The profile's images are released before the reference is dropped, and the
                  // back button returns to its normal place.
                  this.profile.releaseImages();
                  this.profile = null;
                  this.profileOpen = false;
               }
            } else if (this.pressState == 4) {
               int buttonWidth = this.confirmButton.b();
               int buttonHeight = this.confirmButton.c();
               if (inRect(x, y, this.screenWidth - buttonWidth >> 1, profileTop + GameUtils.scaleForDevice(280), buttonWidth, buttonHeight)) {
                  this.profile.sendFollow();
               }
            }
         } else {
            int top = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
            int bottom = this.screenHeight - this.getBarHeight();
            switch(this.pressState) {
               // A release after a list press is passed to chatList.onDragRegion along with the
               // deltas.
               case 2:
                  if (this.chatList != null) {
                     this.chatList.onDragRegion(x, y, deltaX, deltaY);
                  }
                  break;
               case 3: {
                  int inputWidth = this.privateChat ? GameUtils.scaleForDevice(260) : GameUtils.scaleForDevice(208);
                  if (inRect(x, y, this.privateChat ? GameUtils.scaleForDevice(30) : GameUtils.scaleForDevice(15), bottom - GameUtils.scaleForDevice(42), inputWidth, this.inputBox.c())) {
                     // Opens the text input dialog seeded with pendingText, which onMessage sets
                     // back to null after each send.
                     GameConfig.screen.showInputDialog(this.pendingText, GameUtils.scaleSize(70), GameConfig.flagNone);
                  }
                  break;
               }
               case 5:
                  if (inRect(x, y, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(8), this.backButton.b(), this.backButton.c())) {
                     // Back pops this screen and re-enters the screen below it; a screen with
                     // stateId 7 is cast to QuestPage and also has its battle state reset.
                     GameLoader.popScreen();
                     GameConfig.uiManager.onEnter();
                     if (GameConfig.uiManager.stateId == 7) {
                        ((QuestPage)GameConfig.uiManager).resetBattleState();
                     }
                  }
                  break;
               case 6: {
                  int slotWidth = this.itemSlot.b();
                  int slotHeight = this.itemSlot.c() / 3;
                  int count = this.itemTypes.length;
                  int step = GameUtils.scaleForDevice(15) + slotWidth;
                  int startX = this.screenWidth - GameUtils.scaleForDevice(10) - count * step;
                  // Choosing the tab that is already selected does nothing. A new tab sends the
                  // channel request and drops chatList, so render, update and list presses skip it
                  // until command 57 rebuilds it.
                  if (inRect(x, y, step * this.selectedIndex10 + startX, top + GameUtils.scaleForDevice(8), slotWidth, slotHeight) && this.selectedIndex10 != this.selectedItem) {
                     this.selectedItem = this.selectedIndex10;
                     this.session2.sendChannelRequest(this.itemTypes[this.selectedItem]);
                     this.chatList = null;
                  }
                  break;
               }
               case 7:
                  if (inRect(x, y, this.screenWidth - this.giftButton.b() - GameUtils.scaleForDevice(10), bottom - this.giftButton.c() - GameUtils.scaleForDevice(10), this.giftButton.b(), this.giftButton.c())) {
                     // The gift button builds a BattleScreen with 11, calls update2 on it and
                     // pushes it.
                     BattleScreen screen = new BattleScreen(11);
                     screen.update2();
                     GameLoader.pushScreen(screen);
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Takes the area code from hitTestMessageName. For a type 1 entry, a tap on the body (area 1)
    * sends command 187 with the entry's petId. Any other tap on an entry from a player with
    * playerId above 0 stores that player as profile and calls sendLeave, giving command 54 a card
    * to fill. A name tap on a type 1 entry therefore also takes the profile branch.
    */
   public final void onMessageClicked(ChatEntry entry, int area) {
      if (entry.type == 1 && area == 1) {
         int giftId = entry.petId;
         PacketWriter packet = new PacketWriter();
         packet.writeInt(this.cmdGiftAccept);
         packet.writeInt(giftId);
         this.saveSession(packet, true);
      } else if (entry.pet.playerId > 0) {
         this.profile = entry.pet;
         this.profile.sendLeave();
      }

   }

   @Override
   public final void onMessage(String text) {
      // lastText is not cleared at the end, so the command 53 handler can echo the sent line. An
      // empty string sends nothing but still overwrites lastText.
      this.pendingText = text;
      this.lastText = text;
      boolean isPrivate = this.privateChat;
      if (this.pendingText != null && this.pendingText.length() != 0 && !this.pendingText.equals("")) {
         // World chat sends command 51 straight over the connection with the player id, the
         // manager's current channel, a 0 and the text, instead of going through saveSession as
         // private messages do.
         if (!isPrivate) {
            ChatManager manager = this.session2;
            String message = this.pendingText;
            if (message != null && message.length() != 0 && !message.equals("")) {
               PacketWriter packet = new PacketWriter();
               packet.writeInt(51);
               packet.writeInt(GameConfig.player.playerId);
               packet.writeInt(manager.channel);
               packet.writeInt(0);
               packet.writeString(message);
               GameConfig.connection.send(packet, false);
            }
         } else if (this.chatPartner != null) {
            PacketWriter packet = new PacketWriter();
            packet.writeInt(this.cmdSendPrivateChat);
            packet.writeInt(this.player.playerId);
            packet.writeInt(this.chatPartner.playerId);
            packet.writeString(this.pendingText);
            this.saveSession(packet, true);
         }
      }

      this.pendingText = null;
   }

   @Override
   public final void render(javax.microedition.lcdui.h graphics) {
      // While open, the hero card replaces the whole screen.
      if (this.dialogOpen) {
         this.dialog.drawCard(graphics);
      } else {
         GameUtils.setClipAndSize(graphics, 13346142);
         MessageBox.getInstance().drawMessage(graphics);
         this.player.draw(graphics);
         int top = MessageBox.bgImage.c() + HeroInfo.getPanelHeight();
         int bottom = this.screenHeight - this.getBarHeight();
         int areaHeight = bottom - top;
         int contentTop = top + GameUtils.scaleForDevice(40);
         this.frameRenderer.drawBack(graphics, top, areaHeight, contentTop, true);
         int panelX = GameUtils.scaleForDevice(6);
         int panelWidth = this.screenWidth - GameUtils.scaleForDevice(12);
         int panelY = contentTop + GameUtils.scaleForDevice(8);
         int panelHeight = bottom - GameUtils.scaleForDevice(55) - panelY;
         this.pointerHandler.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight, false, false);
         this.frameRenderer.drawFront(graphics, top, areaHeight, contentTop);
         // Private chat shows a title plate with the partner's level plus one and name; world chat
         // draws the item tabs in the same place.
         if (this.privateChat) {
            int barWidth = GameUtils.scaleForDevice(186);
            int barX = this.screenWidth - barWidth >> 1;
            int barY = top + GameUtils.scaleForDevice(16);
            int halfWidth = (barWidth >> 1) + 4;
            int barHeight = this.inputBox.c();
            // The plate is stretched from one image by copying its left half and its right half.
            // Each half is width/2+4, so the two overlap by 8 pixels in the middle. Example:
            // barWidth 186 gives halfWidth 97, with the right half starting at barX+89.
            GameUtils.drawImage(graphics, this.inputBox, barX, barY, 0, 0, halfWidth, barHeight);
            GameUtils.drawImage(graphics, this.inputBox, barWidth + barX - halfWidth, barY, this.inputBox.b() - halfWidth, 0, halfWidth, barHeight);
            graphics.a(16776069);
            String title = "  Lv." + (this.chatPartner.level + 1) + " " + this.chatPartner.playerName;
            TextRenderer.drawText(graphics, title, this.screenWidth - TextRenderer.measureWidth(graphics, title) >> 1, GameUtils.scaleForDevice(4) + barY);
         } else if (this.itemTypes != null) {
            int count = this.itemTypes.length;
            int slotWidth = this.itemSlot.b();
            int slotHeight = this.itemSlot.c() / 3;
            int step = slotWidth + GameUtils.scaleForDevice(15);
            int slotX = this.screenWidth - GameUtils.scaleForDevice(10) - step * count;
            int slotY = top + GameUtils.scaleForDevice(8);

            for(int index = 0; index < count; ++index) {
               // The selected tab uses row 0 of the three-row itemSlot strip and a frame from the
               // 13-row highlightImage strip. Other tabs use row 1 and a frame from the 4-row
               // itemIcon strip. Type 1 picks frame 8 or 1; any other type picks 11 or 2.
               if (this.selectedItem == index) {
                  int iconWidth = GameUtils.scaleForDevice(84);
                  int iconHeight = this.highlightImage.c() / 13;
                  GameUtils.drawImage(graphics, this.itemSlot, slotX, slotY, 0, 0, slotWidth, slotHeight);
                  int frame = this.itemTypes[index] == 1 ? 8 : 11;
                  GameUtils.drawImage(graphics, this.highlightImage, slotX + (slotWidth - iconWidth >> 1), slotY + GameUtils.scaleForDevice(2), 0, iconHeight * frame, iconWidth, iconHeight);
               } else {
                  int iconWidth = this.itemIcon.b();
                  int iconHeight = this.itemIcon.c() >> 2;
                  GameUtils.drawImage(graphics, this.itemSlot, slotX, slotY, 0, slotHeight, slotWidth, slotHeight);
                  int frame = this.itemTypes[index] == 1 ? 1 : 2;
                  GameUtils.drawImage(graphics, this.itemIcon, slotX + (slotWidth - iconWidth >> 1), slotY + GameUtils.scaleForDevice(2), 0, iconHeight * frame, iconWidth, iconHeight);
               }

               slotX += step;
            }
         }

         // While the profile is open, the back button is drawn at the profile panel instead.
         if (!this.profileOpen) {
            graphics.a(this.pressed && this.pressState == 5 ? this.backButtonPressed : this.backButton, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(8), 0);
         }

         int inputWidth;
         if (this.privateChat) {
            inputWidth = GameUtils.scaleForDevice(260);
         } else {
            inputWidth = GameUtils.scaleForDevice(208);
         }

         int inputX;
         if (this.privateChat) {
            inputX = GameUtils.scaleForDevice(30);
         } else {
            inputX = GameUtils.scaleForDevice(15);
         }

         int inputY = bottom - GameUtils.scaleForDevice(42);
         // The input box uses the same two-half stretch: width 208 gives halves of 108, with the
         // right half drawn from inputX+100.
         int halfInput = (inputWidth >> 1) + 4;
         int inputHeight = this.inputBox.c();
         GameUtils.drawImage(graphics, this.inputBox, inputX, inputY, 0, 0, halfInput, inputHeight);
         GameUtils.drawImage(graphics, this.inputBox, inputX + inputWidth - halfInput, inputY, this.inputBox.b() - halfInput, 0, halfInput, inputHeight);
         graphics.a(16776069);
         TextRenderer.drawText(graphics, "请输入发言", GameUtils.scaleForDevice(20) + inputX, GameUtils.scaleForDevice(4) + inputY);
         if (!this.privateChat) {
            // Anchor 40 places the gift button by its bottom-right corner, 10 pixels in from the
            // right and bottom edges, which is the rectangle onPointerMove tests.
            graphics.a(this.giftButton, this.screenWidth - GameUtils.scaleForDevice(10), bottom - GameUtils.scaleForDevice(10), 40);
         }

         if (this.chatList != null) {
            this.chatList.draw(graphics);
            // drawMessage turns markup off for plain entries, so it is switched back on here after
            // the list is drawn.
            TextRenderer.setMarkupEnabled(true);
         }

         if (this.profileOpen) {
            int headerHeight = MessageBox.bgImage.c();
            int maskHeight = this.screenHeight - this.getBarHeight() - headerHeight;
            // Covers the area from the header down to the bottom bar before the profile panel is
            // drawn over it.
            graphics.a(GameConfig.checksumKey, 0, headerHeight, this.screenWidth, maskHeight);
            int profileTop = this.screenHeight - this.getBarHeight() - GameUtils.scaleForDevice(340);
            this.profile.draw(graphics, profileTop);
            int buttonY = profileTop + GameUtils.scaleForDevice(280);
            int sliderWidth = this.sliderImage.b();
            // Only the first of the 25 rows of sliderImage is drawn, over the confirm button.
            int sliderHeight = this.sliderImage.c() / 25;
            // Anchor 17 centres the confirm button on screenWidth/2 from its top edge, matching
            // the hit box that starts at (screenWidth-buttonWidth)/2.
            graphics.a(this.pressed && this.pressState == 4 ? this.confirmButtonPressed : this.confirmButton, this.screenWidth >> 1, buttonY, 17);
            GameUtils.drawImage(graphics, this.sliderImage, this.screenWidth - sliderWidth >> 1, buttonY + GameUtils.scaleForDevice(2), 0, 0, sliderWidth, sliderHeight);
            graphics.a(this.pressed && this.pressState == 5 ? this.backButtonPressed : this.backButton, GameUtils.scaleForDevice(8), profileTop - this.backButton.c() - GameUtils.scaleForDevice(5), 0);
         }

         // The bottom bar is drawn last, so it stays above the profile overlay.
         this.drawBottomBar(graphics);
      }
   }

   /**
    * Draws one entry into a row of the given height, as measureMessage computes it. A box is inset
    * 18 pixels at the sides and 6 at top and bottom, and the text region is 266 pixels wide,
    * starting 28 pixels in. The VIP prefix, the name and the text follow one another on the first
    * line, each x taken from the width of the piece before it, with the same spacing 8 that
    * measureMessage uses.
    */
   public final void drawMessage(javax.microedition.lcdui.h graphics, ChatEntry entry, int x, int y, int height) {
      int marginX = GameUtils.scaleForDevice(18);
      int marginY = GameUtils.scaleForDevice(6);
      int boxWidth = this.screenWidth - (marginX << 1);
      graphics.a(14856309);
      graphics.c(marginX + x, y + marginY, boxWidth, height - (marginY << 1));
      PlayerCard sender = entry.pet;
      int textX = x + GameUtils.scaleForDevice(28);
      int textY = y + marginY + GameUtils.scaleForDevice(4);
      graphics.e(textX, textY, GameUtils.scaleForDevice(266), height);
      TextRenderer.setSpacing(8);
      int nameX;
      if (sender.vipLevel > 0) {
         graphics.a(14897152);
         String vip = "VIP" + sender.vipLevel + " ";
         TextRenderer.drawText(graphics, vip, textX, textY);
         nameX = TextRenderer.measureWidth(graphics, vip) + textX;
      } else {
         nameX = textX;
      }

      // The name colour depends on whether playerId is above zero. Only those names get the
      // underline, and only those entries open a profile in onMessageClicked.
      graphics.a(sender.playerId <= 0 ? 6619276 : 1070080);
      String name = sender.playerName + "：";
      TextRenderer.drawText(graphics, name, nameX, textY);
      int messageX = nameX + TextRenderer.measureWidth(graphics, name);
      if (sender.playerId > 0) {
         // underline under the name of a real player
         int underlineWidth = messageX - textX;
         // The underline is stretched from nameBar like the input box: a left part of width w/2+4
         // from the image start and a right part of w/2 from its end. Example: name width 100
         // gives 54 and 50 pixels, meeting at underlineX+50.
         int underlineY = TextRenderer.getLineHeight(graphics) + textY + GameUtils.scaleForDevice(1);
         int underlineX = textX - GameUtils.scaleForDevice(4);
         GameUtils.drawImage(graphics, this.nameBar, underlineX, underlineY, 0, 0, (underlineWidth >> 1) + 4, this.nameBar.c());
         GameUtils.drawImage(graphics, this.nameBar, underlineX + (underlineWidth >> 1), underlineY, this.nameBar.b() - (underlineWidth >> 1), 0, underlineWidth >> 1, this.nameBar.c());
      }

      // Type 1 entries are drawn with markup, in a colour picked by star; star must be 1 to 7 to
      // index the seven-entry table. Other entries choose their text colour by playerId == 0,
      // unlike the name, which tests <= 0.
      if (entry.type == 1) {
         TextRenderer.setMarkupEnabled(true);
         graphics.a(3872002);
         String text = entry.text;
         int starIndex = entry.star - 1;
         TextRenderer.drawWrapped(graphics, text, messageX, textY,
               (new int[]{8553090, 209879682, 11007037, 4634356, 13270519, 16738583, 16395281})[starIndex]);
      } else {
         TextRenderer.setMarkupEnabled(false);
         graphics.a(sender.playerId == 0 ? 6619276 : 3872002);
         TextRenderer.drawWrappedDefault(graphics, entry.text, messageX, textY);
      }

      TextRenderer.setSpacing(1);
      graphics.b();
   }

   @Override
   public final boolean handleMessage(FishBufferReader reader, byte[] data, int command) {
      // Starts at the 10-entry cap for command 56 and is lowered only when the server sends fewer.
      int itemCount = 10;
      boolean handled;
      // The base screen tries each command first, and only unhandled ones reach the switch. Every
      // case returns true; unknown commands return false.
      if (super.handleMessage(reader, data, command)) {
         handled = true;
      } else {
         switch(command) {
            case 53: {
               GameLoader.busy = false;
               // Command 53 carries a success flag. On failure the following string is shown and
               // nothing is added.
               if (!reader.readBoolean()) {
                  this.pointerHandler.showMessage(reader.readString());
                  handled = true;
                  break;
               }

               // On success the player's own line is appended from lastText. vipLevel and level
               // are stored xored with HeroInfo.xorKey, so xoring again gives the plain numbers.
               ChatEntry entry = new ChatEntry();
               entry.pet = new PlayerCard();
               entry.pet.playerId = this.player.playerId;
               entry.pet.playerName = this.player.playerName;
               entry.pet.vipLevel = this.player.vipLevel ^ HeroInfo.xorKey;
               entry.pet.level = this.player.level ^ HeroInfo.xorKey;
               entry.text = this.lastText;
               if (this.messages.size() >= 50) {
                  this.messages.remove(0);
               }

               this.messages.add(entry);
               this.chatList.refresh();
               this.chatList.scrollToBottom();
               this.lastText = null;
               handled = true;
               break;
            }
            case 54:
               // Fills the profile stored by onMessageClicked, so profile must not be null here.
               this.profile.readSlots(reader);
               this.profile.loadImages();
               this.profileOpen = true;
               handled = true;
               break;
            case 56: {
               // Counts above 10 keep itemCount at 10, and only the first 10 pairs are read. The
               // tab whose type equals the current channel becomes selected; if none matches, the
               // old selectedItem stays.
               int count = reader.readInt();
               if (count <= 10) {
                  itemCount = count;
               }

               this.itemTypes = new int[itemCount];
               this.itemNames = new String[itemCount];

               for(int index = 0; index < itemCount; ++index) {
                  this.itemTypes[index] = reader.readInt();
                  this.itemNames[index] = reader.readString();
                  if (this.itemTypes[index] == this.session2.channel) {
                     this.selectedItem = index;
                  }
               }

               GameLoader.busy = false;
               handled = true;
               break;
            }
            case 57:
               // readList reports whether a list arrived. Only then is the list rebuilt, which
               // also restores chatList after an item tab set it to null.
               if (this.session2.readList(reader)) {
                  this.messages = this.session2.messages;
                  this.initList();
                  this.chatList.refresh();
                  this.chatList.scrollToBottom();
                  GameLoader.busy = false;
               }

               handled = true;
               break;
            case 58:
               if (this.chatList != null) {
                  this.chatList.refresh();
                  this.chatList.scrollToBottom();
               }
               handled = true;
               break;
            case 67: {
               ChatEntry entry = new ChatEntry();
               // For an incoming private message, a leading string is skipped, the text keeps only
               // what follows the first ':' (with no colon it stays whole, since indexOf gives
               // -1), and the sender id comes last. Example: 'Tom:hi' becomes 'hi'.
               reader.readString();
               entry.pet = this.chatPartner;
               entry.text = reader.readString();
               entry.text = entry.text.substring(entry.text.indexOf(":") + 1);
               int senderId = reader.readInt();
               // A message from anyone other than the current partner is passed to
               // ChatManager.saveChat with the sender id instead of being shown.
               if (senderId != this.chatPartner.playerId) {
                  ChatManager.saveChat(entry.text, senderId);
                  handled = true;
                  break;
               }

               if (this.messages.size() >= 50) {
                  this.messages.remove(0);
               }

               this.messages.add(entry);
               this.chatList.refresh();
               this.chatList.scrollToBottom();
               handled = true;
               break;
            }
            case 228:
               GameLoader.busy = false;
               // Command 228 carries a hero card: on success it is read, its images are loaded and
               // the card is shown.
               if (!reader.readBoolean()) {
                  this.pointerHandler.showMessage(reader.readString());
                  handled = true;
                  break;
               }

               this.dialog = new HeroCard();
               this.dialog.readFromStream(reader);
               this.dialog.loadPortraitAndParts();
               this.dialogOpen = true;
               handled = true;
               break;
            default:
               handled = false;
               break;
         }
      }

      return handled;
   }

   @Override
   public final void onEnter() {
      // Loads every image the screen draws, by resource id; it also runs again when the hero card
      // closes.
      this.pointerHandler.loadFrameImages();
      this.frameRenderer.load();
      this.itemSlot = this.resourceManager.loadImage(2970);
      this.inputBox = this.resourceManager.loadImage(2994);
      this.highlightImage = this.resourceManager.loadImage(2000);
      this.sliderImage = this.resourceManager.loadImage(2001);
      this.itemIcon = this.resourceManager.loadImage(3040);
      this.backButton = this.resourceManager.loadImage(2132);
      this.backButtonPressed = this.resourceManager.loadImage(2442);
      this.confirmButton = this.resourceManager.loadImage(2125);
      this.confirmButtonPressed = this.resourceManager.loadImage(2440);
      this.nameBar = this.resourceManager.loadImage(3041);
      this.giftButton = this.resourceManager.loadImage(2128);
   }

   @Override
   public final boolean onDragRegion(int x, int y, int deltaX, int deltaY) {
      boolean handled = false;
      this.pressed = false;
      // Scroll drags reach the list only when the press started on it and no overlay is shown.
      // pressed is cleared so a button's pressed look ends once the finger moves.
      if (!this.profileOpen && !this.dialogOpen && this.pressState == 2) {
         this.chatList.startDrag(deltaX, deltaY);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onResume() {
      // Releases what onEnter loaded and nulls the fields, so render and the press handlers need
      // onEnter to run again before use. An open profile's images are released too, but
      // profileOpen stays set.
      this.pointerHandler.release();
      this.frameRenderer.release();
      // one call for each of itemSlot, inputBox and giftButton
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      this.itemSlot = null;
      this.inputBox = null;
      this.giftButton = null;
      if (this.profileOpen) {
         this.profile.releaseImages();
      }

      // one call for each of the remaining images
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      ResourceDownloader.prepare();
      this.highlightImage = null;
      this.sliderImage = null;
      this.itemIcon = null;
      this.backButton = null;
      this.backButtonPressed = null;
      this.confirmButton = null;
      this.confirmButtonPressed = null;
      this.nameBar = null;
   }

   @Override
   public final void update() {
      // Per-frame step: advances the message box and, when present, the list. chatList is null
      // between an item change and command 57.
      MessageBox.getInstance().advance();
      if (this.chatList != null) {
         this.chatList.update();
      }

   }
}
