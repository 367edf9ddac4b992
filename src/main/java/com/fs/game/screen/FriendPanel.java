/*
 * Shows the player's friend list, one friend's detail card and a nickname search result, and
 * drives them from server replies. The constructor loads images and sends opcode 44 with the
 * player id. handleMessage then collects list pages under opcode 51, sorts them and moves state
 * from 0 to 1. Input works in two steps: onPointerMove records a pending action code in
 * selectedAction and sets pressed, and onPointerDrag runs that action only if the same rectangle
 * is hit again. state picks what render draws and which hit tests apply: 1 is the list, 2 is the
 * selectedPet card over the list, and 3 is the single search result in myPet. onEnter loads
 * images, onResume drops them, and refreshPets reloads avatars.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.PanelRenderer;
import com.fs.game.PetBagPanel;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.PlayerCard;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ListCallback;
import com.fs.game.widget.ListPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class FriendPanel extends BottomBarScreen implements ListCallback
{
    /**
     * True while a HeroCard from a card slot is open. While it is set, render draws only that
     * card, and the next onPointerDrag closes the card instead of handling a tap.
     */
    private boolean busy;
    /**
     * These three are copied from inherited fields when the object is built, so they refer to the
     * same objects the superclass holds.
     */
    private final HeroInfo gameData = player;
    private final PanelRenderer panelBackground = inputManager;
    private final PetBagPanel soundPlayer = pointerHandler;
    private HeroCard animation;
    /**
     * Pending action code: 0 none, 1 bottom bar tab, 2 list row press, 3 back button, 4 card slot,
     * 5 card or row action button, 6 input box, 7 search button.
     */
    private int selectedAction;
    /**
     * In state 2 this holds a card slot index from PlayerCard.findSlotAt, or -1. It is then reused
     * for the pressed button: 0 left, 1 right, 2 middle.
     */
    private int selectedSlot;
    /**
     * The friend whose row was tapped, or myPet. It is cleared when leaving the card with back and
     * after a case 52 reply whose flag is true.
     */
    private PlayerCard selectedPet;
    /**
     * maxFriends, swapCount and maxSwaps are filled from the tail of each list page and shown in
     * the header once state is above 0.
     */
    private int maxFriends;
    private int swapCount;
    private int maxSwaps;
    /**
     * The single player built from the case 156 reply. It is shown as a one-row list in state 3.
     */
    private PlayerCard myPet;
    /**
     * The nickname typed in the input dialog, stored by onMessage and sent by handleSearchTap.
     */
    private String friendName;
    /**
     * Highlight flag for the pressed control. onPointerDrag and onDragRegion clear it.
     */
    private boolean pressed;
    /**
     * The list sub-region under the press, taken from friendList.selectedSub. drawPetCard
     * highlights its first button for 0 and its second for 1.
     */
    private int pressedSlot;
    private j buttonNormal;
    private j buttonPressed;
    private j buttonDisabled;
    /**
     * Count and limit for the first row button; case 217 increments winCount.
     */
    public int winCount;
    private j sendIcon;
    private j fightIcon;
    private j trainIcon;
    private j backButton;
    private j backButtonPressed;
    private j searchButton;
    private j listBackground;
    private j rowBackground;
    private j inputBox;
    private j titleImage14;
    private j levelIcon;
    private ListPanel friendList;
    /**
     * Set by a successful case 156 reply and cleared by the back button in state 3. isReady reads
     * it to pick which list to build.
     */
    private boolean listReady;
    /**
     * rivalCount and rivalTotal are the count and limit for the second row button; case 218
     * increments rivalCount.
     */
    public int rivalWins;
    public int rivalCount;
    public int rivalTotal;
    /**
     * Starts at 0 until the last list page arrives. Only handleMessage, isReady and the state 2
     * back button change it.
     */
    private int state;
    private final int opFriendList;
    private final int opFriendSearch;
    private final int opFriendAction;
    private final int opFriendActionAlt;
    private final int opFriendListResponse;
    private final int opFriendRequestResult;
    private final int opFriendBlockResult;
    private final int opFriendDataResult;
    private final int stateNone;
    private final int stateOne;
    private final int stateTwo;
    private final int stateThree;
    private final int actionNone;
    private final int actionOne;
    private final int actionTwo;
    private final int actionThree;
    private final int actionFour;
    private final int actionFive;
    private final int actionSix;
    private final int actionSeven;
    /**
     * Friend cards in display order: online first, then offline, once the last page has arrived.
     */
    private List friends = new ArrayList();

    public FriendPanel()
    {
        opFriendList = 44;
        opFriendSearch = 124;
        opFriendAction = 179;
        opFriendActionAlt = 180;
        opFriendListResponse = 51;
        opFriendRequestResult = 156;
        opFriendBlockResult = 217;
        opFriendDataResult = 218;
        stateNone = 0;
        stateOne = 1;
        stateTwo = 2;
        stateThree = 3;
        actionNone = 0;
        actionOne = 1;
        actionTwo = 2;
        actionThree = 3;
        actionFour = 4;
        actionFive = 5;
        actionSix = 6;
        actionSeven = 7;
        active = true;
        stage = 2;
        stateId = 105;
        // onEnter runs here so the images exist before the first render.
        onEnter();
        // Requests the friend list. Its pages are read in handleMessage case 51, and until the
        // last one arrives state stays 0, so only the header is drawn.
        PacketWriter packet = new PacketWriter();
        packet.writeInt(44);
        packet.writeInt(gameData.playerId);
        sendPacket(packet, true);
    }

    private void refreshPets()
    {
        // Every friend's avatar is reloaded, and the search result's avatar too when one is
        // showing.
        for (PlayerCard pet : (List<PlayerCard>) friends)
        {
            pet.avatar = spriteLoader.getImage(pet.levelBase);
        }
        if (myPet != null)
        {
            myPet.avatar = spriteLoader.getImage(myPet.levelBase);
        }
        // selectedPet's own images are drawn only in state 2, so they are reloaded only then.
        if (state == 2 && selectedPet != null)
        {
            selectedPet.loadImages();
        }
    }

    private void layoutFriends(List list)
    {
        // Each call builds a fresh ListPanel, so case 51 and isReady replace the earlier list
        // rather than update it.
        friendList = new ListPanel();
        friendList.setListener(this);
        // Rows start 110 scaled units below the message bar and hero panel, under the header drawn
        // by drawFriendPanel, and end at the top of the bottom bar.
        int listTop = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(110);
        friendList.setBounds(GameUtils.scaleForDevice(8), listTop, listBackground.getWidth(), screenHeight - getBottomBarHeight() - listTop);
        // Row pitch is the row background height plus 6 scaled units of gap.
        friendList.setItems(list, listBackground.getHeight() + GameUtils.scaleForDevice(6));
        // Regions are added in this order: first row button, second row button, then the whole
        // row. The offsets 97/54 and 210/54 match the buttons drawn in drawPetCard, and
        // onItemTapped handles listIndex 0, listIndex 1 and any other value differently.
        friendList.addRegion(GameUtils.scaleForDevice(97), GameUtils.scaleForDevice(54), buttonNormal.getWidth(), buttonNormal.getHeight());
        friendList.addRegion(GameUtils.scaleForDevice(210), GameUtils.scaleForDevice(54), buttonNormal.getWidth(), buttonNormal.getHeight());
        friendList.addRegion(0, 0, listBackground.getWidth(), listBackground.getHeight());
        friendList.open();
    }

    /**
     * The boolean parameter shadows the selectedPet field. When it is true the card is drawn
     * without its two buttons, as drawItem does in state 3.
     */
    private void drawPetCard(h graphics, PlayerCard pet, int index, int x, int y, boolean selectedPet)
    {
        graphics.drawImage(listBackground, x, y, 0);
        graphics.drawImage(pet.avatar, GameUtils.scaleForDevice(8) + x, GameUtils.scaleForDevice(8) + y, 0);
        int imageWidth = rowBackground.getWidth();
        int imageHeight = rowBackground.getHeight();
        int rectWidth = GameUtils.scaleForDevice(66);
        // Despite their names, level is the badge plate's x and rectX its y.
        int level = x + GameUtils.scaleForDevice(3);
        int rectX = y + GameUtils.scaleForDevice(66);
        // The plate is drawn from its left and right halves so it can be stretched to the wanted width
        GameUtils.drawRegion(graphics, rowBackground, level, rectX, 0, 0, 4 + (rectWidth >> 1), imageHeight);
        // With rectWidth 66, the left piece copies source columns 0 to 36 (4 + 33 wide), and the
        // right piece copies the plate's last 33 columns to offset 33. The two pieces overlap by 4
        // columns, which hides the seam.
        GameUtils.drawRegion(graphics, rowBackground, level + (rectWidth >> 1), rectX, imageWidth - (rectWidth >> 1), 0, rectWidth >> 1, imageHeight);
        graphics.setColor(16765771);
        // The stored level is shown plus one, so a stored 0 reads Lv.1.
        String str = "Lv." + (pet.level + 1);
        // The shift applies to the difference, so the label is centered. For example, a 40-wide
        // label on a 66-wide plate starts 13 units in.
        TextRenderer.drawText(graphics, str, level + (rectWidth - TextRenderer.measureWidth(graphics, str) >> 1), rectX + GameUtils.scaleForDevice(3));
        int nameWidth = GameUtils.scaleForDevice(218);
        int playerName = x + GameUtils.scaleForDevice(72);
        int statusText = y + GameUtils.scaleForDevice(10);
        // The name plate is stretched the same way to 218 scaled units, 72 units right of the
        // avatar column.
        GameUtils.drawRegion(graphics, rowBackground, playerName, statusText, 0, 0, 4 + (nameWidth >> 1), imageHeight);
        GameUtils.drawRegion(graphics, rowBackground, playerName + (nameWidth >> 1), statusText, imageWidth - (nameWidth >> 1), 0, nameWidth >> 1, imageHeight);
        graphics.setColor(16765771);
        TextRenderer.drawText(graphics, pet.playerName, playerName + GameUtils.scaleForDevice(15), statusText + GameUtils.scaleForDevice(3));
        int statusColor;
        if (pet.online)
        {
            statusColor = '\uff00';
        }
        else
        {
            statusColor = 12890791;
        }
        graphics.setColor(statusColor);
        // The status text is centered in a 70-unit box that starts 140 units into the name plate.
        TextRenderer.drawText(graphics, pet.statusText, playerName + GameUtils.scaleForDevice(140) + (GameUtils.scaleForDevice(70) - TextRenderer.measureWidth(graphics, pet.statusText) >> 1), statusText + GameUtils.scaleForDevice(3));
        int combatPower = x + GameUtils.scaleForDevice(80);
        int loseCount = y + GameUtils.scaleForDevice(35);
        graphics.setColor(0);
        TextRenderer.drawText(graphics, "\u6218\u6597\u529b\uff1a" + pet.power, combatPower, loseCount);

        if (!selectedPet)
        {
            // levelIcon is cut into 7 equal rows, and a row is picked by multiplying its index by
            // the row height.
            int winCountIndex = levelIcon.getWidth();
            int loseCountIndex = levelIcon.getHeight() / 7;
            int buttonX = x + GameUtils.scaleForDevice(97);
            int buttonY = y + GameUtils.scaleForDevice(54);
            // The first button is enabled only while this friend's winCount is 0 and the
            // screen-wide winCount is under rivalWins.
            boolean isEnabled = pet.winCount == 0 && winCount < rivalWins;
            j buttonImage = isEnabled ? (pressed && selectedSlot == index && pressedSlot == 0 ? buttonPressed : buttonNormal) : buttonDisabled;
            // Row 1 is used when the friend's winCount is non-zero (case 217 sets it to 2).
            // Otherwise row 5 is used when winCount has reached rivalWins, else row 0. For
            // example, winCount 3 with rivalWins 3 and a friend at 0 draws the disabled button
            // with row 5.
            int winCountIndex1 = pet.winCount != 0 ? 1 : (winCount >= rivalWins ? 5 : 0);
            graphics.drawImage(buttonImage, buttonX, buttonY, 0);
            GameUtils.drawRegion(graphics, levelIcon, buttonX + (buttonNormal.getWidth() - winCountIndex >> 1), buttonY + GameUtils.scaleForDevice(2), 0, winCountIndex1 * loseCountIndex, winCountIndex, loseCountIndex);
            buttonX = x + GameUtils.scaleForDevice(210);
            // The second button is enabled only when this friend's loseCount is 1 and rivalCount
            // is under rivalTotal.
            isEnabled = pet.loseCount == 1 && rivalCount < rivalTotal;
            buttonImage = isEnabled ? (pressed && selectedSlot == index && pressedSlot == 1 ? buttonPressed : buttonNormal) : buttonDisabled;
            graphics.drawImage(buttonImage, buttonX, buttonY, 0);

            // pet.loseCount indexes this table, so it must be 0, 1 or 2: 0 gives row 6, 1 gives
            // row 2 and 2 gives row 3. Any other value throws ArrayIndexOutOfBoundsException.
            int loseCountIndex1 = new int[]{6, 2, 3}[pet.loseCount];

            // Once rivalCount reaches rivalTotal, every friend whose loseCount is not 2 shows row
            // 6.
            if (pet.loseCount != 2 && rivalCount >= rivalTotal)
            {
                loseCountIndex1 = 6;
            }

            GameUtils.drawRegion(
                graphics,
                levelIcon,
                buttonX + (buttonNormal.getWidth() - winCountIndex >> 1),
                buttonY + GameUtils.scaleForDevice(2),
                0,
                loseCountIndex1 * loseCountIndex,
                winCountIndex,
                loseCountIndex);
        }
    }

    /**
     * Sends opcode 43 with the player's id and the given nickname. It is used by the myPet button
     * in state 2 and by the row button in state 3.
     */
    private void sendFriendRequest(String friendName)
    {
        PacketWriter packet = new PacketWriter();
        packet.writeInt(43);
        packet.writeInt(GameConfig.player.playerId);
        packet.writeString(friendName);
        sendPacket(packet, true);
    }

    private void drawBottomBar2(h graphics)
    {
        // The fill runs from below the hero panel to the bottom bar, and the header's bottom edge
        // (102 scaled units down) is passed along.
        int top = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
        int height = screenHeight - getBottomBarHeight() - top;
        panelBackground.drawBackground(graphics, top, height, top + GameUtils.scaleForDevice(102), true);
    }
    
    /**
     * Press-side hit test for the header: it marks action 6 for the input box or 7 for the search
     * button. handleSearchTap repeats the same rectangles on release, so the two methods must be
     * kept in step.
     */
    private boolean onAddFriendTap(int x, int y)
    {
        int top = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
        int searchBottom = top + GameUtils.scaleForDevice(102);

        int width = GameUtils.scaleForDevice(200);
        // The input box is 200 scaled units wide, centered, and 73 units below the hero panel.
        if (inRect(x, y, screenWidth - width >> 1, top + GameUtils.scaleForDevice(73), width, inputBox.getHeight()))
        {
            selectedAction = 6;
            return true;
        }
        else if (inRect(
                x, y, screenWidth - GameUtils.scaleForDevice(12) - searchButton.getWidth(), searchBottom - searchButton.getHeight(), searchButton.getWidth(), searchButton.getHeight()))
        {
            selectedAction = 7;
            return true;
        }
        return false;
    }

    private void drawFriendPanel(h graphics)
    {
        int top = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
        // Despite their names, width is the panel's vertical extent and height is the header's
        // bottom edge; drawFrame receives them in that order.
        int width = screenHeight - getBottomBarHeight() - top;
        int height = top + GameUtils.scaleForDevice(102);
        panelBackground.drawFrame(graphics, top, width, height);

        int listY = top + GameUtils.scaleForDevice(8);
        graphics.drawImage(titleImage14, screenWidth >> 1, listY, 17);

        int tabW = fightIcon.getWidth();
        // fightIcon is cut into 13 equal rows, and row 4 is drawn over the title.
        int tabH = fightIcon.getHeight() / 13;
        GameUtils.drawRegion(
                graphics,
                fightIcon,
                screenWidth - (tabW >> 1) >> 1,
                listY - GameUtils.scaleForDevice(4),
                0,
                tabH * 4,
                tabW,
                tabH);
        int panelW = inputBox.getWidth();
        int panelX = screenWidth - panelW >> 1;
        int panelY = top + GameUtils.scaleForDevice(44);

        graphics.drawImage(inputBox, panelX, panelY, 0);
        graphics.setColor(15768394);
        int infoY = panelY + GameUtils.scaleForDevice(4);
        int left = panelX + GameUtils.scaleForDevice(5);
        // The counts appear only once state is above 0, because maxFriends and the swap figures
        // come from the list reply.
        String swapText = state > 0 ? ("\u597d\u53cb\u6570\u91cf\uff1a" + friends.size() + "/" + maxFriends) : "\u597d\u53cb\u6570\u91cf\uff1a";
        TextRenderer.drawText(graphics, swapText, left, infoY);
        int swapX = GameUtils.scaleForDevice(182);
        String swapCountText = state > 0 ? ("\u5207\u78cb\u6b21\u6570\uff1a" + swapCount + "/" + maxSwaps) : "\u5207\u78cb\u6b21\u6570\uff1a";
        TextRenderer.drawText(graphics, swapCountText, swapX, infoY);
        int inputW = GameUtils.scaleForDevice(200);
        int inputX = screenWidth - inputW >> 1;
        int inputY = top + GameUtils.scaleForDevice(73);
        // The input box image is stretched to 200 units from two 104-wide pieces. The right piece
        // is drawn at inputX + 96 from the image's last 104 columns, so the pieces overlap by 8.
        int inputHalf = (inputW >> 1) + 4;
        int inputH = inputBox.getHeight();
        GameUtils.drawRegion(graphics, inputBox, inputX, inputY, 0, 0, inputHalf, inputH);
        GameUtils.drawRegion(
                graphics,
                inputBox,
                inputX + inputW - inputHalf,
                inputY,
                inputBox.getWidth() - inputHalf,
                0,
                inputHalf,
                inputH);
        // A null or empty friendName shows the placeholder hint instead.
        String inputHint = friendName != null && friendName.length() != 0 ? friendName : "\u70b9\u51fb\u8f93\u5165\u597d\u53cb\u6635\u79f0";
        graphics.setColor(15854459);
        TextRenderer.drawText(graphics, inputHint, inputX + GameUtils.scaleForDevice(25), inputY + GameUtils.scaleForDevice(4));
        int searchX = screenWidth - GameUtils.scaleForDevice(12);
        // The hit tests in onAddFriendTap and handleSearchTap treat (searchX, height) as this
        // button's bottom-right corner.
        graphics.drawImage(searchButton, searchX, height, 40);
    }

    private void drawFriendList(h graphics)
    {
        // An empty list draws a placeholder box 160 units wide, centered, at y 230, with a
        // centered message instead of rows.
        if (friendList.isEmpty())
        {
            int backW = inputBox.getWidth();
            int backH = inputBox.getHeight();
            int emptyW = GameUtils.scaleForDevice(160);
            int x = screenWidth - emptyW >> 1;
            int y = GameUtils.scaleForDevice(230);
            GameUtils.drawRegion(graphics, inputBox, x, y, 0, 0, 4 + (emptyW >> 1), backH);
            GameUtils.drawRegion(graphics, inputBox, x + (emptyW >> 1), y, backW - (emptyW >> 1), 0, emptyW >> 1, backH);
            graphics.setColor(16772271);
            TextRenderer.drawText(graphics, "\u76ee\u524d\u6ca1\u6709\u597d\u53cb", screenWidth - TextRenderer.measureWidth(graphics, "\u76ee\u524d\u6ca1\u6709\u597d\u53cb") >> 1, y + GameUtils.scaleForDevice(4));
        }
        else
        {
            friendList.draw(graphics);
        }
    }

    /**
     * Release-side partner of onAddFriendTap. Each branch acts only when the pending action
     * matches, so a press on the input box that is released over the search button does nothing.
     */
    private boolean handleSearchTap(int x, int y)
    {
        int top = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
        int searchBottom = top + GameUtils.scaleForDevice(102);

        int inputWidth = GameUtils.scaleForDevice(200);
        int inputX = screenWidth - inputWidth >> 1;
        int inputY = top + GameUtils.scaleForDevice(73);
        if (selectedAction == 6 && inRect(x, y, inputX, inputY, inputWidth, inputBox.getHeight()))
        {
            // Opens the input dialog seeded with the current name. onMessage stores the text it
            // receives in friendName.
            GameConfig.screen.showInputDialog(friendName, 5, GameConfig.flagNone);
            return true;
        }
        else
        {
            int searchX = screenWidth - GameUtils.scaleForDevice(12) - searchButton.getWidth();
            int searchY = searchBottom - searchButton.getHeight();
            if (selectedAction == 7 && inRect(x, y, searchX, searchY, searchButton.getWidth(), searchButton.getHeight()))
            {
                // A null or empty name is not sent; a toast is shown instead.
                if (friendName != null && friendName.length() != 0)
                {
                    PacketWriter packet = new PacketWriter();
                    // Search request: opcode 124 with the player's id and the nickname. Case 156
                    // is where handleMessage builds myPet.
                    packet.writeInt(124);
                    packet.writeInt(GameConfig.player.playerId);
                    packet.writeString(friendName);
                    sendPacket(packet, true);
                }
                else
                {
                    soundPlayer.showToast("\u67e5\u627e\u597d\u53cb\uff0c\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                }

                // It returns true even after the toast, so the caller in state 3 skips its own
                // checks.
                return true;
            }
            return false;
        }
    }

    /**
     * Press step of the two-step input. Nothing happens while busy, and controls are looked up
     * only while the list is neither pressed nor scrolling.
     */
    @Override
    public final void onPointerMove(int x, int y)
    {
        if (!busy)
        {
            selectedAction = 0;
            if (friendList == null || !friendList.pressed && !friendList.scrolling)
            {
                // Any positive slot, or slot 0 outside state 2, is a bottom bar tap (action 1).
                // Other results fall through to the state's own hit tests.
                selectedIndex = hitSlot(x, y);
                if (selectedIndex > 0 || selectedIndex == 0 && state != 2)
                {
                    selectedAction = 1;
                    canvasRenderer.repaint();
                }
                else
                {
                    switch (state)
                    {
                    case 1:
                        // Header controls are tested before the list, so a press there never
                        // reaches friendList.
                        if (!onAddFriendTap(x, y) && friendList.onPointerPressed(x, y))
                        {
                            selectedAction = 2;
                            pressed = true;
                            pressedSlot = friendList.selectedSub;
                        }
                        break;

                    case 2:
                        // slotTop sits 340 scaled units above the bottom bar; render and
                        // onPointerDrag compute the same value.
                        int slotTop = screenHeight - getBottomBarHeight() - GameUtils.scaleForDevice(340);
                        if (inRect(x, y, 0, slotTop - backButton.getHeight() - GameUtils.scaleForDevice(5), backButton.getWidth(), backButton.getHeight()))
                        {
                            selectedAction = 3;
                        }
                        else
                        {
                            selectedSlot = PlayerCard.findSlotAt(x, y, slotTop);
                            if (selectedSlot != -1)
                            {
                                selectedAction = 4;
                            }
                            else
                            {
                                // The button row is 280 units below slotTop. From here
                                // selectedSlot is overwritten with the button index.
                                slotTop += GameUtils.scaleForDevice(280);
                                int leftX = GameUtils.scaleForDevice(15);
                                int centerX = screenWidth - leftX - buttonNormal.getWidth();
                                int middleX = screenWidth - buttonNormal.getWidth() >> 1;
                                int buttonWidth = buttonNormal.getWidth();
                                int buttonHeight = buttonNormal.getHeight();
                                // The myPet card has only the centered button, so selectedSlot is
                                // left as it is.
                                if (selectedPet == myPet)
                                {
                                    if (inRect(x, y, middleX, slotTop, buttonWidth, buttonHeight))
                                    {
                                        selectedAction = 5;
                                    }
                                }
                                else if (inRect(x, y, leftX, slotTop, buttonWidth, buttonHeight))
                                {
                                    selectedAction = 5;
                                    selectedSlot = 0;
                                }
                                else if (inRect(x, y, centerX, slotTop, buttonWidth, buttonHeight))
                                {
                                    selectedAction = 5;
                                    selectedSlot = 1;
                                }
                                else if (inRect(x, y, middleX, slotTop, buttonWidth, buttonHeight))
                                {
                                    selectedAction = 5;
                                    selectedSlot = 2;
                                }
                            }
                        }
                        break;

                    case 3:
                        // In state 3 there is a single row, 110 units below the hero panel and one
                        // listBackground tall.
                        int top = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
                        top += GameUtils.scaleForDevice(110);
                        if (y < top || y > top + listBackground.getHeight())
                        {
                            int backX = GameUtils.scaleForDevice(8);
                            int backY = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
                            backY += GameUtils.scaleForDevice(8);

                            if (inRect(x, y, backX, backY, backButton.getWidth(), backButton.getHeight()))
                            {
                                selectedAction = 3;
                            }
                            else
                            {
                                // Outside the row, and not on the back button, the press is tested
                                // against the header controls.
                                onAddFriendTap(x, y);
                            }
                        }
                        else
                        {
                            // The button is tested at x = 210 scaled units without the list's
                            // 8-unit inset. Any other point in the row is action 2, which opens
                            // myPet on release.
                            int trainbuttonX = GameUtils.scaleForDevice(210);
                            int trainbuttonY = top + GameUtils.scaleForDevice(54);
                            int trainbuttonWidth = buttonNormal.getWidth();
                            int trainbuttonHeight = buttonNormal.getHeight();

                            if (inRect(x, y, trainbuttonX, trainbuttonY, trainbuttonWidth, trainbuttonHeight))
                            {
                                selectedAction = 5;
                            }
                            else
                            {
                                selectedAction = 2;
                            }
                        }
                    }

                    // pressed is set only when some action was recorded, and the repaint shows the
                    // highlight.
                    if (selectedAction != 0)
                    {
                        pressed = true;
                        canvasRenderer.repaint();
                    }
                }
            }
        }
    }

    /**
     * Release step: it clears pressed, then acts only if (startX, startY) still hits the control
     * that onPointerMove recorded.
     */
    @Override
    public final void onPointerDrag(int startX, int startY, int currentX, int currentY)
    {
        pressed = false;
        // While a slot card is open, any call closes it, drops the reference, and reloads images
        // and avatars through onEnter and refreshPets.
        if (busy)
        {
            animation.close();
            animation = null;
            busy = false;
            onEnter();
            refreshPets();
        }
        else if (selectedAction != 0)
        {
            if (selectedAction == 1)
            {
                // A tab opens only if the same bottom bar slot is hit on both steps.
                if (hitSlot(startX, startY) == selectedIndex)
                {
                    openTab(selectedIndex);
                }
            }
            else
            {
                switch (state)
                {
                case 1:
                    if (selectedAction == 2)
                    {
                        // The list handles the release; onItemTapped is the listener set in
                        // layoutFriends.
                        friendList.onDragRegion(startX, startY, currentX, currentY);
                    }
                    else
                    {
                        handleSearchTap(startX, startY);
                    }
                    break;

                case 2:
                    int slotTop = screenHeight - getBottomBarHeight() - GameUtils.scaleForDevice(340);
                    int backY = slotTop - backButton.getHeight() - GameUtils.scaleForDevice(5);
                    int backWidth = backButton.getWidth();
                    int backHeight = backButton.getHeight();
                    // Back from the card returns to state 3 when the card was myPet, otherwise to
                    // state 1.
                    if (selectedAction == 3)
                    {
                        if (inRect(startX, startY, 0, backY, backWidth, backHeight))
                        {
                            if (selectedPet == myPet)
                            {
                                state = 3;
                            }
                            else
                            {
                                state = 1;
                            }

                            // The images are released and the slots reset to an empty seven-entry
                            // array before the reference is cleared, because afterwards the card
                            // cannot be reached.
                            selectedPet.releaseImages();
                            selectedPet.slots = new HeroCard[7];
                            selectedPet = null;
                        }
                    }
                    else if (selectedAction == 4)
                    {
                        if (PlayerCard.findSlotAt(startX, startY, slotTop) == selectedSlot)
                        {
                            // An empty slot does nothing. A non-null card is opened, and busy then
                            // takes over render and input.
                            animation = selectedPet.slots[selectedSlot];
                            if (animation != null)
                            {
                                animation.open();
                                busy = true;
                            }
                        }
                    }
                    else if (selectedAction == 5)
                    {
                        int sideX = GameUtils.scaleForDevice(15);
                        int buttonY = slotTop + GameUtils.scaleForDevice(280);
                        int buttonWidth = buttonNormal.getWidth();
                        int buttonHeight = buttonNormal.getHeight();
                        int centerX = screenWidth - buttonWidth >> 1;
                        if (selectedPet == myPet)
                        {
                            if (inRect(startX, startY, centerX, buttonY, buttonWidth, buttonHeight))
                            {
                                // The myPet card's single button sends a friend request with that
                                // player's nickname.
                                sendFriendRequest(myPet.playerName);
                            }
                        }
                        else if (selectedSlot == 2)
                        {
                            if (inRect(startX, startY, centerX, buttonY, buttonWidth, buttonHeight))
                            {
                                // The middle button checks capacity first and shows a message
                                // instead of calling sendSelect when gameData is over capacity.
                                if (gameData.isOverCapacity())
                                {
                                    soundPlayer.showMessage("\u5ba0\u7269\u6218\u529b\u8d85\u8fc7\u4e0a\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u5207\u78cb\uff0c\u8bf7\u91cd\u65b0\u914d\u7f6e\u4e0a\u9635\u5ba0\u7269");
                                }
                                else
                                {
                                    selectedPet.sendSelect(this, true);
                                }
                            }
                        }
                        else if (inRect(startX, startY, selectedSlot == 1 ? screenWidth - sideX - buttonWidth : sideX, buttonY, buttonWidth, buttonHeight))
                        {
                            if (selectedSlot == 1)
                            {
                                // The right button asks for confirmation, and onResult calls
                                // sendRemove only if the player confirms.
                                soundPlayer.showConfirm("\u662f\u5426\u786e\u8ba4\u4e0e{" + selectedPet.playerName + "}\u7edd\u4ea4\uff1f");
                            }
                            else if (!selectedPet.online)
                            {
                                soundPlayer.showToast("\u5bf9\u65b9\u4e0d\u5728\u7ebf\uff0c\u4e0d\u80fd\u63a5\u6536\u597d\u53cb\u6d88\u606f");
                            }
                            else
                            {
                                // The left button shows a toast for an offline friend. For an
                                // online friend it clears flagged, then pushes a ChatScreen.
                                selectedPet.flagged = false;
                                GameLoader.pushScreen(new ChatScreen(true, selectedPet));
                            }
                        }
                    }
                    break;

                case 3:
                    // The header search controls get the release first.
                    if (!handleSearchTap(startX, startY))
                    {
                        if (selectedAction == 3)
                        {
                            int backX = GameUtils.scaleForDevice(8);
                            int backTop = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight() + GameUtils.scaleForDevice(8);
                            if (inRect(startX, startY, backX, backTop, backButton.getWidth(), backButton.getHeight()))
                            {
                                // Closing the list with listReady false makes isReady rebuild the
                                // full friend list in state 1.
                                friendList.close();
                                listReady = false;
                            }
                        }
                        else
                        {
                            int listTop = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
                            listTop += GameUtils.scaleForDevice(110);
                            if (startY >= listTop && startY <= listTop + listBackground.getHeight())
                            {
                                if (selectedAction == 2)
                                {
                                    // myPet becomes selectedPet, so when case 54 fills the card,
                                    // it gets the single centered button and back leads to state
                                    // 3.
                                    selectedPet = myPet;
                                    selectedPet.sendLeave();
                                }
                                else if (selectedAction == 5)
                                {
                                    int trainX = GameUtils.scaleForDevice(210);
                                    int trainY = listTop + GameUtils.scaleForDevice(54);
                                    if (inRect(startX, startY, trainX, trainY, buttonNormal.getWidth(), buttonNormal.getHeight()))
                                    {
                                        sendFriendRequest(myPet.playerName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemTapped(PlayerCard friend, int selectedIndex, int listIndex)
    {
        // selectedPet is set first because handleMessage cases 52, 54, 217 and 218 read or update
        // it.
        selectedPet = friend;
        PacketWriter packet;
        if (listIndex == 0)
        {
            packet = new PacketWriter();
            // listIndex 0 sends opcode 179 and listIndex 1 sends 180, each with the player's id
            // and the friend's id.
            packet.writeInt(179);
            packet.writeInt(GameConfig.player.playerId);
            packet.writeInt(selectedPet.playerId);
            sendPacket(packet, true);
        }
        else if (listIndex == 1)
        {
            packet = new PacketWriter();
            packet.writeInt(180);
            packet.writeInt(GameConfig.player.playerId);
            packet.writeInt(selectedPet.playerId);
            sendPacket(packet, true);
        }
        else
        {
            // Any other listIndex calls sendLeave on the friend.
            selectedPet.sendLeave();
        }
    }

    @Override
    public final void onMessage(String message)
    {
        // The text is stored as given. drawFriendPanel and handleSearchTap treat null and empty
        // alike, as no name.
        friendName = message;
    }

    @Override
    public final void render(h graphics)
    {
        // While a slot card is open, only that card is drawn.
        if (busy)
        {
            animation.draw(graphics);
        }
        else
        {
            GameUtils.fillScreen(graphics, 13346142);
            MessageBox.getInstance().drawMessage(graphics);
            gameData.draw(graphics);
            switch (state)
            {
            case 0:
                drawBottomBar2(graphics);
                drawFriendPanel(graphics);
                break;

            case 1:
                drawBottomBar2(graphics);
                drawFriendList(graphics);
                drawFriendPanel(graphics);
                break;

            case 2:
                drawBottomBar2(graphics);
                drawFriendList(graphics);
                drawFriendPanel(graphics);
                // The rectangle used below spans the full width, from the message bar's bottom to
                // the bottom bar's top.
                int overlayTop = MessageBox.bgImage.getHeight();
                int overlayHeight = screenHeight - getBottomBarHeight() - overlayTop;
                graphics.a(GameConfig.checksumKey, 0, overlayTop, screenWidth, overlayHeight);
                int slotTop = screenHeight - getBottomBarHeight() - GameUtils.scaleForDevice(340);
                selectedPet.draw(graphics, slotTop);
                j backImage;
                // The back button shows its pressed image only while action 3 is pending.
                if (pressed && selectedAction == 3)
                {
                    backImage = backButtonPressed;
                }
                else
                {
                    backImage = backButton;
                }

                graphics.drawImage(backImage, GameUtils.scaleForDevice(8), slotTop - backButton.getHeight() - GameUtils.scaleForDevice(5), 0);
                int buttonY = slotTop + GameUtils.scaleForDevice(280);
                // The myPet card draws one centered button with row 0 of sendIcon's 25 rows.
                if (selectedPet == myPet)
                {
                    int centerX = screenWidth - buttonNormal.getWidth() >> 1;
                    int iconWidth = sendIcon.getWidth();
                    int iconHeight = sendIcon.getHeight() / 25;
                    graphics.drawImage(pressed && selectedAction == 5 ? buttonPressed : buttonNormal, centerX, buttonY, 0);
                    GameUtils.drawRegion(graphics, sendIcon, centerX + (buttonNormal.getWidth() - iconWidth >> 1), buttonY + GameUtils.scaleForDevice(2), 0, 0, iconWidth, iconHeight);
                }
                else
                {
                    // A friend's card has three buttons: the left and right use fightIcon rows 0
                    // and 1 of 13, and the middle uses trainIcon row 12.
                    int sideX = GameUtils.scaleForDevice(15);
                    int iconWidth = fightIcon.getWidth();
                    int iconHeight = fightIcon.getHeight() / 13;
                    boolean isSelected = pressed && selectedAction == 5;

                    graphics.drawImage(isSelected && selectedSlot == 0 ? buttonPressed : buttonNormal, sideX, buttonY, 0);
                    GameUtils.drawRegion(graphics, fightIcon, sideX + GameUtils.scaleForDevice(18), buttonY + GameUtils.scaleForDevice(2), 0, 0, iconWidth, iconHeight);
                    int rightX = screenWidth - sideX - buttonNormal.getWidth();
                    graphics.drawImage(isSelected && selectedSlot == 1 ? buttonPressed : buttonNormal, rightX, buttonY, 0);
                    GameUtils.drawRegion(graphics, fightIcon, rightX + GameUtils.scaleForDevice(18), buttonY + GameUtils.scaleForDevice(2), 0, iconHeight, iconWidth, iconHeight);
                    int trainWidth = trainIcon.getWidth();
                    int trainHeight = trainIcon.getHeight() / 13;
                    // Anchor 17 at screenWidth >> 1 lines up with the hit rectangle that
                    // onPointerMove places at (screenWidth - width) >> 1.
                    graphics.drawImage(isSelected && selectedSlot == 2 ? buttonPressed : buttonNormal, screenWidth >> 1, buttonY, 17);
                    GameUtils.drawRegion(graphics, trainIcon, screenWidth - trainWidth >> 1, buttonY + GameUtils.scaleForDevice(2), 0, trainHeight * 12, trainWidth, trainHeight);
                }
                break;

            case 3:
                drawBottomBar2(graphics);
                // The list holds only myPet here, so the empty placeholder in drawFriendList is
                // not needed.
                friendList.draw(graphics);
                drawFriendPanel(graphics);
                j backButtonImage;
                if (pressed && selectedAction == 3)
                {
                    backButtonImage = backButtonPressed;
                }
                else
                {
                    backButtonImage = backButton;
                }
                int backY = MessageBox.bgImage.getHeight() + HeroInfo.getPanelHeight();
                backY += GameUtils.scaleForDevice(8);
                graphics.drawImage(backButtonImage, GameUtils.scaleForDevice(8), backY, 0);
            }

            // The bottom bar is drawn last, so it stays on top of every state.
            drawBottomBar(graphics);
        }
    }

    @Override
    public final void drawItem(h graphics, PlayerCard friend, int selectedIndex, int x, int y)
    {
        // States 1 and 2 draw full cards with both buttons. State 3 draws the card without them
        // plus one send button at 210/54. State 0 draws nothing.
        if (state != 1 && state != 2)
        {
            if (state == 3)
            {
                drawPetCard(graphics, friend, 0, x, y, true);
                int trainButtonX = x + GameUtils.scaleForDevice(210);
                int trainButtonY = y + GameUtils.scaleForDevice(54);
                // The highlight depends only on action 5, since state 3 has a single row.
                boolean trainButtonPressed = pressed && selectedAction == 5;
                j buttonImage = trainButtonPressed ? buttonPressed : buttonNormal;
                graphics.drawImage(buttonImage, trainButtonX, trainButtonY, 0);
                int buttonW = sendIcon.getWidth();
                int buttonH = sendIcon.getHeight() / 25;
                GameUtils.drawRegion(
                        graphics, sendIcon, trainButtonX + (buttonNormal.getWidth() - buttonW >> 1), trainButtonY + GameUtils.scaleForDevice(2), 0, 0, buttonW, buttonH);
            }
        }
        else
        {
            drawPetCard(graphics, friend, selectedIndex, x, y, false);
        }
    }

    @Override
    public final void onResult(boolean confirmed)
    {
        // Called after the confirmation shown for the right button in state 2; a refusal does
        // nothing.
        if (confirmed)
        {
            selectedPet.sendRemove();
        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] extraData, int opcode)
    {
        // The superclass sees each message first. The return value is true for the opcodes handled
        // here and false for any other.
        if (super.handleMessage(reader, extraData, opcode))
        {
            return true;
        }

        switch (opcode)
        {
        case 51:
            // totalCount is the size of the whole list, and pageCount is the number of entries in
            // this message.
            int totalCount = reader.readInt();
            int pageCount = reader.readInt();
            for (int i = 0; i < pageCount; i++)
            {
                PlayerCard newPet = new PlayerCard();
                newPet.readDetail(reader, false);
                // The flag follows each entry's details, so the read order must match the packet.
                newPet.flagged = reader.readBoolean();
                newPet.avatar = spriteLoader.getImage(newPet.levelBase);
                friends.add(newPet);
            }

            // These tail values are read after every page, so the last page's values are the ones
            // kept.
            swapCount = reader.readInt();
            maxSwaps = reader.readInt();
            maxFriends = reader.readInt();
            winCount = reader.readInt();
            rivalWins = reader.readInt();
            rivalCount = reader.readInt();
            rivalTotal = reader.readInt();

            // Wait until every page of the list has arrived
            if (friends.size() >= totalCount)
            {
                totalCount = friends.size();
                if (!friends.isEmpty())
                {
                    // Online friends first, each group sorted on its own
                    PlayerCard[] onlineFriends = new PlayerCard[totalCount];
                    PlayerCard[] offlineFriends = new PlayerCard[totalCount];
                    int onlineCount = 0;
                    int offlineCount = 0;
                    for (int index = 0; index < totalCount; ++index)
                    {
                        PlayerCard tmpPet = (PlayerCard)friends.get(index);
                        tmpPet.updateSortKey();

                        if (tmpPet.online)
                        {
                            onlineFriends[onlineCount++] = tmpPet;
                        }
                        else
                        {
                            offlineFriends[offlineCount++] = tmpPet;
                        }
                    }

                    friends.clear();
                    // Only the filled prefix of each array is sorted, which skips the null tail.
                    // Arrays.sort needs PlayerCard to be Comparable and uses the key set by
                    // updateSortKey. For example, 5 friends with 3 online give 3 sorted online
                    // cards followed by 2 sorted offline ones.
                    Arrays.sort(onlineFriends, 0, onlineCount);
                    Arrays.sort(offlineFriends, 0, offlineCount);
                    for (int index = 0; index < onlineCount; ++index)
                    {
                        friends.add(onlineFriends[index]);
                    }

                    for (int index = 0; index < offlineCount; ++index)
                    {
                        friends.add(offlineFriends[index]);
                    }
                }
                // GameLoader.busy is cleared only after the last page. With totalCount 0 and no
                // entries, this still runs and shows an empty list.
                GameLoader.busy = false;
                state = 1;
                layoutFriends(friends);
            }
            return true;

        case 52:
            // The message is shown either way. Only a true flag removes selectedPet and reloads
            // the list in state 1.
            boolean hasMore = reader.readBoolean();
            soundPlayer.showMessage(reader.readString());
            GameLoader.busy = false;
            if (hasMore)
            {
                selectedPet.releaseImages();
                friends.remove(selectedPet);
                selectedPet = null;
                friendList.reloadItems();
                state = 1;
            }

            return true;

        case 54:
            // selectedPet must already be set. Its slots are read and its images loaded before
            // state 2 makes render draw the card.
            selectedPet.readSlots(reader);
            selectedPet.loadImages();
            state = 2;
            return true;

        case 60:
            // On false, the message is shown and GameLoader.busy is cleared. On true, swapCount
            // goes up, and a BattleResultScreen reads the rest of the message without this case
            // clearing busy.
            boolean readyToPlay = reader.readBoolean();
            if (!readyToPlay)
            {
                soundPlayer.showMessage(reader.readString());
                GameLoader.busy = false;
            }
            else
            {
                swapCount++;
                GameConfig.soundManager = new BattleResultScreen(5);
                GameConfig.soundManager.readData(reader);
            }

            return true;

        case 156:
            boolean success = reader.readBoolean();
            GameLoader.busy = false;
            if (!success)
            {
                soundPlayer.showMessage(reader.readString());
            }
            else
            {
                // The result is built with readDetail(reader, true), and closing the list with
                // listReady set makes isReady show it as a one-row list in state 3.
                myPet = new PlayerCard();
                myPet.readDetail(reader, true);
                myPet.avatar = spriteLoader.getImage(myPet.levelBase);
                listReady = true;
                friendList.close();
            }

            return true;

        case 217:
            GameLoader.busy = false;
            success = reader.readBoolean();
            soundPlayer.showMessage(reader.readString());
            if (success)
            {
                // A winCount of 2 makes drawPetCard disable the first button and use row 1.
                selectedPet.winCount = 2;
                winCount++;
            }

            return true;

        case 218:
            GameLoader.busy = false;
            success = reader.readBoolean();
            soundPlayer.showMessage(reader.readString());
            if (success)
            {
                // A loseCount of 2 makes drawPetCard disable the second button and use row 3.
                selectedPet.loseCount = 2;
                rivalCount++;
                // These values are kept XOR-masked in memory
                gameData.expCurrent = HeroInfo.xorKey ^ reader.readInt();
                gameData.statusA = HeroInfo.xorKey ^ reader.readInt();
                gameData.statusB = HeroInfo.xorKey ^ reader.readInt();
                gameData.sortKey = HeroInfo.xorKey ^ reader.readInt();
                gameData.mpCurrent = HeroInfo.xorKey ^ reader.readInt();
                // An optional item follows the five values, and is added to ItemManager only when
                // the flag is true.
                if (reader.readBoolean())
                {
                    GoodsItem goodsItem = new GoodsItem();
                    goodsItem.read(reader);
                    ItemManager.getInstance().add(goodsItem);
                }
            }

            return true;

        default:
            return false;
        }
    }

    @Override
    public final boolean isReady()
    {
        // Called after a list transition. listReady chooses between the single search result
        // (state 3) and the full friend list (state 1). Going back releases and clears myPet;
        // refreshPets always reloads every friend's avatar.
        if (listReady)
        {
            // A one-entry list reuses the same ListPanel layout; because state becomes 3, drawItem
            // draws the row in its single-button form.
            List list = new ArrayList();
            list.add(myPet);
            layoutFriends(list);
            state = 3;
        }
        else
        {
            ResourceDownloader.prepare();
            myPet = null;
            layoutFriends(friends);
            state = 1;
        }
        return true;
    }

    @Override
    public final void onEnter()
    {
        // Loads every image reference that onResume sets to null. It must run again before render
        // after onResume.
        panelBackground.load();
        listBackground = spriteLoader.getImage(2091);
        rowBackground = spriteLoader.getImage(2999);
        inputBox = spriteLoader.getImage(2994);
        titleImage14 = spriteLoader.getImage(2964);
        buttonNormal = spriteLoader.getImage(2125);
        buttonPressed = spriteLoader.getImage(2440);
        buttonDisabled = spriteLoader.getImage(2129);
        sendIcon = spriteLoader.getImage(2001);
        fightIcon = spriteLoader.getImage(2006);
        trainIcon = spriteLoader.getImage(2009);
        backButton = spriteLoader.getImage(2132);
        backButtonPressed = spriteLoader.getImage(2442);
        searchButton = spriteLoader.getImage(2182);
        levelIcon = spriteLoader.getImage(2012);
    }

    @Override
    public final boolean onDragRegion(int startX, int startY, int currentX, int currentY)
    {
        // Only a row press in state 1 becomes a list drag. pressed is cleared so the button
        // highlight drops, and any other case returns false.
        if (state == 1 && selectedAction == 2)
        {
            friendList.startDrag(currentX, currentY);
            pressed = false;
            return true;
        }
        return false;
    }

    @Override
    public final void onResume()
    {
        // Drops the panel and image references, along with each friend's avatar and, in state 3,
        // myPet's. In state 2, selectedPet's images are released too. Each reference set to null
        // is paired with one ResourceDownloader.prepare call.
        panelBackground.release();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        ResourceDownloader.prepare();
        listBackground = null;
        rowBackground = null;
        inputBox = null;
        titleImage14 = null;
        switch (state)
        {
        case 2:
            selectedPet.releaseImages();
            break;

        case 3:
            if (myPet != null)
            {
                ResourceDownloader.prepare();
                myPet.avatar = null;
            }
            break;

        default:
            break;
        }

        for (PlayerCard pet : (List<PlayerCard>) friends)
        {
            ResourceDownloader.prepare();
            pet.avatar = null;
        }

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
        buttonNormal = null;
        buttonPressed = null;
        buttonDisabled = null;
        sendIcon = null;
        fightIcon = null;
        trainIcon = null;
        backButton = null;
        backButtonPressed = null;
        searchButton = null;
        levelIcon = null;
    }

    @Override
    public final void update()
    {
        MessageBox.getInstance().advance();
        // friendList exists only in states 1 and 3, so it is updated only then.
        if (state == 1 || state == 3)
        {
            friendList.update();
        }
    }

    /**
     * Restores the avatars that onResume set to null.
     */
    @Override
    public final void onStop()
    {
        // In state 2, refreshPets also reloads selectedPet's images.
        refreshPets();
    }
}
