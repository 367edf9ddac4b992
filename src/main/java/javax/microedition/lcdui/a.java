package javax.microedition.lcdui;

import com.fs.game.animation.Animation;
import com.fs.game.tools.ResourceDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * The animation store of ResourceDownloader. An animation whose resources are not in the resource
 * folder yet is queued for download and loaded by ResourceDownloader.completeQueue.
 */
public final class a {
	/** Animations kept for the whole run. */
	public Map animPairs = new HashMap();
	/** The other animations. */
	public Map animations = new HashMap();
	private final b loader;

	public a(b loader) {
		this.loader = loader;
	}

	/**
	 * The animation of data resource dataId with sprite sheet imageId; keep puts it among the ones
	 * kept for the whole run.
	 */
	public final synchronized Animation a(int dataId, int imageId, boolean keep) {
		Integer key = Integer.valueOf(dataId);
		p pair = (p) this.animPairs.get(key);
		Animation animation = pair != null ? (Animation) pair.a : (Animation) this.animations.get(key);
		if (animation != null) {
			return animation;
		}
		animation = new Animation();
		animation.frameCount = dataId;
		animation.textureId = imageId;
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		boolean dataMissing = !ResourceDownloader.isCached(dataId);
		boolean imageMissing = !ResourceDownloader.isCached(imageId);
		if (dataMissing || imageMissing) {
			// completeQueue loads it under the first id it downloads for it
			k.a(downloader, dataMissing ? dataId : imageId, animation, downloader.loadedData);
			if (dataMissing && imageMissing) {
				k.a(downloader, imageId, null, null);
			}
		} else {
			this.loader.a(animation);
		}
		if (keep) {
			this.animPairs.put(key, new p(animation));
		} else {
			this.animations.put(key, animation);
		}
		return animation;
	}
}
