/*
 * Shows an activity-point panel with three parts: a list of unfinished tasks, three
 * point-threshold tabs with a progress bar, and an overlay listing each tab's rewards. The
 * constructor loads images through onEnter and sends request 103. handleMessage fills the tasks
 * and tab states from message 127, applies a claim result from 128, and builds the reward arrays
 * from 224, which loadRewards turns into icons and a scroll extent. For taps, input takes two
 * steps: onPointerMove records in pointerState what was pressed, and onPointerDrag acts only if
 * the pointer is still over that target. The showingRewards flag decides whether rendering, input
 * and scrolling go to the task IconList or the reward SlidingPane.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.EntryInfo;
import com.fs.game.ExtraItemManager;
import com.fs.game.FriendGiftManager;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.IconList;
import com.fs.game.widget.PaneCallback;
import com.fs.game.widget.SlidingPane;

import java.util.ArrayList;
import java.util.List;

/**
 * Every draw path dereferences the images loaded by onEnter, and update dereferences pulseEffect.
 * onResume releases and nulls them, so onEnter must have run since the last onResume before render
 * or update are used.
 */
public final class ActivityScreen extends BottomBarScreen implements PaneCallback {
	/**
	 * Records which target the last press hit, as one of the stateNone..stateReward values.
	 * onPointerDrag dispatches on it, and every new press resets it to stateNone first.
	 */
	private int pointerState;
	private final int screenLeft = 103;
	private final int screenTop = 123;
	private final int screenCenterX = 184;
	private final int barX = 127;
	private final int barY = 128;
	private final int barHeight = 224;
	private final int stateNone = 0;
	private final int stateTask = 1;
	private final int stateDrag = 2;
	private final int stateRewardTap = 3;
	private final int stateBoxTap = 4;
	private final int stateReward = 5;
	private List taskList = new ArrayList();
	private final int tabCount = 3;
	private final int tabIdle = 0;
	private final int tabActive = 1;
	private final int tabDone = 2;
	/**
	 * Per-tab state from message 127: tabIdle, tabActive or tabDone. Active tabs are drawn with
	 * the pulse animation and keep player.hasAlert set. A successful 128 reply sets the claimed
	 * tab to tabDone.
	 */
	private int[] tabStates = new int[3];
	/**
	 * Point threshold of each tab, shown under the tab and as the heading of that tab's reward
	 * group.
	 */
	private int[] tabPoints = new int[3];

	/**
	 * Sums of entry.count over completed tasks and over all tasks in message 127. render turns
	 * their ratio into the progress bar fill.
	 */
	private int completedPoints;
	private int totalPoints;
	/**
	 * True while the reward overlay replaces the task list. It is set by message 224 or by a box
	 * tap when rewards are cached, and cleared by tapping the chest.
	 */
	private boolean showingRewards;
	/**
	 * rewardIds, rewardIcons and rewardCounts are parallel arrays stored tab by tab.
	 * tabTaskCounts[p] says how many entries belong to tab p, so paintAt can walk all three with
	 * one running index.
	 */
	private int[] rewardIds;
	private javax.microedition.lcdui.j[] rewardIcons;
	private int[] rewardCounts;
	/**
	 * Makes a task row button draw pressed. It is set on a row press and cleared as soon as the
	 * pointer drags or a pane scrolls.
	 */
	private boolean rewardPressed;
	/**
	 * Region index inside the pressed row, taken from taskPanel.selectedSub. Only region 0, the
	 * button added in message 127, is drawn pressed.
	 */
	private int pressedSlot;
	/**
	 * Holds the tab index after a tab press, or the task row index after a row press. The 128
	 * handler marks tabStates at this index, so it must still name the claimed tab when that reply
	 * is handled.
	 */
	private int selectedIndex12;
	private SlidingPane slider = new SlidingPane(true);
	private javax.microedition.lcdui.j btnNormal;
	private javax.microedition.lcdui.j btnPressed;
	private javax.microedition.lcdui.j taskBarBg;
	private javax.microedition.lcdui.j titleBg;
	private javax.microedition.lcdui.j headerBg;
	private int[] tabTaskCounts = new int[3];
	private javax.microedition.lcdui.j closeIcon;
	private javax.microedition.lcdui.j progressBg;
	private javax.microedition.lcdui.j progressFill;
	private javax.microedition.lcdui.j dividerBar;
	private javax.microedition.lcdui.j panelBg;
	private AnimationPlayer pulseEffect;
	private int pulseTicks = 0;
	private javax.microedition.lcdui.j rewardFrame;
	private javax.microedition.lcdui.j footerBg;
	private javax.microedition.lcdui.j rewardTitle;
	private javax.microedition.lcdui.j rewardSlotBg;
	private javax.microedition.lcdui.j chestClosed;
	private javax.microedition.lcdui.j chestOpen;
	private javax.microedition.lcdui.j rewardPanelBg;
	private javax.microedition.lcdui.j sliderIcon;
	private javax.microedition.lcdui.j emptyTitle;
	private javax.microedition.lcdui.j emptySubtitle;

