/*
 * Shared list of points rewards, requested with message 185 and the player id. parse reads an
 * optional zipped block that starts with a count, followed by that many PointsReward records, each
 * appended to list.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class PointsRewardList extends ChunkedPacket {
  private static PointsRewardList instance;
  private final int messageId;
  public List list;

  public PointsRewardList() {
    this.messageId = 185;
    this.list = new ArrayList();
  }

  public static PointsRewardList getInstance() {
    if (instance == null) {
      instance = new PointsRewardList();
    }
    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(185);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);
    // The first int is read only to step past it.
    reader.readInt();
    int dataLen = reader.readInt();
    // A zero length means no rewards, and list keeps whatever earlier parses added.
    if (dataLen != 0) {
      byte[] compressed = new byte[dataLen];
      System.arraycopy(reader.buffer, reader.readPos, compressed, 0, dataLen);
      byte[] decompressed = GameUtils.unzip(compressed);
      FishBufferReader dataReader = new FishBufferReader(decompressed);
      int count = dataReader.readInt();
      for (int i = 0; i < count; i++) {
        PointsReward reward = new PointsReward();
        reward.readFrom(dataReader);
        this.list.add(reward);
      }
    }
  }
}
