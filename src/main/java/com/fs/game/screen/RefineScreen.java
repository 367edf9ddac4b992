/*
 * Runs the refining-furnace screen in three stages held in stage2. The constructor loads the
 * chooser images and asks ListCache for recipes from offset 0. handleMessage command 236 appends
 * each batch to recipeData's three lists and requests the next offset until the total is reached,
 * then moves to stage 1. There the player picks a category, or opens a help popup. Choosing a
 * category releases the stage-1 images, sorts that list into refineList with affordable recipes
 * first, and builds a SlotList. A refine press sends CMD_REFINE. The reply updates inventory and
 * currency and starts progressBar, which update plays to the end before re-sorting. Images are
 * loaded by onEnter for the current stage2 and freed by releaseStageImages, so stage2 must change
 * between those two calls.
 */
package com.fs.game.screen;

import com.fs.game.AnimationPlayer;
import com.fs.game.ExtraItemManager;
import com.fs.game.Game;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.ListCache;
import com.fs.game.MessageBox;
import com.fs.game.PanelRenderer;
import com.fs.game.widget.SlotList;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * 八卦炉炼化界面，stateId 109。
 * 阶段：0 等待配方列表，1 选择炼化类别，2 配方列表与炼化操作。
 */
public final class RefineScreen extends BottomBarScreen {

	// ===== 常量 =====
	private final int CMD_REFINE = 193;
	/**
	 * CMD_REFINE is written as the first int of the request packet in onRecipeAction; 237 is the
	 * reply id that handleMessage matches to apply the outcome.
	 */
	private final int CMD_REFINE_RESULT = 237;

	/**
	 * These values use the same numbering as the category field; 2 is the value that draws tabBar
	 * above each row and reads recipeData.favorites.
	 */
	public final int TAB_CHANGGUI = 0;
	public final int TAB_ZHONGYAO = 1;
	public final int TAB_LAOJUN = 2;

	private final int ITEM_IDLE = 0;
	private final int ITEM_READY = 1;
	private final int ITEM_LOCKED = 2;
	private final int ITEM_DONE = 3;
	private final int ITEM_FULL = 4;
	private final int ITEM_BLOCKED = 5;

	/**
	 * Both texts are drawn wrapped inside the stage-1 help popup, with the spacing set to 8 only
	 * while they are drawn.
	 */
	private final String labelUsage = "    使用八卦炉可以对宝物、妖魔进行炼制，将它们还原成本身的状态。"
			+ "使用炼化需要消耗物品、碎片，同时需要向老君进贡一定的金钱或晶魂。";
	private final String labelExtra = "    “老君炼制”是一种特殊炼制，仅开放一定时间，同时有炼制次数限制。但炼制的物品确是完全特殊的，一定要把握机会！";
	// ===== 图片 =====
	private j titleImage7;
	private j titleGlow; // 标题发光
	private j headerImage; // 页头背景
	private j subHeaderImage; // 副页头
	/**
	 * The four frames are stacked vertically, so one frame is the height divided by 4; stage 2
	 * draws frame number category and the help popup draws frame 3.
	 */
	private j furnaceSprite; // 八卦炉精灵 (4帧)
	private j closeButton;
	private j refineButton;
	private j refineButtonPressed;
	private j copperCostIcon; // 金钱花费
	private j jadeCostIcon; // 晶魂花费
	private j arrowIcon; // 箭头
	/**
	 * Created fresh in onEnter for stage 2, reset by a successful refine reply, advanced one frame
	 * per update call, and drawn in each row's status area.
	 */
	private AnimationPlayer progressBar; // 炼化进度动画
	private j slotReady;
	private j slotLocked;
	private j costStrip;
	private j confirmHint;
	private j lockedIcon; // 未满足条件
	private j tabBar;
	private j eventFooter;

	private j scrollPanel;
	private j scrollHandle;

	// ===== 状态 =====
	public int stage2; // 0/1/2
	/**
	 * True from a successful refine reply until progressBar reaches its last frame; while set,
	 * every touch handler and list drag returns early.
	 */
	private boolean refineBusy;
	/**
	 * Chosen through categoryMap on release: 0 reads recipeData.history, 1 reads pending, 2 reads
	 * favorites.
	 */
	private int category; // 0..2, 2=老君炼制
	private GoodsItem detailItem;
	/**
	 * Set when an item detail text box is opened; the next release only starts the popup's close
	 * animation, and update clears the flag once that animation ends.
	 */
	private boolean messageOpen;
	/**
	 * Help popup in stages 0 and 1; a press and release inside the closeButton area opens it, and
	 * any later release closes it.
	 */
	private boolean detailOpen;
	/**
	 * Recorded when the request is sent; the reply handler removes its ingredients and update
	 * bumps its craftedCount, so a reply assumes it is non-null.
	 */
	private Game selectedRecipe;
	private boolean eventActive;
	/**
	 * Lowered by one per update while eventActive is set; at 0 or below, releasing the event
	 * button shows an ended message instead of opening the list.
	 */
	private int eventTimeLeft; // 老君炼制剩余时间
	/**
	 * Rows for the current category with affordable recipes first; the same list object is handed
	 * to listView.setItems, so it is reordered in place.
	 */
	private List refineList;
	private SlotList listView;
	// the activity hub this scene runs in (scene 109 draws the hub's arrows and bottom bar itself)
	private SceneHost host;
	/**
	 * Cycles 0..79 in render to drive the glow pulse.
	 */
	private int animFrame; // 标题特效动画帧
	/**
	 * 0 none, 1 category button or list sub-region 0, 2 close button, 3 top-left button, 4 another
	 * list sub-region, 5 a stage-2 press off any target; onPointerDrag and onDragRegion read it.
	 */
	private int pressResult; // 按下的区域
	private boolean refineHeld; // 按钮按下标记
	/**
	 * Index into the button position arrays; categoryMap turns it into a category.
	 */
	private int selectedIndex5; // 选中的阶段1子项(0-2)

