package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fs.game.GameConfig;
import com.fs.game.tools.GameUtils;

/**
 * Reads an image of the resource folder (res####), halved for low-resolution screens like the
 * game's other images; null while the resource is not there.
 */
public final class l {

	final Bitmap a(int id) {
		byte[] data = GameUtils.readResource(id);
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && !GameConfig.debugMode && !c.S) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() >> 1),
					Math.max(1, bitmap.getHeight() >> 1), true);
		}
		return bitmap;
	}
}
