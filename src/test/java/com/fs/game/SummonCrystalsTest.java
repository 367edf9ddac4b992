/*
 * Opens the summon screen from the main menu, finishes a pool's intro, and taps the ten-draw while
 * the player cannot pay for it. A prompt of type 1 appears, and answering yes leads to
 * RechargeScreen; fields of BattleScreen2 are read through SummonTest.get.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.RechargeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummonCrystalsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A ten-draw of the crystal pool with too few crystals asks to recharge; yes opens the recharge. */
    @Test
    public void tooFewCrystalsLeadToTheRechargePrompt() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 480, 1235);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen2 && SummonTest.get("scrollPanel") != null, 10));
        StandIn.tap(activity, 130, 1005);
        assertTrue(StandIn.runUntil(() -> Boolean.TRUE.equals(SummonTest.get("introDone")), 15));

        StandIn.tap(activity, 360, 1190);
        PetBagPanel prompt = PetBagPanel.getInstance();
        assertTrue(StandIn.runUntil(() -> prompt.promptType == 1 && prompt.message != null, 10));
        // statusB is stored XORed with HeroInfo.xorKey; decoded it is still 80, the same figure
        // SummonTest checks before any paid draw, so the refused draw took nothing.
        assertEquals(80, GameConfig.player.statusB ^ HeroInfo.xorKey);
        // The condition is never true, so this only lets the game run for 1.5 before the yes tap.
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 160, 780);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof RechargeScreen, 10));
    }
}
