package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.QuestPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelUpTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Rowan is 50 exp short of the next level: after the quest's first stage, a tap on the result
     * shows the level-up over it instead of leaving, and its button leaves for the quest's stages.
     */
    @Test
    public void levelUpShowsAfterTheBattle() throws Exception {
        DkPlatform.getInstance().setLoginUid("10009");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        QuestBattleTest.tapAndWait(activity, 360, 822);
        QuestBattleTest.tapQuest(activity, 3001);
        StandIn.tap(activity, 355, 574);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 60));
        assertEquals(15, GameConfig.player.level ^ HeroInfo.xorKey);
        StandIn.runUntil(() -> false, 3);
        StandIn.tap(activity, 360, 700);
        StandIn.runUntil(() -> false, 1);
        assertTrue(GameConfig.uiManager instanceof BattleResultScreen);
        // the level-up's button takes taps once its opening has played
        for (int i = 0; i < 5 && !(GameConfig.uiManager instanceof QuestPage); i++) {
            StandIn.runUntil(() -> false, 2);
            StandIn.tap(activity, 378, 1040);
            StandIn.runUntil(() -> GameConfig.uiManager instanceof QuestPage, 1);
        }
        assertTrue(GameConfig.uiManager instanceof QuestPage);
    }
}
