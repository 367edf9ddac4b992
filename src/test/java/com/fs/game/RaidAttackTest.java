package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.ChallengeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The boss raid attacked with the squad (151): the battle, its damage on the result, then the raid
 * with the new ranks and the player's cooldown counting down.
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RaidAttackTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void attackIsPlayedAndRanked() throws Exception {
        Activity activity = ChallengeTest.openRaid();
        ChallengeScreen screen = (ChallengeScreen) GameConfig.uiManager;
        assertTrue(ArenaTest.tapUntil(activity, 360, 300, () -> GameConfig.uiManager != screen));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        assertEquals(9, ArenaTest.field(GameConfig.uiManager, "screenMode"));
        int damage = (int) ArenaTest.field(GameConfig.uiManager, "itemA");
        assertTrue(damage > 0);

        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager == screen && !GameLoader.busy));
        assertTrue(StandIn.runUntil(() -> ((int[]) ArenaTest.field0(ArenaTest.field0(screen, "activity"), "rankDamages"))[2]
                == 800 + damage, 10));
        // The cooldown (raid.cooldown, longer than the battle) counts down on the raid's clock.
        GuildBoss raid = (GuildBoss) ArenaTest.field(screen, "activity");
        int left = raid.cooldownLeft;
        assertTrue(left > 0);
        assertTrue(StandIn.runUntil(() -> raid.cooldownLeft < left, 5));
    }
}
