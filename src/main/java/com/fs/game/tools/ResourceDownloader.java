/*
 * Downloads numbered resource files over HTTP into the resource directory on a background thread.
 * Also stores the music, sound and related flags in an encoded internal config file. startQueue
 * copies pendingList into pendingIds. The thread started by startLoader walks pendingIds by
 * queueIndex, downloading each id to a ".buf" file and renaming it into place. After three retries
 * on one id it drops the queue and shows an error; at the end of the queue it sets finished.
 * completeQueue then clears the queue, removes those ids from pendingList, and acts on matching
 * entries in loadedImages or loadedData. Static helpers check which ids exist on disk and send id
 * requests to the server.
 */
package com.fs.game.tools;

import com.fs.callbacks.ImageLoader;
import com.fs.game.ExtraItemManager;
import com.fs.game.GameConfig;
import com.fs.game.GameLoader;
import com.fs.game.SoundManager;
import com.fs.game.animation.Animation;
import com.fs.game.network.GameConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ResourceDownloader
implements ImageLoader, Runnable {

    /**
     * Each download URL is this prefix followed directly by the resource file name.
     */
    public static String baseUrl;
    static {
        ResourceDownloader.baseUrl = "http://cdn.example/";
    }

    private final String configFileName = "config.dat";
    /**
     * Ids waiting to be downloaded, held as Integer objects. startQueue copies them in order, and
     * completeQueue removes the processed ones.
     */
    public List pendingList;
    private static ResourceDownloader instance;
    public javax.microedition.lcdui.k imageStore;
    public javax.microedition.lcdui.a resourceStore;
    public boolean running;
    public boolean loading;
    /**
     * The active queue; null means idle, so hasQueue is false and run only sleeps. queueIndex is
     * the next position, and it advances only after a successful download or for id 0.
     */
    public int[] pendingIds;
    public int queueIndex;
    /**
     * Set by run on reaching the end of the queue; completeQueue clears it.
     */
    public boolean finished;
    /**
     * Set when the temporary file cannot be created; once retries run out, it selects which error
     * message is shown.
     */
    private boolean noStorage;
    /**
     * Keyed by boxed resource id: completeQueue looks entries up with an int that is autoboxed to
     * Integer.
     */
    public Map loadedImages;
    public Map loadedData;
    public int counter;
    public Map cache;
    /**
     * Counts consecutive failed attempts for the current id; a successful download resets it to 0.
     */
    private int retries;

    static {
        ResourceDownloader.instance = null;
    }

    public ResourceDownloader() {
        this.pendingList = new ArrayList();
        this.loadedImages = new HashMap();
        this.loadedData = new HashMap();
        this.counter = 0;
        this.cache = new HashMap();
        this.retries = 0;
    }

    /**
     * Joins the file name to resourceDir as plain strings, then writes through
     * GameUtils.writeFile.
     */
    public static void saveFile(final String fileName, final byte[] data) {
        GameUtils.writeFile(GameConfig.resourceDir + fileName, data);
    }

    /* Sends the requested resource ids to the server. */
    public static void sendResourceRequest0(int[] idList) {
        PacketWriter writer = new PacketWriter();
        // The two header ints depend on the connection state. With previousState 2 and a player,
        // they are 119 and the player id; otherwise they are 1119 and 3. The id count and then
        // each id follow.
        if (GameConnection.previousState == 2 && GameConfig.player != null) {
            writer.writeInt(119);
            writer.writeInt(GameConfig.player.playerId);
        }
        else {
            writer.writeInt(1119);
            writer.writeInt(3);
        }
        
        writer.writeInt(idList.length);
        for (int i = 0; i < idList.length; ++i) {
            writer.writeInt(idList[i]);
        }
        GameConfig.connection.send(writer, true);
    }

    /**
     * Requests baseUrl + fileName with a 20-second connect timeout and accepts only status 200 or
     * 206. Returns the filled ".buf" file for the caller to rename. Returns null for any other
     * status, or when the temporary file cannot be created, which also sets noStorage.
     * IOExceptions from the connection reach the caller.
     */
    private File downloadFile0(final String fileName) throws IOException {
        final String url = ResourceDownloader.baseUrl + fileName;
        final URL httpUrl = new URL(url);
        GameUtils.debugLog("url = " + httpUrl);
        final HttpURLConnection urlConnection = (HttpURLConnection)httpUrl.openConnection();
        urlConnection.setConnectTimeout(20000);
        // fileSize holds the HTTP response code here, not a size.
        final int fileSize = urlConnection.getResponseCode();
        GameUtils.debugLog("status=" + fileSize);
        if (fileSize == 200 || fileSize == 206) {
            final InputStream is = urlConnection.getInputStream();
            final BufferedInputStream bis = new BufferedInputStream(is);
            final File resoPath = new File(GameConfig.resourceDir);
            if (!resoPath.exists()) {
                resoPath.mkdir();
            }
            final File tempFile = new File(GameConfig.resourceDir, String.valueOf(fileName) + ".buf");
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            // Removing any earlier partial file means the append-mode writes below start from an
            // empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            try {
                tempFile.createNewFile();
            }
            catch (Exception e) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info("资源" + fileName + "下载失败");
                }
                GameUtils.debugLog("没有sdcard");
                this.noStorage = true;
                urlConnection.disconnect();
                return null;
            }
            // Each chunk of up to 500 KB is appended by reopening the file in append mode and
            // closing it straight away.
            final byte[] buf = new byte[512000];
            int bytesRead;
            try {
                while ((bytesRead = bis.read(buf)) != -1) {
                    final FileOutputStream fos = new FileOutputStream(tempFile, true);
                    try {
                        fos.write(buf, 0, bytesRead);
                    } finally {
                        fos.close();
                    }
                }
            } finally {
                // Runs even when a write throws, so the connection is always released. Any partial
                // ".buf" file is deleted on the next attempt.
                bis.close();
                is.close();
                urlConnection.disconnect();
            }
            return tempFile;
        }
        if (GameConfig.logger != null) {
            GameConfig.logger.info("资源" + fileName + "下载失败，错误code = " + fileSize);
        }
        urlConnection.disconnect();
        return null;
    }

    /**
     * Id 0 always counts as present; run skips id 0 as well. Other ids are checked only for file
     * existence, not content.
     */
    public static boolean isCached(final int n) {
        boolean b = true;
        if (n == 0) {
            return true;
        }
        final String resourceName = GameUtils.resourceName(n);
        if (!new File(GameConfig.resourceDir + resourceName).exists()) {
            b = false;
        }
        return b;
    }

    public static void prepare() {
    }

    /**
     * For ids 1901 to 1980, a companion file with ".ogg" appended is removed as well.
     */
    public static void deleteResource(int id) {
      final String resourceName = GameUtils.resourceName(id);
      final File file = new File(GameConfig.resourceDir + resourceName);
      if (file.exists()) {
          file.delete();
      }
      if (id >= 1901 && id < 1981) {
        final File file2 = new File(GameConfig.resourceDir + resourceName + ".ogg");
        if (file2.exists()) {
            file2.delete();
        }
      }

    }

    /**
     * Empty. releaseImage, recycle and releaseCache only call this, so they do nothing either.
     */
    public static void release() {
    }

    public static void releaseImage() {
        release();
    }

    public static void recycle() {
        release();
    }

    public static void releaseCache() {
        release();
    }

    /**
     * download and sendResourceRequest both forward straight to sendResourceRequest0.
     */
    public static void download(final int[] idList) {
        sendResourceRequest0(idList);
    }

    public static void sendResourceRequest(final int[] idList) {
        sendResourceRequest0(idList);
    }

    /* One bit per resource id, set when the resource file exists. */
    public static byte[] cachedMask() {
        // 400 bytes cover ids 0 to 3199, where id = byteIndex * 8 + bit, with bit 0 the lowest. Id
        // 835 is byte 104, bit 3. Bit 0 of byte 0 is always set because isCached(0) returns true.
        // Each call checks 3200 files.
        final byte[] array = new byte[400];
        int i = 0;
        for (int j = 0; j < array.length; ++j) {
            for (int k = 0; k < 8; ++k) {
                array[j] |= (byte)((isCached(j * 8 + k) ? 1 : 0) << i);
                ++i;
            }
            i = 0;
        }
        return array;
    }

    /**
     * Returns the first int of decoded resource 835, or 0 when that resource is missing or empty.
     */
    public static int readVersion() {
        final byte[] data = GameUtils.readResource(835);
        if (data == null || data.length == 0) {
            return 0;
        }
        return new FishBufferReader(data).readInt();
    }

    /**
     * Reads the layout that saveConfig writes: after decoding and dropping the two prefix bytes
     * come three booleans, an int, a discarded int and a boolean. A missing or empty file sets
     * music, sound and paused to true and writes a fresh file. Exceptions are logged, and any
     * fields read before the failure keep their new values.
     */
    public static void loadConfig() {
        try {
            byte[] data = GameUtils.loadInternalFile("config.dat");
            if (data != null && data.length != 0) {
                data = Encrypter.once(data);
                final byte[] actualData = new byte[data.length - 2];
                System.arraycopy(data, 2, actualData, 0, actualData.length);
                if (actualData.length == 0) {
                    return;
                }
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(actualData));
                SoundManager.musicOn = dis.readBoolean();
                SoundManager.soundOn = dis.readBoolean();
                GameConfig.paused = dis.readBoolean();
                ExtraItemManager.configValue = dis.readInt();
                // This is the position where saveConfig stores GameConfig.clientVersion; the value
                // is read and ignored.
                dis.readInt();
                GameConfig.connected = dis.readBoolean();
                dis.close();
            }
            else {
                SoundManager.musicOn = true;
                SoundManager.soundOn = true;
                GameConfig.paused = true;
                saveConfig();
            }
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.log(Level.INFO, "{0}", e.toString());
            }
        }
    }

    /**
     * Writes three booleans, two ints and a boolean, 12 bytes in all. The bytes are copied behind
     * two leading bytes left at zero, then passed through Encrypter.once, the same call loadConfig
     * applies before dropping those two bytes.
     */
    public static void saveConfig() {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundManager.musicOn);
            dos.writeBoolean(SoundManager.soundOn);
            dos.writeBoolean(GameConfig.paused);
            dos.writeInt(ExtraItemManager.configValue);
            dos.writeInt(GameConfig.clientVersion);
            dos.writeBoolean(GameConfig.connected);
            byte[] data = baos.toByteArray();
            final byte[] temp = new byte[data.length + 2];
            System.arraycopy(data, 0, temp, 2, data.length);
            data = Encrypter.once(temp);
            GameUtils.writeInternalFile("config.dat", data);
            baos.close();
            dos.close();
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.log(Level.INFO, "{0}", e.toString());
            }
        }
    }

    /**
     * Creates the shared instance on the first call.
     */
    public static ResourceDownloader getInstance() {
        if (ResourceDownloader.instance == null) {
            ResourceDownloader.instance = new ResourceDownloader();
        }
        return ResourceDownloader.instance;
    }

    /**
     * getData and fetchData differ only in the boolean passed to resourceStore.a, as do getImage
     * and fetchImage with imageStore.a. Both stores are assigned only in startLoader, so it must
     * run first.
     */
    public Animation getData(final int n, final int n2) {
        return this.resourceStore.a(n, n2, false);
    }

    public javax.microedition.lcdui.j getImage(final int n) {
        return this.imageStore.a(n, false);
    }

    public javax.microedition.lcdui.j loadImage(final int n) {
        return this.getImage(n);
    }

    public javax.microedition.lcdui.j load(final int n) {
        return this.getImage(n);
    }

    /**
     * Reads asset "<str>.dat" through readAsset and wraps the bytes with j.a; returns null if the
     * asset is missing or empty.
     */
    @Override
    public javax.microedition.lcdui.j load(final String str) {
        final byte[] readAsset = GameUtils.readAsset(String.valueOf(str) + ".dat");
        if (readAsset == null || readAsset.length == 0) {
            return null;
        }
        return javax.microedition.lcdui.j.a(readAsset, readAsset.length);
    }

    /**
     * Reads a count followed by that many ids, and rewinds queueIndex. A count of zero or less
     * installs an empty queue, which run marks finished straight away.
     */
    public void readIdList(final FishBufferReader fishBufferReader) {
        final int int1 = fishBufferReader.readInt();
        this.queueIndex = 0;
        if (int1 <= 0) {
            this.pendingIds = new int[0];
            return;
        }
        final List ids = new ArrayList();
        for (int i = 0; i < int1; ++i) {
            ids.add(Integer.valueOf(fishBufferReader.readInt()));
        }
        final int[] list = new int[ids.size()];
        for (int i = 0; i < list.length; ++i) {
            list[i] = ((Integer)ids.get(i)).intValue();
        }
        this.pendingIds = list;
    }

    public Animation fetchData(final int n, final int n2) {
        return this.resourceStore.a(n, n2, true);
    }

    public javax.microedition.lcdui.j fetchImage(final int n) {
        return this.imageStore.a(n, true);
    }

    /**
     * Both stores are recreated on every call, but the loader thread starts only while running is
     * false.
     */
    public final void startLoader() {
        final javax.microedition.lcdui.l imageSource = new javax.microedition.lcdui.l();
        this.imageStore = new javax.microedition.lcdui.k(imageSource);

        final javax.microedition.lcdui.b dataSource = new javax.microedition.lcdui.b();
        this.resourceStore = new javax.microedition.lcdui.a(dataSource);

        if (this.running) {
            return;
        }
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Replaces the queue and rewinds it; a null argument makes the loader idle.
     */
    public void setQueue(final int[] pendingIds) {
        this.pendingIds = pendingIds;
        this.queueIndex = 0;
    }

    /**
     * Clears running and waits 500 ms. An idle loop checks the flag at least every 100 ms, but a
     * download in progress can take longer to end.
     */
    public final void stopLoader() {
        this.running = false;
        try {
            Thread.sleep(500L);
        }
        catch (Exception ex) {}
    }

    /**
     * When loading is set (the queue came from startQueue), processes each queued id. The id is
     * removed from pendingList by value, since Integer.valueOf selects remove(Object) rather than
     * remove by index. A matching loaded image gets image.a() and is dropped; otherwise a matching
     * animation is reloaded from the resource numbered animation.frameCount. Load errors are
     * ignored. Otherwise the queue is cleared and, if no loading progress is shown, the UI manager
     * is refreshed.
     */
    public void completeQueue() {
        this.finished = false;
        if (this.loading) {
            for (int idx = 0; idx < this.pendingIds.length; ++idx) {
                int id = this.pendingIds[idx];
                this.pendingList.remove(Integer.valueOf(id));

                javax.microedition.lcdui.j image =
                  (javax.microedition.lcdui.j)this.loadedImages.get(id);

                if (image != null) {
                    image.a();
                    this.loadedImages.remove(id);
                    continue;
                }

                Animation animation = (Animation)this.loadedData.get(id);
                if (animation != null) {
                    final byte[] actualData = GameUtils.readResource(animation.frameCount);
                    if (actualData != null && actualData.length != 0) {
                        try {
                            final ByteArrayInputStream bis = new ByteArrayInputStream(actualData);
                            final DataInputStream dis = new DataInputStream(bis);
                            animation.load(dis);
                            dis.close();
                            bis.close();
                        }
                        catch (Exception e) {
                        }
                    }

                    this.loadedData.remove(id);
                }
            }
            GameLoader.busy = false;
            this.loading = false;
            this.pendingIds = null;
        }
        else {
            this.pendingIds = null;
            if (GameConfig.screen.loadingProgress == null && GameConfig.uiManager != null) {
                GameConfig.uiManager.refresh();
            }
        }
    }

    /**
     * Does nothing while a queue exists or nothing is pending. Setting GameLoader.busy and loading
     * makes completeQueue take the reload branch later.
     */
    public final void startQueue() {
        if (this.hasQueue()) {
            return;
        }
        if (this.pendingList.isEmpty()) {
            return;
        }
        GameLoader.busy = true;
        this.loading = true;
        this.queueIndex = 0;
        this.pendingIds = new int[this.pendingList.size()];
        for (int i = 0; i < this.pendingList.size(); ++i) {
            // Unboxes each pending Integer in list order.
            this.pendingIds[i] = (int)this.pendingList.get(i);
        }
    }

    public final boolean hasQueue() {
        return this.pendingIds != null;
    }

    @Override
    public void run() {

        while (this.running) {
          try {
            // With no queue, the loop polls every 100 ms.
            if (this.pendingIds == null) {
              Thread.sleep(100L);
              continue;
            }

            // Past the last id, finished is set again on every pass until someone clears the
            // queue.
            if (this.queueIndex >= this.pendingIds.length) {
              this.finished = true;
            } else {
              int id = this.pendingIds[this.queueIndex];

              if(id == 0) {
                this.queueIndex++;
              } else {
                final String errorMsg = "资源下载失败，请稍后重试";
                this.noStorage = false;
                final String resourceFileName = GameUtils.resourceName(id);
                File file = null;
                try {
                  file = this.downloadFile0(resourceFileName);
                } catch (IOException e) {
                  if (GameConfig.logger != null) {
                      GameConfig.logger.info(e.toString());
                  }
                }

                // A failed id is retried at the same index after 2 seconds, up to three times, so
                // it gets four attempts in all. After that the queue is dropped and an error is
                // shown, using a different message when storage was missing.
                if (file == null) {
                  if (this.retries < 3) {
                    Thread.sleep(2000L);
                    ++this.retries;
                    GameUtils.debugLog("下载资源" + id + "，第" + this.retries + "次尝试");
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info("资源" + resourceFileName + "下载失败，重试");
                    }
                  } else {
                    String msg = errorMsg;
                    if (this.noStorage) {
                        msg = "没有找到存储卡，无法下载";
                    }

                    if (GameConfig.logger != null) {
                        GameConfig.logger.info("资源" + resourceFileName + "下载失败");
                    }

                    GameUtils.debugLog("下载失败，id = " + id);
                    this.pendingIds = null;
                    GameConfig.screen.showError(msg);
                  }
                } else {
                  // Replaces any existing file with the downloaded one; only then do the index and
                  // the retry count move on.
                  final File realFile = new File(GameConfig.resourceDir, resourceFileName);
                  if (realFile.exists()) {
                    realFile.delete();
                  }

                  file.renameTo(realFile);
                  GameUtils.debugLog("资源" + id + "下载完成");
                  ++this.queueIndex;
                  this.retries = 0;
                }
              }
            }

            Thread.sleep(10L);

          } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
          }
        }

        GameUtils.debugLog("run finish");
    }


    /**
     * Same as getImage.
     */
    public javax.microedition.lcdui.j loadSprite(final int n) {
        return this.getImage(n);
    }
}
