/*
 * Provides the shared base for game screens. Each instance copies references to the current hero,
 * the connection and the singleton managers when it is built. It offers lifecycle, input and
 * drawing hooks that are empty or return false, for subclasses to override, and it leaves update,
 * render and handleMessage abstract. The static dispatchPacket reads one incoming message by type
 * and updates GameConfig.player, the singleton managers and the GameConfig scene fields. Chunked
 * type 71 fills the StoryScene that type 25/232, 181 or 219 places in GameConfig.imageManager, so
 * one of those messages must arrive first. The final pointer methods drive PetBagPanel selection.
 */
package com.fs.game.screen;

import com.fs.game.ChatManager;
import com.fs.game.ExtraItemManager;
import com.fs.game.FriendGiftManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemListManager;
import com.fs.game.MessageBox;
import com.fs.game.NetEntry;
import com.fs.game.PanelRenderer;
import com.fs.game.PetBagPanel;
import com.fs.game.RankItem;
import com.fs.game.RichText;
import com.fs.game.SoundManager;
import com.fs.game.StageManager;
import com.fs.game.TeachManager;
import com.fs.game.network.GameConnection;
import com.fs.game.reward.InviteRewardList;
import com.fs.game.reward.LevelRewardList;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.PlayTimeMonitor;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;

/**
 * 游戏界面基类，负责界面渲染、用户输入和网络消息分发。
 * 实现 UiConstants 接口以共享常量。
 */
public abstract class BaseScreen implements UiConstants, Runnable{

    /** 当前英雄数据引用 */
    HeroInfo player;

    /** 网络连接引用 */
    GameConnection session;

	/** 文字渲染管理器 */
	TextRenderer soundManager;
	
	/** 资源下载管理器 */
	ResourceDownloader resourceManager;
	
	/** 输入 / 触控事件管理器 */
	PetBagPanel pointerHandler;
	
	/** 面板渲染管理器 */
	PanelRenderer inputManager;
	
	/** 音效管理器 */
	SoundManager canvasRenderer;

	/** Other names under which screens use the managers above (same objects). */
	ResourceDownloader spriteLoader, resourceDownloader, resources, imageLoader, resourceLoader;
	/**
	 * Holds the same TextRenderer as the field soundManager; the constructor sets it.
	 */
	TextRenderer textRenderer;
	/**
	 * Both hold the PanelRenderer stored in inputManager.
	 */
	PanelRenderer panelRenderer, frameRenderer;
	/**
	 * All four hold the PetBagPanel stored in pointerHandler, which the pointer methods below
	 * drive.
	 */
	PetBagPanel popup, popupHelper, toast, petBagPanel;
	/**
	 * Both hold the SoundManager stored in canvasRenderer, whose playClickSound the pointer press
	 * calls.
	 */
	SoundManager audio, sound;

	/**
	 * The hooks from here down either have empty bodies or return false, so a subclass overrides
	 * only the ones it needs.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public boolean onTapUp(final int n, final int n2) {
		return false;
	}

	public boolean onTapDown(final int n, final int n2) {
		return false;
	}

	public void onKeyPressed(final int n) {
	}
	/**
	 * Update, render and handleMessage are abstract, so every concrete screen must supply all
	 * three.
	 */
	public abstract void update();
	public void onMessage(final String s) {
	}

	public void onPointerMove(final int n, final int n2) {
	}
	public void onPointerDrag(final int n, final int n2, final int n3, final int n4) {
	}

	public void onEnter() {
	}

	public boolean onDragRegion(final int n, final int n2, final int n3, final int n4) {
		return false;
	}
	public void renderOverlay(final h g) {
	}

	public void onFocusChanged(final boolean b) {
	}

	public abstract void render(final h g);

	public abstract boolean handleMessage(final FishBufferReader reader, final byte[] data, final int type);

