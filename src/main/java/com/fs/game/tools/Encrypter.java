/*
 * Exposes the native method once from library Encrypter, plus a clock-seeded Random.
 */
package com.fs.game.tools;

public class Encrypter {

	static {
		System.loadLibrary("Encrypter");
	}

	public static native byte[] once(byte[] source);

	static java.util.Random random = new java.util.Random(System
			.currentTimeMillis());

}
