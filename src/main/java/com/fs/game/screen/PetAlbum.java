/*
 * Shows the pet album: per album a 4x4 grid of pet pages downloaded from the server in chunks,
 * with a bottom bar, page arrows, a claim button and a detail view that steps through one page's
 * cards. The constructor and flip call requestPage, which sends OP_OPEN; handleMessage appends
 * each OP_LIST_DATA chunk to that album's buffer and requests the next offset until totalSize is
 * reached, then loadBook expands the buffer into pages and collected. Touch input is split across
 * calls: onPointerMove records what was pressed in touchState and touchIndex, onDragRegion may
 * record an album flip or turn a detail card, and onPointerDrag acts on release. A mode of -1
 * hides the grid and controls while a fresh download is pending.
 */
package com.fs.game.screen;

import com.fs.game.GameLoader;
import com.fs.game.GoodsItem;
import com.fs.game.GrowableByteBuffer;
import com.fs.game.HeroCard;
import com.fs.game.HeroInfo;
import com.fs.game.ItemManager;
import com.fs.game.MessageBox;

// 宠物图鉴界面。
public final class PetAlbum extends BottomBarScreen {
	private int openedSlot; // 打开详情页时点中的槽位。
	private int lastPage; // 当前图鉴最后一页的索引。
	private int mode; // 当前图鉴状态；-1 表示尚未载入。
	private int pageIndex; // 详情页中当前显示的卡片索引。
	private int bookIndex; // 当前图鉴序号。
	private int bookCount; // 服务端返回的图鉴数量。
	/**
	 * Values here are copied into mode by loadBook, and an entry becomes STATE_TWO once that
	 * album's reward is claimed.
	 */
	private int[] bookIds; // 每本图鉴的状态值，未下载时为 -1。
	/**
	 * A null entry means no chunk of that album has arrived, so flip requests it instead of
	 * calling loadBook.
	 */
	private GrowableByteBuffer[] bookData; // 每本图鉴的下载缓冲。
	private int[] pageCounts; // 每本图鉴的页数。
	private HeroCard[][] pages; // 当前打开图鉴的宠物列表。
	private boolean[] collected; // 当前图鉴每页是否已收集。
	private boolean touchActive; // 按钮是否处于按下态。

	private javax.microedition.lcdui.j titleImage12; // 标题图。
	private javax.microedition.lcdui.j buttonImage; // 右下角按钮图。
	private javax.microedition.lcdui.j buttonPressedImage; // 按钮按下态图。
	private javax.microedition.lcdui.j tabImage; // 左右翻页箭头图。
	private javax.microedition.lcdui.j dialogImage; // 详情页两侧的翻页提示图。
	private javax.microedition.lcdui.j headerImage; // 顶部文字图，按 13 行切分。
	private javax.microedition.lcdui.j labelImage; // 按钮上的文字图。
	private javax.microedition.lcdui.j slotImage; // 宠物槽底图。
	private javax.microedition.lcdui.j emptySlotImage; // 未收集宠物遮罩图。
	private javax.microedition.lcdui.j pageBar; // 页码数字图。
	private javax.microedition.lcdui.j frameImage; // 详情页底部的卡片缩略框，按 4 格切分。
	private javax.microedition.lcdui.j cursorImage; // 缩略框的选中光标。

	private int animFrame; // 箭头摆动动画帧。
	/**
	 * Values: 0 none, 1 bottom bar slot, 2 claim button or (in detail) a thumbnail, 3 arrow row, 4
	 * grid cell or (in detail) a press outside every thumbnail.
	 */
	private int touchState; // 当前触摸命中类型。
	private int touchIndex; // 当前按下的槽位或页签索引。
	private boolean pendingScroll; // 是否存在待执行的拖拽翻页动作。
	private boolean scrollUp; // 拖拽翻页方向。
	private boolean inDetail; // 是否处于宠物详情查看状态。
	private HeroCard[] currentBook; // 详情页正在查看的卡片组。

