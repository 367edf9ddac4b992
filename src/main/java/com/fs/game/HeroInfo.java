/*
 * Keeps the local player's stats and draws the status panel at the top of the screen. readState
 * and readSquad fill the fields from server records, and many stats are stored XOR-masked with the
 * static xorKey, so any reader must unmask them with the same key. readState picks a new key each
 * time, so readSquad's masked fields are only valid if read after it. updateRegen, which a frame
 * loop can call freely, regenerates two resources and counts down the timers at most once per 100
 * ms, while tick sends a periodic packet with the player id. The tier checks gate features on the
 * unmasked level.
 */
package com.fs.game;

import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

public final class HeroInfo extends PlayerInfo {
	private final int maxLevel;
	private final int cooldownBase;
	private final int tickBoost;
	/**
	 * Number of updateRegen steps between one-point increases of mpCurrent; spRegenPeriod does the
	 * same for spCurrent.
	 */
	private int mpRegenPeriod;
	private int spRegenPeriod;
	private final int limitCap;
	/**
	 * True only on updateRegen calls where at least 100 ms had passed and the regeneration step
	 * ran.
	 */
	public boolean tickReady;
	private long lastTickMillis;
	/**
	 * Counts tick calls; once it passes tickBoost it is reset and the packet is sent.
	 */
	private int tickCounter;
	/**
	 * Counts packets sent by tick; every 100th send triggers the network check.
	 */
	private int saveCounter;
	public int slotLimit;
	private static javax.microedition.lcdui.j panelBackground;
	private static javax.microedition.lcdui.j hpBarFill;
	private static javax.microedition.lcdui.j spBarFill;
	private static javax.microedition.lcdui.j progressBar;
	private static javax.microedition.lcdui.j footerBar;
	/**
	 * Animation step for the full progress icon. It cycles from 0 to 11, and each sprite frame
	 * lasts 3 draws.
	 */
	private int spinFrame;
	/**
	 * Maps avatarId to levelBase; ids outside the table leave levelBase unchanged.
	 */
	public static int[] avatarTable = new int[0];
	public int avatarId;
	public String name;
	public boolean isMale;
	public int expCurrent;
	public int expNeeded;
	/**
	 * Static, so a readState on any HeroInfo re-keys the masked values of every instance.
	 */
	public static int xorKey;
	public int goldAmount;
	public int progressNow;
	public int progressMax;
	public int buffCount;
	public int copyTimesLeft;
	public int attackMin;
	public int attackMax;
	public int defense;
	public int avatarIndex;
	public int critRate;
	public int maxHp;
	public int curStamina;
	public int maxStamina;
	public int mpCurrent;
	public int mpMax;
	public int mpCap;
	public int mpRegenTimer;
	public int comboHits;
	public int spCurrent;
	public int spMax;
	public int spRegenTimer;
	public int sortKey;
	public int charm;
	public int bossId;
	public int coinReward;
	public int coinsUsed;

	/**
	 * The three seven-entry slot arrays that readSquad fills in order.
	 */
	public int[] weaponSlots;
	public int[] armorSlots;
	public int[] accessorySlots;

	public boolean needsRefresh;
	public int fuelLevel;
	public int rageLevel;
	public HeroCard target;
	public int comboTimer;
	public int shieldTimer;
	public static int[] levelTable;
	public static int[] skillTable;
	public int summonCount;
	public int debuffCount;
	public int evade;
	public boolean hasShield;
	public boolean isLocked;
	public int slotIndex;
	public int dropRate;
	public int bossKillCount;
	public boolean isSpecial;
	public int skillSpeed;
	public int stunTicks;
	public int stunDuration;
	public int hitRate;
	public boolean isMaster;
	public boolean isActive;
	public int mergeLevel;

	public int dailyCount;
	/** Gold coins (金币), XOR-masked with xorKey. */
	public int statusA;
	/** Crystal souls (晶魂), XOR-masked with xorKey. */
	public int statusB;
	/** VIP progress value from reply 120 (RechargeScreen). */
	public int vipProgress;
	/** Whether a VIP gift can be collected, from reply 120 (RechargeScreen). */
	public boolean vipGiftAvailable;
	/** Unclaimed inbox and recharge rewards (RewardScreen tabs 0 and 2); with the two below, the main menu's reward badge. */
	public int pendingRewards;
	/** Unclaimed login rewards (RewardScreen tab 1). */
	public int pendingBonuses;
	/** Unclaimed level rewards (RewardScreen tab 2). */
	public int pendingBuffs;
	/** Cash amount sent with a PlayerInfo2 entry (PlayerInfo2.read). */
	public int cashAmount;
	/** Frame (0-2) of the battle name plate StoryScene draws for the player; no packet in the tree sets it. */
	public int frameIndex;