	// ===== 数据 =====
	private ListCache recipeData;
	/**
	 * Both copy the host's list bounds once at construction and bound the chooser panel and button
	 * layout.
	 */
	private int headerHeight;
	private int screenHeight;

	// ===== 构造 =====
	public RefineScreen(SceneHost host) {
		refineList = new ArrayList();
		recipeData = ListCache.getInstance();
		listView = new SlotList();
		active = false;
		stage = 2;
		stateId = 109;
		this.host = host;
		headerHeight = this.host.listTop;
		screenHeight = this.host.listBottom;
		// stage2 is still 0 here, so onEnter loads the chooser images together with the shared
		// header, furnace and close images.
		onEnter();
		// Requests the first batch at offset 0; later batches are requested from handleMessage
		// with the next offset.
		recipeData.refresh(0);
	}

	// 释放当前阶段的图片
	private void releaseStageImages() {
		// The switch depends on the stage being left, so callers run it before assigning the new
		// stage2 and call onEnter after.
		switch (stage2) {
		case 0:
		case 1:
			popup.releaseImages();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();

			// After these fields are nulled, the stage 0/1 render path cannot run until onEnter
			// reloads them.
			titleImage7 = null;
			titleGlow = null;
			confirmHint = null;
			eventFooter = null;
			scrollPanel = null;
			scrollHandle = null;
			break;

		case 2:
			if (progressBar != null) {
				AnimationPlayer releaseImage07 = progressBar;
				progressBar = null;
			}

			// Dropping the per-recipe icons also empties refineList, so the list is rebuilt from
			// recipeData the next time a category is picked.
			if (!refineList.isEmpty()) {
				for (int i = 0; i < refineList.size(); i++) {
					Game recipe = (Game) refineList.get(i);
					ResourceDownloader.getInstance();
					if (recipe.resultCard != null) {
						ResourceDownloader.release();
						recipe.resultCard.baseImage = null;
					}
					if (recipe.resultItem != null) {
						ResourceDownloader.release();
						recipe.resultItem.icon = null;
					}
					for (int k = 0; k < recipe.ingredientCount; k++) {
						if (recipe.ingredients[k] != null) {
							ResourceDownloader.release();
							recipe.ingredients[k].icon = null;
						}
					}
				}
				refineList.clear();
			}
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();
			ResourceDownloader.prepare();

			refineButton = null;
			refineButtonPressed = null;
			copperCostIcon = null;
			jadeCostIcon = null;
			arrowIcon = null;
			slotReady = null;
			slotLocked = null;
			costStrip = null;
			tabBar = null;
			lockedIcon = null;
			break;

		default:
			break;
		}
	}

	// ===== 更新配方状态 =====
	private static void refreshRecipeStatus(List recipes) {
		// Recomputes ownedCounts and affordable for every recipe. Affordable stays true only if
		// each ingredient's owned count reaches its required count, unmasked gold and jade cover
		// the costs, and a capped recipe is under its cap. Example: an ingredient needing 3 with 2
		// owned makes it false.
		for (int i = 0; i < recipes.size(); i++) {
			Game recipe = (Game) recipes.get(i);
			ItemManager itemManager = ItemManager.getInstance();
			recipe.affordable = true;
			for (int k = 0; k < recipe.ingredientCount; k++) {
				if (recipe.ingredients[k] != null) {
					// Reset first so an ingredient missing from the inventory counts as 0 owned.
					recipe.ownedCounts[k] = 0;
					GoodsItem item = itemManager.findById(recipe.ingredients[k].slot);
					if (item != null) {
						// Inventory counts and required counts are stored XOR-masked with
						// HeroInfo.xorKey; XOR with the same key gives the plain number.
						recipe.ownedCounts[k] = item.checksum ^ HeroInfo.xorKey;
					}
					if (recipe.ownedCounts[k] < (recipe.ingredients[k].checksum ^ HeroInfo.xorKey)) {
						recipe.affordable = false;
					}
				}
			}
			if ((GameConfig.player.statusA ^ HeroInfo.xorKey) < recipe.costGold) {
				recipe.affordable = false;
			}
			if ((GameConfig.player.statusB ^ HeroInfo.xorKey) < recipe.costJade) {
				recipe.affordable = false;
			}
			// maxCount 0 means no cap; with maxCount 5 and craftedCount 5 the recipe is locked.
			if (recipe.maxCount != 0 && recipe.craftedCount >= recipe.maxCount) {
				recipe.affordable = false;
			}
		}
	}

	/**
	 * Draws an ingredient icon at 0.8 scale with "owned/required" centred under it. When short,
	 * the owned number uses a second colour and "/required" is drawn right after its measured
	 * width.
	 */
	private void drawMaterialCount(h graphics, GoodsItem item, int count, int x, int y) {
		graphics.b(item.icon, x, y, 0, 0.8f);
		int required = item.checksum ^ HeroInfo.xorKey;
		String countText = count + "/" + required;
		int iconWidth = (int) (item.icon.b() * 0.8F);
		// Subtraction binds before the shift, so the text is centred: a 40-pixel scaled icon and
		// 20-pixel text move x right by 10.
		x += (iconWidth - TextRenderer.measureWidth(graphics, countText) >> 1);
		y += (int) (item.icon.c() * 0.8F) - GameUtils.scaleForDevice(2);
		if (count >= required) {
			graphics.a(16773945);
			TextRenderer.drawTextDefault(graphics, countText, x, y);
		} else {
			graphics.a(16606051);
			TextRenderer.drawTextDefault(graphics, count + "", x, y);
			graphics.a(16773945);
			TextRenderer.drawTextDefault(graphics, "/" + required,
					x + TextRenderer.measureWidth(graphics, count + ""), y);
		}
	}

