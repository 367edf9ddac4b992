package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ItemBagScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemChoiceTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The Lucky Chest opens the two-card choice panel; the right card (20 gold) is taken: the
     * chest leaves the bag and the gold arrives.
     */
    @Test
    public void aChestOffersTwoCardsAndGivesTheChosenOne() throws Exception {
        Activity activity = ShopSteps.openBag();
        StandIn.tap(activity, 360, 445 + 3 * 196);
        // the cards come with the reply, which sets usingItem
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ItemBagScreen
                && (boolean) ArenaTest.field0(GameConfig.uiManager, "usingItem") && !GameLoader.busy, 10));
        ShopSteps.tapCanvas(activity, 450, 588);
        assertTrue(StandIn.runUntil(() -> ItemManager.getInstance().itemMap.get(3004) == null, 5));
        assertEquals(100, GameConfig.player.statusB ^ HeroInfo.xorKey);
        assertEquals(12500, GameConfig.player.statusA ^ HeroInfo.xorKey);
        assertEquals("已使用Lucky Chest", PetBagPanel.getInstance().text);
    }
}
