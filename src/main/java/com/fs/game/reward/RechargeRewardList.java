/*
 * Shared holder for recharge rewards, requested with message 171. parse reads a count of
 * categories. Each category has an id, a zipped block holding a list type and RechargeReward
 * records, and then an outer list of progress values applied by position. Rewards go to singleList
 * for list type 0, firstList for 2 and totalList for any other type, and those not of type 1 are
 * also indexed in byKey. clearLists empties all four collections.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RechargeRewardList extends ChunkedPacket {
  private final int messageId;
  private static RechargeRewardList instance;
  public List singleList = new ArrayList();
  public List firstList = new ArrayList();
  public Map byKey = new HashMap();
  public List totalList = new ArrayList();

  public RechargeRewardList() {
    this.messageId = 171;
  }

  public static RechargeRewardList getInstance() {
    if (instance == null) {
      instance = new RechargeRewardList();
    }
    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(171);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);
    int categoryCount = reader.readInt();

    for (int cat = 0; cat < categoryCount; cat++) {
      int catId = reader.readInt();
      List itemList = new ArrayList();
      int dataLen = reader.readInt();
      byte[] compressed = new byte[dataLen];
      System.arraycopy(reader.buffer, reader.readPos, compressed, 0, dataLen);
      // readPos must move past the block here, because this category's progress list and the next
      // category follow it in the same buffer.
      reader.readPos += dataLen;
      byte[] decompressed = GameUtils.unzip(compressed);
      FishBufferReader itemReader = new FishBufferReader(decompressed);
      int listType = itemReader.readInt();
      int itemCount = itemReader.readInt();

      for (int k = 0; k < itemCount; k++) {
        RechargeReward reward = new RechargeReward();
        reward.readFrom(itemReader);
        reward.listType = listType;
        itemList.add(reward);
        // For example, catId 3 and k 5 give (3 << 8) | 5 = 773.
        if (listType != 1) {
          // Key: category id in the upper bits, item index in the low 8 bits.
          this.byKey.put((catId << 8) | k, reward);
        }
      }

      int progressCount = reader.readInt();

      for (int p = 0; p < progressCount; p++) {
        int progress = reader.readInt();
        // Only positive values for an existing reward are applied; any other value leaves progress
        // at its default of 0.
        if (progress > 0 && p < itemList.size() && itemList.get(p) != null) {
          ((RechargeReward) itemList.get(p)).progress = progress;
        }
      }

      if (listType == 0) {
        this.singleList.addAll(itemList);
      } else if (listType == 2) {
        this.firstList.addAll(itemList);
      } else {
        this.totalList.addAll(itemList);
      }
    }
  }

  public final void clearLists() {
    this.singleList.clear();
    this.firstList.clear();
    this.byKey.clear();
    this.totalList.clear();
  }
}
