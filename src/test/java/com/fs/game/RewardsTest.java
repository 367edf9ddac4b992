package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.reward.LevelRewardList;
import com.fs.game.reward.LoginRewardList;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.RewardScreen;
import com.fs.game.widget.ScrollArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RewardsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The login rewards arrive with the enter; the main menu's reward corner opens their tab, where
     * the day-3 reward is claimed; the level tab claims the level-10 reward, the gift tab a gift.
     */
    @Test
    public void claimLoginLevelAndGiftRewards() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        assertTrue(LoginRewardList.getInstance().hasUnclaimed);
        assertEquals(2, LoginRewardList.getInstance().list.size());
        int pets = ExtraItemManager.getInstance().byType.size();

        StandIn.tap(activity, 650, 640);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RewardScreen, 10));
        RewardScreen rewards = (RewardScreen) GameConfig.uiManager;
        assertEquals(1, rewards.tab);
        assertTrue(StandIn.runUntil(() -> listStill(rewards, null), 10));
        StandIn.tap(activity, 400, 612);
        assertTrue(StandIn.runUntil(() -> LoginRewardList.getInstance().list.size() == 1
                && !LoginRewardList.getInstance().hasUnclaimed, 10));
        assertEquals(100, GameConfig.player.statusB ^ HeroInfo.xorKey);
        assertTrue(StandIn.runUntil(() -> ExtraItemManager.getInstance().byType.size() == pets + 1, 5));
        assertFalse(LoginRewardList.getInstance().hasUnclaimed);
        dismissMessage(activity);

        Object loginList = ActivityTest.field(rewards, "menu");
        StandIn.tap(activity, 635, 440);
        assertTrue(StandIn.runUntil(() -> rewards.tab == 2 && listStill(rewards, loginList), 10));
        StandIn.tap(activity, 400, 640);
        // The money (93) comes a packet before the claim's result (92), which removes the reward.
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusB ^ HeroInfo.xorKey) == 130
                && ((com.fs.game.reward.LevelReward) LevelRewardList.getInstance().list.get(0)).level == 15, 10));
        dismissMessage(activity);

        StandIn.tap(activity, 292, 440);
        // The tab is set before the level tab's list is emptied: wait for the gifts themselves.
        assertTrue(StandIn.runUntil(() -> rewards.tab == 0 && FriendGiftManager.getInstance().items.size() == 2
                && firstGiftId() == 501 && listStill(rewards, null), 10));
        ItemData gift = (ItemData) FriendGiftManager.getInstance().items.get(0);
        StandIn.tap(activity, 560, 700);
        assertTrue(StandIn.runUntil(() -> !gift.locked, 10));
    }

    /** The id of the first item of the inbox list, or 0 while it is empty or being emptied. */
    private static int firstGiftId() {
        try {
            ItemData item = (ItemData) FriendGiftManager.getInstance().items.get(0);
            return item == null ? 0 : item.id;
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Whether the tab's list is built (another than old) and has slid in, and the game takes taps:
     * a tap on a list that slides is swallowed. Read on the frame loop's lock: the answer builds
     * the list and loads its images before it sets it sliding, on one frame.
     */
    private static boolean listStill(RewardScreen rewards, Object old) {
        synchronized (GameConfig.screen) {
            try {
                ScrollArea list = (ScrollArea) ActivityTest.field(rewards, "menu");
                return list != null && list != old && !list.isAnimating() && !GameLoader.busy;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the message panel that a claim shows away. */
    private static void dismissMessage(Activity activity) throws InterruptedException {
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 2);
    }
}
