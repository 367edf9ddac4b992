/*
 * Shows the player's statistics screen: the constructor loads its images and queues a packet
 * holding 82 and the player id, and the fields are filled when a message with opcode 101 arrives
 * in handleMessage. The render method then draws three sections of label-and-value rows from those
 * fields, plus the current date and time. A single button at scaled point (290,120) is tracked
 * through the pressed flag: onPointerMove arms it and onPointerDrag closes the screen if the touch
 * is still inside. The images are set in onEnter and cleared in onResume, so onEnter must run
 * again before the next render.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.HeroInfo;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人统计信息界面，显示服务器下发（消息 101）的战绩数据，分三个区域绘制。
 */
public final class StatsScreen extends BottomBarScreen {

    // ================================================================================
    // 服务器下发的统计数据
    // ================================================================================
    private int gamesPlayed;
    /**
     * gamesPlayed and gamesTotal are drawn together in the first section as "played/total".
     */
    private int gamesTotal;
    private int rank;
    private int wins;
    private int losses;
    private int draws;
    private int streak;
    private int bestStreak;
    private int accuracy;
    private int extraStat;
    private int accuracyPercent;
    private int level;
    private int progressPercent;
    private int totalScore;

    // ================================================================================
    // 精灵资源
    // ================================================================================
    private j numberFont;    // 标题图（13 行）
    private j iconSheet;     // 分区图标（3 行）
    private j frameImage;    // 标签图（14 行）

    /**
     * Written as the first int of the packet built in the constructor, ahead of the player id.
     */
    private final int BUTTON_ID = 82;

    // 绘制常量数据
    private final int ROW_BG = 101;
    /**
     * Each ROW_ value n selects both the nth cell of frameImage (source y = n * cellHeight) and
     * the text offset labelWidths[n]; with 14 offsets, drawRow accepts 0..13 only.
     */
    private final int ROW_LEVEL = 0;
    private final int ROW_RANK = 1;
    private final int ROW_VIP = 2;
    private final int ROW_GAMES = 3;
    private final int ROW_WINS = 4;
    private final int ROW_LOSSES = 5;
    private final int ROW_DRAWS = 6;
    private final int ROW_STREAK = 7;
    private final int ROW_BEST = 8;
    private final int ROW_ACCURACY = 9;
    private final int ROW_LEVEL_UP = 10;
    private final int ROW_COMBO = 11;
    private final int ROW_SCORE = 12;
    private final int ROW_PROGRESS = 13;
    private final int ROW_TOTAL = 14;


    private int cellWidth;  // 单个标签宽度
    private int cellHeight; // 单个标签高度

    private j buttonUp;
    private j buttonDown;
    private j titleImage8;
    /**
     * Set by onPointerMove when the touch lands on the button; it selects buttonDown over buttonUp
     * in render and gates the close check in onPointerDrag.
     */
    private boolean pressed;

    // 每个标签后文字的横向偏移
    private int[] labelWidths = {44, 44, 66, 60,60,74,74,108,74,90,74,74,74,90};

    public StatsScreen() {
        this.active = false;
        this.stage = 2;
        this.stateId = 101;
        // Images are loaded before the packet is built, so render has its resources even before
        // message 101 arrives.
        onEnter();
        PacketWriter packetWriter = new PacketWriter();
        packetWriter.writeInt(BUTTON_ID);
        packetWriter.writeInt(GameConfig.player.playerId);
        this.saveSession(packetWriter, true);
    }

    /**
     * Draws one label cell cut from frameImage, raised by one device-scaled pixel, then the value
     * text to its right at x plus the scaled labelWidths entry; for example, rowIndex 2 puts the
     * text at x + scaleSize(66).
     */
    private void drawRow(h newGraphics, int x, int y, int rowIndex, String players) {
        newGraphics.a(0x5A2D03);
        GameUtils.drawImage(newGraphics, this.frameImage, x, y - GameUtils.scaleForDevice(1), 0, cellHeight * rowIndex, this.cellWidth, this.cellHeight);
        soundManager.drawText(newGraphics, players, GameUtils.scaleSize(labelWidths[rowIndex]) + x,y);
    }

    @Override
    public final void onPointerMove(int touchX, int touchY) {
        // The hit box is centred on the scaled point (290,120): a button 40 wide starts 20 left of
        // that x, and it uses the same size and centre that render uses with anchor 3.
        if (inRect(touchX, touchY, GameUtils.scaleSize(290) - (this.buttonUp.b() >> 1), GameUtils.scaleSize(120) - (this.buttonUp.c() >> 1), this.buttonUp.b(), this.buttonUp.c())) {
            this.pressed = true;
            canvasRenderer.repaint();
        }
    }

