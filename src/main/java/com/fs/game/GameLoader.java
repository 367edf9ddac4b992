/*
 * Drives the game from a background thread that paces frames at a 50 ms interval. Each iteration
 * asks the canvas to render, waits until the render pass sets frameReady, then runs updateFrame,
 * drains queued network packets and services the resource downloader. Startup steps post numbered
 * codes through sendHandlerMessage: the storage check, unpacking or downloading resources, the
 * version check and the update download. While StartPage exists, that method also moves its
 * status. Once restartGame nulls loadingProgress, a static five-slot stack of BaseScreen objects
 * (its top mirrored in GameConfig.uiManager) takes over rendering, packets and input. Touch
 * coordinates are written by onTouchEvent and consumed by updateFrame, with both sides
 * synchronized on the instance.
 */
package com.fs.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fs.game.animation.Animation;
import com.fs.game.network.ByteDump;
import com.fs.game.network.GameConnection;
import com.fs.game.reward.ActivityRewardData;
import com.fs.game.reward.InviteRewardList;
import com.fs.game.reward.LevelRewardList;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.reward.PointsRewardList;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.tools.Encrypter;
import com.fs.game.tools.FishBuffer;
import com.fs.game.tools.FishBufferReader;
import com.fs.game.tools.FishBufferWriter;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.PlayTimeMonitor;
import com.fs.game.tools.ResourceDownloader;
import com.fs.game.tools.TextRenderer;
import com.fs.game.screen.AccountScreen;
import com.fs.game.screen.BaseScreen;
import com.fs.game.screen.UiConstants;
import com.fs.callbacks.ScreenController;

import cyraria.gacha.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.microedition.lcdui.c;

/**
 * Main game loop and screen manager. Implements the canvas lifecycle (initialization, frame loop,
 * pause/resume) and provides a static screen stack (pushScreen/popScreen/clearScreens) for
 * managing UI screens.
 */
public final class GameLoader extends c implements UiConstants, Runnable {
    /**
     * Set at the top of every loop iteration in run; the render pass measures its 500 ms
     * texture-loading budget from this value, and run derives lastFrameDuration from it.
     */
    public static long lastFrameStartTime;
    /**
     * Time the last iteration took; run sleeps frameIntervalMs minus this, or just 5 ms when the
     * iteration met or exceeded the interval.
     */
    public static long lastFrameDuration;
    /**
     * Created by restartGame for the pair 2030/2031 and drawn only once the downloader reports
     * that same pair's texture loaded, both in the loading overlay and in the busy band.
     */
    public static AnimationPlayer loadingIndicator;
    public static boolean videoMode;
    public static boolean videoFinished;
    /**
     * Device-scaled size queued by setPendingSize; the next render without a loading page applies
     * it and resets both to zero, so each request is applied once, and a zero in either field
     * means nothing is pending.
     */
    public static int pendingWidth;
    public static int pendingHeight;
    /**
     * Edit box of the most recent input dialog; each call to displayInputDialog replaces it.
     */
    public static EditText inputField;
    /**
     * Limit and initial text recorded by showInputDialog before it posts code 2;
     * displayInputDialog prefills from inputText, which showInputDialog never leaves null.
     */
    public static int inputMaxLength;
    public static String inputText;
    /**
     * A 50 ms target gives at most twenty loop iterations per second when frames finish early.
     */
    private static int frameIntervalMs = 50;
    /**
     * Loop condition of run; cleared by dispose and by handleBack, after which run leaves its loop
     * and calls dispose(true).
     */
    public static boolean running = true;
    /**
     * Fixed at five slots; pushScreen writes without a bounds check, so callers must keep the
     * stack depth at five or fewer. The top screen is at screenCount - 1.
     */
    private static BaseScreen[] screenStack = new BaseScreen[5];
    public static int screenCount = 0;
    /**
     * While set, touches are discarded in updateFrame and onTouchEvent, the downloader queue is
     * not started, and render draws the spinner band.
     */
    public static boolean busy = false;
    /**
     * These four flags are filled from the bit mask passed to showInputDialog and are all cleared
     * when the mask is zero.
     */
    public static boolean passwordMode = false;
    public static boolean singleLineFlag = false;
    public static boolean noSuggestionFlag = false;
    public static boolean hasLimitFlag = false;
    /**
     * Only the checksum file is fetched from here; the resource archive and update package come
     * from downloadBaseUrl.
     */
    public static String serverBaseUrl = "http://" + GameConnection.defaultHost + ":8888/";
    public static String downloadBaseUrl = "http://files.example/";
    /**
     * When empty, checkVersion skips the remote check, reads the installed versionCode and posts
     * code 7 straight away.
     */
    public static String updateUrl = "";
    public static String resourceZipName = "res.zip";
    public static String resourceMd5Name = "res.md5";
    public static boolean loaded;
    public int frameCounter;
    /**
     * Appended to downloadBaseUrl by downloadUpdateApk to form the update request.
     */
    String updateFileName;
    /**
     * Number of filled press slots; resetTouchState zeroes only that many entries, and a MOVE is
     * ignored while it is zero.
     */
    private int touchCount;
    private int upCount;
    /**
     * Count of MOVE events since the last press, used in updateFrame to average the drag step per
     * event.
     */
    private int moveSteps;
    /**
     * Anchor of the current drag; onDragRegion receives it with the pending delta, and it then
     * advances by that delta.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Offset of the latest MOVE from the anchor, set by onTouchEvent and cleared once updateFrame
     * forwards it.
     */
    private int deltaX;
    private int deltaY;
    /**
     * While non-null, packets go to this page, render draws it instead of the screen stack,
     * touches are dropped and requestExit does nothing; restartGame clears it.
     */
    public StartPage loadingProgress;
    View mediaView;
    VideoView videoView;
    public boolean needsRestart;
    public boolean frameReady;
    public boolean canDraw;
    public boolean overlayShown;
    public boolean paused;
    public boolean exitDialogShown;
    /**
     * Sizes the four touch arrays; onTouchEvent and updateFrame only ever use index 0.
     */
    private final int maxScreens;
    private int[] downXs;
    private int[] downYs;
    private int[] upXs;
    private int[] upYs;
    /**
     * Shared PetBagPanel singleton whose flags (hasTitle, animateIn, animateOut, animSteps, state,
     * selectedIndex) decide whether input reaches the top screen in updateFrame.
     */
    private PetBagPanel stateManager;
    /**
     * While true, render skips all drawing and only marks the frame ready, so the loop keeps
     * ticking under the video view.
     */
    private boolean videoPlaying;
    /**
     * Makes dispose run its teardown at most once.
     */
    private boolean disposed;
    /**
     * Packets queued by enqueueEvent and drained on the loop thread by flushPendingEvents; both
     * methods are synchronized on this instance.
     */
    private List pendingEvents;
    private final int codeDialog;
    private final int codeInput;
    private final int codeError;
    /**
     * Receives every code posted by sendHandlerMessage.
     */
    Handler handler;
    private final String initFailedMessage;
    private final String versionCodePrefix;
    private final String fileNamePrefix;
    private final String updateApkName;
    HttpURLConnection connection;
    String errorMessage;
    /**
     * Set by finishVideo so the next render calls graphics.i() once before drawing.
     */
    private boolean needsResume;
    /**
     * Raised when downloadResources cannot create the archive file; clearDownloadFailed lowers it.
     */
    boolean downloadFailed;
    /**
     * Ensures the press or move callback for a gesture fires only once; resetTouchState clears it
     * for the next gesture.
     */
    private boolean dragHandled;

