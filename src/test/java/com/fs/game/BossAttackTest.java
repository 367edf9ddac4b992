/*
 * Reuses BossChallengeTest.openBosses, taps the list's left attack until the screen changes, and
 * waits up to 90 seconds for the battle's result screen. It then taps back and reads the first
 * boss of rewardListA again.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.BossChallengeScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A calamity boss attacked from the list (the left attack): the boss battle, then the list with the boss hurt. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BossAttackTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void leftAttackFightsTheBoss() throws Exception {
        Activity activity = BossChallengeTest.openBosses();
        BossChallengeScreen screen = (BossChallengeScreen) GameConfig.uiManager;
        // tapUntil taps at most 3 times, so a list that is still settling gets more chances.
        assertTrue(ArenaTest.tapUntil(activity, 150, 908, () -> GameConfig.uiManager != screen));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        assertEquals(10, ArenaTest.field(GameConfig.uiManager, "screenMode"));

        // Requiring two entries makes sure the list is filled before get(0) reads it.
        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager instanceof BossChallengeScreen
                && ((List<?>) ArenaTest.field0(GameConfig.uiManager, "rewardListA")).size() == 2));
        NetEntry wyrm = ((List<NetEntry>) ArenaTest.field(GameConfig.uiManager, "rewardListA")).get(0);
        // openBosses shows this boss at 3000 hp before the fight, so any damage drops it below
        // that.
        assertTrue(wyrm.hp < 3000);
        assertEquals(3, wyrm.playerCount);
    }
}
