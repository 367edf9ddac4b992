/*
 * Drives a server-backed progress panel. The constructor loads images and sends an open request,
 * and the setup reply fills the bar counts and three text lines. update() then widens a reveal
 * band each frame until the panel is ready and flashes in. Taps on the one or two icon rows send
 * either a choose request with the row index or, while the player still has a cooldown, a
 * clear-cooldown request. Update replies rewrite the player's masked stats and the bar. When the
 * level rises, stat snapshots feed a LevelUpScreen that onReset creates and onStart releases, and
 * while it is active it takes pointer input and paints on top.
 */
package com.fs.game.screen;

import com.fs.game.GameLoader;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.HeroInfo;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ProgressScreen extends BottomBarScreen {

    /**
     * Row picked by the last pointer move: CHOICE_NONE, CHOICE_FIRST or CHOICE_SECOND; selected -
     * 1 gives the row offset in hit tests and the index sent in the choose request.
     */
    private int selected;
    /**
     * Half width of the band the panel is drawn in while revealing; update() grows it by
     * screenWidth / FLASH_FRAMES each frame up to a cap.
     */
    private int revealWidth;

    /**
     * While flashing, flashFrame runs from 0 to FLASH_FRAMES and gives alpha = flashFrame * 255 /
     * 16, so frame 8 gives 127.
     */
    private boolean flashing;
    private int flashFrame;

    /**
     * When set, message is drawn in place of the icons and text lines, and taps are ignored.
     */
    private boolean showMessage;
    private String message;
    /**
     * The bar and percent use progress / total, so total must be nonzero once the state leaves
     * hidden; a setup reply that carries a message sets both to 1.
     */
    private int total;
    private int progress;

    private String firstLine;
    private String secondLine;
    private String thirdLine;

    private j frameImage;
    private j barImage;
    private j iconImage;
    private j titleImage13;
    private j titleGlowImage;

    private LevelUpScreen subScreen;
    /**
     * Unmasked levels before and after the last successful update; onReset opens the level-up
     * screen when currentValue is the larger.
     */
    public int savedValue;
    public int currentValue;

    public boolean subScreenActive;
    /**
     * Goes from hidden to revealing on the setup reply, then to ready once the reveal band reaches
     * its cap; the shown code never moves it back.
     */
    private int state;

    /**
     * Request ids are written first in each packet; the REPLY_ ids are matched against the id
     * given to handleMessage.
     */
    private final int CMD_OPEN = 95;
    private final int CMD_CHOOSE = 96;
    private final int CMD_CLEAR_COOLDOWN = 97;
    private final int CMD_CLOSE = 98;
    private final int REPLY_SETUP = 115;
    private final int REPLY_UPDATE = 116;
    private final int REPLY_MESSAGE = 117;
    private final int REPLY_ERROR = 118;

    private final int STATE_HIDDEN = 0;
    private final int STATE_REVEALING = 1;
    private final int STATE_READY = 2;

    private final int CHOICE_NONE = 0;
    private final int CHOICE_FIRST = 1;
    private final int CHOICE_SECOND = 2;
    private final int FLASH_FRAMES = 16;
    public final int MARGIN = 4;

    /**
     * Unmasked stats in the order mpMax, maxStamina, spMax, charm; previousStats is taken before
     * an update is applied and currentStats after it.
     */
    public int[] previousStats;
    public int[] currentStats;

    private SceneHost host;
    private int top;
    private int bottom;

    /**
     * Copies the list bounds from host once. onEnter runs before the open request so that render
     * has its images before any reply arrives.
     */
    public ProgressScreen(SceneHost host) {
        this.previousStats = new int[4];
        this.currentStats = new int[4];
        super.active = false;
        super.stage = 2;
        super.stateId = 104;
        this.host = host;
        this.top = host.listTop;
        this.bottom = host.listBottom;
        this.onEnter();
        PacketWriter packet = new PacketWriter();
        packet.writeInt(CMD_OPEN);
        packet.writeInt(super.player.playerId);
        super.saveSession(packet, true);
    }

    /**
     * Centres the icon horizontally; minus binds tighter than the shift, so a 240-wide screen and
     * a 40-wide icon give x = 100. While flashing, the icon uses the same fading alpha as the
     * text.
     */
    private void drawIcon(h graphics, int y) {
        int iconWidth = this.iconImage.b();
        int iconHeight = this.iconImage.c();
        int x = super.screenWidth - iconWidth >> 1;
        if(this.flashing) {
            int alpha = this.flashFrame * 255 / FLASH_FRAMES;
            graphics.a(this.iconImage, 0, iconWidth, iconHeight, x, y, 0, alpha);
        } else {
            graphics.a(this.iconImage, x, y, 0);
        }

    }

    /**
     * Hit-tests the two icon rows at the same y offsets that render uses and records the row. A
     * hit on the second row is recorded even during a cooldown, when only one icon is drawn;
     * onPointerDrag refuses that row.
     */
    @Override
    public final void onPointerMove(int pointerX, int pointerY) {
        if(this.subScreenActive) {
            this.subScreen.onPointerPressed(pointerX, pointerY);
        } else {
            // Cleared on every move, so a move outside both rows leaves nothing selected.
            this.selected = CHOICE_NONE;
            // Selection is possible only once the panel is fully revealed, the flash has ended and
            // no message is shown.
            if(this.state == STATE_READY && !this.flashing && !this.showMessage) {
                int iconWidth = this.iconImage.b();
                int iconHeight = this.iconImage.c();
                int iconX = super.screenWidth - iconWidth >> 1;
                int firstY = this.top + GameUtils.scaleForDevice(165);
                int lineHeight = GameUtils.scaleForDevice(50);

                if(super.inRect(pointerX, pointerY, iconX, firstY, iconWidth, iconHeight)) {
                    this.selected = CHOICE_FIRST;
                    super.canvasRenderer.playClickSound();
                } else if(super.inRect(pointerX, pointerY, iconX, firstY + lineHeight, iconWidth, iconHeight)) {
                    this.selected = CHOICE_SECOND;
                    super.canvasRenderer.playClickSound();
                }
            }
        }

    }

    /**
     * Sends a request only if the pointer is still over the row recorded by onPointerMove. The
     * second row is skipped while a cooldown remains, because only one icon is drawn then.
     */
    @Override
    public final void onPointerDrag(int pointerX, int pointerY, int prevX, int prevY) {
        if(this.subScreenActive) {
            this.subScreen.onPointerReleased(pointerX, pointerY);
        } else if(this.selected != CHOICE_NONE && (super.player.stunDuration <= 0 || this.selected != CHOICE_SECOND)) {
            int iconWidth = this.iconImage.b();
            int iconHeight = this.iconImage.c();
            int lineHeight = GameUtils.scaleForDevice(50);
            // Row y is top + 165 + 50 * (selected - 1), each term scaled, so CHOICE_SECOND is
            // checked one lineHeight below the first row.
            if(super.inRect(pointerX, pointerY, super.screenWidth - iconWidth >> 1, this.top + GameUtils.scaleForDevice(165) + lineHeight * (this.selected - 1), iconWidth, iconHeight)) {
                // During a cooldown the only active row sends the clear-cooldown request instead
                // of a choice.
                if(super.player.stunDuration > 0) {
                    PacketWriter packet = new PacketWriter();
                    packet.writeInt(CMD_CLEAR_COOLDOWN);
                    packet.writeInt(super.player.playerId);
                    super.saveSession(packet, true);
                } else {
                    // 0 for the first row, 1 for the second.
                    int choice = this.selected - 1;
                    PacketWriter packet = new PacketWriter();
                    packet.writeInt(CMD_CHOOSE);
                    packet.writeInt(super.player.playerId);
                    packet.writeInt(choice);
                    super.saveSession(packet, true);
                }
            }
        }

    }

    /**
     * Paints in layers: frame and title, then the panel, then ready-state content, then the
     * progress bar, and last the sub screen so that it covers everything.
     */
    @Override
    public final void render(h graphics) {
        super.inputManager.drawFrameWithFlag(graphics, this.top, this.bottom - this.top, 0, true);
        super.inputManager.drawFrameWithTitle(graphics, this.top, this.bottom - this.top, 0);
        graphics.a(this.titleImage13, super.screenWidth >> 1, this.top + GameUtils.scaleForDevice(4), 17);
        graphics.a(this.titleGlowImage, super.screenWidth >> 1, this.top + GameUtils.scaleForDevice(4), 17);
        if(this.state == STATE_REVEALING) {
            // clip the panel to a band growing outwards from the centre
            graphics.e((super.screenWidth >> 1) - this.revealWidth, 0, this.revealWidth << 1, super.screenHeight);
        }

        // The panel is drawn in every state; the clip before it and its reset after it apply only
        // while revealing.
        this.pointerHandler.drawPanel(graphics, GameUtils.scaleForDevice(8), GameUtils.scaleForDevice(40) + this.top, super.screenWidth - GameUtils.scaleForDevice(16), GameUtils.scaleForDevice(234), false, false);
        if(this.state == STATE_REVEALING) {
            graphics.b();
        }

        if(this.state != STATE_HIDDEN) {
            if(this.state == STATE_READY) {
                // alpha stays 0 when not flashing and is read only in the flashing branches.
                int alpha = 0;
                if(this.flashing) {
                    alpha = this.flashFrame * 255 / FLASH_FRAMES;
                }

                GameUtils.scaleForDevice(284);
                GameUtils.scaleForDevice(210);
                int textTop = this.top + GameUtils.scaleForDevice(55);
                int iconY = GameUtils.scaleForDevice(110) + textTop;
                int lineHeight = GameUtils.scaleForDevice(50);
                if(!this.showMessage) {
                    // During a cooldown one icon is drawn, otherwise two, one lineHeight apart.
                    if(super.player.stunDuration > 0) {
                        this.drawIcon(graphics, iconY);
                    } else {
                        this.drawIcon(graphics, iconY);
                        this.drawIcon(graphics, iconY + lineHeight);
                    }
                }

                if(this.flashing) {
                    graphics.a(80, 42, 19, alpha);
                } else {
                    graphics.a(5253651);
                }

                if(this.showMessage) {
                    TextRenderer.drawText(graphics, this.message, super.screenWidth - TextRenderer.measureWidth(graphics, this.message) >> 1, GameUtils.scaleForDevice(236));
                } else if(super.player.stunDuration > 0) {
                    // Shows the remaining stunDuration, formatted, above the single icon.
                    String cooldownText = "下一次奇缘  " + PanelRenderer.formatDuration(super.player.stunDuration);
                    TextRenderer.drawText(graphics, cooldownText, super.screenWidth - TextRenderer.measureWidth(graphics, cooldownText) >> 1, GameUtils.scaleForDevice(210));
                    if(this.flashing) {
                        graphics.a(253, 255, 146, alpha);
                    } else {
                        graphics.a(16646034);
                    }

                    TextRenderer.drawText(graphics, "点击消除冷却时间", super.screenWidth - TextRenderer.measureWidth(graphics, "点击消除冷却时间") >> 1, iconY + GameUtils.scaleForDevice(7));
                } else {
                    // Wide spacing applies only to the wrapped firstLine and is set back to 1
                    // before the centred lines.
                    TextRenderer.setSpacing(10);
                    int textWidth = GameUtils.scaleSize(252);
                    // The clip is three lines tall, so any part of firstLine that wraps past a
                    // third line is cut off.
                    int textHeight = TextRenderer.getLineSpacing(graphics) * 3;
                    int textX = super.screenWidth - textWidth >> 1;
                    int textY = textTop + GameUtils.scaleForDevice(25);
                    graphics.e(textX, textY, textWidth, textHeight);
                    TextRenderer.drawWrappedDefault(graphics, this.firstLine, textX, textY);
                    graphics.b();
                    TextRenderer.setSpacing(1);
                    if(this.flashing) {
                        graphics.a(253, 255, 146, alpha);
                    } else {
                        graphics.a(16646034);
                    }

                    TextRenderer.drawText(graphics, this.secondLine, super.screenWidth - TextRenderer.measureWidth(graphics, this.secondLine) >> 1, GameUtils.scaleForDevice(7) + iconY);
                    TextRenderer.drawText(graphics, this.thirdLine, super.screenWidth - TextRenderer.measureWidth(graphics, this.thirdLine) >> 1, iconY + lineHeight + GameUtils.scaleForDevice(7));
                }
            }
        }

        int barX = GameUtils.scaleForDevice(10);
        int barY = this.top + GameUtils.scaleForDevice(290) + (javax.microedition.lcdui.c.V >> 1);
        int barWidth = super.screenWidth - (barX << 1);
        // The frame image is drawn as two halves, one cropped from its left edge and one from its
        // right edge, each half the bar width plus 4, so they overlap by 8 pixels. A bar 220 wide
        // gives halves of 114 at barX and at barX + 106.
        int frameHalf = (barWidth >> 1) + 4;
        int frameHeight = this.frameImage.c();
        GameUtils.drawImage(graphics, this.frameImage, barX, barY, 0, 0, frameHalf, frameHeight);
        GameUtils.drawImage(graphics, this.frameImage, barX + barWidth - frameHalf, barY, this.frameImage.b() - frameHalf, 0, frameHalf, frameHeight);
        if(this.state != STATE_HIDDEN) {
            int fillX = barX + GameUtils.scaleForDevice(4);
            int fillY = barY + GameUtils.scaleForDevice(4);
            if(this.progress > 0) {
                // Fill width is the inner width times progress / total, multiplied first to keep
                // precision: an inner width of 212 with progress 3 of 10 gives 63.
                int fillWidth = (barWidth - GameUtils.scaleForDevice(8)) * this.progress / this.total;
                if(fillWidth > 0) {
                    // Fills of at least a scaled 20 use the same two overlapping halves as the
                    // frame; narrower fills are one crop from the image's left edge.
                    if(fillWidth >= GameUtils.scaleForDevice(20)) {
                        int fillHalf = (fillWidth >> 1) + 4;
                        int fillHeight = this.barImage.c();
                        GameUtils.drawImage(graphics, this.barImage, fillX, fillY, 0, 0, fillHalf, fillHeight);
                        GameUtils.drawImage(graphics, this.barImage, fillX + fillWidth - fillHalf, fillY, this.barImage.b() - fillHalf, 0, fillHalf, fillHeight);
                    } else {
                        GameUtils.drawImage(graphics, this.barImage, fillX, fillY, 0, 0, fillWidth, this.barImage.c());
                    }
                }
            }

            // Integer percent, truncated: 2 of 3 shows 66%. It relies on total being nonzero.
            String percent = this.progress * 100 / this.total + "%";
            graphics.a(16771775);
            TextRenderer.drawText(graphics, percent, super.screenWidth - TextRenderer.measureWidth(graphics, percent) >> 1, GameUtils.scaleForDevice(1) + fillY);
        }

        if(this.subScreenActive) {
            this.subScreen.paint(graphics);
        }

    }

    @Override
    public final void onResult(boolean confirmed) {
        if(confirmed) {
            PacketWriter packet = new PacketWriter();
            packet.writeInt(CMD_CLOSE);
            packet.writeInt(super.player.playerId);
            super.saveSession(packet, true);
        }

    }

    /**
     * The base class gets the message first. The result is true when the base or one of the four
     * reply cases handled it, and each of those cases clears GameLoader.busy.
     */
    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int id) {
        boolean handled = true;
        if(!super.handleMessage(reader, data, id)) {
            switch(id) {
                case REPLY_SETUP:
                    GameLoader.busy = false;
                    this.state = STATE_REVEALING;
                    // A true flag means normal content follows; false means a message string
                    // follows and the bar shows 1 of 1, that is 100%.
                    this.showMessage = !reader.readBoolean();
                    if(this.showMessage) {
                        this.message = reader.readString();
                        this.progress = 1;
                        this.total = 1;
                        break;
                    }

                    // The cooldown (player.stunDuration, counted down by HeroInfo while encounters are left
                    // in stunTicks) is stored as ten times the received value. The reads below must
                    // follow the reply's field order.
                    super.player.stunDuration = reader.readInt() * 10;
                    this.total = reader.readInt();
                    this.progress = reader.readInt();
                    this.firstLine = reader.readString();
                    this.secondLine = reader.readString();
                    this.thirdLine = reader.readString();
                    break;
                case REPLY_UPDATE: {
                    GameLoader.busy = false;
                    // On failure only the message text is read and shown; stats, bar and lines
                    // stay as they were.
                    boolean success = reader.readBoolean();
                    this.pointerHandler.setMessage(reader.readString());
                    if(success) {
                        // Uses up one remaining encounter, never taking stunTicks below zero.
                        if(super.player.stunTicks > 0) {
                            super.player.stunTicks--;
                        }

                        // player values are kept xor-masked in memory
                        this.savedValue = super.player.level ^ HeroInfo.xorKey;
                        // The snapshot is taken before the reads below overwrite these fields.
                        this.previousStats[0] = super.player.mpMax ^ HeroInfo.xorKey;
                        this.previousStats[1] = super.player.maxStamina ^ HeroInfo.xorKey;
                        this.previousStats[2] = super.player.spMax ^ HeroInfo.xorKey;
                        this.previousStats[3] = super.player.charm ^ HeroInfo.xorKey;
                        super.player.statusA = reader.readInt() ^ HeroInfo.xorKey;
                        super.player.sortKey = reader.readInt() ^ HeroInfo.xorKey;
                        super.player.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
                        super.player.expCurrent = reader.readInt() ^ HeroInfo.xorKey;
                        super.player.level = reader.readInt() ^ HeroInfo.xorKey;
                        // Max stats follow only when this flag is set; otherwise the max values
                        // and charm keep their earlier values.
                        if(reader.readBoolean()) {
                            super.player.mpMax = reader.readInt() ^ HeroInfo.xorKey;
                            // Both fields hold masked values, so copying mpMax keeps mpCurrent
                            // masked too.
                            super.player.mpCurrent = super.player.mpMax;
                            super.player.maxStamina = reader.readInt() ^ HeroInfo.xorKey;
                            super.player.spMax = reader.readInt() ^ HeroInfo.xorKey;
                            // Unlike the fields around it, progressNow is stored as received,
                            // without the mask.
                            super.player.progressNow = reader.readInt();
                            super.player.charm = reader.readInt() ^ HeroInfo.xorKey;
                        }

                        // Taken after all reads, so the difference from the earlier snapshot is
                        // what LevelUpScreen receives.
                        this.currentValue = super.player.level ^ HeroInfo.xorKey;
                        this.currentStats[0] = super.player.mpMax ^ HeroInfo.xorKey;
                        this.currentStats[1] = super.player.maxStamina ^ HeroInfo.xorKey;
                        this.currentStats[2] = super.player.spMax ^ HeroInfo.xorKey;
                        this.currentStats[3] = super.player.charm ^ HeroInfo.xorKey;
                        // True means another round follows with a new cooldown, progress and
                        // lines, while total is kept. False means a final message follows and the
                        // bar is filled.
                        if(reader.readBoolean()) {
                            super.player.stunDuration = reader.readInt() * 10;
                            this.progress = reader.readInt();
                            this.firstLine = reader.readString();
                            this.secondLine = reader.readString();
                            this.thirdLine = reader.readString();
                            break;
                        }

                        this.showMessage = true;
                        this.message = reader.readString();
                        // Setting progress to total draws a full bar and 100%.
                        this.progress = this.total;
                    }
                    break;
                }
                case REPLY_MESSAGE:
                    this.pointerHandler.showPrompt(reader.readString());
                    GameLoader.busy = false;
                    break;
                case REPLY_ERROR:
                    GameLoader.busy = false;
                    // When true, one string is read and dropped, the cooldown is cleared and a
                    // masked statusB is stored; otherwise only a message is shown.
                    if(reader.readBoolean()) {
                        reader.readString();
                        super.player.stunDuration = 0;
                        super.player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                        break;
                    }

                    this.pointerHandler.setMessage(reader.readString());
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
        // Loads every image that render and the pointer handlers read; these must be loaded before
        // any painting.
        pointerHandler.loadSlotImages();
        frameImage = this.resourceManager.getImage(2994);
        barImage = this.resourceManager.getImage(2993);
        iconImage = this.resourceManager.getImage(2058);
        titleImage13 = this.resourceManager.getImage(2964);
        titleGlowImage = this.resourceManager.getImage(3037);
    }

    @Override
    public final void onResume() {
        this.pointerHandler.releaseImages();
        ResourceDownloader.releaseCache();
        ResourceDownloader.releaseCache();
        ResourceDownloader.releaseCache();
        ResourceDownloader.releaseCache();
        ResourceDownloader.releaseCache();
        this.frameImage = null;
        this.barImage = null;
        this.iconImage = null;
        this.titleImage13 = null;
        this.titleGlowImage = null;
    }

    @Override
    public final void update() {
        MessageBox.getInstance().advance();
        if(this.state == STATE_REVEALING) {
            // Cap is half the screen minus a scaled 20. With a 240-wide screen at scale 1 the cap
            // is 100 and the step is 240 / 16 = 15, so the 7th update reaches 105, is capped to
            // 100, and the screen turns ready and starts flashing.
            int limit = (super.screenWidth >> 1) - GameUtils.scaleForDevice(20);
            this.revealWidth = super.screenWidth / FLASH_FRAMES + this.revealWidth;
            if(this.revealWidth >= limit) {
                this.revealWidth = limit;
                this.state = STATE_READY;
                this.flashing = true;
                this.flashFrame = 0;
            }
        } else if(this.flashing) {
            // The flash ends after FLASH_FRAMES updates in the ready state.
            ++this.flashFrame;
            if(this.flashFrame >= FLASH_FRAMES) {
                this.flashing = false;
            }
        }

    }

    @Override
    public final void onStart() {
        this.subScreenActive = false;
        this.subScreen.release();
        this.subScreen = null;
    }

    @Override
    public final void onReset() {
        this.subScreenActive = false;
        if(this.currentValue > this.savedValue) {
            this.subScreenActive = true;
        }

        if(this.subScreenActive) {
            this.subScreen = new LevelUpScreen(this.savedValue, this.currentValue, this.previousStats, this.currentStats);
            this.savedValue = this.currentValue;
        }

    }
}
