/*
 * Collects strings in memory in DataOutputStream's length-prefixed modified UTF-8 form; data shows
 * them only after flush() copies the buffer out.
 */
package com.fs.game.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes values into a byte array in memory: flush() puts what was written into data.
 */
public final class FishBufferWriter {
	public byte[] data;
	private final ByteArrayOutputStream bytes;
	private final DataOutputStream output;

	public FishBufferWriter() {
		this.bytes = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.bytes);
		// Empty until the first flush().
		this.data = new byte[0];
	}

	public void writeString(String s) {
		try {
			this.output.writeUTF(s);
		} catch (IOException e) {
		}
	}

	public void flush() {
		try {
			this.output.flush();
		} catch (IOException e) {
		}
		// Each snapshot holds everything written since construction, not just what came after the
		// previous flush.
		this.data = this.bytes.toByteArray();
	}

	public void close() {
		try {
			this.output.close();
		} catch (IOException e) {
		}
	}
}