	/**
	 * Starts with empty seven-entry slot arrays and a slotLimit of 2. The regeneration periods are
	 * in updateRegen steps.
	 */
	public HeroInfo() {
		this.maxLevel = 99;
		this.cooldownBase = 26;
		this.tickBoost = 200;
		
		this.mpRegenPeriod = 3000;
		this.spRegenPeriod = 1800;
		
		this.limitCap = 100;
		this.weaponSlots = new int[7];
		this.armorSlots = new int[7];
		this.accessorySlots = new int[7];
		this.slotLimit = 2;
	}

	/**
	 * Must run before draw or getPanelHeight, which dereference these static images.
	 */
	public static void loadImages() {
		ResourceDownloader d = ResourceDownloader.getInstance();
		HeroInfo.panelBackground = d.fetchImage(2900);
		HeroInfo.hpBarFill = d.fetchImage(2041);
		HeroInfo.spBarFill = d.fetchImage(2042);
		HeroInfo.progressBar = d.fetchImage(3097);
		HeroInfo.footerBar = d.fetchImage(3095);
	}

	/**
	 * Clears the static image references; draw and the panel height methods need loadImages again
	 * afterwards.
	 */
	public static void releaseImages() {
		ResourceDownloader.getInstance();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		HeroInfo.panelBackground = null;
		HeroInfo.hpBarFill = null;
		HeroInfo.spBarFill = null;
		HeroInfo.progressBar = null;
		HeroInfo.footerBar = null;
	}

	/**
	 * Height of the panel background, which is also the height draw's panel occupies below
	 * MessageBox's background.
	 */
	public static int getPanelHeight() {
		return HeroInfo.panelBackground.getHeight();
	}

	/**
	 * Reads the player record in a fixed wire order. Masked fields are XOR-ed with the new key as
	 * they are read, so a wire value of v is stored as v ^ xorKey. Unmasked ints are read and
	 * dropped where the record has values this class does not keep, so that the stream stays
	 * aligned. Finally the regeneration clock is restarted.
	 */
	public final void readState(FishBufferReader r) {
		// Stats are kept XOR-masked with a key chosen anew on every read.
		HeroInfo.xorKey = GameUtils.nextRandom(80000, 1000000);

		// Two strings are read: playerName, which draw shows, and name, which is normalised from
		// null to empty text.
		this.playerName = r.readString();
		this.name = r.readString();
		if (this.name == null)
			this.name = "";

		this.charm = r.readInt() ^ HeroInfo.xorKey;
		this.level = r.readInt() ^ HeroInfo.xorKey;
		this.expCurrent = r.readInt() ^ HeroInfo.xorKey;
		this.statusA = r.readInt() ^ HeroInfo.xorKey;
		this.statusB = r.readInt() ^ HeroInfo.xorKey;
		this.hitRate = r.readInt() ^ HeroInfo.xorKey;
		this.mpCurrent = r.readInt() ^ HeroInfo.xorKey;
		this.curStamina = r.readInt() ^ HeroInfo.xorKey;

		// Read and dropped only to stay aligned with the record.
		r.readInt();
		this.dailyCount = r.readInt();

		this.maxHp = r.readInt() ^ HeroInfo.xorKey;
		this.mpCap = r.readInt() ^ HeroInfo.xorKey;

		r.readInt();
		this.coinReward = r.readInt();
		r.readInt();

		this.isMale = r.readBoolean();
		this.avatarId = r.readInt();
		// The id is range-checked before the table lookup, so an unknown avatar keeps the previous
		// levelBase.
		if (this.avatarId >= 0 && this.avatarId < HeroInfo.avatarTable.length)
			this.levelBase = HeroInfo.avatarTable[this.avatarId];
		r.readInt();
		this.expNeeded = r.readInt();

		this.sortKey = r.readInt() ^ HeroInfo.xorKey;
		this.mpMax = r.readInt() ^ HeroInfo.xorKey;

		this.maxStamina = r.readInt() ^ HeroInfo.xorKey;

		this.spCurrent = r.readInt() ^ HeroInfo.xorKey;
		this.spMax = r.readInt() ^ HeroInfo.xorKey;
		// Zeroed timers make the next updateRegen step below the maximum add a point at once,
		// because the timer drops to -1.
		this.mpRegenTimer = 0;
		this.spRegenTimer = 0;

		// Wire values are scaled by 10; updateRegen lowers these timers by one at most every 100
		// ms.
		this.comboTimer = r.readInt() * 10;
		this.shieldTimer = r.readInt() * 10;
		this.coinsUsed = r.readInt();
		this.attackMax = r.readInt();
		this.attackMin = r.readInt();
		this.defense = r.readInt();
		this.avatarIndex = r.readInt();
		this.vipLevel = r.readInt() ^ HeroInfo.xorKey;
		this.dropRate = r.readInt();
		this.bossKillCount = r.readInt();
		this.isSpecial = r.readBoolean();
		r.readInt();
		this.stunTicks = r.readInt();
		this.stunDuration = r.readInt() * 10;

		// Each entry in this list is read field by field and discarded; the count must be consumed
		// fully or the next record would be misread.
		int badgeCount = r.readInt();
		int i = 0;
		while (i < badgeCount) {
			r.readInt();
			r.readInt();
			r.readString();
			r.readInt();
			r.readString();
			r.readInt();
			r.readInt();
			r.readByte();
			r.readByte();
			++i;
		}

		// Starts the 100 ms regeneration clock, so the first updateRegen step comes at least 100
		// ms later.
		this.lastTickMillis = System.currentTimeMillis();
	}