	private IconList taskPanel;
	private SceneHost host;
	/**
	 * Vertical limits of the content area, copied from the host. All layout positions are offsets
	 * from them.
	 */
	private int topY;
	private int bottomY;

	private void releaseImages() {
		// Releases the panel frame images loaded in loadRewards and one resource per reward icon.
		this.pointerHandler.releaseFrameImages();

		if (rewardIcons != null) {
			int len = rewardIcons.length;
			for (int i = 0; i < len; i++) {
				ResourceDownloader.recycle();
				rewardIcons[i] = null;
			}
			// Nulling the array makes a second call skip the loop, so onResume can call this
			// whether or not the overlay was ever opened.
			rewardIcons = null;
		}
	}

	/**
	 * Returns arr unchanged while index is a valid slot; otherwise it returns a copy at least
	 * twice as long. With length 30 and index 30 the new length is 60, and an empty array with
	 * index 0 grows to length 1.
	 */
	private static int[] ensureCapacity(int[] arr, int index) {
		if (index < arr.length) {
			return arr;
		}
		int[] grown = new int[Math.max(arr.length * 2, index + 1)];
		System.arraycopy(arr, 0, grown, 0, arr.length);
		return grown;
	}

	/**
	 * Loads one image per reward id and sizes the slider to the full height of the list. rewardIds
	 * and tabTaskCounts must already be filled by message 224.
	 */
	private void loadRewards() {
		pointerHandler.loadFrameImages();
		rewardIcons = new javax.microedition.lcdui.j[rewardIds.length];

		for (int i = 0; i < rewardIds.length; i++) {
			rewardIcons[i] = resourceManager.getImage(rewardIds[i]);
		}
		// The pane is inset by 8 scaled units from the top and the bottom of the content area.
		int paneTop = topY + GameUtils.scaleForDevice(8);
		int paneHeight = bottomY - GameUtils.scaleForDevice(8) - paneTop;
		slider.setHandler(this);
		slider.setBounds(0, paneTop, ActivityScreen.screenWidth, paneHeight);
		int totalExtent = 0;

		for (int i = 0; i < tabCount; i++) {
			// Rows of three, rounded up. 4 rewards give (4 + 2) / 3 = 2 rows, and 0 rewards give
			// 0 rows. This must stay in
			// step with the row wrapping in paintAt.
			int rows = (tabTaskCounts[i] + 2) / 3;
			// Each tab group adds a 34-unit heading plus 87 units per row, the same row step that
			// paintAt advances by.
			totalExtent += GameUtils.scaleForDevice(34) + rows * GameUtils.scaleForDevice(87);
		}
		slider.setExtent(totalExtent);
	}

	@Override
	public final void onPointerMove(int x, int y) {
		pointerState = stateNone;

		// While the task list is held or still settling after a fling, presses are ignored and
		// pointerState stays stateNone.
		if (taskPanel != null && (taskPanel.pressed || taskPanel.snapping))
			return;

		if (showingRewards) {
			if (inRect(x, y, 0, topY, chestClosed.b(), chestClosed.c())) {
				pointerState = stateReward;
				rewardPressed = false;
				canvasRenderer.redraw();
			} else if (slider.onPointerPressed(x, y)) {
				pointerState = stateRewardTap;
				canvasRenderer.redraw();
			}
		} else {
			if (y >= topY + GameUtils.scaleForDevice(35) && y <= topY + GameUtils.scaleForDevice(120)) {
				int tabWidth = GameUtils.scaleForDevice(107);
				pointerState = stateTask;
				// Tabs are 107 scaled units wide, so x = 250 at scale 1 selects tab 2.
				selectedIndex12 = x / tabWidth;
				canvasRenderer.redraw();
			} else if (inRect(x, y, GameUtils.scaleForDevice(10), topY + GameUtils.scaleForDevice(8), rewardTitle.b(),
					rewardTitle.c())) {
				pointerState = stateBoxTap;
				canvasRenderer.redraw();
			} else if (taskPanel.onPointerPressed(x, y)) {
				pointerState = stateDrag;
				rewardPressed = true;
				// The list's hit is copied so the row renders pressed and pressedSlot tells which
				// region inside the row was hit.
				selectedIndex12 = taskPanel.selectedIndex;
				pressedSlot = taskPanel.selectedSub;
				canvasRenderer.redraw();
			}
		}
	}

