package javax.microedition.lcdui;

import com.fs.game.tools.ResourceDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * The image store of ResourceDownloader. An image that is not in the resource folder yet is an
 * empty image, queued for download and reloaded by ResourceDownloader.completeQueue.
 */
public final class k {
	/** Images kept for the whole run. */
	public Map imagePairs = new HashMap();
	/** The other images. */
	public Map images = new HashMap();
	private final l loader;

	public k(l loader) {
		this.loader = loader;
	}

	/** The image of resource id; keep puts it among the ones kept for the whole run. */
	public final synchronized j a(int id, boolean keep) {
		Integer key = Integer.valueOf(id);
		p pair = (p) this.imagePairs.get(key);
		j image = pair != null ? (j) pair.a : (j) this.images.get(key);
		if (image != null) {
			return image;
		}
		image = j.a(this.loader.a(id));
		image.a(this.loader, id);
		if (!ResourceDownloader.isCached(id)) {
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			a(downloader, id, image, downloader.loadedImages);
		}
		if (keep) {
			this.imagePairs.put(key, new p(image));
		} else {
			this.images.put(key, image);
		}
		return image;
	}

	/** Queues resource id for download, and what to reload when it is there. */
	static void a(ResourceDownloader downloader, int id, Object value, Map reload) {
		Integer key = Integer.valueOf(id);
		synchronized (downloader.pendingList) {
			if (!downloader.pendingList.contains(key)) {
				downloader.pendingList.add(key);
			}
		}
		if (reload != null) {
			reload.put(key, value);
		}
	}
}
