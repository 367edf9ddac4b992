/*
 * Shared list of the level rewards still open to the player, requested with message 168. parse
 * decodes every LevelReward from a zipped block, then reads a per-reward state list and keeps only
 * the state-0 entries in list. Of those, it marks as claimable the ones reachable at the player's
 * level. refreshClaimable re-runs that level check over list, and each reward newly marked
 * claimable increments GameConfig.player.debuffCount.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.HeroInfo;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LevelRewardList extends ChunkedPacket {
  private static LevelRewardList instance = null;
  private final int messageId = 168;
  public List list = new ArrayList();

  public static LevelRewardList getInstance() {
    if (instance == null) {
      instance = new LevelRewardList();
    }

    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(168);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);
    int dataLen = reader.readInt();
    byte[] compressedData = new byte[dataLen];
    System.arraycopy(data, reader.readPos, compressedData, 0, dataLen);
    reader.readPos += dataLen;
    List rewardList = new ArrayList();
    byte[] decompressed = GameUtils.unzip(compressedData);
    FishBufferReader dataReader = new FishBufferReader(decompressed);

    int rewardCount = dataReader.readInt();

    int i;
    LevelReward levelReward;
    for(i = 0; i < rewardCount; ++i) {
      levelReward = new LevelReward();
      levelReward.readFrom(dataReader);
      rewardList.add(levelReward);
    }

    // The state list follows the zipped block in the outer buffer, with one int per reward in
    // decoded order; rewardCount is reused to hold its length.
    rewardCount = reader.readInt();

    // Only rewards whose state is 0 are listed.
    for(i = 0; i < rewardCount; ++i) {
      boolean notClaimed = reader.readInt() == 0;
      // The bounds check skips any state that has no matching decoded reward.
      if (notClaimed && i < rewardList.size()) {
        levelReward = (LevelReward)rewardList.get(i);
        this.list.add(levelReward);
        // XOR with HeroInfo.xorKey recovers the player's level, and a reward one level above it
        // still counts. For example, level 9 makes rewards up to level 10 claimable.
        if (levelReward.level <= (GameConfig.player.level ^ HeroInfo.xorKey) + 1) {
          levelReward.claimable = true;
          GameConfig.player.debuffCount++;
        }
      }
    }
  }

  /**
   * Rewards that are already claimable are skipped, so they are not counted into debuffCount
   * again.
   */
  public final void refreshClaimable() {
    Iterator iterator = this.list.iterator();

    while(true) {
      LevelReward levelReward;
      do {
        do {
          if (!iterator.hasNext()) {
            return;
          }

          levelReward = (LevelReward)iterator.next();
        } while(levelReward.claimable);
      } while(levelReward.level > (GameConfig.player.level ^ HeroInfo.xorKey) + 1);

      levelReward.claimable = true;
      GameConfig.player.debuffCount++;
    }
  }
}
