/*
 * Logs a player in, opens the boss raid from the main menu's banner, and reads the raid object's
 * private rank and award fields by reflection to check the rules, damage ranks and rank awards it
 * received. openRaid is the shared entry point: it returns only once the raid screen and its raid
 * object are ready to read. The After hook clears GameLoader.running so the game loop started by
 * each log-in stops before the next test.
 */
package com.fs.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ChallengeScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The boss raid, from the main menu's tip banner: its rules, damage ranks and rank awards. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChallengeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    static Activity openRaid() throws Exception {
        Activity activity = ArenaTest.logIn("10011");
        // tapUntil keeps tapping (600, 392) until the check holds; the chained field0 reads wait
        // past the screen switch until its activity object exists and has rankNames, so callers
        // can read ranks at once.
        assertTrue(ArenaTest.tapUntil(activity, 600, 392, () -> GameConfig.uiManager instanceof ChallengeScreen
                && ArenaTest.field0(GameConfig.uiManager, "activity") != null
                && ArenaTest.field0(ArenaTest.field0(GameConfig.uiManager, "activity"), "rankNames") != null));
        return activity;
    }

    @Test
    public void raidRanksAndAwards() throws Exception {
        Activity activity = openRaid();
        ChallengeScreen screen = (ChallengeScreen) GameConfig.uiManager;
        // field rather than field0 here, since openRaid has already waited for this object to
        // exist.
        GuildBoss raid = (GuildBoss) ArenaTest.field(screen, "activity");
        // the rank arrays are made before they are filled
        assertTrue(StandIn.runUntil(() -> Arrays.equals(new int[] {2600, 1900, 800},
                (int[]) ArenaTest.field0(raid, "rankDamages")), 10));
        assertArrayEquals(new String[] {"Rowan", "Sable", "Kestrel"}, (String[]) ArenaTest.field(raid, "rankNames"));
        assertArrayEquals(new int[] {2600, 1900, 800}, (int[]) ArenaTest.field(raid, "rankDamages"));
        // The awards table has more rows than there are named ranks: index 3 is a fourth row after
        // the three ranked players.
        String[][] awards = (String[][]) ArenaTest.field(raid, "rankAwards");
        assertArrayEquals(new String[] {"50000 silver", "Soul Draught x2"}, awards[0]);
        assertArrayEquals(new String[] {"Star Shard x1"}, awards[3]);
        // Only checks that the level rule's phrase appears somewhere in the detail text.
        assertTrue(((String) ArenaTest.field(raid, "detailText")).contains("\u7b49\u7ea710\u7ea7"));

        // The award button shows the award list.
        assertTrue(ArenaTest.tapUntil(activity, 100, 206, () -> (boolean) ArenaTest.field0(screen, "rewardMode")));
    }
}
