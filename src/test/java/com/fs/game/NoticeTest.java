/*
 * Logs in, then reads MessageBox's private messages list and scrollTicks counter by reflection. It
 * checks that the server's notices are queued and that the counter rises.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoticeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The server's notices (133, then 135) queue in the notice bar, and the first one scrolls. */
    @Test
    public void noticesScrollInTheNoticeBar() throws Exception {
        assertNotNull(StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10));
        Field field = MessageBox.class.getDeclaredField("messages");
        field.setAccessible(true);
        // The list is fetched once and kept, and the lambda re-reads its size, so this works only
        // while MessageBox keeps the same list instance.
        List<?> messages = (List<?>) field.get(MessageBox.getInstance());
        // At least two, not exactly two, so a further notice does not fail the wait.
        assertTrue(StandIn.runUntil(() -> messages.size() >= 2, 5));
        assertEquals("欢迎来到宠物世界，祝您游戏愉快！", ((MessageItem) messages.get(0)).text);
        assertEquals(1, ((MessageItem) messages.get(1)).type);
        Field ticks = MessageBox.class.getDeclaredField("scrollTicks");
        ticks.setAccessible(true);
        // The counter is sampled once; any value above this within ten seconds counts as
        // scrolling.
        int before = ticks.getInt(MessageBox.getInstance());
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ticks.getInt(MessageBox.getInstance()) > before;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked reflection exception, so it is rethrown as
                // an AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        }, 10));
    }
}
