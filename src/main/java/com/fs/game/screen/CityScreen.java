/*
 * Drives a city screen with four views, chosen by state: 0 is a scrolling MenuList of
 * StageManager's items, 1 and 2 are a detail page for one RichText shown in a SlidingPane, and 3
 * is StageManager's name text in a SlidingPane. Pointer input comes in two steps. onPointerMove
 * picks a target and records it in touchMode, and onPointerDrag acts only if the point is still on
 * that same target, mostly by changing state or calling openScene. onEnter loads the images that
 * render, paintAt and the hit boxes read, and onResume releases them. layoutPanels must run again
 * after levelData or state changes so that the pane is rebuilt.
 */
package com.fs.game.screen;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.MessageBox;
import com.fs.game.PetBagPanel;
import com.fs.game.RichText;
import com.fs.game.StageManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.MenuList;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.SlidingPane;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Passed to SlidingPane.setHandler and MenuList.setHost, so both widgets hold a reference to this
 * screen.
 */
public final class CityScreen extends BottomBarScreen implements PaneCallback {
    /**
     * A null detail opens the list (state 0), or state 3 when a name message is pending. A
     * non-null detail opens that page directly as state 2, whose action button leaves the screen
     * instead of returning to a list. In that path listPanel is never built and stays null. items
     * is taken from StageManager before onEnter runs, so every item gets its image loaded.
     */
    public CityScreen(final RichText detail) {
        active = true;
        stage = 2;
        stateId = 4;
        this.items = this.gameState.allItems;
        onEnter();
        if (detail == null) {
            // The flag is cleared so the name text shows once each time StageManager sets enabled;
            // restart applies the same rule.
            if (this.gameState.enabled && this.gameState.name != null && this.gameState.name.length() > 0) {
                this.state = 3;
                this.touchMode = 0;
                this.gameState.enabled = false;
            }
            this.buildPanels();
        } else {
            this.levelData = detail;
            this.state = 2;
            this.touchMode = 0;
            this.layoutPanels();
        }
    }

