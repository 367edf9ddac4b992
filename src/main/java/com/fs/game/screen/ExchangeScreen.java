/*
 * Shows a code-entry panel anchored to the bottom of the list area from the SceneHost, with a
 * tappable code field, an ok button, a hint text and an animation. A press (onPointerMove) records
 * which control it hit, and a release (onPointerDrag) acts only if it is still inside that
 * control: the field opens an input dialog and the ok button sends the code through saveSession.
 * onMessage stores the code that render shows and the ok action sends, and handleMessage shows the
 * text carried by command 204. onEnter, called by the constructor, loads the images, and onResume
 * releases them.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.TextRenderer;
import com.fs.game.tools.ResourceDownloader;
import com.fs.callbacks.ScreenController;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ExchangeScreen extends BottomBarScreen {
    /**
     * True from a press on the ok button until the next release; while it is set, render swaps in
     * okButtonPressedIcon.
     */
    private boolean inputPressed;
    /**
     * Which control the last press landed in: 0 none, 1 the ok button, 2 the code field.
     * onPointerDrag acts only when the release is inside that same control.
     */
    private int buttonState;
    private j okButtonIcon;
    private j okButtonPressedIcon;
    private j dividerIcon;
    private j titleIcon;
    private j closeIcon;
    private j backgroundIcon;
    private j inputBoxIcon;
    private AnimationPlayer animIcon;
    private String exchangeCode;
    private final int panelWidth = 166;
    private final int panelHeight = 204;
    private final int buttonLeftX = 0;
    private final int buttonRightX = 1;
    private final int buttonCenterX = 2;
    private SceneHost argsHolder;
    private int screenX;
    private int screenY;

    public ExchangeScreen(SceneHost args) {
        this.active = false;
        this.stage = 2;
        this.stateId = 107;
        this.argsHolder = args;
        // screenX takes the list top and screenY the list bottom. render uses their difference as
        // the panel height, and every control sits at a fixed scaled offset above screenY.
        this.screenX = this.argsHolder.listTop;
        this.screenY = this.argsHolder.listBottom;
        this.onEnter();
    }

    @Override
    public final void onPointerMove(int pointX, int pointY) {
        // The code field is a scaled 174-wide strip as tall as the title image. It is tested
        // before the ok button, so a point inside both counts as the field.
        int btnWidth = GameUtils.scaleForDevice(174);
        if (this.inRect(pointX, pointY, GameUtils.scaleForDevice(10), this.screenY - GameUtils.scaleForDevice(185), btnWidth, this.titleIcon.c())) {
            this.buttonState = 2;
        } else if (this.inRect(pointX, pointY, GameUtils.scaleForDevice(50), this.screenY - GameUtils.scaleForDevice(145), this.okButtonIcon.b(), this.okButtonIcon.c())) {
            this.buttonState = 1;
            this.inputPressed = true;
        } else {
            this.buttonState = 0;
        }
    }

    @Override
    public final void onPointerDrag(int pointX, int pointY, int dragX, int dragY) {
        // Each release clears the pressed look first, even when no action follows.
        this.inputPressed = false;
        if (this.buttonState != 0) {
            if (this.buttonState == 2) {
                int btnWidth = GameUtils.scaleForDevice(174);
                if (this.inRect(pointX, pointY, GameUtils.scaleForDevice(10), this.screenY - GameUtils.scaleForDevice(185), btnWidth, this.titleIcon.c())) {
                    // Opening the dialog drops the current code, so render shows the placeholder
                    // until onMessage stores a new one.
                    GameConfig.screen.showInputDialog(null, 8, GameConfig.flagTwo);
                    this.exchangeCode = null;
                }
            } else if (this.buttonState == 1 && this.inRect(pointX, pointY, GameUtils.scaleForDevice(50), this.screenY - GameUtils.scaleForDevice(145), this.okButtonIcon.b(), this.okButtonIcon.c())) {
                // A null or empty code sends nothing and only shows a tip.
                if (this.exchangeCode != null && this.exchangeCode.length() != 0) {
                    PacketWriter writer = new PacketWriter();
                    // Packet layout is command id 166, the player id, the code string, then the
                    // int 4, after which the writer goes to saveSession with true.
                    writer.writeInt(166);
                    writer.writeInt(this.player.playerId);
                    writer.writeString(this.exchangeCode);
                    ScreenController session = GameConfig.session;
                    writer.writeInt(4);
                    this.saveSession(writer, true);
                } else {
                    this.pointerHandler.showTip("\u5151\u6362\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                }
            }
        }
    }

    @Override
    public final void onMessage(String exchangeCode) {
        // Any string, null or empty included, replaces the code as given; the ok action does the
        // emptiness check.
        this.exchangeCode = exchangeCode;
    }

    @Override
    public final void render(h graphics) {
        // The panel runs from the list top down by screenY - screenX, which is to the list bottom.
        this.inputManager.drawPanel(graphics, this.screenX, this.screenY - this.screenX, false, 0, true);
        graphics.a(this.backgroundIcon, 0, this.screenY - GameUtils.scaleForDevice(10), 36);
        this.inputManager.drawPanelBorder(graphics, this.screenX, this.screenY - this.screenX);
        j inputBox = this.inputBoxIcon;
        int inputW = this.inputBoxIcon.b();
        int inputH = this.inputBoxIcon.c();
        int marginL = GameUtils.scaleForDevice(15);
        int baseY = this.screenX;
        // The input box image is drawn twice at the same height: once at the left margin and once,
        // through drawImageClipped with other flags, placed against the right margin.
        GameUtils.drawImageAtY(graphics, inputBox, 0, inputW, inputH, 1, marginL, GameUtils.scaleForDevice(12) + baseY);
        j inputBox2 = this.inputBoxIcon;
        int inputW2 = this.inputBoxIcon.b();
        int inputH2 = this.inputBoxIcon.c();
        int marginR = screenWidth - GameUtils.scaleForDevice(15);
        int baseY2 = this.screenX;
        GameUtils.drawImageClipped(graphics, inputBox2, 0, 0, inputW2, inputH2, 3, marginR, GameUtils.scaleForDevice(12) + baseY2, 24);
        int titleW = this.titleIcon.b();
        int titleH = this.titleIcon.c();
        int btnWidth = GameUtils.scaleForDevice(174);
        int btnX = GameUtils.scaleForDevice(10);
        int btnY = this.screenY - GameUtils.scaleForDevice(185);
        // The title image is stretched to btnWidth from two slices, its left part 4 px wider than
        // half and its right part half wide. Example: btnWidth 174 gives a 91-wide slice from
        // source x 0 at btnX, and an 87-wide slice from source x titleW - 87 at btnX + 87.
        GameUtils.drawImage(graphics, this.titleIcon, btnX, btnY, 0, 0, (btnWidth >> 1) + 4, titleH);
        GameUtils.drawImage(graphics, this.titleIcon, btnX + (btnWidth >> 1), btnY, titleW - (btnWidth >> 1), 0, btnWidth >> 1, titleH);
        graphics.a(16310709);
        // The entered code is shown when present, otherwise a fixed placeholder prompt.
        String text = this.exchangeCode != null && this.exchangeCode.length() != 0 ? this.exchangeCode : "\u70b9\u51fb\u8f93\u5165\u5151\u6362\u7801";
        TextRenderer textRenderer = this.soundManager;
        TextRenderer textRenderer2 = this.soundManager;
        // The text is centred in the field. With btnWidth 174 and a 60-wide string it starts 57 px
        // right of btnX, because the shift applies to the whole difference.
        TextRenderer.drawString(graphics, text, (btnWidth - TextRenderer.stringWidth(graphics, text) >> 1) + btnX, GameUtils.scaleForDevice(4) + btnY);
        int okX = GameUtils.scaleForDevice(50);
        int okY = this.screenY - GameUtils.scaleForDevice(145);
        int okW = this.dividerIcon.b();
        // The divider image holds seven stacked slices of equal height, and the fifth one (source
        // y 4 * okSliceH) is centred on the ok button. Example: a 140-high image gives 20-high
        // slices and source y 80.
        int okSliceH = this.dividerIcon.c() / 7;
        graphics.a(this.inputPressed ? okButtonPressedIcon : this.okButtonIcon, okX, okY, 0);
        GameUtils.drawImage(graphics, this.dividerIcon, okX + (this.okButtonIcon.b() - okW >> 1), okY + GameUtils.scaleForDevice(2), 0, okSliceH << 2, okW, okSliceH);
        graphics.a(this.closeIcon, screenWidth, this.screenY - GameUtils.scaleForDevice(10), 40);
        int panelX = GameUtils.scaleForDevice(114);
        int panelY = this.screenY - GameUtils.scaleForDevice(259);
        this.animIcon.draw(graphics, panelX, panelY);
        int textX = panelX - GameUtils.scaleForDevice(90);
        int textY = panelY - GameUtils.scaleForDevice(28);
        int textWidth = GameUtils.scaleForDevice(182);
        TextRenderer.setSpacing(16);
        graphics.a(16774081);
        TextRenderer textRenderer3 = this.soundManager;
        // The hint area is textWidth wide and two line heights tall. The line spacing is switched to 16
        // for it and back to 1 afterwards.
        graphics.e(textX, textY, textWidth, TextRenderer.lineHeight(graphics) << 1);
        TextRenderer textRenderer4 = this.soundManager;
        TextRenderer.drawWrappedDefault(graphics, "\u8bf7\u8f93\u5165\u5151\u6362\u7801\uff0c\u8f93\u5165\u6b63\u786e\u7684\u5151\u6362\u7801\u5c06\u83b7\u5f97\u4e00\u4efd\u5956\u52b1\u3002", textX, textY);
        graphics.b();
        TextRenderer.setSpacing(1);
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] data, int cmd) {
        boolean handled = true;
        // The base screen gets each message first; only what it leaves is checked here.
        if (!super.handleMessage(reader, data, cmd)) {
            switch (cmd) {
                case 204: {
                    GameLoader.busy = false;
                    // The flag is read only to move past it, and the string after it is shown
                    // either way.
                    reader.readBoolean();
                    this.pointerHandler.showMessage(reader.readString());
                    break;
                }
                default: {
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    public final void onEnter() {
        this.titleIcon = this.resourceManager.load(2994);
        this.okButtonIcon = this.resourceManager.load(2125);
        okButtonPressedIcon = this.resourceManager.load(2440);
        this.dividerIcon = this.resourceManager.load(2012);
        this.backgroundIcon = this.resourceManager.load(2071);
        this.inputBoxIcon = this.resourceManager.load(2081);
        this.closeIcon = this.resourceManager.load(2419);
        this.animIcon = new AnimationPlayer(2424, 2425, 5);
    }

    @Override
    public final void onResume() {
        AnimationPlayer anim;
        // Drops the animation and calls ResourceDownloader.release once for each of the seven
        // images before clearing their fields. render reads these fields without null checks, so
        // onEnter has to run again before the next draw.
        if (this.animIcon != null) {
            anim = this.animIcon;
            this.animIcon = null;
        }
        ResourceDownloader resources = this.resourceManager;
        j title = this.titleIcon;
        ResourceDownloader.release();
        ResourceDownloader resources2 = this.resourceManager;
        j ok = this.okButtonIcon;
        ResourceDownloader.release();
        ResourceDownloader resources3 = this.resourceManager;
        j okPressed = this.okButtonPressedIcon;
        ResourceDownloader.release();
        ResourceDownloader resources4 = this.resourceManager;
        j divider = this.dividerIcon;
        ResourceDownloader.release();
        ResourceDownloader resources5 = this.resourceManager;
        j background = this.backgroundIcon;
        ResourceDownloader.release();
        ResourceDownloader resources6 = this.resourceManager;
        j inputBox = this.inputBoxIcon;
        ResourceDownloader.release();
        ResourceDownloader resources7 = this.resourceManager;
        j close = this.closeIcon;
        ResourceDownloader.release();
        this.titleIcon = null;
        this.okButtonIcon = null;
        this.okButtonPressedIcon = null;
        this.dividerIcon = null;
        this.backgroundIcon = null;
        this.inputBoxIcon = null;
        this.closeIcon = null;
    }
}