	/** 请求图鉴分页数据。 */
	private final int OP_OPEN = 86;
	/** 领取图鉴奖励。 */
	private final int OP_SELECT = 87;
	/** 服务端返回图鉴分页数据。 */
	private final int OP_LIST_DATA = 106;
	/** 服务端返回图鉴奖励结果。 */
	private final int OP_DETAIL_DATA = 107;
	/** 图鉴的 UI 状态常量。 */
	private final int STATE_NONE = 0;
	private final int STATE_ONE = 1;
	private final int STATE_TWO = 2;
	private final int STATE_THREE = 3;
	private final int STATE_FOUR = 4;
	private final int NO_INDEX = -1;
	private final int HOVER_NONE = 0;
	private final int HOVER_ONE = 1;
	private final int HOVER_TWO = 2;
	private final int GRID_COLS = 4;
	private final int GRID_ROWS = 4;
	/** 箭头摆动动画的偏移序列。 */
	private int[] animOffsets = new int[] { 0, -1, -2, -1, 0, 1, 2, 1 };

	/**
	 * Loads the sprites before the first render and asks for album 0 from offset 0, which also
	 * sets mode to -1 until the data arrives.
	 */
	public PetAlbum() {
		this.active = true;
		this.stage = 2;
		this.stateId = 15;
		this.onEnter();
		this.requestPage(0, 0);
	}

	/** 释放当前图鉴各页首张卡的底图资源。 */
	private void releasePages() {
		// Only the first card of each page has base images loaded (by loadBook or when leaving
		// detail), so only that card is released; pages is then nulled.
		if (this.pages != null) {
			for (int i = 0; i < this.pages.length; i++) {
				if (this.pages[i] != null && this.pages[i][0] != null && this.pages[i][0].baseImage != null) {
					this.pages[i][0].releaseBaseImages();
				}
			}
			this.pages = null;
		}
	}

	/** 宠物详情页左右翻页时切换当前卡片，并同步加载底图和卡面部件。 */
	private void turnPage(boolean backward) {
		// Unloading before moving keeps only the shown card's parts loaded. With three cards,
		// forward from index 2 wraps to 0 and backward from 0 wraps to 2.
		this.currentBook[this.pageIndex].unloadParts();
		if (!backward) {
			++this.pageIndex;
			if (this.pageIndex >= this.currentBook.length) {
				this.pageIndex = 0;
			}
		} else {
			--this.pageIndex;
			if (this.pageIndex < 0) {
				this.pageIndex = this.currentBook.length - 1;
			}
		}

		this.currentBook[this.pageIndex].loadPortraitAndParts();
	}

	/** 请求图鉴分页。 */
	private void requestPage(int type, int offset) {
		// A fresh download (offset 0) drops the shown pages and sets mode to -1, hiding grid,
		// button and arrows in render; continuation chunks leave them alone.
		if (offset == 0) {
			this.releasePages();
			this.mode = -1;
		}

		com.fs.game.tools.PacketWriter buffer = new com.fs.game.tools.PacketWriter();
		// Packet layout: opcode, player id, album index, byte offset into that album's data.
		buffer.writeInt(OP_OPEN);
		buffer.writeInt(player.playerId);
		buffer.writeInt(type);
		buffer.writeInt(offset);
		this.saveSession(buffer, true);
	}

	/** 切换到相邻图鉴，并按需请求该图鉴数据。 */
	private void flip(boolean backward) {
		// Wraps at both ends: with five albums, back from 0 lands on 4 and forward from 4 lands on
		// 0.
		this.bookIndex = backward ? this.bookIndex - 1 : this.bookIndex + 1;
		if (this.bookIndex < 0) {
			this.bookIndex = this.bookCount - 1;
		} else if (this.bookIndex >= this.bookCount) {
			this.bookIndex = 0;
		}

		// A non-null buffer is expanded again without a new request; a null one starts a download
		// from offset 0.
		if (this.bookData[this.bookIndex] != null) {
			this.loadBook();
		} else {
			this.requestPage(this.bookIndex, 0);
		}

	}

	/** 把已下载的图鉴缓冲展开成各页数据，并加载每页首张卡的底图。 */
	private void loadBook() {
		// The buffer is reread from its start on every call, so returning to an album rebuilds its
		// pages and reloads their base images.
		this.releasePages();
		com.fs.game.tools.FishBufferReader stream = new com.fs.game.tools.FishBufferReader(this.bookData[this.bookIndex].buffer);
		// Sixteen entries match the 4x4 grid that render and the hit tests index directly; pages
		// past pageCount stay null and draw as empty slots.
		this.pages = new HeroCard[16][];
		this.collected = new boolean[this.pages.length];
		this.mode = this.bookIds[this.bookIndex];
		// lastPage uses the stored count even above sixteen, while reading stops at sixteen pages.
		this.lastPage = this.pageCounts[this.bookIndex] - 1;
		int pageCount = Math.min(this.pageCounts[this.bookIndex], this.pages.length);

		for (int page = 0; page < pageCount; ++page) {
			// Per page the stream holds a collected flag, a card count and that many cards; with a
			// count of zero or less the page stays null and nothing more is read for it.
			this.collected[page] = stream.readBoolean();
			int cardCount = stream.readInt();
			if (cardCount <= 0) {
				continue;
			}
			this.pages[page] = new HeroCard[cardCount];

			for (int idx = 0; idx < cardCount; ++idx) {
				this.pages[page][idx] = new HeroCard();
				this.pages[page][idx].readFromStream(stream);
			}

			// Only the first card's base images are loaded, since the grid shows only that card.
			this.pages[page][0].loadBaseImages();
		}

	}