	// ===== 加载配方图标 =====
	private void loadRecipeImages() {
		// Fetches the images that rows need: the card base image by baseImageId, and item icons by
		// their level field. Rows draw these images, so the method must run after refineList is
		// filled.
		if (!refineList.isEmpty()) {
			for (int i = 0; i < refineList.size(); i++) {
				Game recipe = (Game) refineList.get(i);
				ResourceDownloader resources = ResourceDownloader.getInstance();
				if (recipe.resultCard != null) {
					recipe.resultCard.baseImage = resources.getImage(recipe.resultCard.baseImageId);
				}
				if (recipe.resultItem != null) {
					recipe.resultItem.icon = resources.getImage(recipe.resultItem.level);
				}
				for (int k = 0; k < recipe.ingredientCount; k++) {
					if (recipe.ingredients[k] != null) {
						recipe.ingredients[k].icon = resources.getImage(recipe.ingredients[k].level);
					}
				}
			}
		}
	}

	// 0=炼化按钮, 1=产物图标, 2/3=材料图标, -1=未命中
	public final int hitTestRecipe(Game recipe, int pointerX, int pointerY) {
		// Coordinates are taken as relative to the row. In category 2 the row content sits below
		// tabBar, so its height is subtracted first. The rectangles repeat drawRecipeRow's
		// offsets. Every icon rectangle uses ingredients[0]'s scaled icon size, so that ingredient
		// and its icon must be loaded.
		int ingredientY = (category == 2) ? (pointerY - tabBar.c()) : pointerY;
		if (hitRect(pointerX, ingredientY, GameUtils.scaleForDevice(140), GameUtils.scaleForDevice(15),
				GameUtils.scaleForDevice(94), GameUtils.scaleForDevice(60))) {
			return 0;
		}
		int iconWidth = (int) (recipe.ingredients[0].icon.b() * 0.8F);
		int iconHeight = (int) (recipe.ingredients[0].icon.c() * 0.8F);
		if (hitRect(pointerX, ingredientY, GameUtils.scaleForDevice(238), GameUtils.scaleForDevice(22), iconWidth,
				iconHeight)) {
			return 1;
		}
		// Ingredient icons sit 8 scaled pixels below the row top: at x 8 and 92 for two
		// ingredients, or at x 54 for one.
		int headerBottom = GameUtils.scaleForDevice(8);
		if (recipe.ingredientCount == 2) {
			if (hitRect(pointerX, ingredientY, GameUtils.scaleForDevice(8), headerBottom, iconWidth, iconHeight)) {
				return 2;
			} else if (hitRect(pointerX, ingredientY, GameUtils.scaleForDevice(8) + GameUtils.scaleForDevice(84),
					headerBottom, iconWidth, iconHeight)) {
				return 3;
			} else {
				return -1;
			}
		} else if (hitRect(pointerX, ingredientY, GameUtils.scaleForDevice(54),
				headerBottom, iconWidth, iconHeight)) {
			return 2;
		} else {
			return -1;
		}
	}

	// ===== 触屏事件 =====
	@Override
	public final void onPointerMove(int pointerX, int pointerY) {
		// Records which target is under the pointer in pressResult; onPointerDrag acts on the
		// release only if the pointer is still on that same target.
		if (refineBusy || messageOpen) {
			return;
		}
		// Cleared before the help check, so a press while the help popup is open records nothing.
		pressResult = 0;
		if (detailOpen) {
			return;
		}
		if (stage2 == 1) {
			// Presses in the header strip go to the host's own touch handling.
			if (pointerY <= headerHeight) {
				host.startTouch(pointerX, pointerY);
				return;
			}
			int progressWidth = closeButton.b();
			int progressHeight = closeButton.c();
			if (hitRect(pointerX, pointerY,
					canvasWidth - GameUtils.scaleForDevice(10) - progressWidth,
					headerHeight + GameUtils.scaleForDevice(10), progressWidth, progressHeight)) {
				pressResult = 2;
				canvasRenderer.requestRepaint();
				return;
			}

			// The two normal category buttons are the left and right halves of scrollPanel; the
			// event button is scrollHandle. The first array holds x positions and the second y
			// positions.
			int halfStripWidth = scrollPanel.b() >> 1;
			int stripHeight = scrollPanel.c();

			int[] eventYPositions = {
					GameUtils.scaleForDevice(10),
					canvasWidth - GameUtils.scaleForDevice(10) - halfStripWidth,
					GameUtils.scaleForDevice(10)
			};
			int[] itemYPositions = {
					GameUtils.scaleForDevice(150),
					GameUtils.scaleForDevice(150),
					screenHeight - GameUtils.scaleForDevice(125)
			};
			// 非活动状态: 只有两个类别
			if (!eventActive) {
				// Without the event there are only two entries, both at screenHeight - 100 as
				// render draws them, so index 2 can never be selected.
				itemYPositions = new int[]{
						screenHeight - GameUtils.scaleForDevice(100),
						screenHeight - GameUtils.scaleForDevice(100)
				};
			}

			for (int i = 0; i < itemYPositions.length; i++) {
				int w = (i == 2) ? scrollHandle.b() : halfStripWidth;
				int h = (i == 2) ? scrollHandle.c() : stripHeight;
				if (hitRect(pointerX, pointerY, eventYPositions[i], itemYPositions[i], w, h)) {
					pressResult = 1;
					selectedIndex5 = i;
					canvasRenderer.requestRepaint();
					return;
				}
			}
		} else {
			// The top-left button sits beside the furnace; refineHeld makes render show the
			// pressed image.
			if (hitRect(pointerX, pointerY, GameUtils.scaleForDevice(10),
					MessageBox.bgImage.c() + GameUtils.scaleForDevice(2),
					refineButton.b(), refineButton.c())) {
				pressResult = 3;
				refineHeld = true;
				canvasRenderer.requestRepaint();
				return;
			}
			// A hit inside the list with no valid row or sub-region counts as a press off any
			// target (5). Any other list hit records 1 or 4, and the release then passes it to
			// listView.onDragRegion.
			if (listView.onPointerPressed(pointerX, pointerY)) {
				if (listView.selectedIndex == -1 || listView.selectedSub == -1) {
					pressResult = 5;
					return;
				}
				if (listView.selectedSub == 0) {
					pressResult = 1;
					canvasRenderer.requestRepaint();
				} else {
					pressResult = 4;
					canvasRenderer.requestRepaint();
				}
				return;
			}
			pressResult = 5;
		}
	}

