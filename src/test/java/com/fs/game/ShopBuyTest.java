/*
 * Buys one Small Potion from the first shop row with no quantity typed, confirms the prompt's 300
 * total, and checks that silver drops by 300, crystals stay at 80 and item 3011's count rises.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopBuyTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** One Small Potion (300 silver): confirmed, the silver goes down and the potion is in the bag. */
    @Test
    public void buyingOneItemTakesItsPrice() throws Exception {
        Activity activity = ShopSteps.openShop();
        ShopSteps.order(activity, 0, null);
        assertTrue(PetBagPanel.getInstance().message.contains("300金币，购买1个Small Potion"));
        ShopSteps.yes(activity);
        assertTrue(StandIn.runUntil(() -> "{Small Potion}购买成功".equals(PetBagPanel.getInstance().text), 5));
        // 12500 before, less 300, gives 12200, and the crystals in statusB are untouched.
        assertEquals(12200, GameConfig.player.statusA ^ HeroInfo.xorKey);
        assertEquals(80, GameConfig.player.statusB ^ HeroInfo.xorKey);
        GoodsItem potion = (GoodsItem) ItemManager.getInstance().itemMap.get(3011);
        // The count is 2 after the purchase, so one potion was owned before.
        assertEquals(2, potion.checksum ^ HeroInfo.xorKey);
    }
}
