/*
 * Decodes big-endian values from a supplied byte array, advancing readPos by each value's size. A
 * string is a signed 16-bit count followed by that many two-byte chars, low byte first.
 */
package com.fs.game.tools;

public final class FishBufferReader extends FishBuffer {

	public FishBufferReader(byte[] buffer) {
		this.buffer = buffer;
	}

	public final int readInt() {
		int r;
		r = (((buffer[readPos]) & 0xFF) << 24)
				| (((buffer[readPos + 1]) & 0xFF) << 16)
				| (((buffer[readPos + 2]) & 0xFF) << 8)
				| ((buffer[readPos + 3]) & 0xFF);
		readPos += 4;
		return r;
	}

	public final int readShort() {
		short r;

		r = (short) ((((buffer[readPos]) & 0xFF) << 8) | ((buffer[readPos + 1]) & 0xFF));
		readPos += 2;
		return r;
	}

	public final int readByte() {
		byte r;
		r = buffer[readPos];

		readPos++;
		return r;
	}

	public final boolean readBoolean() {
		return readByte() != 0;
	}

	public final String readString() {
		int length = readShort();
		// A count that reads as negative makes this allocation throw; for example, bytes 0xFF 0xFE
		// give -2.
		char[] cs = new char[length];
		for (int i = 0; i < length; i++) {
			cs[i] = (char) ((readByte() & 0xFF)
					| (readByte() & 0xFF) << 8);
		}
		return new String(cs);
	}

}
