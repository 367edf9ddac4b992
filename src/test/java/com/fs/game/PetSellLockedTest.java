package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetSellLockedTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Moss Pup is locked: on the sell tab a tap doesn't mark it for sale, and it stays. */
    @Test
    public void aLockedPetIsNotMarkedForSale() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 245, 1010, 2);    // the sell tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 10));
        HeroCard moss = (HeroCard) ExtraItemManager.getInstance().byType.get(17);
        assertTrue(moss.isElite);
        PetScreen.tap(activity, 120, 590, 1);     // Moss Pup
        PetScreen.tap(activity, 352, 450, 1);     // Leaf Sprite, which may be sold
        assertTrue(StandIn.runUntil(() -> ((HeroCard) ExtraItemManager.getInstance().byType.get(14)).isDisabled, 10));
        assertFalse(moss.isDisabled);             // its tap was handled before Leaf Sprite's
    }
}
