package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen;
import com.fs.game.screen.ItemBagScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetWashTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The Marrow Pill (kind 9), last of the bag: confirmed, it opens the pet screen; Leaf Sprite's
     * "洗髓" sends it, the pet comes back with its next character and stats a tenth up, the pill
     * leaves the bag, and a tap after the result returns to the bag.
     */
    @Test
    public void aPillWashesAPetsCharacter() throws Exception {
        Activity activity = ShopSteps.openBag();
        SummonFriendTest.drag(activity, 360, 1050, 360, 250);
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 1040);
        StandIn.runUntil(() -> PetBagPanel.getInstance().promptHeight > 0, 3);
        assertEquals("是否确定使用物品{Marrow Pill}？", PetBagPanel.getInstance().message);
        ShopSteps.yes(activity);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen, 5));
        assertEquals(12, PetScreen.mode());
        PetScreen.tap(activity, 352, 450, 2);     // Leaf Sprite's menu
        StandIn.tap(activity, 360, 714);          // 洗髓
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 13, 5));
        assertNull(ItemManager.getInstance().itemMap.get(3013));
        for (int i = 0; i < 30 && PetScreen.mode() == 13; i++) {
            PetScreen.tap(activity, 360, 1200, 1); // a tap ends the result once it has played
        }
        assertTrue(GameConfig.uiManager instanceof ItemBagScreen);
        HeroCard leaf = (HeroCard) ExtraItemManager.getInstance().byType.get(14);
        assertEquals(1, leaf.advanceLevel);
        assertEquals(330, leaf.lifeValue ^ HeroInfo.xorKey);
    }
}
