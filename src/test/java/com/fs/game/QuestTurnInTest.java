package com.fs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestTurnInTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Sora's accepted quest "Snack Time": its story is read, its one stage is won, which finishes
     * the quest, and handing it in from the list adds its rewards to the stage's.
     */
    @Test
    public void aQuestIsPlayedThroughAndHandedIn() throws Exception {
        DkPlatform.getInstance().setLoginUid("10010");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        QuestBattleTest.tapAndWait(activity, 360, 822);
        QuestBattleTest.tapQuest(activity, 3002);
        for (int i = 0; i < 2; i++) {                     // its story
            StandIn.tap(activity, 360, 700);
            StandIn.runUntil(() -> false, 1.5);
        }
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 355, 574);                  // the stage
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 60));
        StandIn.runUntil(() -> false, 3);
        QuestBattleTest.tapAndWait(activity, 360, 700);   // leave the result
        StandIn.runUntil(() -> false, 2);
        QuestBattleTest.tapAndWait(activity, 360, 1102);  // back to the quests
        StandIn.runUntil(() -> false, 2);
        QuestBattleTest.tapQuest(activity, 3002);         // hand it in: all five kinds of gain
        // The reward panel applies the exp some frames after the reply.
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.expCurrent ^ HeroInfo.xorKey) == 340 + 40 + 50, 10));
    }
}
