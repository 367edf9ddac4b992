/*
 * Handles the result of the Weibo authorization dialog started by WeiboShare.login. A valid token
 * is stored in the static WeiboShare.accessToken, the pending share is uploaded, and a follow
 * request is sent. Cancel, dialog error, SDK exception and an invalid session all just clear
 * GameLoader.busy so the game stops waiting.
 */
package com.fs.game.tools;

import android.os.Bundle;

import com.fs.game.GameLoader;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;

final class AuthListener implements WeiboAuthListener {
	final WeiboShare share;
	
	AuthListener(WeiboShare wDelegate) {
		share = wDelegate;
	}

	public void onCancel() {
		GameLoader.busy = false;
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		WeiboShare.accessToken = new Oauth2AccessToken(token, expires_in);
		if (WeiboShare.accessToken.isSessionValid()) {
			// Busy stays set here; StatusUploadListener clears it once the upload finishes or
			// fails.
			GameLoader.busy = true;
			share.uploadShare();
			FriendshipsAPI friendshipsAPI = new FriendshipsAPI(WeiboShare.accessToken);
			friendshipsAPI.create(2618010265L, "示例网络工作室", new FollowListener(share));
		} else {
			GameLoader.busy = false;
		}
	}

	public void onError(WeiboDialogError e) {
		GameLoader.busy = false;
	}

	public void onWeiboException(WeiboException e) {
		GameLoader.busy = false;
	}

}
