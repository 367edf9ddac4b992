/*
 * Fetches a version descriptor from serverBaseUrl plus updateUrl, parses the remote version code
 * and the update file name into the GameLoader, and compares the code with the installed one.
 * Errors, and a newer version once loaded, send handler message 9 with errorMessage. A newer
 * version before loading sends 6, and an up-to-date result sends 7. The connection is kept on the
 * game object and disconnected in the finally block, which runs even after the early returns.
 */
package com.fs.game;

import com.fs.game.tools.GameUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

/**
 * 版本检查线程
 */
final class VersionCheckThread extends Thread {

	final GameLoader game;
	/**
	 * Sent as the handler message code on the up-to-date path; set to 7.
	 */
	final int maxRetries;
	VersionCheckThread(GameLoader g)
	{
		this.game=g;
		this.maxRetries=7;
	}
	public final void run() {
		try {
    		int i = 0;
	    	try{
	    		String uri=GameLoader.serverBaseUrl+GameLoader.updateUrl;
	    		URL url=null;
	    		url = new URL(uri);
	    		GameUtils.debugLog("url = "+url);
				this.game.connection = (HttpURLConnection) url.openConnection();
		    	this.game.connection.setConnectTimeout(20000);
		        int responseCode = this.game.connection.getResponseCode();
		        GameUtils.debugLog("status = " + responseCode);
		        // A 206 partial-content response is accepted alongside 200.
		        if (responseCode != 200&&responseCode!=206)
		        {
		        	if (GameConfig.logger != null) 
		        	{
		        		GameConfig.logger.log(Level.INFO, "版本更新：错误code = {0}", responseCode);
		            }
		        	this.game.errorMessage = "获取服务器更新信息失败";
		        	this.game.sendHandlerMessage(9);
		            return;
		        }
		        int contentLength = this.game.connection.getContentLength();
		        InputStream stream = this.game.connection.getInputStream();
		        byte[] response;
		        // Without a content length, the whole stream is read by GameUtils.readStream;
		        // otherwise reading continues until the array fills or the stream ends early.
		        if(contentLength<0)
		        {
		        	response=GameUtils.readStream(stream);
		        }
		        else
		        {
		        	response = new byte[contentLength];
		        	int length = contentLength;
		        	while (i < length) 
		        	{
		        		int result=stream.read(response, i, length - i);
		        		if (result < 0)
		        		{
		        			break;
		        		}
		        		i+=result;
		        	}
		        }
		        stream.close();
		        String text="";
		        text=new String(response, "UTF-8");
		        //解析版本信息：versionCode=...fileName=....apk
		        String key="versionCode=";
		        int index1 = text.indexOf(key) + key.length();
		        int index2 = text.indexOf("fileName=");

		        // Example: for "versionCode=12\nfileName=game.apk", index1 is 12 and index2 is 15,
		        // so substring(12, 14) gives "12"; index2-1 drops the separator before fileName=.
		        int version = Integer.parseInt(text.substring(index1, index2-1).trim());
		        this.game.frameCounter=version;
		        key = ".apk";
		        int index3 = text.indexOf(key) + key.length();
		        // Skipping the 9 characters of "fileName=" and ending after ".apk" gives
		        // "game.apk" for the example above.
		        this.game.updateFileName = text.substring(index2 + 9, index3).trim();
		        int currentVersion=GameLoader.getVersionCode();
		        if (currentVersion < this.game.frameCounter)
		        {
		        	if(GameLoader.loaded)
		        	{
			        	this.game.errorMessage = "检测到游戏有更新的版本，请到平台重新下载新游戏！";
			        	this.game.sendHandlerMessage(9);
			        	return;
		        	}
		        	else
		        	{
			        	this.game.sendHandlerMessage(6);
			        	return;
		        	}
		        	
		        }
		        GameConfig.tick = currentVersion;
		        this.game.sendHandlerMessage(this.maxRetries);
	    	}
	    	catch(Exception ex)
	    	{
	    		if (GameConfig.logger != null)
	    		{
		        	GameConfig.logger.info(this.game.errorMessage);
		        	GameConfig.logger.info(ex.toString());
	    		}
	    		this.game.errorMessage = "获取服务器更新信息失败";
	    		this.game.sendHandlerMessage(9);
	    		return;
	    	} 	    	
    	}
    	finally
    	{
    		if(this.game.connection!=null)
    		{
    			this.game.connection.disconnect();
    		}
    	}
	}

}