	@Override
	public final void onPointerDrag(int x, int y, int deltaX, int deltaY) {
		rewardPressed = false;

		if (pointerState == stateNone) {
			return;
		}

		if (pointerState == stateTask) {
			if (y >= topY + GameUtils.scaleForDevice(35) && y <= topY + GameUtils.scaleForDevice(120)) {
				int tabWidth = GameUtils.scaleForDevice(107);
				int tabIndex = x / tabWidth;

				// Releasing on the same tab that was pressed sends request 123 with the player id
				// and the tab index. A successful 128 reply later marks tab selectedIndex12 done.
				if (tabIndex == selectedIndex12) {
					PacketWriter packet = new PacketWriter();
					packet.writeInt(123);
					packet.writeInt(player.playerId);
					packet.writeInt(tabIndex);
					saveSession(packet, true);
				}
			}
		} else if (pointerState == stateDrag) {
			taskPanel.onDragRegion(x, y, deltaX, deltaY);
		} else if (pointerState == stateRewardTap) {
			slider.onDragRegion(x, y, deltaX, deltaY);
		} else if (pointerState == stateReward) {
			if (inRect(x, y, 0, topY, chestClosed.b(), chestClosed.c())) {
				showingRewards = false;
				releaseImages();
			}
		} else if (pointerState == stateBoxTap) {
			if (inRect(x, y, GameUtils.scaleForDevice(10), topY + GameUtils.scaleForDevice(8), rewardTitle.b(),
					rewardTitle.c())) {
				// Rewards are requested with 184 only while none are cached. Once rewardIds is
				// set, later taps reopen the overlay from memory.
				if (rewardIds == null) {
					PacketWriter packet = new PacketWriter();
					packet.writeInt(184);
					packet.writeInt(player.playerId);
					saveSession(packet, true);
				} else {
					showingRewards = true;
					loadRewards();
				}
			}
		}
	}

	/**
	 * Routes a task entry, by entry.value, to the screen where it is done. Completed entries and
	 * unlisted values do nothing. Most cases pop this screen before pushing the new one. Case 12
	 * instead asks the host to switch scene and keeps this screen.
	 */
	public final void onDialogResult(EntryInfo info) {
		if (info.enabled) {
			return;
		}

		switch (info.value) {
		case 3:
		case 24:
			GameLoader.popScreen();
			GameLoader.pushScreen(new TaskScreen());
			break;
		case 2:
			GameLoader.popScreen();
			GameLoader.pushScreen(new RewardScreen(0));
			break;
		case 9:
		case 10:
			GameLoader.popScreen();
			GameLoader.pushScreen(new ItemBagScreen());
			break;
		case 12:
			host.switchScene(105);
			break;
		case 6:
		case 7:
			GameLoader.popScreen();
			GameLoader.pushScreen(new BattleScreen2());
			break;
		case 4:
			// For level-gated entries, a failed player check shows a toast and this screen stays.
			if (!player.canSnatchTreasure()) {
				pointerHandler.showToast("等级不满5级，不能进行夺宝");
				return;
			}

			GameLoader.popScreen();
			GameLoader.pushScreen(new TreasureScreen());
			break;
		case 5:
			if (!player.canEnterArena()) {
				pointerHandler.showToast("等级不满10级，不能进入竞技场");
				return;
			}

			GameLoader.popScreen();
			GameLoader.pushScreen(new ArenaScreen());
			break;
		case 8:
			GameLoader.popScreen();
			GameLoader.pushScreen(new BattleScreen(false));
		}
	}

