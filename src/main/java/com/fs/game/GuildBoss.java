/*
 * Holds the state of one boss fight, either a guild boss or a world boss, and draws its panels.
 * The readBasic, readSummary and readDetail methods fill the public fields from server records
 * read through FishBufferReader. The bossType they store decides what drawDetail, drawRankPanel
 * and countRows show: for type 0 a live fight with an HP bar, timers and a damage ranking, for
 * other types a reward list with an optional last-hit row. The panel images are static and shared
 * by every instance, so loadImages must run before any draw method and again after releaseImages.
 */
package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

// Guild boss/raid content.
public final class GuildBoss {
	public String bossTitle;
	public int totalDamage;
	public int totalHp;
	/**
	 * Remaining time, multiplied by 10 when the wire value is positive; zero or negative values
	 * are stored unchanged.
	 */
	public int remainTicks;
	public int bossType;
	public int bossLevel;
	/**
	 * Screen width used to centre images and text, copied once from UiConstants.colorLight.
	 */
	private final int panelWidth;
	/**
	 * Indexed by levelType to fill the condition placeholders in the detail template; index 0
	 * yields empty text, and a levelType outside the table also yields empty text.
	 */
	private final String[] levelUnits;
	private final String[] levelSuffixes;
	public String detailText;
	/**
	 * Placeholder tokens in the detail template, each replaced by the value at the same index in
	 * readDetail's replacement array, so the two must stay in the same order and length.
	 */
	private final String[] detailKeys;
	public int levelType;
	public int levelValue;
	public int durationHours;
	/**
	 * Cooldown before the next fight, scaled by 10 like remainTicks; zero selects the frame view
	 * in drawCooldownOrTimer.
	 */
	public int cooldownLeft;
	private static javax.microedition.lcdui.j progressBarImg;
	private static javax.microedition.lcdui.j cooldownPanel;
	public String statusText;
	private static javax.microedition.lcdui.j frameTopImg;
	private static javax.microedition.lcdui.j cooldownBgImg;
	/**
	 * One list of award names per rank, plus one extra final entry that holds the last-hit award.
	 */
	public String[][] rankAwards;
	public String[] rankNames;
	public int[] rankDamages;
	/**
	 * Starts empty and is only overwritten when a record flags a last hit, so an older value
	 * survives records that carry none.
	 */
	public String lastHitName;
	public int lastHitDamage;
	private static javax.microedition.lcdui.j titleBarImg;
	/**
	 * Three pieces of the HP bar: index 0 is the frame, 1 is the stretchable fill body and 2 is
	 * the fill's end cap.
	 */
	private static javax.microedition.lcdui.j[] rankBarImgs = new javax.microedition.lcdui.j[3];

	public GuildBoss() {
		this.bossTitle = "\u5e2e\u6d3eBOSS";
		this.levelUnits = new String[] { "", "\u8d21\u732e\u5ea6", "\u7b49\u7ea7" };
		this.levelSuffixes = new String[] { "", "\u70b9", "\u7ea7" };
		this.detailText = "";
		this.detailKeys = new String[] { "existTime", "conditionType",
				"conditionLimit", "limitName", "oneHurt", "oneAward",
				"awardType", "onceAwardLimit", "allAwardLimit" };
		this.lastHitName = "";
		this.panelWidth = UiConstants.colorLight;
	}

	/**
	 * Fetches every static image the draw methods use. It must run before drawing, because each
	 * draw dereferences these fields.
	 */
	public static void loadImages() {
		ResourceDownloader resourceDownloader = ResourceDownloader.getInstance();
		GuildBoss.cooldownPanel = resourceDownloader.getImage(2466);
		GuildBoss.progressBarImg = resourceDownloader.getImage(2001);
		GuildBoss.frameTopImg = resourceDownloader.getImage(2125);
		GuildBoss.cooldownBgImg = resourceDownloader.getImage(2386);
		GuildBoss.titleBarImg = resourceDownloader.getImage(3020);
		for (int i = 0; i < GuildBoss.rankBarImgs.length; ++i) {
			GuildBoss.rankBarImgs[i] = resourceDownloader.getImage(3021 + i);
		}
	}

