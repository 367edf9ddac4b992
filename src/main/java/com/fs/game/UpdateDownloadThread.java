/*
 * Background thread that downloads the update package through GameLoader and, after a 3 second
 * pause, passes the file to GameLoader.installApk. A null file or any exception sets errorMessage
 * and sends handler message 9.
 */
package com.fs.game;

import java.io.File;

final class UpdateDownloadThread extends Thread {

	final GameLoader game;
	
	UpdateDownloadThread(GameLoader g)
	{
		this.game=g;
	}
	public final void run() {
		try
		{
    		File f=this.game.downloadUpdateApk();
        	// A null file is reported to the player as a lack of space.
        	if (f ==null)
            {
            	if (GameConfig.logger != null) 
            	{
            		GameConfig.logger.info("下载更新应用失败");
                }
                this.game.errorMessage = "下载更新资源失败，空间不足！";
                this.game.sendHandlerMessage(9);
            }
            else
            {
            	Thread.sleep(3000);
            	GameLoader.installApk(f);
            }
    	}
    	catch (Exception ex)
        {
            if (GameConfig.logger != null)
            {
                GameConfig.logger.info(ex.toString());
            }
            this.game.errorMessage = "获取服务器更新信息失败";
            this.game.sendHandlerMessage(9);
        }

	}

}
