/*
 * Invite-count reward task of type 3. readFrom reads the invite count, requirement, target and the
 * shared reward block, then builds the title from fixed text plus the count; claim does nothing.
 */
package com.fs.game.reward;

import com.fs.game.tools.FishBufferReader;

public final class InviteReward extends RewardTask {
  public int inviteCount;

  public InviteReward() {
    this.type = 3;
  }

  @Override
  public final void claim() {
  }

  @Override
  public final void readFrom(FishBufferReader data) {
    this.inviteCount = data.readInt();
    this.requirement = data.readInt();
    this.target = data.readInt();
    readRewards(data);
    this.title = "\u9700\u9080\u8BF7" + this.inviteCount + "\u4EBA";
  }
}
