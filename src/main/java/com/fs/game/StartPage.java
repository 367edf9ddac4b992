/*
 * Drives the start-up resource update screen: it handles server replies, reassembles chunked
 * downloads and paints a status line with a progress bar or spinner. After a successful handshake
 * (reply 148) it sends a check request carrying the stored version. The assembled reply 212 either
 * lists resource ids, which go to ResourceDownloader and are polled by update, or leads straight
 * to commitDownloadFile. A file reply (213) deletes listed resources, saves a file with a .buf
 * suffix and checks again. commitDownloadFile renames that file into place and sets
 * restartPending, after which the next 212 reply only chooses the video mode, while reply 1010
 * stores a new server address and disconnects.
 */
package com.fs.game;

import com.fs.game.network.GameConnection;
import com.fs.game.screen.UiConstants;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PacketWriter;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;

import javax.microedition.lcdui.h;
import javax.microedition.lcdui.j;

import java.io.File;

public final class StartPage {
    /**
     * Screen state; 6 means a resource queue is being downloaded and polled by update, and 3 adds
     * a notice line in drawPage.
     */
    public int state;
    /**
     * progress and total drive the bar; a total of 0 switches drawPage to the spinner layout.
     */
    public int progress;
    public int total;

    private String statusText;
    private int animFrame;
    private int[] resources;
    /**
     * Reassembles a chunked reply; a new buffer is started whenever a chunk arrives at offset 0.
     */
    private GrowableByteBuffer downloadBuffer;
    /**
     * True while update should poll the download queue; cleared once the queue empties.
     */
    private boolean updating;
    /**
     * Set by commitDownloadFile; after that a completed 212 reply is read as a final status
     * instead of a resource list.
     */
    private boolean restartPending;

    private final int screenWidth = UiConstants.colorLight;
    private final int screenHeight = UiConstants.colorDark;

    /**
     * These equal the literal case labels 212 and 213 in handleMessage.
     */
    private final int msgFileList = 212;
    private final int msgFileData = 213;

    /**
     * Same value as the state set when a resource queue starts; update's switch tests the literal
     * 6.
     */
    private final int readyState = 6;
    private TextRenderer textDrawer;
    private ResourceDownloader resourceManager;
    private GameConnection connection;
    private j backImage;
    private j barImage;
    private j barFillImage;
    private j loadingImage;

    /**
     * Images are loaded from ResourceDownloader here, so it has to be ready before the page is
     * built.
     */
    public StartPage() {
        this.textDrawer = TextRenderer.getInstance();
        this.resourceManager = ResourceDownloader.getInstance();
        this.connection = GameConfig.connection;
        this.backImage = resourceManager.load("back");
        this.barImage = resourceManager.load("bar1");
        this.barFillImage = resourceManager.load("bar2");
        this.loadingImage = resourceManager.load("loading");
    }

    /**
     * Sends command 1016 with the current version from GameConfig.userLevel, a fixed 3, the
     * newGame flag, and the cached mask as a length followed by each byte.
     */
    private void sendCheckRequest(boolean newGame) {
        byte[] mask = ResourceDownloader.cachedMask();
        PacketWriter w = new PacketWriter();
        w.writeInt(1016);
        w.writeInt(GameConfig.userLevel);
        w.writeInt(3);
        w.writeBoolean(newGame);
        w.writeInt(mask.length);
        for (int i = 0; i < mask.length; i++) {
            w.writeByte(mask[i]);
        }
        GameConfig.connection.send(w, true);
    }

    /**
     * Uses network availability as the newGame flag; commitDownloadFile always passes true
     * instead.
     */
    private void requestUpdate() {
        sendCheckRequest(GameLoader.isNetworkAvailable());
    }

    /**
     * Moves the downloaded .buf file over the plain-named file, deleting any existing one first so
     * the rename has a free target. It then sets restartPending and asks again with newGame true.
     * Without a .buf file the rename is skipped, but the flag and request are the same.
     */
    private void commitDownloadFile() {
        String remotePath = GameUtils.resourceName(835);
        File buf = new File(GameConfig.resourceDir, remotePath + ".buf");
        if (!buf.exists()) {
            restartPending = true;
            sendCheckRequest(true);
        } else {
            File localFile = new File(GameConfig.resourceDir, remotePath);
            if (localFile.exists()) {
                localFile.delete();
            }
            buf.renameTo(localFile);
            restartPending = true;
            sendCheckRequest(true);
        }
    }

    /**
     * Frees the back and bar images but keeps the loading strip; drawPage dereferences backImage
     * and the bar images, so it should not run afterwards.
     */
    public final void releaseImages() {
        if (backImage != null) {
            backImage.f();
            backImage = null;
        }
        if (barImage != null) {
            barImage.f();
            barImage = null;
        }
        if (barFillImage != null) {
            barFillImage.f();
            barFillImage = null;
        }
    }

