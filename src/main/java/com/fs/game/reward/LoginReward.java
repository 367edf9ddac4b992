/*
 * Cumulative-login reward task of type 1. readFrom fills days, target and the shared reward block,
 * then builds the display entries, title and description. When claimable is set, claim sends
 * message 177 with the player id and days; otherwise it shows a fixed message with the days in
 * PetBagPanel.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

public final class LoginReward extends RewardTask {
  public int days;

  public LoginReward() {
    this.type = 1;
  }

  @Override
  public final void claim() {
    if (this.claimable) {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(177);
      writer.writeInt(GameConfig.player.playerId);
      writer.writeInt(this.days);
      GameConfig.connection.send(writer, true);
    } else {
      PetBagPanel.getInstance().setMessage("\u7D2F\u8BA1\u767B\u5F55\u6CA1\u6709\u8FBE\u5230" + this.days + "\u5929\uFF0C\u65E0\u6CD5\u83B7\u53D6\u5956\u52B1");
    }
  }

  @Override
  public final void readFrom(FishBufferReader data) {
    this.days = data.readInt();
    this.target = data.readInt();
    readRewards(data);
    buildEntries();
    this.title = "\u7D2F\u8BA1\u767B\u5F55 " + this.days + " \u5929";
    this.description = describe();
  }
}
