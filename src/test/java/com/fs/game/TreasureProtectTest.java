/*
 * Opens the treasure screen, taps the protect bar until the item bag opens, and picks the item
 * until PetBagPanel reaches state 1. It then answers yes and checks that the treasure gained
 * protection.
 */
package com.fs.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ItemBagScreen;
import com.fs.game.screen.TreasureScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Protecting a treasure: the protect bar opens the bag, the Guard Charm is used on the treasure (40). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TreasureProtectTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void itemProtectsTheTreasure() throws Exception {
        Activity activity = TreasureTest.openTreasure();
        TreasureScreen screen = (TreasureScreen) GameConfig.uiManager;
        assertTrue(ArenaTest.tapUntil(activity, 76, 1115, () -> GameConfig.uiManager instanceof ItemBagScreen));
        assertTrue(ArenaTest.tapUntil(activity, 360, 480, () -> PetBagPanel.getInstance().state == 1));
        ArenaTest.tapYes(activity);
        // The identity check needs the very TreasureScreen held before the bag, not a new one, and
        // its selected treasure's protectTicks must be above 0.
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager == screen
                && ((ItemGroup) ArenaTest.field0(screen, "selectedTreasure")).protectTicks > 0, 10));
    }
}