	/**
	 * Draws the panel just below MessageBox's background, unmasking each stat with the current
	 * key: name and level, experience bar, both resource bars with their counts, the progress
	 * icon, the footer piece and two right-aligned numbers.
	 */
	public final void draw(final javax.microedition.lcdui.h g) {
		int y = MessageBox.bgImage.getHeight();
		TextRenderer tr = TextRenderer.getInstance();
		g.setColor(16707277);
		g.drawImage(HeroInfo.panelBackground, 0, y, 0);

		final int nameY = y + GameUtils.scaleForDevice(3);
		TextRenderer.drawText(g, this.playerName,
				GameUtils.scaleForDevice(11), nameY);
		// The stored level counts from 0, so a stored 4 displays as Lv.5.
		TextRenderer.drawText(g, "Lv." + ((this.level ^ HeroInfo.xorKey) + 1),
				GameUtils.scaleForDevice(85), nameY);

		int x = GameUtils.scaleForDevice(170);
		y = nameY + GameUtils.scaleForDevice(1);
		final int barFullW = HeroInfo.hpBarFill.getWidth();
		int barH = HeroInfo.hpBarFill.getHeight();
		// Example: a bar 100 wide with 30 of 120 experience draws 25 pixels.
		int barW = barFullW * (this.expCurrent ^ HeroInfo.xorKey) / this.expNeeded;
		if (barW > 0) {
			GameUtils.drawImage(g, HeroInfo.hpBarFill, x, y, 0, 0, barW, barH);
		}

		int mp = this.mpCurrent ^ HeroInfo.xorKey;
		int sp = this.spCurrent ^ HeroInfo.xorKey;
		TextRenderer trx = TextRenderer.getInstance();
		
		y = MessageBox.bgImage.getHeight();
		x = GameUtils.scaleForDevice(45);
		int barsY = y + GameUtils.scaleForDevice(30);
		final int gap = GameUtils.scaleForDevice(18);
		
		final int spBarW = HeroInfo.spBarFill.getWidth();
		final int spBarH = HeroInfo.spBarFill.getHeight();
		int mpMaxCached = this.mpMax ^ HeroInfo.xorKey;
		int spMaxCached = this.spMax ^ HeroInfo.xorKey;
		
		if (mp > 0) {
			// Both resource bars reuse spBarFill, scaled to the current value over the maximum,
			// and the second bar sits gap pixels lower.
			final int mpW = mp * spBarW / mpMaxCached;
			GameUtils.drawImage(g, HeroInfo.spBarFill, x, barsY, 0, 0,
					mpW, spBarH);
		}
		
		if (sp > 0) {
			final int spW = sp * spBarW / spMaxCached;
			GameUtils.drawImage(g, HeroInfo.spBarFill, x, barsY + gap, 0,
					0, spW, spBarH);
		}

		y = barsY - GameUtils.scaleForDevice(5);
		final int lineHeight = GameUtils.scaleForDevice(19);

		String txt = new StringBuilder().append(mp).append("/").append(mpMaxCached)
				.toString();
		trx.drawOutlinedText(g, txt,
				x + (spBarW - TextRenderer.measureWidth(g, txt) >> 1), y,
				15392671, 5712136);

		txt = new StringBuilder().append(sp).append("/").append(spMaxCached).toString();
		trx.drawOutlinedText(g, txt,
				x + (spBarW - TextRenderer.measureWidth(g, txt) >> 1), y
						+ lineHeight, 15392671, 5712136);

		// The progress icon is drawn only when progressMax is nonzero, which also keeps the
		// percent division safe.
		if (this.progressMax != 0) {
			x = GameUtils.scaleForDevice(142);
			y = MessageBox.bgImage.getHeight();
			y += GameUtils.scaleForDevice(25);

			int progW = HeroInfo.progressBar.getWidth();
			// progressBar holds three equal frames stacked vertically.
			barH = HeroInfo.progressBar.getHeight() / 3;
			// At 100 percent the icon cycles through frames 2, 1, 0, 1. spinFrame / 3 picks the
			// step, so each frame is held for 3 draws and a full cycle takes 12.
			if (this.progressNow == this.progressMax) {
				final int[] spinSeq = { 2, 1, 0, 1 };
				final int spriteIdx = spinSeq[this.spinFrame / 3];
				GameUtils.drawImage(g, HeroInfo.progressBar, x, y, 0,
						barH * spriteIdx, progW, barH);
				++this.spinFrame;
				if (this.spinFrame >= spinSeq.length * 3) {
					this.spinFrame = 0;
				}
			} else {
				// Shows the bottom filledH rows of frame 2, bottom-aligned so the icon fills
				// upward. Example: barH 30 with 1 of 3 gives filledH 10, source y 80 and
				// destination y + 20.
				final int filledH = this.progressNow * barH / this.progressMax;
				GameUtils.drawImage(g, HeroInfo.progressBar, x, y + barH - filledH, 0,
						(barH << 1) + barH - filledH, progW, filledH);
				// Integer percent that rounds down, so 1 of 3 shows 33%. The font is switched for
				// this text and then restored.
				final String percent = (this.progressNow * 100 / this.progressMax)
						+ "%";

				g.setFont(TextRenderer.fontSmall);
				tr.drawOutlinedText(
						g,
						percent,
						x
								+ (progW - TextRenderer.measureWidth(g, percent) >> 1),
						y + GameUtils.scaleForDevice(10), 15392671, 5712136);
				g.setFont(TextRenderer.fontMedium);
			}
		}

		// Only the left half of the footer image is drawn.
		int footW = HeroInfo.footerBar.getWidth() >> 1;
		barH = HeroInfo.footerBar.getHeight();
		x = GameUtils.scaleForDevice(129);
		y = MessageBox.bgImage.getHeight() + GameUtils.scaleForDevice(22);
		GameUtils.drawImage(g, HeroInfo.footerBar, x, y, 0, 0, footW, barH);

		x = GameUtils.scaleForDevice(300);
		y = MessageBox.bgImage.getHeight() + GameUtils.scaleForDevice(25);
		final int statusGap = GameUtils.scaleForDevice(20);

		// The gold and crystal counts are unmasked and right-aligned at x, one row apart.
		TextRenderer.drawRightAlignedNumber(g, this.statusA ^ HeroInfo.xorKey, x, y);
		TextRenderer.drawRightAlignedNumber(g, this.statusB ^ HeroInfo.xorKey, x, y
				+ statusGap);
	}

