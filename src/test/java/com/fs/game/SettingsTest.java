package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.FeedbackScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.tools.Encrypter;
import com.fs.game.tools.GameUtils;
import com.fs.game.tools.ResourceDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Main-menu cell 4 opens the settings; the music and sound switches turn off and are saved. */
    @Test
    public void switchesAreSavedAndReadBack() throws Exception {
        Activity activity = openSettings();
        assertTrue(SoundManager.musicOn && SoundManager.soundOn);
        StandIn.tap(activity, 388, 466);     // music
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 388, 579);     // sound
        assertTrue(StandIn.runUntil(() -> !SoundManager.musicOn && !SoundManager.soundOn, 10));
        // The game thread saves after it sets each flag. The file is read as loadConfig reads it
        // but without setting the flags, which a save still to come would write.
        assertTrue(StandIn.runUntil(() -> {
            byte[] data = GameUtils.loadInternalFile("config.dat");
            if (data == null || data.length < 4) {
                return false;
            }
            data = Encrypter.once(data);
            return data[2] == 0 && data[3] == 0;
        }, 10));
        SoundManager.musicOn = true;
        SoundManager.soundOn = true;
        ResourceDownloader.loadConfig();
        assertFalse(SoundManager.musicOn);
        assertFalse(SoundManager.soundOn);
    }

    static Activity openSettings() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 657, 1070);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof FeedbackScreen, 10));
        StandIn.runUntil(() -> false, 1);
        return activity;
    }
}
