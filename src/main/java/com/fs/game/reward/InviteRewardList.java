/*
 * Shared holder for the invite reward list, requested with message 165 and the player id. parse
 * first stores a leading int into GameConfig.player.rageLevel. It then reads an optional zipped
 * block whose decompressed form starts with a count, followed by that many InviteReward records,
 * each appended to list.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class InviteRewardList extends ChunkedPacket {
  private final int messageId;
  private static InviteRewardList instance;
  public List list = new ArrayList();

  public InviteRewardList() {
    this.messageId = 165;
  }

  public static InviteRewardList getInstance() {
    if (instance == null) {
      instance = new InviteRewardList();
    }
    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(165);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);
    GameConfig.player.rageLevel = reader.readInt();
    int dataLen = reader.readInt();
    // A length of 0 means there is no reward block, so list stays as it was.
    if (dataLen != 0) {
      byte[] compressedData = new byte[dataLen];
      // readPos is not advanced after this copy, because parse reads nothing after the block.
      System.arraycopy(reader.buffer, reader.readPos, compressedData, 0, dataLen);
      byte[] decompressedData = GameUtils.unzip(compressedData);
      FishBufferReader dataReader = new FishBufferReader(decompressedData);
      int count = dataReader.readInt();
      for (int i = 0; i < count; i++) {
        InviteReward reward = new InviteReward();
        reward.readFrom(dataReader);
        this.list.add(reward);
      }
    }
  }
}