	/** 根据指针位置记录命中的区域与索引，并刷新高亮。 */
	@Override
	public final void onPointerMove(int x, int y) {
		if (this.inDetail) {
			int cardHeight = com.fs.game.tools.GameUtils.scaleForDevice(396);
			int margin = com.fs.game.tools.GameUtils.scaleForDevice(10);
			// The card block is centered vertically but its top is clamped to scale(40) minus the
			// margin; the whole difference is halved because the shift binds looser than the minus
			// signs.
			int top = Math.max(this.screenHeight - cardHeight - (margin << 1) - this.cursorImage.c() >> 1, com.fs.game.tools.GameUtils.scaleForDevice(40) - margin);
			int count = this.currentBook.length;
			int frameWidth = this.frameImage.b() >> 2;
			int frameHeight = this.frameImage.c();
			int left = com.fs.game.tools.GameUtils.scaleForDevice(28);
			// Thumbnails share 270 scaled units with equal gaps. At scale 1 with 50-wide frames
			// and three cards: gap = (270 - 150) / 4 = 30, so frames start at x 58, 138 and 218.
			int gap = (com.fs.game.tools.GameUtils.scaleForDevice(270) - frameWidth * count) / (count + 1);
			int hitWidth = frameWidth + com.fs.game.tools.GameUtils.scaleForDevice(16);
			int hitHeight = frameHeight + com.fs.game.tools.GameUtils.scaleForDevice(8);
			// Each hit box reaches 8 units past the frame on the left and right and 4 units above
			// and below.
			int hitX = left + gap - com.fs.game.tools.GameUtils.scaleForDevice(8);
			int hitY = cardHeight + top + (margin << 1) - com.fs.game.tools.GameUtils.scaleForDevice(4);

			for (int i = 0; i < count; ++i) {
				if (inRect(x, y, hitX, hitY, hitWidth, hitHeight)) {
					this.touchState = 2;
					this.touchIndex = i;
					return;
				}

				hitX += gap + frameWidth;
			}

			// A press outside every thumbnail is stored as 4, which onPointerDrag treats as
			// leaving detail and onDragRegion requires before turning a card.
			this.touchState = 4;
		} else {
			// The bottom bar is tested first; only a positive result counts as a bar press.
			this.selectedIndex = this.hitSlot(x, y);
			if (this.selectedIndex > 0) {
				this.touchState = 1;
				this.canvasRenderer.requestRepaint();
			} else {
				// Arrow row: the left half of the screen is index 0 (previous album), the right
				// half index 1.
				if (y >= this.screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(93)
						&& y <= this.screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(93) + this.tabImage.c()) {
					this.touchState = 3;
					this.touchIndex = x < this.screenWidth >> 1 ? 0 : 1;
					this.canvasRenderer.requestRepaint();
					return;
				}

				int buttonWidth = this.buttonImage.b();
				int buttonHeight = this.buttonImage.c();
				// The button is hit-tested even while hidden; onPointerDrag skips the request when
				// mode is STATE_TWO.
				if (inRect(x, y, this.screenWidth - buttonWidth - com.fs.game.tools.GameUtils.scaleSize(12), this.screenHeight - com.fs.game.tools.GameUtils.scaleSize(130), buttonWidth, buttonHeight)) {
					this.touchState = 2;
					this.touchActive = true;
					this.canvasRenderer.requestRepaint();
					return;
				}

				int gridX = com.fs.game.tools.GameUtils.scaleSize(15);
				int gridY = com.fs.game.tools.GameUtils.scaleSize(70);
				int cellWidth = com.fs.game.tools.GameUtils.scaleSize(75);
				int cellHeight = com.fs.game.tools.GameUtils.scaleSize(70) + (javax.microedition.lcdui.c.V >> 2);
				if (inRect(x, y, gridX, gridY, cellWidth * 4, cellHeight * 4)) {
					// Row-major slot index. At scale 1 with a cell height of 80, a press 160 right
					// and 120 below the grid origin gives row 1, column 2, slot 6.
					this.touchIndex = (y - gridY) / cellHeight * 4 + (x - gridX) / cellWidth;
					if (this.pages != null && this.touchIndex < this.pages.length) {
						this.touchState = 4;
						this.canvasRenderer.requestRepaint();
					}
				} else {
					// A press outside the grid, bar, arrows and button clears the press.
					this.touchState = 0;
				}
			}
		}

	}

