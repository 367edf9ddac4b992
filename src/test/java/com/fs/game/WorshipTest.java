package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.WorshipScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Worship, once a day, from the hub's strip. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorshipTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Mira worshipped 2 days in a row of the 7, not yet today: the worship gives its reward and
     * the third day; a second worship the same day is refused with the server's text.
     */
    @Test
    public void worshipOnceADay() throws Exception {
        Activity activity = ActivityTest.openHub();
        assertEquals(2, GameConfig.player.mergeLevel);
        assertEquals(7, GameConfig.player.fuelLevel);
        assertFalse(GameConfig.player.isMaster);
        StandIn.tap(activity, 420, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ActivityTest.scene() instanceof WorshipScene;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));

        StandIn.tap(activity, 360, 805);
        // The text is shown before the money is read.
        assertTrue(StandIn.runUntil(
                () -> "参拜成功，已连续参拜3天，获得800金币和2晶魂".equals(PetBagPanel.getInstance().text)
                        && ActivityTest.coins() == 13300 && ActivityTest.crystals() == 82, 10));
        assertEquals(3, GameConfig.player.mergeLevel);
        assertTrue(GameConfig.player.isMaster);
        assertEquals(13300, ActivityTest.coins());
        assertEquals(82, ActivityTest.crystals());

        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 805);
        assertTrue(StandIn.runUntil(() -> "今天已经参拜过了，请明天再来".equals(PetBagPanel.getInstance().text), 5));
        assertEquals(3, GameConfig.player.mergeLevel);
        assertEquals(13300, ActivityTest.coins());
    }
}
