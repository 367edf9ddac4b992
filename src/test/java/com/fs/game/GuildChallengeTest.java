/*
 * Starts the first guild challenge and follows it until the battle result screen appears. It
 * checks the outcome through fields on that screen, read by reflection.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleResultScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuildChallengeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The first challenge's battle plays and ends in a won result worth 60 contribution. */
    @Test
    public void aChallengePlaysItsBattleToTheResult() throws Exception {
        Activity activity = GuildPlay.openGuild("10015");
        GuildPlay.tap(activity, 360, GuildPlay.MENU_Y[2]);
        assertEquals(2, GuildPlay.list("challenges").size());
        // A plain tap with no idle wait, because the battle replaces the guild screen and can run
        // for a long time.
        StandIn.tap(activity, 360, GuildPlay.rowY(0));
        // A battle that plays in full gets up to 90 seconds.
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        BattleResultScreen result = (BattleResultScreen) GameConfig.uiManager;
        assertEquals(7, result.screenMode);
        // GuildPlay.field walks up the superclasses, so fields declared on a parent class are
        // found too.
        assertEquals(true, GuildPlay.field(result, "victory"));
        assertEquals(60, GuildPlay.field(result, "itemE"));
    }
}