	@Override
	public final void onPointerDrag(int pointerX, int pointerY, int dragX, int dragY) {
		// Acts as the release handler for the press recorded by onPointerMove.
		if (refineBusy) {
			return;
		}
		// The release that closes a detail box is consumed here and does nothing else.
		if (messageOpen) {
			popup.startCloseAnimation();
			return;
		}
		refineHeld = false;
		if (detailOpen) {
			detailOpen = false;
			return;
		}
		if (pressResult != 0) {
			if (stage2 == 1) {
				if (pointerY <= headerHeight) {
					return;
				}
				// Releasing inside the close button area opens the help popup.
				if (pressResult == 2) {
					int w = closeButton.b();
					int h = closeButton.c();
					if (hitRect(pointerX, pointerY,
							canvasWidth - GameUtils.scaleForDevice(10) - w,
							headerHeight + GameUtils.scaleForDevice(10), w, h)) {
						detailOpen = true;
					}
				} else {
					int halfStripWidth = scrollPanel.b() >> 1;
					int height = scrollPanel.c();
					int[] eventYPositions = {
							GameUtils.scaleForDevice(10),
							canvasWidth - GameUtils.scaleForDevice(10) - halfStripWidth,
							GameUtils.scaleForDevice(10)
					};
					int[] itemYPositions = {
							GameUtils.scaleForDevice(150),
							GameUtils.scaleForDevice(150),
							screenHeight - GameUtils.scaleForDevice(125)
					};
					if (!eventActive) {
						itemYPositions = new int[]{
								screenHeight - GameUtils.scaleForDevice(100),
								screenHeight - GameUtils.scaleForDevice(100)
						};
					}
					int ch = halfStripWidth;
					int ci = height;
					if (selectedIndex5 == 2) {
						ch = scrollHandle.b();
						ci = scrollHandle.c();
					}
					// The release must fall inside the same button that was pressed, using its own
					// size: the scrollHandle for index 2, a scrollPanel half otherwise.
					if (hitRect(pointerX, pointerY, eventYPositions[selectedIndex5],
							itemYPositions[selectedIndex5], ch, ci)) {
						if (selectedIndex5 == 2 && eventTimeLeft <= 0) {
							popup.showMessage("“老君炼制”活动已结束");
							return;
						}
						// Frees the stage-1 images while stage2 is still 1, then onEnter loads the
						// stage-2 set.
						releaseStageImages();
						stage2 = 2;
						// Index 0 maps to category 1 (pending), index 1 to 0 (history), index 2 to
						// 2 (favorites).
						int[] categoryMap = {2, 1, 3};
						category = categoryMap[selectedIndex5] - 1;
						onEnter();
						List available = new ArrayList();
						List cantAfford = new ArrayList();
						List sourceList;
						if (category == 0) {
							sourceList = recipeData.history;
						} else if (category == 1) {
							sourceList = recipeData.pending;
						} else {
							sourceList = recipeData.favorites;
						}
						// Server order is kept within each group, with affordable recipes first:
						// [A locked, B ok, C ok] becomes [B, C, A].
						refreshRecipeStatus(sourceList);
						int k = 0;
						while (k < sourceList.size()) {
							Game recipe = (Game) sourceList.get(k);
							if (recipe.affordable) {
								available.add(recipe);
							} else {
								cantAfford.add(recipe);
							}
							k++;
						}
						refineList.clear();
						refineList.addAll(available);
						refineList.addAll(cantAfford);
						// A fresh list view each time. Row height is the slot height plus tabBar
						// in category 2, to match drawRecipeRow's offset. The view spans from 8
						// pixels below the message background down to the bottom bar.
						listView = new SlotList();
						listView.setHost(this);
						int topMargin = MessageBox.bgImage.c();
						int listY = GameUtils.scaleForDevice(8) + topMargin;
						int listHeight = canvasHeight - getBarHeight() - listY;
						int itemHeight = slotReady.c();
						if (category == 2) {
							itemHeight += tabBar.c();
						}
						listView.setBounds(GameUtils.scaleForDevice(8), listY, slotReady.b(), listHeight);
						listView.setItems(refineList, itemHeight);
						listView.setMargin(GameUtils.scaleForDevice(35));
						listView.addRegion(0, 0, slotReady.b(), slotReady.c());
						listView.startFling();
						// onEnter ran before the new list was built, so the recipe icons are
						// loaded here.
						loadRecipeImages();
					}
				}
			} else if (pressResult == 3) {
				// Releasing on the top-left button in stage 2 frees the list images and returns to
				// the category chooser.
				if (hitRect(pointerX, pointerY, GameUtils.scaleForDevice(10),
						MessageBox.bgImage.c() + GameUtils.scaleForDevice(2),
						refineButton.b(), refineButton.c())) {
					releaseStageImages();
					stage2 = 1;
					onEnter();
				}
			} else {
				listView.onDragRegion(pointerX, pointerY, dragX, dragY);
			}
		}
	}

