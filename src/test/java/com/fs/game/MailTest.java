package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.MailScreen;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    private static ItemData entry(int i) {
        return (ItemData) FriendGiftManager.getInstance().items.get(i);
    }

    private static boolean listed(int n) {
        return GameConfig.uiManager instanceof MailScreen && !GameLoader.busy
                && FriendGiftManager.getInstance().items.size() == n;
    }

    /** Closes the reply's message with a tap. */
    private static void dismiss(Activity activity) throws InterruptedException {
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 690);
        assertTrue(StandIn.runUntil(() -> !PetBagPanel.getInstance().hasTitle, 5));
    }

    /**
     * Main-menu cell 1 opens the inbox on its first tab; accepting a gift gives it (93) and the
     * entry leaves the list; the second tab's friend requests ask first: one accepted, one
     * refused, both leave it; the last two tabs list their own messages.
     */
    @Test
    public void tabsListTheirMessagesAndAnAnsweredMessageLeavesTheInbox() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 305, 1065);            // cell 1: mail
        assertTrue(StandIn.runUntil(() -> listed(2), 10));
        assertEquals("系统奖励：晶魂x20", entry(0).title);
        ItemData gift = entry(0);
        StandIn.tap(activity, 575, 630);             // the first row's button
        assertTrue(StandIn.runUntil(() -> !gift.locked, 10));
        assertEquals(100, GameConfig.player.statusB ^ HeroInfo.xorKey);   // 80 crystals and 20
        dismiss(activity);

        StandIn.tap(activity, 275, 458);             // tab 1
        assertTrue(StandIn.runUntil(() -> listed(2) && entry(0).kind == 2, 10));
        ItemData first = entry(0);
        StandIn.tap(activity, 575, 630);
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 162, 800);             // yes: befriend
        assertTrue(StandIn.runUntil(() -> !first.locked, 10));
        dismiss(activity);
        ItemData second = entry(1);
        StandIn.tap(activity, 575, 765);             // the second row's button
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 558, 800);             // no: refuse
        assertTrue(StandIn.runUntil(() -> !second.locked, 10));
        assertEquals("已拒绝", PetBagPanel.getInstance().text);
        dismiss(activity);

        StandIn.tap(activity, 110, 458);             // tab 0 again: the gift has left
        assertTrue(StandIn.runUntil(() -> listed(1), 10));
        assertEquals("每日礼包：仙灵石x5", entry(0).title);
        StandIn.tap(activity, 275, 458);             // tab 1: both requests have left
        // the tab is emptied before its request: wait for the reply's total
        assertTrue(StandIn.runUntil(() -> listed(0) && FriendGiftManager.getInstance().total == 0, 10));
        StandIn.tap(activity, 444, 458);             // tab 2
        assertTrue(StandIn.runUntil(() -> listed(1) && entry(0).id == 4, 10));
        StandIn.tap(activity, 613, 458);             // tab 3: a notice, with nothing to answer
        assertTrue(StandIn.runUntil(() -> listed(1) && entry(0).id == 5 && !entry(0).locked, 10));
    }
}
