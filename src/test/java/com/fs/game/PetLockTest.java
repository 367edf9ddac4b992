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
public class PetLockTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** From the album tab, a pet's page: its lock button locks the pet, and again unlocks it. */
    @Test
    public void aPetIsLockedAndUnlocked() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 470, 1010, 2);    // the album tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 10));
        PetScreen.tap(activity, 352, 450, 2);     // Leaf Sprite's page
        HeroCard leaf = (HeroCard) ExtraItemManager.getInstance().byType.get(14);
        assertFalse(leaf.isElite);
        StandIn.tap(activity, 360, 1226);         // lock
        assertTrue(StandIn.runUntil(() -> leaf.isElite, 10));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 1226);         // unlock
        assertTrue(StandIn.runUntil(() -> !leaf.isElite, 10));
    }
}