	/**
	 * Reads the squad record. The masked fields use the key from the most recent readState. The
	 * seven slots are rebuilt from card ids looked up in ExtraItemManager, and ItemManager reads
	 * whatever follows.
	 */
	public final void readSquad(final FishBufferReader r) {
		ExtraItemManager eim = ExtraItemManager.getInstance();

		this.bossId = r.readInt() ^ HeroInfo.xorKey;
		this.formationExp = r.readInt();
		this.formationExpMax = r.readInt();

		for (int i = 0; i < 7; ++i) {
			this.weaponSlots[i] = r.readInt();
		}
		for (int i = 0; i < 7; ++i) {
			this.armorSlots[i] = r.readInt();
		}
		for (int i = 0; i < 7; ++i) {
			this.accessorySlots[i] = r.readInt();
		}
		this.formationLevel = r.readInt() ^ HeroInfo.xorKey;
		// Subtraction binds tighter than XOR, so the stored value is (wire - 1) ^ xorKey. Example:
		// a wire 10 is unmasked as 9.
		this.maxFormationLevel = r.readInt() - 1 ^ HeroInfo.xorKey;
		this.slots = new HeroCard[7];
		int count = r.readInt();
		// Both ints of each entry are read before the range check, so skipped entries still keep
		// the stream aligned.
		for (int i = 0; i < count; ++i) {
			final int cardId = r.readInt();
			final int slotIndex = r.readInt();
			if (slotIndex < 0 || slotIndex >= this.slots.length)
				continue;
			// Marks the card as grouped at this index, which is the same state reload uses to
			// rebuild slots.
			this.slots[slotIndex] = (HeroCard) eim.byType.get(cardId);
			this.slots[slotIndex].grouped = true;
			this.slots[slotIndex].groupIndex = slotIndex;
		}
		this.freeTimes = r.readInt() ^ HeroInfo.xorKey;
		this.upgradeCost = r.readInt() ^ HeroInfo.xorKey;
		this.curStamina = r.readInt() ^ HeroInfo.xorKey;
		// The rest of the record belongs to ItemManager and must be read immediately after the
		// squad fields.
		ItemManager.getInstance().read(r);
	}