	/** 根据按下时记录的命中状态执行点击动作。 */
	@Override
	public final void onPointerDrag(int x, int y, int dx, int dy) {
		if (this.inDetail) {
			// A press outside the thumbnails leaves detail: the shown card's parts are freed,
			// sprites reloaded through onEnter and each page's first-card base images reloaded for
			// the grid.
			if (this.touchState == 4) {
				this.currentBook[this.pageIndex].unloadParts();
				this.currentBook = null;
				this.inDetail = false;
				this.onEnter();
				if (this.pages != null) {
					for (int i = 0; i < this.pages.length; i++) {
						if (this.pages[i] != null && this.pages[i][0] != null) {
							this.pages[i][0].loadBaseImages();
						}
					}
				}

				this.touchActive = false;
			} else if (this.pageIndex != this.touchIndex) {
				int cardHeight = com.fs.game.tools.GameUtils.scaleForDevice(396);
				int margin = com.fs.game.tools.GameUtils.scaleForDevice(10);
				int top = Math.max(this.screenHeight - cardHeight - (margin << 1) - this.cursorImage.c() >> 1, com.fs.game.tools.GameUtils.scaleForDevice(40) - margin);
				int count = this.currentBook.length;
				int frameWidth = this.frameImage.b() >> 2;
				int frameHeight = this.frameImage.c();
				int left = com.fs.game.tools.GameUtils.scaleForDevice(28);
				int gap = (com.fs.game.tools.GameUtils.scaleForDevice(270) - frameWidth * count) / (count + 1);
				int frameX = gap + this.touchIndex * (gap + frameWidth) + left;
				int hitWidth = frameWidth + com.fs.game.tools.GameUtils.scaleForDevice(16);
				int hitHeight = frameHeight + com.fs.game.tools.GameUtils.scaleForDevice(8);
				int hitX = frameX - com.fs.game.tools.GameUtils.scaleForDevice(8);
				int hitY = cardHeight + top + (margin << 1) - com.fs.game.tools.GameUtils.scaleForDevice(4);
				if (inRect(x, y, hitX, hitY, hitWidth, hitHeight)) {
					this.currentBook[this.pageIndex].unloadParts();
					this.pageIndex = this.touchIndex;
					this.currentBook[this.pageIndex].loadPortraitAndParts();
				}
			}
		} else {
			this.touchActive = false;
			// A swipe recorded by onDragRegion takes priority over the press; a right swipe
			// (scrollUp true) goes to the previous album.
			if (this.pendingScroll) {
				this.flip(this.scrollUp);
				this.pendingScroll = false;
			} else if (this.touchState != 0) {
				if (this.touchState == 1) {
					// A bar slot opens only when released over the same slot that was pressed.
					if (this.hitSlot(x, y) == this.selectedIndex) {
						this.openTab(this.selectedIndex);
					}
				} else if (this.touchState == 3) {
					if (y >= this.screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(93)
							&& y <= this.screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(93) + this.tabImage.c()) {
						int side = x < this.screenWidth >> 1 ? 0 : 1;
						// The release must land on the same half as the press; the left half flips
						// backward.
						if (side == this.touchIndex) {
							this.flip(this.touchIndex == 0);
						}
					}
				} else if (this.touchState == 2) {
					// After the reward is claimed (STATE_TWO) nothing is sent; otherwise a release
					// on the button sends OP_SELECT with the current album index, answered by
					// OP_DETAIL_DATA.
					if (this.mode != STATE_TWO) {
						int buttonWidth = this.buttonImage.b();
						int buttonHeight = this.buttonImage.c();
						if (inRect(x, y, this.screenWidth - buttonWidth - com.fs.game.tools.GameUtils.scaleSize(12), this.screenHeight - com.fs.game.tools.GameUtils.scaleSize(130), buttonWidth, buttonHeight)) {
							com.fs.game.tools.PacketWriter b = new com.fs.game.tools.PacketWriter();
							b.writeInt(OP_SELECT);
							b.writeInt(player.playerId);
							b.writeInt(this.bookIndex);
							this.saveSession(b, true);
						}
					}
				} else if (this.touchState == 4) {
					int row = this.touchIndex / 4;
					int col = this.touchIndex % 4;
					int gridX = com.fs.game.tools.GameUtils.scaleSize(15);
					int colOffset = col * com.fs.game.tools.GameUtils.scaleSize(75);
					int gridY = com.fs.game.tools.GameUtils.scaleSize(70);
					int rowOffset = row * (com.fs.game.tools.GameUtils.scaleSize(70) + (javax.microedition.lcdui.c.V >> 2));
					// The release must fall on the pressed cell's slot image, which can be smaller
					// than the cell used on press.
					if (inRect(x, y, gridX + colOffset, gridY + rowOffset, this.slotImage.b(), this.slotImage.c())) {
						this.currentBook = this.pages[this.touchIndex];
						if (this.currentBook != null) {
							// Uncollected pages only show a toast; collected pages open at their
							// first card with its portrait and parts loaded.
							if (!this.collected[this.touchIndex]) {
								this.toast.showToast("没有收集到的宠物无法查看");
							} else {
								this.inDetail = true;
								this.pageIndex = 0;
								this.currentBook[this.pageIndex].loadPortraitAndParts();
								this.openedSlot = this.touchIndex;
							}
						}
					}
				}
			}
		}

	}