    public boolean active;
	/** 当前屏幕的阶段（子状态） */
	public int stage;
	/** 当前 UI 状态 ID */
	public int stateId;
	/** 初始化对各管理器的引用 */
	public BaseScreen() {
		// Both values are read from GameConfig once, at construction. A later assignment to
		// GameConfig.player or GameConfig.connection does not reach the fields of a screen that
		// already exists.
		player = GameConfig.player;
		session = GameConfig.connection;
		// Each manager is a singleton fetched once. The field names do not match the types:
		// soundManager holds the TextRenderer and canvasRenderer holds the SoundManager.
		soundManager = TextRenderer.getInstance();
		resourceManager = ResourceDownloader.getInstance();
		pointerHandler = PetBagPanel.getInstance();
		inputManager = PanelRenderer.getInstance();
		canvasRenderer = SoundManager.getInstance();
		// The chained assignment copies the one ResourceDownloader reference into all five alias
		// fields. The next lines do the same for the other managers.
		spriteLoader = resourceDownloader = resources = imageLoader = resourceLoader = resourceManager;
		textRenderer = soundManager;
		panelRenderer = frameRenderer = inputManager;
		popup = popupHelper = toast = petBagPanel = pointerHandler;
		audio = sound = canvasRenderer;
	}

	/**
	 * 将资源掩码写入网络数据包：先写入长度，再逐字节写入掩码数据。
	 *
	 * @param packet 网络消息对象
	 */
	public static void writeCachedMask(final PacketWriter packet) {
		ResourceDownloader.getInstance();
		final byte[] mask = ResourceDownloader.cachedMask();
		// The length goes first as an int, then each byte separately, so the receiver knows how
		// many bytes follow. An empty mask writes only the count 0.
		packet.writeInt(mask.length);
		for (int i = 0; i < mask.length; ++i) {
			packet.writeByte(mask[i]);
		}
	}

	public static int decode(final int n) {
		// XOR with HeroInfo.xorKey is its own inverse, so applying decode twice returns the input.
		// dispatchPacket applies the same XOR inline to several hero fields.
		return HeroInfo.xorKey ^ n;
	}

	public static int decodeSlot(final int n) {
		// Forwards to GameUtils.scaleSize and returns its result unchanged; decodeIndex below does
		// the same with GameUtils.scaleForDevice.
		return GameUtils.scaleSize(n);
	}

	public static int decodeIndex(final int n) {
		return GameUtils.scaleForDevice(n);
	}

