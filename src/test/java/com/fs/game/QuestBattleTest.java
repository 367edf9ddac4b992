package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.QuestPage;
import com.fs.game.screen.StoryScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestBattleTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Taps and then waits until the game has its answer (the screen is no longer busy). */
    static void tapAndWait(Activity activity, float x, float y) throws InterruptedException {
        StandIn.tap(activity, x, y);
        StandIn.runUntil(() -> false, 1);
        StandIn.runUntil(() -> !GameLoader.busy, 5);
    }

    /**
     * Mira's quest "Forest Path" is under way: its row opens the quest's dungeon, the first stage
     * is fought, the battle plays back and ends on the result screen with the stage's exp.
     */
    @Test
    public void questBattleEndsOnTheResultScreen() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        tapAndWait(activity, 360, 822);
        assertTrue(GameConfig.uiManager instanceof QuestPage);
        tapAndWait(activity, 545, 990);
        StandIn.tap(activity, 355, 570);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof StoryScene, 8));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 60));
        assertEquals(340 + 60, GameConfig.player.expCurrent ^ HeroInfo.xorKey);
    }
}