	/**
	 * Meant to be called once per frame: the first send happens on the 201st call, and then one
	 * send follows every 201 calls.
	 */
	public final void tick() {
		this.tickCounter++;
		if (this.tickCounter <= this.tickBoost)
			return;
		this.tickCounter = 0;
		PacketWriter pw = new PacketWriter();
		pw.writeInt(99);
		pw.writeInt(this.playerId);
		GameConfig.connection.send(pw, false);

		// Every 100 sends, show the network advice message if the check below fails.
		this.saveCounter++;
		// After 100 sends, when GameLoader reports no network, the message of type 4 is replaced
		// with the advice text so that only one copy is queued.
		if (this.saveCounter >= 100) {
			this.saveCounter = 0;
			if (!GameLoader.isNetworkAvailable()) {
				MessageBox mb = MessageBox.getInstance();
				mb.removeByType(4);
				mb.addTextMessage("根据通信环境的不同游戏的流畅性也会有所不同，推荐使用{WIFI环境}进行游戏，游戏将会更加流畅！", 4,
						1);
			}
		}
	}

	/**
	 * Runs the regeneration step only when at least 100 ms have passed since the last step. Each
	 * step works on unmasked copies and writes back re-masked values only when a value changes.
	 */
	public final void updateRegen() {
		long now = System.currentTimeMillis();
		if (now - this.lastTickMillis < 100L) {
			this.tickReady = false;
			return;
		}
		this.tickReady = true;
		this.lastTickMillis = now;

		int mp = this.mpCurrent ^ HeroInfo.xorKey;
		int mpMax = this.mpMax ^ HeroInfo.xorKey;
		int sp = this.spCurrent ^ HeroInfo.xorKey;
		int spMax = this.spMax ^ HeroInfo.xorKey;

		// A resource at or above its maximum leaves its timer untouched. Below it, a point is
		// added each time the timer runs out, and the timer then restarts at the full period.
		// Example: with mpRegenPeriod 3000, one point takes at least 300 seconds.
		if (mp < mpMax) {
			--this.mpRegenTimer;
			if (this.mpRegenTimer <= 0) {
				if (mp < mpMax) {
					++mp;
					this.mpCurrent = mp ^ HeroInfo.xorKey;
				}
				this.mpRegenTimer = this.mpRegenPeriod;
			}
		}

		if (sp < spMax) {
			--this.spRegenTimer;
			if (this.spRegenTimer <= 0) {
				if (sp < spMax) {
					++sp;
					this.spCurrent = sp ^ HeroInfo.xorKey;
				}
				this.spRegenTimer = this.spRegenPeriod;
			}
		}

		// The stun countdown runs only while stunTicks is positive and stops at 0.
		if (this.stunTicks > 0 && this.stunDuration > 0) {
			--this.stunDuration;
		}

		// These timers stop at 1 and never reach 0 through this method.
		if (this.comboTimer > 1) {
			--this.comboTimer;
		}
		if (this.shieldTimer > 1) {
			--this.shieldTimer;
		}
	}

