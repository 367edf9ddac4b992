/*
 * A pane whose content of length extent begins at position on one axis, x when horizontal and y
 * when vertical; paint hands that origin to a PaneCallback. Drags and moves go to scrollAxisOne (x
 * and width) or scrollAxisTwo (y and height), which keep the content edges inside the view. With
 * noOverscroll set they snap at once; otherwise they leave position past the edge by at most
 * maxStep, store snapTarget and set animQueued so animateStep eases it back. setExtent resets
 * position to the start edge.
 */
package com.fs.game.widget;

import com.fs.game.tools.GameUtils;
import com.fs.game.tools.Rect;

import javax.microedition.lcdui.h;

public final class SlidingPane extends Widget {
	public int extent;
	public int position;
	private PaneCallback handler;
	// where the bounce animation (animateStep) settles
	private int snapTarget;

	public SlidingPane(boolean isVertical) {
		vertical = isVertical;
	}

	/**
	 * Returns true at or past a limit. For example, x 0, width 300, extent 500, maxStep 40: a move
	 * to -260 leaves the end at 240 < 300, so snapTarget becomes -200 and the overshoot of 60 is
	 * capped, giving -240.
	 */
	private boolean scrollAxisOne(int delta) {
		boolean result = false;
		position += delta;
		if (delta > 0) {
			if (position == x) {
				result = true;
			} else if (position > x) {
				if (noOverscroll) {
					position = x;
					result = true;
				} else {
					int speed = position - x;
					if (speed > maxStep) {
						speed = maxStep;
					}
					snapTarget = x;
					position = snapTarget + speed;
					animQueued = true;
					result = true;
				}
			}
		} else if (extent <= width) {
			if (noOverscroll) {
				position = x;
				result = true;
			} else {
				int speed = x - position;
				if (speed > maxStep) {
					speed = maxStep;
				}
				animQueued = true;
				snapTarget = x;
				position = snapTarget - speed;
				result = true;
			}
		} else if (position + extent == x + width) {
			result = true;
		} else if (position + extent < x + width) {
			if (noOverscroll) {
				position = x + width - extent;
				result = true;
			} else {
				int speed = x + width - (position + extent);
				if (speed > maxStep) {
					speed = maxStep;
				}
				animQueued = true;
				snapTarget = x + width - extent;
				position = snapTarget - speed;
				result = true;
			}
		}
		return result;
	}

	/**
	 * The same rules as scrollAxisOne, applied to y and height.
	 */
	private boolean scrollAxisTwo(int delta) {
		boolean result = false;
		position += delta;
		if (delta > 0) {
			if (position == y) {
				result = true;
			} else if (position > y) {
				if (noOverscroll) {
					position = y;
					result = true;
				} else {
					int speed = position - y;
					if (speed > maxStep) {
						speed = maxStep;
					}
					snapTarget = y;
					position = snapTarget + speed;
					animQueued = true;
					result = true;
				}
			}
		} else if (extent <= height) {
			if (noOverscroll) {
				position = y;
				result = true;
			} else {
				int speed = y - position;
				if (speed > maxStep) {
					speed = maxStep;
				}
				animQueued = true;
				snapTarget = y;
				position = snapTarget - speed;
				result = true;
			}
		} else if (position + extent == y + height) {
			result = true;
		} else if (position + extent < y + height) {
			if (noOverscroll) {
				position = y + height - extent;
				result = true;
			} else {
				int speed = y + height - (position + extent);
				if (speed > maxStep) {
					speed = maxStep;
				}
				animQueued = true;
				snapTarget = y + height - extent;
				position = snapTarget - speed;
				result = true;
			}
		}
		return result;
	}

	public final void setExtent(int size) {
		position = vertical ? y : x;
		extent = size;
	}

	@Override
	public final void onItemClick(int index, int extra) {
		handler.onScrollDelta(extra);
	}

	public final void setHandler(PaneCallback handler) {
		this.handler = handler;
	}

	@Override
	public final void paint(h g) {
		if (vertical) {
			handler.paintAt(g, x, position);
		} else {
			handler.paintAt(g, position, y);
		}
	}

	/**
	 * Every point maps to item 0.
	 */
	@Override
	public final int findItemAt(int x, int y) {
		return 0;
	}

	@Override
	public final int findChildAt(int x, int y) {
		int index = -1;
		if (regions.isEmpty()) {
			return index;
		}
		// Region rects are relative to the content origin, which follows position along the scroll
		// axis.
		if (selectedIndex >= 0) {
			int offsetX = vertical ? super.x : position;
			int offsetY = vertical ? position : super.y;
			for (int i = 0; i < regions.size(); i++) {
				Rect rect = (Rect) regions.get(i);
				if (GameUtils.inRect(x, y, rect.left + offsetX, rect.top + offsetY, rect.width, rect.height)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public final void dragBy(int dx, int dy) {
		if (vertical) {
			scrollAxisTwo(dy);
		} else {
			scrollAxisOne(dx);
		}
	}

	@Override
	public final boolean moveBy(int amount) {
		return vertical ? scrollAxisTwo(amount) : scrollAxisOne(amount);
	}

	@Override
	public final void animateStep() {
		if (Math.abs(position - snapTarget) < maxStep >> 1) {
			position = snapTarget;
			animating = false;
		} else {
			position += snapTarget - position >> 1;
		}
	}
}
