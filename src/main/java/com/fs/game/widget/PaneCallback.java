/*
 * SlidingPane paints through paintAt and reports taps via onScrollDelta.
 */
package com.fs.game.widget;

import javax.microedition.lcdui.h;

public interface PaneCallback {
	public void paintAt(h g, int x, int y);

	public void onScrollDelta(int delta);
}
