/*
 * Runs the quest screen: a two-tab quest list (normal and special) in state 1 and an animated
 * reward panel in state 2, both filled from server messages that handleMessage decodes. A press is
 * handled by onPointerMove, which records the pressed target in dragState. onPointerDrag then acts
 * on release, but only if the finger is still inside that target; quest rows lead to selectQuest,
 * which sends request packets through saveSession. Message 100 stores reward bytes that message 29
 * later parses into the reward fields, and update copies the unmasked totals into the player at
 * frame 12 of state 2. Quest icons are loaded and cleared per tab, so the clearing for the old tab
 * has to run before currentTab changes.
 */
package com.fs.game.screen;

import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ExtraItemManager;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.AnimationPlayer;
import com.fs.game.ItemListManager;
import com.fs.game.ItemManager;
import com.fs.game.RankItem;
import com.fs.game.SpriteEffect;
import com.fs.game.TeachManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class QuestPage extends DungeonScreen {

	/**
	 * Quest that the last tap, list rebuild or message pointed at. The complete, accept, submit
	 * and start packets send its id, and messages 18, 28 and 29 act on it, so it must be set
	 * before those replies arrive.
	 */
	public RankItem currentQuest;

	private javax.microedition.lcdui.j titleImage3;
	private javax.microedition.lcdui.j levelIcon;
	private javax.microedition.lcdui.j blinkImage;
	/**
	 * Step counter of the hint fade in drawQuestCard, shared by all collapsed cards and advanced
	 * once for each one drawn.
	 */
	private int blinkCounter;
	/**
	 * Whichever of the manager's two lists the current tab shows, set by buildQuestPanel.
	 */
	private List quests;

	/**
	 * Row of currentQuest in the panel, used to expand that row when its details arrive; -1 makes
	 * returnToList look the row up by id.
	 */
	private int selectedIndex3;

	private ExpandableListView questPanel;

	/**
	 * Reward panel row kinds in display order, built by message 29: 1, 2, 4, 5 and 0 for each
	 * positive gain, then 3 when items were given.
	 */
	private int[] stageIcons;

	/**
	 * Reward bytes from message 100, kept until message 29 parses them and then dropped.
	 */
	private GrowableByteBuffer dataBuffer;

	private javax.microedition.lcdui.j frameImage;

	private javax.microedition.lcdui.j titleIcon;

	private javax.microedition.lcdui.j completeStamp;

	private javax.microedition.lcdui.j panelImage;

	/**
	 * Loads the screen images through onEnter, starts in the list state and sends packet 102; the
	 * panel itself is built later by loadPanelImages(1) or message 124.
	 */
	public QuestPage() {
		questList = ItemListManager.getInstance();
		active = true;
		stage = 2;
		stateId = 7;
		onEnter();
		curState = 1;
		resetBattleState();
	}

	/**
	 * Requests a quest's details; outside battle playback the reply is message 18, which fills the
	 * quest and expands its row.
	 */
	private void sendSelectQuest(RankItem task) {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetSelectQuest);
		pw.writeInt(player.playerId);
		pw.writeInt(task.id);
		pw.writeBoolean(task.isTop);
		saveSession(pw, true);
	}

	/**
	 * Sends packet 24; onResultClosed passes false as the flag for saveSession only for a top
	 * quest of type 6.
	 */
	private void sendStartBattle(boolean clearBattle) {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetQueryQuest);
		pw.writeInt(player.playerId);
		saveSession(pw, clearBattle);
	}

	/**
	 * Loads icons: each quest in the current tab's list with a positive rarity gets the image
	 * whose resource id is that rarity. sendCloseDungeon clears them again.
	 */
	private void sendLeaveDungeon() {
		Iterator it = (currentTab == 0 ? questList.normalItems : questList.specialItems).iterator();
		RankItem item;
		for (; it.hasNext(); ) {
			item = (RankItem) it.next();
			if (item.rarity > 0) {
				item.icon = resourceManager.getImage(item.rarity);
			}
		}
	}

	/**
	 * Clears the icons of the current tab's list, calling ResourceDownloader.prepare once per icon
	 * cleared. Callers run it before currentTab changes, so the icons dropped are those of the tab
	 * being left.
	 */
	private void sendCloseDungeon() {
		Iterator it = (currentTab == 0 ? questList.normalItems : questList.specialItems).iterator();
		RankItem item;
		for (; it.hasNext(); ) {
			item = (RankItem) it.next();
			if (item.icon != null) {
				ResourceDownloader.prepare();
				item.icon = null;
			}
		}
	}

	private void buildQuestPanel() {

		ItemListManager manager = questList;
		boolean special = currentTab == 1;
		// Reduces to testing the current tab's dirty flag (hasSpecial for tab 1, hasNormal for tab
		// 0). Clearing it here makes the list reorder once per change; a list of zero or one item
		// keeps its order but still clears the flag.
		if ((!special || manager.hasSpecial) && (special || manager.hasNormal)) {
			if (special) {
				manager.hasSpecial = false;
			} else {
				manager.hasNormal = false;
			}
			List quests = special ? manager.specialItems : manager.normalItems;
			if (quests.size() > 1) {
				// The top quest comes first, then finished quests, then the rest, each group sorted.
				RankItem newQuest = null;
				// Each array is sized to the whole list so either can hold every item; only the
				// first completedIdx or pendingIdx slots are filled and sorted. Arrays.sort needs
				// RankItem to be Comparable. Example: [A finished, T top, B pending, C finished]
				// becomes [T, A and C sorted, B].
				RankItem[] completedQuests = new RankItem[quests.size()];
				RankItem[] pendingQuests = new RankItem[quests.size()];
				int completedIdx = 0;
				int pendingIdx = 0;
				Iterator it = quests.iterator();
				for (; it.hasNext(); ) {
					RankItem item = (RankItem) it.next();
					if (!item.isTop) {
						if (item.state == 3) {
							completedQuests[completedIdx++] = item;
						} else {
							pendingQuests[pendingIdx++] = item;
						}
					} else {
						newQuest = item;
					}
				}
				Arrays.sort(completedQuests, 0, completedIdx);
				Arrays.sort(pendingQuests, 0, pendingIdx);
				// The list is rebuilt in place, so the manager and this.quests see the same new
				// order.
				quests.clear();
				if (newQuest != null) {
					quests.add(newQuest);
				}
				for (int i = 0; i < completedIdx; i++) {
					quests.add(completedQuests[i]);
				}
				for (int i = 0; i < pendingIdx; i++) {
					quests.add(pendingQuests[i]);
				}
			}
		}

		// The panel starts 8 scaled pixels below topY and runs to bottomY; a collapsed row is
		// stepSize tall.
		int panelY = GameUtils.scaleForDevice(8) + topY;
		int panelHeight = bottomY - panelY;

		this.quests = currentTab == 0 ? this.questList.normalItems : this.questList.specialItems;
		questPanel = new ExpandableListView();
		questPanel.setRenderer(this);
		questPanel.setBounds(itemGap, panelY, cardBg.b(), panelHeight);
		questPanel.setItems(quests, stepSize);
		questPanel.setMargin(GameUtils.scaleForDevice(30));
		// This region sits at (210, 10) scaled within a row, where drawQuestCard draws the state
		// button; drawQuestCard lights that button when the pressed sub-region index is 0.
		questPanel.addRegion(GameUtils.scaleForDevice(210), GameUtils.scaleForDevice(10), bottomButton.b(), bottomButton.c());
		questPanel.startFling();
	}

	/**
	 * Runs after a dialog or sub-screen closes. Tutorial types 1, 12 and 11 are wrapped up first,
	 * in that order of priority. Otherwise a top quest that is not of type 6 and whose level the
	 * player meets gets packet 13; every other case just returns to the list.
	 */
	private void resumeAfterDialog() {
		if (questState.isTypeActive(1)) {
			changeState(1);
			questState.active = false;
			questState.unlocked[11] = false;
			questState.jumpToStep(11, 2);
		} else if (questState.isTypeActive(12)) {
			changeState(1);
			questState.finish(12);
		} else if (questState.isTypeActive(11)) {
			changeState(1);
			questState.finish(11);
		} else if (currentQuest == null || !currentQuest.isTop || currentQuest.questType != 6) {
			// player.level is XOR-masked with HeroInfo.xorKey, so it is unmasked before comparing
			// with the required level in category; unmasked level 10 passes category 10 but not
			// 11.
			if (currentQuest != null && currentQuest.isTop && (player.level ^ HeroInfo.xorKey) >= currentQuest.category) {
				sendCompleteQuest();
			} else {
				changeState(1);
			}
		} else {
			changeState(1);
		}
	}

	private void sendCompleteQuest() {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetCompleteQuest);
		pw.writeInt(player.playerId);
		pw.writeInt(currentQuest.id);
		saveSession(pw, true);
	}

	private void sendAcceptQuest() {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetAcceptQuest);
		pw.writeInt(player.playerId);
		pw.writeInt(currentQuest.id);
		saveSession(pw, true);
	}

	@Override
	public final void onResultClosed() {
		// battleDirector.state comes from the message that carried the battle: 0 for message 19, 1
		// for message 20. State 0 starts the quest and state 1 accepts it.
		switch (battleDirector.state) {
			default:
				break;
			case 0:// '\0'
			{
				// A top quest of type 6 is marked in progress (state 2), tutorial type 4 moves to
				// its step 3, and tab 5 opens.
				if (currentQuest.isTop && currentQuest.questType == 6) {
					currentQuest.state = 2;
					sendStartBattle(false);
					if (questState.unlocked[4]) {
						questState.unlocked[4] = false;
						questState.jumpToStep(4, 3);
					}

					openTab(5);
					return;
				}
				if (currentQuest.isTop) {
					sendStartBattle(true);
					return;
				} else {
					PacketWriter pw = new PacketWriter();
					pw.writeInt(packetStartQuest);
					pw.writeInt(player.playerId);
					pw.writeInt(currentQuest.id);
					saveSession(pw, true);
					return;
				}
			}
			case 1:// '\001'
			{
				sendAcceptQuest();
				return;
			}
			case 2:// '\002'
			{
				super.onResultClosed();
				break;
			}
		}
	}

	@Override
	public final void onPointerMove(int x, int y) {
		// Press handling: onPointerDown gets the first chance, and if it took the press while a
		// target is held only the highlight is redrawn. Otherwise the target under the finger is
		// stored in dragState (4 a tab, 6 a quest row, 5 the reward button) for onPointerDrag.
		boolean flag = onPointerDown(x, y);
		if (subScreen == null) {
			if (flag) {
				if (dragState != 0) {
					highlightFlag = true;
					canvasRenderer.refresh();
				}
			} else {
				switch (curState) {
					case 1:// '\001'
					{

						// The two tabs lie within the top 44 scaled pixels. Each one is a
						// half-height frame of titleBar, the left at x 20 and the right mirrored
						// from the right edge; selectedStage records which tab was pressed.
						if (y < topY + GameUtils.scaleForDevice(44)) {
							int w = titleBar.b();
							int h = titleBar.c() >> 1;
							int lx = GameUtils.scaleForDevice(20);
							int rx = screenWidth - lx - w;
							int rowY = topY + GameUtils.scaleForDevice(4);
							if (inRect(x, y, lx, rowY, w, h)) {
								dragState = 4;
								selectedStage = 0;
								canvasRenderer.refresh();
								return;
							} else if (inRect(x, y, rx, rowY, w, h)) {
								dragState = 4;
								selectedStage = 1;
								canvasRenderer.refresh();
								return;
							}
						}
						if (questPanel != null) {
							if (questPanel.hitTest(x, y)) {
								dragState = 6;
								highlightFlag = true;
								selectedStage = questPanel.selectedIndex;
								highlightIndex = questPanel.selectedSub;
								canvasRenderer.refresh();
							}
						}
						return;
					}
					case 2:// '\002'
					{
						// The reward button takes presses only once armed is false, that is after
						// update has applied the rewards at frame 12.
						if (!armed) {
							int bx = screenWidth - bottomButton.b() >> 1;
							int by = GameUtils.scaleForDevice(390) + centerY;
							int bw = bottomButton.b();
							int bh = bottomButton.c();
							if (inRect(x, y, bx, by, bw, bh)) {
								dragState = 5;
								highlightFlag = true;
								canvasRenderer.refresh();
							}
						}
						break;
					}
				}
				return;
			}
		}
	}

	@Override
	public final void onPointerDrag(int x, int y, int x2, int y2) {
		// Release handling: it acts only when onPointerReleased did not take the release and no
		// sub-screen is open, and only when the release falls inside the target pressed earlier.
		highlightFlag = false;
		if (!onPointerReleased(x, y, x2, y2)) {
			if (subScreen == null) {
				switch (curState) {
					case 1:// '\001'
					{

						if (dragState == 4) {
							int k = titleBar.b();
							int i1 = titleBar.c() >> 1;
							int tabX = selectedStage == 0 ? GameUtils.scaleForDevice(20) : screenWidth - GameUtils.scaleForDevice(20) - k;
							int tabY = topY + GameUtils.scaleForDevice(4);
							// Releasing on the other tab sets pendingScreen 0 and starts the panel
							// snap; isReady then performs the switch.
							if (inRect(x, y, tabX, tabY, k, i1) && currentTab != selectedStage && questPanel != null) {
								pendingScreen = 0;
								questPanel.startSnap();
							}
						} else if (questPanel != null) {
							questPanel.onDragRegion(x, y, x2, y2);
						}
						return;
					}
					case 2:// '\002'
					{
						if (dragState != 5) {
							return;
						}
						int bx = screenWidth - bottomButton.b() >> 1;
						int by = GameUtils.scaleForDevice(390) + centerY;
						int bw = bottomButton.b();
						int bh = bottomButton.c();
						if (!inRect(x, y, bx, by, bw, bh)) {
							return;
						}

						// With a level-up pending, the current tutorial effect is hidden and
						// LevelUpScreen shows the old and new level and the stats before and
						// after. onStart turns the effect back on, releases the sub-screen and
						// calls resumeAfterDialog.
						if (rewardPending) {
							SpriteEffect effect = questState.getCurrentStep(questState.currentType);
							if (effect != null) {
								effect.active = false;
							}
							subScreen = new LevelUpScreen(pendingValue, savedScore,
									slotArrA, slotArrB);
							rewardPending = false;
						} else {
							resumeAfterDialog();
						}
						break;
					}
				}
				return;
			}
		}
	}

	/**
	 * Handles a tap on a quest row. With action 1 on a quest that is not
	 * finished, the row is expanded, or its details are requested first when
	 * they are not loaded. Otherwise the quest's state decides what is sent:
	 * accepting or completing it (both need the required level), starting its
	 * stage, or submitting it when it is finished.
	 */
	public final void selectQuest(RankItem quest, int mode, int action) {
		currentQuest = quest;
		selectedIndex3 = mode;

		// Action 1 on a finished quest falls through to the state switch, which submits it.
		if (action == 1 && quest.state != 3) {
			if (quest.loaded) {
				if (questPanel != null) {
					questPanel.toggleItem(mode);
					return;
				}
			}
			sendSelectQuest(quest);
			return;
		}

		switch (quest.state) {
			case 0:// '\0'
			{

				int i = player.level ^ HeroInfo.xorKey;
				if (i < quest.category) {
					pointerHandler.showMessage("等级不足，不能接受该任务。");
				} else {
					// With -1, returnToList finds this quest's row again by id rather than by the
					// old index.
					selectedIndex3 = -1;
					sendCompleteQuest();
				}
				break;
			}
			case 1:// '\001'
			{

				int j = player.level ^ HeroInfo.xorKey;
				if (j < quest.category) {
					pointerHandler.showMessage("等级不足，不能完成该任务。");
				} else {
					sendCompleteQuest();
				}
				break;
			}
			case 2:// '\002'
			{
				// For an in-progress quest: a top type-6 quest with tutorial type 4 unlocked
				// starts that tutorial, types above 3 open the city scene given by quest.expire,
				// and the rest enter their stage.
				if (quest.isTop && quest.questType == 6 && questState.unlocked[4]) {
					questState.startTypeNow(4);
				} else if (quest.questType > 3) {
					CityScreen.openScene(quest.expire);
				} else {
					sendEnterStage(quest);
				}
				break;
			}
			case 3:// '\003'
			{
				tryProceed();
				break;
			}
		}
	}

	@Override
	public final void render(javax.microedition.lcdui.h g) {
		// States 11 and above belong to the base class. State 1 draws the list under the top bar
		// and tabs, and state 2 draws the reward panel in steps timed by frameCounter.
		if (curState >= 11) {
			super.render(g);
		} else {
			drawBackground(g, true);
			switch (curState) {
				case 1:// '\001'
				{
					if (questPanel != null) {
						questPanel.draw(g);
					}
					drawTopBar(g);
					int w2 = titleBar.b();
					int hh = titleBar.c() >> 1;
					int left = GameUtils.scaleForDevice(20);
					int right = screenWidth - left - w2;
					int rowY = topY + GameUtils.scaleForDevice(4);
					// titleBar holds two stacked frames: the left tab uses frame currentTab and
					// the right tab uses the other one, so on tab 0 the left shows frame 0 and the
					// right frame 1.
					GameUtils.drawImage(g, titleBar, left, rowY, 0, hh * currentTab, w2, hh);
					GameUtils.drawImage(g, titleBar, right, rowY, 0, hh * (1 - currentTab), w2, hh);
					int digitW = digitIcon.b();
					// digitIcon is a strip of 16 frames; the labels use frames 8 + currentTab and
					// 11 - currentTab, which gives 8 and 11 on tab 0 and 9 and 10 on tab 1.
					int digitH = digitIcon.c() / 16;
					int digitCenter = (titleBar.b() - digitW) >> 1;
					int offsetY = GameUtils.scaleForDevice(1);
					GameUtils.drawImage(g, digitIcon, left + digitCenter, rowY + offsetY, 0, digitH * (currentTab + 8), digitW, digitH);
					GameUtils.drawImage(g, digitIcon, right + digitCenter, rowY + offsetY, 0, digitH * (11 - currentTab), digitW, digitH);
					if (questList.hasPending) {
						questState.timer.drawAt(g, titleBar.b() + right - GameUtils.scaleForDevice(8), GameUtils.scaleForDevice(15) + rowY);
					}
					break;
				}
				case 2:// '\002'
				{
					drawTopBar(g);
					int spinnerY = GameUtils.scaleForDevice(340) + centerY;
					spinnerA.drawAt(g, screenWidth >> 1, spinnerY);
					if (frameCounter >= 4) {
						int splitY = centerY + GameUtils.scaleForDevice(238);
						int rowH = GameUtils.scaleForDevice(22);
						for (int idx = 0; idx < stageIcons.length; idx++) {
							// This parses as (2 + idx) << 1, so row 0 appears at frame 4, row 1 at
							// 6 and row 2 at 8, one new row every two frames.
							int delay = 2 + idx << 1;
							if (frameCounter >= delay) {
								drawPartnerRow(g, stageIcons[idx], rowH * idx + splitY);
							}
						}
						// The button appears from frame 10. animFrame3 cycles from 0 to 9 and
						// shows btnAlt on 7 to 9, three frames in ten, unless the button is
						// pressed.
						if (subScreen == null && frameCounter >= 10) {
							int barW = progressBar.b();
							int barH = progressBar.c() >> 1;
							int btnY = GameUtils.scaleForDevice(390) + centerY;
							javax.microedition.lcdui.j btnImg = bottomButton;
							if (animFrame3 >= 7) {
								btnImg = btnAlt;
							}
							++animFrame3;
							if (animFrame3 >= 10) {
								animFrame3 = 0;
							}
							g.a(highlightFlag ? bottomButtonHi : btnImg, screenWidth >> 1, btnY, 17);
							GameUtils.drawImage(g, progressBar, screenWidth - barW >> 1, btnY + GameUtils.scaleForDevice(2), 0, 0, barW, barH);
						}
					}
					break;
				}
			}
			renderOverlayNow(g);

			if (subScreen != null) {

				if (curState == 2) {
					subScreen.paint(g);
				}
			}
		}
	}

	/**
	 * Draws one row of the reward panel. Rows 0, 1, 2, 4 and 5 show one gain (fairy stones,
	 * experience, gold, crystal souls, friendship points) and row 3 the reward items with
	 * their counts.
	 */
	private void drawPartnerRow(javax.microedition.lcdui.h g, int row, int y) {
		// A bar 220 scaled pixels wide is made from cardFrame's left end (half the width plus 4,
		// which overlaps the seam) and its right end (the other half), so the source image can be
		// wider than the bar.
		int barW = GameUtils.scaleForDevice(220);
		int barX = screenWidth - barW >> 1;
		int barH = cardFrame.c();
		GameUtils.drawImage(g, cardFrame, barX, y, 0, 0, (barW >> 1) + 4, barH);
		GameUtils.drawImage(g, cardFrame, barX + (barW >> 1), y, cardFrame.b() - (barW >> 1), 0, barW >> 1, barH);
		int textX = barX + GameUtils.scaleForDevice(12);
		int textY = y + GameUtils.scaleForDevice(3);
		g.a(0xED9C4D);
		switch (row) {
			case 1:
				TextRenderer.drawText(g, "经验 + " + attackStat, textX, textY);
				break;
			case 2:
				TextRenderer.drawText(g, "金币 + " + defenseStat, textX, textY);
				break;
			case 4:
				g.a(0xFF99A2);
				TextRenderer.drawText(g, "晶魂 + " + speedStat, textX, textY);
				break;
			case 5:
				g.a(0x69FF81);
				TextRenderer.drawText(g, "友情点 + " + critStat, textX, textY);
				break;
			case 0:
				TextRenderer.drawText(g, "仙灵石 + " + hpStat, textX, textY);
				break;
			case 3: {
				// Item icons are scaled down to the row height, each followed by its count.
				int x = textX;
				for (int i = 0; i < itemCount; i++) {
					if (itemImages[i] != null) {
						g.a(itemImages[i], x, y + (barH >> 1), 6);
						x += itemImages[i].b();
					}
					String count = "×" + itemCounts[i];
					TextRenderer.drawText(g, count, x, textY);
					x += TextRenderer.measureWidth(g, count) + GameUtils.scaleForDevice(6);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Collapsed rows (height equal to stepSize) use cardBg and taller rows stretch panelImage.
	 * Then come the icon, the name, a level warning, the top or normal frame, and the state button
	 * or finished stamp. Last is the fading hint when collapsed, or the description and rewards
	 * when expanded, laid out as measureQuestHeight measures them.
	 */
	public final void drawQuestCard(javax.microedition.lcdui.h g, RankItem quest, int index, int x, int y, int height, boolean expanded) {
		if (height != stepSize) {
			// Stretch the panel frame: fixed top and bottom parts, repeated middle part.
			int frameX = x - GameUtils.scaleForDevice(1);
			int frameW = panelImage.b();
			int frameH = panelImage.c();
			int frameTop = GameUtils.scaleForDevice(45);
			int frameBottom = GameUtils.scaleForDevice(70);
			int middleH = frameH - frameTop - frameBottom;
			// Example at scale 1 with panelImage 150 tall: frameTop 45, frameBottom 70, middleH
			// 35. A 200-pixel row leaves extraH = 200 - 80 - 105 = 15, and 15 / 31 rounds up to
			// one tile. Tiles step by 31 so they overlap by 4 pixels, inside a clip widened by 2
			// on each side.
			int extraH = height - (frameTop + middleH) - (frameBottom + middleH);
			if (extraH > 0) {
				int times = extraH / (middleH - 4);
				if ((middleH - 4) * times < extraH) {
					times++;
				}
				int drawY = y + (frameTop + middleH);
				g.e(0, drawY - 2, screenWidth, extraH + 4);
				for (int i2 = 0; i2 < times; i2++) {
					GameUtils.drawImage(g, panelImage, frameX, (middleH - 4) * i2 + drawY - 2, 0, frameTop, frameW, middleH);
				}
				g.b();
				GameUtils.drawImage(g, panelImage, frameX, y, 0, 0, frameW, frameTop + middleH);
				GameUtils.drawImage(g, panelImage, frameX, y + height - frameBottom - middleH, 0, frameTop, frameW, middleH + frameBottom);
			} else {
				// For shorter rows, the top and bottom parts each take half of what remains after
				// frameTop and frameBottom, with the top part drawn 8 pixels longer to overlap.
				int midA = height - frameTop - frameBottom >> 1;
				int bottomSection = frameBottom + midA;
				GameUtils.drawImage(g, panelImage, frameX, y, 0, 0, frameW, frameTop + midA + 8);
				GameUtils.drawImage(g, panelImage, frameX, y + height - bottomSection, 0, frameH - bottomSection, frameW, bottomSection);
			}
		} else {
			g.a(cardBg, x, y, 0);
		}

		if (quest.icon != null) {
			g.a(quest.icon, GameUtils.scaleForDevice(8) + x, GameUtils.scaleForDevice(4) + y, 0);
		}
		g.a(0x9A3C00);
		int nameX = GameUtils.scaleForDevice(80) + x;
		int nameY = GameUtils.scaleForDevice(11) + y;
		g.a(TextRenderer.fontHuge);
		TextRenderer.drawText(g, quest.name, nameX, nameY);
		g.a(TextRenderer.fontMedium);
		if (quest.category > 0 && (player.level ^ HeroInfo.xorKey) < quest.category) {
			int lx = nameX - GameUtils.scaleForDevice(20);
			int ly = nameY + GameUtils.scaleForDevice(25);
			g.a(levelIcon, lx, ly, 0);
			g.a(0xFFF5BF);
			TextRenderer.drawText(g, "需要等级：" + (quest.category + 1), lx + GameUtils.scaleForDevice(22), ly + GameUtils.scaleForDevice(4));
		}
		int fh = frameImage.c() >> 1;
		// frameImage holds two stacked frames: the upper one for the top quest and the lower one
		// for all others.
		GameUtils.drawImage(g, frameImage, x, y, 0, fh * (quest.isTop ? 0 : 1), frameImage.b(), frameImage.c() >> 1);
		if (quest.state == 3) {
			g.a(completeStamp, GameUtils.scaleForDevice(245) + x, GameUtils.scaleForDevice(5) + y, 0);
		} else {
			int slotW = numIcon.b();
			// numIcon is a strip of 25 frames picked by slotYPx[state]; states 0 to 2 all use
			// frame 13. quest.extra keeps the button's y on the quest.
			int slotH = numIcon.c() / 25;
			int[] slotYPx = {13, 13, 13, 19};
			int buttonX = x + GameUtils.scaleForDevice(210);
			javax.microedition.lcdui.j bg = bottomButton;
			quest.extra = GameUtils.scaleForDevice(10) + y;
			if (highlightFlag && dragState == 6 && selectedStage == index && highlightIndex == 0) {
				bg = bottomButtonHi;
			}
			g.a(bg, buttonX, quest.extra, 0);
			javax.microedition.lcdui.j img = numIcon;
			int iconX = buttonX + (bg.b() - slotW >> 1);
			GameUtils.drawImage(g, img, iconX, GameUtils.scaleForDevice(2) + quest.extra, 0, slotH * slotYPx[quest.state], slotW, slotH);
		}
		if (!expanded) {
			// Fade the hint image in and out over a 160-frame cycle.
			int alpha;
			// blinkCounter 35 gives alpha 127 while fading in, and 105 gives 127 while fading out.
			// From 140 to 159 alpha is zero or negative, so nothing is drawn for the last 20
			// counts of the cycle.
			if (blinkCounter <= 70) {
				alpha = blinkCounter * 255 / 70;
			} else {
				alpha = (140 - blinkCounter) * 255 / 70;
			}
			if (alpha > 0) {
				g.a(blinkImage, 0, blinkImage.b(), blinkImage.c(),
						x + (cardBg.b() >> 1), cardBg.c() + y - GameUtils.scaleForDevice(20), 33, alpha);
			}
			blinkCounter++;
			if (blinkCounter >= 160) {
				blinkCounter = 0;
			}
			return;
		}
		// Spacing 10 is used while the description is measured and drawn at width 255, the same
		// values measureQuestHeight uses, and is reset to 1 afterwards.
		TextRenderer.setSpacing(10);
		String desc = quest.desc;
		int descW = GameUtils.scaleForDevice(255);
		int descH = TextRenderer.measureLines(g, desc, descW);
		int descX = GameUtils.scaleForDevice(30) + x;
		int descY = GameUtils.scaleForDevice(74) + y;
		g.a(5450003);
		g.e(descX, descY, descW, descH);
		TextRenderer.drawWrappedDefault(g, desc, descX, descY);
		g.b();
		TextRenderer.setSpacing(1);
		int rowX = x + GameUtils.scaleForDevice(20);
		int rowY = descY + descH;
		g.a(titleImage3, rowX, rowY, 0);
		g.a(titleIcon, GameUtils.scaleForDevice(5) + rowX, rowY, 0);
		rowY += titleImage3.c() + GameUtils.scaleForDevice(3);
		int barW = GameUtils.scaleForDevice(150);
		int cardW = cardFrame.b();
		int cardH = cardFrame.c();
		int textDx = GameUtils.scaleForDevice(12);
		int textDy = GameUtils.scaleForDevice(3);
		String[] labels = {"经验", "金币", "晶魂", "友情点", "仙灵石"};
		// Each positive reward adds one bar. The colours match the reward panel: crystal souls
		// pink, friendship points green and the others orange.
		int[] amounts = {quest.levelA, quest.levelB, quest.levelC, quest.slot, quest.sortOrder};
		for (int i3 = 0; i3 < amounts.length; ++i3) {
			if (amounts[i3] > 0) {
				if (i3 == 2) {
					g.a(0xFF99A2);
				} else if (i3 == 3) {
					g.a(0x69FF81);
				} else {
					g.a(0xED9C4D);
				}
				GameUtils.drawImage(g, cardFrame, rowX, rowY, 0, 0, (barW >> 1) + 4, cardH);
				GameUtils.drawImage(g, cardFrame, rowX + (barW >> 1), rowY, cardW - (barW >> 1), 0, barW >> 1, cardH);
				TextRenderer.drawText(g, labels[i3] + " × " + amounts[i3], rowX + textDx, rowY + textDy);
				rowY += cardFrame.c() + GameUtils.scaleForDevice(2);
			}
		}

		// Item icons go in one row below the reward bars, 3 scaled pixels apart, sized by the
		// first icon's width.
		if (quest.icons != null && quest.icons.length > 0) {
			int iconW = quest.icons[0].b();
			int iconStep = GameUtils.scaleForDevice(3) + iconW;
			quest.icons[0].c();
			for (int i3 = 0; i3 < quest.icons.length; i3++) {
				g.a(quest.icons[i3], iconStep * i3 + rowX, rowY, 0);
			}
			GameUtils.scaleForDevice(2);
		}
	}

	@Override
	public final boolean handleMessage(FishBufferReader reader, byte[] data, int type) {
		// Types the base class does not take are handled here; unknown types return false and
		// every handled type returns true.
		if (super.handleMessage(reader, data, type)) {
			return true;
		}

		switch (type) {
			default:
				return false;
			case 100: {
				// Copies the bytes after the read position so message 29 can parse them later,
				// then moves tutorial type 1 to step 25 and finishes types 11 and 12.
				dataBuffer = new GrowableByteBuffer(type, data.length - reader.readPos);
				dataBuffer.append(data, reader.readPos, data.length
						- reader.readPos);
				questState.jumpToStep(1, 25);
				questState.finish(11);
				questState.finish(12);
				break;
			}
			case 124: {
				// While the list is shown, message 124 rebuilds the current tab: icons are cleared
				// and reloaded, the panel is rebuilt, and the first quest is expanded if loaded or
				// its details requested.
				if (curState == 1) {
					sendCloseDungeon();

					sendLeaveDungeon();

					buildQuestPanel();
					currentQuest = (RankItem) quests.get(0);

					if (currentQuest.loaded) {
						GameLoader.busy = false;
						questPanel.toggleItem(0);
					} else {
						sendSelectQuest(currentQuest);
					}
				}
				break;
			}
			case 28: {
				// A false flag hides the current quest, so message 29 removes it; otherwise the
				// quest is read again and the normal list is marked for re-sorting.
				if (!reader.readBoolean()) {
					currentQuest.hidden = true;
					break;
				}
				currentQuest.read(reader);

				questList.hasNormal = true;
				break;
			}
			case 29: {
				// Only a top quest that is not hidden stays; any other current quest is removed
				// from the normal list before the lists are read again.
				if (currentQuest.isTop && !currentQuest.hidden) {
				} else {
					questList.normalItems.remove(currentQuest);
					currentQuest = null;
				}
				questList.readItems(reader);

				// The stored bytes hold, in order: each gain paired with its new masked total
				// (experience, gold, crystal souls, friendship points, fairy stones), then the new
				// level and rank, four stats before, three after, player progress, the fourth
				// after-stat, reward items as (image id, count) pairs, then goods and hero cards.
				FishBufferReader reader2 = new FishBufferReader(dataBuffer.buffer);
				int[] arr;
				arr = new int[6];
				attackStat = reader2.readInt();
				savedPower = reader2.readInt();
				defenseStat = reader2.readInt();
				savedBonus = reader2.readInt();
				speedStat = reader2.readInt();
				slotA = reader2.readInt();
				critStat = reader2.readInt();
				slotB = reader2.readInt();
				hpStat = reader2.readInt();
				savedLevel = reader2.readInt();
				int nArr = 0;
				if (attackStat > 0) {

					arr[nArr++] = 1;
				}
				if (defenseStat > 0) {
					arr[nArr++] = 2;
				}
				if (speedStat > 0) {
					arr[nArr++] = 4;
				}
				if (critStat > 0) {
					arr[nArr++] = 5;
				}
				if (hpStat > 0) {
					arr[nArr++] = 0;
				}
				savedScore = reader2.readInt();
				savedRank = reader2.readInt();
				for (int i = 0; i < slotArrA.length; i++) {
					slotArrA[i] = reader2.readInt();
				}

				for (int i = 0; i < slotArrB.length - 1; i++) {
					slotArrB[i] = reader2.readInt();
				}
				player.progressNow = reader2.readInt();
				slotArrB[slotArrB.length - 1] = reader2.readInt();
				rewardPending = false;
				// savedScore is the new unmasked level; when it exceeds the current one (say 10
				// against 9), pendingValue keeps the old level for LevelUpScreen.
				if (savedScore > (player.level ^ HeroInfo.xorKey)) {
					pendingValue = player.level ^ HeroInfo.xorKey;
					rewardPending = true;// level-up reward pending
				}
				itemCount = reader2.readInt();
				itemImages = new javax.microedition.lcdui.j[itemCount];
				itemCounts = new int[itemCount];
				for (int l = 0; l < itemCount; ++l) {
					itemImages[l] = resourceManager.getImage(reader2.readInt());
					itemCounts[l] = reader2.readInt();
				}
				if (itemCount > 0) {
					arr[nArr++] = 3;
				}
				stageIcons = new int[nArr];
				// Trims the six-slot array to the rows actually used.
				System.arraycopy(arr, 0, stageIcons, 0, stageIcons.length);
				GoodsItem goods;
				for (int goodsCount = reader2.readInt(), i = 0; i < goodsCount; ++i) {
					goods = new GoodsItem();
					goods.read(reader2);
					ItemManager.getInstance().add(goods);
				}
				HeroCard card;
				for (int cardCount = reader2.readInt(), i = 0; i < cardCount; ++i) {
					card = new HeroCard();
					card.readFromStream(reader2);
					ExtraItemManager.getInstance().add(card);
				}

				dataBuffer = null;
				changeState(2);
				GameLoader.busy = false;
				break;
			}
			case 20:
			case 19:
				// Battle data arrives in chunks, each with the total size, this chunk's offset and
				// its length.
				int total = reader.readInt();
				int offset = reader.readInt();
				int length = reader.readInt();

				if (offset == 0) {
					battleDirector.battles.clear();

					battleDirector.buffer = new GrowableByteBuffer(type, total);
					// For messages 19 and 20 this yields state 0 or 1, which onResultClosed reads.
					battleDirector.state = type == 121 ? 2 : type - 19 + 0;
				}
				battleDirector.buffer.append(data, reader.readPos, length);
				// Example: total 1000 sent as (0, 600) then (600, 400); the first chunk allocates
				// the buffer and the second completes it because 600 + 400 >= 1000.
				if (offset + length >= total) {
					battleDirector.finishChunk();
					// With no battle to replay, message 20 accepts the quest and message 19 enters
					// the stage; otherwise state 15 plays the battle, and for message 19 the
					// tutorial types are finished.
					if (battleDirector.battles.isEmpty()) {
						if (type == 20) {
							sendAcceptQuest();
						} else {
							sendEnterStage(currentQuest);
						}
					} else {
						GameLoader.busy = false;
						changeState(15);

						if (type == 19) {
							questState.finish(1);
							questState.finish(11);
							questState.finish(12);
							if (currentQuest.isTop && currentQuest.questType == 6) {
								questState.sendReport(2, 1);
							}
						}
					}
				}
				break;
			case 18: {
				// In state 15 the message follows the battle: an unstarted non-top quest moves
				// from the special list to the normal one, is marked in progress and its stage
				// entered. Otherwise it carries one quest's details by id, and an unknown id is
				// ignored.
				if (curState == 15) {
					if (!currentQuest.isTop && currentQuest.state == 0) {
						questList.specialItems.remove(currentQuest);
						questList.normalItems.add(currentQuest);
					}

					currentQuest.state = 2;
					sendEnterStage(currentQuest);
				} else {
					int id = reader.readInt();
					RankItem quest = questList.findById(id);
					if (quest != null) {
						quest.readDetail(reader);

						if (questPanel != null) {
							questPanel.toggleItem(selectedIndex3);
						}
					}

					GameLoader.busy = false;
				}
				break;
			}
		}
		return true;
	}

	@Override
	public final boolean isReady() {
		if (super.isReady()) {
			return true;
		}
		// pendingScreen 0 is set when a tab is released. The old tab's icons are cleared before
		// currentTab changes and the new tab's are loaded after. The special tab clears
		// hasPending, while the normal tab opens its first quest.
		switch (pendingScreen) {
			default:
				break;
			case 0:// '\0'
			{
				sendCloseDungeon();

				currentTab = selectedStage;

				sendLeaveDungeon();

				buildQuestPanel();

				if (currentTab == 1) {
					questList.hasPending = false;
				} else {
					currentQuest = (RankItem) quests.get(0);
					if (currentQuest.loaded) {
						questPanel.toggleItem(0);
					} else {
						sendSelectQuest(currentQuest);
					}
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Expanded row height, mirroring drawQuestCard with the medium font it has set by then. It
	 * adds a 74 header, the description lines, the title bar plus 3, each positive reward bar plus
	 * 2, the icon row plus 2, and a 25 margin. At scale 1 a 40-pixel description, a 16-pixel title
	 * and three 20-pixel bars give 25 + 114 + 85 = 224.
	 */
	public final int measureQuestHeight(RankItem quest) {
		TextRenderer.setSpacing(10);
		javax.microedition.lcdui.e font = TextRenderer.fontMedium;
		int textWidth = GameUtils.scaleForDevice(74) + TextRenderer.measureLines(font, quest.desc, GameUtils.scaleForDevice(255));
		int titleItemH = titleImage3.c() + GameUtils.scaleForDevice(3);
		int[] arr = {quest.levelA, quest.levelB, quest.levelC, quest.slot, quest.sortOrder};
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 0) {
				titleItemH += cardFrame.c() + GameUtils.scaleForDevice(2);
			}
		}
		int itemListH = 0;

		if (quest.icons != null && quest.icons.length > 0) {
			itemListH = itemListH
					+ titleItemH
					+ (quest.icons[0].c() + GameUtils.scaleForDevice(2));
		} else {
			itemListH = itemListH + titleItemH;
		}
		TextRenderer.setSpacing(1);
		return GameUtils.scaleForDevice(25) + textWidth + itemListH;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		frameImage = resourceManager.getImage(2018);
		titleIcon = resourceManager.getImage(2004);
		completeStamp = resourceManager.getImage(2998);
		panelImage = resourceManager.getImage(2093);
		titleImage3 = resourceManager.getImage(2952);
		cardBg = resourceManager.getImage(2090);
		levelIcon = resourceManager.getImage(2950);
		blinkImage = resourceManager.getImage(2142);
	}

	@Override
	public final boolean loadPanelImages(int state) {
		if (super.loadPanelImages(state)) {
			return true;
		}
		switch (state) {
			default:
				break;
			case 1:// '\001'
			{
				sendLeaveDungeon();
				buildQuestPanel();
				break;
			}
			case 2:// '\002'
			{
				spinnerA = new AnimationPlayer(2209, 2210, 2);

				armed = true;
				frameCounter = 0;
				break;
			}
		}
		return true;
	}

	@Override
	public final boolean onDragRegion(int x, int y, int x2, int y2) {
		boolean flag = false;
		highlightFlag = false;
		if (subScreen == null) {
			if (curState >= 11) {
				return super.onDragRegion(x, y, x2, y2);
			}

			switch (curState) {
				default:
					break;
				case 1: {
					if (dragState == 6 && questPanel != null) {
						questPanel.startDrag(x2, y2);
						flag = true;
					}
					break;
				}
			}
		}
		return flag;
	}

	@Override
	public final void onResume() {
		super.onResume();
		releaseImagesFor(curState);

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		ResourceDownloader.prepare();

		cardBg = null;
		frameImage = null;
		titleIcon = null;
		completeStamp = null;
		panelImage = null;
		titleImage3 = null;
		levelIcon = null;
		blinkImage = null;
		questList.clearNewFlags();
	}

	@Override
	public final void update() {
		super.update();
		if (questPanel != null) {
			questPanel.update();
		}
		if (curState == 2) {
			if (armed) {
				if (frameCounter == 12) {
					// Stored values are masked; unmask them when applying to the player.
					player.expCurrent = savedPower ^ HeroInfo.xorKey;
					player.statusA = savedBonus ^ HeroInfo.xorKey;
					player.defense = slotA ^ HeroInfo.xorKey;
					player.charm = slotB ^ HeroInfo.xorKey;
					if (rewardPending) {

						player.level = savedScore ^ HeroInfo.xorKey;
						player.expNeeded = savedRank;
						// The current value is refilled to the new maximum.
						player.mpCurrent = (player.mpMax = slotArrB[0]
								^ HeroInfo.xorKey);

						player.energy = slotArrB[1] ^ HeroInfo.xorKey;
						player.spMax = slotArrB[2] ^ HeroInfo.xorKey;
					}
					armed = false;
				}
				frameCounter++;
			}
		}
	}

	@Override
	public final void onStart() {
		SpriteEffect effect = questState.getCurrentStep(questState.currentType);
		if (effect != null) {
			effect.active = true;
		}
		if (curState != 14) {
			subScreen.release();
			subScreen = null;
			resumeAfterDialog();
			return;
		}
		super.onStart();
	}

	@Override
	public final boolean releaseImagesFor(int state) {
		if (super.releaseImagesFor(state)) {
			return true;
		}
		switch (state) {
			default:
				break;
			case 1:// '\001'
			{
				questPanel = null;
				sendCloseDungeon();
				break;
			}
			case 2:// '\002'
			{
				for (int i = 0; i < itemCount; i++) {
					ResourceDownloader.prepare();
					itemImages[i] = null;
				}
				if (spinnerA != null) {
					spinnerA = null;
				}
				break;
			}
		}
		return true;
	}

	@Override
	public final void applyDropGain() {
		if (!currentQuest.isTop || currentQuest.questType != 6) {
			super.applyDropGain();
		} else {
			questState.sendReport(2, battleDirector.total + 1);
		}
	}

	/**
	 * Goes back to the first tab of the quest list and shows the current
	 * quest again. When its row index is unknown (-1) it is looked up by id;
	 * a quest whose details are not loaded yet is requested from the server.
	 */
	@Override
	public final void returnToList() {
		currentTab = 0;
		changeState(1);
		if (currentQuest != null) {
			if (questPanel != null) {
				if (selectedIndex3 == -1) {
					int i = 0;
					Iterator it = quests.iterator();
					for (; it.hasNext(); i++) {
						RankItem item = (RankItem) it.next();
						if (item.id == currentQuest.id) {
							selectedIndex3 = i;
							break;
						}
					}
				}
				if (!currentQuest.loaded) {
					sendSelectQuest(currentQuest);
				} else {
					questPanel.toggleItem(selectedIndex3);
				}
			}
		}
	}

	/**
	 * Sends packet 102 with the player id; the constructor sends it when the page opens.
	 */
	public final void resetBattleState() {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetOpenPage);
		pw.writeInt(player.playerId);
		saveSession(pw, true);
	}

	/**
	 * Sends packet 14 with the current quest's id; selectQuest uses it for finished quests.
	 */
	public final void tryProceed() {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(packetSubmitQuest);
		pw.writeInt(player.playerId);
		pw.writeInt(currentQuest.id);
		saveSession(pw, true);
	}

	private final int stateIdle = 0;
	private final int stateActive = 1;
	/**
	 * Message type ids written by the send methods; 18, 28 and 100 match cases in handleMessage.
	 */
	private final int packetOpenPage = 102;
	private final int packetSelectQuest = 22;
	private final int packetCompleteQuest = 13;
	private final int packetSubmitQuest = 14;
	private final int packetAcceptQuest = 12;
	private final int packetStartQuest = 23;
	private final int packetQueryQuest = 24;
	private final int packetSyncQuest = 18;
	private final int packetLoad = 100;
	private final int packetRefresh = 28;

	/**
	 * Shared quest list manager holding the normal and special lists and their dirty and pending
	 * flags.
	 */
	private ItemListManager questList;
	/**
	 * Blink step of the reward button, cycling from 0 to 9.
	 */
	int animFrame3;

	/**
	 * Shared tutorial manager; its types 1, 4, 11 and 12 trigger the special cases in this screen.
	 */
	private final TeachManager questState = TeachManager.getInstance();
	/**
	 * 0 shows the normal list and 1 the special list.
	 */
	private int currentTab;

	// Reward panel (state 2), filled from message 29: each gain with the new total it leads to,
	// the new level and rank, and the level-up stats before and after.
	private boolean armed;
	private int frameCounter;
	private AnimationPlayer spinnerA;
	private int attackStat;
	private int savedPower;
	private int defenseStat;
	private int savedBonus;
	private int speedStat;
	private int slotA;
	private int critStat;
	private int slotB;
	private int hpStat;
	private int savedLevel;
	private int savedScore;
	private int savedRank;
	private boolean rewardPending;
	private int pendingValue;
	/**
	 * Four values each; the last entry of slotArrB is read after player.progressNow.
	 */
	private int[] slotArrA = new int[4];
	private int[] slotArrB = new int[4];
	private int itemCount;
	private javax.microedition.lcdui.j[] itemImages;
	private int[] itemCounts;
}
