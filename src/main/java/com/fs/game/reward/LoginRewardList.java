/*
 * Shared list of the login rewards still open, requested with message 176. parse decodes all
 * LoginReward records from a zipped block, reads one state per reward and keeps the state-0
 * entries in list. A kept reward is marked claimable and increments GameConfig.player.summonCount
 * when its days do not exceed GameConfig.player.hitRate XORed with HeroInfo.xorKey. hasUnclaimed
 * is set when such a reward has 7 days or fewer.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.HeroInfo;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;

import java.util.ArrayList;
import java.util.List;

public final class LoginRewardList extends ChunkedPacket {
  private static LoginRewardList instance = null;
  private final int messageId = 176;
  public List list = new ArrayList();
  public boolean hasUnclaimed;

  public static LoginRewardList getInstance() {
    if (instance == null) {
      instance = new LoginRewardList();
    }

    return instance;
  }

  public static void sendRequest() {
    PacketWriter writer = new PacketWriter();
    writer.writeInt(176);
    writer.writeInt(GameConfig.player.playerId);
    GameConfig.connection.send(writer, true);
  }

  @Override
  public final void parse(byte[] data) {
    FishBufferReader reader = new FishBufferReader(data);
    int readCount = reader.readInt();
    // A zero length skips both the block and the state list, so nothing is added.
    if (readCount != 0) {
      byte[] payload = new byte[readCount];
      System.arraycopy(data, reader.readPos, payload, 0, readCount);
      reader.readPos += readCount;
      List rewardList = new ArrayList();
      byte[] decompressed = GameUtils.unzip(payload);
      FishBufferReader dataReader = new FishBufferReader(decompressed);

      int rewardCount = dataReader.readInt();

      int i;
      LoginReward loginReward;
      for(i = 0; i < rewardCount; ++i) {
        loginReward = new LoginReward();
        loginReward.readFrom(dataReader);
        rewardList.add(loginReward);
      }

      rewardCount = reader.readInt();

      // Only rewards whose state is 0 are listed.
      for(i = 0; i < rewardCount; ++i) {
        boolean notClaimed = reader.readInt() == 0;
        if (notClaimed && i < rewardList.size()) {
          loginReward = (LoginReward)rewardList.get(i);
          this.list.add(loginReward);
          // For example, an unmasked value of 5 makes the rewards for 1 to 5 days claimable, and
          // any of those also sets hasUnclaimed because each is at most 7.
          if ((GameConfig.player.hitRate ^ HeroInfo.xorKey) >= loginReward.days) {
            loginReward.claimable = true;
            GameConfig.player.summonCount++;
            if (loginReward.days <= 7) {
              this.hasUnclaimed = true;
            }
          }
        }
      }

    }
  }
}
