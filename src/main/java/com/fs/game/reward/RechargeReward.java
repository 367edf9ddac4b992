/*
 * Recharge reward task of type 2, whose rechargeType 0, 1 or 2 matches the TYPE_SINGLE, TYPE_FIRST
 * and TYPE_TOTAL constants. readFrom fills amount, rechargeType, requirement, target and the
 * shared reward block, then builds the entries, a type-specific title and a description. claim
 * either sends message 61 for the first product in rechargeProducts or shows a fixed message in
 * PetBagPanel.
 */
package com.fs.game.reward;

import com.fs.game.GameConfig;
import com.fs.game.ItemData;
import com.fs.game.PetBagPanel;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.PacketWriter;

public final class RechargeReward extends RewardTask {
  public int amount;
  private final int TYPE_SINGLE;
  private final int TYPE_FIRST;
  private final int TYPE_TOTAL;
  public int listType;
  public int rechargeType;

  public RechargeReward() {
    this.TYPE_SINGLE = 0;
    this.TYPE_FIRST = 1;
    this.TYPE_TOTAL = 2;
    this.type = 2;
  }

  @Override
  public final void claim() {
    // The send branch is taken when claimable is set, when target is -1, or when target exceeds
    // progress; any other case shows a fixed message. For example, target 100 with progress 40
    // takes the send branch.
    if (this.claimable || this.target == -1 || this.target > this.progress) {
      if (!this.rechargeProducts.isEmpty()) {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(61);
        writer.writeInt(GameConfig.player.playerId);
        // The request carries the id of the first product and a count of 1.
        writer.writeInt(((ItemData)this.rechargeProducts.get(0)).id);
        writer.writeInt(1);
        GameConfig.connection.send(writer, true);
      } else {
        if (this.rechargeType == 0) {
          PetBagPanel.getInstance().setMessage("\u5355\u6B21\u5145\u503C\u91D1\u989D\u4E0D\u8DB3" + this.amount + "\u5143\uFF0C\u65E0\u6CD5\u83B7\u53D6\u5956\u52B1");
        }

        if (this.rechargeType == 1) {
          PetBagPanel.getInstance().setMessage("\u6CA1\u6709\u8FDB\u884C\u8FC7\u5145\u503C\uFF0C\u65E0\u6CD5\u83B7\u53D6\u5956\u52B1");
        }

        if (this.rechargeType == 2) {
          PetBagPanel.getInstance().setMessage("\u7D2F\u8BA1\u5145\u503C\u91D1\u989D\u4E0D\u8DB3" + this.amount + "\u5143\uFF0C\u65E0\u6CD5\u83B7\u53D6\u5956\u52B1");
        }
      }

    } else {
      PetBagPanel.getInstance().setMessage("\u5956\u52B1\u5DF2\u7ECF\u9886\u53D6\uFF0C\u4E0D\u80FD\u518D\u6B21\u9886\u53D6");
    }
  }

  @Override
  public final void readFrom(FishBufferReader data) {
    this.amount = data.readInt();
    // One int between amount and rechargeType is read and discarded.
    data.readInt();
    this.rechargeType = data.readInt();
    this.requirement = data.readInt();
    this.target = data.readInt();
    readRewards(data);
    buildEntries();
    // A rechargeType outside 0 to 2 leaves title null.
    if (this.rechargeType == 0) {
      this.title = "\u5355\u6B21\u5145\u503C " + this.amount + " \u5143";
    }

    if (this.rechargeType == 1) {
      this.title = "\u9996\u5145\u5956\u52B1";
    }

    if (this.rechargeType == 2) {
      this.title = "\u7D2F\u8BA1\u5145\u503C\u8FBE\u5230 " + this.amount + " \u5143";
    }

    this.description = describe();
  }
}
