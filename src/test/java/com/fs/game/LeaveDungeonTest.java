package com.fs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;

import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.QuestPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaveDungeonTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** On a dungeon's stages the bottom bar first warns that leaving gives the dungeon up; yes leaves. */
    @Test
    public void leavingADungeonAsksFirst() throws Exception {
        DkPlatform.getInstance().setLoginUid("10010");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        QuestBattleTest.tapAndWait(activity, 360, 822);
        QuestBattleTest.tapQuest(activity, 3001);
        StandIn.tap(activity, 60, 1240);          // the main-menu tab
        // the prompt's buttons answer once it has opened and been drawn
        PetBagPanel prompt = PetBagPanel.getInstance();
        assertTrue(StandIn.runUntil(() -> prompt.state == 1 && !prompt.animateIn && prompt.promptHeight > 0, 10));
        assertTrue(GameConfig.uiManager instanceof QuestPage);
        assertTrue(prompt.message.contains("退出副本"));
        StandIn.tap(activity, 160, 780);          // yes
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof MainMenuScreen, 5));
    }
}
