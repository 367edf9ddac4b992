/*
 * Opens the shop, moves to the recharge screen, waits for the first-recharge gift to become
 * claimable, taps its claim button and checks the success text, that the gift is no longer
 * claimable and that its progress is 1.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.reward.RechargeReward;
import com.fs.game.reward.RechargeRewardList;
import com.fs.game.screen.RechargeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RechargeGiftTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The first-recharge gift waits to be claimed: its claim button asks the server, which gives it once. */
    @Test
    public void aWaitingRechargeGiftIsClaimedThroughTheServer() throws Exception {
        Activity activity = ShopSteps.openShop();
        StandIn.tap(activity, 632, 350);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RechargeScreen && !GameLoader.busy, 5));
        // Runs the game one more second after the request ends before the next tap.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 572, 447);
        RechargeReward gift = (RechargeReward) RechargeRewardList.getInstance().firstList.get(0);
        assertTrue(StandIn.runUntil(() -> !GameLoader.busy && gift.claimable, 5));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 590);
        assertTrue(StandIn.runUntil(() -> "首充奖励领取成功".equals(PetBagPanel.getInstance().text), 5));
        // The flag may clear a little after the text shows, so this waits without asserting and
        // the assertFalse below reports the failure.
        StandIn.runUntil(() -> !gift.claimable, 2);
        assertFalse(gift.claimable);
        assertEquals(1, gift.progress);
    }
}