	@Override
	public final void render(javax.microedition.lcdui.h g) {
		if (showingRewards) {
			int panelX = GameUtils.scaleForDevice(6);
			int panelWidth = ActivityScreen.screenWidth - GameUtils.scaleForDevice(12);
			pointerHandler.drawPanel(g, panelX, topY, panelWidth, bottomY - topY, false, true);
			slider.draw(g);
			int scrollW = GameUtils.scaleForDevice(7);
			int scrollX = ActivityScreen.screenWidth - scrollW - GameUtils.scaleForDevice(10);
			int trackH = bottomY - topY;
			// The scroll track is two fills in different colors, the second inset by 2 units from
			// the left.
			g.a(8600339);
			g.c(scrollX, topY, scrollW, trackH);
			g.a(11622178);
			g.c(GameUtils.scaleSize(2) + scrollX, topY, scrollW - GameUtils.scaleSize(2), trackH);
			// The thumb moves in proportion to the scroll offset. An offset of a quarter of
			// (height - extent) puts it a quarter of the way down its travel.
			int thumbY = topY + (bottomY - GameUtils.scaleSize(25) - topY) * (slider.position - slider.y)
					/ (slider.height - slider.extent);
			g.a(sliderIcon, scrollX, thumbY, 0);
			inputManager.drawFrameWithTitle(g, topY, bottomY - topY, 0);
			// The chest is drawn last so it sits over the frame. It shows the open image while
			// rewardPressed is set.
			g.a(rewardPressed ? chestOpen : chestClosed, 0, topY, 0);
		} else {
			inputManager.drawFrameWithFlag(g, topY, bottomY - topY, 0, true);

			// With no unfinished tasks, two images and three centered markup lines replace the
			// list.
			if (taskPanel.isEmpty()) {
				GameUtils.scaleForDevice(232);
				int centerY = topY + GameUtils.scaleForDevice(190)
						+ (javax.microedition.lcdui.c.V >> 1);
				g.a(emptyTitle, ActivityScreen.screenWidth >> 1, centerY
						- GameUtils.scaleForDevice(15), 33);
				g.a(emptySubtitle, ActivityScreen.screenWidth >> 1, centerY
						+ GameUtils.scaleForDevice(85), 17);
				g.a(16708799);
				int lineH = GameUtils.scaleForDevice(24);
				int x1 = ActivityScreen.screenWidth;
				String chunk = "本日的{日常任务}已经全部完成，";
				// Each line is centered by subtracting its measured width from the screen width
				// and halving the rest. For a 360-wide screen and a 200-wide line, the line starts
				// at 80.
				x1 -= TextRenderer.measureWidth(g, chunk);
				TextRenderer.drawMarkup(g, chunk, x1 >> 1, centerY, 16601527);
				centerY += lineH;
				x1 = ActivityScreen.screenWidth;
				chunk = "请不要忘记{点击宝箱领取奖励}哦～";
				x1 -= TextRenderer.measureWidth(g, chunk);
				TextRenderer.drawMarkup(g, chunk, x1 >> 1, centerY, 16601527);
				centerY += lineH;
				x1 = ActivityScreen.screenWidth;
				chunk = "明天请继续努力吧！";
				x1 -= TextRenderer.measureWidth(g, chunk);
				TextRenderer.drawMarkup(g, chunk, x1 >> 1, centerY, 16601527);
				g.b();
			} else {
				taskPanel.draw(g);
			}

			inputManager.drawFrameWithTitle(g, topY, bottomY - topY, 0);
			g.a(footerBg, ActivityScreen.screenWidth >> 1, topY + GameUtils.scaleForDevice(4), 17);
			int bannerW = GameUtils.scaleSize(84);
			// panelBg is a vertical strip of 13 equal frames, and frame 5 is cropped out as the
			// header banner.
			int bannerH = panelBg.c() / 13;
			int bannerX = (ActivityScreen.screenWidth - bannerW) >> 1;
			int bannerY = topY + GameUtils.scaleSize(3);
			GameUtils.drawImage(g, panelBg, bannerX, bannerY, 0, bannerH * 5, bannerW, bannerH);
			g.a(rewardTitle, GameUtils.scaleForDevice(10), topY + GameUtils.scaleForDevice(8), 0);
			int tabX = GameUtils.scaleSize(15);
			int tabY = topY + GameUtils.scaleSize(35);
			int tabW = taskBarBg.b();
			int tabH = taskBarBg.c() / 3;
			int tabSpacing = GameUtils.scaleSize(112);
			// maps a tab state to its frame in the tab image
			int[] stateToFrame = { 2, 0, 1 };

			int tabImgW = GameUtils.scaleSize(96);
			int tabImgH = progressBg.c();
			int tabImgSrcW = progressBg.b();

			for (int i = 0; i < 3; i++) {
				int bx = tabX - GameUtils.scaleSize(15);
				int by = tabY + GameUtils.scaleSize(55);
				// The label plate is drawn as left and right halves taken from the two ends of
				// progressBg, so both caps stay intact at a width of 96.
				GameUtils.drawImage(g, progressBg, bx, by, 0, 0, tabImgW >> 1, tabImgH);
				GameUtils.drawImage(g, progressBg, bx + (tabImgW >> 1), by, tabImgSrcW - (tabImgW >> 1), 0,
						tabImgW >> 1, tabImgH);


				if (tabStates[i] == 0) {
					g.a(11579568);
				} else {
					g.a(16706480);
				}

				String label = tabPoints[i] + "活跃点";
				TextRenderer.drawText(g, label, bx + (tabImgW - TextRenderer.measureWidth(g, label) >> 1),
						by + GameUtils.scaleSize(10));

				// A claimable tab shows the pulse animation instead of a frame, so stateToFrame[1]
				// is never reached here. Idle tabs use frame 2, done tabs use frame 1, and states
				// outside 0..2 draw no tab image.
				if (tabStates[i] == 1) {
					pulseEffect.drawAt(g, tabX + (tabW >> 1) + GameUtils.scaleSize(4), tabY
							+ tabH - GameUtils.scaleSize(8));
				} else if (tabStates[i] >= 0 && tabStates[i] < stateToFrame.length) {
					int frame = stateToFrame[tabStates[i]];
					GameUtils.drawImage(g, taskBarBg, tabX, tabY, 0, frame * tabH, tabW, tabH);
				}

				tabX += tabSpacing;
			}

			int barY = tabY + GameUtils.scaleSize(85);
			int segW = GameUtils.scaleSize(40);
			int segH = dividerBar.c();
			int totalW = GameUtils.scaleSize(234);
			int startX = GameUtils.scaleSize(13);
			// The segment count rounds up. 234 / 40 = 5 and 200 < 234, so there are 6 segments,
			// and the 4 middle ones use the slice at source x segW.
			int segments = totalW / segW;

			if (segments * segW < totalW)
				segments++;

			for (int i = 1; i < segments - 1; i++) {
				GameUtils.drawImage(g, dividerBar, startX + segW * i, barY, segW, 0, segW, segH);
			}

			// The left cap uses the first slice. The right end reuses that slice through
			// drawImageClipped with transform argument 2, placed against startX + totalW.
			GameUtils.drawImage(g, dividerBar, startX, barY, 0, 0, segW, segH);
			GameUtils.drawImageClipped(g, dividerBar, 0, 0, segW, segH, 2, startX + totalW, barY, 24);

			// Skipped until tasks with points have arrived, which keeps the division defined. For
			// example, 30 of 120 points fills 230 * 30 / 120 = 57 units.
			if (totalPoints != 0) {
				int fillW = GameUtils.scaleSize(230) * completedPoints / totalPoints;

				if (fillW > 0) {
					GameUtils.drawImage(g, progressFill, GameUtils.scaleSize(17), barY
							+ GameUtils.scaleSize(3), 0, 0, fillW, progressFill.c());
				}

				String progressLabel = completedPoints + "/" + totalPoints;
				g.a(16772016);
				TextRenderer.drawText(g, progressLabel, GameUtils.scaleSize(20) + GameUtils.scaleSize(230),
						GameUtils.scaleSize(2) + barY);
			}
		}
	}

