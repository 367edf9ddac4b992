/*
 * Points-threshold reward task of type 4 that reads index, pointsTarget, target and its own reward
 * block. Its readRewards override reads the same layout as RewardTask.readRewards but fills
 * neither items nor cards. Instead it turns coins, souls, friend points, experience, each item and
 * each card into short strings collected in descriptions. claim does nothing.
 */
package com.fs.game.reward;

import com.fs.game.HeroCard;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;

public final class PointsReward extends RewardTask {
  public int index;
  public int pointsTarget;
  public String[] descriptions;

  public PointsReward() {
    this.type = 4;
  }

  @Override
  public final void claim() {
  }

  @Override
  public final void readFrom(FishBufferReader data) {
    this.index = data.readInt();
    this.pointsTarget = data.readInt();
    this.target = data.readInt();
    readRewards(data);
    this.title = "积分达到" + this.pointsTarget;
  }

  @Override
  public final void readRewards(FishBufferReader data) {
    StringBuilder result = new StringBuilder();

    this.coinCount = data.readInt();
    this.extraFlag = data.readInt();
    this.soulCount = data.readInt();
    this.friendPoints = data.readInt();
    this.expCount = data.readInt();

    // Coins are shown in whole units of 10000, truncated: 25000 shows as 2.
    if (this.coinCount > 0) {
      result.append("金钱").append(this.coinCount / 10000).append("万").append('|');
    }

    if (this.soulCount > 0) {
      result.append("晶魂x").append(this.soulCount).append('|');
    }

    if (this.friendPoints > 0) {
      result.append("友情点x").append(this.friendPoints).append('|');
    }

    if (this.expCount > 0) {
      result.append("经验x").append(this.expCount).append('|');
    }

    int itemCount = data.readInt();

    int i;
    for (i = 0; i < itemCount; ++i) {
      data.readInt();
      String name = data.readString();
      data.readString();
      data.readInt();
      int count = data.readInt();
      result.append(name).append("x").append(count).append('|');
    }

    int cardCount = data.readInt();

    for (i = 0; i < cardCount; ++i) {
      HeroCard card = new HeroCard();
      card.readFromStream(data);
      result.append(card.name).append("x1|");
    }

    // Parts are joined with '|' and then split. The trailing '|' is cut first so no empty last
    // part appears, and an empty builder yields an empty array.
    this.descriptions = result.length() == 0 ? new String[0]
        : GameUtils.splitString(result.substring(0, result.length() - 1), '|');
  }
}