	/**
	 * Action codes match hitTestRecipe. Case 0 repeats refreshRecipeStatus's checks in order
	 * (materials, gold, jade, cap), using ownedCounts from the last refresh, to show a specific
	 * message. Only when all checks pass does it send CMD_REFINE with the player id and recipe id.
	 */
	public final void onRecipeAction(Game recipe, int action) {
		int i = 0;
		switch (action) {
		case 0:
			while (i < recipe.ingredientCount) {
				if (recipe.ingredients[i] != null
						&& recipe.ownedCounts[i] < (recipe.ingredients[i].checksum ^ HeroInfo.xorKey)) {
					popup.showMessage("材料不足，不能进行炼化");
					return;
				}
				i++;
			}
			if ((GameConfig.player.statusA ^ HeroInfo.xorKey) < recipe.costGold) {
				popup.showGoldShortage();
			} else if ((GameConfig.player.statusB ^ HeroInfo.xorKey) < recipe.costJade) {
				popup.showCrystalShortage();
			} else if (recipe.maxCount != 0 && recipe.craftedCount >= recipe.maxCount) {
				popup.showMessage("已达到炼化次数上限，不能进行炼化");
			} else {
				selectedRecipe = recipe;
				PacketWriter packet = new PacketWriter();
				packet.writeInt(CMD_REFINE);

				packet.writeInt(player.playerId);
				packet.writeInt(selectedRecipe.recipeId);
				saveSession(packet, true);
			}
			break;
		case 1:
			// A result card becomes host.dialog. If its portrait is cached, it is loaded now and
			// the host is marked busy; otherwise a download is requested. onPause loads
			// host.dialog's portrait the same way.
			if (recipe.resultCard != null) {
				host.dialog = recipe.resultCard;
				if (ResourceDownloader.isCached(recipe.resultCard.portraitId)) {
					recipe.resultCard.loadPortraitAndParts();
					host.busy = true;
				} else {
					ResourceDownloader.sendResourceRequest(new int[]{recipe.resultCard.portraitId});
				}
			} else {
				messageOpen = true;
				detailItem = recipe.resultItem;
				popup.animateIn = true;
				popup.animSteps = 0;
			}
			break;
		case 2:
		case 3:
			// Actions 2 and 3 select ingredient index 0 and 1; an empty slot opens nothing.
			GoodsItem item = recipe.ingredients[action - 2];
			if (item != null) {
				messageOpen = true;
				detailItem = item;
				popup.animateIn = true;
				popup.animSteps = 0;
			}
			break;
		default:
			break;
		}
	}

