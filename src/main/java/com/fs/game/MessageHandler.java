/*
 * Android Handler that turns integer message codes into GameLoader steps, run on the thread that
 * owns the handler's looper. Worker threads and dialog listeners post these codes through the
 * owner's sendHandlerMessage instead of touching the UI themselves. For example,
 * NetworkCheckThread posts 3, 9 or 14, and UnzipThread posts 9 after setting errorMessage.
 */
package com.fs.game;

import android.os.Handler;
import android.os.Message;

import com.fs.game.tools.FishBuffer;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.WeiboShare;

final class MessageHandler extends Handler {
    final GameLoader owner;

    MessageHandler(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        GameUtils.debugLog("handleMessage = " + msg.what);
        // Codes with no case, such as 10 and 11, fall into default and are ignored.
        switch (msg.what) {
            case 1:
                GameLoader.showExitDialog(this.owner);
                return;
            case 2:
                GameLoader.displayInputDialog(this.owner);
                return;
            case 3:
                this.owner.checkStorageAndResources();
                return;
            case 4:
                this.owner.checkVersion();
                return;
            case 5:
                GameLoader.startUpdateDownload(this.owner);
                return;
            case 6:
                GameLoader.showUpdateDialog(this.owner);
                return;
            case 7:
                // The key file is created before the default connection is opened.
                FishBuffer.createKeyFile();
                GameConfig.connection.connectDefault();
                return;
            case 8:
                GameLoader.startResourceFetch(this.owner);
                return;
            case 9:
                // Shows whatever errorMessage the sender stored on the owner before posting code
                // 9.
                GameLoader.showErrorDialog(this.owner, this.owner.errorMessage);
                return;
            case 12:
                WeiboShare.getInstance().login();
                return;
            case 13:
                GameLoader.startLoadTask(this.owner);
                return;
            case 14:
                GameLoader.showNetworkWarningDialog(this.owner);
                return;
            case 15:
                this.owner.startVideoPlayback();
                return;
            default:
                return;
        }
    }
}
