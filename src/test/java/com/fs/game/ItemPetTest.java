package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen;
import com.fs.game.screen.ItemBagScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** An item for the pet screen: the bag's kind 6 takes a player who has still to watch its tutorial there. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemPetTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Fern's Spirit Jade: the first tap tells of the tutorial, the second opens the pet screen. */
    @Test
    public void secondTapOpensThePetScreen() throws Exception {
        Activity activity = ArenaTest.logIn("10022");
        assertTrue(ArenaTest.tapUntil(activity, 189, 1065, () -> GameConfig.uiManager instanceof ItemBagScreen));
        // the text shows for 17 frames only
        assertTrue(ArenaTest.tapUntil(activity, 360, 445, () -> "您还未观看相关教学，再次点击该物品，会自动跳转到教学。".equals(
                ArenaTest.field0(PetBagPanel.getInstance(), "pendingText"))));
        assertTrue(ArenaTest.tapUntil(activity, 360, 445, () -> GameConfig.uiManager instanceof BattleScreen));
        assertEquals(1, PetScreen.mode());
    }
}
