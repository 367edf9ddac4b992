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
import com.fs.game.widget.ScrollArea;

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

    /** The rewards screen's list: null from a tab's switch until the answer for the tab builds it. */
    private static ScrollArea menu(RewardScreen rewards) {
        try {
            return (ScrollArea) QuestBattleTest.field(rewards, "menu");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the screen shows the tab with the answer for it in: no request out and the list
     * built. A switch sets the tab, drops the list and sends the request on one frame, so this is
     * read on the frame loop's lock.
     */
    private static boolean showing(RewardScreen rewards, int tab) {
        synchronized (GameConfig.screen) {
            return rewards.tab == tab && !GameLoader.busy && menu(rewards) != null;
        }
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
        assertTrue(StandIn.runUntil(() -> showing(rewards, rewards.tab), 10));
        StandIn.tap(activity, 635, 440);
        // the claim button takes taps once the rows have slid in
        assertTrue(StandIn.runUntil(() -> showing(rewards, 2) && reward.claimable && !menu(rewards).isAnimating(), 10));
        StandIn.tap(activity, 400, 814);
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusB ^ HeroInfo.xorKey) == 140, 10));
        assertTrue(StandIn.runUntil(() -> !reward.claimable, 5));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 2);

        StandIn.tap(activity, 292, 440);
        assertTrue(StandIn.runUntil(() -> showing(rewards, 0), 10));
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 635, 440);
        // The reward's inbox entry has left the server's list; the first-recharge gift stays.
        assertTrue(StandIn.runUntil(() -> showing(rewards, 2) && FriendGiftManager.getInstance().items.size() == 1, 10));
        StandIn.runUntil(() -> false, 1);
        assertFalse(reward.claimable);
        assertEquals(140, GameConfig.player.statusB ^ HeroInfo.xorKey);
    }
}
