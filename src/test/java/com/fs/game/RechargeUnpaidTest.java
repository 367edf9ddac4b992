/*
 * Drives the shop's recharge path: after ShopSteps.openShop, taps reach RechargeScreen and then
 * its tier list, and a tap on the first tier makes DkPlatform record a payment of that tier's
 * amount. The test then checks that the crystals stay at 80 and no message text is set. Each wait
 * is a StandIn.runUntil poll of the main looper, and the panel helper reads the screen's private
 * contentPanel by reflection.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.reward.RechargeReward;
import com.fs.game.screen.RechargeScreen;
import com.fs.game.widget.ScrollArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RechargeUnpaidTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * From the shop's recharge button to the VIP page, its buy button to the tier list, and a tier:
     * the platform is asked to pay the tier's amount, answers unpaid, and no crystal is credited.
     */
    @Test
    public void aTierGoesToThePlatformWhichAnswersUnpaid() throws Exception {
        Activity activity = ShopSteps.openShop();
        StandIn.tap(activity, 632, 350);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RechargeScreen && !GameLoader.busy, 5));
        // A condition that never holds turns runUntil into a plain one-second wait, so the screen
        // settles before the next tap.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 572, 447);
        RechargeScreen recharge = (RechargeScreen) GameConfig.uiManager;
        java.lang.reflect.Field panel = RechargeScreen.class.getDeclaredField("contentPanel");
        panel.setAccessible(true);
        // The tier list is shown once contentPanel has become an InfoList.
        assertTrue(StandIn.runUntil(() -> !GameLoader.busy && panel(recharge, panel) instanceof com.fs.game.widget.InfoList, 5));
        StandIn.runUntil(() -> false, 2);
        ScrollArea tiers = panel(recharge, panel);
        RechargeReward first = (RechargeReward) com.fs.game.reward.RechargeRewardList.getInstance().totalList.get(0);
        // The tap lands 40 canvas pixels below the top of the list.
        ShopSteps.tapCanvas(activity, tiers.x + 100, tiers.position + 40);
        assertTrue(StandIn.runUntil(() -> DkPlatform.getInstance().getPayMoney() == first.amount, 3));
        StandIn.runUntil(() -> false, 2);
        // statusB is held XORed with HeroInfo.xorKey, so XORing it again reads the crystals: still
        // 80.
        assertEquals(80, GameConfig.player.statusB ^ HeroInfo.xorKey);
        assertNull(PetBagPanel.getInstance().text);
    }

    private static ScrollArea panel(RechargeScreen screen, java.lang.reflect.Field panel) {
        try {
            return (ScrollArea) panel.get(screen);
        } catch (IllegalAccessException e) {
            // A failed reflective read becomes an AssertionError, so the lambdas that call panel
            // need no checked exception.
            throw new AssertionError(e);
        }
    }
}
