/*
 * Background thread that copies the bundled resource zip, opened through c.W.open, into the
 * external directory and then unpacks it with GameLoader.unzipResources. Any failure is logged,
 * stored as the owner's errorMessage and posted as code 9 so the handler shows the error dialog.
 */
package com.fs.game;

import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.c;

import com.fs.game.tools.GameUtils;

final class UnzipThread extends Thread {
    final GameLoader owner;

    UnzipThread(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void run() {
        try {
            GameUtils.debugLog("\u89e3\u538b\u7f29");
            byte[] buf = new byte[10240];
            InputStream is = c.W.open(GameLoader.resourceZipName);
            String target = GameConfig.externalDir + GameLoader.resourceZipName;
            try {
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    // Copies in 10240-byte chunks until read returns -1; zero-length reads write
                    // nothing.
                    for (int i = is.read(buf); i >= 0; i = is.read(buf)) {
                        if (i > 0) {
                            fos.write(buf, 0, i);
                        }
                    }
                } finally {
                    // The output is closed before the input, and each closes even when copying
                    // throws.
                    fos.close();
                }
            } finally {
                is.close();
            }
            GameUtils.debugLog("读取zip文件");
            GameLoader.unzipResources(this.owner, target);
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
            this.owner.errorMessage = "文件初始化失败";
            this.owner.sendHandlerMessage(9);
        }
    }
}
