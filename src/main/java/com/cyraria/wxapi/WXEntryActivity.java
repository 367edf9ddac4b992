/*
 * Receives results from the share SDK. onCreate and onNewIntent hand the launching intent to
 * WeChatShare's api, and its handleIntent calls back onReq or onResp on this activity. A
 * successful share marks WeChatShare as shared and sends packet 170 with the player id to the
 * server. Every outcome clears GameLoader.busy, shows a centered result text and finishes the
 * activity.
 */
package com.cyraria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.WeChatShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		GameUtils.debugLog("WXEntryActivity onCreate");
		
		//如果没回调onResp，八成是这句没有写
		WeChatShare.getInstance().api.handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq req) {
		GameUtils.debugLog("IWXAPIEventHandler onReq");
		finish();
	}

	public void onResp(BaseResp resp) 
	{
		GameUtils.debugLog("IWXAPIEventHandler onResp");

		// Zero is the SDK's success code; cancels and errors take the else branch.
		if(resp.errCode == 0)
		{
			WeChatShare.getInstance().shared = true;
			
			PacketWriter wr = new PacketWriter();	

			wr.writeInt(170);			
			wr.writeInt(GameConfig.player.playerId);			
			GameConfig.connection.send(wr, false);
			GameLoader.busy = false;
			
			PetBagPanel.getInstance().showCenterText("分享成功");
			this.finish();	
		}
		else
		{			
			GameLoader.busy = false;
			PetBagPanel.getInstance().showCenterText("分享失败");
			this.finish();	
		}
		
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent rather than the one that
		// started the activity.
		setIntent(intent);
		WeChatShare.getInstance().api.handleIntent(intent, this);
	}

}
