/*
 * Logs the outcome of the follow request sent after authorization; it never touches game state or
 * GameLoader.busy.
 */
package com.fs.game.tools;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

final class FollowListener implements RequestListener {
	final WeiboShare share;
	
	FollowListener(WeiboShare wDelegate) {	
		share = wDelegate;
	}

	public void onComplete(String response) {
		GameUtils.debugLog("关注成功");
	}

	public void onError(WeiboException e) {
		// A match for "20506" anywhere after the first character selects the already-following log
		// line.
		if (e.toString().indexOf("20506") > 0) {
			GameUtils.debugLog("您已经添加了关注");
		} else {
			GameUtils.debugLog("关注失败");
		}
	}

	public void onIOException(IOException e) {
		GameUtils.debugLog("关注失败");
	}

}
