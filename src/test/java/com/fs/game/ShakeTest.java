package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ShakeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The money tree, from the hub's strip. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShakeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Mira (level 11, 80 crystals) has 3 shakes: each costs 10 crystals and gives 1050 coins;
     * a fourth is refused and leaves the money as it is.
     */
    @Test
    public void shakesCostCrystalsAndGiveCoins() throws Exception {
        Activity activity = ActivityTest.openHub();
        StandIn.tap(activity, 560, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ActivityTest.scene() instanceof ShakeScreen && !GameLoader.busy;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        ShakeScreen shake = (ShakeScreen) ActivityTest.scene();
        assertEquals(10, ActivityTest.field(shake, "spinCost"));
        assertEquals(1050, ActivityTest.field(shake, "spinReward"));
        assertEquals(3, GameConfig.player.bossKillCount);

        StandIn.tap(activity, 360, 850);
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 13550, 5));
        assertEquals(70, ActivityTest.crystals());
        assertEquals(2, GameConfig.player.bossKillCount);
        assertEquals(1050, ActivityTest.field(shake, "pendingId"));

        for (int i = 0; i < 2; i++) {
            StandIn.runUntil(() -> false, 1);
            StandIn.tap(activity, 360, 850);
        }
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 15650, 5));
        assertEquals(0, GameConfig.player.bossKillCount);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 850);
        StandIn.runUntil(() -> false, 2);
        assertEquals(15650, ActivityTest.coins());
        assertEquals(50, ActivityTest.crystals());
    }
}
