/*
 * First screen controller: init() stores the host, loaders and screen size and loads the start
 * image, which paint() redraws with an alpha that cycles every 60 frames. Login, payment and
 * account-manager requests go to DkPlatform. LoginListener writes loginUid and sessionId back into
 * the package-private fields before it sends them through gameHost.
 */
package com.cyraria;

import com.bridetra.platform.DkPlatform;
import com.fs.callbacks.ImageLoader;
import com.fs.callbacks.PacketSender;
import com.fs.callbacks.ScreenController;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class StartScreen implements ScreenController {
    String loginUid;
    String sessionId;
    private String title;
    private String subtitle;
    PacketSender gameHost;
    private GameLoader config;
    private ImageLoader resources;
    private j startImage;
    private int screenWidth;
    private int screenHeight;
    private int frameCounter;

    @Override
    public final void release() {
        this.startImage.f();
        this.startImage = null;
    }

    @Override
    public final void pay(final int goodId, final int money) {
        // mext joins client version, good id and current time with '|', so each call's string
        // differs. For good 12, the token is the world code, then 'a', then 12.
        String mext = String.format("%s|%s|%s", GameConfig.clientVersion, goodId, System.currentTimeMillis());
        String token = String.format("%sa%s", GameConfig.world.code, goodId);

        DkPlatform.getInstance().dkUniPayForCoin(GameConfig.display, 10, "晶魂", mext, money,
            token, new OrderCheckListener(this));
    }

    @Override
    public final void init(final PacketSender screenHost, final ImageLoader resourceLoader,
                        final GameLoader configStore) {
        this.gameHost = screenHost;
        this.resources = resourceLoader;
        this.config = configStore;
        this.screenWidth = GameLoader.screenWidth;
        this.screenHeight = GameLoader.screenHeight;
        this.startImage = resources.load("start");
    }

    @Override
    public final void paint(final h g) {
        // 60 帧一个周期：淡出、隐藏、再淡入
        int alpha = this.frameCounter < 30 ? 100 : 0;
        if (this.frameCounter > 40) {
            alpha = (this.frameCounter - 40) * 5;
        } else if (this.frameCounter > 10) {
            alpha -= (this.frameCounter - 10) * 5;
        }
        // Multiplying before dividing keeps precision: 50% gives 50*255/100 = 127. The clamp turns
        // the negative values of frames 30-40 into 0.
        alpha *= 255;
        alpha /= 100;
        if (alpha < 0) {
            alpha = 0;
        } else
            if (alpha > 255) {
                alpha = 255;
            }
        g.a(this.startImage, 0, this.startImage.b(), this.startImage.c(), this.screenWidth >> 1,
            this.screenHeight, 33, alpha);
        this.frameCounter++;
        if (this.frameCounter >= 60) {
            this.frameCounter = 0;
        }
    }

    @Override
    public final void login() {
        DkPlatform.getInstance().dkLogin(GameConfig.display, new LoginListener(this));
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final void openAccountManager() {
        DkPlatform.getInstance().dkAccountManager(GameConfig.display);
    }
}
