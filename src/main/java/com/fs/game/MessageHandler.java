package com.fs.game;

import android.os.Handler;
import android.os.Message;

import com.fs.game.tools.FishBuffer;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.WeiboShare;

/**
 * Runs GameLoader actions on the handler's thread. Each message code selects one action, and codes
 * without a case, such as 10 and 11, do nothing.
 */
final class MessageHandler extends Handler {
    final GameLoader owner;

    MessageHandler(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        GameUtils.debugLog("handleMessage = " + msg.what);
        switch (msg.what) {
            case 1:
                this.owner.resetGameState();
                return;
            case 2:
                this.owner.handleBack();
                return;
            case 3:
                this.owner.checkStorageAndResources();
                return;
            case 4:
                this.owner.flushPendingEvents();
                return;
            case 5:
                this.owner.downloadResources();
                return;
            case 6:
                this.owner.restartGame();
                return;
            case 7:
                FishBuffer.createKeyFile();
                GameConfig.connection.reset();
                return;
            case 8:
                this.owner.checkVersion();
                return;
            case 9:
                // Shows whatever errorMessage the worker thread stored before sending code 9, so
                // it must be set first.
                this.owner.showError(this.owner.errorMessage);
                return;
            case 12:
                WeiboShare.getInstance().login();
                return;
            case 13:
                this.owner.startVideoPlayback();
                return;
            case 14:
                this.owner.downloadUpdateApk();
                return;
            case 15:
                this.owner.retryStart();
                return;
            default:
                return;
        }
    }
}
