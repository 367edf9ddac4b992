package com.fs.fishflygame.soundpool;

/**
	@file SoundPoolBase.java
	
	@brief Base class for SoundPoolPlayer and OpenSLSoundPool. 
 */

public abstract class SoundPoolBase {
	/// For playing a sound.
	public int play(int sound, float leftVolume, float rightVolume) {
		return -1;
	}
	
	/// For loading a sound.
	public int loadSound(String fileName) {
		return -1;
	}

	/// For stopping a sound.
	public void stop(int ID) {}
}
