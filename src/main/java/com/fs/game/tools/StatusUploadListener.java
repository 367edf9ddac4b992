/*
 * Finishes a Weibo image upload: on success it reports the share to the game server with the int
 * 170 and the player id, marks the WeiboShare as shared and shows a success text; on either
 * failure it shows a failure text. All three callbacks clear GameLoader.busy, ending the wait set
 * during authorization.
 */
package com.fs.game.tools;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.PetBagPanel;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

final class StatusUploadListener implements RequestListener {
	final WeiboShare share;
	
	StatusUploadListener(WeiboShare wDelegate) {
		share = wDelegate;
	}

	public void onComplete(String response) {
		PacketWriter ps = new PacketWriter();
		ps.writeInt(170);
		ps.writeInt(GameConfig.player.playerId);
		GameConfig.connection.send(ps, false);
		
		share.shared = true;
		GameLoader.busy = false;
		PetBagPanel.getInstance().showCenterText("分享成功");
	}

	public void onIOException(IOException e) {
		GameLoader.busy = false;
		PetBagPanel.getInstance().showCenterText("分享失败");
	}

	public void onError(WeiboException e) {
		GameLoader.busy = false;
		PetBagPanel.getInstance().showCenterText("分享失败");
	}

}
