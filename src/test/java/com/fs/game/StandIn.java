package com.fs.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fs.game.tools.ResourceDownloader;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}
