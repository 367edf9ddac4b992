/*
 * Base reward task for the level, login, invite, recharge and points subclasses, each of which
 * overrides readFrom and claim. readRewards decodes the common reward block: coins, a flag, souls,
 * friend points, experience, then items and hero cards. describe joins the positive amounts, items
 * and cards into one separated string, and buildEntries turns the same data into RewardEntry rows
 * in entries. Item amounts stay XORed with HeroInfo.xorKey in memory and are unmasked only when
 * shown.
 */
package com.fs.game.reward;

import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.tools.FishBufferReader;

import java.util.ArrayList;
import java.util.List;

public class RewardTask {
  public int target;
  public int progress;
  public int type;
  public javax.microedition.lcdui.j icon;
  /**
   * LevelRewardList and LoginRewardList set claimable when the player meets the threshold, and
   * claim checks it.
   */
  public boolean claimable;
  public String title;
  public String description;
  public int requirement;
  public int expCount;
  public int friendPoints;
  public int soulCount;
  public int coinCount;
  /**
   * In RewardEntry, extraFlag decides whether soulCount is a plain amount (0) or a percent bonus
   * (any other value).
   */
  public int extraFlag;
  public List rechargeProducts = new ArrayList();
  public HeroCard[] cards;
  public GoodsItem[] items;
  public List entries = new ArrayList();

  public void claim() {
  }

  public void readFrom(FishBufferReader data) {
  }

  /**
   * describe reads items and cards, so readRewards must run first; it creates both arrays,
   * possibly with length 0.
   */
  public final String describe() {
    StringBuilder sb = new StringBuilder();
    boolean hasContent = false;

    if (this.coinCount > 0) {
      sb.append("金钱x").append(this.coinCount);
      hasContent = true;
    }

    if (this.soulCount > 0) {
      if (hasContent) sb.append("、");
      sb.append("晶魂x").append(this.soulCount);
      hasContent = true;
    }

    if (this.friendPoints > 0) {
      if (hasContent) sb.append("、");
      sb.append("友情点x").append(this.friendPoints);
      hasContent = true;
    }

    if (this.expCount > 0) {
      if (hasContent) sb.append("、");
      sb.append("经验x").append(this.expCount);
      hasContent = true;
    }

    if (this.items.length > 0) {
      for (int i = 0; i < this.items.length; i++) {
        if (hasContent) sb.append("、");
        // For example, a stored checksum of 5 ^ xorKey prints as 5, because XOR with the same key
        // twice cancels out.
        sb.append(this.items[i].name).append("x").append(this.items[i].checksum ^ HeroInfo.xorKey);
        hasContent = true;
      }
    }

    if (this.cards.length > 0) {
      for (int i = 0; i < this.cards.length; i++) {
        if (hasContent) sb.append("、");
        sb.append(this.cards[i].name).append("x1");
        hasContent = true;
      }
    }

    return sb.toString();
  }

  public void readRewards(FishBufferReader data) {
    this.coinCount = data.readInt();
    this.extraFlag = data.readInt();
    this.soulCount = data.readInt();
    this.friendPoints = data.readInt();
    this.expCount = data.readInt();

    int itemCount = data.readInt();
    this.items = new GoodsItem[itemCount];

    for (int i = 0; i < itemCount; i++) {
      this.items[i] = new GoodsItem();
      // Each item record holds count, name, description, level and amount, in that order. The
      // first int goes into count and the last one into checksum.
      this.items[i].count = data.readInt();
      this.items[i].name = data.readString();
      this.items[i].description = data.readString();
      this.items[i].level = data.readInt();
      int encCount = data.readInt();
      // The amount is kept XOR-masked in memory.
      this.items[i].checksum = encCount ^ HeroInfo.xorKey;
    }

    int cardCount = data.readInt();
    this.cards = new HeroCard[cardCount];

    for (int i = 0; i < cardCount; i++) {
      this.cards[i] = new HeroCard();
      this.cards[i].readFromStream(data);
    }
  }

  /**
   * Rows are added in this order: coins, souls, friend points, experience, then items and cards.
   * The method only appends to entries and never clears it.
   */
  public final void buildEntries() {
    if (this.coinCount > 0) {
      RewardEntry entry = new RewardEntry(this);
      entry.setType(4);
      this.entries.add(entry);
    }

    if (this.soulCount > 0) {
      RewardEntry entry = new RewardEntry(this);
      entry.setType(6);
      this.entries.add(entry);
    }

    if (this.friendPoints > 0) {
      RewardEntry entry = new RewardEntry(this);
      entry.setType(7);
      this.entries.add(entry);
    }

    if (this.expCount > 0) {
      RewardEntry entry = new RewardEntry(this);
      entry.setType(3);
      this.entries.add(entry);
    }

    int i;
    if (this.items != null && this.items.length > 0) {
      for (i = 0; i < this.items.length; i++) {
        RewardEntry entry = new RewardEntry(this);
        entry.setType(1);
        entry.title = this.items[i].name;
        entry.detail = "x" + (this.items[i].checksum ^ HeroInfo.xorKey);
        // For item rows, the item's level replaces the category icon that setType set; card rows
        // use baseImageId the same way.
        entry.iconIndex = this.items[i].level;
        entry.index = i;
        this.entries.add(entry);
      }
    }

    if (this.cards != null && this.cards.length > 0) {
      for (i = 0; i < this.cards.length; i++) {
        RewardEntry entry = new RewardEntry(this);
        entry.setType(2);
        entry.title = this.cards[i].name;
        entry.detail = "x1";
        entry.iconIndex = this.cards[i].baseImageId;
        entry.index = i;
        this.entries.add(entry);
      }
    }
  }
}
