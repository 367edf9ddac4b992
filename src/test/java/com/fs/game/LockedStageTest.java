/*
 * Logs in as account 10010, opens quest 3001 and taps its second stage, then checks that no
 * StoryScene opens, QuestPage stays, and PetBagPanel shows the locked-stage text.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;

import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.QuestPage;
import com.fs.game.screen.StoryScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockedStageTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The second stage of "Forest Path" is locked until the first is won: tapping it only says so. */
    @Test
    public void aLockedStageIsNotFought() throws Exception {
        DkPlatform.getInstance().setLoginUid("10010");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        // Reaches quest 3001's stages through QuestBattleTest's helpers, with the same taps as the
        // level-up test.
        QuestBattleTest.tapAndWait(activity, 360, 822);
        QuestBattleTest.tapQuest(activity, 3001);
        // The level-up test starts the first stage by tapping at y 574; this tap at y 770 targets
        // the second stage.
        StandIn.tap(activity, 355, 770);
        // assertFalse holds only if the full five seconds pass with no StoryScene, since the lock
        // shows as nothing opening.
        assertFalse(StandIn.runUntil(() -> GameConfig.uiManager instanceof StoryScene, 5));
        assertTrue(GameConfig.uiManager instanceof QuestPage);
        assertEquals("该关卡尚未开启", PetBagPanel.getInstance().text);
    }
}