	/**
	 * Clears the static image references. drawDetail, drawCooldownOrTimer and related methods fail
	 * until loadImages runs again.
	 */
	public static void releaseImages() {
		ResourceDownloader.getInstance();
		for (int i = 0; i < GuildBoss.rankBarImgs.length; ++i) {
			ResourceDownloader.prepare();
			GuildBoss.rankBarImgs[i] = null;
		}
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		GuildBoss.cooldownPanel = null;
		GuildBoss.progressBarImg = null;
		GuildBoss.frameTopImg = null;
		GuildBoss.cooldownBgImg = null;
		ResourceDownloader.prepare();
		GuildBoss.titleBarImg = null;
	}

	/**
	 * Reads a count and then that many name and damage pairs, replacing both arrays. When b is
	 * true it also reads a presence flag, and only when that flag is set the last-hit name and
	 * damage. The caller's b must match the record layout, or every later read is shifted.
	 */
	private void readRankList(final FishBufferReader fishBufferReader,
			final boolean b) {
		// A negative count is clamped to zero, leaving empty arrays rather than failing on
		// allocation.
		final int num = Math.max(0, fishBufferReader.readInt());
		this.rankNames = new String[num];
		this.rankDamages = new int[num];
		for (int i = 0; i < num; ++i) {
			this.rankNames[i] = fishBufferReader.readString();
			this.rankDamages[i] = fishBufferReader.readInt();
		}
		if (b && fishBufferReader.readBoolean()) {
			this.lastHitName = fishBufferReader.readString();
			this.lastHitDamage = fishBufferReader.readInt();
		}
	}

	/**
	 * Splits one comma-separated string into award names. A null split result becomes a single
	 * empty entry, so each rank always has at least one line to draw and count.
	 */
	private static String[] readAwardNames(final FishBufferReader fishBufferReader) {
		final String[] splitString = GameUtils.splitString(fishBufferReader.readString(), ',');
		return (splitString == null) ? new String[] { "" } : splitString;
	}

	/**
	 * Short live record: type, damage dealt, total HP, remaining time, then the ranking with its
	 * last-hit part.
	 */
	public final void readBasic(final FishBufferReader fishBufferReader) {
		this.bossType = fishBufferReader.readInt();
		this.totalDamage = fishBufferReader.readInt();
		this.totalHp = fishBufferReader.readInt();
		this.remainTicks = fishBufferReader.readInt();
		// Example: a wire value of 36 becomes 360. A value of 0 or below is kept as is.
		if (this.remainTicks > 0) {
			this.remainTicks *= 10;
		}
		this.readRankList(fishBufferReader, true);
	}