    public final void setProgress(int current, int max) {
        progress = current;
        total = max;
    }

    /**
     * Handles one server reply by command code; codes not listed are only logged.
     */
    public final void handleMessage(FishBufferReader r, byte[] rawData, int cmdCode) {
        switch (cmdCode) {
            default:
                GameUtils.debugLog("StartPage receive msg id = " + cmdCode);
                break;

            // Resource-list reply sent in blocks, each with the total size, its offset and its
            // length. The block bytes are taken from rawData at the reader's current position.
            // Blocks must arrive in order, since a buffer starts only at offset 0 and later blocks
            // are appended. Processing begins when offset plus length reaches the total, so blocks
            // of 1000 and 500 for a total of 1500 finish on the second.
            case 212:
                int totalSize = r.readInt();
                int blockOffset = r.readInt();
                int blockSize = r.readInt();
                if (blockOffset == 0) {
                    downloadBuffer = new GrowableByteBuffer(cmdCode, totalSize);
                }
                downloadBuffer.append(rawData, r.readPos, blockSize);
                if (blockOffset + blockSize >= totalSize) {
                    FishBufferReader buffered = new FishBufferReader(downloadBuffer.data);
                    // After a commit the reply holds only a status: a false flag or a non-positive
                    // count chooses prepareVideo(true), a positive count prepareVideo(false).
                    if (restartPending) {
                        GameLoader.busy = false;
                        if (!buffered.readBoolean()) {
                            GameConfig.screen.prepareVideo(true);
                        } else {
                            boolean completed = buffered.readInt() > 0;
                            if (!completed) {
                                GameConfig.screen.prepareVideo(true);
                            } else {
                                GameConfig.screen.prepareVideo(false);
                            }
                        }
                    } else if (!buffered.readBoolean()) {
                        GameLoader.busy = false;
                        commitDownloadFile();
                    } else {
                        int count = buffered.readInt();
                        // Rejects a count larger than the remaining bytes could hold as ints. With
                        // 36 bytes left at most 9 ids fit, so a count of 10 drops the reply
                        // without queueing anything.
                        if (count > (downloadBuffer.data.length - buffered.readPos) / 4) {
                            GameLoader.busy = false;
                            break;
                        }
                        if (count <= 0) {
                            GameLoader.busy = false;
                            commitDownloadFile();
                        } else {
                            // Queues the ids with ResourceDownloader and enters state 6; update
                            // then copies queueIndex into progress until pendingIds is empty.
                            resources = new int[count];
                            for (int i = 0; i < count; i++) {
                                resources[i] = buffered.readInt();
                            }
                            GameLoader.busy = false;
                            updating = true;
                            state = 6;
                            resourceManager.setQueue(resources);
                            statusText = "资源更新中……";
                            total = resourceManager.pendingIds.length;
                            progress = resourceManager.queueIndex;
                        }
                    }
                }
                break;

            // File reply, chunked like 212. Once complete it reads a count and that many resource
            // ids to delete, skips one int, then reads a length-prefixed file body that must fit
            // in the remaining bytes, followed by the new version.
            case 213:
                int len = r.readInt();
                int offset = r.readInt();
                int chunk = r.readInt();
                if (offset == 0) {
                    downloadBuffer = new GrowableByteBuffer(cmdCode, len);
                }
                downloadBuffer.append(rawData, r.readPos, chunk);
                if (offset + chunk >= len) {
                    FishBufferReader buffered = new FishBufferReader(downloadBuffer.data);
                    int deleteCount = buffered.readInt();
                    if (deleteCount > 0) {
                        for (int i = 0; i < deleteCount; i++) {
                            int delId = buffered.readInt();
                            ResourceDownloader.deleteResource(delId);
                        }
                    }
                    buffered.readInt();
                    int fileLen = buffered.readInt();
                    // A negative or oversize length abandons the reply, leaving the version
                    // unchanged and no file saved.
                    if (fileLen < 0 || fileLen > downloadBuffer.data.length - buffered.readPos) {
                        break;
                    }
                    byte[] fileData = new byte[fileLen];
                    System.arraycopy(downloadBuffer.data, buffered.readPos, fileData, 0, fileLen);
                    String remotePath = GameUtils.resourceName(835);
                    // Saved with a .buf suffix; commitDownloadFile later renames it into place.
                    ResourceDownloader.saveFile(remotePath + ".buf", fileData);
                    buffered.readPos += fileLen;
                    // The int after the file body becomes the version that requestUpdate sends
                    // next.
                    GameConfig.userLevel = buffered.readInt();
                    requestUpdate();
                }
                break;

            // Handshake reply: failure logs the reason and disconnects; success records the login
            // state, loads the locally stored version and starts the update check.
            case 148:
                boolean ok = r.readBoolean();
                if (!ok) {
                    String reason = r.readString();
                    GameUtils.debugLog("握手错误：" + reason);
                    GameConfig.connection.disconnect();
                } else {
                    GameConnection.previousState = GameConnection.loginState;
                    GameConfig.userLevel = ResourceDownloader.readVersion();
                    requestUpdate();
                }
                break;

            // Address reply: host and port are copied to GameConnection and reconnecting is set
            // before the disconnect.
            case 1010:
                boolean ok2 = r.readBoolean();
                if (!ok2) {
                    String reason = r.readString();
                    GameUtils.debugLog("获取na地址错误：" + reason);
                    GameConfig.connection.disconnect();
                } else {
                    GameConfig.serverHost = r.readString();
                    GameConfig.serverPort = r.readInt();
                    GameConnection.host = GameConfig.serverHost;
                    GameConnection.port = GameConfig.serverPort;
                    GameConnection.reconnecting = true;
                    GameConfig.connection.disconnect();
                }
                break;
        }
    }

