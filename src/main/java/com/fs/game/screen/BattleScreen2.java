/*
 * Shows a room screen that has two header rows of values and buttons, a scrollable list of other
 * players' cards, and an in-room view that plays a timed card reveal. A header button press checks
 * the player's capacity and sends a create or join request; the reply (msgRoomList for one card,
 * or several msgChunk packets) fills cardSlots and resetState switches to the room view. update
 * counts ticks while in the room, and render chooses which banners, grids and panels to draw from
 * ticks >> 1. The flags inDetail, armed, scrollingOut and inRoom pick the branch taken by each
 * render and input method; onPointerMove records a pendingAction and onPointerDrag carries it out
 * at the end position. Guide steps held in playerState add extra overlays in renderOverlay and
 * extra tap handling in onTapDown and onTapUp.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.SpriteEffect;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemListManager;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.PlayerCard;
import com.fs.game.RankItem;
import com.fs.game.RichText;
import com.fs.game.SoundManager;
import com.fs.game.StageManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.SlidingPane;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * 卡牌房间界面：上方为两组数值与按钮区，下方为玩家获得记录列表，进入房间后播放卡牌展示动画。
 */
public final class BattleScreen2 extends BottomBarScreen implements PaneCallback {

    // -- 网络消息编号 --

    private static final int cmdCreateRoom = 107;
    /**
     * cmdReady, cmdLeave, cmdCancel, cmdCreateRoom and cmdJoinRoom are written as the first int of
     * outgoing packets, followed by the player id. cmdStatus and the msg values are matched
     * against the type passed to handleMessage.
     */
    private static final int cmdReady = 32;
    private static final int cmdLeave = 122;
    private static final int cmdJoinRoom = 144;
    private static final int cmdCancel = 143;
    private static final int cmdStatus = 134;
    private static final int msgRoomList = 39;
    private static final int msgFriendList = 155;
    private static final int msgStartGame = 177;
    private static final int msgChunk = 176;

    private static final int actionBack = 0;
    private static final int actionJoinPlain = 1;
    private static final int actionJoinTeam = 2;
    private static final int actionCreatePlain = 3;
    private static final int actionCreateTeam = 4;
    private static final int actionAddFriend = 5;

    private static final int noIndex = -1;
    private static final int valueZero = 0;
    private static final int valueOne = 1;
    private static final int valueTwo = 2;
    private static final int valueThree = 3;
    private static final int valueFour = 4;
    private static final int valueFive = 5;
    private static final int valueSeven = 7;
    private static final int valueNine = 9;
    private static final int valueSix = 6;
    private static final int valueEight = 8;
    private static final int valueTen = 10;
    private static final int sideZero = 0;
    private static final int sideOne = 1;
    private static final int sideTwo = 2;
    private static final int pageZero = 0;
    private static final int pageOne = 1;
    private static final int pageTwo = 2;
    private static final int pageThree = 3;
    private static final int pageFour = 4;

    /**
     * Which in-room bottom button is held: 1 is the left button, 2 the centre one and 0 the right
     * one. On release, 0 leaves the room, 1 sends a plain request and 2 sends a team request.
     */
    private int selectedButton;
    /**
     * True from resetState until exitRoom, and it picks the room branch in render and the input
     * handlers. When it is false, the header and list view is active.
     */
    private boolean inRoom;
    private j numberSheet;
    private j infoIcon;
    private j timerBar;
    private j buttonIcons;
    private AnimationPlayer startBanner;
    private AnimationPlayer readyBanner;
    private j backgroundTop;
    private j backgroundBottom;
    private AnimationPlayer countdownAnim;
    private AnimationPlayer flashAnim;
    private j emptySlot;
    private j arrowImage;
    private AnimationPlayer iconAnim;
    private j digitFont;
    private j digitFrame;
    private j listTitle;
    private j rowImage;
    private j hiddenBadge;
    private j labelFrame;
    private j nameTag;
    private j headerImage;
    private j tileImage;
    /**
     * Index into swingOffsets; each team-mode frame with the paged panel advances it by one and
     * wraps it at the array length.
     */
    private int waveIndex;
    /**
     * Counts frames while iconAnim holds on sequence 1; at 40 the icon returns to sequence 0 and
     * plays again.
     */
    private int blinkTimer;
    /**
     * Set only when music was on as the room opened and update paused it, so that the end of the
     * intro restarts the music.
     */
    private boolean musicPaused;
    /**
     * Frames since the room was entered. render works in phases of ticks >> 1, so each phase lasts
     * two frames.
     */
    private int ticks;
    /**
     * Set at tick 98, or when the team intro is resumed with a tap at tick 94. Until then the
     * bottom bar is neither drawn nor hit-tested.
     */
    private boolean introDone;
    /**
     * Set by slideTo. update lets one frame pass with both pages drawn, then unloads the old
     * page's parts and makes nextPage current.
     */
    private boolean sliding;
    private boolean slideToPrev;
    private int slideStep;
    /**
     * Index into cardSlots of the card whose info panel is shown in team mode; resetState sets it
     * to 0.
     */
    private int currentPage;
    private int nextPage;
    /**
     * Sent as 1 or 0 in every request. It also picks the readyBanner animation and decides whether
     * cmdStatus updates countA with a dialog or countB with an automatic ready.
     */
    private boolean isHost;
    /**
     * Copied from teamRequested when cards arrive, so the room view follows the mode of the last
     * request sent.
     */
    private boolean isTeamMode;
    /**
     * The team flag of the last requestJoin. A confirmed dialog sends cmdCancel when it is true
     * and cmdReady when it is false.
     */
    private boolean teamRequested;
    /**
     * Cards of the current room: one from msgRoomList or chunkCount from msgChunk. clearCards
     * releases their images and sets this to null.
     */
    private HeroCard[] cardSlots;
    /**
     * Running sum of the per-packet counts in msgChunk. While it is zero, the next msgChunk starts
     * a new buffer; sendCancel resets it.
     */
    private int chunkCount;
    /**
     * Holds the payload bytes of msgChunk packets after each header until all cards have arrived;
     * it is set to null once decoded.
     */
    private GrowableByteBuffer chunkBuffer;
    /**
     * Filled by msgFriendList; each row draws and opens the first slot card of one entry.
     */
    private PlayerCard[] friendList;
    /**
     * While true, render shows only detailView's card. The next release unloads its parts and
     * reloads the list images.
     */
    private boolean inDetail;
    private HeroCard detailView;
    /**
     * Draws a button in its pressed image. Every drag or release clears it, so the pressed look
     * lasts only while the pointer is held.
     */
    private boolean buttonPressed;
    /**
     * Region index of the pressed header or list button: 1 to 4 for the four header buttons, and
     * (i << 1) + 5 for the follow button of list row i.
     */
    private int pressedIndex;
    private j buttonBack;
    private j buttonBackPressed;
    private j slotNormal;
    private j slotPressed;
    private j progressSheet;
    private j statusSheet;
    /** 是否正在显示确认对话框。 */
    private boolean armed;
    /**
     * Created when msgFriendList arrives. Until then render draws the header rows directly under
     * the header image.
     */
    private SlidingPane scrollPanel;
    /**
     * While true, update scrolls the list each frame and input is ignored; proceed starts it when
     * the list has entries.
     */
    private boolean scrollingOut;
    /**
     * Action armed by the last press: 1 bottom-bar slot, 2 pane region, 3 room button, 4 team page
     * area, 5 guide step. 0 means the release does nothing.
     */
    private int pendingAction;
    /**
     * Top of the header area, taken as the height of the message box background.
     */
    private final int headerBottom;
    /**
     * Lowest y the list may use, which is the screen height minus the bottom bar.
     */
    private final int listBottom;
    /**
     * Backgrounds of the three header rows. Row 0 may come from the stage data; rows 1 and 2 use
     * consecutive sprite ids.
     */
    private j[] rowImages;
    /** 左右箭头的摆动偏移序列。 */
    private int[] swingOffsets;
    private final int maxSwing = 40;
    /**
     * Shared item store: every received card is added to it, and requestJoin compares its two list
     * sizes with the player's limits.
     */
    private ExtraItemManager roomData;
    private boolean soundStarted;
    /**
     * Half of javax.microedition.lcdui.c.V. It shifts the room backgrounds, banners and card
     * panels down by the same amount.
     */
    private int centerOffset;
    /** Bottom bar slot under the press, opened on a release over the same slot. */
    private int hoverSlot;
    /** Values the room replies carry besides the balances and timers kept on the player. */
    private final RoomState gameState = new RoomState();

    /**
     * Filled by msgRoomList and cmdStatus: countA and countB are the numbers shown in the two
     * header rows (the ten-draw row shows ten times the count).
     */
    private static final class RoomState {
        /**
         * Read from msgRoomList and kept here; nothing in this screen draws it.
         */
        int levelValue;
        int countA;
        int countB;
        /**
         * Both replies send rankB before rankA, so the reads must keep that order.
         */
        int rankA;
        int rankB;
    }

    /**
     * Sets up the list view: it measures the header and list limits, loads all list images through
     * onEnter, then sends cmdLeave with the player id.
     */
    public BattleScreen2() {
        this.headerBottom = MessageBox.bgImage.getHeight();
        this.listBottom = this.screenHeight - this.getBottomBarHeight();
        this.rowImages = new j[3];
        // One swing cycle of eight steps between -2 and 2, scaled in render, so the page arrows
        // sway a few pixels each way.
        this.swingOffsets = new int[] { 0, -1, -2, -1, 0, 1, 2, 1 };
        this.roomData = ExtraItemManager.getInstance();
        this.soundStarted = false;
        this.active = true;
        this.stage = 2;
        this.stateId = 5;
        // The shift is worked out once here and is not updated later.
        this.centerOffset = javax.microedition.lcdui.c.V >> 1;
        // Must come after rowImages is allocated, because onEnter fills its three entries.
        this.onEnter();
        // The constructor sends a leave request straight away, before any create or join request.
        this.sendLeave();
    }

