package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.StarterPetScreen;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.GameServer;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * A new player's tutorial starts after the starter pet: its text step goes on at any tap, and
     * the next step, which highlights the quest button, lets no tap elsewhere through; once the
     * guide has moved there, a tap on the button goes on and the step is reported (174).
     */
    @Test
    public void theTutorialStartsAfterTheStarterPet() throws Exception {
        DkPlatform.getInstance().setLoginUid("10002");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof StarterPetScreen, 10);
        assertNotNull(activity);
        for (int i = 0; i < 4; i++) {
            StandIn.runUntil(() -> false, 2);
            StandIn.tap(activity, 360, 668);
        }
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 1136);
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 162, 800);
        TeachManager teach = TeachManager.getInstance();
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof MainMenuScreen && teach.active
                && teach.currentType == 1, 30));
        StandIn.runUntil(() -> false, 3);
        StandIn.tap(activity, 360, 640);         // the first step's text: any tap goes on
        assertTrue(StandIn.runUntil(() -> teach.stepIndex == 1, 5));
        StandIn.runUntil(() -> false, 3);
        StandIn.tap(activity, 100, 700);         // off the highlighted quest button: blocked
        StandIn.runUntil(() -> false, 2);
        assertEquals(1, teach.stepIndex);
        assertTrue(GameConfig.uiManager instanceof MainMenuScreen);
        assertTrue(StandIn.runUntil(() -> !teach.getCurrentStep(1).moving, 5));
        StandIn.tap(activity, 326, 850);         // the quest button
        assertTrue(StandIn.runUntil(() -> teach.stepIndex == 2, 5));
        Field world = GameServer.class.getDeclaredField("world");
        world.setAccessible(true);
        String report = "teach." + GameConfig.player.playerId + ".report";
        assertTrue(StandIn.runUntil(() -> "1 3".equals(property(world, report)), 5));
    }

    private static String property(Field world, String key) {
        try {
            return ((Properties) world.get(StandIn.game)).getProperty(key);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
