package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.StoryScene;
import com.fs.game.screen.TaskScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DungeonBattleTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Rowan opens the dungeons from the main menu, picks the cave and fights its first stage: the
     * battle plays on its own to the result screen, and the stage's exp lifts Rowan to level 15.
     */
    @Test
    public void dungeonStageEndsOnTheResultScreen() throws Exception {
        DkPlatform.getInstance().setLoginUid("10009");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        QuestBattleTest.tapAndWait(activity, 110, 940);
        assertTrue(GameConfig.uiManager instanceof TaskScreen);
        // the limited dungeon's 7200 s left, in the tenths of a second that its list counts
        List<?> limited = (List<?>) ArenaTest.field(GameConfig.uiManager, "specialTasks");
        assertTrue(StandIn.runUntil(() -> !limited.isEmpty(), 10));
        assertEquals(72000, ((MapData) limited.get(0)).bonus);
        QuestBattleTest.tapAndWait(activity, 360, 484);
        StandIn.tap(activity, 355, 574);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof StoryScene, 8));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 60));
        assertEquals(15, GameConfig.player.level ^ HeroInfo.xorKey);
        assertEquals(850 + 80 - 900, GameConfig.player.expCurrent ^ HeroInfo.xorKey);
    }
}
