package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Graphics on the Canvas of an off-screen Bitmap, used to compose images. Its coordinates are the
 * bitmap's pixels (scale 1).
 */
public class i extends h {
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public i(Canvas canvas) {
		super(canvas, 1f);
	}

	/** Copies the w by h region at srcX, srcY of bitmap to dstX, dstY. */
	public final void a(Bitmap bitmap, int dstX, int dstY, int w, int h, int srcX, int srcY) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		this.src.set(srcX, srcY, srcX + w, srcY + h);
		this.dst.set(dstX, dstY, dstX + w, dstY + h);
		this.canvas.drawBitmap(bitmap, this.src, this.dst, null);
	}
}