    @Override
    public final boolean onDragRegion(int touchX, int touchY, int startX, int startY) {
        return false;
    }

    @Override
    public final void onPointerDrag(int touchX, int touchY, int startX, int startY) {
        if (this.pressed) {
            if (inRect(touchX, touchY, GameUtils.scaleSize(290) - (this.buttonUp.b() >> 1), GameUtils.scaleSize(120) - (this.buttonUp.c() >> 1), this.buttonUp.b(), this.buttonUp.c())) {
                // The screen is popped only if the lift-off point is still inside the button, so
                // dragging off it cancels the press.
                GameLoader.popScreen();
                GameConfig.uiManager.refresh();
            }
            // Cleared in either case, so each press can close the screen at most once.
            this.pressed = false;
        }
    }

    @Override
    public final void render(h graphics) {
        int titleHeight = GameUtils.scaleSize(92);
        // The play field spans from the title bottom down to 44 scaled pixels above the screen
        // bottom.
        int playFieldHeight = this.screenHeight - GameUtils.scaleSize(44) - titleHeight;

        graphics.a(GameConfig.checksumKey, 0, titleHeight, this.screenWidth, playFieldHeight);
        int yLoc = GameUtils.scaleSize(100);

        this.inputManager.drawFrameWithTitle(graphics, titleHeight, playFieldHeight, 0);

        PetBagPanel.getInstance().drawPanel(graphics, GameUtils.scaleSize(17), GameUtils.scaleSize(110), GameUtils.scaleSize(288), GameUtils.scaleSize(310), true, true);
        graphics.a(this.titleImage8, this.screenWidth >> 1, titleHeight + GameUtils.scaleForDevice(17), 17);
        PetBagPanel.getInstance().drawFrame(graphics, GameUtils.scaleSize(19), GameUtils.scaleSize(112), GameUtils.scaleSize(284), GameUtils.scaleSize(306));

        int headerWidth = GameUtils.scaleSize(90);
        int headerHeight = this.numberFont.c() / 13;
        // The header image holds 13 equal bands and band 9 is drawn; the x offset parses as
        // (screenWidth - headerWidth) >> 1, so a 320-wide screen with headerWidth 90 gives 115.
        GameUtils.drawImage(graphics, this.numberFont, this.screenWidth - headerWidth >> 1, titleHeight + GameUtils.scaleForDevice(17), 0, headerHeight * 9, headerWidth, headerHeight);

        // The timestamp is formatted anew on every repaint, so it shows the moment of drawing, not
        // the moment the data arrived.
        String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        graphics.a(0x5A2D03);
        // The text is centred on its measured width and placed 273 scaled pixels below the header
        // band's bottom edge.
        soundManager.drawText(graphics, time, this.screenWidth - soundManager.measureWidth(graphics, time) >> 1,yLoc + headerHeight + GameUtils.scaleSize(273));
        int startY = yLoc + GameUtils.scaleSize(18);
        int startx = GameUtils.scaleSize(32);
        // 三个区域相对 startY 的纵向偏移
        int[] sectionOffsets = {GameUtils.scaleSize(35), GameUtils.scaleSize(122), GameUtils.scaleSize(190)};

        for (int i = 0 ; i < sectionOffsets.length ; i++){
            // iconSheet is cut into three equal bands; section i draws band i at its own vertical
            // offset.
            GameUtils.drawImage(graphics, this.iconSheet, startx, startY + sectionOffsets[i], 0, (this.iconSheet.c() / 3) * i, this.iconSheet.b(), (this.iconSheet.c() / 3));
        }

        // Each section's first row is placed 30 scaled pixels below its icon, and later rows step
        // by rowHeight.
        int rowY = startY + sectionOffsets[0] + GameUtils.scaleSize(30);
        int col2X = GameUtils.scaleSize(130);
        int rowHeight = GameUtils.scaleSize(18);
        int col1X = GameUtils.scaleSize(35);



        drawRow(graphics, col1X, rowY, ROW_LEVEL, this.player.playerName);
        drawRow(graphics, col1X, rowY + rowHeight, ROW_GAMES, "" + rank);
        drawRow(graphics, col1X, rowY + rowHeight * 2, ROW_WINS, gamesPlayed + "/" + gamesTotal);

        // 等级数据以异或方式保存
        drawRow(graphics, col1X + GameUtils.scaleSize(145), rowY + 0, ROW_RANK, "" + ((this.player.level ^ HeroInfo.xorKey) + 1));
        // The VIP value is decoded with the same XOR key as the level but is shown without the +1,
        // so a stored 0 displays as 0.
        drawRow(graphics, col1X + GameUtils.scaleSize(135), rowY + rowHeight, ROW_VIP, "" + (this.player.vipLevel ^ HeroInfo.xorKey));


        int rowY2 = startY + sectionOffsets[1] + GameUtils.scaleSize(30);
        drawRow(graphics, col1X, rowY2, ROW_LOSSES, "" + wins);
        drawRow(graphics, col1X, rowY2 + rowHeight, ROW_DRAWS, "" + draws);
        // This cell is pulled 15 device-scaled pixels left of the second column that the row below
        // it uses.
        drawRow(graphics, col1X + col2X - GameUtils.scaleForDevice(15), rowY2 , ROW_STREAK, "" + losses);
        drawRow(graphics, col1X + col2X, rowY2 + rowHeight, ROW_BEST, "" + streak);


        int rowY3 = startY + sectionOffsets[2] + GameUtils.scaleSize(30);
        drawRow(graphics, col1X, rowY3, ROW_BEST, "" + accuracy);
        drawRow(graphics, col1X, rowY3 + rowHeight, ROW_LEVEL_UP, "" + accuracyPercent + "%");
        drawRow(graphics, col1X, rowY3 + rowHeight * 2, ROW_SCORE, "" + extraStat);


        drawRow(graphics, col1X + col2X, rowY3 , ROW_ACCURACY, "" + level);
        drawRow(graphics, col1X + col2X, rowY3 + rowHeight , ROW_COMBO, "" + progressPercent + "%");
        drawRow(graphics, col1X + col2X, rowY3 + rowHeight * 2, ROW_PROGRESS, "" + totalScore);

        // Anchor 3 centres the button on the same point the touch handlers test against.
        graphics.a(this.pressed ? this.buttonDown : this.buttonUp, GameUtils.scaleSize(290), GameUtils.scaleSize(120), 3);

    }

