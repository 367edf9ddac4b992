/*
 * Level-threshold reward task of type 0. readFrom fills level, requirement, target and the shared
 * reward block, then builds the title and description. When claimable is set, claim sends message
 * 169 with the player id and level; otherwise it shows a fixed message with the level in
 * PetBagPanel.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

public final class LevelReward extends RewardTask {
  public int level;

  public LevelReward() {
    this.type = 0;
  }

  @Override
  public final void claim() {
    if (this.claimable) {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(169);
      writer.writeInt(GameConfig.player.playerId);
      writer.writeInt(this.level);
      GameConfig.connection.send(writer, true);
    } else {
      PetBagPanel.getInstance().setMessage("\u7B49\u7EA7\u6CA1\u6709\u8FBE\u5230" + this.level + "\u7EA7\uFF0C\u65E0\u6CD5\u83B7\u53D6\u5956\u52B1");
    }
  }

  @Override
  public final void readFrom(FishBufferReader data) {
    this.level = data.readInt();
    this.requirement = data.readInt();
    this.target = data.readInt();
    readRewards(data);
    this.title = "\u7B49\u7EA7\u5230\u8FBE " + this.level + " \u7EA7";
    this.description = describe();
  }
}
