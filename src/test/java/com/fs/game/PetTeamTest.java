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
        assertEquals(9, PetScreen.mode());
        PetScreen.tap(activity, 300, 830, 2);     // the empty slot 2
        assertEquals(2, PetScreen.mode());
        PetScreen.tap(activity, 352, 450, 2);     // Leaf Sprite in the list
        StandIn.tap(activity, 360, 714);          // "choose" in its menu
        assertTrue(StandIn.runUntil(() -> GameConfig.player.slots[2] != null, 10));
        assertEquals("Leaf Sprite", GameConfig.player.slots[2].name);
        assertEquals(11, GameConfig.player.curStamina ^ HeroInfo.xorKey);
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 9, 5));
    }
}
