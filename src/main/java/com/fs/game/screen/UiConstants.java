package com.fs.game.screen;

import javax.microedition.lcdui.c;

/**
 * Constants inherited by every screen through BaseScreen's implements clause.
 */
public interface UiConstants {
	int colorLight = c.Q;
	int colorDark = c.R_2;
}
