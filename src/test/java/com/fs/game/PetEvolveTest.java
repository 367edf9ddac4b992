package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetEvolveTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Storm Kit is at its top level and can evolve: from the evolve tab, its menu's "evolve" opens
     * the evolve view with the form it becomes (Tempest Cat), the crystals it costs and the two
     * materials of its species it takes (Leaf Sprite, Cinder Kit), both spare. Its "evolve" sends
     * the request; the pet comes back as Tempest Cat, plays the evolving, then takes its place in
     * the list, both materials gone and Mira's 80 crystals down by 20.
     */
    @Test
    public void stormKitEvolvesIntoTempestCat() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 583, 817, 2);     // the evolve tab of the leader page
        PetScreen.tap(activity, 620, 450, 2);     // Storm Kit
        StandIn.tap(activity, 360, 714);          // "evolve" in its menu
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 7, 10));
        assertEquals("Tempest Cat", ((HeroCard) field("basePet")).name);
        assertEquals(20, field("bonusCount"));
        assertEquals(2, ((int[]) field("requiredCounts"))[0]);
        assertEquals(2, ((int[]) field("availableCounts"))[0]);
        assertEquals(2, ((java.util.List) field("activeUnits")).size());
        StandIn.tap(activity, 600, 1140);         // "evolve"
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 8, 10));
        assertEquals("Tempest Cat", ((HeroCard) field("backdrop")).name);
        for (int i = 0; i < 30 && PetScreen.mode() == 8; i++) {
            PetScreen.tap(activity, 360, 700, 1); // a tap ends the evolving once it has played
        }
        assertEquals(2, PetScreen.mode());
        assertEquals("Tempest Cat", ((HeroCard) ExtraItemManager.getInstance().byType.get(16)).name);
        assertFalse(ExtraItemManager.getInstance().byType.containsKey(14));
        assertFalse(ExtraItemManager.getInstance().byType.containsKey(15));
        assertEquals(60, GameConfig.player.statusB ^ HeroInfo.xorKey);
    }

    /** A field of the pet screen (BattleScreen); the fuse test reads the fuse view's too. */
    static Object field(String name) {
        try {
            Field field = BattleScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
