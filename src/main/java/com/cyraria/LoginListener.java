/*
 * Receives DkPlatform login results for a StartScreen. On callback type 1021 it copies the uid and
 * session id onto the screen, then sends them with GameConfig.prefix to the game host in one
 * packet. Any other type is only logged.
 */
package com.cyraria;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkProCallbackListener.OnLoginProcessListener;
import com.fs.game.GameConfig;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

/**
 * 登陆回调函数
 */
final class LoginListener implements OnLoginProcessListener {
    final StartScreen screen;

    LoginListener(final StartScreen StartScreen) {
        this.screen = StartScreen;
    }

    @Override
    public final void onLoginProcess(final int callbackType) {
        switch (callbackType) {
            case 1021: {// 登陆完成
                this.screen.loginUid = DkPlatform.getInstance().dkGetLoginUid();
                this.screen.sessionId = DkPlatform.getInstance().dkGetSessionId();

                // Fields go out as two ints, then uid, session id and prefix, so the receiving
                // side must read them in that same order.
                PacketWriter pw = new PacketWriter();
                pw.writeInt(1005);
                pw.writeInt(4);
                pw.writeString(this.screen.loginUid);
                pw.writeString(this.screen.sessionId);
                pw.writeString(GameConfig.prefix);
                this.screen.gameHost.send(pw, true);
            }
            break;
            default: {
                GameUtils.debugLog("登陆失败");
            }
            break;
        }
    }
}
