package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The game's Graphics. Canvas drawing stands in for the game's GL renderer; the GL10 parameters
 * of the layer (c.Z, j.a(GL10), j.b(GL10), Animation.loadTexture) stay and receive null, and the
 * renderer's per-frame hooks i(), l(), c() and f() are cheap no-ops or resets.
 *
 * <p>The Canvas is in physical pixels. Image, rectangle, line, clip and translate coordinates are
 * virtual pixels and are multiplied by the scale (c.T for the screen). Text coordinates
 * (a(String,...), a(char,...)) and the clip getters d() and e() are physical pixels, as
 * TextRenderer multiplies its coordinates by c.T itself.
 *
 * <p>J2ME conventions: anchors HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32,
 * BASELINE 64 (0 is TOP|LEFT); transforms as in Sprite: 0 none, 1 MIRROR_ROT180, 2 MIRROR,
 * 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90 (rotations clockwise). The anchor
 * places the box of the transformed, scaled region.
 */
public class h {
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	protected final Canvas canvas;
	/** Physical pixels per virtual pixel. */
	private final float scale;
	private final int baseSave;

	private final Paint shapePaint = new Paint();
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	private final char[] oneChar = new char[1];

	/** ARGB. */
	private int color = 0xFF000000;
	private e font;
	/** Translation, virtual pixels. */
	private int tx;
	private int ty;
	/** Clip in untranslated virtual pixels; the screen when none is set. */
	private final RectF clip = new RectF();
	private final ArrayList<RectF> clipStack = new ArrayList<>();

	private int lastTint;
	private ColorFilter tintFilter;
	private final float[] lastRgba = new float[4];
	private ColorFilter rgbaFilter;

	/** Graphics on a screen canvas in physical pixels, scaled by c.T. */
	public h(Canvas canvas) {
		this(canvas, c.T);
	}

	/** Graphics on canvas with scale physical pixels per virtual pixel. */
	protected h(Canvas canvas, float scale) {
		this.canvas = canvas;
		this.scale = scale > 0f ? scale : 1f;
		this.baseSave = canvas.save();
		this.shapePaint.setStyle(Paint.Style.FILL);
		fullClip();
	}

	// ---- colour and font

	/** setColor 0xRRGGBB, opaque. */
	public final void a(int rgb) {
		this.color = 0xFF000000 | (rgb & 0xFFFFFF);
	}

	public final void setColor(int rgb) {
		a(rgb);
	}

