/*
 * Uses the Exp Scroll from the bag through its confirm prompt, then checks the hero's new level
 * and exp. Closing the result message should open the level-up effect.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ItemBagScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemUseTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The Exp Scroll (600 exp; Mira has 340 of 900): confirmed, it leaves the bag, the hero goes
     * up a level, and closing the message shows the level-up screen.
     */
    @Test
    public void anItemUsedLeavesTheBagAndRaisesTheLevel() throws Exception {
        Activity activity = ShopSteps.openBag();
        // The third row of the bag, at y 445 + 2 × 196 = 837.
        StandIn.tap(activity, 360, 445 + 2 * 196);
        // The prompt's text is checked only once it has begun to open.
        StandIn.runUntil(() -> PetBagPanel.getInstance().promptHeight > 0, 3);
        assertEquals("是否确定使用物品{Exp Scroll}？", PetBagPanel.getInstance().message);
        ShopSteps.yes(activity);
        assertTrue(StandIn.runUntil(() -> ItemManager.getInstance().itemMap.get(3003) == null, 5));
        assertEquals(12, GameConfig.player.level ^ HeroInfo.xorKey);
        // 340 + 600 = 940 exp; 900 of it goes to the level-up, which leaves 40.
        assertEquals(40, GameConfig.player.expCurrent ^ HeroInfo.xorKey);
        // Gives the message a second to open before the tap that closes it.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 700);
        ItemBagScreen bag = (ItemBagScreen) GameConfig.uiManager;
        // effect is private, so it is read by reflection on every poll.
        java.lang.reflect.Field effect = ItemBagScreen.class.getDeclaredField("effect");
        effect.setAccessible(true);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return bag.levelUp && effect.get(bag) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 3));
        // Closing the message leaves the panel without text.
        assertNull(PetBagPanel.getInstance().text);
    }
}
