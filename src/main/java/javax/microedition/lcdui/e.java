package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font. Sizes are given in virtual pixels and the text is drawn at c.T times that size, so the
 * metrics a(char) and b() are in physical pixels, as TextRenderer expects (it divides them by
 * c.T). Fonts are created after c has set c.T.
 */
public class e {
	/** The size asked for, in virtual pixels (about one CJK character width). */
	public final int b;

	/** Typeface and size of the text; h copies them into its own Paint. */
	final Paint paint;
	/** Distance from the top of a line to its baseline, physical pixels. */
	final float ascent;
	final float descent;
	private final int height;
	/** Widths of chars below 128, 0 until measured. */
	private final int[] widths = new int[128];

	private e(int style, int size) {
		this.b = size;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTypeface(style == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		this.paint.setTextSize(size * c.T);
		Paint.FontMetrics metrics = this.paint.getFontMetrics();
		this.ascent = -metrics.ascent;
		this.descent = metrics.descent;
		this.height = (int) Math.ceil(this.ascent + this.descent);
	}

	/** The font of style (0 plain, 1 bold) and size in virtual pixels. */
	public static e a(int style, int size) {
		return new e(style, size);
	}

	/** Width of ch, physical pixels. */
	public final int a(char ch) {
		if (ch < 128) {
			int w = this.widths[ch];
			if (w == 0) {
				w = Math.round(this.paint.measureText(String.valueOf(ch)));
				this.widths[ch] = w;
			}
			return w;
		}
		return Math.round(this.paint.measureText(String.valueOf(ch)));
	}

	/** Line height, physical pixels. */
	public final int b() {
		return this.height;
	}
}
