package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.BossChallengeScreen;
import com.fs.game.screen.EscapeScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The escape encounter: the boss that shows itself after the treasure battle is attacked (the
 * normal attack, 113 then 181), the boss battle is played to its result, which leads to the
 * calamity bosses with the boss hurt.
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EscapeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void normalAttackFightsTheBoss() throws Exception {
        Activity activity = TreasureRobTest.rob();
        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager instanceof EscapeScreen));
        EscapeScreen escape = (EscapeScreen) GameConfig.uiManager;
        // the level and life the screen draws: Thorn Hydra's
        NetEntry encounter = (NetEntry) ArenaTest.field(escape, "player2");
        assertEquals(15, encounter.typeId);
        assertEquals(2500, encounter.count);

        assertTrue(ArenaTest.tapUntil(activity, 166, 1104, () -> GameConfig.uiManager != escape));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        assertEquals(10, ArenaTest.field(GameConfig.uiManager, "screenMode"));
        // Kestrel's 20 soul points, less one for the rob and one for the normal attack
        assertEquals(18, GameConfig.player.spCurrent ^ HeroInfo.xorKey);

        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager instanceof BossChallengeScreen
                && ((List<?>) ArenaTest.field0(GameConfig.uiManager, "rewardListA")).size() == 3));
        List<NetEntry> bosses = (List<NetEntry>) ArenaTest.field(GameConfig.uiManager, "rewardListA");
        assertEquals(3, bosses.size());
        NetEntry hydra = bosses.get(2);
        assertEquals("Thorn Hydra", hydra.name);
        assertTrue(hydra.hp < hydra.maxHp);
        assertEquals(1, hydra.playerCount);
    }
}