	@Override
	public final void paintAt(javax.microedition.lcdui.h g, int x, int y) {
		int x1 = GameUtils.scaleForDevice(14);
		int y1 = GameUtils.scaleForDevice(5);
		int w1 = GameUtils.scaleForDevice(286);
		int h1 = rewardPanelBg.c();
		int x2 = GameUtils.scaleForDevice(22);
		int y2 = y;
		int index = 0;
		// The slot width comes from the first icon and is used to center every count label.
		int slotW = rewardIcons[0].b();
		int rewardSlotStepX = GameUtils.scaleForDevice(105);

		for (int i = 0; i < 3; i++) {
			y2 += y1;
			GameUtils.drawImage(g, rewardPanelBg, x1, y2, 0, 0, (w1 >> 1) + 4, h1);
			GameUtils.drawImage(g, rewardPanelBg, x1 + (w1 >> 1), y2, rewardPanelBg.b() - (w1 >> 1), 0,
					w1 >> 1, h1);

			String label = "累计" + tabPoints[i] + "点活跃值奖励";
			g.a(16776067);
			TextRenderer.drawText(g, label, x1 + (w1 - TextRenderer.measureWidth(g, label) >> 1),
					GameUtils.scaleForDevice(5) + y2);
			y2 += h1 + y1;
			int count = tabTaskCounts[i];

			for (int j = 0; j < count; j++) {
				g.a(rewardSlotBg, x2, y2, 0);
				javax.microedition.lcdui.j iconImg = rewardIcons[index];
				g.a(iconImg, x2, y2, 0);
				g.a(5909802);
				String countLabel = "x" + rewardCounts[index];

				// Amounts of 10000 or more are shown in units of 万 using integer division, so
				// 25000 prints as 2万.
				if (rewardCounts[index] >= 10000) {
					countLabel = rewardCounts[index] / 10000 + "万";
				}
				TextRenderer.drawText(g, countLabel, x2 + (slotW - TextRenderer.measureWidth(g, countLabel) >> 1),
						GameUtils.scaleForDevice(66) + y2);
				x2 += rewardSlotStepX;
				index++;

				// Wraps after every third slot. The check after the loop adds the step for a
				// part-filled last row, so 3 rewards take one row and 4 take two.
				if (j % 3 == 2) {
					x2 = GameUtils.scaleForDevice(22);
					y2 += GameUtils.scaleForDevice(87);
				}
			}

			if (count % 3 > 0) {
				x2 = GameUtils.scaleForDevice(22);
				y2 += GameUtils.scaleForDevice(87);
			}
		}
	}

