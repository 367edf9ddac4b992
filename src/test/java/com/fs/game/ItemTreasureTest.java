package com.fs.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ItemBagScreen;
import com.fs.game.screen.TreasureScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** An item used on a treasure from the bag: kind 1 opens the treasures to choose one (40). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemTreasureTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Kestrel's Guard Charm: the treasure screen's protect bar, confirmed, protects the Moon Mirror; back in the bag, the charm is gone. */
    @Test
    public void charmFromTheBagProtectsTheTreasure() throws Exception {
        Activity activity = ArenaTest.logIn("10011");
        assertTrue(ArenaTest.tapUntil(activity, 189, 1065, () -> GameConfig.uiManager instanceof ItemBagScreen));
        assertTrue(ArenaTest.tapUntil(activity, 360, 445, () -> GameConfig.uiManager instanceof TreasureScreen
                && ArenaTest.field0(GameConfig.uiManager, "selectedTreasure") != null
                && ((ItemGroup) ArenaTest.field0(GameConfig.uiManager, "selectedTreasure")).slots != null
                && !GameLoader.busy));
        ItemGroup mirror = (ItemGroup) ArenaTest.field(GameConfig.uiManager, "selectedTreasure");
        // the prompt's state is set before its message
        assertTrue(ArenaTest.tapUntil(activity, 360, 1115, () -> PetBagPanel.getInstance().state == 1
                && "是否确定对{Moon Mirror}使用{Guard Charm}？".equals(PetBagPanel.getInstance().message)));
        ArenaTest.tapYes(activity);
        // the reply sets the protection before it takes the charm out of the bag
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ItemBagScreen && mirror.protectTicks > 0
                && ItemManager.getInstance().itemMap.get(3711) == null, 10));
    }
}
