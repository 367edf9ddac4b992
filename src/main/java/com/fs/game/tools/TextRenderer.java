/*
 * Static helpers that measure and draw text in logical units: they multiply positions by scale
 * before output through g.a and divide pixel sums by scale on return. With markup enabled, '{'
 * passes the highlight value to g.a, '}' passes back what g.j() returned at the start, and '|'
 * breaks the line; measuring skips all three. Wrapping starts a new spaced line (font.b() plus
 * spacing) when the next charWidth would pass the limit. Only drawOutlinedText and
 * drawOutlinedNumber need the instance, for the dirX/dirY offsets.
 */
package com.fs.game.tools;

import javax.microedition.lcdui.c;
import javax.microedition.lcdui.e;
import javax.microedition.lcdui.h;

public final class TextRenderer {
	private static float scale;
	public static e fontTiny;
	public static e fontSmall;
	public static e fontMedium;
	public static e fontLarge;
	public static e fontHuge;
	private static int spacing = 1;
	private static boolean markupEnabled = true;
	private static TextRenderer instance = null;

	/**
	 * The first getInstance call runs this and overwrites any spacing that setSpacing set earlier.
	 */
	private TextRenderer() {
		spacing = GameUtils.scaleForDevice(1);
	}

	public static int getLineHeight(e font) {
		return Math.round(font.b() / scale);
	}

