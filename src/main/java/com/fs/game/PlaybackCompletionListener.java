/*
 * When the media player reports that playback has finished, logs it and passes the owning
 * GameLoader to GameLoader.completeVideo.
 */
package com.fs.game;

import android.media.MediaPlayer;

import com.fs.game.tools.GameUtils;

/**
 * 资源播放完成后事件监听
 */
final class PlaybackCompletionListener implements android.media.MediaPlayer.OnCompletionListener {

	final GameLoader game;
	
	PlaybackCompletionListener(GameLoader g)
	{
		this.game=g;
	}
	public final void onCompletion(MediaPlayer mediaplayer) {
		GameUtils.debugLog("播放完成");
		GameLoader.completeVideo(this.game);
	}

}
