package com.fs.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fs.game.tools.ResourceDownloader;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.FileServer;
import standin.GameServer;

/**
 * Starts the stand-in game and file servers once per JVM, points the client's URLs at them, and
 * runs the program in real time.
 */
final class StandIn {
    static GameServer game;
    static FileServer files;

    private StandIn() {
    }

    /** Starts the servers, sets the URLs, and clears the device's resource folder. */
    static synchronized void start() throws IOException {
        if (game == null) {
            game = GameServer.start(new File("stubs/standin"));
            files = FileServer.start(0, new File("src/main/assets/res.zip"), game);
        }
        GameLoader.serverBaseUrl = files.url();
        GameLoader.downloadBaseUrl = files.url();
        ResourceDownloader.baseUrl = files.url();
        GameLoader.updateUrl = "version";
        delete(new File(GameConfig.resourceDir));
        new File(GameConfig.externalDir).mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper in real time until the condition holds; false after the given seconds. */
    static boolean runUntil(BooleanSupplier condition, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Starts the servers and the program, with the device on Wi-Fi. */
    static Activity launchOnWifi() throws IOException {
        start();
        // The network is set before the activity starts: its canvas then starts the network check.
        org.robolectric.android.controller.ActivityController<com.cyraria.MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.cyraria.MainActivity.class).create();
        Activity activity = controller.get();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        return activity;
    }

    /**
     * Starts the program on Wi-Fi and waits for the login screen; then taps it to log in and taps
     * the first server of the list, up to attempts times, until the condition holds; the activity
     * then, or null.
     */
    static Activity logIn(BooleanSupplier entered, int attempts) throws Exception {
        Activity activity = launchOnWifi();
        // The network check can run before the device is put on Wi-Fi: its dialog's OK goes on.
        for (int i = 0; i < 24 && !runUntil(() -> GameConfig.uiManager instanceof com.fs.game.screen.AccountScreen, 5); i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                tap(activity, 600, 790);
            }
        }
        if (!(GameConfig.uiManager instanceof com.fs.game.screen.AccountScreen)) {
            return null;
        }
        for (int i = 0; i < attempts; i++) {
            tap(activity, 360, 600);
            runUntil(() -> false, 1.5);
            tap(activity, 360, 340);
            if (runUntil(entered, 3)) {
                return activity;
            }
        }
        return null;
    }

    /** A tap on the screen: on the dialog that is showing, or else on the activity. */
    static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** One touch event (a press or a release) on the screen, as tap sends them. */
    static void touch(Activity activity, int action, float x, float y) {
        View view = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            x -= (view.getWidth() - top.getWidth()) / 2f;
            y -= (view.getHeight() - top.getHeight()) / 2f;
            view = top;
        }
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

}
