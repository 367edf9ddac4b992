package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.reward.RechargeReward;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.RewardScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RechargeRewardTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The recharge rewards (171) arrive with the enter; on the rewards screen's third tab the
     * single recharge of 6 waits to be claimed (its inbox entry); its claim goes through the server,
     * gives its 60 crystals, and the reward stays claimed when the tab is opened again.
     */
    @Test
    public void aRechargeRewardIsClaimedOnce() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        RechargeReward reward = (RechargeReward) RechargeRewardList.getInstance().singleList.get(0);
        assertEquals(6, reward.amount);

        StandIn.tap(activity, 650, 640);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RewardScreen, 10));
        RewardScreen rewards = (RewardScreen) GameConfig.uiManager;
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 635, 440);
        assertTrue(StandIn.runUntil(() -> rewards.tab == 2 && reward.claimable && !GameLoader.busy, 10));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 400, 814);
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusB ^ HeroInfo.xorKey) == 140, 10));
        assertTrue(StandIn.runUntil(() -> !reward.claimable, 5));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 2);

        StandIn.tap(activity, 292, 440);
        assertTrue(StandIn.runUntil(() -> rewards.tab == 0 && !GameLoader.busy, 10));
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 635, 440);
        // The reward's inbox entry has left the server's list; the first-recharge gift stays.
        assertTrue(StandIn.runUntil(() -> rewards.tab == 2 && FriendGiftManager.getInstance().items.size() == 1, 10));
        StandIn.runUntil(() -> false, 1);
        assertFalse(reward.claimable);
        assertEquals(140, GameConfig.player.statusB ^ HeroInfo.xorKey);
    }
}
