/*
 * Logs in as account 10001 and taps the guild button on the main menu. It checks that the refusal
 * text appears and that the main menu stays on screen.
 */
package com.fs.game;

import static org.junit.Assert.assertTrue;

import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildGateTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The returning player, level 12 (stored 11), is refused the guild: it opens from level 15. */
    @Test
    public void aPlayerBelowLevel15StaysOnTheMainMenu() throws Exception {
        GuildPlay.tapGuildButton("10001");
        // The text is read from pendingText within 3 seconds, before it is shown and cleared.
        assertTrue(StandIn.runUntil(
                () -> "等级不满15级，不能进入帮派".equals(ArenaTest.field0(PetBagPanel.getInstance(), "pendingText")), 3));
        // A 2-second idle wait, so that any screen change would already have happened before the
        // check below.
        StandIn.runUntil(() -> false, 2);
        assertTrue(GameConfig.uiManager instanceof MainMenuScreen);
    }
}
