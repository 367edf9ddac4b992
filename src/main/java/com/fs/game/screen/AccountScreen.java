package com.fs.game.screen;

import com.fs.game.ChatManager;
import com.fs.game.DialogPanel;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;
import com.fs.game.RewardInfo;
import com.fs.game.TeachManager;
import com.fs.game.network.GameConnection;
import com.fs.game.reward.InviteRewardList;
import com.fs.game.reward.LevelRewardList;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.widget.TextItemList;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;

/**
 * Login and server selection, the first screen after loading (stage 1).
 * <p>
 * States: 0 start picture, a tap logs in; 1 waiting for the platform login and the reply to 1005;
 * 2 server list; 3 waiting for the reply to the enter-game packet 115; 4 waiting for the chat list
 * of a returning player; 5 a few frames before the main menu replaces this screen.
 * <p>
 * Replies read here (the server-to-client ids are this screen's own):
 * 1005 {@code bool ok}; not ok: {@code string reason}; ok: {@code i32 userId, string userName,
 * i32 n, n x server row (RewardInfo.readFrom)}.
 * 1115 {@code bool ok}; not ok: {@code string reason}; ok: {@code i32 playerId, bool newPlayer,
 * hero state (HeroInfo.readState)}, and for a returning player {@code HeroCard target, i32 n,
 * n x HeroCard} (the pets, read after the hero state that sets the key they are masked with),
 * the squad (HeroInfo.readSquad) and {@code i32 n, n x GoodsItem} (the item bag, ItemManager); for a new
 * player {@code i32 length} and that many bytes of the introduction's dialog script (DialogPanel).
 * 148 (handshake after a reconnect; BaseScreen passes it on while stage is 1) logs in again.
 * 231 the daily prize draw on offer (PrizeScreen.readPrizeInfo), opened over the main menu.
 */
public final class AccountScreen extends BaseScreen {
	/** Reply to the login packet 1005 (server list). */
	static final int MSG_LOGIN = 1005;
	/** Reply to the enter-game packet 115. */
	static final int MSG_ENTER = 1115;
	/** The daily prize draw that the server offers after the enter (PrizeScreen.readPrizeInfo). */
	static final int MSG_PRIZE = 231;
	/** The prize draw to open over the main menu, or null. */
	private PrizeScreen prize;

	/** Half the side of the square the particles fly in, centred on the screen. */
	static int spread;
	/** Upward speed range of the particles (subtracted from posY). */
	static int minRiseSpeed;
	static int maxRiseSpeed;
	/** Sideways speed range of the particles (added to posX). */
	static int minDriftSpeed;
	static int maxDriftSpeed;

	private static final int PARTICLE_COUNT = 40;
	private static final int INTRO_FRAMES = 20;
	/** One colour per particle kind (Particle picks 0..5). */
	private static final int[] PARTICLE_COLORS = {0xC0FFF2A0, 0xC0A0E0FF, 0xC0FFFFFF, 0xC0FFC0E0, 0xC0C0FFC0, 0xC0FFD080};

	/**
	 * True when the screen follows the loader (GameLoader.restartGame): the game-server connection
	 * of the loader is still open, so a tap logs in at once. False after a lost connection: the tap
	 * reconnects first and the login follows the handshake (148).
	 */
	public boolean quitting;
	/** True once the fade-in from black has run; set after a lost connection to skip it. */
	public boolean introShown;

	private int state;
	private int frame;
	private final Particle[] particles = new Particle[PARTICLE_COUNT];
	private final List servers = new ArrayList();
	private TextItemList serverList;
	private int rowHeight;
	private int listTop;
	private boolean loginPending;

	public AccountScreen() {
		this.stage = 1;
		this.active = true;
		spread = Math.max(colorLight, colorDark) >> 1;
		minRiseSpeed = scale(1);
		maxRiseSpeed = scale(3);
		minDriftSpeed = -scale(2);
		maxDriftSpeed = scale(1);
		for (int i = 0; i < PARTICLE_COUNT; ++i) {
			this.particles[i] = new Particle(this, false, (byte) 0);
		}
		GameConfig.session.init(GameConfig.connection, ResourceDownloader.getInstance(), GameConfig.screen);
		this.rowHeight = scale(44);
		this.listTop = scale(80);
		this.serverList = new TextItemList();
		this.serverList.setBounds(scale(20), this.listTop, colorLight - scale(40), colorDark - this.listTop - scale(40));
		this.serverList.simple = true;
		this.serverList.setHandler(this);
	}

	static int scale(final int n) {
		return GameUtils.scaleForDevice(n);
	}

	public final void setState(final int state) {
		this.state = state;
		this.frame = 0;
		this.loginPending = false;
	}

