package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.FeedbackScreen;
import com.fs.game.screen.MainMenuScreen;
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
        assertTrue(StandIn.runUntil(() -> !SoundManager.musicOn && !SoundManager.soundOn, 3));
        StandIn.runUntil(() -> false, 1);    // the game thread saves after setting the flag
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
