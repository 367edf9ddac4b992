package com.fs.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildChestTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The first of the contribution ranking opens the first rank chest and gets its item; the
     * chest stays opened, and a chest above his level stays shut.
     */
    @Test
    public void aRankChestOpensOnce() throws Exception {
        Activity activity = GuildPlay.openGuild("10015");
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[3]);
        assertEquals(3, GuildPlay.list("chests").size());
        GuildPlay.tap(activity, 360, GuildPlay.rowY(0));
        assertEquals("开启Gold Chest，获得Guild Banner", GuildPlay.message());
        GuildPlay.closeMessage(activity);
        GuildPlay.tap(activity, 360, GuildPlay.rowY(0));
        assertEquals("宝箱已经开启过了", GuildPlay.message());
        GuildPlay.closeMessage(activity);
        GuildPlay.tap(activity, 360, GuildPlay.rowY(2));
        assertEquals("等级不足，不能开启", GuildPlay.message());
    }
}
