/*
 * Base class for server messages that may arrive split into chunks. Subclasses implement parse for
 * the whole payload and inherit feedChunk, which reassembles the chunks in buffer.
 */
package com.fs.game.reward;

import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.tools.FishBufferReader;

public abstract class ChunkedPacket {
  protected GrowableByteBuffer buffer;

  public abstract void parse(byte[] data);

  // Collects the message in chunks and parses it once the last chunk has arrived.
  public boolean feedChunk(FishBufferReader reader, byte[] data, int command) {
    boolean isComplete = false;
    int totalSize = reader.readInt();
    int offset = reader.readInt();
    int chunkSize = reader.readInt();
    // An offset of 0 marks the first chunk and starts a fresh buffer sized to totalSize.
    if (offset == 0) {
      this.buffer = new GrowableByteBuffer(command, totalSize);
    }

    this.buffer.append(data, reader.readPos, chunkSize);
    // For example, totalSize 300, offset 200 and chunkSize 100 give 300 >= 300, so this chunk is
    // the last one.
    if (offset + chunkSize >= totalSize) {
      GameLoader.busy = false;
      this.parse(this.buffer.buffer);
      this.buffer = null;
      isComplete = true;
    }

    return isComplete;
  }
}
