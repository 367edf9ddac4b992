/*
 * Buys three Pet Treats from the shop: ShopSteps.order types 3 into the quantity box of row 1, and
 * the prompt names the 1500 total. After yes, the test checks the silver and the bag count.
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
public class ShopBuySeveralTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** 3 typed into the quantity box: three Pet Treats (500 silver each) for 1500, all in the bag. */
    @Test
    public void aTypedQuantityBuysThatMany() throws Exception {
        Activity activity = ShopSteps.openShop();
        ShopSteps.order(activity, 1, "3");
        assertTrue(PetBagPanel.getInstance().message.contains("1500金币，购买3个Pet Treat"));
        ShopSteps.yes(activity);
        assertTrue(StandIn.runUntil(() -> "{Pet Treat}购买成功".equals(PetBagPanel.getInstance().text), 5));
        // statusA is read through the XOR key: 12500 before, minus 3 × 500, gives 11000.
        assertEquals(11000, GameConfig.player.statusA ^ HeroInfo.xorKey);
        GoodsItem treat = (GoodsItem) ItemManager.getInstance().itemMap.get(3012);
        // Item 3012's count, read through the XOR key, is 4 after buying 3, so one was already in
        // the bag.
        assertEquals(4, treat.checksum ^ HeroInfo.xorKey);
    }
}