	/**
	 * Draws one task entry at (x, y): background, name, point value and description. It then draws
	 * either the done mark or the row button, whose position matches the hit region that message
	 * 127 adds at (215, 32).
	 */
	public final void paintTaskRow(javax.microedition.lcdui.h g, EntryInfo entry, int index, int x, int y) {
		g.a(titleBg, x, y, 0);
		int rowW = GameUtils.scaleForDevice(287);
		int rowH = headerBg.c();
		int rowSrcW = headerBg.b();
		int rowX = x + GameUtils.scaleForDevice(7);
		int rowY = y + GameUtils.scaleForDevice(7);
		// The left half is 4 units wider than half the width, so the two halves overlap by 4
		// units.
		GameUtils.drawImage(g, headerBg, rowX, rowY, 0, 0, (rowW >> 1) + 4, rowH);
		GameUtils.drawImage(g, headerBg, rowX + (rowW >> 1), rowY, rowSrcW - (rowW >> 1), 0, rowW >> 1,
				rowH);
		int x1 = GameUtils.scaleSize(15) + x;
		int y1 = GameUtils.scaleSize(11) + y;
		g.a(16449426);
		TextRenderer.drawText(g, entry.name, x1, y1);
		g.a(10551041);
		String numberText = "活跃点：";
		numberText = numberText + entry.count;
		TextRenderer.drawText(g, numberText,
				x1 + TextRenderer.measureWidth(g, entry.name) + GameUtils.scaleSize(9),
				y1);
		g.a(16449426);
		// The number is drawn again in the name color, over the end of the label just drawn,
		// starting right after the width of the fixed prefix.
		numberText = entry.count + "";
		TextRenderer.drawText(g, numberText, x1 + TextRenderer.measureWidth(g, entry.name)
				+ TextRenderer.measureWidth(g, "活跃点：") + GameUtils.scaleSize(9), y1);
		y1 += GameUtils.scaleSize(25);
		g.a(16777215);
		TextRenderer.drawText(g, entry.title, x1, y1);

		if (entry.enabled) {
			g.a(closeIcon, x + rowW - closeIcon.b(), GameUtils.scaleSize(9) + y, 0);
		} else {
			int btnX = x + GameUtils.scaleSize(215);
			int btnY = y + GameUtils.scaleSize(32);
			int stepX = rewardFrame.b();
			int stepY = rewardFrame.c() / 25;
			// Only this row's region 0 gets the pressed look, matching pressedSlot from the list
			// hit test.
			boolean isPressed = rewardPressed && selectedIndex12 == index && pressedSlot == 0;
			javax.microedition.lcdui.j btnImg = isPressed ? btnPressed : btnNormal;
			g.a(btnImg, btnX, btnY, 0);
			// rewardFrame holds 25 stacked frames, and frame 13 is overlaid on the button.
			GameUtils.drawImage(g, rewardFrame, btnX + GameUtils.scaleSize(18), btnY
					+ GameUtils.scaleSize(4), 0, 13 * stepY, stepX, stepY);
		}
	}

