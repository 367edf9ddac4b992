/*
 * Creates the GameLoader canvas and publishes the display, midlet and loader through GameConfig;
 * a() makes that canvas current on the display, and b() passes on to the canvas's onPause.
 */
package com.fs.game;

import javax.microedition.a.a;
import javax.microedition.lcdui.Display;

public final class GameMidlet extends a{
	public GameLoader gameCanvas;
	private Display display = Display.a(this);

	public GameMidlet() {
		GameConfig.display = this.display;
		GameConfig.midlet = this;
		this.gameCanvas = new GameLoader(this.display);
		GameConfig.screen = this.gameCanvas;
	}

	@Override
	public final void a() {
		this.display.setCurrent(this.gameCanvas);
	}

	@Override
	public final void b() {
		this.gameCanvas.onPause();
	}
}