    /**
     * Routes a scene id to a screen. Most ids clear the screen stack before pushing, but 21 and 27
     * push on top of the current stack. Ids 9, 11 and 16 first ask GameConfig.player and show a
     * PetBagPanel message instead when refused. Id 19 pops this screen and reuses
     * GameConfig.uiManager when its stateId is 1, otherwise it resets to a new MainMenuScreen. Ids
     * with no case, such as 2 or 18, do nothing. onPointerDrag calls this with levelData.y.
     */
    public static void openScene(final int id) {
        switch (id) {
            case 1: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new BattleScreen2());
                break;
            }
            case 3: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new SceneHost(105));
                break;
            }
            case 4: {
                GameLoader.clearScreens();
                final TaskScreen screen = new TaskScreen();
                screen.setTabIndex(1);
                GameLoader.pushScreen(screen);
                break;
            }
            case 5: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new QuestPage());
                break;
            }
            case 6: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new RewardScreen(0));
                break;
            }
            case 7: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new RechargeScreen());
                break;
            }
            case 8: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new BattleScreen(false));
                break;
            }
            case 9: {
                if (!GameConfig.player.canEnterArena()) {
                    PetBagPanel.getInstance().setMessage("\u7b49\u7ea7\u4e0d\u6ee110\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u5165\u7ade\u6280\u573a");
                } else {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new ArenaScreen());
                }
                break;
            }
            case 10: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new SceneHost(103));
                break;
            }
            case 11: {
                if (!GameConfig.player.canSnatchTreasure()) {
                    PetBagPanel.getInstance().setMessage("\u7b49\u7ea7\u4e0d\u6ee15\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u884c\u593a\u5b9d");
                } else {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new TreasureScreen());
                }
                break;
            }
            case 12: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new ItemBagScreen());
                break;
            }
            case 13: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new ShopPanel());
                break;
            }
            case 14: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new MailScreen());
                break;
            }
            case 15: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new FriendPanel());
                break;
            }
            case 16: {
                if (!GameConfig.player.canEnterGuild()) {
                    PetBagPanel.getInstance().setMessage("\u7b49\u7ea7\u4e0d\u6ee115\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u5165\u5e2e\u6d3e");
                } else {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new GuildPanel());
                }
                break;
            }
            case 17: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new PetAlbum());
                break;
            }
            case 19: {
                GameLoader.popScreen();
                if (GameConfig.uiManager != null && GameConfig.uiManager.stateId == 1) {
                    GameConfig.uiManager.onEnter();
                } else {
                    GameLoader.clearScreens();
                    GameLoader.pushScreen(new MainMenuScreen());
                }
                break;
            }
            case 20: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new TaskScreen());
                break;
            }
            case 21: {
                GameLoader.pushScreen(new ChallengeScreen());
                break;
            }
            case 22: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new SceneHost(106));
                break;
            }
            case 23: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new SceneHost(108));
                break;
            }
            case 24: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new SceneHost(107));
                break;
            }
            case 25: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new RewardScreen(1));
                break;
            }
            case 26: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new RewardScreen(2));
                break;
            }
            case 27: {
                GameLoader.pushScreen(new ChatScreen(false, null));
                break;
            }
            case 28: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new BossChallengeScreen());
                break;
            }
            case 29: {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new BattleScreen(9));
                break;
            }
        }
    }

    private void buildPanels() {
        this.listPanel = new MenuList();
        this.listPanel.setHost(this);
        // A tap on a whole row opens its event (MenuList.onItemClick).
        this.listPanel.simple = true;
        // The list fills the band from 30 scaled units down to the bottom bar, less 9 more units;
        // a 640 high screen with an 80 bar at scale 1 gives 640-80-30-9 = 521.
        final int messageHeadersY = GameUtils.scaleForDevice(30);
        final int tileHeight = this.screenHeight - this.getBarHeight() - messageHeadersY - GameUtils.scaleForDevice(9);
        this.listPanel.setBounds(0, messageHeadersY, this.screenWidth, tileHeight);
        this.listPanel.setItems(this.items, GameUtils.scaleForDevice(90));
        this.listPanel.setMargin(GameUtils.scaleForDevice(30));
        this.listPanel.focusable = true;
        this.listPanel.visible = true;
        // State 3 also needs the pane holding the name text; states 1 and 2 get theirs from
        // enterLevel or the constructor.
        if (this.state == 3) {
            this.layoutPanels();
        }
    }

    private void layoutPanels() {
        // Cleared first so that an early return for downloads leaves no stale pane from an earlier
        // page; every reader of popupPanel checks it for null.
        this.popupPanel = null;
        final int contentWidth = GameUtils.scaleForDevice(270);
        // Subtraction binds before the shift, so this is half the spare width and centres the 270
        // unit column; a 480 wide screen at scale 1 gives (480-270)>>1 = 105.
        final int popupWidth = this.screenWidth - contentWidth >> 1;
        int popupHeight;
        int popupY;
        int extent;
        switch (this.state) {
            case 1:
            case 2: {
                if (this.levelData.tagCount > 0) {
                    // Request the images that are not cached yet and stop here
                    final int[] ids = new int[this.levelData.tagCount];
                    // Uncached ids are packed to the front. For example, tags 7, 8 and 9 with only
                    // 8 cached give ids [7, 9, 0] and needed 2, so the request carries [7, 9].
                    // While any tag is missing no pane is built. A later call, such as the one in
                    // onPause, builds it once every tag is cached.
                    int needed = 0;
                    for (int index = 0; index < this.levelData.tagCount; ++index) {
                        final int id = this.levelData.tagValues[index];
                        if (!ResourceDownloader.isCached(id)) {
                            ids[needed++] = id;
                        }
                    }
                    if (needed > 0) {
                        final int[] request = new int[needed];
                        System.arraycopy(ids, 0, request, 0, needed);
                        ResourceDownloader.sendResourceRequest(request);
                        return;
                    }
                }
                // The 157 top and 10 unit bottom gap are the same figures paintAt uses for its
                // band, so the pane bounds and the drawn content line up. extent sums the measured
                // height of every text line plus the c() value of every tag image.
                popupHeight = GameUtils.scaleForDevice(157);
                popupY = this.screenHeight - this.getBarHeight() - popupHeight - GameUtils.scaleForDevice(10);
                extent = 0;
                final RichText detail = this.levelData;
                for (int index = 0; index < detail.tagCount; ++index) {
                    detail.tagImages[index] = ResourceDownloader.getInstance().getImage(detail.tagValues[index]);
                }
                final RichText content = this.levelData;
                // Spacing 5 is in force only while these lines are measured and is set back to 1
                // after the loop.
                TextRenderer.setSpacing(5);
                for (int index = 0; index < content.lines.length; ++index) {
                    TextRenderer.setMarkupEnabled(true);
                    extent += TextRenderer.measureLines(TextRenderer.fontMedium, content.lines[index], contentWidth);
                }
                TextRenderer.setSpacing(1);
                for (int index = 0; index < content.tagCount; ++index) {
                    extent += content.tagImages[index].c();
                }
                break;
            }
            case 3: {
                // Same pairing as above with 70 and 25 for the shorter name page; messageText
                // keeps the name for paintAt.
                popupHeight = GameUtils.scaleForDevice(70);
                popupY = this.screenHeight - this.getBarHeight() - popupHeight - GameUtils.scaleForDevice(25);
                this.messageText = this.gameState.name;
                extent = TextRenderer.measureLines(TextRenderer.fontMedium, this.messageText, contentWidth);
                break;
            }
            // In state 0 a pane is still created, but with zero bounds and extent.
            default: {
                popupY = 0;
                popupHeight = 0;
                extent = 0;
                break;
            }
        }
        (this.popupPanel = new SlidingPane(true)).setHandler(this);
        this.popupPanel.setBounds(popupWidth, popupHeight, contentWidth, popupY);
        this.popupPanel.setExtent(extent);
        this.popupPanel.visible = false;
        this.popupPanel.focusable = false;
    }

    /**
     * Returns to the list view, or to state 3 if a name message is pending, then reloads images
     * and rebuilds the list and, for state 3, the pane.
     */
    public final void restart() {
        this.state = 0;
        this.touchMode = 0;
        if (this.gameState.enabled && this.gameState.name != null && this.gameState.name.length() > 0) {
            this.state = 3;
            this.gameState.enabled = false;
        }
        this.onEnter();
        this.buildPanels();
    }

    @Override
    public final void onScrollDelta(final int delta) {
    }

    /**
     * Handles a press by recording the pressed target in touchMode and, where a widget owns the
     * point, passing the press on to it; the action itself waits for onPointerDrag.
     */
    @Override
    public final void onPointerMove(final int x, final int y) {
        // A (0, 0) point is ignored here and in onPointerDrag.
        if (x == 0 && y == 0) {
            return;
        }
        // The back-button hit box uses the same right-edge and top offsets that render uses to
        // place backButton. It is tested in every state, before slots and content.
        if (this.inRect(x, y, this.screenWidth - this.backButton.b() - GameUtils.scaleForDevice(10), MessageBox.bgImage.c() + GameUtils.scaleForDevice(9), this.backButton.b(), this.backButton.c())) {
            this.touchMode = 2;
            this.canvasRenderer.requestRepaint();
            return;
        }
        // Slot hits outrank the state's own content, and the slot number is kept so the release
        // can be matched against it.
        this.selectedIndex = this.hitSlot(x, y);
        if (this.selectedIndex > 0) {
            this.touchMode = 5;
            this.canvasRenderer.requestRepaint();
        } else {
            this.touchMode = 0;
            switch (this.state) {
                case 0: {
                    // touchMode becomes 1 only if the list takes the press; otherwise it stays 0
                    // and onPointerDrag ignores the release.
                    if (this.listPanel.onPointerPressed(x, y)) {
                        this.touchMode = 1;
                        break;
                    }
                    break;
                }
                case 1:
                case 2: {
                    final int top = MessageBox.bgImage.c();
                    final int bannerY = top + GameUtils.scaleForDevice(48);
                    boolean actionPressed = false;
                    // A banner hit needs a scene id in levelData.y. The target is either the
                    // full-width band covering the banner image or the glow box at the right edge
                    // just above it. The block leaves the outcome in the local actionPressed and
                    // jumps out on a hit.
                    sceneCheck:
                    {
                        // The event's y field (read by RichText.parse) is the scene its banner opens.
                        if (this.levelData.y != 0) {
                            final int glowWidth = this.glowImage.b();
                            final int glowHeight = this.glowImage.c();
                            if (y >= bannerY && y <= bannerY + this.levelData.image.c() || this.inRect(x, y, this.screenWidth - glowWidth, bannerY - glowHeight, glowWidth, glowHeight)) {
                                this.touchMode = 3;
                                this.actionPressed = true;
                                this.canvasRenderer.requestRepaint();
                                actionPressed = true;
                                break sceneCheck;
                            }
                        }
                        actionPressed = false;
                    }
                    if (!actionPressed) {
                        // The action button hit box matches the top-left offsets render uses to
                        // draw actionButton.
                        if (this.inRect(x, y, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(6), this.actionButton.b(), this.actionButton.c())) {
                            this.touchMode = 4;
                            this.actionPressed = true;
                            this.canvasRenderer.requestRepaint();
                            actionPressed = true;
                        } else {
                            actionPressed = false;
                        }
                    }
                    // Any other press on the page goes to the pane and sets touchMode 6 whether or
                    // not the pane took it. State 3, by contrast, needs onPointerPressed to return
                    // true.
                    if (!actionPressed && this.popupPanel != null) {
                        this.popupPanel.onPointerPressed(x, y);
                        this.touchMode = 6;
                    }
                    break;
                }
                case 3: {
                    if (this.touchMode == 0 && this.popupPanel != null && this.popupPanel.onPointerPressed(x, y)) {
                        this.touchMode = 6;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Completes the gesture started in onPointerMove, acting only when the point still lies on the
     * target recorded in touchMode.
     */
    @Override
    public final void onPointerDrag(final int x, final int y, final int x2, final int y2) {
        // Nothing happens unless onPointerMove armed a touchMode first.
        if (x == 0 && y == 0 || this.touchMode == 0) {
            return;
        }
        if (this.touchMode == 5) {
            final int hitSlot = this.hitSlot(x, y);
            // The slot opens only if the release lands on the same slot that was pressed.
            if (hitSlot > 0 && hitSlot == this.selectedIndex) {
                this.openTab(this.selectedIndex);
            }
        } else if (this.touchMode == 2 && this.inRect(x, y, this.screenWidth - this.backButton.b() - GameUtils.scaleForDevice(10), MessageBox.bgImage.c() + GameUtils.scaleForDevice(9), this.backButton.b(), this.backButton.c())) {
            switch (this.state) {
                case 0: {
                    GameLoader.popScreen();
                    if (GameConfig.uiManager == null) {
                        GameLoader.pushScreen(new MainMenuScreen());
                        return;
                    }
                    GameConfig.uiManager.onEnter();
                    break;
                }
                case 3: {
                    this.state = 0;
                    this.touchMode = 1;
                    break;
                }
            }
        } else {
            switch (this.state) {
                case 0: {
                    this.listPanel.onDragRegion(x, y, x2, y2);
                    break;
                }
                case 1:
                case 2: {
                    final int top = MessageBox.bgImage.c();
                    boolean handled = false;
                    // The banner target is tested again with the same geometry, so openScene fires
                    // only when both press and release hit it. The release counts as handled
                    // either way, so it is not passed to the pane.
                    if (this.touchMode == 3) {
                        final int bannerY = top + GameUtils.scaleForDevice(48);
                        final int glowWidth = this.glowImage.b();
                        final int glowHeight = this.glowImage.c();
                        if (y >= bannerY && y <= bannerY + this.levelData.image.c() || this.inRect(x, y, this.screenWidth - glowWidth, bannerY - glowHeight, glowWidth, glowHeight)) {
                            openScene(this.levelData.y);
                        }
                        handled = true;
                    } else if (this.touchMode == 4 && this.inRect(x, y, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(6), this.actionButton.b(), this.actionButton.c())) {
                        handled = true;
                        // State 1 came from enterLevel over the list, so the button returns there;
                        // state 2 was opened with a detail and has no list, so it leaves the
                        // screen.
                        if (this.state == 1) {
                            this.state = 0;
                            this.touchMode = 1;
                        } else {
                            GameLoader.popScreen();
                            GameConfig.uiManager.onEnter();
                        }
                    }
                    // Cleared on every release in these states so render goes back to
                    // actionButton.
                    this.actionPressed = false;
                    if (!handled && this.popupPanel != null) {
                        this.popupPanel.onDragRegion(x, y, x2, y2);
                    }
                    break;
                }
                case 3: {
                    if (this.touchMode == 6 && this.popupPanel != null) {
                        this.popupPanel.onDragRegion(x, y, x2, y2);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Forwards the drag start to whichever widget owns the current view. It returns false only
     * outside state 0 when no pane exists, for example while tag images are still being requested.
     */
    @Override
    public final boolean onDragRegion(final int x, final int y, final int x2, final int y2) {
        boolean handled = true;
        if (this.state != 0) {
            if (this.popupPanel != null) {
                this.popupPanel.startDrag(x2, y2);
            } else {
                handled = false;
            }
        } else {
            this.listPanel.startDrag(x2, y2);
        }
        return handled;
    }

    /**
     * Opens a detail page over the list as state 1. The list stays built so the action button can
     * return to it. onEnter reloads images before layoutPanels measures tag images.
     */
    public final void enterLevel(final RichText levelData) {
        this.levelData = levelData;
        this.state = 1;
        this.touchMode = 0;
        this.onEnter();
        this.layoutPanels();
    }

    @Override
    public final void render(final h g) {
        GameUtils.setClipAndSize(g, 13346142);
        MessageBox.getInstance().drawMessage(g);
        switch (this.state) {
            case 0: {
                // With an empty list, state 0 draws only the message box and the bottom bar.
                if (!this.listPanel.isEmpty()) {
                    final int top = MessageBox.bgImage.c();
                    final int height = this.screenHeight - this.getBarHeight() - top;
                    // The frame is drawn before the list and again after it, so the frame, header,
                    // subtitle and back button lie over the list.
                    this.inputManager.drawFrameWithFlag(g, top, height, 0, true);
                    this.listPanel.draw(g);
                    this.inputManager.drawFrame(g, top, height);
                    g.a(this.headerImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                    g.a(this.subtitleImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                    g.a(this.backButton, this.screenWidth - GameUtils.scaleForDevice(10), top + GameUtils.scaleForDevice(9), 24);
                    break;
                }
                break;
            }
            case 1:
            case 2: {
                final int top = MessageBox.bgImage.c();
                final int height = this.screenHeight - this.getBarHeight() - top;
                final int splitY = GameUtils.scaleForDevice(147);
                this.inputManager.drawFrameWithFlag(g, top, height, splitY, true);
                final int bannerY = top + GameUtils.scaleForDevice(48);
                g.a(this.levelData.image, this.screenWidth >> 1, bannerY, 17);
                if (this.levelData.y != 0) {
                    // Glow fades in and out over 80 frames, then stays hidden until frame 90
                    int alpha;
                    // Worked values: fadeFrame 20 gives 20*255/40 = 127, 60 gives (80-60)*255/40 =
                    // 127, and 85 gives -31, so nothing is drawn.
                    if (this.fadeFrame <= 40) {
                        alpha = this.fadeFrame * 255 / 40;
                    } else {
                        alpha = (80 - this.fadeFrame) * 255 / 40;
                    }
                    if (alpha > 0) {
                        g.a(this.glowImage, 0, this.glowImage.b(), this.glowImage.c(), this.screenWidth, bannerY, 40, alpha);
                    }
                    ++this.fadeFrame;
                    if (this.fadeFrame >= 90) {
                        this.fadeFrame = 0;
                    }
                }
                if (this.popupPanel != null) {
                    this.popupPanel.paint(g);
                }
                // Drawn after the pane so this frame lies over the pane's content.
                this.inputManager.drawFrameWithTitle(g, top, height, splitY);
                g.a(this.headerImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                g.a(this.subtitleImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                // The pressed image shows only between a press on the action button (touchMode 4)
                // and its release.
                g.a((this.actionPressed && this.touchMode == 4) ? this.actionButtonPressed : this.actionButton, GameUtils.scaleForDevice(8), top + GameUtils.scaleForDevice(6), 0);
                break;
            }
            case 3: {
                final int top = MessageBox.bgImage.c();
                final int height = this.screenHeight - this.getBarHeight() - top;
                this.inputManager.drawFrameWithFlag(g, top, height, 0, true);
                if (this.popupPanel != null) {
                    this.popupPanel.paint(g);
                }
                this.inputManager.drawFrame(g, top, height);
                g.a(this.headerImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                g.a(this.altSubtitleImage, this.screenWidth >> 1, GameUtils.scaleForDevice(4) + top, 17);
                g.a(this.backButton, this.screenWidth - GameUtils.scaleForDevice(10), top + GameUtils.scaleForDevice(9), 24);
                break;
            }
        }
        // The bottom bar that onPointerMove hit-tests.
        this.drawBottomBar(g);
        this.renderOverlay(g);
    }

    /**
     * Draws pane content offset by x and y. The band's top and bottom gap reuse the 157/10 and
     * 70/25 figures from layoutPanels, so it matches the pane bounds. State 3 limits the band to
     * the 270 unit column, while states 1 and 2 span the full width and pass the column to
     * RichText.draw as left and width.
     */
    @Override
    public final void paintAt(final h g, final int x, final int y) {
        final int contentWidth = GameUtils.scaleForDevice(270);
        final int left = this.screenWidth - contentWidth >> 1;
        switch (this.state) {
            case 1:
            case 2: {
                final int top = GameUtils.scaleForDevice(157);
                final int height = this.screenHeight - this.getBarHeight() - top - GameUtils.scaleForDevice(10);
                g.e(0, top, this.screenWidth, height);
                this.levelData.draw(g, x, y, left, contentWidth, height);
                g.b();
                break;
            }
            case 3: {
                final int top = GameUtils.scaleForDevice(70);
                final int height = this.screenHeight - this.getBarHeight() - top - GameUtils.scaleForDevice(25);
                g.e(left, top, contentWidth, height);
                g.a(16637595);
                TextRenderer.drawWrappedIcons(g, this.messageText, x, y, this.gameState.costs, this.gameState.weights);
                g.b();
                break;
            }
        }
    }

    /**
     * Stacks topDecor, the item's image and bottomDecor centred, each placed below the previous by
     * its c() value plus 2 scaled units; y 100 with topDecor.c() 20 at scale 1 gives nameY 122.
     */
    public final void drawNameBanner(final h g, final RichText richText, final int y) {
        g.a(this.topDecor, this.screenWidth >> 1, y, 17);
        final int nameY = y + (this.topDecor.c() + GameUtils.scaleForDevice(2));
        g.a(richText.image, this.screenWidth >> 1, nameY, 17);
        g.a(this.bottomDecor, this.screenWidth >> 1, nameY + (richText.image.c() + GameUtils.scaleForDevice(2)), 17);
    }

    /**
     * Adds no handling of its own; every message goes to the parent class.
     */
    @Override
    public final boolean handleMessage(final FishBufferReader fishBufferReader, final byte[] array, final int length) {
        return super.handleMessage(fishBufferReader, array, length);
    }

    /**
     * Loads the fixed images by resource id, then each item's image using that item's height field
     * as the id. render, paintAt and the pointer hit boxes read these fields, so this must run
     * before them.
     */
    @Override
    public final void onEnter() {
        this.inputManager.loadImages();
        this.headerImage = this.resourceManager.getImage(2964);
        this.topDecor = this.resourceManager.getImage(2961);
        this.bottomDecor = this.resourceManager.getImage(2962);
        this.panelImage = this.resourceManager.getImage(2125);
        this.frameImage = this.resourceManager.getImage(2440);
        this.glowImage = this.resourceManager.getImage(2134);
        this.altSubtitleImage = this.resourceManager.getImage(2025);
        this.subtitleImage = this.resourceManager.getImage(2026);
        this.backButton = this.resourceManager.getImage(2186);
        this.actionButton = this.resourceManager.getImage(2132);
        this.actionButtonPressed = this.resourceManager.getImage(2442);
        for (final RichText richText : (List<RichText>) this.items) {
            richText.image = this.resourceManager.getImage(richText.height);
        }
    }

    /**
     * Releases what onEnter loaded. ResourceDownloader.prepare runs once per image, and each
     * field, including every item's image, is set to null. They stay null until onEnter runs
     * again.
     */
    @Override
    public final void onResume() {
        this.inputManager.releaseImages();
        ResourceDownloader resourceManager = this.resourceManager;
        j image = this.headerImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.topDecor;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.bottomDecor;
        ResourceDownloader.prepare();
        this.headerImage = (this.topDecor = (this.bottomDecor = null));
        resourceManager = this.resourceManager;
        image = this.panelImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.frameImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.glowImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.altSubtitleImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.subtitleImage;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.backButton;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.actionButton;
        ResourceDownloader.prepare();
        resourceManager = this.resourceManager;
        image = this.actionButtonPressed;
        ResourceDownloader.prepare();
        this.panelImage = null;
        this.frameImage = null;
        this.glowImage = null;
        this.altSubtitleImage = null;
        this.subtitleImage = null;
        this.backButton = null;
        this.actionButton = null;
        this.actionButtonPressed = null;
        for (final RichText richText : (List<RichText>) this.items) {
            resourceManager = this.resourceManager;
            image = richText.image;
            ResourceDownloader.prepare();
            richText.image = null;
        }
    }

    /**
     * Clears the GameLoader busy flag and rebuilds the pane, which also repeats the tag-image
     * check in states 1 and 2.
     */
    @Override
    public final void onPause() {
        GameLoader.busy = false;
        this.layoutPanels();
    }

    /**
     * Advances MessageBox on every tick and updates only the widgets that exist. listPanel is null
     * on a screen opened with a detail, and popupPanel is null while tag images are missing.
     */
    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        if (this.listPanel != null) {
            this.listPanel.update();
        }
        if (this.popupPanel != null) {
            this.popupPanel.update();
        }
    }
    
    /**
     * Replaced in the constructor by StageManager's allItems reference, so this list is shared
     * with StageManager, not copied.
     */
    private List items = new ArrayList();
    
    private StageManager gameState = StageManager.getInstance();

    /**
     * Matches the 40-frame half period of the glow fade in render.
     */
    private final int fadeSteps = 40;
    
    public final int stateMain = 0;
    
    public final int stateArena = 1;
    
    public final int stateDuel = 2;
    
    public final int stateHelp = 3;

    /**
     * Numbered like the touchMode codes 0 to 6 set by the pointer handlers.
     */
    private final int slotIdle = 0;
    private final int slotOne = 1;
    private final int slotTwo = 2;
    private final int slotThree = 3;
    private final int slotFour = 4;
    private final int slotFive = 5;
    private final int slotSix = 6;

    private final int slotLimit = 16;
    
    /**
     * 0 is the list, 1 a detail page over the list, 2 a detail page opened alone, and 3 the name
     * text.
     */
    int state;
    
    /**
     * touchMode codes: 0 none, 1 list, 2 back button, 3 banner, 4 action button, 5 slot, 6 pane.
     * They are set on press and read on release.
     */
    private int touchMode;

    private RichText levelData;
    /**
     * Cycles from 0 to 89 while a banner with a scene id is drawn.
     */
    private int fadeFrame;
    private MenuList listPanel;
    /**
     * Null until layoutPanels completes, including after any early return for downloads.
     */
    private SlidingPane popupPanel;
    /**
     * Set by layoutPanels in state 3 and drawn by paintAt.
     */
    private String messageText;
    private j altSubtitleImage;
    private j subtitleImage;
    private j backButton;
    private j actionButton;
    private j actionButtonPressed;
    /**
     * True from a press on the banner or the action button until the next release in states 1 or
     * 2.
     */
    private boolean actionPressed;
    private j headerImage;
    private j topDecor;
    private j bottomDecor;
    private j panelImage;
    private j frameImage;
    private j glowImage;

}
