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
public class TutorialResumeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Account 10016 left the new player's tutorial (88: type 1) with its first quest done: the main
     * menu resumes it at the step that guides to the quest button, and a tap there goes on.
     */
    @Test
    public void anUnfinishedTutorialResumesOverTheMainMenu() throws Exception {
        DkPlatform.getInstance().setLoginUid("10016");
        // TeachManager reads the screen's size when it is made, so only once the program runs.
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen
                && TeachManager.getInstance().active, 10);
        assertNotNull(activity);
        TeachManager teach = TeachManager.getInstance();
        // active is set before the type, and the step is jumped to after.
        assertTrue(StandIn.runUntil(() -> teach.currentType == 1 && teach.stepIndex == 23, 10));
        assertTrue(StandIn.runUntil(() -> !teach.getCurrentStep(1).moving, 5));
        StandIn.tap(activity, 326, 850);         // the quest button
        assertTrue(StandIn.runUntil(() -> teach.stepIndex == 24 && GameConfig.uiManager instanceof QuestPage, 5));
    }
}
