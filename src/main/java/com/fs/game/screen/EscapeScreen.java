/*
 * Plays a timed intro and then shows an escape decision screen for the NetEntry it is given, built
 * on BottomBarScreen. The constructor loads the sprites through onEnter and starts the intro.
 * update raises stage3 on every second tick until it passes 25, and render and paintDecor pick
 * what to draw only from that stage value. Once the intro ends, update counts player2.cost down,
 * and the pointer handlers turn a press on the left, right or confirm area into a bag request or a
 * screen change. handleMessage answers server replies, and onResume drops every image reference
 * and both animations.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.HeroInfo;
import com.fs.game.NetEntry;
import com.fs.game.PanelRenderer;
import com.fs.game.SpriteEffect;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.c;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class EscapeScreen extends BottomBarScreen {

    /**
     * Counts update calls during the intro; only whether it is zero and whether it is odd are
     * read.
     */
    private int tickCount;
    /**
     * Intro stage: 0 before the first odd tick and 26 once the intro ends. Each branch in render
     * and paintDecor keys on a range of it, for example 19 to 23 for the overlay and 21 and up for
     * the stat panel.
     */
    private int stage3;
    /**
     * True from construction until stage3 passes 25. While set, pointer moves are ignored and cost
     * does not count down.
     */
    private boolean inIntro;

    /**
     * Area under the pointer: -1 for none, 0 for the left area, 1 for the mirrored right area and
     * 2 for the confirm image. It is set in onPointerMove and read in onPointerDrag and
     * handleMessage.
     */
    private int selectedButton;

    private j statLabel;
    private j countdownImage;

    private j countdownLabel;
    /**
     * Indexed by stage3 - 16, so only stages 16 to 18 read it.
     */
    private j[] decorImages = new j[3];
    private j escapeLabel;
    private j mainImage;
    private j portraitImage;
    private j hudImage;
    private j normalIcon;
    private j alternateIcon;
    private j attackButtonImage;
    private j skillButtonImage;
    private j confirmButtonImage;
    private j confirmIconImage;
    private j stageDecor;

    private j successBanner;
    /**
     * Advanced one frame per paint during stages 11 to 16, so its speed follows the paint rate
     * rather than update.
     */
    private AnimationPlayer leftAnimation;
    /**
     * Advanced one frame per paint during stages 19 to 21.
     */
    private AnimationPlayer rightAnimation;

    /**
     * Supplies the two costs (posY for the left area, posX for the right), the stat rows, and the
     * locked flag that picks the icon and the portrait half. It also holds the cost that counts
     * down after the intro.
     */
    private NetEntry player2;

    // --- Constructor ---
    public EscapeScreen(NetEntry player2) {
        this.active = true;
        this.stage = 2;
        this.stateId = 22;
        this.player2 = player2;
        // Loads every sprite before the first render. tickCount and stage3 start at 0, so update
        // plays the opening sound on its first call.
        onEnter();
        this.inIntro = true;
        // Set on the player as soon as the screen is built, before the intro finishes.
        this.player.escapeShown = true;
    }

    // --- Internal Methods ---
    private void paintDecor(h graphics) {
        // Half of c.V is the vertical origin that every decor y is added to.
        int halfScreen = c.V >> 1;
        if (this.stage3 > 0 && this.stage3 <= 4) {
            // Six rows of x offsets. Only columns 0 to 3 are read, picked by stage3 - 1, so at
            // stage3 3 the first row lands at scaled x -184.
            int[][] decorOffsets = new int[][] { { 160, 0, -184, -270 }, { -220, 0, 183, 264 }, { 0, 0, -284, -320 },
                    { 48, 0, -255, -290 }, { 15, 0, 183, 290 }, { -153, 0, 98, 267 } };
            int[] decorY = new int[] { 40, 115, 144, 212, 269, 423 };
            for (int i = 0; i < decorY.length; i++) {
                int x = GameUtils.scaleForDevice(decorOffsets[i][this.stage3 - 1]);
                int y = GameUtils.scaleForDevice(decorY[i]) + halfScreen;
                graphics.a(this.stageDecor, x, y, 0);
            }
        } else {
            // The ranges 11 to 16 and 16 to 18 overlap at 16, where both the animation and the
            // first decor image are painted.
            if (this.stage3 >= 11 && this.stage3 <= 16) {
                int centerX = screenWidth >> 1;
                int y = GameUtils.scaleForDevice(308) + halfScreen;
                this.leftAnimation.drawAt(graphics, centerX, y);
                this.leftAnimation.nextFrame();
            }

            if (this.stage3 >= 16 && this.stage3 <= 18) {
                int[] yOffsets = new int[] { 44, -44, -53 };
                // debugMode selects the plain call; otherwise the same image and position go to
                // graphics.b with a 2.0F factor.
                if (GameConfig.debugMode) {
                    graphics.a(this.decorImages[this.stage3 - 16], 0,
                            halfScreen + GameUtils.scaleForDevice(yOffsets[this.stage3 - 16]), 0);
                } else {
                    graphics.b(this.decorImages[this.stage3 - 16], 0,
                            halfScreen + GameUtils.scaleForDevice(yOffsets[this.stage3 - 16]), 0, 2.0F);
                }
            }
        }
    }

    // --- Input Handling ---
    @Override
    public final void onPointerMove(int x, int y) {
        // Pointer positions are ignored until the intro ends, so no area can be selected during
        // it.
        if (!this.inIntro) {
            // Cleared first, so a move outside all three areas leaves nothing selected.
            this.selectedButton = -1;
            // Both side areas are 130 by 40 design units, starting 98 units above the bottom. The
            // right area mirrors the left, so with an unscaled 480-pixel width its x is 480 - 9 -
            // 130 = 341.
            int buttonWidth = GameUtils.scaleForDevice(130);
            int buttonHeight = GameUtils.scaleForDevice(40);
            int leftX = GameUtils.scaleForDevice(9);
            int btnY = screenHeight - GameUtils.scaleForDevice(98);
            if (BottomBarScreen.inRect(x, y, leftX, btnY, buttonWidth, buttonHeight)) {
                this.selectedButton = 0;
            } else if (BottomBarScreen.inRect(x, y, screenWidth - leftX - buttonWidth, btnY, buttonWidth, buttonHeight)) {
                this.selectedButton = 1;
            } else {
                int w = this.confirmButtonImage.b();
                int h = this.confirmButtonImage.c();
                // Shift binds looser than minus, so x is (screenWidth - w) / 2, which centres the
                // confirm area. These rectangles are repeated in onPointerDrag and must stay in
                // step with it.
                if (BottomBarScreen.inRect(x, y, screenWidth - w >> 1, screenHeight - GameUtils.scaleForDevice(32), w, h)) {
                    this.selectedButton = 2;
                }
            }
        }
    }

    @Override
    public final void onPointerDrag(int x, int y, int downX, int downY) {
        // Acts only while the pointer is still inside the area chosen in onPointerMove, and
        // rebuilds that area the same way.
        if (!this.inIntro && this.selectedButton != -1) {
            int width = GameUtils.scaleForDevice(130);
            int height = GameUtils.scaleForDevice(40);
            int posX = GameUtils.scaleForDevice(9);
            int posY = screenHeight - GameUtils.scaleForDevice(98);
            if (this.selectedButton == 1) {
                posX = screenWidth - posX - width;
            } else if (this.selectedButton == 2) {
                width = this.confirmButtonImage.b();
                height = this.confirmButtonImage.c();
                posX = screenWidth - width >> 1;
                posY = screenHeight - GameUtils.scaleForDevice(32);
            }

            if (BottomBarScreen.inRect(x, y, posX, posY, width, height)) {
                switch (this.selectedButton) {
                case 2:
                    // The screen is popped first. Then either the screen stored in
                    // GameConfig.fontManager is re-entered, stopped and the field cleared, or,
                    // when that field is unset or messages queued by type 92 are waiting, a
                    // BossChallengeScreen is pushed.
                    GameLoader.popScreen();
                    if (GameConfig.fontManager != null && BossChallengeScreen.pendingMessages.isEmpty()) {
                        BottomBarScreen previous = GameConfig.fontManager;
                        previous.onEnter();
                        previous.onStop();
                        GameConfig.fontManager = null;
                    } else {
                        GameLoader.pushScreen(new BossChallengeScreen());
                    }
                    return;
                default:
                    // The left area sends posY and the right area sends posX, matching the cost
                    // text that render places on each side.
                    this.sendBagRequest(false, this.selectedButton == 0 ? this.player2.posY : this.player2.posX);
                }
            }
        }
    }

    @Override
    public final void render(h graphics) {
        int mainX = screenWidth >> 1;
        int mainY = (c.V >> 1) + GameUtils.scaleForDevice(83);
        j currentImage = this.mainImage;
        // Stage 7 passes white to setClipAndSize and draws no main image (see the condition
        // below). Every other stage passes 0.
        if (this.stage3 == 7) {
            GameUtils.setClipAndSize(graphics, 0xffffff);
        } else {
            GameUtils.setClipAndSize(graphics, 0);
            if (this.stage3 >= 19) {
                if (this.stage3 >= 19) {
                    graphics.a(this.countdownImage, 0, screenHeight >> 1, 36);
                    graphics.a(this.countdownLabel, 0, (screenHeight >> 1) - GameUtils.scaleForDevice(2), 0);
                    if (this.stage3 >= 21) {
                        graphics.a(this.escapeLabel, 0,
                                (c.V >> 1) + GameUtils.scaleForDevice(179), 0);
                    }
                }

                // Indexes 0 to 4 map stages 19 to 23. For stage 20 the alpha is 255 * 72 / 100 =
                // 183 with integer division.
                if (this.stage3 <= 23) {
                    // fading dark overlay, opacity in percent per stage
                    int[] overlayAlpha = new int[] { 80, 72, 66, 40, 23 };
                    graphics.a(0, 0, 0, 255 * overlayAlpha[this.stage3 - 19] / 100);
                    graphics.c(0, 0, screenWidth, screenHeight);
                }
            }
        }

        // From stage 23 on, including after the intro, the banner and its two-colour text stay on
        // screen.
        if (this.stage3 >= 23) {
            int bannerY = GameUtils.scaleForDevice(108);
            graphics.a(this.successBanner, 0, bannerY, 0);
            int textX = GameUtils.scaleForDevice(8);
            int textY = bannerY + GameUtils.scaleForDevice(3);
            graphics.a(14663491);
            TextRenderer.drawString(graphics, "\u6218\u80dc\u53ef\u83b7\u5f97 ", textX, textY);
            graphics.a(16725149);
            TextRenderer.drawString(graphics, "\u7a00\u6709\u5361",
                    textX + TextRenderer.stringWidth(graphics, "\u6218\u80dc\u53ef\u83b7\u5f97 "), textY);
        }

        // Stages 8, 9 and 11 and up draw the main image through graphics.a, except 10 and 18.
        // Stages 2 to 6, 10 and 18 take the graphics.b path below, and stages 0, 1 and 7 draw
        // none.
        if (this.stage3 > 7 && this.stage3 != 10 && this.stage3 != 18) {
            if (this.stage3 >= 21) {
                // From stage 21 the main image call sits between graphics.e, with a rectangle
                // ending 165 scaled units above the bottom where the stat rows begin, and
                // graphics.b().
                graphics.e(0, 0, screenWidth, screenHeight - GameUtils.scaleForDevice(165));
            }

            graphics.a(currentImage, mainX, mainY, 17);
            if (this.stage3 >= 21) {
                graphics.b();
            }

            if (this.stage3 == 8 || this.stage3 == 9) {
                // Stage 8 adds a copy at 255 and stage 9 a copy at 102. Both are at 1.4 scale and
                // placed half the image height lower.
                int alpha = this.stage3 == 9 ? 102 : 255;
                graphics.a(currentImage, mainX, mainY + (currentImage.c() >> 1), 3, alpha, 1.4F, 1.4F);
            }
        } else if (this.stage3 > 1 && this.stage3 != 7) {
            int[] shakeOffsets = new int[] { 0, 2, -4, 0, 0 };
            // Stages 2 to 6 take offsets 0, 2, -4, 0 and 0. Stages 10 and 18 index past the table
            // and get 0.
            int offsetX = this.stage3 - 2 < shakeOffsets.length ? GameUtils.scaleForDevice(shakeOffsets[this.stage3 - 2]) : 0;
            graphics.b(currentImage, mainX + offsetX, mainY, 17);
        }

        if (this.stage3 >= 19) {
            int hudX = GameUtils.scaleForDevice(11);
            int hudY = GameUtils.scaleForDevice(1);
            graphics.a(this.hudImage, hudX, hudY, 0);
            // A locked player2 shifts the icon 8 scaled units right and uses alternateIcon.
            int iconX = hudX + (this.player2.locked ? GameUtils.scaleForDevice(8) : 0);
            int iconY = hudY + GameUtils.scaleForDevice(22);
            graphics.a(this.player2.locked ? this.alternateIcon : this.normalIcon, iconX, iconY, 0);
            if (this.stage3 <= 21) {
                int centerX = screenWidth >> 1;
                int animY = hudY + GameUtils.scaleForDevice(110);
                this.rightAnimation.drawAt(graphics, centerX, animY);
                this.rightAnimation.nextFrame();
            }
        }

        if (this.stage3 >= 21) {
            int y = screenHeight - GameUtils.scaleForDevice(215);
            int w = this.portraitImage.b();
            int h = this.portraitImage.c() >> 1;
            // The portrait holds two halves stacked vertically. locked selects the lower half
            // (source y = h); otherwise the upper half is used.
            GameUtils.drawRegion(graphics, this.portraitImage, screenWidth - w >> 1, y, 0, this.player2.locked ? h : 0, w,
                    h);
            int rowY = screenHeight - GameUtils.scaleForDevice(165);
            int rowSpacing = GameUtils.scaleForDevice(18);
            int[] labelX = new int[] { 113, 113, 90 };
            String[] keys = new String[] { "\u7b49\u7ea7\uff1a" + this.player2.typeId,
                    "\u751f\u547d\uff1a" + this.player2.count,
                    "\u8ddd\u9003\u4ea1\u65f6\u95f4\uff1a"
                            + PanelRenderer.formatClock(this.player2.cost) };
            graphics.a(11505534);
            int i2 = 0;
            // Each of the three rows repeats statLabel at rowY and writes its text at its own x.
            // The row then moves down 18 scaled units, so the last row starts 36 units below the
            // first.
            while (i2 < 3) {
                graphics.a(this.statLabel, screenWidth >> 1, rowY, 17);
                TextRenderer.drawString(graphics, keys[i2],
                        GameUtils.scaleForDevice(labelX[i2]),
                        rowY + GameUtils.scaleForDevice(1));
                ++i2;
                rowY += rowSpacing;
            }

            graphics.a(6521251);
            // soul point values are stored XOR-masked
            TextRenderer.drawString(graphics,
                    "\u73b0\u6709\u6b66\u9b42\uff1a" + (this.player.spCurrent ^ HeroInfo.xorKey) + "/"
                            + (this.player.spMax ^ HeroInfo.xorKey),
                    GameUtils.scaleForDevice(4), GameUtils.scaleForDevice(2));
            // These drawn positions are set independently of the hit rectangles in onPointerMove
            // and onPointerDrag.
            int buttonX = -GameUtils.scaleForDevice(2);
            int buttonY = screenHeight - GameUtils.scaleForDevice(125);
            graphics.a(this.attackButtonImage, buttonX, buttonY, 0);
            buttonX = GameUtils.scaleForDevice(190);
            buttonY = screenHeight - GameUtils.scaleForDevice(98);
            graphics.a(this.skillButtonImage, buttonX, buttonY, 0);
            graphics.a(this.confirmIconImage,
                    buttonX + (this.skillButtonImage.b() - this.confirmIconImage.b() >> 1), buttonY +
                            GameUtils.scaleForDevice(2),
                    0);
            graphics.a(this.confirmButtonImage, screenWidth >> 1,
                    screenHeight - GameUtils.scaleForDevice(32), 17);
            int costX = GameUtils.scaleForDevice(46);
            int costY = screenHeight - GameUtils.scaleForDevice(60);
            graphics.a(5854805);
            TextRenderer.drawString(graphics, this.player2.posY + "\u70b9\u6b66\u9b42", costX, costY);
            TextRenderer.drawString(graphics, "\u4e09\u500d\u653b\u51fb", costX, costY + TextRenderer.lineHeight(graphics));
            // The right cost's x is screenWidth minus costX minus the width of a fixed sample
            // string, not of the text actually drawn.
            TextRenderer.drawString(graphics, this.player2.posX + "\u70b9\u6b66\u9b42", screenWidth - costX
                    - TextRenderer.stringWidth(graphics, "2\u70b9\u6b66\u9b42"), costY);
        }

        this.paintDecor(graphics);
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] payload, int messageType) {
        boolean handled = true;
        // The base class gets the first chance. Only messages it leaves unhandled reach this
        // switch, and any message it handles reports true.
        if (!super.handleMessage(reader, payload, messageType)) {
            switch (messageType) {
            case 47:
            case 142:
            case 143:
                // These three types resend through player2, with true when the left area was the
                // last selection.
                this.player2.sendToServer(this.selectedButton == 0);
                break;
            case 92:
                // Type 92 carries a string queued for BossChallengeScreen. A non-empty queue makes
                // the confirm area push that screen instead of restoring fontManager.
                String msg = reader.readString();
                BossChallengeScreen.pendingMessages.add(msg);
                break;
            default:
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public final void onEnter() {
        // Called from the constructor. It loads each image by id and builds both animations,
        // filling the references that render, paintDecor and the input handlers read.
        this.countdownImage = spriteLoader.loadImage(2849);
        this.countdownLabel = spriteLoader.loadImage(2850);
        this.decorImages[0] = spriteLoader.loadImage(2857);
        this.decorImages[1] = spriteLoader.loadImage(2858);
        this.decorImages[2] = spriteLoader.loadImage(2859);
        this.escapeLabel = spriteLoader.loadImage(2860);
        this.mainImage = spriteLoader.loadImage(2468);

        this.portraitImage = spriteLoader.loadImage(2474);
        this.hudImage = spriteLoader.loadImage(2470);
        this.normalIcon = spriteLoader.loadImage(2471);
        this.alternateIcon = spriteLoader.loadImage(2472);
        this.attackButtonImage = spriteLoader.loadImage(2476);
        this.skillButtonImage = spriteLoader.loadImage(2448);
        this.confirmButtonImage = spriteLoader.loadImage(2477);
        this.confirmIconImage = spriteLoader.loadImage(2478);
        this.stageDecor = spriteLoader.loadImage(2473);
        this.successBanner = spriteLoader.loadImage(2475);
        this.statLabel = spriteLoader.loadImage(2483);
        this.leftAnimation = new AnimationPlayer(2479, 2481, 0);
        this.rightAnimation = new AnimationPlayer(2480, 2482, 0);
    }

    /**
     * Step of the running escape tutorial (type 13, advanced when the intro ends), or -1 when it is
     * not running.
     */
    private int guideStep() {
        return this.playerState.isTypeActive(13) ? this.playerState.stepIndex : -1;
    }

    @Override
    public final void renderOverlay(h graphics) {
        // Only guide step 2 adds anything: the attack button is repainted at its centre, switching
        // between scale 1.0 and 1.1 depending on SpriteEffect.frameCounter.
        switch (guideStep()) {
        case 2:
            float attackScale = SpriteEffect.frameCounter < 6 ? 1.0F : 1.1F;
            // The centre is the top-left used by render (-2, screenHeight - 125, scaled) plus half
            // the image size.
            int attackCenterX = -GameUtils.scaleForDevice(2) + (this.attackButtonImage.b() >> 1);
            int attackCenterY = screenHeight - GameUtils.scaleForDevice(125) + (this.attackButtonImage.c() >> 1);
            graphics.b(this.attackButtonImage, attackCenterX, attackCenterY, 3,
                    attackScale);
        }
    }

    @Override
    public final boolean onTapDown(int x, int y) {
        boolean handled = false;
        // During guide step 2 a press on the attack button is consumed. Any other press, and every
        // press outside that step, falls through to default and returns false.
        switch (guideStep()) {
        case 2:
            if (inRect(x, y,
                    -GameUtils.scaleForDevice(2), screenHeight - GameUtils.scaleForDevice(125),
                    this.attackButtonImage.b(), this.attackButtonImage.c())) {
                return true;
            }
        default:
            return handled;
        }
    }

    @Override
    public final void onResume() {
        // Animations are dropped outright. Each image is assigned to resource before a
        // ResourceDownloader.prepare() call and is then cleared.
        if (this.leftAnimation != null) {
            this.leftAnimation = null;
        }

        if (this.rightAnimation != null) {
            this.rightAnimation = null;
        }

        j resource = this.mainImage;
        ResourceDownloader.prepare();
        resource = this.portraitImage;
        ResourceDownloader.prepare();
        resource = this.hudImage;
        ResourceDownloader.prepare();
        resource = this.normalIcon;
        ResourceDownloader.prepare();
        resource = this.alternateIcon;
        ResourceDownloader.prepare();
        resource = this.attackButtonImage;
        ResourceDownloader.prepare();
        resource = this.skillButtonImage;
        ResourceDownloader.prepare();
        resource = this.confirmButtonImage;
        ResourceDownloader.prepare();
        resource = this.confirmIconImage;
        ResourceDownloader.prepare();
        resource = this.stageDecor;
        ResourceDownloader.prepare();
        resource = this.escapeLabel;
        ResourceDownloader.prepare();
        resource = this.successBanner;
        ResourceDownloader.prepare();
        resource = this.statLabel;
        ResourceDownloader.prepare();
        resource = this.countdownImage;
        ResourceDownloader.prepare();
        resource = this.countdownLabel;
        ResourceDownloader.prepare();
        // render and the pointer handlers read these fields, for example confirmButtonImage.b(),
        // so they must not run after this.
        this.mainImage = null;
        this.portraitImage = null;
        this.hudImage = null;
        this.normalIcon = null;
        this.alternateIcon = null;
        this.attackButtonImage = null;
        this.skillButtonImage = null;
        this.confirmButtonImage = null;
        this.confirmIconImage = null;
        this.stageDecor = null;
        this.escapeLabel = null;
        this.successBanner = null;
        this.statLabel = null;
        this.countdownImage = null;
        this.countdownLabel = null;
        for (int i = 0; i < this.decorImages.length; ++i) {
            resource = this.decorImages[i];
            ResourceDownloader.prepare();
            this.decorImages[i] = null;
        }

        // The array itself becomes null, not just emptied, so paintDecor at stages 16 to 18 and
        // onEnter both index a null array after this.
        this.decorImages = null;
    }

    @Override
    public final boolean onTapUp(int x, int y) {
        boolean handled = false;
        switch (guideStep()) {
        case 2:
            if (inRect(x, y,
                    -GameUtils.scaleForDevice(2), screenHeight - GameUtils.scaleForDevice(125),
                    this.attackButtonImage.b(), this.attackButtonImage.c())) {
                // A release on the attack button during guide step 2 sends the same true flag that
                // handleMessage uses for the left area, without going through selectedButton.
                this.player2.sendToServer(true);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public final void update() {
        // While inIntro is set, only the intro advances. Afterwards, each update with
        // player.tickReady set lowers player2.cost by one, and nothing here stops it at zero.
        if (this.inIntro) {
            // tickCount is zero only on the first call, so sound 25 is requested once per screen.
            if (this.tickCount == 0) {
                canvasRenderer.playSound(25);
            }

            // the intro advances one stage every second tick
            ++this.tickCount;
            // stage3 reaches 1 at tick 1 and 26 at tick 51. At that point the intro ends and guide
            // 13 advances.
            if ((this.tickCount & 1) == 1) {
                ++this.stage3;
                if (this.stage3 > 25) {
                    this.inIntro = false;
                    MainMenuScreen.advanceGuide(13);
                }
            }
        } else if (this.player.tickReady) {
            // After the intro, cost counts down once per player tick (every 100 ms). The
            // third stat row shows it through formatClock.
            --this.player2.cost;
        }
    }
}
