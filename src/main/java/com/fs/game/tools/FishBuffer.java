/*
 * Pairs a 2000-byte buffer, tracked by writePos, readPos and seqNo, with native routines from
 * library FishBuffer that take a buffer, an offset and a length. createKeyFile zeroes
 * GameConfig.clientVersion and cmdId, copies the key asset into an internal file and passes that
 * path to fishBufferInit. releaseBuffer zeroes the same globals before the native release, and
 * checkBuffer calls native check only while both are nonzero.
 */
package com.fs.game.tools;

import com.fs.game.GameConfig;

public class FishBuffer {

	static {
		System.loadLibrary("FishBuffer");
	}

	static native void getKey(byte[] buffer, int length);

	public static void createKeyFile() {
		GameConfig.clientVersion = 0;
		GameConfig.cmdId = 0;
		String keyFileName = GameUtils.resourceName(1999);
		String keyFile = GameConfig.internalDir + keyFileName;
		try {
			GameUtils.writeInternalFile(keyFileName,
					GameUtils.readAsset("key"));

			GameUtils.debugLog(keyFile + " 文件生成成功");
		} catch (Exception e) {
			if (GameConfig.logger != null) {
				GameConfig.logger.info(e.toString());
			}
		}
		GameUtils.debugLog("初始化KEY");
		// This is reached even when the copy failed, because the catch only logs.
		fishBufferInit(keyFile);
	}

	private static native void fishBufferInit(String keyFile);// 初始化buffer内的key

	private static native void makeOnce(byte[] b, int offset, int len);

	private static native void receivedOnce(byte[] b, int offset, int len);

	private static native void releaseFishBuffer();

	private static native void check(int version, int cmdId);

	public byte[] buffer;
	public int writePos;// 写的位置
	public int readPos;// 读的位置
	public int seqNo;

	public static void checkBuffer() {
		if (GameConfig.clientVersion != 0 && GameConfig.cmdId != 0) {
			FishBuffer.check(GameConfig.clientVersion, GameConfig.cmdId);
		}
	}

	public static void releaseBuffer() {
		GameConfig.clientVersion = 0;
		GameConfig.cmdId = 0;
		releaseFishBuffer();
	}

	public FishBuffer() {
		seqNo = 0;
		buffer = new byte[2000];
	}

	public final void sendOnce(int length) {
		makeOnce(buffer, writePos, length);
	}

	public final void receiveOnce(int length) {
		receivedOnce(buffer, writePos, length);
	}

}
