package com.fs.fishflygame.soundpool;

import android.media.AudioManager;
import android.media.SoundPool;

/**
	@file SoundPoolPlayer.java
	
	@brief This class is to implement a similar functionality of soundpool.
	
	@note To optimize the memory usage, the smaller the sound file size, the better.
 */

public final class SoundPoolPlayer extends SoundPoolBase {
	/// The instance of soundpool.
	private SoundPool pool;
	
	/**
		Construct function. The instance of soundpool is initialized with 5 multiple of sounds
		on the music stream.
	 */
	public SoundPoolPlayer() {
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);		
	}
	
	/**
		Implement the member function \p play of SoundPoolbase.
		\param sound the resource ID of the sound.
		\param leftVolume the left volume, value range is 0.0-1.0.
		\param rightVolume the right volume, value range is 0.0-1.0.
		\return the stream ID, or \p 0 on failure.
	 */
	@Override
	public final int play(int sound, float leftVolume, float rightVolume) {		
		return pool.play(sound, leftVolume, rightVolume, 0, 0, 1f);
	}
	
	/**
		Implement the member function \p loadSound of SoundPoolbase.
		\param fileName the file name of the sound.
		\return the sound ID if load successfully, otherwise \p 0.
	 */
	@Override
	public final int loadSound(String fileName) {
		return pool.load(fileName, 0);
	}
	
	/**
		Implement the member function \p stop of SoundPoolbase.
		
		\param ID the ID of the sound to be stopped.
	 */
	@Override
	public final void stop(int ID) {
		pool.stop(ID);		
	}
}
