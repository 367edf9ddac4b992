package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.reward.InviteRewardList;
import com.fs.game.screen.InviteScreen;
import com.fs.game.screen.SceneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Invites, from the hub's strip: the invite rewards come at login (165). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InviteTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Mira invited 3 friends: the four tiers arrived at login; the lower band shows the last
     * tier's pet and a tap there opens its card; a tier's cell opens that tier's pet.
     */
    @Test
    public void inviteCodeAndRewardsByFriendsInvited() throws Exception {
        Activity activity = ActivityTest.openHub();
        assertEquals(4, InviteRewardList.getInstance().list.size());
        assertEquals(3, GameConfig.player.rageLevel);
        StandIn.tap(activity, 690, 265);
        StandIn.runUntil(() -> false, 0.5);
        StandIn.tap(activity, 690, 265);
        StandIn.runUntil(() -> false, 0.5);
        StandIn.tap(activity, 428, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ActivityTest.scene() instanceof InviteScreen
                        && ActivityTest.field(ActivityTest.scene(), "pendingReward") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        SceneHost host = (SceneHost) GameConfig.uiManager;

        StandIn.tap(activity, 360, 1000);
        // busy is set before the dialog is
        assertTrue(StandIn.runUntil(() -> host.busy && host.dialog != null && "Cinder Kit".equals(host.dialog.name), 10));
        StandIn.tap(activity, 360, 640);
        assertTrue(StandIn.runUntil(() -> !host.busy, 3));

        StandIn.runUntil(() -> false, 0.5);
        StandIn.tap(activity, 560, 620);
        assertTrue(StandIn.runUntil(() -> host.busy, 3));
        assertEquals("Tide Pup", host.dialog.name);
        StandIn.tap(activity, 360, 640);
        assertTrue(StandIn.runUntil(() -> !host.busy, 3));
        assertFalse(host.busy);
    }
}