    /**
     * Resetting progress to 0/0 puts drawPage into the spinner layout.
     */
    public final void setStatusText(String text) {
        statusText = text;
        setProgress(0, 0);
    }

    public final void drawPage(h g) {
        GameUtils.setClipAndSize(g, 0);
        // Both layouts are anchored at four fifths of the screen height.
        int topY = screenHeight * 4 / 5;
        g.a(backImage, 0, topY, 36);
        // With a known total the bar layout shows the counter, the status text and a proportional
        // fill; otherwise only the status text and a spinner.
        if (total > 0) {
            int barX = screenWidth - barImage.b() >> 1;
            int barY = topY + TextRenderer.getLineSpacing(g);
            g.a(barImage, barX, barY, 0);
            String progressText = progress + "/" + total;
            int pad = GameUtils.scaleForDevice(20);
            g.a(14015104);
            TextRenderer.drawTextAt(g, progressText, barX + barImage.b() - pad - TextRenderer.measureWidth(g, progressText), topY);
            if (statusText != null && statusText.length() > 0) {
                TextRenderer.drawTextAt(g, statusText, pad + barX, topY);
            }
            int fillX = barX + pad;
            // Centers the fill vertically within the bar.
            int fillY = barY + (barImage.c() - barFillImage.c() >> 1);
            int width = barFillImage.b();
            if (total != 0) {
                // Fill width scales with progress: 3 of 12 on a 200-pixel fill image draws 50
                // pixels.
                width = progress * width / total;
            }
            if (width > 0) {
                GameUtils.drawImage(g, barFillImage, fillX, fillY, 0, 0, width, barFillImage.c());
            }
            // State 3 adds a centered notice on the bottom line in either layout.
            if (state == 3) {
                g.a(16777215);
                TextRenderer.drawTextAt(g, "初始化游戏资源不消耗流量", screenWidth - TextRenderer.measureWidth(g, "初始化游戏资源不消耗流量") >> 1, screenHeight - TextRenderer.getLineSpacing(g));
            }
        } else {
            if (statusText != null && statusText.length() > 0) {
                int textX = screenWidth - TextRenderer.measureWidth(g, statusText) >> 1;
                textX += GameUtils.scaleForDevice(20);
                int textY = topY + GameUtils.scaleForDevice(20);
                g.a(14015104);
                TextRenderer.drawTextAt(g, statusText, textX, textY);
                // loading strip holds 8 frames, each shown for 3 ticks
                int frameW = loadingImage.b() >> 3;
                int frameH = loadingImage.c();
                // The source x is frameW times animFrame / 3, so animFrame 7 shows frame 2; the
                // strip sits 40 scaled pixels left of the text.
                GameUtils.drawImage(g, loadingImage, textX - GameUtils.scaleForDevice(40), textY - GameUtils.scaleForDevice(10), frameW * (animFrame / 3), 0, frameW, frameH);
                animFrame++;
                if (animFrame >= 24) {
                    animFrame = 0;
                }
            }
            if (state == 3) {
                g.a(16777215);
                TextRenderer.drawTextAt(g, "初始化游戏资源不消耗流量", screenWidth - TextRenderer.measureWidth(g, "初始化游戏资源不消耗流量") >> 1, screenHeight - TextRenderer.getLineSpacing(g));
            }
        }
    }

    /**
     * Has to be called every tick while in state 6. It mirrors ResourceDownloader's queueIndex
     * into progress, and once pendingIds is null or empty it commits the downloaded file, which
     * sends the next check.
     */
    public final void update() {
        switch (state) {
            case 6: // readyState
                if (updating) {
                    progress = resourceManager.queueIndex;
                    if (resourceManager.pendingIds == null || resourceManager.pendingIds.length == 0) {
                        updating = false;
                        commitDownloadFile();
                    }
                }
                break;
        }
    }
}
