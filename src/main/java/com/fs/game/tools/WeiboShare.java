/*
 * Drives sharing to Weibo as a singleton: login opens authorization with AuthListener, whose
 * success path calls uploadShare, which posts the stored message with an image through StatusesAPI
 * and reports to StatusUploadListener. setMessage has to supply the text before the upload, and
 * the token lives in the static accessToken shared with AuthListener.
 */
package com.fs.game.tools;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.PetBagPanel;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 微博分享
 */
public final class WeiboShare {
    private static WeiboShare instance = null;
    private final String appKey = "YOUR_WEIBO_APP_KEY";
    private Weibo weibo;
    
    public boolean shared = false;
    public static boolean loggedIn;
    public static String shareUrl = "http://www.game.example/GameDetails.asp?id=15";
    public static Oauth2AccessToken accessToken;
    
    private String message;
    
    public static WeiboShare getInstance() {
        if(WeiboShare.instance == null) {
            WeiboShare.instance = new WeiboShare();
        }
        return WeiboShare.instance;
    }
    
    public final void setMessage(String msg) {
    	message = msg;
    	GameConfig.screen.sendHandlerMessage(12);
    }
    
    public final void login() {
        weibo = Weibo.getInstance(appKey, "http://203.0.113.1:8080/gacha/sinaweibo.jsp");
        weibo.authorize(GameConfig.display, new AuthListener(this));
    }
    
    public final void uploadShare() {
    	String file = GameConfig.resourceDir + GameUtils.resourceName(1699);
    	String file2 = file + ".png";
    	// The image is built only once: the resource file is passed through Encrypter.once and
    	// written without its first two bytes beside it with a .png suffix, then reused on later
    	// shares.
    	if (!new File(file2).exists()) {			// 构建分享的图片
			try {
				File file3 = new File(file);
				if (!file3.exists()) {
					throw new RuntimeException("载入分享图片失败:" + file);
				}
				byte[] data = new byte[(int) file3.length()];
				FileInputStream strem = new FileInputStream(file3);
				strem.read(data);
				strem.close();
				data = Encrypter.once(data);
				
				file3 = new File(file2);
				FileOutputStream fs = new FileOutputStream(file3);
				try {
					fs.write(data, 2, data.length - 2);
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				if(GameConfig.logger != null)
					GameConfig.logger.info(e.toString());
				// A failure deletes the partly written .png so the next share rebuilds it, and
				// clears busy so the game stops waiting.
				new File(file2).delete();
				GameLoader.busy = false;
				PetBagPanel.getInstance().showCenterText("分享失败");
				return;
			}
		}
    	GameUtils.debugLog("分享消息 " + message);
        StatusesAPI statusesAPI = new StatusesAPI(WeiboShare.accessToken);
        statusesAPI.upload(message, file2, "90.00", "90.00", new StatusUploadListener(this));
    }
    
}