	// ===== 渲染 =====
	@Override
	public final void render(h graphics) {
		// The list is painted first, so the frame, header, furnace and button drawn after it
		// appear above the rows.
		if (stage2 == 2) {
			int topMargin = MessageBox.bgImage.c();
			panelRenderer.drawFrameWithFlag(graphics, topMargin, screenHeight - topMargin, 0, true);
			listView.paint(graphics);

			int furnaceWidth = furnaceSprite.b();
			int furnaceFrameHeight = furnaceSprite.c() >> 2;
			panelRenderer.drawFrameWithTitle(graphics, topMargin, screenHeight - topMargin, 0);

			graphics.a(headerImage, canvasWidth >> 1, GameUtils.scaleForDevice(8) + topMargin, 17);

			// Subtraction binds before the shift, so the furnace is centred horizontally.
			int furnaceX = canvasWidth - furnaceWidth >> 1;
			int furnaceY = topMargin + GameUtils.scaleForDevice(6);
			GameUtils.drawImage(graphics, furnaceSprite, furnaceX, furnaceY, 0, furnaceFrameHeight * category,
					furnaceWidth, furnaceFrameHeight);

			j currentRefineButton = (refineHeld && pressResult == 3) ? refineButtonPressed : refineButton;
			graphics.a(currentRefineButton, GameUtils.scaleForDevice(10),
					topMargin + GameUtils.scaleForDevice(2), 0);

			if (messageOpen) {
				int messageHeight = popup.drawTextBox(graphics,
						"|||" + detailItem.name + "：" + detailItem.description, false);
				// The icon is drawn only when drawTextBox returns a height, centred 25 scaled
				// pixels below the box top.
				if (messageHeight != -1) {
					int messageY = canvasHeight - messageHeight >> 1;
					graphics.a(detailItem.icon, canvasWidth >> 1,
							messageY + GameUtils.scaleForDevice(25), 17);
				}
			}
			host.drawBottomBar(graphics);
		} else {
			// Centres the title in the panel: header 40, bottom 640 and title 400 give (600 - 400)
			// / 2 + 40 = 140.
			int topMargin = (screenHeight - headerHeight - titleImage7.c() >> 1) + headerHeight;
			int panelHeight = screenHeight - headerHeight;

			graphics.a(723723);
			graphics.c(0, headerHeight, canvasWidth, panelHeight >> 1);
			graphics.a(1512725);
			graphics.c(0, headerHeight + (panelHeight >> 1), canvasWidth, panelHeight >> 1);
			graphics.e(0, headerHeight, canvasWidth, screenHeight - headerHeight);

			graphics.a(titleImage7, canvasWidth >> 1, topMargin, 17);

			// 标题发光脉冲
			float pulseAlpha;
			// Frames 0..40 ramp the pulse up to 1.0 and frames 41..79 ramp it back down; frame 20
			// gives 0.5, which is alpha 127. animFrame advances once per render, so the pulse
			// speed follows the repaint rate.
			if (animFrame <= 40) {
				pulseAlpha = animFrame * 0.025f;
			} else {
				pulseAlpha = (80 - animFrame) * 0.025f;
			}
			int alpha255 = (int) (pulseAlpha * 255.0f);
			j glowImage = titleGlow;
			int glowWidth = titleGlow.b();
			int glowHeight = titleGlow.c();
			int glowX = (canvasWidth - titleImage7.b() >> 1) + GameUtils.scaleForDevice(109);
			int glowY = topMargin + GameUtils.scaleForDevice(155);
			graphics.a(glowImage, 0, glowWidth, glowHeight, glowX, glowY, 0, alpha255);
			animFrame++;
			if (animFrame >= 80) {
				animFrame = 0;
			}
			graphics.b();

			panelRenderer.drawFrameWithTitle(graphics, headerHeight, screenHeight - headerHeight, 0);
			graphics.a(headerImage, canvasWidth >> 1, headerHeight + GameUtils.scaleForDevice(8), 17);
			graphics.a(subHeaderImage, canvasWidth >> 1, headerHeight + GameUtils.scaleForDevice(6), 17);

			// 阶段1专属
			if (stage2 != 0) {
				graphics.a(closeButton, canvasWidth - GameUtils.scaleForDevice(10),
						headerHeight + GameUtils.scaleForDevice(10), 24);
				int startX5 = GameUtils.scaleForDevice(10);
				int hintY;
				// Matches the y positions used by the hit tests in onPointerMove and
				// onPointerDrag.
				if (!eventActive) {
					hintY = screenHeight - GameUtils.scaleForDevice(100);
				} else {
					hintY = GameUtils.scaleForDevice(150);
				}

				int stripHalfWidth = scrollPanel.b() >> 1;
				int height = scrollPanel.c();
				GameUtils.drawImage(graphics, scrollPanel, startX5, hintY, 0, 0, stripHalfWidth, height);
				GameUtils.drawImage(graphics, scrollPanel, canvasWidth - startX5 - stripHalfWidth,
						hintY, stripHalfWidth, 0, stripHalfWidth, height);

				if (eventActive) {
					int handleY = screenHeight - GameUtils.scaleForDevice(125);
					graphics.a(scrollHandle, startX5, handleY, 0);
					int footerY = scrollHandle.c() + handleY;
					graphics.a(eventFooter, startX5, footerY, 0);
					graphics.a(16773246);
					String hintText = "活动已经结束";
					if (eventTimeLeft > 0) {
						hintText = "距活动结束还有：" + PanelRenderer.formatDuration(eventTimeLeft);
					}
					TextRenderer.drawText(graphics, hintText,
							startX5 + GameUtils.scaleForDevice(10), footerY + GameUtils.scaleForDevice(3));
				}
			}

			host.drawArrows(graphics);
			host.drawBottomBar(graphics);

			// 说明弹窗
			if (detailOpen) {
				graphics.b(GameConfig.checksumKey);

				int messageHeight = GameUtils.scaleForDevice(300);
				int boxHeight = GameUtils.scaleForDevice(250);
				int boxCenterX = canvasWidth;
				int boxTopY = GameUtils.scaleForDevice(100);
				popup.drawPanelCentered(graphics, boxTopY, messageHeight, boxHeight, true);

				// 绘制标题图
				int imgHalfWidth = furnaceSprite.b();
				int imgHeight2 = furnaceSprite.c() >> 2;
				graphics.a(headerImage, canvasWidth >> 1, boxTopY, 17);
				GameUtils.drawImage(graphics, furnaceSprite, canvasWidth - imgHalfWidth >> 1,
						boxTopY - GameUtils.scaleForDevice(2), 0, imgHeight2 * 3, imgHalfWidth, imgHeight2);

				int textWidth = GameUtils.scaleForDevice(252);
				int textX = canvasWidth - textWidth >> 1;
				int textY1 = boxTopY + GameUtils.scaleForDevice(35);
				// Spacing is set for the wrapped help text and restored to 1 afterwards.
				TextRenderer.setSpacing(8);

				graphics.a(6768157);
				graphics.e(textX, textY1, textWidth, boxHeight);
				TextRenderer.drawWrappedDefault(graphics, labelUsage, textX, textY1);

				int eventPaperY = textY1 + GameUtils.scaleForDevice(110);
				graphics.a(confirmHint, canvasWidth >> 1, eventPaperY - GameUtils.scaleForDevice(8), 33);

				graphics.a(14432001);
				graphics.e(textX, eventPaperY, textWidth, boxHeight);
				TextRenderer.drawWrappedDefault(graphics, labelExtra, textX, eventPaperY);
				TextRenderer.setSpacing(1);
			}
		}
	}