	/**
	 * Full boss record. b selects the world-boss layout: in that case remainTicks is absent from
	 * the stream and the record ends with totals and a cooldown. Otherwise bossType, read near the
	 * end, picks which tail follows.
	 */
	public final void readDetail(final FishBufferReader fishBufferReader, final boolean b) {
		this.durationHours = fishBufferReader.readInt();
		if (!b) {
			this.remainTicks = fishBufferReader.readInt();
			if (this.remainTicks > 0) {
				this.remainTicks *= 10;
			}
		}
		this.levelType = fishBufferReader.readInt();
		this.levelValue = fishBufferReader.readInt();
		try {
			// Loads the text template whose tokens are replaced below. If the read throws,
			// detailText keeps its previous contents, and the replacements then run on those.
			this.detailText = new String(GameUtils.readResource(2463), "UTF-8");
		} catch (Exception ex) {
		}
		final int hurt = fishBufferReader.readInt();
		final int award = fishBufferReader.readInt();
		final int onceAwardLimit = fishBufferReader.readInt();
		final int allAwardLimit = fishBufferReader.readInt();
		final int awardType = fishBufferReader.readInt();
		// An awardType outside the category table gives an empty name instead of an index error.
		final String awardTypeName = (awardType >= 0 && awardType < FriendGiftManager.categoryNames.length)
				? FriendGiftManager.categoryNames[awardType] : "";
		// The level unit and suffix are used only when levelType indexes both tables; otherwise
		// both become empty text.
		final boolean knownLevelType = this.levelType >= 0
				&& this.levelType < this.levelUnits.length
				&& this.levelType < this.levelSuffixes.length;
		final String[] array = { this.durationHours + "\u5c0f\u65f6",
				knownLevelType ? this.levelUnits[this.levelType] : "", "" + this.levelValue,
				knownLevelType ? this.levelSuffixes[this.levelType] : "", "" + hurt, "" + award,
				awardTypeName, "" + onceAwardLimit, "" + allAwardLimit };
		// Each token is replaced everywhere in the template in detailKeys order. Example:
		// durationHours 48 turns every existTime token into 48 followed by the hours literal.
		for (int i = 0; i < this.detailKeys.length; ++i) {
			this.detailText = this.detailText.replace(this.detailKeys[i], array[i]);
		}
		this.bossLevel = fishBufferReader.readInt();
		final int num = Math.max(0, fishBufferReader.readInt());
		// One slot more than the rank count: the loop fills slots 0 to num-1 and the extra final
		// slot receives the last-hit award read next.
		this.rankAwards = new String[num + 1][];
		for (int j = 0; j < num; ++j) {
			this.rankAwards[j] = readAwardNames(fishBufferReader);
		}
		// With num 0 this is the only entry, so rankAwards.length is at least 1 and the draw
		// code's length - 1 never goes negative.
		this.rankAwards[num] = readAwardNames(fishBufferReader);
		// Overwrites any bossType set by an earlier record.
		this.bossType = fishBufferReader.readInt();
		// The world-boss tail holds totals and a cooldown, has no ranking, and replaces the title
		// with a fixed literal.
		if (b) {
			this.bossTitle = "\u4e16\u754cBOSS";
			this.totalDamage = fishBufferReader.readInt();
			this.totalHp = fishBufferReader.readInt();
			this.cooldownLeft = fishBufferReader.readInt();
			if (this.cooldownLeft > 0) {
				this.cooldownLeft *= 10;
			}
			return;
		}
		// Type 0 reads a title, totals and a ranking without a last-hit part. Type 1 reads a
		// ranking with a last-hit part, then the status text. Type 2 reads only the status text.
		// Any other type ends the record here.
		switch (this.bossType) {
		case 0: {
			this.bossTitle = fishBufferReader.readString();
			this.totalDamage = fishBufferReader.readInt();
			this.totalHp = fishBufferReader.readInt();
			this.readRankList(fishBufferReader, false);
			return;
		}
		case 1: {
			this.readRankList(fishBufferReader, true);
			break;
		}
		case 2: {
			break;
		}
		default: {
			return;
		}
		}
		// Each '|' separator becomes a full-width colon for display.
		this.statusText = fishBufferReader.readString();
		this.statusText = this.statusText.replace('|', '\uff1a');
	}

	/**
	 * Draws at top y n either the plain frame (when cooldownLeft is 0) or the cooldown background
	 * with the formatted cooldown time.
	 */
	public final void drawCooldownOrTimer(final javax.microedition.lcdui.h graphics, final int n) {
		if (this.cooldownLeft == 0) {
			graphics.drawImage(GuildBoss.frameTopImg, this.panelWidth >> 1, n, 17);
			final int b = GuildBoss.progressBarImg.getWidth();
			// progressBarImg is a vertical strip of 25 equal frames, and this draws frame 2.
			// Example: a height of 250 gives frames 10 pixels tall, taken from source y 20.
			final int n2 = GuildBoss.progressBarImg.getHeight() / 25;
			GameUtils.drawImage(graphics, GuildBoss.progressBarImg,
					this.panelWidth - b >> 1, n + GameUtils.scaleForDevice(4), 0,
					n2 * 2, b, n2);
		} else {
			graphics.drawImage(GuildBoss.cooldownBgImg, this.panelWidth >> 1, n, 17);
			graphics.setColor(16777215);
			PanelRenderer.getInstance();
			final String s = "\u51b7\u5374\u65f6\u95f4\uff1a"
					+ PanelRenderer.formatDuration(this.cooldownLeft);
			final int n3 = (this.panelWidth - GuildBoss.cooldownBgImg.getWidth() >> 1)
					+ GameUtils.scaleForDevice(40);
			final int n4 = n + GameUtils.scaleForDevice(12);
			TextRenderer.getInstance();
			TextRenderer.drawText(graphics, s, n3, n4);
		}
	}

