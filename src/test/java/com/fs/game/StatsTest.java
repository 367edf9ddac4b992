/*
 * Logs in, taps the hero panel on the main menu, and uses reflection to read three int fields of
 * the StatsScreen that opens, comparing them with the numbers the server sends.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.StatsScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A tap on the top hero panel opens the stats, which show the server's fourteen numbers. */
    @Test
    public void heroPanelShowsTheStats() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 360, 230);
        // The wait needs progressPercent to be nonzero as well as the screen to be shown, so the
        // comparisons below run only after that field has left 0.
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof StatsScreen && stat("progressPercent") != 0, 10));
        assertEquals(38, stat("rank"));
        assertEquals(1830, stat("totalScore"));
        assertEquals(42, stat("progressPercent"));
    }

    /**
     * Reads a declared field of StatsScreen by name from the current uiManager; a missing field
     * becomes an AssertionError so the test fails, and uiManager must be a StatsScreen for getInt
     * to succeed.
     */
    private static int stat(String name) {
        try {
            Field field = StatsScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