	/** setColor with alpha; each part 0-255. */
	public final void a(int r, int g, int b, int alpha) {
		this.color = clamp(alpha) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	/** getColor: 0xRRGGBB. */
	public final int j() {
		return this.color & 0xFFFFFF;
	}

	public final void a(e font) {
		this.font = font;
		if (font != null) {
			this.textPaint.setTypeface(font.paint.getTypeface());
			this.textPaint.setTextSize(font.paint.getTextSize());
		}
	}

	public final void setFont(e font) {
		a(font);
	}

	public final e k() {
		return this.font;
	}

	// ---- clip and translation

	/** setClip (replaces the clip; virtual pixels, translated). Each call is closed by b(). */
	public final void e(int x, int y, int w, int h) {
		this.clipStack.add(new RectF(this.clip));
		this.clip.set(x + this.tx, y + this.ty, x + this.tx + w, y + this.ty + h);
		applyClip();
	}

	/** Restores the clip that the matching e(...) replaced. */
	public final void b() {
		int n = this.clipStack.size();
		if (n == 0) {
			fullClip();
		} else {
			this.clip.set(this.clipStack.remove(n - 1));
			applyClip();
		}
	}

	/** getClipX, physical pixels (in translated coordinates, like text x). */
	public final int d() {
		return Math.round((this.clip.left - this.tx) * this.scale);
	}

	/** getClipWidth, physical pixels. */
	public final int e() {
		return Math.round(this.clip.width() * this.scale);
	}

	/** translate by dx, dy virtual pixels (adds to the current translation). */
	public final void a(int dx, int dy) {
		this.tx += dx;
		this.ty += dy;
	}

	/** getTranslateX. */
	public final int g() {
		return this.tx;
	}

	/** getTranslateY. */
	public final int h() {
		return this.ty;
	}

	/** GL: load the translation into the model-view matrix. Draws here read it directly: does nothing. */
	public final void f() {
	}

	/** GL: start of a frame's drawing. Drops any clip left set. */
	public final void c() {
		fullClip();
	}

	/** GL: restore GL state after the intro video. Nothing to restore: does nothing. */
	public final void i() {
	}

	/** GL: begin the frame, before texture uploads. Does nothing. */
	public final void l() {
	}

	// ---- shapes (virtual pixels)

	/** fillRect in the current colour. */
	public final void c(int x, int y, int w, int h) {
		fillRect(this.color, x, y, w, h);
	}

	/** fillRect in argb. */
	public final void a(int argb, int x, int y, int w, int h) {
		fillRect(argb, x, y, w, h);
	}

	/** Fills the whole clip with argb, blended over what is there. */
	public final void b(int argb) {
		this.canvas.drawColor(argb);
	}

	/** drawRect: outline of w+1 by h+1 virtual pixels, one virtual pixel wide. */
	public final void d(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		Paint p = stroke();
		float s = this.scale;
		this.canvas.drawRect((x + this.tx + 0.5f) * s, (y + this.ty + 0.5f) * s,
				(x + this.tx + w + 0.5f) * s, (y + this.ty + h + 0.5f) * s, p);
		p.setStyle(Paint.Style.FILL);
	}

	/** drawLine, both ends included, one virtual pixel wide. */
	public final void b(int x1, int y1, int x2, int y2) {
		Paint p = stroke();
		p.setStrokeCap(Paint.Cap.SQUARE);
		float s = this.scale;
		this.canvas.drawLine((x1 + this.tx + 0.5f) * s, (y1 + this.ty + 0.5f) * s,
				(x2 + this.tx + 0.5f) * s, (y2 + this.ty + 0.5f) * s, p);
		p.setStrokeCap(Paint.Cap.BUTT);
		p.setStyle(Paint.Style.FILL);
	}

	/** fillPolygon with corners xs[i], ys[i] in the current colour. */
	public final void a(int[] xs, int[] ys) {
		int n = Math.min(xs.length, ys.length);
		if (n < 3) {
			return;
		}
		float s = this.scale;
		Path path = new Path();
		path.moveTo((xs[0] + this.tx) * s, (ys[0] + this.ty) * s);
		for (int k = 1; k < n; k++) {
			path.lineTo((xs[k] + this.tx) * s, (ys[k] + this.ty) * s);
		}
		path.close();
		this.shapePaint.setColor(this.color);
		this.canvas.drawPath(path, this.shapePaint);
	}

	// ---- text (physical pixels)

	/** drawString at x, y (physical pixels) with a J2ME anchor. */
	public final void a(String text, int x, int y, int anchor) {
		if (text == null || this.font == null) {
			return;
		}
		float left = x + this.tx * this.scale;
		if ((anchor & (HCENTER | RIGHT)) != 0) {
			float width = this.textPaint.measureText(text);
			left -= (anchor & HCENTER) != 0 ? width / 2f : width;
		}
		this.textPaint.setColor(this.color);
		this.canvas.drawText(text, left, baseline(y, anchor), this.textPaint);
	}

	/** drawChar with its top-left corner at x, y (physical pixels). */
	public final void a(char ch, int x, int y) {
		if (this.font == null) {
			return;
		}
		this.oneChar[0] = ch;
		this.textPaint.setColor(this.color);
		this.canvas.drawText(this.oneChar, 0, 1, x + this.tx * this.scale, baseline(y, 0), this.textPaint);
	}

	// ---- images (virtual pixels)

	/** drawImage. */
	public final void a(j image, int x, int y, int anchor) {
		draw(image, 0, 0, width(image), height(image), 0, x, y, anchor, 1f, 1f, 255, null);
	}

	public final void drawImage(j image, int x, int y, int anchor) {
		a(image, x, y, anchor);
	}

	/**
	 * drawImage. Used only by two flash effects; what the GL renderer did differently (a blend
	 * mode?) is unknown, so this is a plain draw.
	 */
	public final void b(j image, int x, int y, int anchor) {
		a(image, x, y, anchor);
	}

	/** drawImage scaled by s. */
	public final void b(j image, int x, int y, int anchor, float s) {
		draw(image, 0, 0, width(image), height(image), 0, x, y, anchor, s, s, 255, null);
	}

	/** drawImage mirrored horizontally and scaled by s. */
	public final void a(j image, int x, int y, int anchor, float s) {
		draw(image, 0, 0, width(image), height(image), 2, x, y, anchor, s, s, 255, null);
	}

	/**
	 * drawImage scaled by s. Used once, for a glow; what the GL renderer did differently is
	 * unknown, so this is the plain scaled draw.
	 */
	public final void c(j image, int x, int y, int anchor, float s) {
		b(image, x, y, anchor, s);
	}

	/** drawImage scaled by sx, sy. */
	public final void b(j image, int x, int y, int anchor, float sx, float sy) {
		draw(image, 0, 0, width(image), height(image), 0, x, y, anchor, sx, sy, 255, null);
	}

	/** drawImage mirrored horizontally and scaled by sx, sy. */
	public final void a(j image, int x, int y, int anchor, float sx, float sy) {
		draw(image, 0, 0, width(image), height(image), 2, x, y, anchor, sx, sy, 255, null);
	}

	/** drawImage with alpha (0-255), scaled by sx, sy. */
	public final void a(j image, int x, int y, int anchor, int alpha, float sx, float sy) {
		draw(image, 0, 0, width(image), height(image), 0, x, y, anchor, sx, sy, alpha, null);
	}

	/** Draws the w by h region at srcX, srcY of image with its top-left corner at x, y. */
	public final void a(j image, int x, int y, int srcX, int srcY, int w, int h) {
		draw(image, srcX, srcY, w, h, 0, x, y, 0, 1f, 1f, 255, null);
	}

	/** Draws the w by h region at srcX, 0 with alpha (0-255). */
	public final void a(j image, int srcX, int w, int h, int x, int y, int anchor, int alpha) {
		draw(image, srcX, 0, w, h, 0, x, y, anchor, 1f, 1f, alpha, null);
	}

	/** drawRegion. */
	public final void a(j image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		draw(image, srcX, srcY, w, h, transform, x, y, anchor, 1f, 1f, 255, null);
	}

	/** drawRegion of the w by h region at srcX, 0, scaled by sx, sy. */
	public final void a(j image, int srcX, int w, int h, int transform, int x, int y, int anchor, float sx, float sy) {
		draw(image, srcX, 0, w, h, transform, x, y, anchor, sx, sy, 255, null);
	}

	/**
	 * drawRegion of the w by h region at srcX, 0, scaled by sx, sy, with each channel multiplied
	 * by r, g, b, a (1 leaves it unchanged).
	 */
	public final void a(j image, int srcX, int w, int h, int transform, int x, int y, int anchor,
			float sx, float sy, float r, float g, float b, float a) {
		if (r == 1f && g == 1f && b == 1f) {
			int alpha = Math.round(Math.max(0f, Math.min(1f, a)) * 255f);
			draw(image, srcX, 0, w, h, transform, x, y, anchor, sx, sy, alpha, null);
			return;
		}
		if (this.rgbaFilter == null || this.lastRgba[0] != r || this.lastRgba[1] != g
				|| this.lastRgba[2] != b || this.lastRgba[3] != a) {
			ColorMatrix m = new ColorMatrix();
			m.setScale(r, g, b, a);
			this.rgbaFilter = new ColorMatrixColorFilter(m);
			this.lastRgba[0] = r;
			this.lastRgba[1] = g;
			this.lastRgba[2] = b;
			this.lastRgba[3] = a;
		}
		draw(image, srcX, 0, w, h, transform, x, y, anchor, sx, sy, 255, this.rgbaFilter);
	}

	/**
	 * drawRegion of the w by h region at 0, 0, scaled by sx, sy, as a silhouette in colour tint
	 * (0xRRGGBB; the image's alpha is kept). BattleUnit passes 0xFFFFFF to flash a unit white.
	 */
	public final void a(j image, int w, int h, int transform, int x, int y, int anchor, float sx, float sy, int tint) {
		if (this.tintFilter == null || this.lastTint != tint) {
			ColorMatrix m = new ColorMatrix(new float[] {
					0, 0, 0, 0, tint >> 16 & 0xFF,
					0, 0, 0, 0, tint >> 8 & 0xFF,
					0, 0, 0, 0, tint & 0xFF,
					0, 0, 0, 1, 0 });
			this.tintFilter = new ColorMatrixColorFilter(m);
			this.lastTint = tint;
		}
		draw(image, 0, 0, w, h, transform, x, y, anchor, sx, sy, 255, this.tintFilter);
	}

	/** drawRegion of the w by h region at 0, 0 with alpha (0-255), scaled by sx, sy. */
	public final void b(j image, int w, int h, int transform, int x, int y, int anchor, int alpha, float sx, float sy) {
		draw(image, 0, 0, w, h, transform, x, y, anchor, sx, sy, alpha, null);
	}

	// ---- internals

	/**
	 * Draws the w by h region at srcX, srcY of image, transformed (Sprite numbering), scaled by
	 * sx, sy, and placed by anchor at x, y (virtual pixels, translated). Empty or released images
	 * draw nothing.
	 */
	private void draw(j image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor,
			float sx, float sy, int alpha, ColorFilter filter) {
		Bitmap bitmap = image == null ? null : image.bitmap;
		if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0 || alpha <= 0) {
			return;
		}
		// The part of the region inside the bitmap, in region coordinates
		int left = Math.max(srcX, 0);
		int top = Math.max(srcY, 0);
		int right = Math.min(srcX + w, bitmap.getWidth());
		int bottom = Math.min(srcY + h, bitmap.getHeight());
		if (left >= right || top >= bottom) {
			return;
		}
		this.src.set(left, top, right, bottom);
		this.dst.set(left - srcX, top - srcY, right - srcX, bottom - srcY);

		// Region (0..w, 0..h) to the transformed box
		float[] v = this.values;
		v[0] = 1; v[1] = 0; v[2] = 0;
		v[3] = 0; v[4] = 1; v[5] = 0;
		v[6] = 0; v[7] = 0; v[8] = 1;
		switch (transform) {
		case 1: // MIRROR_ROT180: flip vertically
			v[4] = -1; v[5] = h;
			break;
		case 2: // MIRROR: flip horizontally
			v[0] = -1; v[2] = w;
			break;
		case 3: // ROT180
			v[0] = -1; v[2] = w; v[4] = -1; v[5] = h;
			break;
		case 4: // MIRROR_ROT270: (u, v) -> (v, u)
			v[0] = 0; v[1] = 1; v[3] = 1; v[4] = 0;
			break;
		case 5: // ROT90: (u, v) -> (h - v, u)
			v[0] = 0; v[1] = -1; v[2] = h; v[3] = 1; v[4] = 0;
			break;
		case 6: // ROT270: (u, v) -> (v, w - u)
			v[0] = 0; v[1] = 1; v[3] = -1; v[4] = 0; v[5] = w;
			break;
		case 7: // MIRROR_ROT90: (u, v) -> (h - v, w - u)
			v[0] = 0; v[1] = -1; v[2] = h; v[3] = -1; v[4] = 0; v[5] = w;
			break;
		default:
			break;
		}
		Matrix m = this.matrix;
		m.setValues(v);

		boolean sideways = transform >= 4 && transform <= 7;
		float boxW = (sideways ? h : w) * sx;
		float boxH = (sideways ? w : h) * sy;
		float ax = x + this.tx;
		float ay = y + this.ty;
		if ((anchor & HCENTER) != 0) {
			ax -= boxW / 2f;
		} else if ((anchor & RIGHT) != 0) {
			ax -= boxW;
		}
		if ((anchor & VCENTER) != 0) {
			ay -= boxH / 2f;
		} else if ((anchor & (BOTTOM | BASELINE)) != 0) {
			ay -= boxH;
		}
		m.postScale(sx, sy);
		m.postTranslate(ax, ay);
		m.postScale(this.scale, this.scale);

		Paint p = this.imagePaint;
		p.setAlpha(Math.min(alpha, 255));
		p.setColorFilter(filter);
		this.canvas.save();
		this.canvas.concat(m);
		this.canvas.drawBitmap(bitmap, this.src, this.dst, p);
		this.canvas.restore();
	}

