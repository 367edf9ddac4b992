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
public class PetSellTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * From the sell tab, two pets marked and sold: they leave the list and their prices (100 and
     * 120) are added to Mira's 12500 silver.
     */
    @Test
    public void soldPetsLeaveAndTheSilverGrows() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 245, 1010, 2);    // the sell tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 10));
        PetScreen.tap(activity, 352, 450, 1);     // Leaf Sprite
        PetScreen.tap(activity, 488, 450, 1);     // Cinder Kit
        PetScreen.tap(activity, 632, 1083, 2);    // sell
        StandIn.tap(activity, 162, 800);          // yes, in the confirm prompt
        // the reply sets the silver before it takes the sold pets out
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusA ^ HeroInfo.xorKey) == 12720
                && !ExtraItemManager.getInstance().byType.containsKey(14)
                && !ExtraItemManager.getInstance().byType.containsKey(15), 10));
        assertEquals(4, ExtraItemManager.getInstance().byType.size());
    }
}