	/**
	 * The sum of font.a over the non-markup chars is divided by scale and rounded up; for example,
	 * 25 at scale 2 gives 12, and since 24 < 25 the result is 13.
	 */
	public static int measureWidth(e font, String text) {
		int width = 0;
		int length = text.length();
		char[] chars = text.toCharArray();
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			if (markupEnabled && (ch == '|' || ch == '{' || ch == '}')) {
				continue;
			}
			width += font.a(ch);
		}
		int result = (int) (width / scale);
		return result * scale < width ? result + 1 : result;
	}

	/**
	 * Starts with one spaced line even for empty text, then adds one for each '|' and each
	 * overflow past maxWidth * scale. For example, spacedHeight 20 and "ab|c" at a wide limit
	 * gives 40 pixels, which is then divided by scale.
	 */
	public static int measureLines(e font, String text, int maxWidth) {
		int length = text.length();
		char[] chars = text.toCharArray();
		int spacedHeight = getSpacedHeight(font);
		int maxPixelWidth = (int) (maxWidth * scale);
		int totalHeight = spacedHeight;
		int currentLineWidth = 0;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			if (markupEnabled) {
				if (ch == '{' || ch == '}') {
					continue;
				}
				if (ch == '|') {
					totalHeight += spacedHeight;
					currentLineWidth = 0;
					continue;
				}
			}
			int charWidth = font.a(ch);
			if (currentLineWidth + charWidth > maxPixelWidth) {
				totalHeight += spacedHeight;
				currentLineWidth = 0;
			}
			currentLineWidth += charWidth;
		}
		return Math.round(totalHeight / scale);
	}

	public static int getLineHeight(h g) {
		e font = g.k();
		return Math.round(font.b() / scale);
	}

	public static int measureWidth(h g, String text) {
		e font = g.k();
		return measureWidth(font, text);
	}

	public static int measureLines(h g, String text, int maxWidth) {
		e font = g.k();
		return measureLines(font, text, maxWidth);
	}

	public static TextRenderer getInstance() {
		if (instance == null) {
			instance = new TextRenderer();
		}
		return instance;
	}

	public static void setSpacing(int value) {
		spacing = GameUtils.scaleForDevice(value);
	}

	/**
	 * Both x and the measured width are logical, so the text ends at x.
	 */
	public static void drawRightAlignedNumber(h g, int number, int x, int y) {
		String text = "" + number;
		int textX = x - measureWidth(g, text);
		drawText(g, text, textX, y);
	}

	public static void drawNumberPadded(h g, int number, int x, int y, int padding) {
		if (padding == 0) {
			int drawX = (int) (x * scale);
			int drawY = (int) (y * scale);
			String text = "" + number;
			g.a(text, drawX, drawY, 17);
		} else {
			// drawDigits fills leftward from drawX, so adding half of digitCount * charWidth
			// centres the digits on x; for example, charWidth 10 and three digits place them at
			// x+5, x-5 and x-15.
			e font = g.k();
			int charWidth = padding + font.a('0');
			int digitCount = GameUtils.digitCount(number);
			int drawX = (charWidth * digitCount >> 1) + (int) (x * scale);
			int drawY = (int) (y * scale);
			drawDigits(g, number, drawX, drawY, padding);
		}
	}

	public static void drawText(h g, String text, int x, int y) {
		int drawX = (int) (x * scale);
		int drawY = (int) (y * scale);
		g.a(text, drawX, drawY, 0);
	}

	public static void drawTextAt(h g, String text, int x, int y) {
		drawText(g, text, x, y);
	}

	public static void drawString(h g, String text, int x, int y) {
		drawText(g, text, x, y);
	}

	public static int stringWidth(h g, String text) {
		return measureWidth(g, text);
	}

	public static int textWidth(h g, String text) {
		return measureWidth(g, text);
	}

	public static int lineHeight(h g) {
		return getLineHeight(g);
	}

	/**
	 * No wrapping happens here, and '|' reaches g.a like any other char.
	 */
	public static void drawMarkup(h g, String text, int x, int y, int highlightColor) {
		int startX = (int) (x * scale);
		int currentX = startX;
		int currentY = (int) (y * scale);
		int length = text.length();
		char[] chars = text.toCharArray();
		int originalColor = g.j();
		e font = g.k();
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			if (markupEnabled) {
				if (ch == '{') {
					g.a(highlightColor);
					continue;
				}
				if (ch == '}') {
					g.a(originalColor);
					continue;
				}
			}
			g.a(ch, currentX, currentY);
			currentX += font.a((char) ch);
		}
	}

	/**
	 * Unit offsets right, left, down and up, for the four outline copies.
	 */
	final int[] dirX = new int[]{1, -1, 0, 0};
	final int[] dirY = new int[]{0, 0, 1, -1};
	public final void drawOutlinedText(h g, String text, int baseX, int baseY, int primaryColor, int outlineColor) {
		for (int i = 0; i < dirX.length; i++) {
			g.a(outlineColor);
			drawTextDefault(g, text, baseX + dirX[i], baseY + dirY[i]);
		}
		g.a(primaryColor);
		drawTextDefault(g, text, baseX, baseY);
	}

	/**
	 * iconOffsets is matched in order against char indexes, so entries must ascend; an entry that
	 * is skipped is never matched and blocks every later one.
	 */
	public static void drawTextWithIcons(h g, String text, int x, int y, int[] iconOffsets, int[] iconIds) {
		int startX = (int) (x * scale);
		int currentX = startX;
		int currentY = (int) (y * scale);
		int length = text.length();
		char[] chars = text.toCharArray();
		int iconIndex = 0;
		int iconCount = iconIds.length;
		e font = g.k();

		for (int i = 0; i < length; i++) {
			if (iconIndex < iconCount && i == iconOffsets[iconIndex]) {
				g.a(iconIds[iconIndex]);
				iconIndex++;
			}
			g.a(chars[i], currentX, currentY);
			currentX += font.a((char) chars[i]);
		}
	}

	public static void setMarkupEnabled(boolean enabled) {
		markupEnabled = enabled;
	}

	private static int getSpacedHeight(e font) {
		return font.b() + spacing;
	}

	/**
	 * Must run before any method that divides by scale, because scale stays 0 until here.
	 */
	public static void initFonts() {
		fontTiny = e.a(0, 11);
		fontSmall = e.a(0, 13);
		fontMedium = e.a(1, 14);
		fontLarge = e.a(1, 17);
		fontHuge = e.a(1, 20);
		scale = c.T;
	}

	public static int getLineSpacing(e font) {
		return Math.round(getSpacedHeight(font) / scale);
	}

	/**
	 * Runs the same wrap loop as measureLines but returns whole lines, totalHeight / spacedHeight,
	 * so empty text gives 1.
	 */
	public static int countLines(e font, String text, int maxWidth) {
		int length = text.length();
		char[] chars = text.toCharArray();
		int spacedHeight = getSpacedHeight(font);
		int maxPixelWidth = (int) (maxWidth * scale);
		int totalHeight = spacedHeight;
		int currentLineWidth = 0;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			if (markupEnabled) {
				if (ch == '{' || ch == '}') {
					continue;
				}
				if (ch == '|') {
					totalHeight += spacedHeight;
					currentLineWidth = 0;
					continue;
				}
			}
			int charWidth = font.a(ch);
			if (currentLineWidth + charWidth > maxPixelWidth) {
				totalHeight += spacedHeight;
				currentLineWidth = 0;
			}
			currentLineWidth += charWidth;
		}
		return totalHeight / spacedHeight;
	}

	public static int getLineSpacing(h g) {
		e font = g.k();
		return Math.round(getSpacedHeight(font) / scale);
	}

	public static void drawTextDefault(h g, String text, int x, int y) {
		drawMarkup(g, text, x, y, 16073260);
	}

	/**
	 * Returns the logical height used, not a line count; for example, three lines at lineHeight 20
	 * and scale 2 give (40 + 20) / 2 = 30. Null or empty text returns 0. Lines after a break
	 * restart at g.d(), not at baseX, and the limit is g.d() + g.e().
	 */
	public static int drawWrapped(h g, String text, int baseX, int baseY, int highlightColor) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		int startX = (int) (baseX * scale);
		int currentX = startX;
		int startY = (int) (baseY * scale);
		int currentY = startY;
		int length = text.length();
		char[] chars = text.toCharArray();
		int rightBoundary = g.d() + g.e();
		int originalColor = g.j();
		e font = g.k();
		int lineHeight = getSpacedHeight(font);
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			if (markupEnabled) {
				if (ch == '{') {
					g.a(highlightColor);
					continue;
				}
				if (ch == '}') {
					g.a(originalColor);
					continue;
				}
				if (ch == '|') {
					currentX = g.d();
					currentY += lineHeight;
					continue;
				}
			}
			int charWidth = font.a(ch);
			if (currentX + charWidth > rightBoundary) {
				currentX = g.d();
				currentY += lineHeight;
			}
			g.a(ch, currentX, currentY);
			currentX += charWidth;
		}
		return (int) ((currentY - startY + lineHeight) / scale);
	}

	/**
	 * Unlike drawWrapped, breaks return to the scaled start x, '|' is the only markup, and null
	 * text is not checked.
	 */
	public static int drawWrappedIcons(h g, String text, int x, int y, int[] iconOffsets, int[] iconIds) {
		int startX = (int) (x * scale);
		int currentX = startX;
		int startY = (int) (y * scale);
		int currentY = startY;
		int length = text.length();
		char[] chars = text.toCharArray();
		int rightBoundary = g.d() + g.e();
		int iconIndex = 0;
		int iconCount = iconIds.length;
		e font = g.k();
		int lineHeight = getSpacedHeight(font);
		for (int i = 0; i < length; i++) {
			if (iconIndex < iconCount && i == iconOffsets[iconIndex]) {
				g.a(iconIds[iconIndex]);
				iconIndex++;
			}
			char ch = chars[i];
			if (markupEnabled && ch == '|') {
				currentX = startX;
				currentY += lineHeight;
				continue;
			}
			int charWidth = font.a(ch);
			if (currentX + charWidth > rightBoundary) {
				currentX = startX;
				currentY += lineHeight;
			}
			g.a(ch, currentX, currentY);
			currentX += charWidth;
		}
		return (int) ((currentY - startY + lineHeight) / scale);
	}

	/**
	 * Passes 14695168 to g.a for the four offset copies and 16706470 for the centre copy, each
	 * with padding 1.
	 */
	public final void drawOutlinedNumber(h g, int number, int x, int y) {
		g.a(14695168);
		for (int i = 0; i < dirX.length; i++) {
			drawNumberWithPad(g, number, x + dirX[i], y + dirY[i], 1);
		}
		g.a(16706470);
		drawNumberWithPad(g, number, x, y, 1);
	}

	public static int drawWrappedDefault(h g, String text, int x, int y) {
		return drawWrapped(g, text, x, y, 16073260);
	}

	/**
	 * Digits go right to left, one charWidth apart, the last one just left of x. The loop emits
	 * nothing for 0, so zero is drawn as a single '0'.
	 */
	private static void drawDigits(h g, int number, int x, int y, int padding) {
		e font = g.k();
		int charWidth = padding + font.a('0');
		int currentX = x - charWidth;
		if (number == 0) {
			g.a('0', currentX, y);
			return;
		}
		while (number != 0) {
			char digit = (char) (number % 10 + 48);
			g.a(digit, currentX, y);
			number /= 10;
			currentX -= charWidth;
		}
	}

	/**
	 * With padding, drawX is digitCount * charWidth past the scaled x, so the digits fill
	 * rightward starting at x.
	 */
	public static void drawNumberWithPad(h g, int number, int x, int y, int padding) {
		int drawX;
		if (padding == 0) {
			String text = "" + number;
			drawText(g, text, x, y);
		} else {
			e font = g.k();
			int charWidth = padding + font.a('0');
			int digitCount = GameUtils.digitCount(number);
			drawX = charWidth * digitCount + (int)(x * scale);
			int drawY = (int) (y * scale);
			drawDigits(g, number, drawX, drawY, padding);
		}
	}



	/** Sets the line spacing; same as setSpacing. */
	public static void setFontSize(int value) {
		setSpacing(value);
	}
}