	@Override
	public final boolean handleMessage(FishBufferReader reader, byte[] payload, int type) {
		if (super.handleMessage(reader, payload, type))
			return true;

		int i;
		EntryInfo entry;
		HeroCard hero;
		GoodsItem item;

		switch (type) {
		case 127:
			if (!taskList.isEmpty()) {
				taskList.clear();
			}

			int taskCount = reader.readInt();

			for (int index = 0; index < taskCount; index++) {
				entry = new EntryInfo();
				entry.name = reader.readString();
				entry.title = reader.readString();
				entry.value = reader.readInt();
				entry.count = reader.readInt();
				entry.enabled = reader.readBoolean();
				// Every task counts toward the total. Completed tasks count toward progress and
				// are left out of the list, so the list holds only tasks still to do.
				totalPoints += entry.count;

				if (entry.enabled) {
					completedPoints += entry.count;
				} else {
					taskList.add(entry);
				}
			}

			// Three threshold and state pairs follow the task entries, one pair per tab.
			for (int k = 0; k < 3; k++) {
				tabPoints[k] = reader.readInt();
				tabStates[k] = reader.readInt();
			}

			GameLoader.busy = false;
			taskPanel.setHost(this);
			int panelTop = topY + GameUtils.scaleForDevice(145);
			int panelHeight = bottomY - panelTop - GameUtils.scaleForDevice(8);
			// The list starts 145 units below topY, under the tabs and the progress bar. Rows are
			// 87 units tall, with one hit region for the row button.
			taskPanel.setBounds(GameUtils.scaleSize(8), panelTop, titleBg.b(), panelHeight);
			taskPanel.setItems(taskList, GameUtils.scaleSize(87));
			taskPanel.addRegion(GameUtils.scaleSize(215), GameUtils.scaleSize(32), btnNormal.b(),
					btnNormal.c());
			taskPanel.startFling();
			return true;
		case 128:
			GameLoader.busy = false;

			if (!reader.readBoolean()) {
				pointerHandler.showToast(reader.readString());
				return true;
			}

			// A successful reply marks the tab at selectedIndex12 done before the rest of the
			// payload is read.
			tabStates[selectedIndex12] = tabDone;
			int msgCount = reader.readInt();

			for (i = 0; i < msgCount; i++) {
				pointerHandler.showToast(reader.readString());
			}

			// values arrive masked with the client key
			player.statusA = reader.readInt() ^ HeroInfo.xorKey;
			player.statusB = reader.readInt() ^ HeroInfo.xorKey;
			int heroCount = reader.readInt();

			for (i = 0; i < heroCount; i++) {
				hero = new HeroCard();
				hero.readFromStream(reader);
				ExtraItemManager.getInstance().add(hero);
			}

			int itemCount = reader.readInt();

			for (i = 0; i < itemCount; i++) {
				item = new GoodsItem();
				item.read(reader);
				ItemManager.getInstance().add(item);
			}

			player.hasAlert = false;

			// The alert flag ends up set only if some tab is still tabActive.
			for (int i3 = 0; i3 < tabStates.length; i3++) {
				if (tabStates[i3] == tabActive) {
					player.hasAlert = true;
				}
			}

			return true;
		case 224:
			// The leading int is read and discarded so that later reads line up.
			reader.readInt();
			int rewardCapacity = 30;
			int[] idArr = new int[rewardCapacity];
			int[] countArr = new int[rewardCapacity];
			int rewardIndex = 0;

			// For each tab the payload gives two amounts, then single ids, then id/amount pairs. A
			// positive first amount becomes a reward with icon id categoryIds[4], and a positive
			// second with categoryIds[7]; zero or negative amounts add nothing. Each appended
			// reward bumps tabTaskCounts[p], which loadRewards and paintAt use to group them.
			for (int p = 0; p < tabCount; p++) {
				tabTaskCounts[p] = 0;
				int itemId = reader.readInt();
				int coins = reader.readInt();

				if (itemId > 0) {
					idArr = ensureCapacity(idArr, rewardIndex);
					countArr = ensureCapacity(countArr, rewardIndex);
					idArr[rewardIndex] = FriendGiftManager.categoryIds[4];
					countArr[rewardIndex] = itemId;
					tabTaskCounts[p]++;
					rewardIndex++;
				}

				if (coins > 0) {
					idArr = ensureCapacity(idArr, rewardIndex);
					countArr = ensureCapacity(countArr, rewardIndex);
					idArr[rewardIndex] = FriendGiftManager.categoryIds[7];
					countArr[rewardIndex] = coins;
					tabTaskCounts[p]++;
					rewardIndex++;
				}

				int singleCount = reader.readInt();

				for (int q = 0; q < singleCount; q++) {
					idArr = ensureCapacity(idArr, rewardIndex);
					countArr = ensureCapacity(countArr, rewardIndex);
					idArr[rewardIndex] = reader.readInt();
					// Single entries carry no amount, so they show as x1.
					countArr[rewardIndex] = 1;
					tabTaskCounts[p]++;
					rewardIndex++;
				}

				int pairCount = reader.readInt();

				for (int j = 0; j < pairCount; j++) {
					idArr = ensureCapacity(idArr, rewardIndex);
					countArr = ensureCapacity(countArr, rewardIndex);
					idArr[rewardIndex] = reader.readInt();
					countArr[rewardIndex] = reader.readInt();
					tabTaskCounts[p]++;
					rewardIndex++;
				}
			}

			// The arrays are trimmed to the exact count, so rewardIds.length is the number of
			// icons loadRewards loads.
			rewardIds = new int[rewardIndex];
			rewardCounts = new int[rewardIndex];
			System.arraycopy(idArr, 0, rewardIds, 0, rewardIndex);
			System.arraycopy(countArr, 0, rewardCounts, 0, rewardIndex);
			GameLoader.busy = false;
			showingRewards = true;
			loadRewards();
			return true;
		default:
			return false;
		}
	}