	/** 绘制宠物图鉴页；详情页使用 HeroCard 生成的正面画像和简版属性。 */
	@Override
	public final void render(javax.microedition.lcdui.h graphics) {
		if (this.inDetail) {
			// A single card is drawn whole with no thumbnails or hint images; onDragRegion
			// likewise refuses to turn it.
			if (this.currentBook.length == 1) {
				this.currentBook[this.pageIndex].drawCard(graphics);
			} else {
				int cardHeight = com.fs.game.tools.GameUtils.scaleForDevice(396);
				int margin = com.fs.game.tools.GameUtils.scaleForDevice(10);
				int top = (this.screenHeight - cardHeight - (margin << 1) - this.cursorImage.c() >> 1);
				int cardTop;
				// If the centered block would start above scale(40) it is pinned there and
				// drawPortraitPage gets false, otherwise true; when c.S is set the card top passed
				// in is halved.
				if (top + margin < com.fs.game.tools.GameUtils.scaleForDevice(40)) {
					top = com.fs.game.tools.GameUtils.scaleForDevice(40) - margin;
					cardTop = top + margin;
					if (javax.microedition.lcdui.c.S) {
						cardTop >>= 1;
					}

					this.currentBook[this.pageIndex].drawPortraitPage(graphics, cardTop, false);
				} else {
					cardTop = top + margin;
					if (javax.microedition.lcdui.c.S) {
						cardTop >>= 1;
					}

					this.currentBook[this.pageIndex].drawPortraitPage(graphics, cardTop, true);
				}

				// Thumbnails reuse the hit-test layout so touches and drawing line up; thumbnail i
				// is cut from column i of the frame image and the cursor sits 2 units up-left of
				// the shown card's frame.
				int count = this.currentBook.length;
				int frameWidth = this.frameImage.b() >> 2;
				int frameHeight = this.frameImage.c();
				int left = com.fs.game.tools.GameUtils.scaleForDevice(28);
				int frameY = top + cardHeight + (margin << 1);
				int gap = (com.fs.game.tools.GameUtils.scaleForDevice(270) - frameWidth * count) / (count + 1);
				int frameX = left + gap;

				for (int i = 0; i < count; ++i) {
					com.fs.game.tools.GameUtils.drawImage(graphics, this.frameImage, frameX, frameY, frameWidth * i, 0, frameWidth, frameHeight);
					if (i == this.pageIndex) {
						graphics.a(this.cursorImage, frameX - com.fs.game.tools.GameUtils.scaleForDevice(2), frameY - com.fs.game.tools.GameUtils.scaleForDevice(2), 0);
					}

					frameX += gap + frameWidth;
				}

				// The hint images sway with the shared animation frame: one near the left edge,
				// one placed from the right edge at the same offset through drawImageClipped.
				int arrowOffset = com.fs.game.tools.GameUtils.scaleForDevice(this.animOffsets[this.animFrame]);
				graphics.a(this.dialogImage, arrowOffset, this.screenHeight >> 1, 36);
				com.fs.game.tools.GameUtils.drawImageClipped(graphics, this.dialogImage, 0, 0, this.dialogImage.b(), this.dialogImage.c(), 2,
						this.screenWidth - arrowOffset, this.screenHeight >> 1, 40);
				++this.animFrame;
				if (this.animFrame >= this.animOffsets.length) {
					this.animFrame = 0;
				}
			}
		} else {
			com.fs.game.tools.GameUtils.setClipAndSize(graphics, 0);
			MessageBox.getInstance().drawMessage(graphics);
			int barTop = MessageBox.bgImage.c();
			// The panel fills the space between the message banner and the bottom bar.
			int panelHeight = this.screenHeight - this.getBarHeight() - barTop;
			this.panelRenderer.drawFrameWithFlag(graphics, barTop, panelHeight, 0, true);
			this.panelRenderer.drawFrameWithTitle(graphics, barTop, panelHeight, 0);
			graphics.a(this.titleImage12, this.screenWidth >> 1, com.fs.game.tools.GameUtils.scaleForDevice(4) + barTop, 17);
			int headerWidth = this.headerImage.b();
			// The header image is a strip of 13 equal rows; row 3 is drawn here.
			int headerRow = this.headerImage.c() / 13;
			com.fs.game.tools.GameUtils.drawImage(graphics, this.headerImage, com.fs.game.tools.GameUtils.scaleForDevice(120), barTop + com.fs.game.tools.GameUtils.scaleForDevice(4), 0,
					headerRow * 3, headerWidth, headerRow);
			// Controls and page numbers stay hidden while mode is -1, between a fresh request and
			// loadBook.
			if (this.mode != -1) {
				if (this.mode != STATE_TWO) {
					// Position matches the hit tests in onPointerMove and onPointerDrag; the label
					// is the top quarter of the label image.
					javax.microedition.lcdui.j button = this.touchActive ? this.buttonPressedImage : this.buttonImage;
					int buttonWidth = this.buttonImage.b();
					int buttonX = this.screenWidth - buttonWidth - com.fs.game.tools.GameUtils.scaleSize(12);
					int buttonY = this.screenHeight - com.fs.game.tools.GameUtils.scaleSize(130);
					graphics.a(button, buttonX, buttonY, 0);
					com.fs.game.tools.GameUtils.drawImage(graphics, this.labelImage, buttonX + (buttonWidth - this.labelImage.b() >> 1), buttonY + com.fs.game.tools.GameUtils.scaleSize(2), 0, 0,
							this.labelImage.b(), this.labelImage.c() >> 2);
				}

				int arrowY = this.screenHeight - com.fs.game.tools.GameUtils.scaleForDevice(93);
				int arrowHeight = this.tabImage.c();
				// The arrow image holds two halves: the left half is drawn at arrowX and the right
				// half at the mirrored x from the right edge, so the sway moves the two arrows in
				// opposite directions.
				int arrowX = com.fs.game.tools.GameUtils.scaleSize(70) + com.fs.game.tools.GameUtils.scaleForDevice(this.animOffsets[this.animFrame]);
				int arrowWidth = this.tabImage.b() >> 1;
				com.fs.game.tools.GameUtils.drawImage(graphics, this.tabImage, arrowX, arrowY, 0, 0, arrowWidth, arrowHeight);
				com.fs.game.tools.GameUtils.drawImage(graphics, this.tabImage, this.screenWidth - arrowX - arrowWidth, arrowY, arrowWidth, 0, arrowWidth, arrowHeight);
				++this.animFrame;
				if (this.animFrame >= this.animOffsets.length) {
					this.animFrame = 0;
				}

				// 页码数字图按 11 格切分，第 11 格画在当前序号与总数之间。
				if (this.bookCount != 0) {
					int digitWidth = this.pageBar.b() / 11;
					int digitHeight = this.pageBar.c();
					int digitY = arrowY + (arrowHeight - digitHeight >> 1);
					// For album 2 of 5, the separator cell is centered, 2 is drawn with
					// drawNumberRight 10 units left of center and 5 with drawNumber 10 units right
					// of it.
					com.fs.game.tools.GameUtils.drawImage(graphics, this.pageBar, this.screenWidth - digitWidth >> 1, digitY, digitWidth * 10, 0, digitWidth, digitHeight);
					this.panelRenderer.drawNumberRight(graphics, this.pageBar, this.bookIndex + 1, (this.screenWidth >> 1) - com.fs.game.tools.GameUtils.scaleForDevice(10), digitY, digitWidth, 0);
					this.panelRenderer.drawNumber(graphics, this.pageBar, this.bookCount, (this.screenWidth >> 1) + com.fs.game.tools.GameUtils.scaleForDevice(10), digitY, digitWidth, 0);
				}
			}

			if (this.mode != -1) {
				int gridX = com.fs.game.tools.GameUtils.scaleSize(15);
				int gridY = com.fs.game.tools.GameUtils.scaleSize(70);
				int cellWidth = com.fs.game.tools.GameUtils.scaleSize(75);
				int cellHeight = com.fs.game.tools.GameUtils.scaleSize(70) + (javax.microedition.lcdui.c.V >> 2);

				for (int row = 0; row < 4; ++row) {
					for (int col = 0; col < 4; ++col) {
						int slot = row * 4 + col;
						int slotX = gridX + col * cellWidth;
						int slotY = gridY + row * cellHeight;
						graphics.a(this.slotImage, slotX, slotY, 0);
						// All 16 cells get the slot background; filled pages draw their first
						// card, and uncollected ones get the mask inset by 3 units.
						if (this.pages[slot] != null && this.pages[slot][0] != null) {
							this.pages[slot][0].drawBaseAndBadge(graphics, slotX, slotY);
							if (!this.collected[slot]) {
								graphics.a(this.emptySlotImage, slotX + com.fs.game.tools.GameUtils.scaleForDevice(3),
										slotY + com.fs.game.tools.GameUtils.scaleForDevice(3), 0);
							}
						}
					}
				}
			}

			this.drawBottomBar(graphics);
		}

	}

