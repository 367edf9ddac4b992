/*
 * Background thread that resets the download-failed flag, runs the game's resource download and
 * reports the outcome to GameLoader's handler. Success sends message 8 after a 3 second pause; a
 * null result or any exception sends message 9 with errorMessage set.
 */
package com.fs.game;

import com.fs.game.tools.GameUtils;

final class ResourceDownloadThread extends Thread {

	final GameLoader game;
	
	ResourceDownloadThread(GameLoader g)
	{
		this.game=g;
	}
	public final void run() {
		try
		{
        	GameLoader.clearDownloadFailed(this.game);
        	if (this.game.downloadResources() ==null)
            {
            	GameUtils.debugLog("下载失败，资源为null");
                // downloadFailed chooses the storage-card text over the generic failure text.
                if (this.game.downloadFailed)
                {
                    this.game.errorMessage = "没有找到存储卡，无法下载";
                }
                else
                {
                    this.game.errorMessage = "资源下载失败";
                }
                this.game.sendHandlerMessage(9);
            }
            else
            {
            	Thread.sleep(3000);
        		this.game.sendHandlerMessage(8);
            }
    	}
    	catch (Exception ex)
        {
            if (GameConfig.logger != null)
            {
                GameConfig.logger.info(ex.toString());
            }
            GameUtils.debugLog("下载失败");
            // Same flag check as above, but here the generic text names a server timeout.
            if (this.game.downloadFailed)
            {
                this.game.errorMessage = "没有找到存储卡，无法下载";
            }
            else
            {
                this.game.errorMessage = "资源下载失败，连接服务器超时";
            }
            
            this.game.sendHandlerMessage(9);
        }

	}

	

}