	/**
	 * Draws one recipe row with the same offsets that hitTestRecipe tests. In category 2 a counter
	 * line sits on tabBar and the rest of the row shifts down by its height.
	 */
	public final void drawRecipeRow(h graphics, Game recipe, int x, int y) {
		if (category == 2) {
			graphics.a(tabBar, x, y, 0);
			graphics.a(15391292);
			TextRenderer.drawText(graphics,
					"炼化次数：" + recipe.craftedCount + "/" + recipe.maxCount,
					GameUtils.scaleForDevice(12) + x, GameUtils.scaleForDevice(2) + y);
			y += tabBar.c();
		}

		j slotImage = recipe.affordable ? slotReady : slotLocked;
		graphics.a(slotImage, x, y, 0);
		// The result card's image is used when a card exists, otherwise the result item's icon, so
		// each recipe needs one of the two.
		j resultIcon = recipe.resultCard != null ? recipe.resultCard.baseImage : recipe.resultItem.icon;
		graphics.b(resultIcon, x + GameUtils.scaleForDevice(238), y + GameUtils.scaleForDevice(22), 0, 0.8f);

		int ingredientY = y + GameUtils.scaleForDevice(8);
		if (recipe.ingredientCount == 2) {
			int ingredientX = x + GameUtils.scaleForDevice(8);
			drawMaterialCount(graphics, recipe.ingredients[0], recipe.ownedCounts[0], ingredientX,
					ingredientY);
			ingredientX += GameUtils.scaleForDevice(84);
			drawMaterialCount(graphics, recipe.ingredients[1], recipe.ownedCounts[1], ingredientX,
					ingredientY);
			// The left half of arrowIcon goes between the two ingredients: x already includes the
			// 84 step, so the arrow lands at x + 8 + 84 - 30.
			GameUtils.drawImage(graphics, arrowIcon,
					ingredientX - GameUtils.scaleForDevice(30), ingredientY + GameUtils.scaleForDevice(12), 0, 0,
					arrowIcon.b() >> 1, arrowIcon.c());
		} else {
			int ingredientX = x + GameUtils.scaleForDevice(54);
			drawMaterialCount(graphics, recipe.ingredients[0], recipe.ownedCounts[0], ingredientX,
					ingredientY);
		}

		int costStripX = x + GameUtils.scaleForDevice(8);
		int costStripY = y + GameUtils.scaleForDevice(67);
		graphics.a(costStrip, costStripX, costStripY, 0);
		// Only one cost is shown: jade when positive, otherwise gold, with the matching icon and
		// colour.
		int costValue = recipe.costJade > 0 ? recipe.costJade : recipe.costGold;
		int textY = costStripY + GameUtils.scaleForDevice(1);
		if (recipe.costJade > 0) {
			graphics.a(jadeCostIcon, GameUtils.scaleForDevice(8) + costStripX, textY, 0);
			graphics.a(16697855);
		} else {
			graphics.a(copperCostIcon, GameUtils.scaleForDevice(6) + costStripX, textY, 0);
			graphics.a(15391292);
		}
		TextRenderer.drawText(graphics, "花费：" + costValue,
				costStripX + GameUtils.scaleForDevice(38), textY + GameUtils.scaleForDevice(3));

		int statusX = x + GameUtils.scaleForDevice(188);
		int statusY = y + GameUtils.scaleForDevice(48);
		// The recipe being refined shows the running animation, affordable rows show its first
		// frame, and locked rows show lockedIcon.
		if (refineBusy && selectedRecipe == recipe) {
			progressBar.drawAt(graphics, statusX, statusY);
		} else if (recipe.affordable) {
			progressBar.drawFrame(graphics, 0, 0, statusX, statusY);
		} else {
			graphics.a(lockedIcon, GameUtils.scaleForDevice(138) + x, GameUtils.scaleForDevice(5) + y, 0);
		}
	}

	// ===== 服务器通信 =====
	@Override
	public final boolean handleMessage(FishBufferReader reader, byte[] data, int cmd) {
		// The base class gets the first chance at every command.
		if (super.handleMessage(reader, data, cmd)) {
			return true;
		}
		switch (cmd) {
		case 236:
			// 配方列表分批下发
			int offset = reader.readInt();
			int batchCount = reader.readInt();
			int totalCount = reader.readInt();
			ListCache refineList = recipeData;
			for (int r = 0; r < batchCount; r++) {
				Game recipe = new Game();
				recipe.recipeId = reader.readInt();
				recipe.recipeType = reader.readInt();
				for (int k = 0; k < 2; k++) {
					// Ingredients are packed from index 0, so flags 0 then 1 store one ingredient
					// at index 0 with ingredientCount 1.
					if (reader.readInt() > 0) {
						GoodsItem item = new GoodsItem();
						item.read(reader);
						recipe.ingredients[recipe.ingredientCount] = item;
						recipe.ingredientCount++;
					}
				}
				if (reader.readBoolean()) {
					recipe.resultItem = new GoodsItem();
					recipe.resultItem.read(reader);
				}
				if (reader.readBoolean()) {
					recipe.resultCard = new HeroCard();
					recipe.resultCard.readFromStream(reader);
				}
				recipe.maxCount = reader.readInt();
				recipe.craftedCount = reader.readInt();
				recipe.costGold = reader.readInt();
				recipe.costJade = reader.readInt();
				if (recipe.recipeType == 2) {
					refineList.pending.add(recipe);
				} else if (recipe.recipeType == 1) {
					refineList.history.add(recipe);
				} else {
					refineList.favorites.add(recipe);
				}
			}
			// Offset 20, count 10 and total 30 ends the transfer; otherwise the next request
			// starts at offset + count. The event time int follows only the last batch.
			if (offset + batchCount >= totalCount) {
				eventActive = false;
				eventTimeLeft = reader.readInt();
				// The event option appears only when time is left and at least one favorites
				// recipe exists. The value is multiplied by 10, and update lowers it by one per
				// call while eventActive is set, so 60 becomes 600 calls.
				if (eventTimeLeft > 0 && !recipeData.favorites.isEmpty()) {
					eventTimeLeft *= 10;
					eventActive = true;
				}
				// The constructor already loaded the stage 0/1 images, so no onEnter call is
				// needed here.
				stage2 = 1;
				GameLoader.busy = false;
			} else {
				recipeData.refresh(offset + batchCount);
			}
			return true;

		case CMD_REFINE_RESULT:
			// The loader flag is cleared on both outcomes; on failure the server's text is shown
			// and nothing else changes.
			GameLoader.busy = false;
			if (!reader.readBoolean()) {
				popup.showMessage(reader.readString());
				return true;
			}
			if (reader.readBoolean()) {
				GoodsItem resultGoods = new GoodsItem();
				resultGoods.read(reader);
				ItemManager.getInstance().add(resultGoods);
			}
			if (reader.readBoolean()) {
				HeroCard resultCard = new HeroCard();
				resultCard.readFromStream(reader);
				ExtraItemManager.getInstance().add(resultCard);
			}
			// The new gold and jade are stored masked again, in the same form that
			// refreshRecipeStatus unmasks.
			player.statusA = reader.readInt() ^ HeroInfo.xorKey;
			player.statusB = reader.readInt() ^ HeroInfo.xorKey;
			for (int i = 0; i < selectedRecipe.ingredientCount; i++) {
				if (selectedRecipe.ingredients[i] != null) {
					GoodsItem prevItem = ItemManager.getInstance().findById(selectedRecipe.ingredients[i].slot);
					if (prevItem != null) {
						ItemManager itemManager = ItemManager.getInstance();
						// remove is called once per required unit of the ingredient: a requirement
						// of 3 calls it 3 times.
						for (int k = 0; k < (selectedRecipe.ingredients[i].checksum ^ HeroInfo.xorKey); k++) {
							itemManager.remove(prevItem);
						}
					}
				}
			}
			// The inventory has already changed; update plays the animation and only then re-sorts
			// the rows.
			refineBusy = true;
			progressBar.reset();
			return true;

		default:
			return false;
		}
	}