	/**
	 * n is the panel's top y and n2 its height. The boss level is always drawn, and bossType picks
	 * the rest. Type 0 draws the live HP bar, the title, the remaining time and the frame strip.
	 * Other types draw an end message or the status text.
	 */
	public final void drawDetail(final javax.microedition.lcdui.h graphics, final int n, final int n2) {
		TextRenderer.getInstance();
		graphics.setColor(16777215);
		final String s = "" + this.bossLevel;
		final int n3 = GameUtils.scaleForDevice(75);
		final int n4 = n + GameUtils.scaleForDevice(10);
		TextRenderer.drawText(graphics, s, n3, n4);
		// Type 1 and type 3 each show the title joined to a fixed literal and stop. Any other
		// nonzero type shows statusText, if it is non-empty, above the cooldown panel image.
		if (this.bossType != 0) {
			graphics.setColor(15989857);
			final int n5 = GameUtils.scaleForDevice(12);
			final int n6 = n + GameUtils.scaleForDevice(172);
			if (this.bossType == 1) {
				final String s2 = this.bossTitle + "\u5df2\u6b7b\u4ea1";
				TextRenderer.drawText(graphics, s2, n5, n6);
				return;
			}
			if (this.bossType == 3) {
				final String s3 = this.bossTitle + "\u5df2\u79bb\u5f00";
				TextRenderer.drawText(graphics, s3, n5, n6);
				return;
			}
			if (this.statusText != null && this.statusText.length() > 0) {
				TextRenderer.drawText(graphics, this.statusText, n5, n6);
			}
			graphics.drawImage(GuildBoss.cooldownPanel, this.panelWidth >> 1, n
					+ GameUtils.scaleForDevice(200), 17);
		} else {
			// n7 is the HP bar's width. n8 right-aligns the bar with a 12-unit margin, and n9 is
			// the bar's top.
			final int n7 = GameUtils.scaleForDevice(200);
			final int n8 = this.panelWidth - n7 - GameUtils.scaleForDevice(12);
			final int n9 = n + GameUtils.scaleForDevice(166);
			// Builds a frame exactly n7 wide from any source width: the left half (plus 4 pixels
			// of overlap) comes from the image's left edge, and the right half from its right
			// edge.
			GameUtils.drawImage(graphics, GuildBoss.rankBarImgs[0], n8, n9, 0,
					0, (n7 >> 1) + 4, GuildBoss.rankBarImgs[0].getHeight());
			GameUtils.drawImage(graphics, GuildBoss.rankBarImgs[0],
					n8 + (n7 >> 1), n9,
					GuildBoss.rankBarImgs[0].getWidth() - (n7 >> 1), 0, n7 >> 1,
					GuildBoss.rankBarImgs[0].getHeight());
			if (this.totalHp > 0) {
				// The fill spans the bar minus 40 scaled units of padding. The product is taken as
				// a long so large damage times width cannot overflow. Example: a span of 160,
				// damage 250 and HP 1000 give a fill of 40.
				final int n10 = (int) ((long) (n7 - GameUtils.scaleForDevice(40)) * this.totalDamage / this.totalHp);
				if (n10 > 0) {
					final int scaleForDevice = GameUtils.scaleForDevice(20);
					final int n11 = GuildBoss.rankBarImgs[0].getHeight() - GuildBoss.rankBarImgs[1].getHeight() >> 1;
					// A fill no wider than the end cap draws only a cropped slice of the cap. A
					// wider fill draws the body, shortened by the cap's width with 4 pixels of
					// overlap, and then the cap aligned to the fill's end.
					if (n10 <= GuildBoss.rankBarImgs[2].getWidth()) {
						GameUtils.drawImage(graphics, GuildBoss.rankBarImgs[2],
								n8 + scaleForDevice, n9 + n11, 0, 0, n10,
								GuildBoss.rankBarImgs[2].getHeight());
					}
					else {
						GameUtils.drawImage(graphics, GuildBoss.rankBarImgs[1],
								n8 + scaleForDevice, n9 + n11, 0, 0,
								n10 - GuildBoss.rankBarImgs[2].getWidth() + 4,
								GuildBoss.rankBarImgs[1].getHeight());
						graphics.drawImage(GuildBoss.rankBarImgs[2], scaleForDevice
								+ n8 + n10, n9 + n11, 24);
					}
					// The damage/HP text is centred horizontally on the full bar width, at the
					// same y as the fill.
					final String s4 = this.totalDamage + " / " + this.totalHp;
					graphics.setColor(0);
					TextRenderer.drawText(graphics,
							s4,
							n8
									+ (n7 - TextRenderer.measureWidth(
											graphics, s4) >> 1),
							n11 + n9);
				}
			}
			final int scaleForDevice2 = GameUtils.scaleForDevice(2);
			final int n12 = n9 + GameUtils.scaleForDevice(4);
			// The same title bar image is drawn twice: once at the left holding bossTitle, and
			// once right-aligned above the HP bar holding the remaining time.
			final int b = GuildBoss.titleBarImg.getWidth();
			final int c = GuildBoss.titleBarImg.getHeight();
			graphics.drawImage(GuildBoss.titleBarImg, scaleForDevice2, n12, 0);
			graphics.setColor(15850160);
			final int n13 = scaleForDevice2
					+ (b - TextRenderer.measureWidth(
							graphics, this.bossTitle) >> 1);
			final int n14 = n12
					+ (c - TextRenderer.getLineHeight(graphics) >> 1);
			TextRenderer.drawText(graphics, this.bossTitle, n13, n14);
			final int n15 = this.panelWidth - b - GameUtils.scaleForDevice(30);
			final int n16 = n9 - c - GameUtils.scaleForDevice(5);
			graphics.drawImage(GuildBoss.titleBarImg, n15, n16, 0);
			PanelRenderer.getInstance();
			final String s5 = "\u5269\u4f59\u65f6\u95f4\uff1a"
					+ PanelRenderer.formatDurationLong(this.remainTicks);
			final int n17 = n15 + (b - TextRenderer.measureWidth(graphics, s5) >> 1);
			final int n18 = n16
					+ (c - TextRenderer.getLineHeight(graphics) >> 1);
			TextRenderer.drawText(graphics, s5, n17, n18);
			// The frame strip is placed so that its bottom sits 8 scaled units above the panel's
			// bottom edge, n + n2.
			this.drawCooldownOrTimer(graphics, n + n2
					- GuildBoss.frameTopImg.getHeight() - GameUtils.scaleForDevice(8));
		}
	}

