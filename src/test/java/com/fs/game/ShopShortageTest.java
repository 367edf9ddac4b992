package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.RechargeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopShortageTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Three Exp Scrolls cost 90 gold and Mira has 80: the recharge prompt leads to the recharge
     * screen, and nothing is bought (her one scroll stays one).
     */
    @Test
    public void tooLittleGoldOffersRechargeAndBuysNothing() throws Exception {
        Activity activity = ShopSteps.openShop();
        ShopSteps.order(activity, 2, "3");
        assertEquals("晶魂不足，是否进入充值界面进行充值？", PetBagPanel.getInstance().message);
        ShopSteps.yes(activity);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RechargeScreen && !GameLoader.busy, 5));
        assertEquals(80, GameConfig.player.statusB ^ HeroInfo.xorKey);
        assertEquals(1, ((GoodsItem) ItemManager.getInstance().itemMap.get(3003)).checksum ^ HeroInfo.xorKey);
    }
}
