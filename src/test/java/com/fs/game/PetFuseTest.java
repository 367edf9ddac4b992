package com.fs.game;

import static org.junit.Assert.assertEquals;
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
public class PetFuseTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Tide Pup (Lv.7, 80 of 300 exp) is fed what auto-pick chooses: Storm Kit, a 3-star, asks for
     * a confirm, which waits for the answer; with Leaf Sprite and Cinder Kit it gives 315 exp, one
     * level, which the view previews. The fed pets leave.
     */
    @Test
    public void fedPetsLeaveAndTheTargetGainsALevel() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 358, 817, 2);     // the fuse tab of the leader page
        PetScreen.tap(activity, 266, 465, 2);     // Tide Pup
        PetScreen.tap(activity, 360, 714, 2);     // "fuse" in its menu
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 4, 10));
        PetScreen.tap(activity, 90, 1108, 1);     // auto-pick
        // the view draws the three picks (their images loaded) and Tide Pup's preview, Lv.8
        assertTrue(StandIn.runUntil(() -> ((HeroCard[]) PetEvolveTest.field("battleSlots"))[2] != null
                && ((HeroCard[]) PetEvolveTest.field("battleSlots"))[2].baseImage != null
                && (int) PetEvolveTest.field("fusionExp") == 315 && (int) PetEvolveTest.field("targetLevel") == 7, 10));
        StandIn.tap(activity, 665, 1108);         // fuse
        // the prompt stands open, and still after the time it would take to close by itself
        assertTrue(StandIn.runUntil(() -> PetBagPanel.getInstance().promptHeight > 0, 10));
        StandIn.runUntil(() -> false, 2);
        assertEquals(1, PetBagPanel.getInstance().state);
        StandIn.tap(activity, 162, 800);          // yes, though a 3-star is fed
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 5, 10));
        for (int i = 0; i < 30 && PetScreen.mode() == 5; i++) {
            PetScreen.tap(activity, 360, 700, 1); // a tap ends the result once it has played
        }
        assertEquals(4, PetScreen.mode());
        HeroCard tide = (HeroCard) ExtraItemManager.getInstance().byType.get(13);
        assertEquals(7, tide.level ^ HeroInfo.xorKey);
        assertEquals(95, tide.exp);
        for (int fed : new int[] {14, 15, 16}) {
            assertFalse(ExtraItemManager.getInstance().byType.containsKey(fed));
        }
        // a tap on the lower half of the first feed slot opens the pet list to pick from
        PetScreen.tap(activity, 99, 933, 1);
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 5));
    }
}
