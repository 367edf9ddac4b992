/*
 * Searches the friend panel for a name no player has, using the FriendsTest and ChatTest helpers.
 * The refusal message must appear while the panel stays in state 1 with the same three names
 * listed.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fs.game.screen.FriendPanel;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendSearchMissTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A name that no player has: the server's refusal is shown and the list stays. */
    @Test
    public void searchForAMissingNameShowsTheRefusal() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 422, 1065);            // cell 2: friends
        // Taps the name box only after the list shows its three friends, so the panel is in its
        // list state.
        FriendsTest.tapWhen(activity, () -> "Bo Kai Lina".equals(FriendsTest.listed()), 360, 493);  // name box
        ChatTest.type("Nemo");
        FriendsTest.tapWhen(activity, () -> true, 625, 503);                                         // search
        FriendsTest.message(activity, "没有找到该玩家");
        // State 1 is the list state, held before the search, so the refusal changes nothing.
        assertEquals(1, FriendsTest.field(FriendPanel.class, "state"));
        assertEquals("Bo Kai Lina", FriendsTest.listed());
    }
}