	/**
	 * Draws a ranking or reward list from top y n and returns the y just below the last line, for
	 * callers that stack content under it. Line spacing is raised to 6 for the duration and set
	 * back to 1 on exit.
	 */
	public final int drawRankPanel(final javax.microedition.lcdui.h graphics, final int n) {
		TextRenderer.getInstance();
		TextRenderer.setSpacing(6);
		final int lineSpacing = TextRenderer.getLineSpacing(graphics);
		int n2 = n;
		final boolean b = this.lastHitDamage > 0;
		graphics.setColor(6439443);
		if (this.bossType != 0) {
			final String s = "\u5956\u52b1\u5217\u8868";
			TextRenderer.drawText(graphics, s, this.panelWidth
					- TextRenderer.measureWidth(graphics, s) >> 1, n2);
			n2 += lineSpacing;
			// Rank rows skip the final rankAwards entry, which is reserved for the last-hit award.
			int length = this.rankAwards.length - 1;
			int n3;
			if (this.bossType == 1) {
				// For type 1 with names present, the rows are cut to the number of names. Example:
				// 5 award rows and 3 names give 3 rows.
				if (length > this.rankNames.length && this.rankNames.length > 0) {
					length = this.rankNames.length;
				}
				n3 = 6;
			}
			else {
				n3 = 3;
			}
			int n4;
			// Player names replace the award label only for type 1 with at least one name. That
			// choice also moves the columns left, from 60 to 30 scaled units.
			if (this.bossType == 1 && this.rankNames.length > 0) {
				n4 = 1;
			}
			else {
				n4 = 0;
			}
			int n5;
			if (n4 != 0) {
				n5 = GameUtils.scaleForDevice(30);
			}
			else {
				n5 = GameUtils.scaleForDevice(60);
			}
			final int n6 = n5 + TextRenderer.measureWidth(graphics, "No.10 ");
			// The award column starts after the rank column plus room for n3 wide characters: 6
			// when names are shown, otherwise 3.
			final int n7 = n6 + n3 * TextRenderer.measureWidth(graphics, "\u5b57");
			for (int i = 0; i < length; ++i) {
				TextRenderer.drawText(graphics, "No." + (i + 1), n5, n2);
				if (n4 != 0) {
					TextRenderer.drawText(graphics, this.rankNames[i], n6, n2);
				}
				else {
					final String s2 = "\u5956\u52b1\uff1a";
					TextRenderer.drawText(graphics, s2, n6, n2);
				}
				// Each award name takes its own line, so a rank with three awards uses three
				// lines, and its rank label sits on the first.
				for (int j = 0; j < this.rankAwards[i].length; ++j) {
					TextRenderer.drawText(graphics, this.rankAwards[i][j], n7, n2);
					n2 += lineSpacing;
				}
			}
			// A last-hit row appears for type 2 or whenever a last-hit damage is recorded, listing
			// the final rankAwards entry after the name.
			if (this.bossType == 2 || b) {
				final String s3 = "\u6700\u540e\u4e00\u51fb\uff1a" + this.lastHitName + "  ";
				final int n8 = TextRenderer.measureWidth(graphics, s3) + n5;
				graphics.setColor(16219444);
				TextRenderer.drawText(graphics, s3, n5, n2);
				for (int k = 0; k < this.rankAwards[this.rankAwards.length - 1].length; ++k) {
					TextRenderer.drawText(graphics,
							this.rankAwards[this.rankAwards.length - 1][k],
							n8, n2);
					n2 += lineSpacing;
				}
			}
		} else {
			final String s4 = "\u4f24\u5bb3\u6392\u884c";
			TextRenderer.drawText(graphics, s4, this.panelWidth
					- TextRenderer.measureWidth(graphics, s4) >> 1, n2);
			n2 += lineSpacing;
			final int scaleForDevice = GameUtils.scaleForDevice(30);
			final int n9 = scaleForDevice + TextRenderer.measureWidth(graphics, "No.10 ");
			final int n10 = n9 + TextRenderer.measureWidth(graphics, "\u5b57") * 6;
			// An empty or null ranking still draws one placeholder row, rank 1 with zero damage.
			if (this.rankNames != null && this.rankNames.length != 0) {
				for (int l = 0; l < this.rankNames.length; ++l) {
					TextRenderer.drawText(graphics, "No." + (l + 1), scaleForDevice, n2);
					TextRenderer.drawText(graphics, this.rankNames[l], n9, n2);
					final String s5 = "\u4f24\u5bb3\uff1a" + this.rankDamages[l];
					TextRenderer.drawText(graphics, s5, n10, n2);
					n2 += lineSpacing;
				}
				if (b) {
					graphics.setColor(16219444);
					final String s6 = "\u6700\u540e\u4e00\u51fb\uff1a" + this.lastHitName
							+ "  \u4f24\u5bb3\uff1a" + this.lastHitDamage;
					TextRenderer.drawText(graphics, s6, scaleForDevice, n2);
					n2 += lineSpacing;
				}
			} else {
				final String s7 = "No.1";
				TextRenderer.drawText(graphics, s7, scaleForDevice, n2);
				final String s8 = "\u4f24\u5bb3\uff1a0";
				TextRenderer.drawText(graphics, s8, n10, n2);
				n2 += lineSpacing;
			}
		}
		// Restores the spacing value set at the start, which the text drawn elsewhere relies on.
		TextRenderer.setSpacing(1);
		return n2;
	}