    @Override
    public final boolean handleMessage(FishBufferReader dataInput, byte[] data, int opcode) {
        // The base class gets the message first; if it consumes the message, this screen reads
        // nothing.
        if (!super.handleMessage(dataInput, data, opcode)) {
            if (opcode == 101) {

                // The fields are read as fourteen ints in fixed wire order, so any change to the
                // message layout must be matched here.
                gamesPlayed = dataInput.readInt();
                gamesTotal = dataInput.readInt();
                rank = dataInput.readInt();
                wins = dataInput.readInt();
                losses = dataInput.readInt();
                draws = dataInput.readInt();
                streak = dataInput.readInt();
                bestStreak = dataInput.readInt();
                accuracy = dataInput.readInt();
                extraStat = dataInput.readInt();
                accuracyPercent = dataInput.readInt();
                level = dataInput.readInt();
                // totalScore comes before progressPercent on the wire, even though render shows
                // progressPercent first.
                totalScore = dataInput.readInt();
                progressPercent = dataInput.readInt();

                // Clears the global busy flag once the reply has been parsed.
                GameLoader.busy = false;
            } else {
                // Returns false so other handlers can take opcodes this screen does not handle.
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public final void onEnter() {
        PetBagPanel.getInstance().loadSlotImages();
        this.inputManager.loadImages();

        this.numberFont = this.resourceManager.loadImage(2000);
        this.iconSheet = this.resourceManager.loadImage(2013);
        this.frameImage = this.resourceManager.loadImage(2016);
        this.buttonUp = this.resourceManager.loadImage(2185);
        this.buttonDown = this.resourceManager.loadImage(2443);
        this.titleImage8 = this.resourceManager.loadImage(2964);
        this.cellWidth = this.frameImage.b();
        // frameImage is treated as 14 equal-height cells stacked vertically, each cellWidth wide.
        this.cellHeight = this.frameImage.c() / 14;
    }

    @Override
    public final void onResume() {
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        this.resourceManager.prepare();
        // Once the references are cleared, render would dereference null, so onEnter must reload
        // them before the screen is drawn again.
        this.numberFont = null;
        this.iconSheet = null;
        this.frameImage = null;
        this.buttonUp = null;
        this.buttonDown = null;
        this.titleImage8 = null;
    }

    @Override
    public final void update() {
    }


}
