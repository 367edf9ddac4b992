package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.StarterPetScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewPlayerTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Account 10002 has no hero: after the introduction it picks a starter pet (the one shown
     * first), confirms, and reaches the main menu with that pet as leader.
     */
    @Test
    public void newPlayerPicksAStarterPetAndReachesTheMainMenu() throws Exception {
        DkPlatform.getInstance().setLoginUid("10002");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof StarterPetScreen, 10);
        assertNotNull(activity);
        for (int i = 0; i < 4; i++) {
            StandIn.runUntil(() -> false, 2);
            StandIn.tap(activity, 360, 668);     // the introduction's dialog
        }
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 1136);        // the confirm button
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 162, 800);         // yes, in the confirm prompt
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof MainMenuScreen, 30));
        assertEquals("Tide Pup", GameConfig.player.target.name);
        assertEquals("newbie", GameConfig.player.name);
    }
}
