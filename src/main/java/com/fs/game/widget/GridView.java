/*
 * A vertically scrolled grid of HeroCard items placed row-major, columns of columnWidth by rows of
 * rowHeight, which hands painting and taps to a BattleScreen. scrollOffset is added to every row's
 * y; drags and moves clamp it through scrollBy and then copy it into handler.scrollOffset.
 * topLimit is the highest allowed offset. setLayout must come before setItems, which divides by
 * columns to get rowCount and contentHeight.
 */
package com.fs.game.widget;

import com.fs.game.HeroCard;
import com.fs.game.screen.BattleScreen;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;

import java.util.List;

import javax.microedition.lcdui.h;

public final class GridView extends Widget {
	private int columns;
	private int columnWidth;
	public int rowHeight;
	private List items;
	private int rowCount;
	private BattleScreen handler;

	private int originX;
	public int scrollOffset;
	public int contentHeight;
	public int topLimit;
	public int visibleRows;

	public GridView() {
		noOverscroll = true;
		vertical = true;
	}

	/**
	 * Returns true when the offset ends on a limit and false while it is still inside. A positive
	 * delta is capped at topLimit. Otherwise the content bottom is held at bottomLimit, or the
	 * offset goes back to topLimit when the content fits. For example, height 400, rowHeight 100,
	 * visibleRows 1 and topLimit 0 give bottomLimit 300, so contentHeight 500 stops at -200.
	 */
	private boolean scrollBy(int delta) {
		boolean result = true;
		scrollOffset += delta;
		if (delta > 0) {
			if (scrollOffset >= topLimit) {
				scrollOffset = topLimit;
			} else {
				result = false;
			}
		} else {
			int visibleHeight = rowHeight * visibleRows;
			int bottomLimit = height - visibleHeight - topLimit;
			if (contentHeight <= bottomLimit) {
				scrollOffset = topLimit;
			} else if (scrollOffset + contentHeight != bottomLimit) {
				if (scrollOffset + contentHeight <= bottomLimit) {
					scrollOffset = bottomLimit - contentHeight;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing during a touch or scroll. Its bottomLimit does not subtract topLimit, and the
	 * offset moves to show the last rows.
	 */
	public final void alignOffset() {
		if (pressed || scrolling) {
			return;
		}
		int visibleHeight = rowHeight * visibleRows;
		int bottomLimit = height - visibleHeight;
		if (contentHeight <= bottomLimit) {
			scrollOffset = 0;
		} else {
			scrollOffset = bottomLimit - contentHeight;
		}
	}

	public final void setTopLimit(int topLimit) {
		if (vertical) {
			this.topLimit = topLimit;
			scrollOffset = topLimit;
		}
	}

	@Override
	public final void onItemClick(int index, int row) {
		HeroCard card = (HeroCard) items.get(index);
		handler.selectUnit(card);
	}

	public final void setLayout(int originX, int columns, int columnWidth, int rowHeight) {
		this.originX = originX;
		this.columns = columns;
		this.columnWidth = columnWidth;
		this.rowHeight = rowHeight;
	}

	public final void setHandler(BattleScreen handler) {
		this.handler = handler;
	}

	/**
	 * rowCount is rounded up: 7 items in 3 columns give 2, and since 6 < 7 it becomes 3. Then
	 * contentHeight is 3 * rowHeight.
	 */
	public final void setItems(List items) {
		this.items = items;
		int count = items.size();
		rowCount = count / columns;
		if (rowCount * columns < count) {
			rowCount += 1;
		}
		contentHeight = rowCount * rowHeight;
	}

	@Override
	public final void paint(h g) {
		for (int i = 0; i < items.size(); i++) {
			int row = i / columns;
			int rowY = super.y + scrollOffset + row * rowHeight;
			// Rows come in order, so the first row starting at or below the bottom edge ends
			// painting.
			if (rowY >= super.y + height) {
				break;
			}
			if (rowHeight + rowY > super.y) {
				HeroCard card = (HeroCard) items.get(i);
				int col = i % columns;
				int cellX = col * columnWidth + super.x;
				handler.drawSlot(g, card, cellX, rowY);
			} else {
				// the whole row lies above the view, skip to its last column
				i += columns - 1;
			}
		}
	}

	public final HeroCard getItem(int index) {
		return !isEmpty() && index < items.size() ? (HeroCard) items.get(index) : null;
	}

	/**
	 * For example, 3 columns with a tap in column 1 of row 2 give index 7. The result is -1 for an
	 * empty grid, a column past the last one, or an index past the list.
	 */
	@Override
	public final int findItemAt(int x, int y) {
		int index = -1;
		if (!items.isEmpty()) {
			int col = (x - super.x) / columnWidth;
			if (col < columns) {
				int row = (y - super.y - scrollOffset) / rowHeight;
				index = col + row * columns;
				if (index >= items.size()) {
					index = -1;
				}
			}
		}
		return index;
	}

	@Override
	public final int findChildAt(int x, int y) {
		int index = -1;
		if (regions.isEmpty()) {
			return index;
		}
		// Regions are offsets inside the cell of selectedIndex and are tested only while an item
		// is selected.
		if (selectedIndex >= 0) {
			int row = selectedIndex / columns;
			int col = selectedIndex % columns;
			int cellX = col * columnWidth + super.x;
			int cellY = row * rowHeight + super.y + scrollOffset;
			for (int i = 0; i < regions.size(); i++) {
				Rect rect = (Rect) regions.get(i);
				if (GameUtils.inRect(x, y, rect.left + cellX, rect.top + cellY, rect.width, rect.height)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public final void dragBy(int dx, int dy) {
		scrollBy(dy);
		handler.scrollOffset = scrollOffset;
	}

	@Override
	public final boolean moveBy(int amount) {
		boolean result = scrollBy(amount);
		handler.scrollOffset = scrollOffset;
		return result;
	}

	/**
	 * The height parameter hides the field. True only when the row's top is at or below y and top
	 * plus height lies above the bottom edge.
	 */
	public final boolean isVisible(int index, int height) {
		int rowY = y + scrollOffset;
		int rowTop = index / columns * rowHeight + rowY + 0;
		return rowTop + height < super.y + this.height && rowTop >= super.y;
	}

	@Override
	public final boolean isEmpty() {
		return items == null ? true : items.isEmpty();
	}

	/** Drops the touch in progress, so its release neither clicks nor flings. */
	public final void cancelTouch() {
		pressed = false;
		scrolling = false;
	}
}
