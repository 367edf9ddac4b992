package com.fs.fishflygame.soundpool;

import android.util.Log;

/**
 	@file OpenSLSoundPool.java  
 	
 	@brief Class for OpenSL low latency audio. Inherits from base class
 	       SoundPoolBase.
 	
 	@note For using the this class need to check if the library is successfuly loaded. A routine is as follows,
 	      \n <B>if (OpenSLSoundPool.loaded == true)</B> {
 	      \n  OpenSLSoundPool osl = new OpenSLSoundPool()
 	      \n }
 */

public class OpenSLSoundPool extends SoundPoolBase {
	/// Tag for log.
	private static String logTag = "OpenSLSoundPool";
	/// Indicates the load state of this library.
	public static boolean loaded = false;
		
	static {
		try {
			System.loadLibrary("soundpool");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(logTag, e.getMessage());
		}
	}		
	
	/**
	 	Constructor, creates the openSL engine.
	 */
	public OpenSLSoundPool() {
		createEngine(5);
	}
	
	/**
		For playing sound.
		\param soundID The resource ID of the sound.
		\param leftVolume Not used.
		\param rightVolume Not used.
		\return the value returned by nativePlay.
	*/
	@Override
	public final int play(int soundID, float leftVolume, float rightVolume) {
		return nativePlay(soundID, true);
	}
			
	/// For creating engine.
	private static native void createEngine(int nSimultaneousSounds);
	/// For loading a sound.
	private static native int load(String filename);	
	/// For playing a sound.
	private static native int nativePlay(int soundID, boolean autoLoop);
	
	/**
		Implement the member function \p loadSound of SoundPoolbase.
		\param fileName the file name of the sound.
		\return the sound ID if load successfully, otherwise \p -1.
	 */
	@Override
	public final int loadSound(String fileName) {		
		return load(fileName);
	}
}
