/*
 * Leaves the master's guild and then applies to another guild twice, checking the prompt message
 * after each application. Leaving shows the list of guilds; each later tap goes through GuildPlay,
 * which waits until the game is at rest.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildApplyTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The master leaves his guild, sees the list of guilds and applies to the second; a second
     * application is refused, as the first is remembered.
     */
    @Test
    public void aPlayerWithoutAGuildAppliesToOne() throws Exception {
        Activity activity = GuildPlay.openGuild("10015");
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[5]);                  // 退出帮派
        // Confirms leaving; the guild list and a message follow.
        GuildPlay.tap(activity, GuildPlay.YES_X, GuildPlay.YES_Y);
        List<String> names = new ArrayList<>();
        for (Object guild : GuildPlay.list("guilds")) {
            names.add(((PlayerInfo2) guild).name);
        }
        assertEquals(List.of("Azure Lotus", "Iron Fang"), names);
        // The message must be closed before the rows take taps.
        GuildPlay.closeMessage(activity);
        // Row 1 is the second guild, at y 462 + 144 = 606; button 0 is the right-hand one at x
        // 601.
        GuildPlay.tap(activity, GuildPlay.buttonX(0), GuildPlay.rowY(1));   // 申请 Iron Fang
        GuildPlay.tap(activity, GuildPlay.YES_X, GuildPlay.YES_Y);
        assertEquals("申请已发送，请等待帮主审核", GuildPlay.message());
        GuildPlay.closeMessage(activity);
        GuildPlay.tap(activity, GuildPlay.buttonX(0), GuildPlay.rowY(1));
        GuildPlay.tap(activity, GuildPlay.YES_X, GuildPlay.YES_Y);
        // Same row and button as before; the server remembers the first application and refuses
        // this one.
        assertEquals("你已经申请过了，请等待审核", GuildPlay.message());
    }
}