	/** Starts the platform login; its callback sends 1005 (LoginListener). */
	private void login() {
		this.setState(1);
		GameConfig.session.login();
	}

	/** Enters the chosen server with the login packet (the shape of GameConnection.sendLoginBag). */
	public final void enterGame(final RewardInfo info) {
		if (this.state != 2) {
			return;
		}
		info.id = info.code;
		info.serverId = info.code;
		GameConfig.world = info;
		this.canvasRenderer.playClickSound();
		final PacketWriter b = new PacketWriter();
		b.writeInt(115);
		b.writeInt(info.userId);
		b.writeString(info.userName);
		b.writeInt(info.serverId);
		b.writeInt(GameConfig.clientVersion);
		b.writeInt(0);
		b.writeString(GameConfig.prefix);
		b.writeInt(3);
		writeCachedMask(b);
		GameConfig.connection.send(b, true);
		this.setState(3);
	}

	/** One row of the server list: name, description and the status (lowNibble 0 idle, 1 busy, 2 full). */
	public final void drawServerItem(final h g, final RewardInfo info, final int y) {
		final int x = this.serverList.x;
		final int w = this.serverList.width;
		final boolean chosen = GameConfig.world == info;
		g.a(chosen ? 0xC0305080 : 0xA0203040, x, y + scale(2), w, this.rowHeight - scale(4));
		g.setColor(0xFFFFFF);
		TextRenderer.drawText(g, info.title, x + scale(12), y + scale(8));
		g.setColor(0xC0C0C0);
		TextRenderer.drawText(g, info.description, x + scale(12), y + scale(24));
		final String status;
		switch (info.lowNibble) {
			case 0:
				status = "畅通";
				g.setColor(0x40E040);
				break;
			case 1:
				status = "繁忙";
				g.setColor(0xE0E040);
				break;
			default:
				status = "爆满";
				g.setColor(0xE04040);
				break;
		}
		TextRenderer.drawText(g, status, x + w - scale(60), y + scale(16));
	}

	@Override
	public final void render(final h g) {
		GameUtils.setClipAndSize(g, 0);
		if (GameConfig.session != null) {
			GameConfig.session.paint(g);
		}
		final int cx = colorLight >> 1;
		final int cy = colorDark >> 1;
		final int size = scale(3);
		for (int i = 0; i < PARTICLE_COUNT; ++i) {
			final Particle p = this.particles[i];
			g.a(PARTICLE_COLORS[p.kind], cx + p.posX, cy + p.posY, size, size);
		}
		switch (this.state) {
			case 0: {
				g.setColor(0xFFFFFF);
				final String text = "点击屏幕开始游戏";
				TextRenderer.drawText(g, text, cx - (TextRenderer.measureWidth(g, text) >> 1), colorDark - scale(80));
				break;
			}
			case 2: {
				g.b(GameConfig.checksumKey);
				g.setColor(0xFFFFFF);
				final String text = "选择服务器";
				TextRenderer.drawText(g, text, cx - (TextRenderer.measureWidth(g, text) >> 1), this.listTop - scale(30));
				this.serverList.draw(g);
				break;
			}
			default: {
				g.setColor(0xFFFFFF);
				final String text = "正在登录，请稍候...";
				TextRenderer.drawText(g, text, cx - (TextRenderer.measureWidth(g, text) >> 1), cy);
				break;
			}
		}
		if (!this.introShown) {
			// Fade in from black over the first INTRO_FRAMES frames.
			g.b((INTRO_FRAMES - this.frame) * 255 / INTRO_FRAMES << 24);
		}
	}

	@Override
	public final void update() {
		++this.frame;
		if (!this.introShown && this.frame >= INTRO_FRAMES) {
			this.introShown = true;
		}
		for (int i = 0; i < PARTICLE_COUNT; ++i) {
			Particle.step(this.particles[i]);
			if (this.particles[i].dead) {
				this.particles[i] = new Particle(this, true, (byte) 0);
			}
		}
		if (this.state == 2) {
			this.serverList.update();
		} else if (this.state == 3 && !GameLoader.busy) {
			// The enter packet was refused with 144 (BaseScreen shows the text): back to the list.
			this.setState(2);
		} else if (this.state == 5 && this.frame >= 11) {
			GameLoader.popScreen();
			GameLoader.pushScreen(new MainMenuScreen());
			// A tutorial left unfinished (the state that 88 loaded) resumes over the main menu.
			TeachManager.getInstance().checkTrigger();
			// The daily prize draw, when the server offered one, opens over the main menu.
			if (this.prize != null) {
				this.prize.onEnter();
				GameLoader.pushScreen(this.prize);
			}
		}
	}

