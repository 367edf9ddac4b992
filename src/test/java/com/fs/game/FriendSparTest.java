package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.FriendPanel;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendSparTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The spar button of a friend's detail plays the battle through to its result, then the panel is back
     * and the spar is counted. */
    @Test
    public void sparIsPlayedToItsResult() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 422, 1065);            // cell 2: friends
        FriendsTest.tapWhen(activity, () -> "Bo Kai Lina".equals(FriendsTest.listed()), 420, 840);   // Kai's row
        FriendPanel panel = (FriendPanel) GameConfig.uiManager;
        FriendsTest.tapWhen(activity, () -> (Integer) FriendsTest.field(FriendPanel.class, "state") == 2
                && !GameLoader.busy, 360, 1048);                                                     // spar
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        for (int i = 0; i < 10 && GameConfig.uiManager != panel; i++) {
            StandIn.runUntil(() -> false, 1.5);
            StandIn.tap(activity, 360, 700);
        }
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager == panel, 5));

        StandIn.tap(activity, 60, 1240);             // bottom bar: main menu, then the friends again
        FriendsTest.tapWhen(activity, () -> GameConfig.uiManager instanceof MainMenuScreen, 422, 1065);
        assertTrue(StandIn.runUntil(() -> "Bo Kai Lina".equals(FriendsTest.listed()), 10));
        assertEquals(1, FriendsTest.field(FriendPanel.class, "swapCount"));   // the server counted the spar
    }
}
