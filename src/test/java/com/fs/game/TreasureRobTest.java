package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.EscapeScreen;
import com.fs.game.screen.TreasureScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Robbing a fragment (38): Kestrel beats Brisk for the Mirror Glass, played through to its result;
 * then the calamity boss waiting for her shows itself (the escape encounter).
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TreasureRobTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Opens the treasures, picks the Mirror Glass and robs its one owner; the result screen. */
    static Activity rob() throws Exception {
        Activity activity = TreasureTest.openTreasure();
        TreasureScreen screen = (TreasureScreen) GameConfig.uiManager;
        assertTrue(ArenaTest.tapUntil(activity, 135, 910,
                () -> screen.mode == 1 && !((java.util.List<?>) ArenaTest.field0(screen, "pets")).isEmpty()));
        assertTrue(ArenaTest.tapUntil(activity, 540, 540, () -> GameConfig.uiManager != screen));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        return activity;
    }

    @Test
    public void robIsPlayedToItsResultAndABossShowsItself() throws Exception {
        Activity activity = rob();
        BattleResultScreen result = (BattleResultScreen) GameConfig.uiManager;
        assertEquals(true, ArenaTest.field(result, "fromStory"));
        assertEquals("Brisk", ArenaTest.field(result, "partnerName"));

        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager instanceof EscapeScreen));
        NetEntry boss = (NetEntry) ArenaTest.field(GameConfig.uiManager, "player2");
        assertEquals("Thorn Hydra", boss.name);
        assertEquals(1, boss.posY);
        assertEquals(3, boss.posX);
    }
}