	/** 处理图鉴分页数据和领取图鉴奖励的返回包。 */
	@Override
	public final boolean handleMessage(com.fs.game.tools.FishBufferReader stream, byte[] data, int msgId) {
		boolean result = false;
		// The base class handles the message first; only messages it does not handle reach the
		// album cases.
		if (super.handleMessage(stream, data, msgId)) {
			result = true;
		} else {
			switch (msgId) {
			case OP_LIST_DATA:
				int count = stream.readInt();
				int bookId = stream.readInt();
				int pageBookId = stream.readInt();
				int offset = stream.readInt();
				int size = stream.readInt();
				int totalSize = stream.readInt();
				// The first list packet sizes every per-album array from count; each state starts
				// at -1, meaning not downloaded.
				if (this.bookData == null && count >= 0) {
					this.bookCount = count;
					this.bookData = new GrowableByteBuffer[count];
					this.bookIds = new int[count];
					this.pageCounts = new int[count];

					for (int i = 0; i < this.bookCount; ++i) {
						this.bookIds[i] = -1;
					}
				}

				// Packets for an unknown album, or continuation chunks for an album whose first
				// chunk never arrived, are dropped after clearing the busy flag.
				if (this.bookData == null || bookId < 0 || bookId >= this.bookData.length
						|| (offset != 0 && this.bookData[bookId] == null)) {
					GameLoader.busy = false;
					result = true;
					break;
				}
				this.bookIndex = bookId;

				// The first chunk starts a new buffer and records the album's state and totalSize,
				// which loadBook also uses as the page count.
				if (offset == 0) {
					this.bookData[this.bookIndex] = new GrowableByteBuffer(msgId);
					this.bookIds[this.bookIndex] = pageBookId;
					this.pageCounts[this.bookIndex] = totalSize;
				}

				// Everything after the six header ints is payload.
				this.bookData[this.bookIndex].append(data, stream.readPos, data.length - stream.readPos);
				// Chunks are requested until offset plus size reaches totalSize: with totalSize
				// 100 in chunks of 40, requests go out at offsets 40 and 80, and the chunk at 80
				// completes the album.
				if (offset + size >= totalSize) {
					GameLoader.busy = false;
					this.loadBook();
				} else {
					this.requestPage(this.bookIndex, offset + size);
				}

				result = true;
				break;
			case OP_DETAIL_DATA:
				GameLoader.busy = false;
				// A false flag means the claim failed and only a message string follows.
				if (!stream.readBoolean()) {
					this.toast.showMessage(stream.readString());
					result = true;
					break;
				} else {
					// Success marks the album claimed, hiding the button and blocking more
					// requests; three player values follow, each XORed with HeroInfo.xorKey, then
					// an item count, the items added to ItemManager, and a message.
					this.bookIds[this.bookIndex] = STATE_TWO;
					this.mode = STATE_TWO;
					this.player.statusA = stream.readInt() ^ HeroInfo.xorKey;
					this.player.statusB = stream.readInt() ^ HeroInfo.xorKey;
					this.player.sortKey = stream.readInt() ^ HeroInfo.xorKey;
					int itemCount = stream.readInt();

					for (int i = 0; i < itemCount; ++i) {
						GoodsItem item = new GoodsItem();
						item.read(stream);
						ItemManager.getInstance().add(item);
					}

					this.toast.showMessage(stream.readString());
					result = true;
					break;
				}
			default:
				break;
			}
		}

		return result;
	}

