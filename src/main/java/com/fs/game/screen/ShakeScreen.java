/*
 * Runs a coin-shake panel drawn inside the parent's list area: each shake costs spinCost and gives
 * spinReward, a limited number of times a day. The constructor loads images and sends opcode 105
 * with the player id; reply 129 fills in the cost, the reward and the spins left. A press and
 * release on the button posts opcode 106. Reply 130 then updates the player's totals, replays the
 * spinner once and queues a BounceEffect. update advances those effects and drops finished ones,
 * while render draws the text and drawContent draws the images, spinner and effects.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.HeroInfo;
import com.fs.game.GameLoader;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class ShakeScreen extends BottomBarScreen {
    private j descImage;
    private j spinButton;
    private j spinButtonPressed;
    private j footerImage;
    j badge;
    j digits;
    j highlightDigits;
    private j bannerImage, bannerImage2;
    private int listBottom;
    private int listTop;
    /**
     * 1 when the last press landed on the button, 0 otherwise; the release sends a shake only when
     * the press did.
     */
    private int pressed;
    /**
     * spinCost and spinReward stay 0 until a successful 129 or 130 reply, and render shows no text
     * while both are 0.
     */
    private int spinCost;
    private int spinReward;
    private int pendingId;
    private boolean pressedSpin;
    private AnimationPlayer spinner;
    private j titleImage4, subtitleImage;
    private final int opCodeOpen = 105, opCodeSpin = 106, opCodeQueryResult = 129, opCodeSpinResult = 130, valueZero = 0, valueOne = 1;
    /**
     * BounceEffect instances from reply 130, drawn by drawContent and removed by update once done.
     */
    private List pendingResults = new ArrayList();
    private SceneHost parent;
    public ShakeScreen(SceneHost parentScene) {
        this.active = false;
        this.stage = 2;
        this.stateId = opCodeOpen;
        this.parent = parentScene;
        // Uses the parent's list bounds so the panel lines up with it.
        this.listTop = parent.listTop;
        this.listBottom = parent.listBottom;
        // onEnter runs before anything is drawn or sent, because drawing reads these images.
        onEnter();
        PacketWriter listWritter = new PacketWriter();
        listWritter.writeInt(opCodeOpen);
        listWritter.writeInt(player.playerId);
        saveSession(listWritter, true);
    }

    private void drawContent(h g) {
        g.a(this.subtitleImage, screenWidth - subtitleImage.b() >> 1, listTop + GameUtils.scaleForDevice(30), 0);

        g.a(this.descImage, screenWidth - descImage.b() >> 1, listTop + GameUtils.scaleForDevice(52) + titleImage4.c(), 0);

        g.a(this.titleImage4, 0, listTop + GameUtils.scaleForDevice(48), 0);
        spinner.drawAt(g, screenWidth >> 1, listTop + GameUtils.scaleForDevice(230));
        // Sequence 1 plays once. Each draw moves one frame, and at the last frame it falls back to
        // sequence 0 from the start, so playback speed follows the draw rate.
        if (spinner.sequence == 1) {
            if (spinner.isAtLastFrame()) {
                spinner.sequence = 0;
                spinner.reset();
            } else {
                spinner.advance();
            }
        }
        if (!pendingResults.isEmpty()) {
            final Iterator iterator = pendingResults.iterator();
            while (iterator.hasNext()) {
                BounceEffect.draw((BounceEffect) iterator.next(), g);
            }
        }

        inputManager.drawFrame(g, listTop, listBottom - listTop, 0);
        g.a(bannerImage, screenWidth >> 1, listTop + GameUtils.scaleForDevice(4), 17);
        g.a(bannerImage2, screenWidth >> 1, listTop, 17);
        int buttonW = GameUtils.scaleSize(114);
        int buttonH = spinButton.c();
        // The button is centred: buttonX = (screenWidth - buttonW) >> 1, so 320 and 114 give 103.
        int buttonX = screenWidth - buttonW >> 1;
        int buttonY = listTop + GameUtils.scaleForDevice(205);
        j button = this.pressedSpin ? this.spinButtonPressed : spinButton;
        // left half as is, right half mirrored
        GameUtils.drawImage(g, button, buttonX, buttonY + GameUtils.scaleForDevice(15), 0, 0, buttonW >> 1, buttonH);
        GameUtils.drawImageAtY(g, button, 0, buttonW >> 1, buttonH, 2, screenWidth >> 1, buttonY + GameUtils.scaleSize(15));
        g.a(footerImage, screenWidth >> 1, GameUtils.scaleForDevice(10) + buttonY, 17);
    }

    @Override
    public final void onPointerMove(int n, int n2) {
        // Press: the hit box is centred, 114 scaled units wide and spinButton's c() tall, starting
        // 205 scaled units below listTop.
        if (inRect(n, n2, screenWidth - GameUtils.scaleForDevice(114) >> 1, listTop + GameUtils.scaleForDevice(205),
                GameUtils.scaleForDevice(114), spinButton.c())) {
            pressed = 1;
            pressedSpin = true;
            canvasRenderer.notifyPress();
        } else {
            pressed = 0;
        }
    }

    @Override
    public final void onPointerDrag(int n, int n2, int n3, int n4) {
        // Release: the pressed look ends whatever is hit, and a shake request goes out only when
        // both press and release are on the button.
        pressedSpin = false;
        if (pressed != 0) {
            if (inRect(n, n2, screenWidth - GameUtils.scaleForDevice(114) >> 1, listTop + GameUtils.scaleForDevice(205),
                    GameUtils.scaleForDevice(114), spinButton.c())) {
                final PacketWriter listWritter = new PacketWriter();
                listWritter.writeInt(opCodeSpin);
                listWritter.writeInt(player.playerId);
                saveSession(listWritter, true);
            }
        }
    }

    @Override
    public final void render(h g) {
        inputManager.drawBackground(g, listTop, listBottom - listTop, 0, true);
        // Text appears only after a reply has set the cost or the reward.
        if (spinCost != 0 || spinReward != 0) {
            int textX = GameUtils.scaleForDevice(20);
            final int textY = listTop + GameUtils.scaleForDevice(265) + (javax.microedition.lcdui.c.V >> 1);
            final int lineGap = GameUtils.scaleForDevice(20);
            g.a(15978387);
            // Here bossKillCount holds today's spins left. At 0 it gives the two centred used-up
            // lines; otherwise it gives the cost line, a tip and the count.
            if (player.bossKillCount == 0) {
                String str = "今天的摇钱次数已经用完，请明天再来。";
                TextRenderer.drawText(g, str, screenWidth - TextRenderer.measureWidth(g, str) >> 1, textY);
                String str2 = "VIP等级越高，每日摇钱次数越多";
                TextRenderer.drawText(g, str2, screenWidth - TextRenderer.measureWidth(g, str2) >> 1, textY + lineGap);
            }
            else {
                String str = "消耗" + spinCost + "晶魂摇钱一次，可以获得" + spinReward + "金币。";
                TextRenderer.drawText(g, str, textX, textY);
                String str2 = "人物等级越高，单次摇钱获得金币越多。";
                TextRenderer.drawText(g, str2, textX, textY + lineGap);
                String str3 = "今日可摇钱次数：" + player.bossKillCount;
                TextRenderer.drawText(g, str3, screenWidth - TextRenderer.measureWidth(g, str3) >> 1, textY + lineGap + lineGap);
            }
        }
        this.drawContent(g);
    }

    @Override
    public final boolean handleMessage(FishBufferReader reader, byte[] array, int n) {
        if (super.handleMessage(reader, array, n)) {
            return true;
        }
        switch (n) {
            case opCodeQueryResult:
                GameLoader.busy = false;
                // On failure the server text is shown and spins left drops to 0.
                if (!reader.readBoolean()) {
                    pointerHandler.showMessage(reader.readString());
                    player.bossKillCount = valueZero;
                } else {
                    spinCost = reader.readInt();
                    spinReward = reader.readInt();
                    player.bossKillCount = reader.readInt();
                }
                break;
            case opCodeSpinResult:
                GameLoader.busy = false;
                if (!reader.readBoolean()) {
                    pointerHandler.showMessage(reader.readString());
                    player.bossKillCount = valueZero;
                } else {
                    // Reads must stay in this order: id, crystals, coins, spins left, cost,
                    // reward.
                    pendingId = reader.readInt();
                    // the server sends these values masked with the player's key
                    player.statusB = reader.readInt() ^ HeroInfo.xorKey;
                    player.statusA = reader.readInt() ^ HeroInfo.xorKey;
                    player.bossKillCount = reader.readInt();
                    spinCost = reader.readInt();
                    spinReward = reader.readInt();
                    // The spinner restarts only if it is not already playing, so a result arriving
                    // mid-play does not cut the animation short.
                    if (spinner.sequence != 1) {
                        spinner.sequence = valueOne;
                        spinner.reset();
                    }
                    // Each successful result queues its own effect, so several can run at once.
                    pendingResults.add(new BounceEffect(this, pendingId));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final void onEnter() {
        // Eleven images, matching the eleven releaseImage calls in onResume; the spinner is built
        // separately, and onResume only drops its reference.
        this.spinner = new AnimationPlayer(2230, 2231, 0);
        this.titleImage4 = resourceManager.getImage(2233);
        this.subtitleImage = resourceManager.getImage(2961);
        this.descImage = resourceManager.getImage(2962);
        this.spinButton = resourceManager.getImage(2125);
        this.spinButtonPressed = resourceManager.getImage(2440);
        this.footerImage = resourceManager.getImage(2235);
        this.badge = resourceManager.getImage(2232);
        this.bannerImage = resourceManager.getImage(2964);
        this.bannerImage2 = resourceManager.getImage(3043);
        this.digits = resourceManager.getImage(2300);
        this.highlightDigits = resourceManager.getImage(2301);
    }

    @Override
    public final void onResume() {
        if (this.spinner != null) {
            this.spinner = null;
        }

        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();
        ResourceDownloader.releaseImage();

        this.digits = null;
        this.highlightDigits = null;
        this.titleImage4 = null;
        this.subtitleImage = null;
        this.descImage = null;
        this.spinButton = null;
        this.spinButtonPressed = null;
        this.footerImage = null;
        this.badge = null;
        this.bannerImage = null;
        this.bannerImage2 = null;
    }

    @Override
    public final void update() {
        if (!pendingResults.isEmpty()) {
            // Effects are removed while the list is walked, so after remove(i) the loop's --i
            // revisits the slot the next effect moved into. With [a, b] and a done, b is checked
            // next at index 0.
            for (int i = valueZero; i < pendingResults.size(); i++) {
                BounceEffect effect = (BounceEffect) pendingResults.get(i);
                BounceEffect.advance(effect);
                if (effect.done) {
                    pendingResults.remove(i);
                    --i;
                }
            }
        }
    }

}
