/*
 * Singleton for looping background music through MediaPlayer and short effects through a sound
 * pool. The ready flag gates nearly every entry point, so loadSounds must run before music or
 * sounds play. Audio resources are run through Encrypter into ".ogg" copies on first use, and
 * later calls reuse those copies. The pool is an OpenSLSoundPool when the device model contains
 * "I91" at API 9 or above, and a SoundPoolPlayer otherwise.
 */
package com.fs.game;

import android.media.MediaPlayer;
import android.os.Build;

import com.fs.fishflygame.soundpool.OpenSLSoundPool;
import com.fs.fishflygame.soundpool.SoundPoolBase;
import com.fs.fishflygame.soundpool.SoundPoolPlayer;
import com.fs.game.tools.Encrypter;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SoundManager {
    private static SoundManager instance;

    /**
     * Global switches; a change made through setSoundEnabled or toggleMusic is persisted with
     * ResourceDownloader.saveConfig.
     */
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static boolean useOpenSL = false;

    private MediaPlayer player;
    private int currentId;
    private SoundPoolBase pool;
    /**
     * Index i holds the pool id for resource 1921 + 2i, or null when that load never completed.
     */
    private Integer[] soundIds = new Integer[30];
    public boolean ready;
    private int volume;
    private boolean playing;
    /**
     * Per-sound time of the last play, used for the 500 ms repeat gap; lastPlayTime and playCount
     * cap plays at 5 per 1000 ms window.
     */
    private long[] lastPlayTimes = new long[30];
    private long lastPlayTime;
    private int playCount;
    private final int maxStreams = 5;
    private float volumeLevel;

    private SoundManager() {
        this.volume = 50;
        this.volumeLevel = 1.0F;

        String model = Build.MODEL;
        GameUtils.debugLog("model = " + model);

        // indexOf must be above 0, so a model name that starts with I91 does not count.
        boolean isI91 = model.indexOf("I91") > 0;
        if (isI91 && Build.VERSION.SDK_INT >= 9) {
            useOpenSL = true;
            GameUtils.debugLog("isUseSamsungPool is true");
        }
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Reads the whole file, runs it through Encrypter.once and writes everything after the first
     * two bytes to path + newExt. Errors, including a missing source, are only logged, so the
     * caller's later open of the output fails inside its own catch.
     */
    private static void encryptFile(String path, String newExt) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                throw new RuntimeException("载入音乐过程中打开资源文件失败:" + path);
            }

            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(data);
            in.close();

            byte[] encrypted = Encrypter.once(data);
            // the first two bytes of the processed data are skipped
            int len = encrypted.length;
            int offset = 2;
            byte[] toWrite = encrypted;

            File outFile = new File(path + newExt);
            FileOutputStream out = new FileOutputStream(outFile);
            out.write(toWrite, offset, len - offset);
            out.close();
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }

    /**
     * Config is saved only when the value actually changes.
     */
    public static void setSoundEnabled(boolean enabled) {
        boolean old = soundOn;
        soundOn = enabled;
        if (enabled != old) {
            ResourceDownloader.getInstance();
            ResourceDownloader.saveConfig();
        }
    }

    /**
     * A player holding a different track is stopped and released first; the same id with a live
     * player just restarts.
     */
    private void playMusic(int musicId) {
        if (!ready) return;
        try {
            if (player != null && currentId != musicId) {
                pauseMusic();
                if (player != null) {
                    player.release();
                }
                player = null;
            }

            if (player == null) {
                // The ".ogg" copy is made once; later calls open it directly.
                String resBase = GameConfig.resourceDir + GameUtils.resourceName(musicId);
                File encFile = new File(resBase + ".ogg");
                if (!encFile.exists()) {
                    encryptFile(resBase, ".ogg");
                }

                player = new MediaPlayer();
                FileInputStream fin = new FileInputStream(resBase + ".ogg");
                try {
                    player.setDataSource(fin.getFD());
                } finally {
                    fin.close();
                }
                player.prepare();
                player.setLooping(true);
                // With the default volume of 50 this gives 0.5 on both channels.
                float vol = volume * 1 / 100.0F;
                player.setVolume(vol, vol);
                currentId = musicId;
            }
            GameUtils.debugLog("声音初始化");
            startMusic();
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }

    /**
     * Despite the name, this plays a sound: resource 1925 gives (1925 - 1921) >> 1 = 2, so sound
     * index 2 plays.
     */
    public final void setVolumeLevel(int level) {
        // sound resources start at 1921 and take every second id
        int index = (level - 1921) >> 1;
        playSound(index);
    }

    public final void setMusicEnabled(boolean enabled) {
        // 1901 is the music id used for this switch.
        toggleMusic(enabled, 1901);
    }

    /**
     * Does nothing before loadSounds has set ready. Otherwise it saves on change, then plays or
     * pauses the given track.
     */
    public final void toggleMusic(boolean enabled, int musicId) {
        if (!ready) return;
        boolean old = musicOn;
        musicOn = enabled;
        if (enabled != old) {
            ResourceDownloader.getInstance();
            ResourceDownloader.saveConfig();
        }
        if (musicOn) {
            playMusic(musicId);
        } else {
            pauseMusic();
        }
    }

    /**
     * When pauseMusic has released the player, this rebuilds it through playMusic with currentId,
     * which calls back here. The playing flag stops a second start.
     */
    public final void startMusic() {
        if (GameConfig.screen.paused || !ready || !musicOn) return;
        try {
            if (!playing) {
                if (player == null) {
                    playMusic(currentId);
                } else {
                    playing = true;
                    GameUtils.debugLog("声音开始播放");
                    player.start();
                }
            }
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }

    /**
     * Rejects paused screens, out-of-range indexes and unloaded sounds, then enforces a 500 ms gap
     * per sound. It also allows at most 5 plays per window: with playCount at 5 and under 1000 ms
     * since lastPlayTime the call is dropped, and past 1000 ms the count resets and a new window
     * starts.
     */
    public final void playSound(int soundIndex) {
        if (GameConfig.screen.paused || !ready || !soundOn) return;
        if (soundIndex < 0 || soundIndex >= lastPlayTimes.length) return;
        if (soundIds[soundIndex] == null) return;
        // GameLoader.lastFrameStartTime serves as the clock, so the limits follow frame time.
        long elapsed = GameLoader.lastFrameStartTime - lastPlayTimes[soundIndex];
        if (elapsed < 500) return;
        if (GameLoader.lastFrameStartTime - lastPlayTime >= 1000L || playCount < 5) {
            if (playCount >= 5) {
                playCount = 0;
            }
            if (playCount == 0) {
                lastPlayTime = GameLoader.lastFrameStartTime;
            }
            lastPlayTimes[soundIndex] = GameLoader.lastFrameStartTime;
            ++playCount;
            pool.play(soundIds[soundIndex].intValue(), volumeLevel, volumeLevel);
        }
    }

    /**
     * Stopping also releases the player, so the next start must build a new one from the file.
     */
    public final void pauseMusic() {
        if (!ready) return;
        if (playing) {
            try {
                playing = false;
                GameUtils.debugLog("声音暂停");
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                if (GameConfig.logger != null) {
                    GameConfig.logger.info(e.toString());
                }
            }
        }
    }

    public final void pauseForInterrupt() {
        if (ready && musicOn) {
            pauseMusic();
            GameUtils.debugLog("声音中断");
        }
    }

    public final void resumeAfterInterrupt() {
        if (ready && musicOn) {
            startMusic();
            GameUtils.debugLog("声音恢复");
        }
    }

    /**
     * Each of the 30 sounds is decoded if needed and loaded into the pool, with a 50 ms pause
     * between loads. ready is set even when an exception ends the loop early; the remaining ids
     * stay null and playSound skips them.
     */
    public final void loadSounds() {
        try {
            if (useOpenSL) {
                this.pool = new OpenSLSoundPool();
            } else {
                this.pool = new SoundPoolPlayer();
            }
            for (int i = 0; i < 30; i++) {
                int resId = 1921 + i * 2;
                String baseName = GameConfig.resourceDir + GameUtils.resourceName(resId);
                File encFile = new File(baseName + ".ogg");
                if (!encFile.exists()) {
                    encryptFile(baseName, ".ogg");
                }
                this.soundIds[i] = pool.loadSound(baseName + ".ogg");
                Thread.sleep(50);
            }
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
        ready = true;
    }

    public final void playClickSound() {
        playSound(4);
    }

    /**
     * Stops every loaded id in the pool; the ids and the pool itself stay in place.
     */
    public final void releaseSounds() {
        if (ready) {
            int len = soundIds.length;
            for (int i = 0; i < len; i++) {
                if (soundIds[i] != null) {
                    pool.stop(soundIds[i].intValue());
                }
            }
        }
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void notifyPress() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void playClick() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void repaint() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void requestRepaint() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void notifyPressed() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void play() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void consume() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void refresh() {
        playClickSound();
    }

    /** Press feedback at a touched control: same as playClickSound. */
    public final void redraw() {
        playClickSound();
    }
}
