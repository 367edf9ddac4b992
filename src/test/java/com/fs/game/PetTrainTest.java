package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.MainMenuScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetTrainTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Rowan (level 14, past the tutorials, 3000 silver) opens the squad page's 法宝 tab: the
     * squad's training is Lv.3 with 40 of 100 exp, and one training gives 60 for 500 silver, so
     * the train button brings Lv.4 and 2500 silver; a held press on a 法宝 slot shows its tip and
     * a tap uses one of its goods; then 阵容 and the bottom bar still act.
     */
    @Test
    public void trainingAndASlotsUseAndTheTabsStillAct() throws Exception {
        DkPlatform.getInstance().setLoginUid("10009");
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 133, 817, 2);     // the squad tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 9, 10));
        assertTrue(ArenaTest.tapUntil(activity, 633, 210, () -> expandState() == 1));   // 法宝
        assertEquals(3, GameConfig.player.formationLevel ^ HeroInfo.xorKey);
        StandIn.tap(activity, 607, 940);          // 修炼
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.formationLevel ^ HeroInfo.xorKey) == 4
                && (GameConfig.player.statusA ^ HeroInfo.xorKey) == 2500, 10));
        // the slots: a press held on the fifth (two Fire Seals) shows its tip, and a tap uses one
        assertTrue(StandIn.runUntil(() -> !(boolean) PetEvolveTest.field("numberAnimating")
                && !(boolean) PetEvolveTest.field("upgradeAnimating"), 10));
        StandIn.touch(activity, MotionEvent.ACTION_DOWN, 625, 350);
        assertTrue(StandIn.runUntil(() -> (boolean) PetEvolveTest.field("showSlotInfo"), 5));
        assertEquals(4, PetEvolveTest.field("eventIndex"));
        StandIn.touch(activity, MotionEvent.ACTION_UP, 625, 350);
        assertTrue(StandIn.runUntil(() -> !(boolean) PetEvolveTest.field("showSlotInfo"), 5));
        ItemGroup seal = (ItemGroup) ((List<?>) PetEvolveTest.field("cardList")).get(4);
        assertEquals("Fire Seal", seal.name);
        assertEquals(2, seal.count ^ HeroInfo.xorKey);
        StandIn.tap(activity, 625, 350);
        assertTrue(StandIn.runUntil(() -> (seal.count ^ HeroInfo.xorKey) == 1
                && "已使用Fire Seal".equals(PetEvolveTest.field("hintText")), 10));
        // the reply's text shows after the effect; taps close it and give the screen back
        assertTrue(StandIn.runUntil(() -> (boolean) PetEvolveTest.field("exitRequested"), 10));
        assertTrue(ArenaTest.tapUntil(activity, 200, 1100, () -> !(boolean) PetEvolveTest.field("exitRequested")));
        assertTrue(ArenaTest.tapUntil(activity, 500, 210, () -> expandState() == 0));   // 阵容
        assertTrue(ArenaTest.tapUntil(activity, 60, 1240, () -> GameConfig.uiManager instanceof MainMenuScreen));
    }

    private static int expandState() {
        return (int) PetEvolveTest.field("expandState");
    }
}