	// 加载当前阶段的图片
	@Override
	public final void onEnter() {
		// These four are loaded for every stage and freed only by onResume.
		headerImage = resourceLoader.getImage(2964);
		subHeaderImage = resourceLoader.getImage(2146);
		furnaceSprite = resourceLoader.getImage(2084);
		closeButton = resourceLoader.getImage(2429);

		switch (stage2) {
		case 0:
		case 1:
			popup.loadImages();
			titleImage7 = resourceLoader.getImage(2143);
			titleGlow = resourceLoader.getImage(2175);
			scrollPanel = resourceLoader.getImage(2144);
			scrollHandle = resourceLoader.getImage(2145);
			confirmHint = resourceLoader.getImage(2878);
			eventFooter = resourceLoader.getImage(2475);
			break;

		case 2:
			// A new player per entry into stage 2, so the animation starts from its first frame.
			progressBar = new AnimationPlayer(2085, 2086, 1);
			refineButton = resourceLoader.getImage(2132);
			refineButtonPressed = resourceLoader.getImage(2442);
			copperCostIcon = resourceLoader.getImage(2032);
			jadeCostIcon = resourceLoader.getImage(2029);
			arrowIcon = resourceLoader.getImage(2055);
			slotReady = resourceLoader.getImage(2091);
			slotLocked = resourceLoader.getImage(2088);
			costStrip = resourceLoader.getImage(2951);
			tabBar = resourceLoader.getImage(3039);
			lockedIcon = resourceLoader.getImage(2087);
			loadRecipeImages();
			break;

		default:
			break;
		}
	}

	@Override
	public final boolean onDragRegion(int x1, int y1, int x2, int y2) {
		boolean consumed = false;
		// List dragging is allowed only in stages 0 and 2, when no refine is running and the
		// top-left button is not pressed; the return value reports whether the drag was taken.
		if (!refineBusy && stage2 != 1 && pressResult != 3) {
			listView.startDrag(x2, y2);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public final void onResume() {
		// Frees the current stage's images and the four shared ones; onEnter must run before the
		// next render.
		releaseStageImages();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();

		headerImage = null;
		subHeaderImage = null;
		furnaceSprite = null;
		closeButton = null;
	}

	@Override
	public final void onPause() {
		GameLoader.busy = false;
		// Needs host.dialog to have been set by onRecipeAction's result-card case.
		host.dialog.loadPortraitAndParts();
		host.busy = true;
	}

	@Override
	public final void update() {
		if (eventActive && eventTimeLeft > 0) {
			eventTimeLeft--;
		}
		// The popup signals the end of its close animation with animateOut set and animSteps below
		// zero.
		if (messageOpen && popup.animateOut && popup.animSteps < 0) {
			popup.animateOut = false;
			messageOpen = false;
		}
		if (stage2 == 2) {
			listView.update();
			if (refineBusy) {
				if (progressBar.isAtLastFrame()) {
					// Only capped recipes count local crafts.
					if (selectedRecipe.maxCount != 0) {
						selectedRecipe.craftedCount++;
					}
					refineBusy = false;
					List available = new ArrayList();
					List cantAfford = new ArrayList();
					// Recomputed in place after the inventory changed, so listView.reload shows
					// the new order and lock states.
					refreshRecipeStatus(refineList);
					for (int i = 0; i < refineList.size(); i++) {
						Game recipe = (Game) refineList.get(i);
						if (recipe.affordable) {
							available.add(recipe);
						} else {
							cantAfford.add(recipe);
						}
					}
					refineList.clear();
					refineList.addAll(available);
					refineList.addAll(cantAfford);
					listView.reload();
					popup.showMessage("炼化成功");
				} else {
					// One frame per update until the last frame is reached.
					progressBar.advance();
				}
			}
		}
	}
}
