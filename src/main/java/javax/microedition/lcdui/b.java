package javax.microedition.lcdui;

import com.fs.game.animation.Animation;
import com.fs.game.tools.GameUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads an animation's frame data (the sprite sheet is read by Animation.loadTexture).
 */
public final class b {

	/** Loads the frame data of resource animation.frameCount; false while it is not there. */
	final boolean a(Animation animation) {
		byte[] data = GameUtils.readResource(animation.frameCount);
		if (data == null || data.length == 0) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			animation.load(in);
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
