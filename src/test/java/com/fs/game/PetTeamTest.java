package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetTeamTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Mira's squad is Ember Fox (leader) alone: from the squad page, an empty slot, then a
     * pet of the list and "choose" put that pet in the slot, and the squad's power grows by its.
     */
    @Test
    public void aPetJoinsTheSquad() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        assertEquals("Ember Fox", GameConfig.player.slots[0].name);
        PetScreen.tap(activity, 133, 817, 2);     // the squad tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 9, 10));
        PetScreen.tap(activity, 300, 830, 2);     // the empty slot 2
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 10));
        PetScreen.tap(activity, 352, 450, 2);     // Leaf Sprite in the list
        StandIn.tap(activity, 360, 714);          // "choose" in its menu
        // the reply fills the slot, then the squad page drops the slots and rebuilds them
        assertTrue(StandIn.runUntil(() -> {
            HeroCard[] slots = GameConfig.player.slots;
            HeroCard slot = slots == null ? null : slots[2];
            return slot != null && "Leaf Sprite".equals(slot.name)
                    && (GameConfig.player.curStamina ^ HeroInfo.xorKey) == 11 && PetScreen.mode() == 9;
        }, 10));
    }
}
