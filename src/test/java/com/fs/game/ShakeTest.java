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
                // The query's reply clears busy before it sets the cost, the reward and the shakes.
                return ActivityTest.scene() instanceof ShakeScreen && !GameLoader.busy
                        && Integer.valueOf(10).equals(ActivityTest.field(ActivityTest.scene(), "spinCost"))
                        && Integer.valueOf(1050).equals(ActivityTest.field(ActivityTest.scene(), "spinReward"))
                        && GameConfig.player.bossKillCount == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));
        ShakeScreen shake = (ShakeScreen) ActivityTest.scene();

        StandIn.tap(activity, 360, 850);
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 13550 && GameConfig.player.bossKillCount == 2, 10));
        assertEquals(70, ActivityTest.crystals());
        assertEquals(1050, ActivityTest.field(shake, "pendingId"));

        StandIn.tap(activity, 360, 850);
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 14600 && GameConfig.player.bossKillCount == 1, 10));
        StandIn.tap(activity, 360, 850);
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 15650 && GameConfig.player.bossKillCount == 0, 10));
        StandIn.tap(activity, 360, 850);
        assertTrue(StandIn.runUntil(() -> "今天的摇钱次数已经用完，请明天再来。".equals(PetBagPanel.getInstance().text), 10));
        assertEquals(15650, ActivityTest.coins());
        assertEquals(50, ActivityTest.crystals());
    }
}
