package com.fs.game.screen;

import javax.microedition.lcdui.c;

/**
 * Constants inherited by every screen through BaseScreen's implements clause.
 */
public interface UiConstants {
	int colorLight = c.Q;
	int colorDark = c.R_2;
	/** Screen width (colorLight is the screen width, not a colour). */
	int screenWidth = colorLight;
	int canvasWidth = colorLight;
	/** Screen height (colorDark is the screen height, not a colour). */
	int screenHeight = colorDark;
	int canvasHeight = colorDark;
}
