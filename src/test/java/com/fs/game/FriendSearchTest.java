/*
 * Searches the friend panel by a typed name and adds the found player, then reopens the friends
 * from the main menu. The reloaded list must now hold the added name among the three earlier
 * friends.
 */
package com.fs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.FriendPanel;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendSearchTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A name typed into the search box finds that player; adding the player puts them on the list. */
    @Test
    public void searchByNameAndAddPutsThePlayerOnTheList() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 422, 1065);            // cell 2: friends
        FriendsTest.tapWhen(activity, () -> "Bo Kai Lina".equals(FriendsTest.listed()), 360, 493);  // name box
        ChatTest.type("Tao");
        FriendsTest.tapWhen(activity, () -> true, 625, 503);                                         // search
        // The add button is only tapped once the search has finished and the panel shows the found
        // player (state 3).
        FriendsTest.tapWhen(activity, () -> !GameLoader.busy
                && (Integer) FriendsTest.field(FriendPanel.class, "state") == 3, 558, 695);          // add
        FriendsTest.message(activity, "添加好友成功");

        // Leaving and reopening the friends makes the panel read its list again, which is how the
        // addition is seen.
        StandIn.tap(activity, 60, 1240);             // bottom bar: main menu
        FriendsTest.tapWhen(activity, () -> GameConfig.uiManager instanceof MainMenuScreen, 422, 1065);
        // The added name appears between the second and third earlier friends, as the reloaded
        // list orders them.
        assertTrue(StandIn.runUntil(() -> "Bo Kai Tao Lina".equals(FriendsTest.listed()), 10));
    }
}