    public GameLoader(Context context) {
        super(context);
        frameReady = false;
        canDraw = true;
        overlayShown = false;
        paused = false;
        exitDialogShown = false;
        maxScreens = 5;
        downXs = new int[maxScreens];
        downYs = new int[maxScreens];
        upXs = new int[maxScreens];
        upYs = new int[maxScreens];
        stateManager = PetBagPanel.getInstance();
        disposed = false;
        pendingEvents = new ArrayList();
        codeDialog = 1;
        codeInput = 2;
        codeError = 9;
        handler = new MessageHandler(this);
        initFailedMessage = "文件初始化失败。请确保内存卡剩余空间在300M以上。";
        versionCodePrefix = "versionCode=";
        fileNamePrefix = "fileName=";
        updateApkName = "gachaUpdata.apk";
        connection = null;
        downloadFailed = false;
    }

    /**
     * Stores the scaled size for the render pass to apply on its next normal frame.
     */
    public static void setPendingSize(int width, int height) {
        pendingWidth = GameUtils.scaleForDevice(width);
        pendingHeight = GameUtils.scaleForDevice(height);
    }

    /**
     * Ends playback as completed, so GameConfig.connected is recorded and saved before the game
     * restarts.
     */
    static void completeVideo(GameLoader loader) {
        loader.finishVideo(true);
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its single button, wired to
     * ExitListener.
     */
    static void showErrorDialog(GameLoader loader, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.display);
        builder.setTitle("错误！");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new ExitListener(loader));
        builder.create().show();
    }

    /**
     * The new screen becomes GameConfig.uiManager, so it is offered packets first through
     * BaseScreen.dispatchPacket and receives pointer callbacks in updateFrame.
     */
    public static void pushScreen(BaseScreen screen) {
        screenStack[screenCount] = screen;
        ++screenCount;
        GameConfig.uiManager = screen;
    }

    /**
     * Hands the file to the package installer through a VIEW intent with the APK MIME type,
     * finishes the activity, and sets c.L.
     */
    static void installApk(File apkFile) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        GameConfig.display.startActivity(intent);
        GameConfig.display.finish();
        c.L = true;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state; a null array or no connected
     * entry gives false.
     */
    public static boolean hasConnectedNetwork(ConnectivityManager manager) {
        NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (int networkIndex = 0; networkIndex < allNetworkInfo.length; ++networkIndex) {
                if (allNetworkInfo[networkIndex].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * exitDialogShown is set before the dialog appears, so render dims the scene and onTouchEvent
     * drops touches while it is open.
     */
    static void showExitDialog(GameLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.display);
        builder.setTitle("退出提示");
        builder.setMessage("确定要退出吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new RestartListener(loader));
        builder.setNegativeButton("取消", new FlagResetClickListener(loader));
        loader.exitDialogShown = true;
        builder.create().show();
    }

    /**
     * Unpacks the archive at zipPath into GameConfig.resourceDir on the calling thread. An entry
     * that fails aborts the whole run with code 9. Full success deletes the archive, writes the
     * officialRes.st marker and posts code 4.
     */
    static void unzipResources(GameLoader loader, String zipPath) {
        try {
            String targetDir = GameConfig.resourceDir;
            // The archive is opened once only to count entries; that count is the progress total
            // that the final check compares against.
            int entryCount = new ZipFile(zipPath).size();
            loader.loadingProgress.setStatusText("正在初始化游戏资源");
            loader.loadingProgress.setProgress(0, entryCount);
            FileInputStream fileStream = new FileInputStream(zipPath);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
            while (true) {
                // getNextEntry returns null after the last entry, ending the loop normally.
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    zipStream.close();
                    break;
                }
                String name;
                BufferedOutputStream bos = null;
                try {
                    byte[] buffer = new byte[10240];
                    name = entry.getName();
                    File entryFile = new File(targetDir + name);
                    // Entries must stay inside the resource directory
                    if (!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid zip entry: " + name);
                    }
                    // An existing file is deleted first so that stale content from an earlier run
                    // cannot survive.
                    if (entryFile.exists()) {
                        entryFile.delete();
                    }
                    // Nested entry paths need their parent folders created before the output
                    // stream opens.
                    File parentDir = new File(entryFile.getParent());
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    bos = new BufferedOutputStream(fos, 10240);
                    while (true) {
                        int bytesRead = zipStream.read(buffer, 0, 10240);
                        if (bytesRead == -1) {
                            break;
                        }
                        bos.write(buffer, 0, bytesRead);
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception ex) {
                    zipStream.close();
                    if (bos != null) {
                        bos.close();
                    }
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(ex.toString());
                    }
                    loader.errorMessage = "文件初始化失败。请确保内存卡剩余空间在300M以上。";
                    loader.sendHandlerMessage(9);
                    break;
                }
                // Counts entries written in full; an archive of 120 entries must reach 120 for the
                // completion check to pass.
                loader.loadingProgress.progress++;
                GameUtils.debugLog(name + "解压缩完成");
            }
        } catch (Exception ex) {
            // Reached when opening or closing the archive itself fails; it returns before the
            // completion check runs.
            if (GameConfig.logger != null) {
                GameConfig.logger.info("文件解压缩失败");
                GameConfig.logger.info(ex.toString());
            }
            loader.errorMessage = "文件初始化失败。请确保内存卡剩余空间在300M以上。";
            loader.sendHandlerMessage(9);
            return;
        }
        // Success needs a positive total and progress equal to it. An empty archive (total 0) is
        // treated as a failure, and 119 of 120 entries fails as well.
        if (loader.loadingProgress != null && (loader.loadingProgress.total <= 0
                || loader.loadingProgress.progress < loader.loadingProgress.total)) {
            loader.errorMessage = "文件初始化失败。请确保内存卡剩余空间在300M以上。";
            loader.sendHandlerMessage(9);
        } else {
            // The marker written here is what checkStorageAndResources tests on later launches to
            // skip unpacking and go straight to the version check.
            new File(zipPath).delete();
            FishBufferWriter writer = new FishBufferWriter();
            writer.writeString("finish");
            writer.flush();
            writer.close();
            GameUtils.writeFile(GameConfig.resourceDir + "officialRes.st", writer.data);
            GameUtils.debugLog("解压完成");
            loader.sendHandlerMessage(4);
        }
    }

    /**
     * Reads the first int of the packet as the message type and logs a hex dump. Unless the type
     * is 234, the packet goes to the loading page when one exists, then to the current uiManager
     * through BaseScreen.dispatchPacket. Only if that declines is it offered down the stack.
     */
    private void handlePacket(ByteDump packet) {
        FishBufferReader dataReader = new FishBufferReader(packet.data);
        int messageType = dataReader.readInt();
        GameUtils.debugLog("R " + messageType);
        StringBuilder hexDumpBuilder = new StringBuilder("接收包:\n");
        if (packet.data == null) {
            GameUtils.debugLog(hexDumpBuilder.append("空").toString());
        } else {
            byte[] data = packet.data;
            GameUtils.debugLog(ByteDump.hexDump(data, 0, data.length));
        }
        if (messageType == 234) {
            if (GameConfig.session != null) {
                ScreenController session = GameConfig.session;
                byte[] data = packet.data;
            }
        } else if (loadingProgress != null) {
            loadingProgress.handleMessage(dataReader, packet.data, messageType);
        } else if (GameConfig.uiManager == null || !BaseScreen.dispatchPacket(dataReader, packet.data, messageType)) {
            // The loop body is empty: its condition walks from the top screen downward and stops
            // at the first screen whose handleMessage returns true.
            for (int stackIndex = screenCount - 1; stackIndex >= 0
                    && !screenStack[stackIndex].handleMessage(dataReader, packet.data, messageType); stackIndex--) {
            }
        }
    }

    /**
     * A null text is passed on as the empty string; GameConfig.uiManager must be non-null when
     * this is called.
     */
    public static void dispatchText(String text) {
        String message;
        if (text == null) {
            message = "";
        } else {
            message = text;
        }
        GameConfig.uiManager.onMessage(message);
    }

    static boolean isWifiConnected(ConnectivityManager manager) {
        // Type 1 is the Wi-Fi network type; a device that reports no such network counts as not
        // connected.
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(1);
        boolean connected;
        if (wifiNetworkInfo == null) {
            GameUtils.debugLog("mWifi = null");
            connected = false;
        } else {
            connected = wifiNetworkInfo.isConnected();
        }
        return connected;
    }

    public static void exitGame() {
        GameConfig.logger = null;
        GameConfig.screen = null;
        GameConfig.display.finish();
        GameConfig.display = null;
        System.exit(0);
        GameConfig.midlet = null;
    }

    /**
     * Builds the text-entry dialog from the input layout. It applies the password or single-line
     * transformation chosen by passwordMode and prefills inputText. It sets exitDialogShown so
     * rendering dims and touches are ignored while it is open.
     */
    static void displayInputDialog(GameLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.display);
        View view = LayoutInflater.from(GameConfig.display).inflate(R.layout.input, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new SubmitListener());
        builder.setNegativeButton("取消", new DismissListener());
        AlertDialog dialog = builder.create();
        inputField = (EditText) view.findViewById(R.id.editText);
        inputField.addTextChangedListener(new InputFilterWatcher());
        if (passwordMode) {
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            inputField.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }
        inputField.setText(inputText);
        loader.exitDialogShown = true;
        dialog.show();
    }

    /**
     * Empties the shared game caches and reward lists and drops the player, releasing hero images
     * first. It zeroes the version and command counters, recreates the key file, clears the global
     * managers and aborts the tutorial; dispose calls it during teardown.
     */
    public static void resetGameState() {
        StageManager.getInstance().clearAll();
        ChatManager.getInstance().messages.clear();
        ExtraItemManager.getInstance().clear();
        ItemManager.getInstance().clear();
        ItemListManager.getInstance().clear();
        FriendGiftManager.getInstance().clearItems();
        MessageBox.getInstance().clearMessages();
        ActivityRewardData.getInstance().clearLists();
        InviteRewardList.getInstance().list.clear();
        LevelRewardList.getInstance().list.clear();
        LoginRewardList.getInstance().list.clear();
        RechargeRewardList.getInstance().clearLists();
        PointsRewardList.getInstance().list.clear();
        // Hero images are released only when a player existed, since they belong to that session.
        if (GameConfig.player != null) {
            HeroInfo.releaseImages();
            GameConfig.player = null;
        }
        GameConfig.clientVersion = 0;
        GameConfig.cmdId = 0;
        FishBuffer.createKeyFile();
        GameConfig.world = null;
        GameConfig.fontManager = null;
        GameConfig.imageManager = null;
        GameConfig.soundManager = null;
        GameConfig.mainMenu = null;
        GameConfig.subMenu = null;
        GameConfig.scene = null;
        TeachManager.getInstance().abort();
    }

    static void startUpdateDownload(GameLoader loader) {
        new UpdateDownloadThread(loader).start();
    }

    /**
     * The leaving screen gets onResume before its slot is cleared; uiManager then becomes the new
     * top, or null once the stack is empty. Popping an empty stack does nothing.
     */
    public static void popScreen() {
        if (screenCount > 0) {
            screenStack[screenCount - 1].onResume();
            screenStack[screenCount - 1] = null;
            --screenCount;
            if (screenCount == 0) {
                GameConfig.uiManager = null;
            } else {
                GameConfig.uiManager = screenStack[screenCount - 1];
            }
        }
    }

    /**
     * The confirm button is wired to CancelListener and the exit button to ConfirmListener; the
     * dialog cannot be dismissed otherwise.
     */
    static void showUpdateDialog(GameLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.display);
        builder.setTitle("版本升级");
        builder.setMessage("检测到最新版本，请及时更新！");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new CancelListener(loader));
        builder.setNegativeButton("退出", new ConfirmListener(loader));
        builder.create().show();
    }

    /**
     * Calls onResume on every screen from the bottom up before clearing its slot, then empties
     * uiManager and the count.
     */
    public static void clearScreens() {
        for (int index = 0; index < screenCount; ++index) {
            if (screenStack[index] != null) {
                screenStack[index].onResume();
                screenStack[index] = null;
            }
        }
        GameConfig.uiManager = null;
        screenCount = 0;
    }

    /**
     * The resource folder is created before FileLoadThread starts so the thread can write into it.
     */
    static void startResourceFetch(GameLoader loader) {
        File resourceDir = new File(GameConfig.resourceDir);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        new FileLoadThread(loader).start();
    }

    static void startLoadTask(GameLoader loader) {
        new NetworkCheckThread(loader).start();
    }

    /**
     * Warns about loading over a non-Wi-Fi connection; confirm goes to RetryClickListener and exit
     * to ConfirmClickListener.
     */
    static void showNetworkWarningDialog(GameLoader loader) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.display);
        builder.setTitle("提示！");
        builder.setMessage("检测到您的网络非wifi环境，加载过程中可能需要下载部分文件（消耗流量），建议您使用wifi环境运行本游戏！是否继续运行游戏？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new RetryClickListener(loader));
        builder.setNegativeButton("退出", new ConfirmClickListener(loader));
        builder.create().show();
    }

    /**
     * When K is set, only the loop flag drops, and run then calls dispose(true), which tears down
     * and exits. Otherwise the process exits at once.
     */
    public static void handleBack() {
        if (K) {
            running = false;
        } else {
            exitGame();
        }
    }

    /**
     * Always returns false after lowering the flag.
     */
    static boolean clearDownloadFailed(GameLoader loader) {
        loader.downloadFailed = false;
        return false;
    }

    /**
     * Only Wi-Fi counts here: a device on mobile data alone reports false, as does a missing
     * connectivity service.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GameConfig.display.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(1);
            if (wifiNetworkInfo == null) {
                return false;
            } else {
                return wifiNetworkInfo.isConnected();
            }
        }
    }

    /**
     * Leaves the start page and enters the game proper. It empties the stack, loads sounds, the
     * spinner, panel images and the tutorial timer, opens a session and pushes an AccountScreen
     * with quitting set.
     */
    private void restartGame() {
        clearScreens();
        SoundManager.getInstance().loadSounds();
        loadingIndicator = new AnimationPlayer(2030, 2031);
        PetBagPanel.getInstance().loadImages();
        TeachManager.getInstance().initTimer();
        GameConfig.session = GameConfig.display.createSession();
        AccountScreen screen = new AccountScreen();
        screen.quitting = true;
        pushScreen(screen);
        // Nulling loadingProgress last switches packet routing, rendering and touch handling over
        // to the screen stack.
        loadingProgress = null;
    }

    private synchronized void requestRenderFrame() {
        requestRender();
    }

    /**
     * Runs one tick of game logic on the loop thread. It services the key buffer and connection,
     * ticks the player or sends a heartbeat when there is none, then updates screens and tutorial
     * state. Last it turns the buffered touch into pointer callbacks on the top screen.
     */
    private synchronized void updateFrame() {
        FishBuffer.checkBuffer();
        if (GameConfig.connection != null) {
            GameConfig.connection.checkConnection();
        }
        if (GameConfig.player != null) {
            GameConfig.player.updateRegen();
            GameConfig.player.tick();
        } else if (GameConfig.connection != null) {
            GameConfig.connection.sendHeartbeat();
        }
        // canDraw is false after a render that fell back to the loading overlay, so logic and
        // input are skipped for that tick.
        if (canDraw) {
            if (loadingProgress != null) {
                loadingProgress.update();
            } else if (screenCount != 0) {
                if (!busy) {
                    ResourceDownloader.getInstance().startQueue();
                }
                // Every screen on the stack updates each tick, not just the top one.
                for (int index = screenCount - 1; index >= 0; --index) {
                    screenStack[index].update();
                }

                TeachManager teachManager = TeachManager.getInstance();
                teachManager.timer.step();
                teachManager.tickStep();
                // Java precedence makes this (!hasTitle && !isActive()) || !animateOut: input is
                // processed when the panel is idle or not animating out; otherwise the branch
                // below waits for the out-animation to end.
                if (!stateManager.hasTitle && !stateManager.isActive() || !stateManager.animateOut) {
                    // A pending play-time notice swallows whatever touch is buffered.
                    if (PlayTimeMonitor.getInstance().showPending()) {
                        resetTouchState();
                    } else {
                        int downX = downXs[0];
                        int downY = downYs[0];
                        int upX = upXs[0];
                        int upY = upYs[0];
                        // Any nonzero coordinate counts as a touch; a press recorded exactly at
                        // (0,0) with no release yet looks like no touch at all.
                        if (downX != 0 || downY != 0 || upX != 0 || upY != 0) {
                            BaseScreen screen = screenStack[screenCount - 1];
                            // While busy, buffered touches are thrown away rather than kept for
                            // later.
                            if (busy) {
                                resetTouchState();
                            } else if (stateManager.hasTitle) {
                                // With a titled panel open, a release after its opening animation
                                // closes it and consumes the gesture.
                                if (!stateManager.animateIn && upX != 0 && upY != 0) {
                                    stateManager.beginClose();
                                    resetTouchState();
                                }
                            } else if (teachManager.isBlocking(downX, downY)) {
                                // The tutorial takes the gesture when it blocks the press point;
                                // only the release is forwarded to it, and the press waits until
                                // then.
                                if (upX != 0 && upY != 0) {
                                    teachManager.handleClick(upX, upY);
                                    resetTouchState();
                                }
                            } else {
                                // A true canOperate result for a Y suppresses the matching
                                // callback: the press is skipped when the down Y matches, and the
                                // release when either Y matches.
                                boolean blockedDown = teachManager.canOperate(downY);
                                boolean blockedUp = false;
                                if (blockedDown || teachManager.canOperate(upY)) {
                                    blockedUp = true;
                                }
                                // While the panel is active and finished opening, the top screen
                                // gets one press and then the release.
                                if (stateManager.isActive()) {
                                    if (!stateManager.animateIn) {
                                        if (!dragHandled) {
                                            if (!blockedDown) {
                                                screen.onPointerPressed(downX, downY);
                                            }
                                            dragHandled = true;
                                        }
                                        if (upX != 0 && upY != 0) {
                                            if (!blockedUp) {
                                                screen.onPointerReleased(upX, upY);
                                            }
                                            resetTouchState();
                                        }
                                    }
                                } else {
                                    // Otherwise the press is delivered once through onPointerMove,
                                    // and the release through onPointerDrag with the average step
                                    // per MOVE event.
                                    if (!dragHandled) {
                                        if (!blockedDown) {
                                            screen.onPointerMove(downX, downY);
                                        }
                                        dragHandled = true;
                                    }
                                    if (upX != 0 && upY != 0) {
                                        // Example: down (100,200), up (160,230) after 3 moves
                                        // gives a step of (20,10); with no moves the step stays
                                        // (0,0), avoiding division by zero.
                                        int dragStepX = 0;
                                        int dragStepY = 0;
                                        if (moveSteps > 0) {
                                            dragStepX = (upX - downX) / moveSteps;
                                            dragStepY = (upY - downY) / moveSteps;
                                        }
                                        if (!blockedUp) {
                                            screen.onPointerDrag(upX, upY, dragStepX, dragStepY);
                                        }
                                        resetTouchState();
                                    }
                                    // Runs only while the finger is still down, because a release
                                    // just above resets both deltas. The tutorial being active
                                    // suppresses the callback but not the anchor update.
                                    if (deltaX != 0 || deltaY != 0) {
                                        if (!teachManager.active) {
                                            screen.onDragRegion(touchDownX, touchDownY, deltaX, deltaY);
                                        }
                                        // Moving the anchor makes the next delta relative: anchor
                                        // x 100 and a move to 130 sends 30, and the anchor becomes
                                        // 130.
                                        touchDownX += deltaX;
                                        touchDownY += deltaY;
                                        deltaX = 0;
                                        deltaY = 0;
                                    }
                                }
                            }
                        }
                    }
                } else if (stateManager.animSteps < 0) {
                    // animSteps below zero means the out-animation has ended. A titled panel then
                    // resets the top screen. For an active panel in state 1 the screen gets a
                    // focus flag that is true only when selectedIndex is 0; any other state gets
                    // onKeyPressed(selectedIndex).
                    BaseScreen stateScreen = screenStack[screenCount - 1];
                    stateManager.animateOut = false;
                    if (stateManager.hasTitle) {
                        stateScreen.reset();
                    } else if (stateManager.isActive()) {
                        if (stateManager.state == 1) {
                            boolean focused = true;
                            if (stateManager.selectedIndex != 0) {
                                focused = false;
                            }
                            stateScreen.onFocusChanged(focused);
                        } else {
                            stateScreen.onKeyPressed(stateManager.selectedIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the slots counted by touchCount and upCount are zeroed, which covers index 0, the only
     * slot written.
     */
    public final void resetTouchState() {
        for (int index = 0; index < touchCount; ++index) {
            downXs[index] = 0;
            downYs[index] = 0;
        }
        for (int index = 0; index < upCount; ++index) {
            upXs[index] = 0;
            upYs[index] = 0;
        }
        touchCount = 0;
        upCount = 0;
        moveSteps = 0;
        touchDownX = 0;
        touchDownY = 0;
        deltaX = 0;
        deltaY = 0;
        dragHandled = false;
    }

    /**
     * Packets are handled in order only while the downloader queue is empty, and processing stops
     * right after a packet starts a queue. Example: five queued, the second starts a download, so
     * two are removed and three wait.
     */
    private synchronized void flushPendingEvents() {
        if (!ResourceDownloader.getInstance().hasQueue() && !pendingEvents.isEmpty()) {
            List processed = new ArrayList();
            for (int index = 0; index < pendingEvents.size(); ++index) {
                ByteDump event = (ByteDump) pendingEvents.get(index);
                if (event != null) {
                    handlePacket(event);
                }
                // Null entries are recorded as processed too, so they are dropped without being
                // handled.
                processed.add(event);
                if (ResourceDownloader.getInstance().hasQueue()) {
                    break;
                }
            }
            for (ByteDump event : (List<ByteDump>) processed) {
                pendingEvents.remove(event);
            }
        }
    }

    static int getVersionCode() throws PackageManager.NameNotFoundException {
        return GameConfig.display.getPackageManager().getPackageInfo(GameConfig.display.getPackageName(), 0).versionCode;
    }

    private void startDownload() {
        new ResourceDownloadThread(this).start();
    }

    /**
     * Starts the game only once: J is held true during logger setup and K is set afterwards. A
     * later call while either is set just logs. It then creates the downloader loader, connection
     * and StartPage, starts the loop thread and posts code 13.
     */
    @Override
    public final void a() {
        disposed = false;
        if (!K && !J) {
            J = true;
            GameConfig.initLogger();
            K = true;
            J = false;
            TextRenderer.initFonts();
            ResourceDownloader.getInstance().startLoader();
            GameConfig.connection = new GameConnection();
            loadingProgress = new StartPage();
            running = true;
            new Thread(this).start();
            sendHandlerMessage(13);
        } else {
            GameUtils.debugLog("startCanvas isStartGame = " + K + ", isInitGame = " + J);
        }
    }

    /**
     * A code already waiting in the handler queue is dropped, so repeated posts collapse into one.
     * While the start page exists, codes 3/8, 4, 5, 7 and 13 move it to states 3, 1, 2, 5 and 0
     * with matching status text; any other code clears the text.
     */
    public final void sendHandlerMessage(int what) {
        if (!handler.hasMessages(what)) {
            GameUtils.debugLog("sendHandlerMessage code = " + what);
            if (loadingProgress != null) {
                switch (what) {
                    case 3:
                    case 8:
                        loadingProgress.state = 3;
                        loadingProgress.setStatusText("正在获取游戏资源");
                        break;
                    case 4:
                        loadingProgress.state = 1;
                        loadingProgress.setStatusText("正在进行版本检测");
                        break;
                    case 5:
                        loadingProgress.state = 2;
                        loadingProgress.setStatusText("正在下载更新");
                        break;
                    case 7:
                        loadingProgress.state = 5;
                        loadingProgress.setStatusText("正在连接服务器");
                        break;
                    case 13:
                        loadingProgress.state = 0;
                        loadingProgress.setStatusText("正在进行网络检查");
                        break;
                    default:
                        loadingProgress.setStatusText((String) null);
                        break;
                }
            }
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    /**
     * Synchronized with flushPendingEvents so network threads can queue while the loop drains.
     */
    public final synchronized void enqueueEvent(ByteDump byteDump) {
        pendingEvents.add(byteDump);
    }

    /**
     * Stores the text for the code 9 handler; a second error posted before the first is handled is
     * dropped by sendHandlerMessage, but its text replaces the stored one.
     */
    public final void showError(String message) {
        errorMessage = message;
        sendHandlerMessage(9);
    }

    /**
     * Decodes the flag bits: 256 sets password mode, 1 single line, 2 no suggestions, 4 a length
     * limit. Example: 257 sets password and single line with no limit; 0 clears every flag. It
     * then posts code 2 for the dialog.
     */
    public final void showInputDialog(String text, int maxLength, int flags) {
        boolean limited = true;
        if (flags == 0) {
            passwordMode = false;
            singleLineFlag = false;
            noSuggestionFlag = false;
            limited = false;
        } else {
            passwordMode = (flags & 256) != 0;
            singleLineFlag = (flags & 1) != 0;
            noSuggestionFlag = (flags & 2) != 0;
            if ((flags & 4) == 0) {
                limited = false;
            }
        }
        hasLimitFlag = limited;
        String initialText;
        if (text == null) {
            initialText = "";
        } else {
            initialText = text;
        }
        // A null text becomes empty so the dialog never prefills null.
        inputMaxLength = maxLength;
        inputText = initialText;
        sendHandlerMessage(2);
    }

    public final void openInput(String text, int maxLength, int flags) {
        showInputDialog(text, maxLength, flags);
    }

    public final void showTextInput(String text, int maxLength, int flags) {
        showInputDialog(text, maxLength, flags);
    }

    /**
     * Draws one frame and sets frameReady, which releases the loop thread waiting in run. Before
     * drawing, it loads pending textures in four passes under a 500 ms budget. An incomplete pass
     * shows the loading overlay instead of the scene.
     */
    @Override
    public final synchronized void a(javax.microedition.lcdui.h graphics) {
        if (K) {
            // During video only frameReady is set, so the loop keeps running without drawing over
            // the video view.
            if (videoPlaying) {
                frameReady = true;
            } else {
                if (needsResume) {
                    needsResume = false;
                    graphics.i();
                }
                graphics.l();
                // On stage 3 every pending texture is loaded; otherwise loading stops after 500 ms
                boolean loadAll = true;
                if (GameConfig.uiManager == null || GameConfig.uiManager.stage != 3) {
                    loadAll = false;
                }
                // Passes run in order: animation pairs, animations, image pairs, images. Once one
                // times out, the later passes are skipped for this frame.
                Collection animPairs = ResourceDownloader.getInstance().resourceStore.animPairs.values();
                boolean timedOut = false;
                if (!animPairs.isEmpty()) {
                    Iterator it = animPairs.iterator();
                    while (it.hasNext()) {
                        ((Animation) ((javax.microedition.lcdui.p) it.next()).a).loadTexture(Z);
                        // Example: if the frame began 520 ms ago, loading stops here and the
                        // overlay is drawn; at stage 3 every texture loads regardless of time.
                        if (!loadAll && System.currentTimeMillis() - lastFrameStartTime >= 500L) {
                            timedOut = true;
                            break;
                        }
                    }
                }
                Collection animCollection;
                if (!timedOut) {
                    animCollection = ResourceDownloader.getInstance().resourceStore.animations.values();
                    if (!animCollection.isEmpty()) {
                        Iterator it = animCollection.iterator();
                        while (it.hasNext()) {
                            ((Animation) it.next()).loadTexture(Z);
                            if (!loadAll && System.currentTimeMillis() - lastFrameStartTime >= 500L) {
                                timedOut = true;
                                break;
                            }
                        }
                    }
                }
                if (!timedOut) {
                    animCollection = ResourceDownloader.getInstance().imageStore.imagePairs.values();
                    if (!animCollection.isEmpty()) {
                        Iterator it = animCollection.iterator();
                        while (it.hasNext()) {
                            ((javax.microedition.lcdui.j) ((javax.microedition.lcdui.p) it.next()).a).a(Z);
                            if (!loadAll && System.currentTimeMillis() - lastFrameStartTime >= 500L) {
                                timedOut = true;
                                break;
                            }
                        }
                    }
                }
                if (!timedOut) {
                    animCollection = ResourceDownloader.getInstance().imageStore.images.values();
                    if (!animCollection.isEmpty()) {
                        Iterator it = animCollection.iterator();
                        while (it.hasNext()) {
                            ((javax.microedition.lcdui.j) it.next()).a(Z);
                            if (!loadAll && System.currentTimeMillis() - lastFrameStartTime >= 500L) {
                                timedOut = true;
                                break;
                            }
                        }
                    }
                }
                // The overlay path also clears buffered touches and lowers canDraw, so the next
                // updateFrame skips game logic until a full frame draws.
                if (timedOut || ResourceDownloader.getInstance().loading) {
                    if (ResourceDownloader.getInstance().getData(2030, 2031).textureLoaded) {
                        int loadingY = GameUtils.scaleSize(330);
                        loadingIndicator.drawAt(graphics, cc >> 1, loadingY + GameUtils.scaleSize(40));
                        loadingIndicator.step();
                    }
                    overlayShown = true;
                    resetTouchState();
                    canDraw = false;
                    frameReady = true;
                } else {
                    overlayShown = false;
                    if (loadingProgress == null) {
                        // A queued size applies only when both dimensions are nonzero, and is then
                        // consumed.
                        if (pendingWidth != 0 && pendingHeight != 0) {
                            graphics.a(pendingWidth, pendingHeight);
                            graphics.f();
                            pendingWidth = 0;
                            pendingHeight = 0;
                        }
                        graphics.a(TextRenderer.fontMedium);
                        graphics.c();
                        GameUtils.setClipAndSize(graphics, 0);
                        // Draw from the topmost active screen upwards
                        int startIdx = -1;
                        int visibleStart = screenCount - 1;
                        while (true) {
                            if (visibleStart < 0) {
                                break;
                            }
                            if (screenStack[visibleStart].active) {
                                startIdx = visibleStart;
                                break;
                            }
                            --visibleStart;
                        }
                        // Example: stack [A active, B inactive, C active] draws only C; [A active,
                        // B inactive] draws A then B.
                        if (startIdx >= 0) {
                            for (visibleStart = startIdx; visibleStart < screenCount; ++visibleStart) {
                                screenStack[visibleStart].render(graphics);
                            }
                        }
                        // An open dialog dims the whole scene with a translucent fill before the
                        // overlays below are drawn.
                        if (exitDialogShown) {
                            graphics.b(-1442840576);
                        }
                        // Overlays are drawn after the screens in a fixed order: panel state,
                        // tutorial, flash text, titled panel, busy band, pause text. Later ones
                        // cover earlier ones.
                        if (stateManager.isActive()) {
                            stateManager.drawState(graphics);
                        }
                        TeachManager teachManager = TeachManager.getInstance();
                        teachManager.render(graphics);
                        if (stateManager.textActive) {
                            stateManager.drawFlashText(graphics);
                        }
                        if (stateManager.hasTitle) {
                            stateManager.drawCurrentPanel(graphics);
                        }
                        if (busy && ResourceDownloader.getInstance().getData(2030, 2031).textureLoaded) {
                            int loadingY = GameUtils.scaleSize(330);
                            int loadingHeight = GameUtils.scaleSize(107);
                            graphics.a(1881885037, 0, loadingY, cc, loadingHeight);
                            loadingIndicator.drawAt(graphics, cc >> 1, GameUtils.scaleSize(40) + loadingY);
                            loadingIndicator.step();
                        }
                        if (paused) {
                            graphics.b(GameConfig.checksumKey);
                            graphics.a(TextRenderer.fontLarge);
                            graphics.a(16777215);
                            TextRenderer.getInstance();
                            String pauseText = "游戏暂停";
                            // Subtraction binds tighter than the shift, so this is (cc - width) /
                            // 2: with cc 480 and width 80 the text starts at 200.
                            int textX = cc - TextRenderer.measureWidth(graphics, pauseText) >> 1;
                            int textY = cd >> 1;
                            TextRenderer.drawText(graphics, pauseText, textX, textY);
                            graphics.a(TextRenderer.fontMedium);
                        }
                        graphics.a(-graphics.g(), -graphics.h());
                        graphics.f();
                    } else {
                        graphics.a(TextRenderer.fontMedium);
                        graphics.c();
                        loadingProgress.drawPage(graphics);
                    }
                    // Both normal paths end with the frame ready and logic enabled again.
                    frameReady = true;
                    canDraw = true;
                }
            }
        }
    }

    /**
     * Shows the intro video only when GameConfig.connected is still false. The flag is loaded from
     * the saved config and set by a completed playback. Otherwise restartGame runs immediately, as
     * it also does when neither the video nor resource 3199 exists or decoding fails.
     */
    public final void prepareVideo(boolean mode) {
        videoMode = mode;
        videoFinished = false;
        ResourceDownloader.getInstance();
        ResourceDownloader.loadConfig();

        if (GameConfig.connected) {
            GameUtils.debugLog("已经播放过视频了");
            restartGame();
        } else {
            File videoFile = new File(GameConfig.resourceDir + "video.3gp");
            if (!videoFile.exists()) {
                File encryptedFile = new File(GameConfig.resourceDir + GameUtils.resourceName(3199));
                if (!encryptedFile.exists()) {
                    restartGame();
                    GameUtils.debugLog("没有3199这个资源");
                    return;
                }

                try {
                    // The whole resource is read with one read call into a buffer sized to the
                    // file length.
                    byte[] encrypted = new byte[(int) encryptedFile.length()];
                    FileInputStream fis = new FileInputStream(encryptedFile);
                    fis.read(encrypted);
                    fis.close();

                    byte[] decrypted = Encrypter.once(encrypted);
                    FileOutputStream fos = new FileOutputStream(videoFile);
                    // The first two bytes of the decoded data are skipped before writing;
                    // downloadUpdateApk strips the same two bytes from its package.
                    fos.write(decrypted, 2, decrypted.length - 2);
                    fos.close();
                } catch (Exception ex) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(ex.toString());
                    }
                    restartGame();
                    GameUtils.debugLog("转换video文件错误");
                    return;
                }
            }

            // Code 15 is posted only after video.3gp exists on disk.
            sendHandlerMessage(15);
        }
    }

    /**
     * Adds a full-screen media view on top of the canvas with a hidden controller and sets
     * videoPlaying so rendering idles. If start throws, the video is treated as finished and the
     * game restarts at once.
     */
    public final void startVideoPlayback() {
        File videoFile = new File(GameConfig.resourceDir + "video.3gp");
        mediaView = View.inflate(GameConfig.display, R.layout.media, null);
        videoView = (VideoView) mediaView.findViewById(R.id.video);
        MediaController controller = new MediaController(GameConfig.display);
        controller.setVisibility(View.INVISIBLE);
        videoView.setVideoPath(videoFile.getAbsolutePath());
        videoView.setMediaController(controller);
        videoView.requestFocus();
        videoView.setZOrderOnTop(true);
        GameConfig.display.addContentView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mediaView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoPlaying = true;
        try {
            videoView.start();
        } catch (Exception ex) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(ex.toString());
            }
            GameUtils.debugLog(ex.toString());
            finishVideo(true);
        }
        // The completion listener is attached after start; completion ends playback through the
        // listener.
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
    }

    /**
     * Only a completed playback records GameConfig.connected and saves the config, so an
     * interrupted video plays again on the next launch.
     */
    final void finishVideo(boolean played) {
        if (played) {
            GameConfig.connected = true;
            ResourceDownloader.getInstance();
            ResourceDownloader.saveConfig();
        }
        mediaView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        restartGame();
        // needsResume makes the next render call graphics.i() once before drawing.
        needsResume = true;
        videoPlaying = false;
    }

    /**
     * Tears down once: stops the loop, releases the start page, session and connection, stops the
     * downloader, resets shared state and empties the stack. With releaseResources true it also
     * releases the buffer and exits the process.
     */
    public final void dispose(boolean releaseResources) {
        if (!disposed) {
            disposed = true;
            running = false;
            if (loadingProgress != null) {
                loadingProgress.releaseImages();
                loadingProgress = null;
            }
            if (GameConfig.session != null) {
                ScreenController session = GameConfig.session;
                session.release();
                GameConfig.session = null;
            }
            // A live connection is disconnected before its threads stop.
            if (GameConfig.connection != null) {
                if (GameConfig.connection.connected) {
                    GameConfig.connection.disconnect();
                }
                GameConfig.connection.stopThreads();
                GameConfig.connection = null;
            }
            ResourceDownloader.getInstance().stopLoader();
            resetGameState();
            clearScreens();
            screenCount = 0;
            if (releaseResources) {
                FishBuffer.releaseBuffer();
                exitGame();
            }
        }
    }

    /**
     * Sound pauses only after K is set; buffered touches are dropped. While paused, render shows
     * the pause text, and the next touch release resumes.
     */
    public final synchronized void pauseGame() {
        GameUtils.debugLog("game pause");
        if (!paused) {
            if (K) {
                SoundManager.getInstance().pauseForInterrupt();
            }
            resetTouchState();
            paused = true;
        }
    }

    /**
     * Resuming while the video plays abandons it without recording completion.
     */
    public final void resumeGame() {
        GameUtils.debugLog("game startCurrect");
        if (videoPlaying) {
            finishVideo(false);
        }
        paused = false;
        if (K) {
            SoundManager.getInstance().resumeAfterInterrupt();
        }
        resetTouchState();
    }

    public final synchronized void clearPendingEvents() {
        pendingEvents.clear();
    }

    /**
     * Ignored while the start page exists or a dialog is already open, so only one exit dialog can
     * be posted.
     */
    public final void requestExit() {
        if (!exitDialogShown && loadingProgress == null) {
            sendHandlerMessage(1);
        }
    }

    /**
     * Both storage paths must exist, otherwise code 9 is posted. With the officialRes.st marker
     * the version check runs. Without it, plain files in the resource folder are deleted. Then the
     * bundled archive is unpacked on UnzipThread if it is among W's root entries, otherwise
     * downloaded.
     */
    public final void checkStorageAndResources() {
        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath()).exists()) {
            errorMessage = "未找到内存卡，游戏初始化失败";
            sendHandlerMessage(9);
        } else if (!new File("/mnt/sdcard/").exists()) {
            errorMessage = "未找到内存卡，游戏初始化失败";
            sendHandlerMessage(9);
        } else if (new File(GameConfig.resourceDir + "officialRes.st").exists()) {
            if (loadingProgress != null) {
                loadingProgress.state = 1;
                loadingProgress.setStatusText("正在进行版本检测");
            }
            checkVersion();
        } else {
            // Only regular files are deleted; subfolders and their contents stay.
            File resourceDir = new File(GameConfig.resourceDir);
            if (resourceDir.exists() && resourceDir.isDirectory()) {
                String[] fileNames = resourceDir.list();
                if (fileNames != null) {
                    for (int index = 0; index < fileNames.length; index++) {
                        File oldFile = new File(GameConfig.resourceDir + fileNames[index]);
                        if (oldFile.isFile()) {
                            oldFile.delete();
                        }
                    }
                }
            }
            try {
                // A failure while listing falls through to downloading, the same as a missing
                // archive.
                String[] assetNames = W.list("");
                for (int index = 0; index < assetNames.length; index++) {
                    if (assetNames[index].equals(resourceZipName)) {
                        File targetDir = new File(GameConfig.resourceDir);
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        }
                        new UnzipThread(this).start();
                        return;
                    }
                }
                loadingProgress.state = 4;
                loadingProgress.setStatusText("正在下载资源");
                startDownload();
                return;
            } catch (Exception ex) {
                loadingProgress.state = 4;
                loadingProgress.setStatusText("正在下载资源");
                startDownload();
            }
        }
    }

    /**
     * With updateUrl set, any old update package is deleted before VersionCheckThread starts.
     * Otherwise the installed versionCode is stored in GameConfig.tick and code 7 is posted even
     * if reading it fails.
     */
    public final void checkVersion() {
        if (updateUrl != null && updateUrl.length() != 0) {
            GameUtils.debugLog("checkVersion");
            File apkFile = new File(Environment.getExternalStorageDirectory(), updateApkName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            new VersionCheckThread(this).start();
        } else {
            try {
                GameConfig.tick = getVersionCode();
            } catch (Exception ex) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info(errorMessage);
                    GameConfig.logger.info(ex.toString());
                }
            }
            sendHandlerMessage(7);
        }
    }

    /**
     * Returns null unless external storage reports the mounted state and the server answers 200 or
     * 206. The whole body is buffered in memory, decoded, stripped of its first two bytes and
     * written to the storage root. It is also marked for deletion when the VM exits.
     */
    public final File downloadUpdateApk() throws IOException {
        File apkFile = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            URL updateUrlObj = new URL(downloadBaseUrl + updateFileName);
            HttpURLConnection updateConnection = (HttpURLConnection) updateUrlObj.openConnection();
            int responseCode = updateConnection.getResponseCode();
            updateConnection.setConnectTimeout(20000);
            if (responseCode != 200 && responseCode != 206) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.log(Level.INFO, "下载更新应用失败，错误code = {0}", responseCode);
                }
            } else {
                long downloadLen = 0L;
                long totalLen = updateConnection.getContentLength();
                loadingProgress.setProgress(0, 100);
                InputStream is = updateConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                byte[] buffer = new byte[5120];

                while (true) {
                    int bytesRead = bis.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    dos.write(buffer, 0, bytesRead);
                    downloadLen += bytesRead;
                    // Percentage of the reported length: 2,500,000 of 5,000,000 bytes gives 50.
                    int progress = (int) (downloadLen * 100L / totalLen);
                    loadingProgress.setProgress(progress, 100);
                }

                byte[] data = baos.toByteArray();
                dos.close();
                bis.close();
                is.close();
                byte[] decrypted = Encrypter.once(data);
                byte[] apkData = new byte[decrypted.length - 2];
                System.arraycopy(decrypted, 2, apkData, 0, apkData.length);
                apkFile = new File(Environment.getExternalStorageDirectory(), updateApkName);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                apkFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(apkFile);
                DataOutputStream apkStream = new DataOutputStream(fos);
                apkStream.write(apkData, 0, apkData.length);
                apkStream.close();
                fos.close();
                apkFile.deleteOnExit();
            }
        }
        return apkFile;
    }

    /**
     * Single-pointer events are recorded for updateFrame, with coordinates divided by T and
     * rounded. Action 1 (up) fills the release slot, 0 (down) the press slot and anchor, and 2
     * (move) the delta. Two-pointer events are consumed but ignored; other pointer counts and
     * actions are not consumed.
     */
    @Override
    public final synchronized boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        int fingerCount = event.getPointerCount();
        if (fingerCount != 2) {
            if (fingerCount != 1) {
                consumed = false;
            } else {
                float touchX = event.getX();
                float touchY = event.getY();
                if (event.getAction() == 1) {
                    int tapX = (int) touchX;
                    int tapY = (int) touchY;
                    if (loadingProgress == null && !busy) {
                        // While paused, a release resumes the game instead of being recorded.
                        if (paused) {
                            resumeGame();
                        } else if (!overlayShown && !exitDialogShown) {
                            if (GameConfig.session != null) {
                                ScreenController session = GameConfig.session;
                            }
                            float scaleX = tapX / T;
                            float scaleY = tapY / T;
                            int scaledX = Math.round(scaleX);
                            int scaledY = Math.round(scaleY);
                            upXs[0] = scaledX;
                            upYs[0] = scaledY;
                            upCount = 1;
                        }
                    }
                } else if (event.getAction() == 0) {
                    int tapX = (int) touchX;
                    int tapY = (int) touchY;
                    // A press is recorded only when no start page, busy state, pause, overlay or
                    // dialog is in the way.
                    if (loadingProgress == null && !busy && !paused && !overlayShown && !exitDialogShown) {
                        if (GameConfig.session != null) {
                            ScreenController session = GameConfig.session;
                        }
                        float scaleX = tapX / T;
                        float scaleY = tapY / T;
                        int scaledX = Math.round(scaleX);
                        int scaledY = Math.round(scaleY);
                        touchDownX = scaledX;
                        touchDownY = scaledY;
                        downXs[0] = scaledX;
                        downYs[0] = scaledY;
                        touchCount = 1;
                    }
                } else if (event.getAction() == 2) {
                    int tapX = (int) touchX;
                    int tapY = (int) touchY;
                    // A MOVE needs a recorded press, because its delta is measured from the press
                    // anchor.
                    if (loadingProgress == null && !busy && !paused && !overlayShown && !exitDialogShown && touchCount != 0) {
                        float scaleX = tapX / T;
                        float scaleY = tapY / T;
                        int scaledX = Math.round(scaleX);
                        int scaledY = Math.round(scaleY);
                        deltaX = scaledX - touchDownX;
                        deltaY = scaledY - touchDownY;
                        ++moveSteps;
                    }
                } else {
                    consumed = false;
                }
            }
        }
        return consumed;
    }

    /**
     * Fetches the expected checksum, then downloads the archive, resuming from the bytes already
     * on disk. It hashes the finished file and returns it only when the checksums match. If the
     * checksum fetch does not return 200, the comparison fails and the archive is deleted.
     */
    public final File downloadResources() throws IOException, NoSuchAlgorithmException {
        String remoteMd5 = null;
        URL md5Url = new URL(serverBaseUrl + resourceMd5Name);
        HttpURLConnection md5Connection = (HttpURLConnection) md5Url.openConnection();
        if (md5Connection.getResponseCode() == 200) {
            InputStream md5InputStream = md5Connection.getInputStream();
            remoteMd5 = new String(GameUtils.readStream(md5InputStream), "UTF-8").toLowerCase();
            GameUtils.debugLog("远程MD5 = " + remoteMd5);
        }

        md5Connection.disconnect();
        File externalDir = new File(GameConfig.externalDir);
        if (!externalDir.exists()) {
            externalDir.mkdir();
        }
        File resourceFile = new File(GameConfig.externalDir, resourceZipName);
        if (!resourceFile.getParentFile().exists()) {
            resourceFile.getParentFile().mkdirs();
        }
        long downloadedBytes = 0L;
        // Bytes already on disk set the resume point: a 3,000,000-byte file produces a Range
        // header starting at 3000000.
        if (resourceFile.exists()) {
            downloadedBytes = resourceFile.length();
            GameUtils.debugLog("curfilelen = " + downloadedBytes);
        } else {
            try {
                resourceFile.createNewFile();
            } catch (Exception ex) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info("下载资源失败");
                    GameConfig.logger.info(ex.toString());
                }
                GameUtils.debugLog("没有sdcard");
                downloadFailed = true;
                return null;
            }
        }

        URL resourceUrl = new URL(downloadBaseUrl + resourceZipName);
        GameUtils.debugLog("url = " + resourceUrl);
        HttpURLConnection resourceConnection = (HttpURLConnection) resourceUrl.openConnection();
        // Resume a partial download
        if (downloadedBytes > 0L) {
            resourceConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
        }

        int resourceResponseCode = resourceConnection.getResponseCode();
        resourceConnection.setConnectTimeout(20000);
        GameUtils.debugLog("status=" + resourceResponseCode);

        // Any status other than 200 or 206 returns null and keeps the partial file for the next
        // attempt.
        if (resourceResponseCode != 200 && resourceResponseCode != 206) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info("下载资源失败，错误code = " + resourceResponseCode);
            }
            return null;
        } else {
            // The reported length covers only the remaining bytes, so what is on disk is added
            // back. Example: 3,000,000 held and 7,000,000 remaining gives 10,000,000. A first
            // chunk of 512,000 then shows 35.
            long fileLength = resourceConnection.getContentLength() + downloadedBytes;
            loadingProgress.setProgress(0, 100);
            InputStream resourceDownloadInputStream = resourceConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(resourceDownloadInputStream);
            byte[] downloadBuffer = new byte[512000];

            while (true) {
                int bytesRead = bufferedInputStream.read(downloadBuffer);
                if (bytesRead == -1) {
                    bufferedInputStream.close();
                    resourceDownloadInputStream.close();
                    resourceConnection.disconnect();

                    FileInputStream verifyStream = new FileInputStream(GameConfig.externalDir + resourceZipName);
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");

                    while (verifyStream.available() > 0) {
                        int len = verifyStream.read(downloadBuffer);
                        md5Digest.update(downloadBuffer, 0, len);
                    }

                    // The digest is written as two lowercase hex digits per byte to match the
                    // lowercased remote value.
                    byte[] digestBytes = md5Digest.digest();
                    StringBuilder localMd5Builder = new StringBuilder();
                    for (int i = 0; i < digestBytes.length; ++i) {
                        localMd5Builder.append(String.format("%02x", digestBytes[i]));
                    }
                    String localMd5 = localMd5Builder.toString().toLowerCase();
                    GameUtils.debugLog("本地MD5=" + localMd5);

                    // A mismatch deletes the archive, so the next attempt starts again from zero
                    // instead of resuming.
                    if (!localMd5.equals(remoteMd5)) {
                        resourceFile.delete();
                        if (GameConfig.logger != null) {
                            GameConfig.logger.info("md5校验失败");
                        }
                        resourceFile = null;
                    }

                    return resourceFile;
                }

                // Each chunk reopens the file in append mode, so an interrupted download leaves a
                // valid prefix to resume from.
                FileOutputStream fileOutputStream = new FileOutputStream(resourceFile, true);
                fileOutputStream.write(downloadBuffer, 0, bytesRead);
                fileOutputStream.close();
                downloadedBytes += bytesRead;
                int progress = (int) (downloadedBytes * 100L / fileLength);
                loadingProgress.setProgress(progress, 100);
            }
        }
    }

    /**
     * Runs until running drops, then calls dispose(true). An exception in one iteration is logged
     * and the loop carries on.
     */
    @Override
    public final void run() {
        while (running) {
            try {
                lastFrameStartTime = System.currentTimeMillis();
                frameReady = false;
                requestRenderFrame();
                // Polls every 10 ms until render sets frameReady; pausing ends the wait so the
                // loop does not stall while paused.
                while (!frameReady && !paused) {
                    Thread.sleep(10L);
                }
                updateFrame();
                flushPendingEvents();
                // Finished downloads are completed on this thread, after packets were drained for
                // the tick.
                if (ResourceDownloader.getInstance().finished) {
                    ResourceDownloader.getInstance().completeQueue();
                }
                // needsRestart is one-shot: it is cleared before the connection is notified.
                if (needsRestart) {
                    needsRestart = false;
                    if (GameConfig.connection != null) {
                        GameConfig.connection.onStateChanged();
                    }
                }
                // Example: a 30 ms iteration sleeps 20 ms; a 60 ms one sleeps only 5 ms.
                lastFrameDuration = System.currentTimeMillis() - lastFrameStartTime;
                if (lastFrameDuration < frameIntervalMs) {
                    Thread.sleep(frameIntervalMs - lastFrameDuration);
                } else {
                    Thread.sleep(5L);
                }
            } catch (Exception ex) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info(ex.toString());
                }
            }
        }
        // If dispose already ran, this call returns without doing anything, so the exit happens
        // only when dispose has not been called before.
        dispose(true);
    }
}