    /**
     * 绘制顶部的三行数值区，返回三行的总高度。
     */
    private int drawHeaderRows(h graphics, int y) {
        // Draws the three rows one under another from y, each starting where the previous one
        // ends. The returned height counts all three rows even when some are skipped.
        int firstHeight = this.rowImages[0].getHeight();
        // A row is drawn only when its bottom lies below headerBottom. A row scrolled fully above
        // that line is skipped, though its height still counts.
        if (y + firstHeight > this.headerBottom) {
            int avatarX = GameUtils.scaleForDevice(222);
            int avatarY = GameUtils.scaleForDevice(30) + y;
            graphics.drawImage(this.rowImages[0], 0, y, 0);
            this.iconAnim.draw(graphics, avatarX + GameUtils.scaleForDevice(37), avatarY + GameUtils.scaleForDevice(42));
            // The avatar icon plays sequence 0 to its end, then holds sequence 1 for 40 frames,
            // then plays sequence 0 again. At 30 frames a second that is roughly a blink every 1.3
            // seconds plus the play time.
            if (this.iconAnim.sequence == 0) {
                if (this.iconAnim.isFinished()) {
                    this.iconAnim.sequence = 1;
                    this.iconAnim.restart();
                    this.blinkTimer = 0;
                } else {
                    this.iconAnim.nextFrame();
                }
            } else {
                this.blinkTimer++;
                if (this.blinkTimer >= 40) {
                    this.iconAnim.sequence = 0;
                    this.iconAnim.restart();
                }
            }
        }
        // rowTop grows by each row's height relative to y, and rowTop2 is the same position on
        // screen.
        int rowTop = firstHeight + 0;
        int rowTop2 = y + rowTop;
        int gap = GameUtils.scaleForDevice(4);
        // Each later row takes its image height plus a 4-unit scaled gap, and the image is drawn
        // below the gap.
        int rowHeight = this.rowImages[1].getHeight() + gap;
        if (rowTop2 + rowHeight > this.headerBottom) {
            // Tiles the background across the row first, so the gap above the row image is also
            // filled.
            this.drawBackgroundTiles(graphics, rowTop2);
            int rowImageY = gap + rowTop2;
            graphics.drawImage(this.rowImages[1], 0, rowImageY, 0);
            graphics.setColor(0xFFFF8B);
            TextRenderer textRenderer = this.textRenderer;
            // statusA is kept XORed with HeroInfo.xorKey; a second XOR gives back the value that
            // is drawn.
            TextRenderer.drawText(graphics, "" + (this.player.statusA ^ HeroInfo.xorKey), GameUtils.scaleForDevice(80),
                    GameUtils.scaleForDevice(5) + rowImageY);
            int nameX = this.screenWidth - GameUtils.scaleForDevice(124);
            int nameY = GameUtils.scaleForDevice(5) + rowImageY;
            // The timer for row A is right-aligned 124 scaled units from the screen edge, using
            // comboTimer in tenths of a second.
            this.drawTimerRow(graphics, this.player.comboTimer, nameX, nameY);
            int valueX = GameUtils.scaleForDevice(264);
            int valueY = rowImageY + GameUtils.scaleForDevice(33);
            int valueStep = GameUtils.scaleForDevice(76);
            graphics.setColor(0xFFFFFF);
            TextRenderer textRenderer1 = this.textRenderer;
            // The first count shows 0 while comboTimer is zero and countA otherwise. For example,
            // countA 3 shows 0 with the timer stopped and 3 while it runs, with 30 on the line
            // below.
            TextRenderer.drawNumberPadded(graphics, this.player.comboTimer == 0 ? 0 : this.gameState.countA, valueX,
                    valueY, 0);
            TextRenderer textRenderer2 = this.textRenderer;
            TextRenderer.drawNumberPadded(graphics, this.gameState.countA * 10, valueX, valueY + valueStep, 0);
            int iconX = GameUtils.scaleForDevice(188);
            int iconY = rowImageY + GameUtils.scaleForDevice(56);
            int frameW = this.slotNormal.getWidth();
            int frameH = this.slotNormal.getHeight();
            int sheetW = this.numberSheet.getWidth();
            // numberSheet holds four equal-height frames stacked vertically. Frame 2 marks a
            // button whose timer is zero, frames 0 and 3 are the upper buttons of rows A and B
            // while running, and frame 1 is on both lower buttons.
            int sheetFrameH = this.numberSheet.getHeight() / 4;
            // Centres the sheet on the slot image. A 100-wide slot and a 60-wide sheet put the
            // sheet 20 to the right of iconX.
            int sheetX = iconX + (frameW - sheetW >> 1);
            int sheetY = iconY + GameUtils.scaleForDevice(3);
            // Pressed index 1 is the upper button of row A. It is the second pane region added in
            // msgFriendList, after the avatar region at index 0.
            graphics.drawImage((this.buttonPressed && this.pressedIndex == 1) ? this.slotPressed : this.slotNormal, iconX,
                    iconY, 0);
            // When the timer is zero, the button also shows the shared playerState.timer near its
            // top-right corner.
            if (this.player.comboTimer == 0) {
                GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 2, sheetW, sheetFrameH);
                this.playerState.timer.drawAt(graphics, iconX + frameW - GameUtils.scaleForDevice(10),
                        GameUtils.scaleForDevice(20) + iconY);
            } else {
                GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 0, sheetW, sheetFrameH);
            }
            // The second button and its label sit valueStep lower, lined up with the countA * 10
            // line drawn above.
            iconY += valueStep;
            sheetY += valueStep;
            graphics.drawImage((this.buttonPressed && this.pressedIndex == 2) ? this.slotPressed : this.slotNormal, iconX,
                    iconY, 0);
            GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 1, sheetW, sheetFrameH);
        }
        rowTop = rowTop + rowHeight;
        rowTop2 = y + rowTop;
        int gap2 = GameUtils.scaleForDevice(4);
        int rowHeight2 = this.rowImages[2].getHeight() + gap2;
        // Row B follows the same layout as row A, with its buttons on the left at x 20 and values
        // at x 110. It uses statusB, shieldTimer and countB, and pressed indexes 3 and 4.
        if (rowTop2 + rowHeight2 > this.headerBottom) {
            this.drawBackgroundTiles(graphics, rowTop2);
            int rowImageY = gap2 + rowTop2;
            graphics.drawImage(this.rowImages[2], 0, rowImageY, 0);
            graphics.setColor(0xFFEA7D);
            TextRenderer textRenderer3 = this.textRenderer;
            TextRenderer.drawText(graphics, "" + (this.player.statusB ^ HeroInfo.xorKey), GameUtils.scaleForDevice(98),
                    GameUtils.scaleForDevice(5) + rowImageY);
            int nameX = this.screenWidth - GameUtils.scaleForDevice(124);
            int nameY = GameUtils.scaleForDevice(5) + rowImageY;
            this.drawTimerRow(graphics, this.player.shieldTimer, nameX, nameY);
            int valueX = GameUtils.scaleForDevice(110);
            int valueY = rowImageY + GameUtils.scaleForDevice(32);
            int valueStep = GameUtils.scaleForDevice(74);
            graphics.setColor(0xFFFFFF);
            TextRenderer textRenderer4 = this.textRenderer;
            TextRenderer.drawNumberPadded(graphics, this.player.shieldTimer == 0 ? 0 : this.gameState.countB, valueX,
                    valueY, 0);
            TextRenderer textRenderer5 = this.textRenderer;
            TextRenderer.drawNumberPadded(graphics, this.gameState.countB * 10, valueX, valueY + valueStep, 0);
            int iconX = GameUtils.scaleForDevice(20);
            int iconY = rowImageY + GameUtils.scaleForDevice(57);
            int frameW = this.slotNormal.getWidth();
            int frameH = this.slotNormal.getHeight();
            int sheetW = this.numberSheet.getWidth();
            int sheetFrameH = this.numberSheet.getHeight() / 4;
            int sheetX = iconX + (frameW - sheetW >> 1);
            int sheetY = iconY + GameUtils.scaleForDevice(3);
            graphics.drawImage((this.buttonPressed && this.pressedIndex == 3) ? this.slotPressed : this.slotNormal, iconX,
                    iconY, 0);
            // Row B shows frame 2 and the shared timer while shieldTimer is zero, and its own
            // frame 3 otherwise.
            if (this.player.shieldTimer == 0) {
                GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 2, sheetW, sheetFrameH);
                this.playerState.timer.drawAt(graphics, iconX + frameW - GameUtils.scaleForDevice(10),
                        GameUtils.scaleForDevice(20) + iconY);
            } else {
                GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 3, sheetW, sheetFrameH);
            }
            iconY += valueStep;
            sheetY += valueStep;
            graphics.drawImage((this.buttonPressed && this.pressedIndex == 4) ? this.slotPressed : this.slotNormal, iconX,
                    iconY, 0);
            GameUtils.drawImage(graphics, this.numberSheet, sheetX, sheetY, 0, sheetFrameH * 1, sheetW, sheetFrameH);
        }

        // The total height of the three rows with their gaps, which paintAt uses as the top of the
        // player list.
        return rowHeight2 + rowTop;
    }

    /**
     * 绘制计时条：value <= 0 时显示第一帧，否则显示第二帧并绘制剩余时间（单位为 0.1 秒）。
     */
    private void drawTimerRow(h graphics, int value, int x, int y) {
        int frameW;
        int frameH;

        // timerBar holds two frames stacked vertically: the top one for a stopped timer, the
        // bottom one for a running timer with digits drawn over it.
        frameW = this.timerBar.getWidth();
        frameH = this.timerBar.getHeight() >> 1;
        if (value <= 0) {
            GameUtils.drawImage(graphics, this.timerBar, x, y, 0, 0, frameW, frameH);
        } else {
            GameUtils.drawImage(graphics, this.timerBar, x, y, 0, frameH, frameW, frameH);
            int digitX = x + GameUtils.scaleForDevice(70);
            int digitY = y + GameUtils.scaleForDevice(1);
            // digitH is one tenth of the font sheet's width, one cell for each digit 0 to 9.
            int digitH = this.digitFont.getWidth() / 10;
            // Source x offsets and widths of three pieces of digitFrame. Piece 0 goes between
            // minutes and seconds, piece 1 after the single large count, and piece 2 after the
            // hour count.
            int[] dxs = { 0, 4, 17 };
            int[] dws = { 3, 13, 26 };
            int textY = digitY + GameUtils.scaleForDevice(1);
            int i;
            // At or above GameConfig.sessionTimeout, only value / sessionTimeout + 1 is drawn,
            // followed by piece 1. For example, a value of 2.5 times the timeout draws 3.
            if (value >= GameConfig.sessionTimeout) {
                i = value / GameConfig.sessionTimeout + 1;
                int hoursX = digitX + GameUtils.scaleForDevice(8);
                PanelRenderer panelRenderer = this.panelRenderer;
                PanelRenderer.drawNumber(graphics, this.digitFont, i, hoursX, textY, digitH, 0);
                int sepX = digitX + GameUtils.scaleForDevice(29);
                int sepDx = GameUtils.scaleForDevice(dxs[1]);
                int sepDw = GameUtils.scaleForDevice(dws[1]);
                GameUtils.drawImage(graphics, this.digitFrame, sepX, digitY, sepDx, 0, sepDw, this.digitFrame.getHeight());
            } else {
                // value is in tenths of a second. For example, 36610 gives 3661 seconds, which is
                // 1 hour, 1 minute and 1 second; the hour branch then draws 2, because it draws
                // hoursPart + 1.
                int secs = value / 10;
                int hoursPart = secs / 3600;
                int restSecs = secs - hoursPart * 3600;
                int minutes = restSecs / 60;
                int seconds = restSecs - minutes * 60;
                if (hoursPart > 0) {
                    int hx = digitX + GameUtils.scaleForDevice(2);
                    PanelRenderer panelRenderer = this.panelRenderer;
                    i = hoursPart + 1;
                    if (i >= 0) {
                        int hstep = this.digitFont.getHeight();
                        // hvx is moved right by half of one less than the digit count, in digit
                        // widths. Each loop pass draws the lowest remaining digit and steps one
                        // width left, so 12 draws 2 and then 1 to its left.
                        int hvx = hx + ((GameUtils.digitCount(i) * (digitH + 0) - digitH) >> 1);
                        if (i == 0) {
                            h g = graphics;
                            j sheet = this.digitFont;
                            int clipH = digitH;
                            int srcY = 0;
                            GameUtils.drawImageAtY(g, sheet, srcY, clipH, hstep, 0, hvx, textY);
                        } else {
                            while (i != 0) {
                                h g2 = graphics;
                                j sheet2 = this.digitFont;
                                int srcY2 = digitH * (i % 10);
                                int clipH2 = digitH;
                                GameUtils.drawImageAtY(g2, sheet2, srcY2, clipH2, hstep, 0, hvx, textY);
                                i /= 10;
                                hvx = (hvx - digitH) + 0;
                            }
                        }
                    }
                    int sepX = digitX + GameUtils.scaleForDevice(18);
                    int sepDx = GameUtils.scaleForDevice(dxs[2]);
                    int sepDw = GameUtils.scaleForDevice(dws[2]);
                    GameUtils.drawImage(graphics, this.digitFrame, sepX, digitY, sepDx, 0, sepDw,
                            this.digitFrame.getHeight());
                } else {
                    int gapV = GameUtils.scaleForDevice(1);
                    // Minutes and seconds below 10 get a leading zero, so 5 minutes 7 seconds
                    // draws 05, the separator, then 07.
                    if (minutes < 10) {
                        PanelRenderer panelRenderer = this.panelRenderer;
                        PanelRenderer.drawNumber(graphics, this.digitFont, 0, digitX, textY, digitH, gapV);
                        digitX += digitH + gapV;
                    }
                    PanelRenderer panelRenderer2 = this.panelRenderer;
                    PanelRenderer.drawNumber(graphics, this.digitFont, minutes, digitX, textY, digitH, gapV);
                    // The separator starts 2 scaled units after the last minute digit, and the
                    // seconds start just after the separator.
                    int sepX = (digitH + gapV) * GameUtils.digitCount(minutes) + digitX
                            + GameUtils.scaleForDevice(2);
                    int sepDx = GameUtils.scaleForDevice(dxs[0]);
                    int sepDw = GameUtils.scaleForDevice(dws[0]);
                    GameUtils.drawImage(graphics, this.digitFrame, sepX, digitY, sepDx, 0, sepDw,
                            this.digitFrame.getHeight());
                    int secX = sepX + (GameUtils.scaleForDevice(2) + gapV);
                    if (seconds < 10) {
                        PanelRenderer panelRenderer3 = this.panelRenderer;
                        PanelRenderer.drawNumber(graphics, this.digitFont, 0, secX, textY, digitH, gapV);
                        secX += digitH + gapV;
                    }
                    PanelRenderer panelRenderer4 = this.panelRenderer;
                    PanelRenderer.drawNumber(graphics, this.digitFont, seconds, secX, textY, digitH, gapV);
                }
            }
        }
    }

    /**
     * 容量已满时弹出提示，否则发送请求。
     */
    private void requestJoin(boolean host, boolean team) {
        // The request is refused first when the regular list is full, then when the exempt list is
        // full; each limit is stored XORed with HeroInfo.xorKey. Only when both lists have room is
        // a packet sent.
        if (this.roomData.regularList.size() >= (this.player.maxHp ^ HeroInfo.xorKey)) {
            this.pointerHandler.showBagFull(true);
        } else if (this.roomData.exemptList.size() >= (this.player.mpCap ^ HeroInfo.xorKey)) {
            this.pointerHandler.showBagFull(false);
        } else {
            // The host and team flags are saved before sending because the reply handlers read
            // them: isHost picks the banner and reply path, and teamRequested becomes isTeamMode.
            this.isHost = host;
            this.teamRequested = team;
            PacketWriter writer = new PacketWriter();
            // The packet holds the command, then the player id, then the host flag as 1 or 0. A
            // team request uses cmdJoinRoom and a plain request uses cmdCreateRoom.
            writer.writeInt(team ? cmdJoinRoom : cmdCreateRoom);
            writer.writeInt(this.player.playerId);
            writer.writeInt(this.isHost ? 1 : 0);
            saveSession(writer, true);
        }
    }

    /**
     * 横向平铺背景图。
     */
    private void drawBackgroundTiles(h graphics, int y) {
        // Tiles step 2 pixels less than their width, so neighbours overlap. One extra tile covers
        // the rest: a 480 screen with 102-wide tiles uses step 100 and 5 tiles, reaching 500.
        int step = this.tileImage.getWidth() - 2;
        int count = this.screenWidth / step + 1;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(this.tileImage, step * i, y, 0);
        }
    }

    /**
     * 绘制房间内底部的三个按钮。
     */
    private void drawBottomBar3(h graphics) {
        // Buttons sit 50 scaled units above the bottom, with the left and right ones 7 scaled
        // units in from the edges. onPointerMove and onPointerDrag hit-test the same rectangles.
        int x0 = GameUtils.scaleForDevice(7);
        int y = this.screenHeight - GameUtils.scaleForDevice(50);
        int frameW = this.buttonIcons.getWidth();
        int halfH = this.buttonIcons.getHeight() >> 1;
        graphics.drawImage(
                (this.buttonPressed && this.selectedButton == 1) ? this.buttonBackPressed : this.buttonBack,
                x0,
                y,
                0);
        graphics.drawImage(
                (this.buttonPressed && this.selectedButton == 2) ? this.buttonBackPressed : this.buttonBack,
                this.screenWidth >> 1,
                y,
                17);
        graphics.drawImage(
                (this.buttonPressed && this.selectedButton == 0) ? this.buttonBackPressed : this.buttonBack,
                this.screenWidth - x0,
                y,
                24);

        int rowY = y + GameUtils.scaleForDevice(2);
        // buttonIcons is split into top and bottom halves: the top half labels the left button and
        // the bottom half the centre one. The right button shows the top half of infoIcon.
        GameUtils.drawImage(graphics, this.buttonIcons, x0 + GameUtils.scaleForDevice(10), rowY, 0, 0, frameW,
                halfH);
        GameUtils.drawImage(graphics, this.buttonIcons, (this.screenWidth - frameW) >> 1, rowY, 0, halfH,
                frameW, halfH);
        GameUtils.drawImage(graphics, this.infoIcon,
                this.screenWidth - x0 - ((this.buttonBack.getWidth() + this.infoIcon.getWidth()) >> 1), rowY, 0,
                0, this.infoIcon.getWidth(), this.infoIcon.getHeight() >> 1);
    }

    /**
     * 队伍模式下向前或向后翻页。
     */
    private void slideTo(boolean toPrevious) {
        // Moves only when a neighbour page exists. With 3 cards on page 2, a forward move does
        // nothing. The target card's portrait and the room images are loaded before the slide's
        // first frame.
        if ((toPrevious && this.currentPage != 0)
                || (!toPrevious && this.currentPage != this.cardSlots.length - 1)) {
            this.sliding = true;
            this.slideStep = 0;
            this.slideToPrev = toPrevious;
            this.nextPage = this.slideToPrev ? this.currentPage - 1 : this.currentPage + 1;
            this.cardSlots[this.nextPage].loadPortraitAndParts();
            this.loadImages3();
        }
    }

    /**
     * 进入房间并重新开始展示动画。
     */
    private void resetState(boolean flag) {
        // Called once all cards of a reply are read. flag is true when a card has starCount of 5
        // or more, and it picks the host banner's starting sequence.
        this.loadImages3();
        // The start banner uses sequence 3 for a team room and 2 for a single room.
        this.startBanner.sequence = this.isTeamMode ? 3 : 2;
        this.startBanner.restart();
        this.countdownAnim.restart();
        this.flashAnim.restart();
        if (this.readyBanner != null) {
            AnimationPlayer readyBanner = this.readyBanner;
            this.readyBanner = null;
        }
        // Hosts and guests get different banner animations. Only the host banner's starting
        // sequence depends on flag.
        if (this.isHost) {
            this.readyBanner = new AnimationPlayer(2247, 2248, flag ? 1 : 0);
        } else {
            this.readyBanner = new AnimationPlayer(2254, 2255, 0);
        }
        this.readyBanner.restart();
        // Resetting ticks, introDone and the page restarts the reveal from the beginning.
        // soundStarted set to false lets update pause the music and play the entry sound once
        // more.
        this.inRoom = true;
        this.soundStarted = false;
        this.ticks = 0;
        this.introDone = false;
        this.sliding = false;
        this.currentPage = 0;
    }

    /**
     * Loads the images used only by the room view. It is called again by slideTo and at the
     * intro's card tick, so the room view still has these images after onResume has released them.
     */
    private void loadImages3() {
        this.backgroundTop = this.spriteLoader.getImage(2249);
        this.backgroundBottom = this.spriteLoader.getImage(2250);
        this.buttonIcons = this.spriteLoader.getImage(2244);
        this.infoIcon = this.spriteLoader.getImage(2019);
        this.buttonBack = this.spriteLoader.getImage(2125);
        this.buttonBackPressed = this.spriteLoader.getImage(2440);
        this.emptySlot = this.spriteLoader.getImage(2170);
        this.arrowImage = this.spriteLoader.getImage(2187);
    }

    /**
     * 退出房间并回到列表界面。
     */
    private void exitRoom() {
        // Drops the banner and the cards, then goes back to the list view. onEnter reloads its
        // images and recreates the animations.
        if (this.readyBanner != null) {
            AnimationPlayer readyBanner = this.readyBanner;
            this.readyBanner = null;
        }
        this.clearCards();
        this.inRoom = false;
        this.onEnter();
    }

    /**
     * 释放房间内的卡牌。
     */
    private void clearCards() {
        // Releases each card's images before dropping the array, so a new reply can replace the
        // room without leaving the old images loaded.
        if (this.cardSlots != null) {
            for (int i = 0; i < this.cardSlots.length; i++) {
                HeroCard card = this.cardSlots[i];
                if (card != null) {
                    card.releaseImages();
                }
            }

            this.cardSlots = null;
        }
    }

    /**
     * Sends the player id and host flag under cmdReady. onResult calls it for a plain request,
     * cmdStatus calls it for a guest, and guide step 6 calls it directly.
     */
    private void sendReady() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(cmdReady);
        writer.writeInt(this.player.playerId);
        writer.writeInt(this.isHost ? 1 : 0);
        saveSession(writer, true);
    }

    /**
     * Resetting chunkCount makes the next msgChunk start a fresh buffer instead of adding to a
     * partial one.
     */
    private void sendCancel() {
        this.chunkCount = 0;
        PacketWriter writer = new PacketWriter();
        writer.writeInt(cmdCancel);
        writer.writeInt(this.player.playerId);
        writer.writeInt(this.isHost ? 1 : 0);
        saveSession(writer, true);
    }

    /**
     * Sends only the player id. It is used when the screen is built and when guide step 10 ends.
     */
    private void sendLeave() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(cmdLeave);
        writer.writeInt(this.player.playerId);
        saveSession(writer, true);
    }

    /**
     * Moves guide 4 on. With a non-empty list it starts the scroll-out, which update finishes by
     * advancing the guide again. Without one it starts guide 5 if unlocked, or otherwise jumps
     * guide 4 to step 14.
     */
    public final void proceed() {
        if (this.friendList != null && this.friendList.length != 0) {
            this.scrollingOut = true;
            this.playerState.nextStep(4);
        } else if (this.playerState.unlocked[5]) {
            this.playerState.active = false;
            this.playerState.startTypeNow(5);
        } else {
            this.playerState.jumpToStep(4, 14);
        }
    }

    @Override
    public final void onPointerMove(int x, int y) {
        // Presses are ignored in the detail view and during the scroll-out, and every other press
        // first clears the previous pendingAction.
        if (!this.inDetail && !this.scrollingOut) {
            this.pendingAction = 0;
            // While the dialog is up, only its buttons can be picked; a hit plays a click.
            if (this.armed) {
                this.pointerHandler.selectedIndex = this.pointerHandler.findTouchedButton(x, y);
                if (this.pointerHandler.selectedIndex != -1) {
                    this.audio.playClick();
                }
            } else if (this.inRoom) {
                // Room buttons react only after the intro and never during a page slide. An active
                // guide 4 takes any press as a guide step.
                if (this.introDone && !this.sliding) {
                    if (this.playerState.isTypeActive(4)) {
                        this.pendingAction = 5;
                    } else {
                        int x0 = GameUtils.scaleForDevice(7);
                        int y0 = this.screenHeight - GameUtils.scaleForDevice(50);
                        int w0 = this.buttonBack.getWidth();
                        int h0 = this.buttonBack.getHeight();
                        // The three rectangles match drawBottomBar3: left at x0, right ending x0
                        // from the right edge, and centre at (screenWidth - w0) / 2.
                        if (isPointIn(x, y, x0, y0, w0, h0)) {
                            this.pendingAction = 3;
                            this.selectedButton = 1;
                            this.buttonPressed = true;
                            this.audio.playClick();
                        } else if (isPointIn(x, y, this.screenWidth - x0 - w0, y0, w0, h0)) {
                            this.pendingAction = 3;
                            this.selectedButton = 0;
                            this.buttonPressed = true;
                            this.audio.playClick();
                        } else if (isPointIn(x, y, this.screenWidth - w0 >> 1, y0, w0, h0)) {
                            this.pendingAction = 3;
                            this.selectedButton = 2;
                            this.buttonPressed = true;
                            this.audio.playClick();
                        } else if (this.isTeamMode && y <= y0 - GameUtils.scaleForDevice(5)) {
                            this.pendingAction = 4;
                            this.audio.playClick();
                        }
                    }
                }
            } else {
                // In the list view, bottom-bar slots are tested before the pane. Only slots above
                // 0 start action 1.
                this.hoverSlot = this.hitSlot(x, y);
                if (this.hoverSlot > 0) {
                    this.pendingAction = 1;
                    this.audio.playClick();
                } else if (this.scrollPanel != null && this.scrollPanel.hitTest(x, y)) {
                    this.pendingAction = 2;
                    this.buttonPressed = true;
                    // The pane's selected region index becomes the pressed index, and paintAt and
                    // drawHeaderRows use it to show the pressed image.
                    this.pressedIndex = this.scrollPanel.selectedSub;
                    this.audio.playClick();
                }
            }
        }
    }

    @Override
    public final void onPointerDrag(int x, int y, int x2, int y2) {
        // Any release ends the pressed look, whatever the state.
        this.buttonPressed = false;
        if (!this.scrollingOut) {
            if (this.armed) {
                // The dialog closes only when the release lands on the same button the press
                // picked. update calls onResult when the close animation ends.
                if (this.pointerHandler.selectedIndex != -1) {
                    int hit = this.pointerHandler.findTouchedButton(x, y);
                    if (hit != -1 && hit == this.pointerHandler.selectedIndex) {
                        this.pointerHandler.startCloseAnimation();
                    }
                }
            } else if (this.inDetail) {
                this.inDetail = false;
                this.detailView.unloadParts();
                this.detailView = null;
                this.onEnter();
            } else if (this.inRoom && this.isTeamMode && this.ticks == 94) {
                this.ticks += 2;
                this.introDone = true;
                if (this.musicPaused) {
                    this.audio.startMusic();
                }
            } else if (this.pendingAction != 0) {
                switch (this.pendingAction) {
                    case 1:
                        // A bottom-bar tab opens only if the release lands on the same slot as the
                        // press.
                        if (this.hitSlot(x, y) == this.hoverSlot) {
                            this.openTab(this.hoverSlot);
                        }
                        break;
                    case 2:
                        this.scrollPanel.release(x, y, x2, y2);
                        break;
                    case 3: {
                        int x0 = GameUtils.scaleForDevice(7);
                        int y0 = this.screenHeight - GameUtils.scaleForDevice(50);
                        int w0 = this.buttonBack.getWidth();
                        int h0 = this.buttonBack.getHeight();
                        // Rebuilds the rectangle of the pressed button, so the action runs only
                        // when the release stays inside that button.
                        if (this.selectedButton == 2) {
                            x0 = this.screenWidth - w0 >> 1;
                        } else if (this.selectedButton == 0) {
                            x0 = this.screenWidth - x0 - w0;
                        }

                        if (isPointIn(x, y, x0, y0, w0, h0)) {
                            int action = this.selectedButton;
                            switch (this.selectedButton) {
                                case 0:
                                    this.exitRoom();
                                    break;
                                case 1:
                                    // Both request buttons keep the current host flag; only the
                                    // team flag differs.
                                    this.requestJoin(this.isHost, false);
                                    break;
                                case 2:
                                    this.requestJoin(this.isHost, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 4:
                        // The left half of the screen pages back and the right half pages forward.
                        // The limit, 55 scaled units above the bottom, keeps the buttons out of
                        // this area.
                        if (this.isTeamMode
                                && y <= this.screenHeight - GameUtils.scaleForDevice(55)) {
                            this.slideTo(x < this.screenWidth >> 1);
                        }
                        break;
                    case 5:
                        this.playerState.nextStep(4);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void render(h graphics) {
        // Picks one of three views: the detail card, the room view, or the list view with the
        // header and bottom bar.
        if (this.inDetail) {
            this.detailView.drawCard(graphics);
        } else if (this.inRoom) {
            GameUtils.setClipAndSize(graphics, 0x1F1F1F);
            int centerX = this.screenWidth >> 1;
            // topY is where the banners are anchored. It follows centerOffset so the whole room
            // view moves down together.
            int topY = GameUtils.scaleForDevice(402) + this.centerOffset;
            int timerStep = this.ticks >> 1;

            // The backgrounds start 20 scaled units above centerOffset, but never below the top of
            // the screen.
            int bgY = -GameUtils.scaleForDevice(20) + this.centerOffset;
            if (bgY > 0) {
                bgY = 0;
            }
            graphics.drawImage(this.backgroundTop, 0, bgY, 0);
            // The lower background overlaps the upper one by one scaled unit.
            graphics.drawImage(this.backgroundBottom, 0, bgY + this.backgroundTop.getHeight()
                    - GameUtils.scaleForDevice(1), 0);
            // During phases 21 to 25, frames 0 to 4 of start-banner sequence 1 are drawn behind
            // the ready banner, and those of sequence 0 in front of it.
            if (timerStep >= 21 && timerStep <= 25) {
                this.startBanner.drawFrame(graphics, 1, timerStep - 21, centerX, topY);
            }
            int modeIndex;
            if (this.isHost) {
                modeIndex = 3;
            } else {
                modeIndex = 2;
            }

            // A sequence other than modeIndex (3 for a host, 2 for a guest) plays once and then
            // changes to modeIndex, which is drawn without advancing. For example, a host in a
            // single room gets sequence 2 at tick 50, which plays once and then holds on 3.
            this.readyBanner.draw(graphics, centerX, topY);
            if (this.readyBanner.sequence != modeIndex) {
                if (this.readyBanner.isFinished()) {
                    this.readyBanner.sequence = modeIndex;
                    this.readyBanner.restart();
                } else {
                    this.readyBanner.nextFrame();
                }
            }

            if (timerStep >= 21 && timerStep <= 25) {
                this.startBanner.drawFrame(graphics, 0, timerStep - 21, centerX, topY);
            }

            // The start banner plays on its own during phases 28 to 32 in a single room, or 28 to
            // 36 in a team room.
            if (timerStep >= 28 && (!this.isTeamMode && timerStep <= 32 || this.isTeamMode && timerStep <= 36)) {
                this.startBanner.draw(graphics, centerX, topY);
                this.startBanner.tick();
            }

            if (this.isTeamMode) {
                // Phases 38 to 47 reveal the cards as a grid; later phases show one card's info
                // panel with page arrows.
                int phase = this.ticks >> 1;
                if (phase >= 38) {
                    if (phase > 47) {
                        // While sliding, the current page is drawn at -120 and the next at 200,
                        // which is the one frame before update swaps them.
                        int rowY = (this.centerOffset >> 1) + 20;
                        if (this.sliding) {
                            this.cardSlots[this.currentPage].drawInfoPanel(graphics, -120, rowY, null);
                            this.cardSlots[this.nextPage].drawInfoPanel(graphics, 200, rowY, null);
                        } else {
                            this.cardSlots[this.currentPage].drawInfoPanel(graphics, 24, rowY, null);
                        }

                        if (this.introDone && !this.playerState.isTypeActive(4)) {
                            this.drawBottomBar3(graphics);
                        }

                        // Both arrows use the same swing offset: the left one is placed at it and
                        // the right one the same distance from the right edge.
                        int arrowX = GameUtils.scaleForDevice(this.swingOffsets[this.waveIndex]);
                        if (this.currentPage > 0) {
                            graphics.drawImage(this.arrowImage, arrowX, this.screenHeight >> 1, 36);
                        }

                        if (this.currentPage < this.cardSlots.length - 1) {
                            GameUtils.drawImageClipped(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(),
                                    this.arrowImage.getHeight(), 2, this.screenWidth - arrowX,
                                    this.screenHeight >> 1, 40);
                        }

                        this.waveIndex++;
                        if (this.waveIndex >= this.swingOffsets.length) {
                            this.waveIndex = 0;
                        }
                    } else {
                        // The grid has five columns and as many rows as needed, so 10 cards give 2
                        // rows.
                        int rowsCount = (this.cardSlots.length - 1) / 5 + 1;
                        int startX = GameUtils.scaleForDevice(5);
                        int startY = GameUtils.scaleForDevice(11);
                        int stepX = GameUtils.scaleForDevice(62);
                        int stepY = GameUtils.scaleForDevice(80);
                        // Every two phases reveal one more column, with an odd step showing cards
                        // and an even step showing empty slots. At phase 42, lastCol is 4 and half
                        // is 2, so columns 0 and 1 show cards and column 2 shows two empty slots.
                        // Phase 47 shows all five columns.
                        int lastCol = phase - 38;
                        int half = lastCol >> 1;

                        for (int col = 0; col <= half; col++) {
                            // Empty slots are always drawn in two rows, whatever rowsCount is.
                            if (col >= half && (lastCol & 1) != 1) {
                                graphics.drawImage(this.emptySlot, stepX * col + startX, startY, 0);
                                graphics.drawImage(this.emptySlot, stepX * col + startX, startY + stepY, 0);
                            } else {
                                for (int row = 0; row < rowsCount; row++) {
                                    // Cells past the last card are left empty in the final row.
                                    if (row * 5 + col < this.cardSlots.length) {
                                        this.cardSlots[row * 5 + col].drawBaseAndBadge(graphics, stepX * col + startX,
                                                stepY * row + startY);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                int phase2 = this.ticks >> 1;
                if (phase2 >= 34) {
                    int offY = 20;
                    if (phase2 <= 36) {
                        // For phases 34, 35 and 36, the single card's panel is placed at -310, 30
                        // and then 10, and from phase 37 at 20.
                        offY = (new int[] { -310, 30, 10 })[phase2 - 34];
                    }

                    this.cardSlots[0].drawInfoPanel(graphics, 30, (this.centerOffset >> 1) + offY, null);
                    // The flash plays in phases 38 to 41 under the panel, and the countdown in
                    // phases 37 to 46 at the bottom centre.
                    if (phase2 >= 38 && phase2 <= 41) {
                        this.flashAnim.draw(graphics, GameUtils.scaleForDevice(160),
                                GameUtils.scaleForDevice(offY + 384) + this.centerOffset);
                        this.flashAnim.tick();
                    }

                    if (phase2 >= 37 && phase2 <= 46) {
                        this.countdownAnim.draw(graphics, this.screenWidth >> 1, this.screenHeight);
                        this.countdownAnim.tick();
                    }

                    if (this.introDone && !this.playerState.isTypeActive(4)) {
                        this.drawBottomBar3(graphics);
                    }
                }
            }

            // In both views the confirm prompt is drawn last, over everything else, unless guide 4
            // is active.
            if (this.armed && !this.playerState.isTypeActive(4)) {
                this.pointerHandler.drawConfirmPrompt(graphics);
            }
        } else {
            GameUtils.setClipAndSize(graphics, 1310976);
            MessageBox.getInstance().drawMessage(graphics);
            // The header image sits just below the message box. The header rows or the list pane
            // start right under it.
            graphics.drawImage(this.headerImage, 0, this.headerBottom, 0);
            if (this.scrollPanel != null) {
                this.scrollPanel.draw(graphics);
            } else {
                // Before the list reply arrives there is no pane, so the header rows are drawn
                // directly without scrolling.
                this.drawHeaderRows(graphics, this.headerBottom + this.headerImage.getHeight());
            }

            this.drawBottomBar(graphics);
            if (this.armed && !this.playerState.isTypeActive(4)) {
                this.pointerHandler.drawConfirmPrompt(graphics);
            }
        }
    }

    @Override
    public final void paintAt(h graphics, int startY, int rowIndex) {
        // rowIndex is used as the top y. The list starts right under the header rows and is
        // skipped when that point is already past listBottom.
        int bottom = rowIndex + this.drawHeaderRows(graphics, rowIndex);
        if (bottom < this.listBottom) {
            if (this.friendList != null && this.friendList.length != 0) {
                // Each list row is 210 scaled units tall, and the frame adds 20 more. Three
                // entries make a 650-unit frame.
                int rowH = GameUtils.scaleForDevice(210);
                int totalH = this.friendList.length * rowH + GameUtils.scaleForDevice(20);
                this.panelRenderer.drawFrameWithFlag(graphics, bottom, totalH, 0, true);

                for (int i = 0; i < this.friendList.length; i++) {
                    int cardY = bottom + rowH * i;
                    // Drawing stops at the first row whose top plus 40 reaches listBottom, so rows
                    // further down are not drawn.
                    if (GameUtils.scaleForDevice(40) + cardY >= this.listBottom) {
                        break;
                    }

                    PlayerCard friend = this.friendList[i];
                    HeroCard heroCard = friend.slots[0];
                    int cardX = GameUtils.scaleForDevice(12);
                    int rowY = cardY + GameUtils.scaleForDevice(40);
                    graphics.drawImage(this.rowImage, cardX, rowY, 0);
                    heroCard.drawDetails(graphics, GameUtils.scaleForDevice(3) + cardX, rowY + GameUtils.scaleForDevice(173),
                            false, true);
                    if (heroCard.isHidden) {
                        int badgeY = GameUtils.scaleForDevice(9) + rowY;
                        graphics.drawImage(this.hiddenBadge, GameUtils.scaleForDevice(260), badgeY, 24);
                    }

                    int nameX = GameUtils.scaleForDevice(235);
                    int nameY = GameUtils.scaleForDevice(12) + rowY;
                    graphics.drawImage(this.nameTag, nameX, nameY, 17);
                    graphics.setColor(0xFF9130);
                    TextRenderer textRenderer = this.textRenderer;
                    String playerName = friend.playerName;
                    TextRenderer textRenderer1 = this.textRenderer;
                    TextRenderer.drawText(graphics, playerName,
                            nameX - (TextRenderer.measureWidth(graphics, friend.playerName) >> 1),
                            nameY + GameUtils.scaleForDevice(5));
                    int labelY = GameUtils.scaleForDevice(42) + rowY;
                    graphics.drawImage(this.labelFrame, nameX, labelY, 17);
                    TextRenderer textRenderer2 = this.textRenderer;
                    // The label is centred using the width of a fixed string, not the card name.
                    // The caption and the right-aligned card name therefore share the same box
                    // whatever the name's length.
                    int labelX = nameX - (TextRenderer.measureWidth(graphics, "\u897f\u6e38\u6709\u5996\u6c14") >> 1);
                    int frameH = this.labelFrame.getHeight();
                    TextRenderer textRenderer3 = this.textRenderer;
                    int labelY2 = labelY + (frameH - TextRenderer.getLineHeight(graphics) >> 1);
                    TextRenderer textRenderer4 = this.textRenderer;
                    labelY2 -= TextRenderer.getLineSpacing(graphics) >> 1;
                    graphics.setColor(0xF1FF6A);
                    TextRenderer textRenderer5 = this.textRenderer;
                    TextRenderer.drawText(graphics, "\u83b7\u5f97\uff1a", labelX, labelY2);
                    graphics.setColor(0xFF9130);
                    TextRenderer textRenderer6 = this.textRenderer;
                    String cardName = heroCard.name;
                    int valueRight = nameX + GameUtils.scaleForDevice(40);
                    TextRenderer textRenderer7 = this.textRenderer;
                    // The card name is right-aligned 40 scaled units past the row's centre line,
                    // one line below the caption.
                    int valueX = valueRight - TextRenderer.measureWidth(graphics, heroCard.name);
                    TextRenderer textRenderer8 = this.textRenderer;
                    TextRenderer.drawText(graphics, cardName, valueX, TextRenderer.getLineSpacing(graphics) + labelY2);
                    // The follow button is drawn only for other players. Its pressed index (i <<
                    // 1) + 5 matches the pane region added for that row.
                    if (friend.playerId != this.player.playerId) {
                        boolean pressed = this.buttonPressed
                                && this.pressedIndex == (i << 1) + 5;
                        int btnX = GameUtils.scaleForDevice(195);
                        int btnY = cardY + GameUtils.scaleForDevice(173);
                        graphics.drawImage(pressed ? this.buttonBackPressed : this.buttonBack, btnX, btnY, 0);
                        int sheetW = this.statusSheet.getWidth();
                        // statusSheet has 25 equal-height frames and progressSheet 13; only frame
                        // 0 and frame 10 are drawn here.
                        int sheetFrame = this.statusSheet.getHeight() / 25;
                        GameUtils.drawImage(graphics, this.statusSheet,
                                btnX + (this.buttonBack.getWidth() - sheetW >> 1), btnY + GameUtils.scaleForDevice(2), 0, 0,
                                sheetW, sheetFrame);
                    }
                }

                this.panelRenderer.drawFrame(graphics, bottom, totalH);
                graphics.drawImage(this.listTitle, this.screenWidth >> 1,
                        GameUtils.scaleForDevice(4) + bottom, 17);
                int progW = GameUtils.scaleForDevice(90);
                int progFrame = this.progressSheet.getHeight() / 13;
                GameUtils.drawImage(graphics, this.progressSheet, this.screenWidth - progW >> 1,
                        bottom + GameUtils.scaleForDevice(2), 0, progFrame * 10, progW, progFrame);
            }
        }
    }

    @Override
    public final void onResult(boolean ok) {
        // Called with true when the dialog's first button was picked. A team request then sends
        // cmdCancel, and a plain request sends cmdReady.
        if (ok) {
            if (this.teamRequested) {
                this.sendCancel();
            } else {
                this.sendReady();
            }
        }
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int type) {
        boolean handled = true;
        // The base screen gets each message first. Only types it does not handle reach this
        // switch, and any unknown type returns false.
        if (!super.handleMessage(reader, data, type)) {
            switch (type) {
                case msgRoomList:
                    GameLoader.busy = false;
                    // A false flag carries an error text to show instead of a room;
                    // GameLoader.busy is cleared first in both cases.
                    if (!reader.readBoolean()) {
                        this.pointerHandler.showMessage(reader.readString());
                        break;
                    }
                    // The fields below are read in the order the reply is laid out: one card, two
                    // XORed balances, the level, two timers in seconds, then rankB and rankA.
                    this.clearCards();
                    this.isTeamMode = this.teamRequested;
                    this.cardSlots = new HeroCard[1];
                    this.cardSlots[0] = new HeroCard();
                    this.cardSlots[0].readFromStream(reader);
                    this.roomData.add(this.cardSlots[0]);
                    this.cardSlots[0].loadBaseImages();
                    this.roomData.dirty = true;
                    this.player.statusA = reader.readInt() ^ HeroInfo.xorKey;
                    this.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                    this.gameState.levelValue = reader.readInt();
                    // Timers arrive in seconds and are stored in tenths to match drawTimerRow, so
                    // 90 is stored as 900.
                    this.player.comboTimer = reader.readInt() * 10;
                    this.player.shieldTimer = reader.readInt() * 10;
                    this.gameState.rankB = reader.readInt();
                    this.gameState.rankA = reader.readInt();
                    this.resetState(this.cardSlots[0].starCount >= 5 ? true : false);
                    break;

                case cmdStatus:
                    GameLoader.busy = false;
                    // The first int is skipped. A host reads countA and opens the dialog with the
                    // sent text; a guest reads countB, drops the text and sends ready at once.
                    reader.readInt();
                    if (this.isHost) {
                        this.gameState.countA = reader.readInt();
                        this.armed = true;
                        this.pointerHandler.message = reader.readString();
                        this.pointerHandler.animateIn = true;
                        this.pointerHandler.animSteps = 0;
                    } else {
                        this.gameState.countB = reader.readInt();
                        reader.readString();
                    }

                    this.player.comboTimer = reader.readInt() * 10;
                    this.player.shieldTimer = reader.readInt() * 10;
                    this.gameState.rankB = reader.readInt();
                    this.gameState.rankA = reader.readInt();
                    // When guide 4 is running, the dialog appears without its slide-in, and the
                    // guide step's sprite and body are shown again.
                    if (this.playerState.isTypeActive(4)) {
                        this.pointerHandler.animateIn = false;
                        SpriteEffect effect = this.playerState.getCurrentStep(4);
                        effect.hasSprite = true;
                        effect.showBody = true;
                    }

                    if (!this.isHost) {
                        this.sendReady();
                    }
                    break;

                case msgFriendList: {
                    // The list is a count followed by entries of id, name and one card; each card
                    // loads its frames as soon as it is read.
                    this.friendList = new PlayerCard[reader.readInt()];

                    for (int i = 0; i < this.friendList.length; i++) {
                        this.friendList[i] = new PlayerCard();
                        this.friendList[i].playerId = reader.readInt();
                        this.friendList[i].playerName = reader.readString();
                        this.friendList[i].slots[0] = new HeroCard();
                        this.friendList[i].slots[0].readFromStream(reader);
                        this.friendList[i].slots[0].loadFrames();
                    }

                    GameLoader.busy = false;
                    int listW = GameUtils.scaleForDevice(450);
                    int rowH = GameUtils.scaleForDevice(210);
                    // The pane extent is the 450-unit header plus the list frame. With 2 entries
                    // that is 450 + 420 + 20 = 890 scaled units.
                    int listTotal = this.friendList.length > 0
                            ? listW + (this.friendList.length * rowH + GameUtils.scaleForDevice(20))
                            : listW;
                    int listTop = this.headerBottom + this.headerImage.getHeight();
                    int listH = this.listBottom - listTop;
                    this.scrollPanel = new SlidingPane(true);
                    this.scrollPanel.setBounds(0, listTop, this.screenWidth, listH);
                    this.scrollPanel.setHandler(this);
                    this.scrollPanel.setExtent(listTotal);
                    this.scrollPanel.noOverscroll = true;
                    int hx = GameUtils.scaleForDevice(222);
                    int hy = GameUtils.scaleForDevice(30);
                    int hw = GameUtils.scaleForDevice(114);
                    int hh = GameUtils.scaleForDevice(44);
                    // Regions are added in a fixed order that onScrollDelta and pressedIndex
                    // depend on: index 0 the avatar, 1 to 4 the header buttons, then a follow
                    // button and a card area for each entry, starting at index 5.
                    this.scrollPanel.addRegion(hx, hy, hw, hh);
                    int rowMargin = GameUtils.scaleForDevice(4);
                    int slotX = GameUtils.scaleForDevice(188);
                    // The button positions repeat the offsets in drawHeaderRows: row heights plus
                    // the 4-unit gaps plus 56 or 57, with steps of 76 and 74.
                    int slotY = this.rowImages[0].getHeight() + rowMargin + GameUtils.scaleForDevice(56);
                    int slotW = this.slotNormal.getWidth();
                    int slotH = this.slotNormal.getHeight();
                    this.scrollPanel.addRegion(slotX, slotY, slotW, slotH);
                    this.scrollPanel.addRegion(slotX, slotY + GameUtils.scaleForDevice(76), slotW, slotH);
                    int smallX = GameUtils.scaleForDevice(20);
                    int smallY = rowMargin * 2 + (this.rowImages[0].getHeight() + this.rowImages[1].getHeight())
                            + GameUtils.scaleForDevice(57);
                    this.scrollPanel.addRegion(smallX, smallY, slotW, slotH);
                    this.scrollPanel.addRegion(smallX, smallY + GameUtils.scaleForDevice(74), slotW, slotH);
                    if (this.friendList.length > 0) {
                        // Rows of the list start under the three header rows and their gaps, and
                        // each following row is 210 lower.
                        int rowBase = this.rowImages[0].getHeight() + this.rowImages[1].getHeight()
                                + this.rowImages[2].getHeight() + GameUtils.scaleForDevice(6);

                        for (int i7 = 0; i7 < this.friendList.length; i7++) {
                            this.scrollPanel.addRegion(GameUtils.scaleForDevice(195),
                                    GameUtils.scaleForDevice(173) + rowBase, this.buttonBack.getWidth(),
                                    this.buttonBack.getHeight());
                            this.scrollPanel.addRegion(GameUtils.scaleForDevice(15),
                                    GameUtils.scaleForDevice(60) + rowBase, GameUtils.scaleForDevice(150),
                                    GameUtils.scaleForDevice(150));
                            rowBase += rowH;
                        }
                    }

                    // The first time guide 4 is unlocked and no guide is running, the unlock is
                    // used up and the guide jumps to step 4. Otherwise the guide just moves on.
                    if (!this.playerState.active && this.playerState.unlocked[4]) {
                        this.playerState.unlocked[4] = false;
                        this.playerState.jumpToStep(4, 4);
                        break;
                    }
                    this.playerState.nextStep(4);
                    break;
                }

                case msgChunk: {
                    // GameLoader.busy stays set across the packets and is cleared only on a
                    // failure or once the last card is decoded.
                    if (!reader.readBoolean()) {
                        GameLoader.busy = false;
                        this.pointerHandler.showMessage(reader.readString());
                        break;
                    }
                    this.player.statusA = reader.readInt() ^ HeroInfo.xorKey;
                    this.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                    int total = reader.readInt();
                    int chunk = reader.readInt();
                    // Each packet carries the total and its own count, then card bytes from
                    // readPos on. Counts of 4, 4 and 2 towards a total of 10 add up to 4, 8 and
                    // 10, and the ten cards are decoded only at 10.
                    if (this.chunkCount == 0) {
                        this.chunkBuffer = new GrowableByteBuffer(type);
                    }

                    this.chunkBuffer.append(data, reader.readPos, data.length - reader.readPos);
                    this.chunkCount = chunk + this.chunkCount;
                    if (this.chunkCount >= total) {
                        this.clearCards();
                        this.isTeamMode = this.teamRequested;
                        FishBufferReader reader2 = new FishBufferReader(this.chunkBuffer.buffer);
                        // All card bytes are read back in one pass from the joined buffer. The
                        // array is sized by the summed counts, and any card at 5 stars or more
                        // sets the host banner flag.
                        this.cardSlots = new HeroCard[this.chunkCount];
                        boolean hasStar = false;

                        for (int i1 = 0; i1 < this.chunkCount; i1++) {
                            this.cardSlots[i1] = new HeroCard();
                            this.cardSlots[i1].readFromStream(reader2);
                            this.roomData.add(this.cardSlots[i1]);
                            this.cardSlots[i1].loadBaseImages();
                            if (this.cardSlots[i1].starCount >= 5) {
                                hasStar = true;
                            }
                        }

                        this.chunkBuffer = null;
                        this.roomData.dirty = true;
                        this.resetState(hasStar);
                        GameLoader.busy = false;
                    }
                    break;
                }

                case msgStartGame:
                    GameLoader.busy = false;
                    // A guest answers this message with cmdCancel at once; a host gets the dialog
                    // with the sent text, and its answer goes through onResult.
                    if (!this.isHost) {
                        this.sendCancel();
                        break;
                    }
                    this.armed = true;
                    this.pointerHandler.message = reader.readString();
                    this.pointerHandler.animateIn = true;
                    this.pointerHandler.animSteps = 0;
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
        // Reloads all list images and recreates the four animations. It runs from the constructor,
        // after leaving the room and after closing the detail view.
        this.panelRenderer.load();
        RichText state = StageManager.getInstance().findTypeSeven();
        // Row 0 uses the image id the stage data holds in its width field, and falls back to the
        // default image when there is no data or the field is 0.
        if (state != null && state.width != 0) {
            this.rowImages[0] = this.spriteLoader.getImage(state.width);
        } else {
            this.rowImages[0] = this.spriteLoader.getImage(2099);
        }

        for (int i = 1; i < this.rowImages.length; i++) {
            this.rowImages[i] = this.spriteLoader.getImage(i + 2240);
        }

        this.startBanner = new AnimationPlayer(2245, 2246, 0);
        this.countdownAnim = new AnimationPlayer(2158, 2162, 0);
        this.flashAnim = new AnimationPlayer(2163, 2164, 0);
        this.iconAnim = new AnimationPlayer(2027, 2028, 0);
        this.buttonBack = this.spriteLoader.getImage(2125);
        this.buttonBackPressed = this.spriteLoader.getImage(2440);
        this.slotNormal = this.spriteLoader.getImage(2448);
        this.slotPressed = this.spriteLoader.getImage(2449);
        this.progressSheet = this.spriteLoader.getImage(2000);
        this.statusSheet = this.spriteLoader.getImage(2001);
        this.numberSheet = this.spriteLoader.getImage(2011);
        this.timerBar = this.spriteLoader.getImage(2243);
        this.emptySlot = this.spriteLoader.getImage(2170);
        this.arrowImage = this.spriteLoader.getImage(2187);
        this.digitFont = this.spriteLoader.getImage(2240);
        this.digitFrame = this.spriteLoader.getImage(2239);
        this.listTitle = this.spriteLoader.getImage(2964);
        this.rowImage = this.spriteLoader.getImage(2093);
        this.hiddenBadge = this.spriteLoader.getImage(2098);
        this.labelFrame = this.spriteLoader.getImage(2097);
        this.nameTag = this.spriteLoader.getImage(2949);
        this.headerImage = this.spriteLoader.getImage(2887);
        this.tileImage = this.spriteLoader.getImage(2990);
        // Card frames dropped by onResume are loaded again for every list entry.
        if (this.friendList != null) {
            for (int i = 0; i < this.friendList.length; i++) {
                this.friendList[i].slots[0].loadFrames();
            }
        }
    }

    @Override
    public final void onScrollDelta(int delta) {
        // The cases follow the order of regions added in msgFriendList. 0 opens the recharge
        // screen, and 1 to 4 send requests with host and team set to (true, false), (true, true),
        // (false, false) and (false, true).
        switch (delta) {
            case 0:
                GameLoader.pushScreen(new RechargeScreen());
                break;
            case 1:
                this.requestJoin(true, false);
                break;
            case 2:
                this.requestJoin(true, true);
                break;
            case 3:
                this.requestJoin(false, false);
                break;
            case 4:
                this.requestJoin(false, true);
                break;
            case 5:
            case 7:
            case 9: {
                // Odd indexes from 5 are follow buttons, with (delta - 5) >> 1 giving the row: 5,
                // 7 and 9 map to rows 0, 1 and 2. An entry already followed shows a message
                // instead of sending.
                int index = (delta - 5) >> 1;
                PlayerCard friend = this.friendList[index];
                if (friend.playerId != this.player.playerId) {
                    if (friend.loaded) {
                        this.pointerHandler.showMessage("\u5df2\u6dfb\u52a0\u8be5\u73a9\u5bb6\u4e3a\u597d\u53cb");
                        break;
                    }
                    friend.sendFollow();
                }
                break;
            }
            case 6:
            case 8:
            case 10: {
                // Even indexes from 6 are card areas: 6, 8 and 10 open rows 0, 1 and 2 in the
                // detail view.
                int index2 = delta - 6 >> 1;
                this.detailView = this.friendList[index2].slots[0];
                this.detailView.loadPortraitAndParts();
                this.inDetail = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void renderOverlay(h graphics) {
        // Guide overlays pulse: for frameCounter values below 6 the target is drawn at normal
        // size, and otherwise slightly larger. Guide 5 highlights cell 1 of the six-cell title
        // strip above bottom-bar slot 1.
        if (this.playerState.currentType == 5) {
            int unit = this.titleImage.getWidth() / 6;
            int unitH = this.titleImage.getHeight();
            int x0 = GameUtils.scaleForDevice(this.slotOffsets[1]);
            int y0 = this.screenHeight - GameUtils.scaleForDevice(2);
            if (SpriteEffect.frameCounter < 6) {
                GameUtils.drawImage(graphics, this.titleImage, x0, y0 - unitH, unit * 1, 0, unit, unitH);
            } else {
                GameUtils.drawImageScaled(graphics, this.titleImage, x0 + (unit >> 1), y0 - (unitH >> 1),
                        unit * 1, 0, unit, unitH, 1.05F);
            }
        } else {
            switch (this.playerState.stepIndex) {
                case 5: {
                    int x0 = GameUtils.scaleForDevice(188);
                    // The same position as the upper row A button in drawHeaderRows: under the
                    // header image, row 0 and the 4-unit gap, 56 units further down, giving the
                    // total of 60.
                    int y0 = this.headerBottom + this.headerImage.getHeight() + this.rowImages[0].getHeight()
                            + GameUtils.scaleForDevice(60);
                    int frameW = this.slotNormal.getWidth();
                    int frameH = this.slotNormal.getHeight();
                    int sheetW = this.numberSheet.getWidth();
                    int sheetFrameH = this.numberSheet.getHeight() / 4;
                    int sheetY = y0 + GameUtils.scaleForDevice(3);
                    int centerX = x0 + (frameW >> 1);
                    float scale;
                    if (SpriteEffect.frameCounter < 6) {
                        scale = 1.0F;
                    } else {
                        scale = 1.05F;
                    }
                    graphics.b(this.slotNormal, centerX, y0 + (frameH >> 1), 3, scale);
                    GameUtils.drawImageScaled(graphics, this.numberSheet, centerX, sheetY + (sheetFrameH >> 1), 0,
                            sheetFrameH * 2, sheetW, sheetFrameH, scale);
                    break;
                }

                case 6: {
                    // Step 6 draws the dialog, then a pulsing copy of its first button over it at
                    // the spot onTapDown and onTapUp test.
                    this.pointerHandler.drawConfirmPrompt(graphics);
                    float scale;
                    if (SpriteEffect.frameCounter < 6) {
                        scale = 1.0F;
                    } else {
                        scale = 1.2F;
                    }
                    j okImage = this.pointerHandler.capImage;
                    j cancelImage = this.pointerHandler.stripeImage;
                    int panelHeight = this.pointerHandler.promptHeight;
                    int panelTop = this.screenHeight - panelHeight >> 1;
                    int okX = GameUtils.scaleForDevice(48);
                    int okY = panelHeight + panelTop - GameUtils.scaleForDevice(28);
                    int iconW = cancelImage.getWidth();
                    int iconH = cancelImage.getHeight() >> 1;
                    int iconY = okY + (okImage.getHeight() - iconH >> 1);
                    int centerX = (okImage.getWidth() >> 1) + okX;
                    graphics.b(okImage, centerX, (okImage.getHeight() >> 1) + okY, 3, scale);
                    GameUtils.drawImageScaled(graphics, cancelImage, centerX, iconY + (iconH >> 1), 0, 0, iconW, iconH,
                            scale);
                    break;
                }

                case 9:
                case 10:
                    // Step 9 pulses the card's stars and step 10 its advance marker, both on the
                    // single-card panel at its final height.
                    if (this.playerState.stepIndex == 9) {
                        float scale = SpriteEffect.frameCounter < 6 ? 1.0F : 1.2F;
                        this.cardSlots[0].drawStars(graphics, (this.centerOffset >> 1) + 20, scale);
                        break;
                    }
                    float scale = SpriteEffect.frameCounter < 6 ? 1.0F : 1.05F;
                    this.cardSlots[0].drawAdvanceScaled(graphics, (this.centerOffset >> 1) + 20, scale);
                    break;

                // Step 16 highlights cell 0 of the title strip above bottom-bar slot 0.
                case 16: {
                    int unit2 = this.titleImage.getWidth() / 6;
                    int unitH2 = this.titleImage.getHeight();
                    int x3 = GameUtils.scaleForDevice(this.slotOffsets[0]);
                    int y3 = this.screenHeight - GameUtils.scaleForDevice(2);
                    if (SpriteEffect.frameCounter < 6) {
                        GameUtils.drawImage(graphics, this.titleImage, x3, y3 - unitH2, unit2 * 0, 0, unit2,
                                unitH2);
                        break;
                    }
                    GameUtils.drawImageScaled(graphics, this.titleImage, x3 + (unit2 >> 1),
                            y3 - (unitH2 >> 1), unit2 * 0, 0, unit2, unitH2, 1.05F);
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public final boolean onTapDown(int x, int y) {
        boolean result;
        // While a guide runs, returning true keeps the tap from the normal handlers. Only the
        // guide's target is let through, and steps 9 and 10 take any tap.
        if (this.playerState.currentType == 5) {
            this.hoverSlot = this.hitSlot(x, y);
            if (this.hoverSlot == 2) {
                this.audio.playClick();
                result = true;
            } else {
                result = false;
            }
        } else {
            switch (this.playerState.stepIndex) {
                case 5:
                    // Pressing the highlighted header button shows it pressed as region 1, the
                    // same action the pane would give it.
                    if (isPointIn(x, y, GameUtils.scaleForDevice(188), this.headerBottom + this.headerImage.getHeight()
                            + this.rowImages[0].getHeight() + GameUtils.scaleForDevice(60), this.slotNormal.getWidth(),
                            this.slotNormal.getHeight())) {
                        this.buttonPressed = true;
                        this.pendingAction = 2;
                        this.pressedIndex = 1;
                        this.audio.playClick();
                        return true;
                    }
                    break;

                case 6: {
                    j okImage = this.pointerHandler.capImage;
                    int panelHeight = this.pointerHandler.promptHeight;
                    int panelTop = this.screenHeight - panelHeight >> 1;
                    if (isPointIn(x, y, GameUtils.scaleForDevice(48), panelHeight + panelTop - GameUtils.scaleForDevice(28),
                            okImage.getWidth(), okImage.getHeight())) {
                        // Marks the dialog's first button as picked while the pointer is down.
                        this.pointerHandler.hasSelection = true;
                        this.pointerHandler.selectedIndex = 0;
                        this.audio.playClick();
                        return true;
                    }
                    break;
                }

                case 9:
                case 10:
                    return true;

                case 16:
                    this.hoverSlot = this.hitSlot(x, y);
                    if (this.hoverSlot == 1) {
                        this.audio.playClick();
                        return true;
                    }
                    break;

                default:
                    break;
            }
            result = false;
        }
        return result;
    }

    @Override
    public final boolean onDragRegion(int x, int y, int dx, int dy) {
        boolean result = false;
        this.buttonPressed = false;
        if (!this.scrollingOut && !this.armed) {
            if (this.inRoom) {
                // A drag of at least 30 pages the team view, with a positive dx going back.
                // Clearing pendingAction stops the release from paging a second time.
                if (this.isTeamMode && this.introDone && this.pendingAction == 4 && Math.abs(dx) >= 30) {
                    if (dx > 0) {
                        this.slideTo(true);
                    } else {
                        this.slideTo(false);
                    }

                    this.pendingAction = 0;
                }
            } else if (this.scrollPanel != null) {
                // In the list view, drags scroll the pane, and only then does the method return
                // true.
                this.scrollPanel.scroll(dx, dy);
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void onResume() {
        // Releases the panel, the animations, the row images and the list's card frames. onEnter
        // must run before the list view is drawn again, because the images are set to null.
        this.panelRenderer.release();
        if (this.readyBanner != null) {
            AnimationPlayer anim = this.readyBanner;
            this.readyBanner = null;
        }

        if (this.startBanner != null) {
            AnimationPlayer anim = this.startBanner;
            this.startBanner = null;
        }

        if (this.countdownAnim != null) {
            AnimationPlayer anim = this.countdownAnim;
            this.countdownAnim = null;
        }

        if (this.flashAnim != null) {
            AnimationPlayer anim = this.flashAnim;
            this.flashAnim = null;
        }

        if (this.iconAnim != null) {
            AnimationPlayer anim = this.iconAnim;
            this.iconAnim = null;
        }

        // prepare is called once for each row image as it is dropped.
        for (int i = 0; i < this.rowImages.length; i++) {
            this.spriteLoader.prepare();
            this.rowImages[i] = null;
        }

        // 依次释放 backgroundTop 至 tileImage 共 23 张图片
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.spriteLoader.prepare();
        this.rowImage = null;
        this.hiddenBadge = null;
        this.labelFrame = null;
        this.nameTag = null;
        this.headerImage = null;
        this.tileImage = null;
        this.backgroundTop = null;
        this.backgroundBottom = null;
        this.buttonBack = null;
        this.buttonBackPressed = null;
        this.progressSheet = null;
        this.statusSheet = null;
        this.numberSheet = null;
        this.infoIcon = null;
        this.timerBar = null;
        this.buttonIcons = null;
        this.emptySlot = null;
        this.arrowImage = null;
        this.digitFont = null;
        this.digitFrame = null;
        this.slotNormal = null;
        this.slotPressed = null;
        this.listTitle = null;
        if (this.friendList != null) {
            for (int i = 0; i < this.friendList.length; i++) {
                this.friendList[i].slots[0].unloadFrames();
            }
        }
    }

    @Override
    public final boolean onTapUp(int x, int y) {
        // Runs the guide action when the release lands on its target. It returns true only in step
        // 9 and for the OK button in step 6.
        this.buttonPressed = false;
        if (this.playerState.currentType == 5) {
            this.hoverSlot = this.hitSlot(x, y);
            if (this.hoverSlot == 2) {
                this.openTab(2);
            }
        } else {
            switch (this.playerState.stepIndex) {
                case 5:
                    if (isPointIn(x, y, GameUtils.scaleForDevice(188), this.headerBottom + this.headerImage.getHeight()
                            + this.rowImages[0].getHeight() + GameUtils.scaleForDevice(60), this.slotNormal.getWidth(),
                            this.slotNormal.getHeight())) {
                        // Step 5 sends the same host request as header region 1, moves guide 4 on
                        // and hides its sprite until cmdStatus shows it again.
                        this.requestJoin(true, false);
                        this.playerState.nextStep(4);
                        SpriteEffect effect = this.playerState.getCurrentStep(4);
                        effect.hasSprite = false;
                        effect.showBody = false;
                    }
                    break;

                case 6: {
                    this.pointerHandler.hasSelection = false;
                    j okImage = this.pointerHandler.capImage;
                    int panelHeight = this.pointerHandler.promptHeight;
                    int panelTop = this.screenHeight - panelHeight >> 1;
                    if (isPointIn(x, y, GameUtils.scaleForDevice(48), panelHeight + panelTop - GameUtils.scaleForDevice(28),
                            okImage.getWidth(), okImage.getHeight())) {
                        // The OK button in step 6 closes the dialog and sends cmdReady directly,
                        // without going through onResult.
                        this.armed = false;
                        this.pointerHandler.animateOut = false;
                        this.pointerHandler.message = null;
                        this.sendReady();
                        return true;
                    }
                    break;
                }

                case 9:
                    return true;

                case 10: {
                    // Step 10 leaves the room and marks the first normal item as state 3 when it
                    // is the top item with cost 6. It then sends cmdLeave and hides all parts of
                    // guide step 4.
                    this.exitRoom();
                    RankItem rank = (RankItem) ItemListManager.getInstance().normalItems.get(0);
                    if (rank.isTop && rank.cost == 6) {
                        rank.state = 3;
                    }

                    this.sendLeave();
                    SpriteEffect effect = this.playerState.getCurrentStep(4);
                    effect.hasText = false;
                    effect.hasSprite = false;
                    effect.showBody = false;
                    break;
                }

                case 16:
                    if (this.hitSlot(x, y) == 1) {
                        // Step 16 stops the guide before opening tab 1 for a release over slot 1.
                        this.playerState.stop();
                        this.openTab(1);
                    }
                    break;

                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public final void update() {
        int teamStage = 4;
        boolean flag = true;
        // The message box advances every frame, in every state.
        MessageBox.getInstance().advance();
        if (this.scrollingOut) {
            // The list is scrolled up 20 scaled pixels a frame until its bottom reaches the
            // pane's bottom, and then guide 4 is finished.
            this.scrollPanel.position -= GameUtils.scaleForDevice(20);
            if (this.scrollPanel.position + this.scrollPanel.extent <= this.scrollPanel.y
                    + this.scrollPanel.height) {
                this.scrollingOut = false;
                this.playerState.nextStep(4);
            }
        } else if (this.armed) {
            // Once the close animation has finished (animateOut with animSteps below zero), the
            // dialog is cleared. onResult gets true only when the first button was picked, since
            // flag is always true here.
            if (this.pointerHandler.animateOut && this.pointerHandler.animSteps < 0) {
                this.armed = false;
                this.pointerHandler.animateOut = false;
                this.pointerHandler.message = null;
                this.onResult(this.pointerHandler.selectedIndex != 0 ? false : flag);
            }
        } else {
            // On first entering the room, any playing music is paused and sound effect 12 plays.
            // The paused music resumes when the intro ends.
            if (this.inRoom && !this.soundStarted) {
                this.soundStarted = true;
                if (SoundManager.musicOn) {
                    this.musicPaused = true;
                    this.audio.pauseMusic();
                }

                this.audio.playSound(12);
            }

            if (this.sliding) {
                // A slide lasts two updates: the first only counts the step, and the second
                // unloads the old page's parts and swaps pages.
                if (this.slideStep == 0) {
                    this.slideStep++;
                } else {
                    this.cardSlots[this.currentPage].unloadParts();
                    this.currentPage = this.nextPage;
                    this.sliding = false;
                }
            }

            if (this.inRoom && !this.introDone) {
                // 队伍模式停在第 94 帧，等待点击后继续
                if (!this.isTeamMode || this.ticks != 94) {
                    this.ticks++;
                    // At tick 50 the ready banner changes to 2 for a single room or 4 for a team
                    // room, minus 1 for a guest. render plays that sequence once before falling
                    // back.
                    if (this.ticks == 50) {
                        this.readyBanner.sequence = !this.isTeamMode ? 2 : teamStage;
                        if (!this.isHost) {
                            this.readyBanner.sequence--;
                        }

                        this.readyBanner.restart();
                    }

                    // Loads the first card's portrait and the room images at tick 68 in a single
                    // room, which is exactly when phase 34 starts to draw its panel, or at tick 76
                    // in a team room.
                    if (!this.isTeamMode && this.ticks == 68 || this.isTeamMode && this.ticks == 76) {
                        this.cardSlots[0].loadPortraitAndParts();
                        this.loadImages3();
                    }

                    // Only a single room reaches tick 98 here, because a team room waits at 94
                    // until a release moves it to 96 and ends the intro.
                    if (this.ticks == 98) {
                        this.introDone = true;
                        if (this.musicPaused) {
                            this.audio.startMusic();
                        }
                    }
                }
            } else if (this.scrollPanel != null) {
                // Outside the room and when no dialog is up, the list pane updates each frame.
                this.scrollPanel.update();
            }
        }
    }
}