	@Override
	public final void onEnter() {
		// Loads every sprite this screen draws; it runs again when detail view is left, and
		// onResume releases the same set.
		this.panelRenderer.loadImages();
		this.headerImage = this.spriteLoader.getImage(2000);
		this.labelImage = this.spriteLoader.getImage(2002);
		this.titleImage12 = this.spriteLoader.getImage(2964);
		this.buttonImage = this.spriteLoader.getImage(2448);
		this.buttonPressedImage = this.spriteLoader.getImage(2449);
		this.tabImage = this.spriteLoader.getImage(2131);
		this.dialogImage = this.spriteLoader.getImage(2187);
		this.slotImage = this.spriteLoader.getImage(2111);
		this.emptySlotImage = this.spriteLoader.getImage(2116);
		this.pageBar = this.spriteLoader.getImage(2314);
		this.frameImage = this.spriteLoader.getImage(2201);
		this.cursorImage = this.spriteLoader.getImage(2202);
	}

	/** 处理横向拖拽：详情页直接翻卡，图鉴页记下待执行的翻页方向。 */
	@Override
	public final boolean onDragRegion(int startX, int startY, int dx, int dy) {
		boolean handled = true;
		if (this.inDetail) {
			// Detail swipes need more than one card, a press stored as 4 and at least 30 scaled
			// units of horizontal travel; a right swipe (dx > 0) goes back one card.
			if (this.currentBook.length == 1 || this.touchState != 4 || Math.abs(dx) < com.fs.game.tools.GameUtils.scaleForDevice(30)) {
				handled = false;
				return handled;
			}

			if (dx > 0) {
				this.turnPage(true);
			} else {
				this.turnPage(false);
			}

			// Clearing touchState keeps the later release from being taken as a request to leave
			// detail.
			this.touchActive = false;
			this.touchState = 0;
		} else {
			this.touchActive = false;
			// Presses on the bar or button never start a flip.
			if (this.touchState == 1 || this.touchState == 2) {
				handled = false;
				return handled;
			}

			// A long enough swipe only records its direction; onPointerDrag performs the flip on
			// release.
			if (Math.abs(dx) >= com.fs.game.tools.GameUtils.scaleForDevice(30)) {
				this.pendingScroll = true;
				if (dx > 0) {
					this.scrollUp = true;
				} else {
					this.scrollUp = false;
				}

				this.touchState = 0;
			}

			// Grid view always returns false, with or without a recorded swipe.
			handled = false;
		}

		return handled;
	}

	/** 释放本界面的图片资源与已展开的图鉴页。 */
	@Override
	public final void onResume() {
		this.panelRenderer.releaseImages();
		// Twelve prepare calls follow, one for each sprite loaded in onEnter.
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.spriteLoader.prepare();
		this.headerImage = null;
		this.labelImage = null;
		this.titleImage12 = null;
		this.buttonImage = null;
		this.buttonPressedImage = null;
		this.tabImage = null;
		this.dialogImage = null;
		this.slotImage = null;
		this.emptySlotImage = null;
		this.pageBar = null;
		this.frameImage = null;
		this.cursorImage = null;
		// Expanded pages go too; bookData is kept, so flip can rebuild an album without
		// downloading it.
		this.releasePages();
	}

	@Override
	public final void update() {
		// Advances the banner that render draws through drawMessage.
		MessageBox.getInstance().advance();
	}
}
