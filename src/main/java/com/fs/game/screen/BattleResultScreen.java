/*
 * Shows the end-of-battle result screen: its rows of rewards and stat changes, a tip, or a
 * blinking prompt to continue. readData parses a payload whose layout depends on screenMode. For
 * mode 3, setupResult supplies the single reward instead. setWinState then writes the new values
 * into the player, picks the list of rows to show, and loads the images through onEnter, so
 * readData or setupResult must run before it. render slides in the banner, plays the button
 * animation and then reveals rows as update counts ticks; the pointer handlers stay locked until
 * the reveal finishes, then open a LevelUpScreen, replay the story or leave.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ImageSlot;
import com.fs.game.ItemManager;
import com.fs.game.SoundManager;
import com.fs.game.TeachManager;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.c;
import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

public final class BattleResultScreen extends BaseScreen {

	/**
	 * rewardLevel keeps the player's unmasked level from before a level-up, for the LevelUpScreen;
	 * rewardGold is copied into player.progressNow on a mode 1 win.
	 */
	private int rewardLevel, bonusCount, rewardGold;
	private boolean fromStory;
	private String partnerName;
	/**
	 * Row indices passed one by one to drawRewardRow; null or empty means a tip is shown instead
	 * of rows.
	 */
	private int[] resultTypes;
	private j titleImage, subtitleImage, bottomImage;
	private AnimationPlayer primaryButton, secondaryButton;
	private j tipImage, barImage, dividerImage, coinImage, closeButtonImage;
	/**
	 * musicOn records that update paused music, so onBack and the input handlers restore it;
	 * hintShown makes the result sound play once per setWinState; closeTapArmed links a press on
	 * the close button to the release that acts on it.
	 */
	private boolean musicOn, hintShown, closeTapArmed;

	private boolean victory, animationDone, canContinue;

	/**
	 * Once set, it receives all pointer input and is painted over this screen.
	 */
	private LevelUpScreen nextScreen;
	private int blinkTimer;
	private int subMode;
	private int itemA, itemB, itemC, itemD, itemE, itemF;
	private int rewardCount;
	private j[] rewardIcons;
	private int[] rewardIds, rewardAmounts;
	private int itemG;

	private int levelLimit, winStat, bonusStat;
	private final int SLOT_COUNT = 4;
	/**
	 * statsA and statsB each hold SLOT_COUNT values read in mode 1 and handed to LevelUpScreen.
	 */
	private int[] statsA = new int[SLOT_COUNT], statsB = new int[SLOT_COUNT];

    private final int STATE_NONE = 0, STATE_SUCCESS = 1, STATE_FAIL = 2, STATE_THREE = 3,
    		STATE_FOUR = 4, STATE_FIVE = 5, STATE_SIX = 6, STATE_SEVEN = 7;


    /**
     * Set by render and cleared by setWinState, so update only plays the result sound after a
     * paint has happened.
     */
    private boolean repainted = false;

	public int screenMode;
	/**
	 * Counts update ticks; it drives the banner slide, is reset to 0 when the button animation
	 * ends, and times the row reveal afterwards.
	 */
	private int elapsedTicks;
	/**
	 * While true, pointer releases are ignored and elapsedTicks keeps advancing.
	 */
	private boolean resultPending;
	private int contentOffsetY;

	/**
	 * resultPending starts true so no tap is handled until render has shown the whole result.
	 */
	public BattleResultScreen(int mode) {
		active = true;
		stage = 4;
		screenMode = mode;
		elapsedTicks = 0;
		resultPending = true;
		contentOffsetY = c.V >> 1;
	}

	/**
	 * Draws one row and returns a value that render adds to y. For most indices this is the height
	 * of one slice of barImage; for index 3 it is y plus the icon block height. Index 3 lays out
	 * the reward icons side by side; every other index draws a bar slice with a single number
	 * taken from the values table.
	 */
	private int drawRewardRow(h g, int index, int y) {
		int w1 = barImage.b();
		// the bar image holds 7 stacked row backgrounds
		int h = barImage.c() / 7;
		g.a(16777169);
		int stackHeight = h;

		if (index == 3) {
			int w = GameUtils.scaleForDevice(90);
			int startX = (this.screenWidth - w) >> 1;
			GameUtils.drawImage(g, barImage, startX,
					y - GameUtils.scaleForDevice(1), 0, index * h, w, h);
			int iconY = y + GameUtils.scaleSize(26);
			int slotW = GameUtils.scaleForDevice(85);
			// Centres the icon strip. With 3 rewards: totalW = 2 * slotW + dividerImage.b(), and
			// cx starts at (screenWidth - totalW) / 2, moving right by slotW for each icon.
			int totalW = (this.rewardCount - 1) * slotW
					+ dividerImage.b();
			int cx = (this.screenWidth - totalW) >> 1;
			for (int i = 0; i < rewardCount; i++) {
				g.a(rewardIcons[i], cx, iconY, 0);
				int labelY = iconY + dividerImage.c() + GameUtils.scaleForDevice(2);
				String label = "x " + this.rewardAmounts[i];
				g.a(coinImage, cx - GameUtils.scaleForDevice(3), labelY, 0);
				TextRenderer.getInstance();
				int w2 = dividerImage.b();
				// The amount label is centred under its icon by offsetting half of the difference
				// between dividerImage.b() and the measured text width.
				TextRenderer.drawText(g, label, (w2 - TextRenderer.measureWidth(g, label) >> 1)
						+ cx, labelY + GameUtils.scaleForDevice(3));
				cx += slotW;
			}
			stackHeight = y + dividerImage.c() + coinImage.c()
					+ GameUtils.scaleSize(28);
		} else {
			if (index == 4)
				g.a(16751010);
			else if (index == 0)
				g.a(6946689);
			else
				g.a(16777169);
			int startX = (this.screenWidth - w1) >> 1;
			GameUtils.drawImage(g, barImage, startX,
					y - GameUtils.scaleForDevice(1), 0, index * h, w1, h);
			int numX = startX + GameUtils.scaleSize(88);
			int numY = y + GameUtils.scaleSize(4);
			// The row index selects the number: for example, index 0 shows itemD, index 2 shows
			// itemC and index 4 shows itemB; indices 3 and 6 map to 0.
			int[] values = { this.itemD, this.itemA, this.itemC, 0, this.itemB,
					this.itemE, 0 };
			TextRenderer.drawNumberWithPad(g, values[index], numX, numY, 0);
		}
		return stackHeight;
	}

	/**
	 * Draws the tip panel centred at y. Text that fits in 240 scaled units goes on one line,
	 * centred vertically inside tipImage.c(). Longer text is wrapped within that width. Null or
	 * empty text draws only the panel.
	 */
	private void drawCenteredText(h g, int y, String text) {
		g.a(this.tipImage, this.screenWidth >> 1, y, 17);
		if (text != null && text.length() != 0) {
			g.a(16777215);
			int areaW = GameUtils.scaleForDevice(240);
			int areaH = this.tipImage.c();
			int textW = TextRenderer.measureWidth(g, text);
			int lineH = TextRenderer.getLineSpacing(g);
			if (textW <= areaW) {
				TextRenderer.drawText(g, text, (this.screenWidth - textW) >> 1, y
						+ ((areaH - lineH) >> 1));
			} else {
				int lines = TextRenderer.measureLines(g, text, areaW);
				int startX = (this.screenWidth - areaW) >> 1;
				int startY = y + ((areaH - lines) >> 1);
				g.e(startX, startY, areaW, lines);
				TextRenderer.drawWrappedDefault(g, text, startX, startY);
				g.b();
			}
		}
	}

	/**
	 * Leaves the result screen for whatever comes next. The story menus are cleared first, so a
	 * replay is no longer offered. A pending scene takes priority and opens an EscapeScreen; mode
	 * 10 returns to BossChallengeScreen; otherwise the cached GameConfig.fontManager screen is
	 * re-entered and the cache is dropped.
	 */
	private void exitScreen() {
		GameConfig.subMenu = null;
		GameConfig.mainMenu = null;
		GameLoader.popScreen();
		SoundManager.getInstance().releaseSounds();
		if (GameConfig.scene != null) {
			GameLoader.pushScreen(new EscapeScreen(GameConfig.scene));
			GameConfig.scene = null;
		} else if (this.screenMode == 10) {
			GameLoader.pushScreen(new BossChallengeScreen());
		} else {
			// The screen that started the battle is entered again, as in EscapeScreen.
			BottomBarScreen cache = GameConfig.fontManager;
			cache.onEnter();
			cache.onStop();
			GameConfig.fontManager = null;
		}
	}

	/**
	 * Restores music only if update paused it, then leaves the screen.
	 */
	public final void onBack() {
		if (this.musicOn) {
			this.canvasRenderer.setMusicEnabled(SoundManager.musicOn);
		}
		exitScreen();
	}

	/**
	 * Acts as the press half of a tap. With a LevelUpScreen open, the press goes to it. Otherwise
	 * the close-tap flag is armed only when the story menu exists and the press lands inside the
	 * close button. That button is placed at the same position render draws it.
	 */
	@Override
	public final void onPointerMove(int pointerX, int pointerY) {
		if (this.nextScreen != null) {
			this.nextScreen.onPointerPressed(pointerX, pointerY);
		} else {
			int btnY = this.screenHeight - GameUtils.scaleForDevice(40)
					- closeButtonImage.c();
			if (GameConfig.subMenu != null && GameUtils.inRect(pointerX, pointerY,
					GameUtils.scaleForDevice(5), btnY,
					closeButtonImage.b(), closeButtonImage.c())) {
				this.closeTapArmed = true;
			}
			this.canvasRenderer.notifyPress();
		}
	}

	/**
	 * Acts as the release half of a tap, and does nothing while the result is still being
	 * revealed.
	 */
	@Override
	public final void onPointerDrag(int pointerX, int pointerY, int dragX,
			int dragY) {
		if (this.nextScreen != null) {
			this.nextScreen.onPointerReleased(pointerX, pointerY);
		} else if (!resultPending) {
			// An armed tap released inside the button replays the story: this screen is popped,
			// then the StoryScene is pushed with IntroScreen on top of it. Released outside, the
			// tap is just dropped.
			if (this.closeTapArmed) {
				int btnY = this.screenHeight - GameUtils.scaleForDevice(40)
						- closeButtonImage.c();
				if (GameUtils.inRect(pointerX, pointerY,
						GameUtils.scaleForDevice(5), btnY,
						closeButtonImage.b(), closeButtonImage.c())) {
					if (musicOn) {
						this.canvasRenderer.setMusicEnabled(SoundManager.musicOn);
					}
					GameLoader.popScreen();
					StoryScene scene = new StoryScene();
					scene.hasSecondRow = true;
					scene.rawData = GameConfig.mainMenu;
					scene.stageData = GameConfig.subMenu;
					GameLoader.pushScreen(scene);
					GameLoader.pushScreen(new IntroScreen(scene.rawData));
				}
				closeTapArmed = false;
			} else {
				if (musicOn) {
					this.canvasRenderer.setMusicEnabled(SoundManager.musicOn);
				}
				// A plain tap either opens the level-up view, if mode 1 raised the level, or
				// leaves.
				if (canContinue) {
					this.nextScreen = new LevelUpScreen(rewardLevel,
							levelLimit, statsA, statsB);
				} else {
					exitScreen();
				}
			}
		}
	}

	/**
	 * Reads the result payload in a fixed order for each screenMode; the order of reads is the
	 * payload layout and must not change. Modes not listed read nothing.
	 */
	public final void readData(FishBufferReader reader) {
		switch (this.screenMode) {
		case 1:
			itemC = reader.readInt();
			winStat = reader.readInt();
			levelLimit = reader.readInt();
			bonusStat = reader.readInt();
			for (int i = 0; i < statsA.length; i++) {
				statsA[i] = reader.readInt();
			}
			// The last statsB slot is read after rewardGold, not together with the other slots.
			for (int i = 0; i < statsB.length - 1; i++) {
				statsB[i] = reader.readInt();
			}
			rewardGold = reader.readInt();
			statsB[statsB.length - 1] = reader.readInt();
			canContinue = false;
			// player stats are kept masked with HeroInfo.xorKey
			if (levelLimit > (this.player.level ^ HeroInfo.xorKey)) {
				rewardLevel = this.player.level ^ HeroInfo.xorKey;
				canContinue = true;
			}
			rewardCount = reader.readInt();
			rewardIcons = new j[rewardCount];
			rewardIds = new int[rewardCount];
			rewardAmounts = new int[rewardCount];
			// Each reward is an id followed by an amount; the ids later select the reward icons in
			// onEnter.
			for (int i = 0; i < rewardCount; i++) {
				rewardIds[i] = reader.readInt();
				rewardAmounts[i] = reader.readInt();
			}
			// Hero cards, goods and a block of extra ints follow only when there is at least one
			// reward. Each is count-prefixed, and the cards and goods are added to their managers
			// as they are read.
			if (rewardCount != 0) {
				int heroCount = reader.readInt();
				HeroCard[] heroCards = new HeroCard[heroCount];
				for (int i = 0; i < heroCount; i++) {
					heroCards[i] = new HeroCard();
					heroCards[i].readFromStream(reader);
					ExtraItemManager.getInstance().add(heroCards[i]);
				}
				int goodsCount = reader.readInt();
				GoodsItem[] goodsList = new GoodsItem[goodsCount];
				for (int i = 0; i < goodsCount; i++) {
					goodsList[i] = new GoodsItem();
					goodsList[i].read(reader);
					ItemManager.getInstance().add(goodsList[i]);
				}
				int extraCount = reader.readInt();
				int[] extraData = new int[extraCount];
				for (int i = 0; i < extraCount; i++) {
					extraData[i] = reader.readInt();
				}
			}
			break;
		case 5:
			itemA = reader.readInt();
			itemD = reader.readInt();
			itemF = reader.readInt();
			bonusCount = reader.readInt();
			break;
		case 7:
			itemE = reader.readInt();
			rewardCount = reader.readInt();
			rewardIcons = new j[rewardCount];
			rewardIds = new int[rewardCount];
			rewardAmounts = new int[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				rewardIds[i] = reader.readInt();
				rewardAmounts[i] = reader.readInt();
			}
			int goodsCount2 = reader.readInt();
			for (int i = 0; i < goodsCount2; i++) {
				GoodsItem item = new GoodsItem();
				item.read(reader);
				ItemManager.getInstance().add(item);
			}
			break;
		case 8:
			itemE = reader.readInt();
			break;
		case 9:
			// Mode 9 always reads three ints; subType decides which fields receive the two data
			// values, and any other subType only records subMode.
			int subType = reader.readInt();
			int data1 = reader.readInt();
			int data2 = reader.readInt();
			this.subMode = subType;
			switch (subType) {
			case 1:
				itemA = data1;
				itemF = data2;
				break;
			case 2:
				itemB = data1;
				itemG = data2;
				break;
			case 3:
				itemE = data1;
				this.player.tokenCount = HeroInfo.xorKey ^ data2;
				break;
			}
			break;
		}
	}

	/**
	 * Draws the screen in order: background, banner sliding up, button animation, then result rows
	 * or tip once the animation is done, and finally either the LevelUpScreen or the blinking
	 * prompt.
	 */
	@Override
	public final void render(h g) {
		this.repainted = true;
		GameUtils.setClipAndSize(g, 1442561);

		g.a(this.titleImage, 0, this.screenHeight >> 1, 0x24);
		g.a(this.subtitleImage, 0,
				(this.screenHeight >> 1) - GameUtils.scaleForDevice(1), 0);
		if (!this.victory) {
			g.b(-450418905);
		}
		// Banner slide offsets by tick: tick 0 uses scaled -40, tick 3 uses -10, and from tick 5
		// on, or once the animation is done, the offset is 0.
		int[] offsets = { -40, -25, -15, -10, -5, 0 };
		int bottomOffset;
		if (this.animationDone || this.elapsedTicks >= offsets.length) {
			bottomOffset = 0;
		} else {
			bottomOffset = GameUtils.scaleForDevice(offsets[this.elapsedTicks]);
		}

		g.a(this.bottomImage, this.screenWidth >> 1, this.screenHeight
				- bottomOffset, 0x21);
		GameUtils.drawImageClipped(g, this.bottomImage, 0, 0, this.bottomImage
				.b(), this.bottomImage.c(), 0x3, this.screenWidth >> 1,
				bottomOffset, 0x11);
		if (this.secondaryButton != null) {
			this.secondaryButton.drawAt(g, this.screenWidth >> 1,
					GameUtils.scaleForDevice(190) + this.contentOffsetY);
		}
		this.primaryButton.drawAt(g, this.screenWidth >> 1, GameUtils
				.scaleForDevice(190)
				+ this.contentOffsetY);
		// The buttons play their first sequence until the last frame, then switch to sequence 1.
		// elapsedTicks is reset here, so the reveal timing starts from the end of the animation.
		if (!this.animationDone) {
			if (this.primaryButton.isAtLastFrame()) {
				this.primaryButton.sequence = 1;
				this.primaryButton.reset();
				if (this.secondaryButton != null) {
					this.secondaryButton.sequence = 1;
					this.secondaryButton.reset();
				}
				this.animationDone = true;
				this.elapsedTicks = 0;
			} else {
				this.primaryButton.advance();
				if (this.secondaryButton != null)
					this.secondaryButton.advance();
			}
		}
		if (this.animationDone) {
			if (resultTypes == null || resultTypes.length == 0) {
				// A mode 10 win with no rows unlocks input at once. Any other case shows the panel
				// empty for two ticks, then the tip, and unlocks from tick 4.
				if (this.screenMode == 10 && this.victory) {
					resultPending = false;
				} else {
					int spacing = GameUtils.scaleForDevice(300);
					spacing = spacing + this.contentOffsetY;
					g.a(this.tipImage, this.screenWidth >> 1, spacing, 17);
					int tipY = spacing;
					if (this.elapsedTicks <= 1) {
						drawCenteredText(g, tipY, "");
					} else {
						drawCenteredText(
								g,
								tipY,
						this.screenMode == 10 ? "已向所有好友发送求助！"
								: "请强化宠物或召唤宠物增强实力再战！");
						if (resultPending && this.elapsedTicks >= 4) {
							resultPending = false;
							// Unlocking also hands a running type 11 tutorial over to type 2.
							TeachManager teach = TeachManager.getInstance();
                            if (teach.isTypeActive(11)) {
								teach.active = false;
								teach.startTypeNow(2);
							}
						}
					}
				}
			} else {
				int typeCount = resultTypes.length;
				// A single row of type 6 shows the runaway-partner tip instead of a row, with the
				// same two-tick delay and unlock at tick 4.
				if (typeCount == 1 && resultTypes[0] == 6) {
					int spacing = GameUtils.scaleForDevice(300);
					spacing = spacing + this.contentOffsetY;
					g.a(this.tipImage, this.screenWidth >> 1, spacing, 17);
					int tipY = spacing;
					if (this.elapsedTicks <= 1) {
						drawCenteredText(g, tipY, "");
					} else {
						drawCenteredText(g, tipY, "上仙虽然胜利，但是{"
								+ this.partnerName + "}携带着灵宝跑路了。");
						if (resultPending && this.elapsedTicks >= 4)
							resultPending = false;
					}
				} else {
					// Rows start lower on a defeat. Row i appears from tick 2i, so for {2, 3} row
					// 0 shows at tick 0, row 1 at tick 2, and input unlocks at tick 4.
					int y = (victory ? GameUtils.scaleSize(220)
							: GameUtils.scaleSize(256))
							+ this.contentOffsetY;
					// rows appear one after another, two ticks apart
					for (int i = 0; i < typeCount
							&& this.elapsedTicks >= (i << 1); i++) {
						y += drawRewardRow(g, resultTypes[i], y)
								+ GameUtils.scaleForDevice(5);
					}
					if (resultPending
							&& this.elapsedTicks >= (typeCount << 1))
						resultPending = false;
				}
			}
		}
		if (this.nextScreen != null) {
			this.nextScreen.paint(g);
		} else if (!resultPending) {
			// The prompt fades over a 60-tick cycle. Alpha stays at 100 up to tick 10, falls to 50
			// at tick 20, is clamped to 0 from tick 30 to 40, and climbs back to 95 at tick 59. It
			// is then scaled to 0..255, so 50 becomes 127.
			String text = canContinue ? "点击屏幕继续" : "点击屏幕返回";
			int alpha;
			if (this.blinkTimer >= 30)
				alpha = 0;
			else
				alpha = 100;
			if (this.blinkTimer > 40)
				alpha = (this.blinkTimer - 40) * 5;
			else if (this.blinkTimer > 10)
				alpha -= (this.blinkTimer - 10) * 5;
			alpha = alpha * 255 / 100;
			if (alpha < 0)
				alpha = 0;
			else if (alpha > 255)
				alpha = 255;
			g.a(255, 255, 255, alpha);
			TextRenderer.drawText(g, text,
					this.screenWidth - TextRenderer.measureWidth(g, text) >> 1,
					this.screenHeight - GameUtils.scaleForDevice(54));
			this.blinkTimer++;
			if (this.blinkTimer >= 60)
				this.blinkTimer = 0;
			// The close button only appears when story menu data exists, matching the check in
			// onPointerMove.
			if (GameConfig.subMenu != null) {
				g.a(this.closeButtonImage, GameUtils.scaleForDevice(5),
						this.screenHeight - GameUtils.scaleForDevice(40), 36);
			}
		}
	}

	/**
	 * Applies the outcome of the battle. It loads the images through onEnter, then writes the
	 * payload from readData or setupResult into the player and picks the rows to show. A mode 1 or
	 * 7 defeat, and the cases not listed, leave resultTypes unset, so render shows the tip.
	 * Clearing hintShown and repainted replays the result sound after the next paint.
	 */
	public final void setWinState(boolean won) {
		this.victory = won;
		onEnter();
		switch (this.screenMode) {
		case 1:
			if (this.victory) {
				// Values coming from the payload are stored through HeroInfo.xorKey before being
				// put on the player, matching the masking used in readData.
				this.player.expCurrent = this.winStat ^ HeroInfo.xorKey;
				if (this.canContinue) {
					this.player.level = this.levelLimit ^ HeroInfo.xorKey;
					this.player.expNeeded = bonusStat;
					this.player.mpCurrent = this.player.mpMax = this.statsB[0]
							^ HeroInfo.xorKey;
					this.player.maxStamina = this.statsB[1] ^ HeroInfo.xorKey;
					this.player.spMax = this.statsB[2] ^ HeroInfo.xorKey;
					this.player.charm = this.statsB[3] ^ HeroInfo.xorKey;
					this.player.progressNow = this.rewardGold;
				}
				// Row 2 shows itemC; row 3 is added only when there are reward icons to show.
				if (this.rewardCount == 0) {
					this.resultTypes = new int[] { 2 };
				} else {
					this.resultTypes = new int[] { 2, 3 };
				}
			}
			break;
		case 3:
			if (this.victory) {
				// Mode 3 relies on setupResult: a story battle shows the reward row, while any
				// other battle shows the runaway-partner tip.
				if (this.fromStory)
					this.resultTypes = new int[] { 3 };
				else
					this.resultTypes = new int[] { 6 };
			}
			break;
		// Mode 5 updates the player whatever the outcome and always shows rows 1 and 0.
		case 5:
			this.player.spCurrent = this.itemF ^ HeroInfo.xorKey;
			this.player.charm = this.bonusCount ^ HeroInfo.xorKey;
			this.resultTypes = new int[] { 1, 0 };
			break;
		case 7:
			if (this.victory) {
				if (this.rewardCount == 0) {
					this.resultTypes = new int[] { 5 };
				} else {
					this.resultTypes = new int[] { 5, 3 };
				}
			}
			break;
		case 8:
			this.resultTypes = new int[] { 5 };
			break;
		case 9:
			if (this.subMode == 1) {
				this.player.spCurrent = this.itemF ^ HeroInfo.xorKey;
				this.resultTypes = new int[] { 1 };
			} else if (this.subMode == 2) {
				this.player.rankId = this.itemG ^ HeroInfo.xorKey;
				this.resultTypes = new int[] { 4 };
			} else if (this.subMode == 3) {
				this.resultTypes = new int[] { 5 };
			}
			break;
		}
		this.hintShown = false;
		this.repainted = false;
	}

	/**
	 * Sets up a single reward of one item, with its icon id taken from slot.x, together with the
	 * partner name used by the runaway tip. It must run before setWinState, because onEnter loads
	 * icons from rewardIds.
	 */
	public final void setupResult(boolean fromStory, ImageSlot slot,
			String partnerName) {
		this.fromStory = fromStory;
		this.partnerName = partnerName;
		rewardCount = 1;
		rewardIcons = new j[rewardCount];
		rewardIds = new int[rewardCount];
		rewardAmounts = new int[rewardCount];
		rewardIds[0] = slot.x;
		rewardAmounts[0] = 1;
	}

	@Override
	public final boolean handleMessage(FishBufferReader reader, byte[] data,
			int length) {
		// Consumes no messages.
		return false;
	}

	/**
	 * Creates the button animations, with victory getting two and defeat one, and starts them in
	 * the state matching animationDone. It fetches eight fixed images plus one icon per reward id,
	 * so rewardIcons must already be sized.
	 */
	@Override
	public final void onEnter() {
		int btnState = this.animationDone ? 1 : 0;
		if (this.victory) {
			this.primaryButton = new AnimationPlayer(2207, 2208, btnState);
			this.secondaryButton = new AnimationPlayer(2214, 2213, btnState);
		} else {
			this.primaryButton = new AnimationPlayer(2216, 2215, btnState);
		}
		this.closeButtonImage = this.resourceManager.getImage(2127);
		this.titleImage = this.resourceManager.getImage(2849);
		this.subtitleImage = this.resourceManager.getImage(2850);
		this.bottomImage = this.resourceManager.getImage(2840);
		this.tipImage = this.resourceManager.getImage(2221);
		this.barImage = this.resourceManager.getImage(2206);
		this.dividerImage = this.resourceManager.getImage(2115);
		this.coinImage = this.resourceManager.getImage(2148);
		for (int i = 0; i < this.rewardCount; i++)
			this.rewardIcons[i] = this.resourceManager.getImage(this.rewardIds[i]);
	}

	/**
	 * Drops the animation players and calls release once for each image fetched in onEnter: one
	 * per reward icon plus eight for the fixed images. It then clears every image reference and
	 * releases the sounds.
	 */
	@Override
	public final void onResume() {
		if (this.primaryButton != null) {
			AnimationPlayer prev = this.primaryButton;
			this.primaryButton = null;
		}
		if (this.secondaryButton != null) {
			AnimationPlayer prev = this.secondaryButton;
			this.secondaryButton = null;
		}
		for (int i = 0; i < this.rewardCount; i++) {
			this.resourceManager.release();
			this.rewardIcons[i] = null;
		}
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();
		this.resourceManager.release();

		this.titleImage = this.subtitleImage = this.bottomImage = null;
		this.tipImage = this.barImage = this.dividerImage = this.coinImage = null;
		this.closeButtonImage = null;
		SoundManager.getInstance().releaseSounds();
	}

	/**
	 * Called every tick.
	 */
	@Override
	public final void update() {
		// Runs once per setWinState, after the first paint. It pauses playing music, remembers
		// that for restoring, and plays the win (0) or lose (1) sound.
		if (this.repainted && !this.hintShown) {
			this.hintShown = true;
			if (SoundManager.musicOn) {
				this.musicOn = true;
				this.canvasRenderer.pauseMusic();
			}
			if (this.victory) {
				this.canvasRenderer.playSound(0);
			} else {
				this.canvasRenderer.playSound(1);
			}
		}
		if (this.nextScreen != null) {
			LevelUpScreen levelUp = this.nextScreen;
		}
		// Stops counting once input is unlocked, so the reveal state stays fixed afterwards.
		if (resultPending) {
			this.elapsedTicks++;
		}
	}

	/**
	 * Dereferences nextScreen unconditionally, so nextScreen must already exist when this runs; it
	 * releases that screen and then leaves.
	 */
	@Override
	public final void onStart() {
		this.nextScreen.release();
		exitScreen();
	}

	@Override
	public final void run() {
	}
}
