package javax.microedition.lcdui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's canvas. Canvas drawing stands in for the game's GL renderer: requestRender() draws
 * one frame through a(h) into an off-screen bitmap on the calling thread, and onDraw shows the
 * last finished frame. Z, the GL10 of the old renderer, stays null.
 */
public abstract class c extends View {
	/** The game has started (set by the game). */
	public static boolean K;
	/** The program is quitting. */
	public static boolean L;
	/** Virtual screen width and height. */
	public static int Q;
	public static int R_2;
	/** High-resolution art: sizes are doubled, and images are not halved. */
	public static boolean S;
	/** Physical pixels per virtual pixel. */
	public static float T = 1f;
	/** Virtual pixels per design unit (the design is 320 by 480). */
	public static float U = 1f;
	/** The virtual height beyond the design's 480 units. */
	public static int V;
	public static AssetManager W;

	/** The game is being started (set by the game). */
	public boolean J;
	public GL10 Z;
	/** Virtual width and height of this canvas. */
	public int cc;
	public int cd;

	private Bitmap front;
	private Bitmap back;
	private boolean rendering = true;

	public c(Context context) {
		super(context);
		W = context.getAssets();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Starts the game; called once the canvas has its size. */
	public abstract void a();

	/** Paints one frame. */
	public abstract void a(h graphics);

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (width <= 0 || height <= 0) {
			return;
		}
		S = width >= 640;
		Q = S ? 640 : 320;
		T = width / (float) Q;
		R_2 = (int) (height / T);
		U = Q / 320f;
		V = Math.max(0, R_2 - (int) (480 * U));
		this.cc = Q;
		this.cd = R_2;
		synchronized (this) {
			this.front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		a();
	}

	/** Draws one frame now, on the calling thread, and shows it. */
	public void requestRender() {
		synchronized (this) {
			if (this.back == null || !this.rendering) {
				return;
			}
			a(new h(new Canvas(this.back)));
			Bitmap shown = this.front;
			this.front = this.back;
			this.back = shown;
		}
		postInvalidate();
	}

	/** The last frame drawn. */
	public final synchronized Bitmap getFrame() {
		return this.front;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap frame = getFrame();
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}

	/** Stops drawing frames until onResume. */
	public void onPause() {
		this.rendering = false;
	}

	public void onResume() {
		this.rendering = true;
	}
}