	public static boolean inRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		// Passes all six arguments, in the same order, to GameUtils.inRect. hitRect, isPointIn and
		// hitTest forward to this method, so all four give the same answer.
		return GameUtils.inRect(n, n2, n3, n4, n5, n6);
	}

	public static boolean hitRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		return inRect(n, n2, n3, n4, n5, n6);
	}

	public static boolean isPointIn(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		return inRect(n, n2, n3, n4, n5, n6);
	}

	public static boolean hitTest(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		return inRect(n, n2, n3, n4, n5, n6);
	}

	public static int getBottomBarHeight() {
		// getBottomBarHeight and bottomBarHeight both return BottomBarScreen.getBarHeight().
		return BottomBarScreen.getBarHeight();
	}

	public static int bottomBarHeight() {
		return BottomBarScreen.getBarHeight();
	}

	/**
	 * Reads one message of the given type from reader; types 25, 232 and 71 also copy bytes
	 * straight from data, starting at reader.readPos. It returns false for unmatched types, for
	 * several cases tied to the current stage or stateId, and for a successful type 219. It
	 * returns true otherwise. In the cases that return false because of the state, the remaining
	 * fields can stay unread.
	 */
	public static boolean dispatchPacket(final FishBufferReader reader, final byte[] data, final int type) {
	    // 当前英雄与界面状态快照
	    final HeroInfo hero = GameConfig.player;
	    // GameConfig.uiManager must be non-null, because its stage and stateId are read before the
	    // switch. The cases test these snapshots, not values read later.
	    final BaseScreen current = GameConfig.uiManager;
	    final int curStage = current.stage;
	    final int curState = current.stateId;

	    switch (type) {

	        /* ====================== 类型 25 / 232 ====================== */
	        case 25:
	        case 232: {
	            // Stores the read int XORed with HeroInfo.xorKey, the same transform as decode();
	            // every xorKey line below works the same way.
	            hero.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
	            hero.spCurrent = reader.readInt() ^ HeroInfo.xorKey;

	            GameConfig.imageManager = new StoryScene();
                // Type 232 sets hasSecondRow and type 25 clears it, on a StoryScene that replaces
                // any earlier one.
                GameConfig.imageManager.hasSecondRow = (type == 232);

	            // Everything in data from readPos to the end goes into rawData. The copy is given
	            // readPos as a plain int, so the reader's position does not move.
	            GameConfig.imageManager.rawData = new GrowableByteBuffer(type);
	            GameConfig.imageManager.rawData.append(data, reader.readPos, data.length - reader.readPos);
	            return true;
	        }

	        /* ====================== 类型 29 ====================== */
	        case 29: {
	            // In state 7 the item list is left unread and the case returns false.
	            if (curState == 7) {
					return false;
				}
	            ItemListManager.getInstance().readItems(reader);
	            return true;
	        }

	        /* ====================== 类型 58 ====================== */
	        case 58: {
	            final ChatManager chat = ChatManager.getInstance();
	            // Returns false only when an entry was read, state 18 is active and the current
	            // ChatScreen is not in private mode. The cast relies on state 18 always meaning a
	            // ChatScreen.
	            if (chat.readOne(reader)) {
					if (curState == 18 && !((ChatScreen) current).privateChat) {
						return false;
					}
				}
	            return true;
	        }

	        /* ====================== 类型 66 ====================== */
	        case 66: {
	            if (hero != null) {
					// Adds to the running count instead of replacing it; with no hero the int is
					// left unread.
					hero.comboHits += reader.readInt();
				}
	            return true;
	        }

	        /* ====================== 类型 71 ====================== */
	        case 71: {
	            // Stage data arrives in chunks: the total length, this chunk's offset and this
	            // chunk's size, followed by the chunk bytes.
	            final int totalSize = reader.readInt();
	            final int chunkOffset = reader.readInt();
	            final int chunkSize = reader.readInt();

	            // A negative size, or a chunk longer than the bytes left in data, is dropped. The
	            // case returns true without touching stageData.
	            if (totalSize < 0 || chunkSize < 0 || chunkSize > data.length - reader.readPos) {
	                return true;
	            }

	            // Offset 0 starts a new buffer sized to totalSize, so the chunk at offset 0 must
	            // come first. GameConfig.imageManager must already hold a StoryScene created by
	            // type 25/232, 181 or 219.
	            if (chunkOffset == 0) {
					GameConfig.imageManager.stageData = new GrowableByteBuffer(type, totalSize);
				}
	            GameConfig.imageManager.stageData.append(data, reader.readPos, chunkSize);

	            // Example: a total of 1000 sent in chunks of 400 arrives at offsets 0, 400 and
	            // 800. The last chunk has size 200, and 800 + 200 >= 1000 finishes the load.
	            if (chunkOffset + chunkSize >= totalSize) {
	                GameLoader.busy = false;

	                final int stateId = GameConfig.uiManager.stateId;

	                // In states 22 and 23 the scene replaces the top screen and restarts, and
	                // imageManager is then cleared.
	                if (stateId == 22 || stateId == 23) {
	                    GameLoader.popScreen();
	                    GameLoader.pushScreen(GameConfig.imageManager);
	                    GameConfig.imageManager.restart();
	                    GameConfig.imageManager = null;
	                } else {
	                    GameConfig.fontManager.reset();
	                    GameLoader.pushScreen(GameConfig.imageManager);

	                    // States 8, 9 and 14 stack an IntroScreen over the scene and keep both
	                    // buffers in mainMenu and subMenu. Other states start the scene at once.
	                    if (stateId == 8 || stateId == 9 || stateId == 14) {
	                        GameLoader.pushScreen(new IntroScreen(GameConfig.imageManager.rawData));
	                        GameConfig.mainMenu = GameConfig.imageManager.rawData;
	                        GameConfig.subMenu = GameConfig.imageManager.stageData;
	                    } else {
	                        GameConfig.imageManager.start();
	                    }

	                    final TeachManager teach = TeachManager.getInstance();
	                    // The five tutorial calls run, in this fixed order, only while
	                    // TeachManager is active.
	                    if (teach.active) {
	                        teach.nextStep(1);
	                        teach.nextStep(11);
	                        teach.jumpToStep(12, 7);
	                        teach.nextStep(6);
	                        teach.jumpToStep(7, 4);
	                    }

	                    // States 7 and 10 return false before imageManager is cleared, so the
	                    // scene stays reachable through GameConfig.imageManager.
	                    if (stateId == 7 || stateId == 10) {
							return false;
						}
	                    GameConfig.imageManager = null;
	                }
	            }
	            return true;
	        }

	        /* ====================== 类型 88 ====================== */
	        case 88: {
	            TeachManager.getInstance().loadState(reader);
	            return true;
	        }

	        /* ====================== 类型 93 ====================== */
	        case 93: {
	            FriendGiftManager.getInstance().readUpdate(reader);
	            if (curState == 17) {
					return false;
				}
	            return true;
	        }

	        /* ====================== 类型 119 ====================== */
	        case 119: {
	            if (hero != null) {
	                hero.dailyCount = reader.readInt();
	                // Timer fields store the read value times 10; for example, a read of 6 stores
	                // 60.
	                hero.mpRegenTimer = reader.readInt() * 10;
	                hero.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
	                hero.spRegenTimer = reader.readInt() * 10;
	                hero.spCurrent = reader.readInt() ^ HeroInfo.xorKey;
	                reader.readInt(); // skip field
	                hero.stunDuration = reader.readInt() * 10;
	                hero.comboTimer = reader.readInt() * 10;
	                hero.shieldTimer = reader.readInt() * 10;
	                hero.statusA = reader.readInt() ^ HeroInfo.xorKey;
	                hero.statusB = reader.readInt() ^ HeroInfo.xorKey;
	                hero.isSpecial = reader.readBoolean();
	                hero.bossKillCount = reader.readInt();
	                hero.hasShield = reader.readBoolean();

	                final int rawRate = reader.readInt();
	                // The high bits of rawRate are compared with the day number plus one, and the
	                // low 8 bits give mergeLevel. Example: dailyCount 90000 gives 90000/86400+1 =
	                // 2. A rawRate of 0x205 then sets isMaster true and mergeLevel 5.
	                // WorshipScene and SceneHost read these two as "worshipped today" and the
	                // worship day count, and fuelLevel below as the number of days to reach.
	                hero.isMaster = (rawRate >> 8) == (hero.dailyCount / 86400 + 1);
	                hero.mergeLevel = rawRate & 0xFF;

	                hero.fuelLevel = reader.readInt();
	                PlayTimeMonitor.getInstance().update();
	            }
	            return true;
	        }

	        /* ====================== 类型 120 ====================== */
	        case 120: {
	            // Only a read value of 1 counts as true. The string after it is read and dropped
	            // so the reader moves past it.
	            final boolean flag = reader.readInt() == 1;
	            reader.readString();
	            if (flag) {
	                hero.statusB = reader.readInt() ^ HeroInfo.xorKey;
	                // In state 19 statusB is set, but statusA, dropRate and isSpecial stay unread
	                // and the case returns false.
	                if (curState == 19) {
						return false;
					}
	                hero.statusA = reader.readInt() ^ HeroInfo.xorKey;
	                reader.readInt(); // skip
	                hero.dropRate = reader.readInt();
	                hero.isSpecial = reader.readBoolean();
	            }
	            return true;
	        }

	        /* ====================== 类型 122 ====================== */
	        case 122: {
	            ResourceDownloader.getInstance().readIdList(reader);
	            return true;
	        }

	        /* ====================== 类型 124 ====================== */
	        case 124: {
	            final int targetPlayerId = reader.readInt();
	            final int count = reader.readInt();

	            // Item ids are read in both branches, so the reader always moves past all count
	            // ints. Only ids sent for this hero's playerId mark matching items with state 3;
	            // ids with no match are skipped.
	            if (hero != null && targetPlayerId == hero.playerId) {
	                for (int i = 0; i < count; i++) {
	                    final int itemId = reader.readInt();
	                    final RankItem item = ItemListManager.getInstance().findById(itemId);
	                    if (item != null) {
						item.setState(3);
					}
	                }
	            } else {
	                for (int i = 0; i < count; i++) {
						reader.readInt();
					}
	            }
	            if (curState == 7) {
					return false;
				}
	            return true;
	        }

	        /* ====================== 类型 125 ====================== */
	        case 125: {
	            if (hero != null) {
	                final ItemListManager list = ItemListManager.getInstance();
	                final int num = reader.readInt();
	                for (int i = 0; i < num; i++) {
	                    final RankItem item = new RankItem();
	                    item.read(reader);
	                    list.addNormalItem(item);
	                }
	                // hasNormal is set only when at least one item arrived; an empty list leaves
	                // it as it was.
	                if (num > 0) {
						list.hasNormal = true;
					}
	            }
	            return true;
	        }

	        /* ====================== 类型 132 ====================== */
	        case 132: {
	            if (hero != null) {
					hero.buffCount += reader.readInt();
				}
	            return true;
	        }

	        /* ====================== 类型 133 / 135 ====================== */
	        case 133:
	        case 135: {
	            // While GameConfig.screen is paused the message is not read. Otherwise 133 passes
	            // type 0 and 135 passes type 1.
	            if (!GameConfig.screen.paused) {
	                MessageBox.getInstance().addStreamMessageOfType(reader, type == 133 ? 0 : 1);
	            }
	            return true;
	        }

	        /* ====================== 类型 144 ====================== */
	        case 144: {
	            // Clears the busy flag whether or not the reply succeeded.
	            GameLoader.busy = false;
	            final boolean success = reader.readBoolean();
	            if (!success) {
	                final String errMsg = reader.readString();
	                // Without a hero, the error shows on the panel. With a hero, the error is kept
	                // in pendingTag, auto reconnect is turned off and the connection closes.
	                if (hero == null) {
	                    PetBagPanel.getInstance().setMessage(errMsg);
	                } else {
	                    GameConfig.connection.pendingTag = errMsg;
	                    GameConfig.connection.autoReconnect = false;
	                    GameConfig.connection.disconnect();
	                }
	            }
	            return true;
	        }

	        /* ====================== 类型 148 ====================== */
	        case 148: {
	            final boolean success = reader.readBoolean();
	            if (!success) {
	                final String err = reader.readString();
	                GameUtils.debugLog("握手错误：" + err);
	                GameConfig.connection.disconnect();
	                return true;
	            }
	            // If a hero is already loaded, a successful reply goes straight to sendLoginBag.
	            // Otherwise the login state is copied into previousState, busy is cleared, and
	            // stage 1 returns false.
	            if (hero != null) {
	                GameConfig.connection.sendLoginBag();
	                return true;
	            }
	            GameConnection.previousState = GameConnection.loginState;
	            GameLoader.busy = false;
	            if (curStage == 1) {
					return false;
				}
	            return true;
	        }

	        /* ====================== 类型 151 ====================== */
	        case 151: {
	            // The first two ints are read and dropped. Each card is added and the dirty flag
	            // is set; a count of 0 does neither.
	            reader.readInt();
	            reader.readInt();
	            final int cnt = reader.readInt();
	            for (int i = 0; i < cnt; i++) {
	                final HeroCard card = new HeroCard();
	                card.readFromStream(reader);
	                ExtraItemManager.getInstance().add(card);
	                ExtraItemManager.getInstance().dirty = true;
	            }
	            return true;
	        }

	        /* ====================== 类型 181 ====================== */
	        case 181: {
	            (GameConfig.imageManager = new StoryScene()).loadCutscene(reader);
	            return true;
	        }

	        /* ====================== 类型 184 ====================== */
	        case 184: {
	            if (hero != null) {
	                // In state 21 the case returns false only after slotLimit has been stored.
	                hero.slotLimit = reader.readInt();
	                if (curState == 21) {
						return false;
					}
	            }
	            return true;
	        }

	        /* ====================== 类型 185 ====================== */
	        case 185: {
	            if (hero != null) {
	                final int idx = reader.readInt();
	                // Indexes 0 to 3 map through this table: 1 gives 1, 3 gives 3, and 0 and 2
	                // give 0. Any other index leaves slotLimit unchanged, but the message is still
	                // read.
	                final int[] slots = {0, 1, 0, 3};
	                if (idx >= 0 && idx < slots.length) {
	                    hero.slotLimit = slots[idx];
	                }

	                final MessageBox box = MessageBox.getInstance();
	                // Messages of type 1 are removed before the new stream message is added.
	                box.removeByType(1);
	                box.addStreamMessage(reader);
	            }
	            return true;
	        }

	        /* ====================== 类型 214 ====================== */
	        case 214: {
	            // Of four ints, the first and third are dropped, and the second and fourth set the
	            // two current values.
	            reader.readInt();
	            hero.mpCurrent = reader.readInt() ^ HeroInfo.xorKey;
	            reader.readInt();
	            hero.spCurrent = reader.readInt() ^ HeroInfo.xorKey;

	            // The notice appears only outside the tutorial, and it replaces any earlier type 2
	            // message.
	            if (!TeachManager.getInstance().active) {
	                final MessageBox box = MessageBox.getInstance();
	                box.removeByType(2);
	                box.addTextMessage("已经帮您{回满}了{体力和武魂}，请各位继续努力哦～", 2, 3);
	            }
	            return true;
	        }

	        /* ====================== 类型 219 ====================== */
	        case 219: {
	            final boolean success = reader.readBoolean();
	            // A failed reply shows the error on the panel and clears busy. It returns false
	            // only in state 23.
	            if (!success) {
	                final String msg = reader.readString();
	                PetBagPanel.getInstance().setMessage(msg);
	                GameLoader.busy = false;
	                if (curState == 23) {
						return false;
					}
	                return true;
	            }
	            // On success a boolean is skipped, a new scene is built from the stage data and a
	            // BattleResultScreen is stored. This path always returns false.
	            reader.readBoolean();
	            hero.spCurrent = reader.readInt() ^ HeroInfo.xorKey;
	            (GameConfig.imageManager = new StoryScene()).loadStage(reader);
	            GameConfig.soundManager = new BattleResultScreen(10);
	            return false;
	        }

	        /* ====================== 类型 222 / 223 ====================== */
	        case 222:
	            hero.isLocked = reader.readBoolean();
	            return true;

	        case 223:
	            // Type 223 replaces GameConfig.scene with a new NetEntry read from the message.
	            final NetEntry entry = new NetEntry();
	            entry.readFrom(reader);
	            GameConfig.scene = entry;
	            return true;

	        /* The invite rewards, in chunks: the reply to InviteRewardList.sendRequest (165). */
	        case 165:
	            InviteRewardList.getInstance().feedChunk(reader, data, type);
	            return true;

	        /* ====================== 类型 233 ====================== */
	        case 233:
	            hero.rageLevel = reader.readInt();
	            return true;

	        // The reward catalogs that the enter sends for (AccountScreen); their reply ids are
	        // chosen, none being read anywhere: 226 login, 227 level, 229 recharge.
	        case 226:
	            LoginRewardList.getInstance().feedChunk(reader, data, type);
	            return true;
	        case 227:
	            LevelRewardList.getInstance().feedChunk(reader, data, type);
	            return true;
	        case 229:
	            RechargeRewardList.getInstance().feedChunk(reader, data, type);
	            return true;

	        // The events board (StageManager), sent with the enter; its id is chosen: the pending
	        // notice (readConfig), then i32 n and n events (RichText.parse).
	        case 230: {
	            final StageManager events = StageManager.getInstance();
	            // The board is cleared before reading, so each message replaces the list instead
	            // of adding to it.
	            events.clearAll();
	            events.readConfig(reader);
	            for (int n = reader.readInt(); n > 0; --n) {
	                final RichText event = new RichText();
	                event.parse(reader);
	                events.addItem(event);
	            }
	            return true;
	        }

	        /* ====================== 类型 1010 ====================== */
	        case 1010: {
	            final boolean success = reader.readBoolean();
	            if (!success) {
	                // A failed address reply logs the error and disconnects without changing host
	                // or port.
	                final String err = reader.readString();
	                GameUtils.debugLog("获取na地址错误：" + err);
	                GameConfig.connection.disconnect();
	                return true;
	            }
	            final String host = reader.readString();
	            final int port = reader.readInt();
	            // The new host and port go into both GameConfig and the static fields of
	            // GameConnection. The reconnecting flag is set before disconnect is called.
	            GameConfig.serverHost = host;
	            GameConfig.serverPort = port;
	            GameConnection.host = host;
	            GameConnection.port = port;
	            GameConnection.reconnecting = true;
	            GameConfig.connection.disconnect();
	            return true;
	        }

	        default:
	            // Unmatched types read nothing and return false.
	            return false;
	    }
	}
	public final void saveSession(final PacketWriter networkPacket, final boolean b) {
		// sendPacket and saveSession both pass the packet and flag unchanged to session.send.
		session.send(networkPacket, b);
	}

	public final void sendPacket(final PacketWriter networkPacket, final boolean b) {
		saveSession(networkPacket, b);
	}

	
	public void onStart() {
	}
	/**
	 * Finds the touched index with a finder chosen by the panel state: buttons in state 1, items
	 * in state 5 and choices otherwise. An index of -1 means nothing was hit.
	 */
	public final void onPointerPressed(final int pointerX, final int pointerY) {
		final PetBagPanel converter = pointerHandler;
		switch (converter.state) {
		case 1:
			// In state 1 any hit plays the click, including the close index, and hasSelection
			// stays unset.
			converter.selectedIndex = converter.findTouchedButton(pointerX, pointerY);
			if (converter.selectedIndex != -1) {
				canvasRenderer.playClickSound();
			}
			return;
		case 5:
			converter.selectedIndex = converter.findTouchedItem(pointerX, pointerY);
			break;
		default:
			converter.selectedIndex = converter.findTouchedChoice(pointerX, pointerY);
			break;
		}
		// 索引等于 itemCount 时为关闭按钮
		if (converter.selectedIndex != -1 && converter.selectedIndex != converter.itemCount) {
			converter.hasSelection = true;//显示选中背景
			canvasRenderer.playClickSound();//播放音效
		}
	}

	public void onReset() {
	}

	public void onStop() {
	}

	/**
	 * Clears the highlight, then closes the panel if the press was on the close index. It also
	 * closes the panel if the finder for the current state returns the pressed index again at the
	 * release point. Example: press on choice 2 and release on choice 2 closes; release on choice
	 * 3 or outside leaves the panel open.
	 */
	public final void onPointerReleased(final int pointerX, final int pointerY) {
		PetBagPanel converter = pointerHandler;
		converter.hasSelection = false;
		if (pointerHandler.selectedIndex == converter.itemCount) {
			converter.beginClose();
		}
		else if(pointerHandler.selectedIndex != -1) {
			int i = 0;
			switch (pointerHandler.state) {
			case 1:
				i = converter.findTouchedButton(pointerX, pointerY);
				break;
			case 5:
				i = converter.findTouchedItem(pointerX, pointerY);
				break;
			default:
				i = converter.findTouchedChoice(pointerX, pointerY);
				break;
			}
			//现在停留在上次按下区域
			if (converter.selectedIndex == i) {
				converter.beginClose();
			}
		}
	}
	public final void reset() {
		// Clears the title flag and the button text before the subclass hook onReset runs.
		pointerHandler.hasTitle = false;
		//去掉按钮标题
		pointerHandler.text = null;

		onReset();
	}

	/** Loads the screen again after a screen above it closed or its resources arrived. */
	public void refresh() {
		onEnter();
	}
}