	/**
	 * Same layout as readBasic without the leading boss type, so bossType keeps its earlier value.
	 */
	public final void readSummary(final FishBufferReader fishBufferReader) {
		this.totalDamage = fishBufferReader.readInt();
		this.totalHp = fishBufferReader.readInt();
		this.remainTicks = fishBufferReader.readInt();
		if (this.remainTicks > 0) {
			this.remainTicks *= 10;
		}
		this.readRankList(fishBufferReader, true);
	}

	/**
	 * Counts text lines for the rank panel from the same data drawRankPanel uses, without drawing.
	 */
	public final int countRows() {
		int n = 0;
		final boolean b = this.lastHitDamage > 0;
		if (this.bossType != 0) {
			// The row count excludes the last-hit entry and is cut to the number of names for type
			// 1, as in drawRankPanel. Each rank adds one line per award name.
			int length = this.rankAwards.length - 1;
			if (this.bossType == 1) {
				if (length > this.rankNames.length && this.rankNames.length > 0) {
					length = this.rankNames.length;
				}
			}
			for (int i = 0; i < length; ++i) {
				n += this.rankAwards[i].length;
			}
			// The last-hit part adds its award lines plus one more. Example: awards of 1 and 2
			// lines and a last-hit list of 1 give 3 + 1 + 1 = 5.
			if (this.bossType == 2 || b) {
				n = n + this.rankAwards[this.rankAwards.length - 1].length + 1;
			}
		} else {
			int n2;
			if (this.rankNames == null) {
				n2 = 0;
			}
			else {
				n2 = this.rankNames.length;
			}
			int length2;
			// An empty ranking counts as one placeholder row.
			if (n2 == 0) {
				length2 = n2 + 1;
			}
			else {
				length2 = n2;
			}
			n = length2;
			// With a last hit the count grows by two: 3 names give 5.
			if (b) {
				n = length2 + 1 + 1;
			}
		}
		return n;
	}
}
