/*
 * Checks the click sound against the sound switch on the settings screen that
 * SettingsTest.openSettings opens. The ShadowSoundPool of the game's SoundPool records which paths
 * were played. Each press is judged by clearing that record, tapping the switch, and asking
 * whether res1929.ogg was played. The press that turns sound off still clicks, the one that turns
 * it back on is silent, and the next press clicks again.
 */
package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A tap on a control plays the click sound (res1929), until the sound switch mutes it. */
    @Test
    public void tapsClickUntilTheSoundSwitchMutesThem() throws Exception {
        Activity activity = SettingsTest.openSettings();
        ShadowSoundPool pool = shadowOf(soundPool());
        String click = GameConfig.resourceDir + "res1929.ogg";
        StandIn.runUntil(() -> false, 1);
        // Clears the sounds played while opening the settings, so only this press counts.
        pool.clearPlayed();
        StandIn.tap(activity, 388, 579);     // sound off: the press still clicks
        assertTrue(StandIn.runUntil(() -> !SoundManager.soundOn, 3));
        assertTrue(pool.wasPathPlayed(click));
        StandIn.runUntil(() -> false, 1);
        pool.clearPlayed();
        StandIn.tap(activity, 388, 579);     // muted, this press is silent; it turns sound on again
        assertTrue(StandIn.runUntil(() -> SoundManager.soundOn, 3));
        assertFalse(pool.wasPathPlayed(click));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 388, 579);
        assertTrue(StandIn.runUntil(() -> pool.wasPathPlayed(click), 3));
    }

    /**
     * SoundManager's pool field holds an object whose own pool field is the Android SoundPool, so
     * two reflective reads reach it.
     */
    private static SoundPool soundPool() throws Exception {
        Field field = SoundManager.class.getDeclaredField("pool");
        field.setAccessible(true);
        Object player = field.get(SoundManager.getInstance());
        Field inner = player.getClass().getDeclaredField("pool");
        inner.setAccessible(true);
        return (SoundPool) inner.get(player);
    }
}
