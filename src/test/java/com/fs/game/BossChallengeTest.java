package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.reward.PointsReward;
import com.fs.game.reward.PointsRewardList;
import com.fs.game.screen.BossChallengeScreen;
import com.fs.game.screen.MainMenuScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Calamity bosses: the bosses Kestrel found, who fought one, and the points rewards. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BossChallengeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    static Activity openBosses() throws Exception {
        DkPlatform.getInstance().setLoginUid("10011");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        assertTrue(ArenaTest.tapUntil(activity, 450, 674,
                () -> GameConfig.uiManager instanceof BossChallengeScreen
                        && ((java.util.List<?>) ArenaTest.field0(GameConfig.uiManager, "rewardListA")).size() == 2));
        return activity;
    }

    @Test
    public void bossesFightersAndPointsRewards() throws Exception {
        Activity activity = openBosses();
        BossChallengeScreen screen = (BossChallengeScreen) GameConfig.uiManager;
        List<NetEntry> bosses = (List<NetEntry>) ArenaTest.field(screen, "rewardListA");
        assertEquals(2, bosses.size());
        assertEquals("Ash Wyrm", bosses.get(0).name);
        assertEquals(3000, bosses.get(0).hp);
        assertEquals("Kestrel", bosses.get(0).finder);
        assertEquals(340, ArenaTest.field(screen, "points"));

        // The boss's picture: who fought it.
        assertTrue(ArenaTest.tapUntil(activity, 120, 660, () -> (int) ArenaTest.field0(screen, "mode") == 1));
        List<PlayerCard> fighters = (List<PlayerCard>) ArenaTest.field(screen, "petEntries");
        assertEquals(2, fighters.size());
        assertEquals("Sable", fighters.get(0).playerName);
        assertEquals(1200, fighters.get(0).lastPower);

        // Back to the bosses, then the points rewards.
        assertTrue(ArenaTest.tapUntil(activity, 87, 213, () -> (int) ArenaTest.field0(screen, "mode") == 0));
        assertTrue(ArenaTest.tapUntil(activity, 618, 545, () -> (boolean) ArenaTest.field0(screen, "dialogOpen")));
        List<PointsReward> rewards = PointsRewardList.getInstance().list;
        assertEquals(3, rewards.size());
        assertEquals("积分达到500", rewards.get(1).title);
        assertEquals("Soul Draughtx2", rewards.get(1).descriptions[3]);
    }
}
