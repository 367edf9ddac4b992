/*
 * Treasure tests go through openTreasure, which logs in as account 10011 and taps the treasure
 * entry until the screen and its selected treasure's slots are set and GameLoader.busy is false.
 * The test then checks the selected treasure and composes it with the bar at (643, 1115). Next it
 * ends the cooldown with the same bar and a yes, then lists a fragment's owners; the compose and
 * cooldown steps wait for busy to clear before reading state.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.TreasureScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Treasure: the fragments of a treasure, composing it, and the owners of a fragment (Kestrel). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TreasureTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    static Activity openTreasure() throws Exception {
        Activity activity = ArenaTest.logIn("10011");
        // the slots are made before they are read; busy ends after them
        assertTrue(ArenaTest.tapUntil(activity, 556, 765, () -> GameConfig.uiManager instanceof TreasureScreen
                && ((ItemGroup) ArenaTest.field0(GameConfig.uiManager, "selectedTreasure")) != null
                && ((ItemGroup) ArenaTest.field0(GameConfig.uiManager, "selectedTreasure")).slots != null
                && !GameLoader.busy));
        return activity;
    }

    @Test
    public void fragmentsComposeAndOwners() throws Exception {
        Activity activity = openTreasure();
        TreasureScreen screen = (TreasureScreen) GameConfig.uiManager;
        ItemGroup mirror = (ItemGroup) ArenaTest.field(screen, "selectedTreasure");
        assertEquals("Moon Mirror", mirror.name);
        assertEquals(3, mirror.slots.length);
        assertEquals("Mirror Glass", mirror.slots[1].text);
        assertTrue(mirror.protectedFlag);

        // The compose bar: one of each fragment goes, and the cooldown starts.
        assertTrue(ArenaTest.tapUntil(activity, 643, 1115,
                () -> ArenaTest.field0(screen, "selectedTreasure") != mirror
                        && ((ItemGroup) ArenaTest.field0(screen, "selectedTreasure")).slots != null
                        && !GameLoader.busy));
        // Compose puts a new ItemGroup in selectedTreasure, which is why the wait compared it with
        // mirror by identity.
        ItemGroup made = (ItemGroup) ArenaTest.field(screen, "selectedTreasure");
        assertTrue(made.cooldown > 0);
        assertEquals(1, made.slots[0].flag);
        assertEquals(0, made.slots[1].flag);
        assertTrue(ItemManager.getInstance().itemMap.containsKey(3611));

        // In cooldown the same bar offers to end it for crystals.
        assertTrue(ArenaTest.tapUntil(activity, 643, 1115, () -> ArenaTest.field0(screen, "noticeText") != null));
        assertEquals("Spend 20 crystals to end the cooldown?", ArenaTest.field(screen, "noticeText"));

        ArenaTest.tapYes(activity);
        assertTrue(StandIn.runUntil(() -> ((ItemGroup) ArenaTest.field0(screen, "selectedTreasure")).cooldown == 0
                && !GameLoader.busy, 5));
        // statusB is stored XORed with HeroInfo.xorKey, so the key is applied again to read 40
        // after the paid ending.
        assertEquals(40, GameConfig.player.statusB ^ HeroInfo.xorKey);

        // A fragment: the players who hold it.
        assertTrue(ArenaTest.tapUntil(activity, 135, 910,
                () -> screen.mode == 1 && !((List<?>) ArenaTest.field0(screen, "pets")).isEmpty()));
        // The cast is unchecked: elements are checked as PlayerCard only when get(0) is read.
        List<PlayerCard> owners = (List<PlayerCard>) ArenaTest.field(screen, "pets");
        assertEquals(1, owners.size());
        assertEquals("Brisk", owners.get(0).playerName);
    }
}
