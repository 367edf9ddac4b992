/*
 * Decodes one reward row for ActivityRewardData. It reads the row's type and count, then a coin
 * amount, an optional card name and a list of named items. Coins above 0, the card and each item
 * become short texts in descriptions, in the order they are read.
 */
package com.fs.game.reward;

import com.fs.game.tools.FishBufferReader;

import java.util.ArrayList;
import java.util.List;

public final class RewardItem {
	public int rewardType;
	public int rewardCount;
	public String[] descriptions;

	public final void readFrom(FishBufferReader reader) {
		this.rewardType = reader.readInt();
		this.rewardCount = reader.readInt();
		List descs = new ArrayList();
		int coins = reader.readInt();
		if (coins > 0) {
			descs.add("\u91D1\u94B1x" + coins);
		}
		boolean hasCard = reader.readBoolean();
		if (hasCard) {
			String cardName = reader.readString();
			descs.add(cardName + "x1");
		}
		int itemCount = reader.readInt();
		for (int i = 0; i < itemCount; i++) {
			String itemName = reader.readString();
			int itemCount2 = reader.readInt();
			descs.add(itemName + "x" + itemCount2);
		}
		this.descriptions = (String[]) descs.toArray(new String[descs.size()]);
	}
}
