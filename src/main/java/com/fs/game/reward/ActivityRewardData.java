/*
 * Holds one decoded activity-reward message: two zipped lists of RewardItem plus the current and
 * maximum stage. getInstance hands out a single shared instance, and sendRequest asks the server
 * for message 125 with the player id. The reply reaches feedChunk, which passes the remaining
 * bytes to parse. parse only appends to items and receivedItems, and clearLists empties both.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRewardData extends ChunkedPacket {
  private final int messageId;
  private static ActivityRewardData instance;
  public List items = new ArrayList();
  public List receivedItems = new ArrayList();
  public int currentStage;
  public int maxStage;

  public ActivityRewardData() {
    this.messageId = 125;
  }

  /**
   * Creates the shared instance on the first call and returns that same object on every later
   * call.
   */
  public static ActivityRewardData getInstance() {
    if (instance == null) {
      instance = new ActivityRewardData();
    }
    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(125);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);

    // The payload is laid out as an int length and that many zipped bytes for the item list, then
    // an int length and the zipped received list, then currentStage and maxStage as two plain
    // ints.
    int rewardDataLen = reader.readInt();
    byte[] rewardDataBytes = new byte[rewardDataLen];
    System.arraycopy(data, reader.readPos, rewardDataBytes, 0, rewardDataLen);
    // arraycopy does not move the reader, so readPos is advanced by hand. Without this, the next
    // readInt would land inside the zipped block.
    reader.readPos += rewardDataLen;

    rewardDataBytes = GameUtils.unzip(rewardDataBytes);

    FishBufferReader rewardReader = new FishBufferReader(rewardDataBytes);
    int itemCount = rewardReader.readInt();
    for (int i = 0; i < itemCount; i++) {
      RewardItem item = new RewardItem();
      item.readFrom(rewardReader);
      this.items.add(item);
    }

    int receivedDataLen = reader.readInt();
    byte[] receivedDataBytes = new byte[receivedDataLen];
    System.arraycopy(data, reader.readPos, receivedDataBytes, 0, receivedDataLen);
    reader.readPos += receivedDataLen;

    receivedDataBytes = GameUtils.unzip(receivedDataBytes);

    FishBufferReader receivedReader = new FishBufferReader(receivedDataBytes);
    int receivedCount = receivedReader.readInt();
    for (int i = 0; i < receivedCount; i++) {
      RewardItem item = new RewardItem();
      item.readFrom(receivedReader);
      this.receivedItems.add(item);
    }

    this.currentStage = reader.readInt();
    this.maxStage = reader.readInt();
  }

  // This message arrives in one piece, so the rest of the packet is parsed directly.
  @Override
  public final boolean feedChunk(FishBufferReader reader, byte[] data, int messageId) {
    // GameLoader.busy is cleared here, as the base class does on the last chunk. The payload is
    // everything after the reader's position: for example, 100 bytes with readPos 12 gives 88
    // bytes.
    GameLoader.busy = false;
    byte[] payload = new byte[data.length - reader.readPos];
    System.arraycopy(data, reader.readPos, payload, 0, payload.length);
    parse(payload);
    return true;
  }

  public final void clearLists() {
    this.items.clear();
    this.receivedItems.clear();
  }
}