	private void fillRect(int argb, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		float s = this.scale;
		this.shapePaint.setColor(argb);
		this.canvas.drawRect((x + this.tx) * s, (y + this.ty) * s, (x + this.tx + w) * s, (y + this.ty + h) * s,
				this.shapePaint);
	}

	/** shapePaint set to stroke one virtual pixel in the current colour (callers set FILL back). */
	private Paint stroke() {
		Paint p = this.shapePaint;
		p.setColor(this.color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(this.scale);
		return p;
	}

	/** The baseline of text whose anchor point is at y. */
	private float baseline(int y, int anchor) {
		float top = y + this.ty * this.scale;
		if ((anchor & BASELINE) != 0) {
			return top;
		}
		if ((anchor & BOTTOM) != 0) {
			return top - this.font.descent;
		}
		if ((anchor & VCENTER) != 0) {
			return top + (this.font.ascent - this.font.descent) / 2f;
		}
		return top + this.font.ascent;
	}

	private void fullClip() {
		this.clipStack.clear();
		this.clip.set(0f, 0f, this.canvas.getWidth() / this.scale, this.canvas.getHeight() / this.scale);
		this.canvas.restoreToCount(this.baseSave);
		this.canvas.save();
	}

	/** Makes the canvas clip this.clip (replacing, not intersecting, the previous one). */
	private void applyClip() {
		this.canvas.restoreToCount(this.baseSave);
		this.canvas.save();
		float s = this.scale;
		this.canvas.clipRect(this.clip.left * s, this.clip.top * s, this.clip.right * s, this.clip.bottom * s);
	}

	private static int width(j image) {
		return image == null ? 0 : image.b();
	}

	private static int height(j image) {
		return image == null ? 0 : image.c();
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
