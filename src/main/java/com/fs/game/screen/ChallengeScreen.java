/*
 * Runs a guild boss challenge screen with two views: a scrolling detail page with pet, rank and
 * description content, and a scrolling reward list. The constructor sends an open request and
 * keeps the screen in its loading state until handleMessage gets a successful message 186. That
 * reply builds the GuildBoss, loads the images and lays out both SlidingPanes. Touches work in two
 * steps: onPointerMove records which control was hit in touchState, and onPointerDrag acts only if
 * its point still hits that control. onScrollDelta sends a challenge request, and its reply 187
 * hands battle data to a result screen. onEnter loads images and onResume releases them, so the
 * two must pair.
 */
package com.fs.game.screen;

import com.fs.game.MessageBox;
import com.fs.game.HeroInfo;
import com.fs.game.GuildBoss;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.SlidingPane;
import javax.microedition.lcdui.e;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ChallengeScreen extends BottomBarScreen implements PaneCallback {
    /**
     * Null until a successful message 186 arrives; update and onEnter check for null, while
     * painting and layout run only after loading has ended, so they assume it is set.
     */
    private GuildBoss activity;
    private j upperBar;
    private j lowerBar;
    private j sliderThumb;
    private j titleImage10;
    private j rewardBar;
    private j rewardTitle;
    private j startButton;
    private j fightButton;
    private j fightButtonPressed;
    private j activityTitle;
    /**
     * True from construction until a successful message 186; while it is set, update, dragging,
     * touches and render do nothing.
     */
    private boolean loading;
    private SlidingPane petScroller;
    private SlidingPane rewardScroller;
    /**
     * Holds one of the state constants below; onPointerMove sets it on each press and
     * onPointerDrag reads it to decide what to act on.
     */
    private int touchState;
    /**
     * Selects the reward list over the detail page for drags, touches, paintAt and render.
     */
    private boolean rewardMode;
    /**
     * Set only by a press on the fight button and cleared by the next onPointerDrag; render uses
     * it to choose the pressed image.
     */
    private boolean attacking;
    /** Bottom-bar slot hit on press; the tab opens only if the release hits the same slot. */
    private int pressedIndex;
    private static final int idleState = 0;
    private static final int attackState = 1;
    private static final int petPressState = 2;
    private static final int rewardPressState = 5;
    private static final int startPressState = 3;
    private static final int fightPressState = 4;
    /**
     * Message ids: the *Packet values are written into outgoing requests, and startMessage and
     * stateMessage are reply ids matched in handleMessage.
     */
    private static final int openPacket = 149;
    private static final int rewardPacket = 150;
    private static final int startMessage = 186;
    private static final int challengePacket = 151;
    private static final int stateMessage = 187;
    private static final int refreshPacket = 152;
    /**
     * Layout anchors: content runs from the bottom of the message box background down to the
     * bottom bar, so contentHeight is bottomY minus topOffset.
     */
    private final int topOffset = MessageBox.bgImage.c();
    private final int bottomY = screenHeight - getBarHeight();
    private final int contentHeight = bottomY - topOffset;

    public ChallengeScreen() {
        petScroller = new SlidingPane(true);
        rewardScroller = new SlidingPane(true);
        stage = 2;
        stateId = 21;
        loading = true;
        // The reply to this request, message 186, is what ends the loading state.
        requestOpen();
    }

    @Override
    public final void update() {
        if (!loading) {
            MessageBox.getInstance().advance();
            petScroller.update();
            rewardScroller.update();
            // cooldownLeft only counts down on ticks the player marks ready, and stops at zero
            // instead of going negative.
            if (activity != null && player.tickReady && activity.cooldownLeft > 0) {
                activity.cooldownLeft--;
            }
        }
    }

    @Override
    public final boolean onDragRegion(int i, int j, int k, int l) {
        // Only the movement values k and l reach the pane; the return value reports whether the
        // drag was consumed, which is false while loading.
        if (!loading) {
            if (rewardMode) {
                rewardScroller.drag(k, l);
            } else {
                petScroller.drag(k, l);
            }
        }
        return !loading;
    }

    @Override
    public final void onScrollDelta(int i) {
        if (rewardMode) {
            return;
        }
        // The capacity check runs before any request is built, so an over-capacity player gets
        // only the message and no packet is sent.
        if (player.isOverCapacity()) {
            pointerHandler.showMessage("\u5ba0\u7269\u6218\u529b\u8d85\u8fc7\u4e0a\u9650\uff0c\u4e0d\u80fd\u8fdb\u884c\u6311\u6218\uff0c\u8bf7\u91cd\u65b0\u914d\u7f6e\u4e0a\u9635\u5ba0\u7269");
            return;
        }
        GameConfig.fontManager = this;
        PacketWriter packet = new PacketWriter();
        packet.writeInt(challengePacket);
        packet.writeInt(player.playerId);
        saveSession(packet, true);
    }

    @Override
    public final void onResume() {
        pointerHandler.releaseFrameImages();
        inputManager.releaseImages();
        if (activity != null) {
            activity.releaseImages();
        }
        // one release per screen image
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        imageLoader.releaseImage();
        // After this, onEnter must run again before render or paintAt use the images.
        upperBar = sliderThumb = titleImage10 = rewardBar = rewardTitle = activityTitle = lowerBar =
        startButton = fightButton = fightButtonPressed = null;
    }

    @Override
    public final void onEnter() {
        pointerHandler.loadFrameImages();
        inputManager.loadImages();
        upperBar = imageLoader.getImage(2464);
        sliderThumb = imageLoader.getImage(2133);
        titleImage10 = imageLoader.getImage(2923);
        rewardBar = imageLoader.getImage(3030);
        rewardTitle = imageLoader.getImage(2964);
        activityTitle = imageLoader.getImage(2878);
        lowerBar = imageLoader.getImage(2887);
        startButton = imageLoader.getImage(2429);
        fightButton = imageLoader.getImage(2132);
        fightButtonPressed = imageLoader.getImage(2442);
        // During loading activity is still null; case 186 calls onEnter itself after creating
        // activity, so its images still get loaded.
        if (activity != null) {
            activity.loadImages();
        }
    }

    private void requestOpen() {
        PacketWriter packet = new PacketWriter();
        packet.writeInt(openPacket);
        packet.writeInt(player.playerId);
        saveSession(packet, true);
    }

    @Override
    public final void onStop() {
        // Sends the open request again; a successful reply replaces activity with a new GuildBoss.
        requestOpen();
    }

    @Override
    public final void onResult(boolean confirmed) {
        // The refresh request goes out only when confirmed; a declined result sends nothing.
        if (confirmed) {
            PacketWriter packet = new PacketWriter();
            packet.writeInt(refreshPacket);
            packet.writeInt(player.playerId);
            saveSession(packet, true);
        }
    }

    @Override
    public final void onPointerDrag(int i, int j, int k, int l) {
        // Cleared on every call, even while loading, so the pressed fight image never sticks.
        attacking = false;
        if (loading); else {
            // State 0 means the press hit no control, so nothing happens.
            if (touchState == 0); else {
                if (touchState == attackState) {
                    // The tab opens only when both points hit the same bottom-bar slot; the reward
                    // request is sent with a false flag before the tab switch.
                    if (hitSlot(i, j) == pressedIndex) {
                        PacketWriter packet = new PacketWriter();
                        packet.writeInt(rewardPacket);
                        packet.writeInt(player.playerId);
                        saveSession(packet, false);
                        openTab(pressedIndex);
                    }
                } else if (touchState == startPressState) {
                    // Uses the same rectangle render draws the start button in, 14 across and 4
                    // below topOffset.
                    if (inRect(i, j, GameUtils.scaleForDevice(14), topOffset + GameUtils.scaleForDevice(4), startButton.b(), startButton.c())) {
                        rewardMode = true;
                        // Entering reward mode always resets the reward list position to
                        // its top, y.
                        rewardScroller.position = rewardScroller.y;
                    }
                } else if (touchState == fightPressState) {
                    int fightTop = topOffset + GameUtils.scaleForDevice(35);
                    // Matches where render draws the fight button: 10 across and 8 below the panel
                    // top, which is itself 35 below topOffset.
                    if (inRect(i, j, GameUtils.scaleForDevice(10), fightTop + GameUtils.scaleForDevice(8), fightButton.b(), fightButton.c())) {
                        rewardMode = false;
                    }
                } else if (touchState == petPressState) {
                    petScroller.release(i, j, k, l);
                } else if (touchState == rewardPressState) {
                    rewardScroller.release(i, j, k, l);
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(com.fs.game.tools.FishBufferReader reader, byte data[], int i) {
        // The base screen gets first claim on each message; ids it handles never reach the cases
        // below.
        if (super.handleMessage(reader, data, i)) {
            return true;
        }

        switch (i) {
            case 184:
                activity.bossType = reader.readInt();
                activity.readSummary(reader);
                // layoutLists resets the pet pane, so its scroll position is saved here and
                // restored afterwards; a summary update then does not jump the list.
                int petScrollY = petScroller.position;
                layoutLists();
                petScroller.position = petScrollY;
                return true;

            case startMessage:
                // GameLoader.busy is cleared whether or not the open request succeeded.
                GameLoader.busy = false;
                // A false first field means the open failed: the screen is popped, a main menu is
                // pushed if no screen is left, and the server text is shown.
                if (!reader.readBoolean()) {
                    GameLoader.popScreen();
                    if (GameConfig.uiManager == null) {
                        GameLoader.pushScreen(new MainMenuScreen());
                    }
                    GameConfig.uiManager.onEnter();
                    pointerHandler.showMessage(reader.readString());
                    return true;
                } else {
                    activity = new GuildBoss();
                    activity.readDetail(reader, true);
                    loading = false;
                    active = true;
                    onEnter();
                    layoutLists();
                    // The reward list runs from 80 below topOffset to 20 above bottomY, which is
                    // lower than the pet list because the fight button and reward title sit above
                    // it.
                    int listTop = topOffset + GameUtils.scaleForDevice(80);
                    int listHeight = bottomY - GameUtils.scaleForDevice(20) - listTop;
                    rewardScroller.setHandler(this);
                    rewardScroller.setBounds(0, listTop, screenWidth, listHeight);
                    int rowHeight = GameUtils.scaleForDevice(24);
                    int blockGap = GameUtils.scaleForDevice(6);
                    int totalHeight = 0;
                    // Each rank block adds one row per award plus a gap; with blocks of 3 and 1
                    // awards, rows of 24 and a gap of 6, the extent is 3*24+6 + 1*24+6 = 108.
                    for (int rank = 0; rank < activity.rankAwards.length; rank++) {
                        totalHeight += activity.rankAwards[rank].length * rowHeight + blockGap;
                    }
                    rewardScroller.setExtent(totalHeight);
                    return true;
                }

            case stateMessage:
                // A false first field is a failed request: the text is shown and the busy flag is
                // cleared.
                if (!reader.readBoolean()) {
                    pointerHandler.showMessage(reader.readString());
                    GameLoader.busy = false;
                    return true;
                }
                // A false second field means a battle took place; its data goes to a
                // BattleResultScreen, and busy stays set on this path.
                if (!reader.readBoolean()) {
                    reader.readBoolean();
                    player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                    GameConfig.soundManager = new BattleResultScreen(9);
                    GameConfig.soundManager.readData(reader);
                    // The server value is multiplied by 10 into update ticks, so 30 becomes a
                    // 300-tick cooldown that update counts down.
                    activity.cooldownLeft = reader.readInt() * 10;
                    // trailing value is read but not used
                    reader.readInt();
                    return true;
                }
                // A true second field means no battle; the server text is shown as a notice.
                pointerHandler.showNotice(reader.readString());
                GameLoader.busy = false;
                return true;
        }
        return false;
    }

    private void layoutLists() {
        // The pet list runs from 43 below topOffset to 10 above bottomY.
        int listTop = topOffset + GameUtils.scaleForDevice(43);
        int listHeight = bottomY - GameUtils.scaleForDevice(10) - listTop;
        petScroller.setHandler(this);
        petScroller.setBounds(0, listTop, screenWidth, listHeight);
        // The extent must add up the same pieces paintAt draws in detail mode: the two bars, the
        // gap of 2, the heading line, the summary rows, the description and the title image.
        int extent = upperBar.c() + lowerBar.c();
        e font = TextRenderer.fontMedium;
        // Spacing 6 is set while measuring, as paintAt does while drawing; it is reset to 1
        // afterwards so other text is not affected.
        TextRenderer.setSpacing(6);
        int lineSpacing = soundManager.getLineSpacing(font);

        extent += GameUtils.scaleForDevice(2) + lineSpacing +
              activity.countRows() * lineSpacing;

        // Covers the 18-unit gap and the cooldown or timer that paintAt draws only for boss type
        // 0.
        if (activity.bossType == 0) {
            extent += GameUtils.scaleForDevice(68);
        }
        extent += soundManager.measureLines(font, activity.detailText, GameUtils.scaleForDevice(266)) +
              lineSpacing + activityTitle.c() + GameUtils.scaleForDevice(10);

        TextRenderer.setSpacing(1);

        petScroller.setExtent(extent);

        // Adds two tap regions, each 150 wide and 32 tall and centred across the screen; with a
        // width of 240 the shift gives startX = (240-150)>>1 = 45. One region ends 6 above the
        // bottom of the upper bar, the other 12 above the end of the content.
        if (activity.bossType == 0) {
            int buttonWidth = GameUtils.scaleForDevice(150);
            int scrollWidth = GameUtils.scaleForDevice(32);
            int startX = screenWidth - buttonWidth >> 1;
            petScroller.addRegion(startX, upperBar.c() - scrollWidth - GameUtils.scaleForDevice(6), buttonWidth, scrollWidth);
            petScroller.addRegion(startX, extent - scrollWidth - GameUtils.scaleForDevice(12), buttonWidth, scrollWidth);
        }
        petScroller.noOverscroll = true;
    }

    @Override
    public final void paintAt(h g, int x, int y) {
        // In reward mode every rank block except the last is drawn as a numbered label with its
        // awards on rows under it. The last block, in another colour, is the last-hit reward.
        if (rewardMode) {
            g.a(0x5a2c2c);
            int x1 = GameUtils.scaleForDevice(40);
            int step = GameUtils.scaleForDevice(24);
            int blockGap = GameUtils.scaleForDevice(6);
            // Stops one short of the end because the last array holds the last-hit awards drawn
            // after the loop.
            for (int rankData = 0; rankData < activity.rankAwards.length - 1; rankData++) {
                soundManager.drawText(g, "\u4f24\u5bb3No." + (rankData + 1), x1, y);
                for (int item = 0; item < activity.rankAwards[rankData].length; item++) {
                    soundManager.drawText(g, activity.rankAwards[rankData][item], GameUtils.scaleForDevice(105) + x1, y);
                    y += step;
                }
                y += blockGap;
            }
            g.a(0xfc4e1b);
            soundManager.drawText(g, "\u6700\u540e\u4e00\u51fb\u5956\u52b1\uff1a", x1, y);
            for (int item = 0; item < activity.rankAwards[activity.rankAwards.length - 1].length; item++) {
                soundManager.drawText(g, activity.rankAwards[activity.rankAwards.length - 1][item], GameUtils.scaleForDevice(105) + x1, y);
                y += step;
            }
        } else {
            // y starts at the pane's scrolled offset, so everything below is placed relative to
            // it.
            int rowHeight = upperBar.c() + lowerBar.c();
            // The bars are drawn only when their bottom edge lies below the top of petScroller.
            if (y + rowHeight > petScroller.y) {
                g.a(upperBar, 0, y, 0);
                activity.drawDetail(g, y, upperBar.c());
                g.a(lowerBar, 0, upperBar.c() + y, 0);
            }
            y += rowHeight + GameUtils.scaleForDevice(2);
            // Types below 2 draw the rank panel and title before the description; types 2 and up
            // draw them after it.
            if (activity.bossType < 2) {
                y = activity.drawRankPanel(g, y) + GameUtils.scaleForDevice(5);
                g.a(activityTitle, screenWidth >> 1, y, 17);
                y += activityTitle.c() + GameUtils.scaleForDevice(5);
            }
            TextRenderer.setSpacing(6);
            int textWidth = GameUtils.scaleForDevice(266);
            int textHeight = soundManager.measureLines(g, activity.detailText, textWidth);
            // The shift applies to the difference, so the text box is centred: (screenWidth -
            // textWidth) / 2.
            int boxX = screenWidth - textWidth >> 1;
            g.a(0x624213);
            soundManager.drawText(g, "\u6d3b\u52a8\u4ecb\u7ecd\uff1a", boxX, y);
            y += soundManager.getLineSpacing(g);
            g.e(boxX, y, textWidth, textHeight);
            soundManager.drawWrappedDefault(g, activity.detailText, boxX, y);
            g.b();
            TextRenderer.setSpacing(1);
            y += textHeight;
            if (activity.bossType >= 2) {
                y += GameUtils.scaleForDevice(5);
                g.a(activityTitle, screenWidth >> 1, y, 17);
                y += activityTitle.c() + GameUtils.scaleForDevice(5);
                y = activity.drawRankPanel(g, y);
            }
            // Matches the extra 68 that layoutLists adds for type 0: an 18 gap plus the cooldown
            // area.
            if (activity.bossType == 0) {
                y += GameUtils.scaleForDevice(18);
                activity.drawCooldownOrTimer(g, y);
            }
        }
    }

    @Override
    public final void onPointerMove(int i, int j) {
        if (loading) {
            return;
        }
        // Each press starts from idle, so a press that hits nothing leaves nothing for
        // onPointerDrag to act on.
        touchState = idleState;
        pressedIndex = hitSlot(i, j);
        // Only a positive slot index counts as a bottom-bar hit; otherwise the visible view's
        // controls are tested.
        if (pressedIndex > 0) {
            touchState = attackState;
            canvasRenderer.repaint();
        } else if (rewardMode) {
            int top = topOffset + GameUtils.scaleForDevice(35);
            if (inRect(i, j, GameUtils.scaleForDevice(10), top + GameUtils.scaleForDevice(8), fightButton.b(), fightButton.c())) {
                touchState = fightPressState;
                attacking = true;
                canvasRenderer.repaint();
            } else if (rewardScroller.contains(i, j)) {
                touchState = rewardPressState;
            }
        } else if (inRect(i, j, GameUtils.scaleForDevice(14), topOffset + GameUtils.scaleForDevice(4), startButton.b(), startButton.c())) {
            touchState = startPressState;
            canvasRenderer.repaint();
        } else if (petScroller.contains(i, j)) {
            touchState = petPressState;
            canvasRenderer.repaint();
        }
    }

    @Override
    public final void render(h g) {
        if (loading) {
            return;
        }
        MessageBox.getInstance().drawMessage(g);
        player.draw(g);
        // Panel top used by the panels, the fight button and the scroll bar, 35 below topOffset.
        int top = topOffset + GameUtils.scaleForDevice(35);
        inputManager.drawFrameWithFlag(g, topOffset, contentHeight, top, false);
        int panelX = GameUtils.scaleForDevice(6);
        int panelWidth = screenWidth - GameUtils.scaleForDevice(12);
        int panelHeight = bottomY - top;
        if (rewardMode) {
            pointerHandler.drawPanelFull(g, panelX, top + GameUtils.scaleForDevice(8), panelWidth, panelHeight - GameUtils.scaleForDevice(16),
                          true, false, true);
            // The pressed image shows only while attacking is set, between the press and the next
            // onPointerDrag.
            g.a(attacking ? fightButtonPressed : fightButton, GameUtils.scaleForDevice(10), GameUtils.scaleForDevice(8) + top, 0);
            rewardScroller.paint(g);
            drawScrollBar(g, rewardScroller, top);
        } else {
            pointerHandler.drawPanel(g, panelX, top, panelWidth, panelHeight, false, false);
            petScroller.paint(g);
            drawScrollBar(g, petScroller, top);
        }
        inputManager.drawFrameWithTitle(g, topOffset, contentHeight, top);
        g.a(titleImage10, screenWidth >> 1, 0, 17);
        if (!rewardMode) {
            g.a(startButton, GameUtils.scaleForDevice(14), topOffset + GameUtils.scaleForDevice(4), 0);
        } else {
            int barWidth = rewardBar.b();
            // The reward bar image holds three frames stacked vertically, and the third is drawn:
            // with a height of 90 each frame is 30 tall and the source starts at y 60.
            int frameHeight = rewardBar.c() / 3;
            g.a(rewardTitle, screenWidth >> 1, GameUtils.scaleForDevice(8) + top, 17);
            GameUtils.drawImage(g, rewardBar, GameUtils.scaleForDevice(122), top + GameUtils.scaleForDevice(4), 0, frameHeight << 1, barWidth, frameHeight);
        }
        drawBottomBar(g);
    }

    private void drawScrollBar(h g, SlidingPane pane, int top) {
        int barWidth = GameUtils.scaleForDevice(7);
        int barHeight = bottomY - top;
        int barX = screenWidth - barWidth - GameUtils.scaleForDevice(10);
        g.a(0x833b13);
        g.c(barX, top, barWidth, barHeight);
        g.a(0xb15722);
        g.c(barX + GameUtils.scaleSize(2), top, barWidth - GameUtils.scaleSize(2), barHeight);
        int thumbBottom = bottomY - GameUtils.scaleSize(25);
        // The pane offset (position - y) is mapped onto the track in proportion to (height -
        // extent). For example, with top 100, thumbBottom 300, an extent 400 larger than the
        // height and an offset of -200, the thumb sits at 100 + 200*(-200)/(-400) = 200.
        int thumbTop = top + (thumbBottom - top) * (pane.position - pane.y) / (pane.height - pane.extent);
        // Positions past either end of the scroll range, such as overscroll, are clamped so the
        // thumb stays on the track.
        if (thumbTop < top) {
            thumbTop = top;
        } else if (thumbTop > thumbBottom) {
            thumbTop = thumbBottom;
        }
        g.a(sliderThumb, barX, thumbTop, 0);
    }
}
