package com.fs.game;

import com.fs.game.screen.UiConstants;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

/**
 * Static painter of the top HUD: the band at the top of the screen (above the hero panel) and the
 * panel below the hero panel on the main menu.
 * <p>
 * The band image is the same resource as MessageBox.bgImage; BottomBarScreen.hitSlot reads its
 * height on every bottom-bar screen, so it is loaded on first use and kept. load/release only
 * handle the panel images used by the main menu.
 */
public final class TopPanel {
	/** Top band; its height is the top of the hero panel. */
	public static j background = ResourceDownloader.getInstance().fetchImage(2060);
	/** Drawn by the caller at the divider line of the panel. */
	public static j dividerImage;
	/** Drawn by the caller at the bottom edge of the panel (anchor LEFT|BOTTOM). */
	public static j footerImage;
	private static j panelImage;

	private TopPanel() {
	}

	public static void load() {
		ResourceDownloader loader = ResourceDownloader.getInstance();
		if (background == null) {
			background = loader.fetchImage(2060);
		}
		panelImage = loader.fetchImage(2077);
		dividerImage = loader.fetchImage(2937);
		footerImage = loader.fetchImage(2938);
	}

	/** One prepare() call goes with each image reference cleared, as in PanelRenderer. */
	public static void release() {
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		ResourceDownloader.prepare();
		panelImage = null;
		dividerImage = null;
		footerImage = null;
	}

	/**
	 * Fills the panel from top to top + height. A panel taller than the image gets a plain fill
	 * below it; with stretch, a shorter panel shows the middle slice of the image. With bordered,
	 * the divider image is drawn at top and at divider (when positive) and the footer at the bottom.
	 */
	public static void drawBackground(h g, int top, int height, boolean stretch, int divider, boolean bordered) {
		int width = UiConstants.colorLight;
		int imageWidth = panelImage.b();
		int imageHeight = panelImage.c();
		if (height > imageHeight) {
			g.a(1311489);
			g.c(0, top + imageHeight - 4, width, height - imageHeight + 4);
		}
		if (stretch && height <= imageHeight) {
			GameUtils.drawImage(g, panelImage, 0, top, 0, imageHeight - height >> 1, imageWidth, height);
		} else {
			g.a(panelImage, 0, top, 0);
		}
		if (bordered) {
			g.a(dividerImage, 0, top, 0);
			g.a(footerImage, 0, top + height, 36);
			if (divider > 0) {
				g.a(dividerImage, 0, divider, 0);
			}
		}
	}

	/** Dark edge lines down both sides of the panel and across the divider line. */
	public static void drawBorder(h g, int top, int height, int divider) {
		int width = UiConstants.colorLight;
		int line = GameUtils.scaleForDevice(2);
		g.a(0xFF140D01, 0, top, line, height);
		g.a(0xFF140D01, width - line, top, line, height);
		if (divider > top && divider < top + height) {
			g.a(0x80140D01, 0, divider - line, width, line);
		}
	}
}
