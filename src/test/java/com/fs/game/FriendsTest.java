package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ChatScreen;
import com.fs.game.screen.FriendPanel;
import com.fs.game.screen.MainMenuScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    static Object field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The friends list in its order, when the panel shows it (state 1) with nothing pending. */
    static String listed() {
        if (!(GameConfig.uiManager instanceof FriendPanel) || GameLoader.busy
                || (Integer) field(FriendPanel.class, "state") != 1) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (Object friend : (List<?>) field(FriendPanel.class, "friends")) {
            names.append(((PlayerCard) friend).playerName).append(' ');
        }
        return names.toString().trim();
    }

    /** Waits for the reply's message, checks it and closes it with a tap. */
    static void message(Activity activity, String text) throws InterruptedException {
        // hasTitle is set before the text
        StandIn.runUntil(() -> PetBagPanel.getInstance().hasTitle && text.equals(PetBagPanel.getInstance().text), 10);
        assertTrue(PetBagPanel.getInstance().hasTitle);
        assertEquals(text, PetBagPanel.getInstance().text);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 690);
        assertTrue(StandIn.runUntil(() -> !PetBagPanel.getInstance().hasTitle, 5));
    }

    static void tapWhen(Activity activity, BooleanSupplier ready, float x, float y) throws InterruptedException {
        assertTrue(StandIn.runUntil(ready, 10));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, x, y);
    }

    /**
     * Main-menu cell 2 lists the friends, online ones first, after the private line that waited
     * (kept in chat7401.dat); the row buttons send a gift and receive one; a friend's detail opens
     * the private chat with that line, where a typed line comes back; removing the friend after the
     * confirm takes the friend off the list.
     */
    @Test
    public void friendsListGiftsPrivateChatAndRemove() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 422, 1065);            // cell 2: friends
        assertTrue(StandIn.runUntil(() -> "Bo Kai Lina".equals(listed()), 10));
        File letters = new File(GameConfig.resourceDir + "chat7401.dat");
        assertTrue(letters.exists());

        tapWhen(activity, () -> true, 558, 900);     // Kai's row: receive the gift
        message(activity, "领取成功，友情点+10");
        assertEquals(10, GameConfig.player.sortKey ^ HeroInfo.xorKey);
        StandIn.tap(activity, 303, 695);             // Bo's row: send a gift
        message(activity, "赠送成功");

        StandIn.tap(activity, 420, 840);             // Kai's row: the detail
        tapWhen(activity, () -> (Integer) field(FriendPanel.class, "state") == 2 && !GameLoader.busy, 100, 1048);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ChatScreen, 5));
        List<?> lines = (List<?>) field(ChatScreen.class, "messages");
        assertEquals("今晚一起去竞技场吗？", ((ChatEntry) lines.get(0)).text);
        assertFalse(letters.exists());
        tapWhen(activity, () -> true, 360, 1090);    // the input box
        ChatTest.type("好啊");
        assertTrue(StandIn.runUntil(() -> lines.size() == 2 && !GameLoader.busy, 10));
        assertEquals("好啊", ((ChatEntry) lines.get(1)).text);
        tapWhen(activity, () -> true, 85, 375);      // back to the detail

        tapWhen(activity, () -> GameConfig.uiManager instanceof FriendPanel, 618, 1048);  // unfriend
        tapWhen(activity, () -> PetBagPanel.getInstance().isActive(), 162, 800);          // yes
        message(activity, "已与对方绝交");
        assertTrue(StandIn.runUntil(() -> "Bo Lina".equals(listed()), 10));
    }
}