	@Override
	public final void onEnter() {
		btnNormal = resourceManager.getImage(2125);
		btnPressed = resourceManager.getImage(2440);
		titleBg = resourceManager.getImage(2090);
		headerBg = resourceManager.getImage(2999);
		panelBg = resourceManager.getImage(2000);
		rewardFrame = resourceManager.getImage(2001);
		taskBarBg = resourceManager.getImage(2262);
		closeIcon = resourceManager.getImage(2998);
		progressBg = resourceManager.getImage(2955);
		progressFill = resourceManager.getImage(2993);
		dividerBar = resourceManager.getImage(2994);
		pulseEffect = new AnimationPlayer(2271, 2272, 0);
		footerBg = resourceManager.getImage(2964);
		chestClosed = resourceManager.getImage(2132);
		chestOpen = resourceManager.getImage(2442);
		rewardPanelBg = resourceManager.getImage(3012);
		rewardTitle = resourceManager.getImage(2429);
		sliderIcon = resourceManager.getImage(2133);
		rewardSlotBg = resourceManager.getImage(2111);
		emptyTitle = resourceManager.getImage(2961);
		emptySubtitle = resourceManager.getImage(2962);
	}

	@Override
	public final void onResume() {
		if (pulseEffect != null) {
			pulseEffect = null;
		}

		// one release per loaded image
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		ResourceDownloader.recycle();
		btnNormal = btnPressed = taskBarBg = null;
		headerBg = titleBg = panelBg = null;
		rewardFrame = taskBarBg = closeIcon = null;
		progressBg = progressFill = dividerBar = null;
		footerBg = chestClosed = chestOpen = null;
		rewardPanelBg = rewardTitle = sliderIcon = null;
		rewardSlotBg = emptyTitle = emptySubtitle = null;
		releaseImages();
	}

	@Override
	public final void onScrollDelta(int delta) {
	}

	@Override
	public final boolean onDragRegion(int x, int y, int deltaX, int deltaY) {
		rewardPressed = false;

		if (showingRewards) {
			slider.startDrag(deltaX, deltaY);
		} else {
			taskPanel.startDrag(deltaX, deltaY);
		}

		return true;
	}

	@Override
	public final void update() {
		taskPanel.update();
		slider.update();
		pulseEffect.step();
		pulseTicks++;

		if (pulseTicks == 16) {
			pulseEffect.sequence = 1;
			pulseEffect.reset();
		}

		if (pulseTicks == 24) {
			pulseEffect.sequence = 0;
			pulseEffect.reset();
			pulseTicks = 0;
		}
	}

	/**
	 * Takes the content limits from the host, loads the images, and sends request 103 with the
	 * player id. No tasks or tab states exist until a 127 message fills them.
	 */
	public ActivityScreen(SceneHost host) {
		taskPanel = new IconList();
		active = false;
		stage = 2;
		stateId = 103;
		this.host = host;
		topY = this.host.listTop;
		bottomY = this.host.listBottom;
		onEnter();
		PacketWriter packet = new PacketWriter();
		packet.writeInt(103);
		packet.writeInt(player.playerId);
		saveSession(packet, true);
	}
}
