package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image: a Bitmap, drawn by {@link h}. The GL texture of the old renderer is gone, so the
 * GL10 methods do no uploading. An image may be empty (no bitmap, size 0 by 0): an image store
 * entry whose resource is not downloaded yet, or an image that was released.
 */
public class j {
	/** Estimated texture memory in KB (written by Animation.loadTexture). */
	public int h;

	/** The pixels; null when the image is empty. Read by h. */
	Bitmap bitmap;
	/** Where an image store entry reloads its pixels from (null for other images). */
	private l loader;
	private int id;
	/** f() released the pixels of a store entry; a(GL10) reads them again. */
	private boolean released;

	private j(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** An image of bitmap; an empty image when bitmap is null. */
	public static j a(Bitmap bitmap) {
		return new j(bitmap);
	}

	/** An image decoded from the first len bytes of data (PNG and the like); empty if they do not decode. */
	public static j a(byte[] data, int len) {
		Bitmap bitmap = null;
		if (data != null && len > 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, Math.min(len, data.length));
		}
		return new j(bitmap);
	}

	/** The smallest power of two that is at least n (1 for n <= 1): the texture side for n pixels. */
	public static int a(int n) {
		if (n <= 1) {
			return 1;
		}
		return Integer.highestOneBit(n - 1) << 1;
	}

	/** Makes this image an entry of an image store: a() reloads it as resource id through loader. */
	final void a(l loader, int id) {
		this.loader = loader;
		this.id = id;
	}

	/** Width in pixels (0 when empty). */
	public final int b() {
		Bitmap b = this.bitmap;
		return b == null ? 0 : b.getWidth();
	}

	/** Height in pixels (0 when empty). */
	public final int c() {
		Bitmap b = this.bitmap;
		return b == null ? 0 : b.getHeight();
	}

	public final int getWidth() {
		return b();
	}

	public final int getHeight() {
		return c();
	}

	/** Releases the pixels; the image is empty afterwards. */
	public final void f() {
		Bitmap b = this.bitmap;
		this.bitmap = null;
		if (b != null) {
			b.recycle();
		}
		this.released = this.loader != null;
	}

	/** Reloads a store entry from its resource (called once its download finished). */
	public final void a() {
		if (this.loader == null) {
			return;
		}
		Bitmap b = this.loader.a(this.id);
		if (b != null) {
			this.bitmap = b;
			this.released = false;
		}
	}

	/**
	 * Called per frame for every store entry (GL: make sure the texture is uploaded). There is no
	 * texture; a store entry that f() released reads its pixels again, since the store still hands
	 * it out. gl is null.
	 */
	public final void a(GL10 gl) {
		if (this.released) {
			this.released = false;
			a();
		}
	}

	/** GL: upload the texture now. There is no texture: does nothing. gl is null. */
	public final void b(GL10 gl) {
	}

	/** Draws this image with its top-left corner at x, y. */
	public final void draw(h g, int x, int y) {
		g.a(this, x, y, 0);
	}
}