	@Override
	public final void onPointerMove(final int x, final int y) {
		if (this.state == 2) {
			this.serverList.onPointerPressed(x, y);
		}
	}

	@Override
	public final boolean onDragRegion(final int x, final int y, final int dx, final int dy) {
		if (this.state == 2) {
			this.serverList.startDrag(dx, dy);
			return true;
		}
		return false;
	}

	@Override
	public final void onPointerDrag(final int x, final int y, final int dx, final int dy) {
		switch (this.state) {
			case 0: {
				this.canvasRenderer.playClickSound();
				if (this.quitting) {
					this.login();
				} else {
					// The connection was lost: reconnect, and log in when the handshake (148) arrives.
					this.setState(1);
					this.loginPending = true;
					GameConfig.connection.connectDefault();
				}
				break;
			}
			case 1: {
				// The platform login was left without a reply: a tap starts it again.
				if (!GameLoader.busy && !this.loginPending) {
					this.login();
				}
				break;
			}
			case 2: {
				this.serverList.onDragRegion(x, y, dx, dy);
				break;
			}
		}
	}

	@Override
	public final boolean handleMessage(final FishBufferReader reader, final byte[] data, final int type) {
		switch (type) {
			case 148: {
				// The handshake of a new connection: BaseScreen has already read it and clears busy.
				if (this.loginPending) {
					this.quitting = true;
					this.login();
				}
				return true;
			}
			case MSG_LOGIN: {
				GameLoader.busy = false;
				if (!reader.readBoolean()) {
					this.pointerHandler.setMessage(reader.readString());
					this.setState(0);
					return true;
				}
				final int userId = reader.readInt();
				final String userName = reader.readString();
				GameConfig.clientVersion = userId;
				this.servers.clear();
				final int n = reader.readInt();
				for (int i = 0; i < n; ++i) {
					final RewardInfo info = new RewardInfo();
					info.readFrom(reader);
					info.userId = userId;
					info.userName = userName;
					this.servers.add(info);
				}
				this.serverList.setItems(this.servers, this.rowHeight);
				this.setState(2);
				return true;
			}
			case MSG_ENTER: {
				GameLoader.busy = false;
				if (!reader.readBoolean()) {
					this.pointerHandler.setMessage(reader.readString());
					this.setState(2);
					return true;
				}
				final HeroInfo hero = new HeroInfo();
				hero.playerId = reader.readInt();
				GameConfig.cmdId = hero.playerId;
				final boolean newPlayer = reader.readBoolean();
				hero.readState(reader);
				GameConfig.player = hero;
				this.player = hero;
				// The invite rewards that InviteScreen reads come once, at login (BaseScreen 165).
				InviteRewardList.sendRequest();
				// The hero panel and the message band are drawn on every screen from here on.
				MessageBox.getInstance().loadImages();
				HeroInfo.loadImages();
				GameConnection.previousState = GameConnection.loginState;
				// The reward catalogs the main menu's badges and RewardScreen read (226, 227, 229).
				LoginRewardList.sendRequest();
				LevelRewardList.sendRequest();
				RechargeRewardList.sendRequest();
				if (newPlayer) {
					// The new player's introduction follows: the script of StarterPetScreen's dialog.
					final int length = reader.readInt();
					final GrowableByteBuffer script = new GrowableByteBuffer(type, length);
					script.append(data, reader.readPos, length);
					DialogPanel.getInstance().session = script;
					// A new player picks the first pet; the server then sends 17, 33, 19 and 57.
					GameLoader.popScreen();
					GameLoader.pushScreen(new StarterPetScreen());
					return true;
				}
				final HeroCard target = new HeroCard();
				target.readFromStream(reader);
				hero.target = target;
				for (int i = reader.readInt(); i > 0; i--) {
					final HeroCard pet = new HeroCard();
					pet.readFromStream(reader);
					ExtraItemManager.getInstance().add(pet);
				}
				hero.readSquad(reader);
				if (hero.slots[0] != null) {
					hero.target = hero.slots[0];
				}
				for (int i = reader.readInt(); i > 0; i--) {
					final GoodsItem goods = new GoodsItem();
					goods.read(reader);
					ItemManager.getInstance().add(goods);
				}
				// As at the end of StarterPetScreen: the chat list (57) comes last, after the data
				// the main menu needs (125, 88, 119, 29).
				this.setState(4);
				ChatManager.getInstance().sendChannelRequest(1);
				return true;
			}
			case MSG_PRIZE: {
				this.prize = new PrizeScreen();
				this.prize.readPrizeInfo(reader);
				return true;
			}
			case 57: {
				if (this.state == 4 && ChatManager.getInstance().readList(reader)) {
					GameLoader.busy = false;
					this.state = 5;
					this.frame = 0;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
	}
}
