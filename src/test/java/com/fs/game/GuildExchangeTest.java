/*
 * Spends guild contribution in the exchange list and checks the balance that remains. A second
 * purchase then fails for lack of points.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildExchangeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** 500 of the master's 600 contribution buy a Guild Banner; a second one is then too dear. */
    @Test
    public void contributionBuysAnItem() throws Exception {
        Activity activity = GuildPlay.openGuild("10015");
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[4]);
        assertEquals(2, GuildPlay.list("shopItems").size());
        // Row 1 holds the Guild Banner, at y 606.
        GuildPlay.tap(activity, GuildPlay.buttonX(0), GuildPlay.rowY(1));   // 兑换 Guild Banner
        GuildPlay.tap(activity, GuildPlay.YES_X, GuildPlay.YES_Y);
        assertEquals("兑换成功，获得Guild Banner", GuildPlay.message());
        // Contribution drops from 600 to 100: 600 − 500 = 100.
        assertEquals(100, GuildPlay.field(GameConfig.uiManager, "contribution"));
        GuildPlay.closeMessage(activity);
        // No yes tap follows, because with 100 against a cost of 500 the refusal message appears
        // without any prompt.
        GuildPlay.tap(activity, GuildPlay.buttonX(0), GuildPlay.rowY(1));
        assertEquals("贡献度不足", GuildPlay.message());
    }
}