	/**
	 * Sends a packet with opcode 26 and the player id; the second send argument is true here but
	 * false in tick.
	 */
	public final void sendLeavePacket() {
		PacketWriter pw = new PacketWriter();
		pw.writeInt(26);
		pw.writeInt(this.playerId);
		GameConfig.connection.send(pw, true);
	}

	/**
	 * The stored level is 0-based, so tier two starts at displayed Lv.5, tier three at Lv.10 and
	 * tier four at Lv.15.
	 */
	public final boolean isTierTwo() {
		return (this.level ^ HeroInfo.xorKey) >= 4;
	}

	public final boolean isTierThree() {
		return (this.level ^ HeroInfo.xorKey) >= 9;
	}

	public final boolean isTierFour() {
		return (this.level ^ HeroInfo.xorKey) >= 14;
	}

	/** Treasure (灵宝) opens at level 5, with snatching treasure. */
	public final boolean isFeatureOpen() {
		return isTierTwo();
	}

	public final boolean canSnatchTreasure() {
		return isTierTwo();
	}

	public final boolean canEnterArena() {
		return isTierThree();
	}

	public final boolean canEnterGuild() {
		return isTierFour();
	}

	/**
	 * Compares unmasked stamina with its maximum; equal values are not over capacity.
	 */
	public final boolean isOverCapacity() {
		return (this.curStamina ^ HeroInfo.xorKey) > (this.maxStamina ^ HeroInfo.xorKey);
	}


	/** Same as getPanelHeight. */
	public static int panelHeight() {
		return getPanelHeight();
	}

	/** Same as getPanelHeight. */
	public static int getTitleHeight() {
		return getPanelHeight();
	}


	/** Squad bonuses to life, attack and defense in two parts, shown summed per attribute. */
	public int[] statBonusA = new int[3];
	public int[] statBonusB = new int[3];


	/** The squad's training (修为, the pet screen's 法宝 tab): its level and limit, XOR-masked with
	 * xorKey, with its experience; the squad record (readSquad) and reply 35 bring them. */
	public int formationLevel;
	public int maxFormationLevel;
	public int formationExp;
	public int formationExpMax;
	/** Free formation upgrades left today and the gold an upgrade costs, XOR-masked with xorKey. */
	public int freeTimes;
	public int upgradeCost;

	/** Raid results (BattleResultScreen mode 9, sub-results 2 and 3), XOR-masked with xorKey. */
	public int rankId;
	public int tokenCount;

	/** An activity has something to collect: badge on the activity icons (ActivityScreen, SceneHost). */
	public boolean hasAlert;

	/** Same as getPanelHeight. */
	public static int getInfoBarHeight() {
		return getPanelHeight();
	}

	/** Rebuilds slots from the cards ExtraItemManager holds: a grouped card sits at its groupIndex. */
	public final void reload() {
		// Starts from seven empty slots. Cards whose groupIndex is out of range are ignored, and
		// when two cards share an index the one met later in the map's iteration wins.
		this.slots = new HeroCard[7];
		for (Object o : ExtraItemManager.getInstance().byType.values()) {
			final HeroCard card = (HeroCard) o;
			if (card.grouped && card.groupIndex >= 0 && card.groupIndex < this.slots.length) {
				this.slots[card.groupIndex] = card;
			}
		}
	}

	/** Energy, XOR-masked with xorKey. */
	public int energy;

	/** Set once an escaped boss has been shown to the player (EscapeScreen). */
	public boolean escapeShown;
}
