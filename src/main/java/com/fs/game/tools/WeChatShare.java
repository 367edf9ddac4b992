/*
 * Shares an invitation web page through the WeChat SDK. The singleton registers appId with the API
 * once on construction, and shareInvite opens WeChat, builds a page message titled with the
 * player's name, attaches a thumbnail decoded from resource 1699 and sends the request. If WeChat
 * cannot be opened or the resource is missing, GameLoader.busy is cleared and a notice is shown;
 * the sending path leaves busy unchanged.
 */
package com.fs.game.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.PetBagPanel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享
 */
public final class WeChatShare {
    public  static String appId = "YOUR_WECHAT_APP_ID";
    private static WeChatShare instance = null;
    
    public boolean shared = false;
    public static boolean registered;
    
    public IWXAPI api;
    private String shareCode;
    
    public WeChatShare(){
    	this.api = WXAPIFactory.createWXAPI(GameConfig.display, appId, false);
        api.registerApp(appId);
    }
    
    public static WeChatShare getInstance() {
        if(WeChatShare.instance == null) {
            WeChatShare.instance = new WeChatShare();
        }
        return WeChatShare.instance;
    }
    
    public final void shareInvite(String code) {
    	this.shareCode = code;
    	// openWXApp returning false is treated as WeChat not being installed.
    	boolean ok = api.openWXApp();
    	if (!ok) {
    		GameLoader.busy = false;
			PetBagPanel.getInstance().showCenterText("未安装微信，无法进行分享");
			return;
    	}
    	WXWebpageObject webObject = new WXWebpageObject();
    	webObject.webpageUrl = WeiboShare.shareUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObject;
        msg.title = "和我一起加入《西游有妖气》，邀请码“" + GameConfig.player.name + "”";
        
        byte[] data = GameUtils.readResource(1699);
        if (data == null || data.length == 0) {
        	GameLoader.busy = false;
			PetBagPanel.getInstance().showCenterText("微信分享失败");
			GameUtils.debugLog("资源1699不存在");
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);       
		// The thumbnail is shrunk by an integer factor so its longer side ends near 128 pixels: a
		// 500×300 image gives scale 3 and a 166×100 thumbnail.
		int scale = Math.max(bmp.getWidth(), bmp.getHeight())/128;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/scale, bmp.getHeight()/scale, true);
        bmp.recycle();
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 微信版本支持朋友圈时分享到朋友圈，否则分享给好友
        req.scene = (api.getWXAppSupportAPI() < 0x21020001)? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        GameUtils.debugLog("发送微信分享");
        api.sendReq(req);
    }
}
