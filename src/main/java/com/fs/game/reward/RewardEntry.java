/*
 * One display row for a RewardTask. For types 3, 4, 6 and 7, setType fills title and detail from
 * the owner's reward fields, and for every type it sets iconIndex from
 * FriendGiftManager.categoryIds. Item and card rows (types 1 and 2) get their text from
 * RewardTask.buildEntries after setType.
 */
package com.fs.game.reward;

import com.fs.game.FriendGiftManager;

public final class RewardEntry {
  final RewardTask owner;
  public int type;
  public javax.microedition.lcdui.j icon;
  public String title;
  public String detail;
  public int index;
  public int iconIndex;

  public RewardEntry(RewardTask owner) {
    this.owner = owner;
  }

  public final void setType(int type) {
    this.type = type;
    switch (type) {
      case 3:
        this.title = this.owner.expCount + "经验";
        this.detail = "x" + this.owner.expCount;
        break;
      case 4:
        this.title = "金钱" + this.owner.coinCount / 10000 + "万";
        this.detail = this.owner.coinCount / 10000 + "W";
        break;
      case 6:
        if (this.owner.extraFlag == 0) {
          this.title = this.owner.soulCount + "晶魂";
          this.detail = "x" + this.owner.soulCount;
        } else {
          // Non-zero flag: the value is a bonus in percent, shown as a multiplier.
          int percent = this.owner.soulCount / 100;
          // For example, soulCount 200 gives percent 2 and shows 3, while soulCount 150 is not a
          // whole multiple of 100, so 1.5 + 1 shows 2.5.
          if (percent * 100 == this.owner.soulCount) {
            this.title = "晶魂" + (percent + 1) + "倍";
            this.detail = (percent + 1) + "倍";
          } else {
            float multiple = this.owner.soulCount / 100.0F;
            this.title = "晶魂" + (multiple + 1.0F) + "倍";
            this.detail = (multiple + 1.0F) + "倍";
          }
        }
        break;
      case 7:
        this.title = this.owner.friendPoints + "友情点";
        this.detail = "x" + this.owner.friendPoints;
        break;
      default:
        break;
    }

    // type indexes categoryIds directly, so it must lie within that array.
    this.iconIndex = FriendGiftManager.categoryIds[this.type];
  }
}
