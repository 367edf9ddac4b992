/*
 * Logs in as account 10004, opens BattleScreen2 from the main menu and taps a summon. It expects
 * PetBagPanel in state 5 with the bag-full message. The sell option then opens BattleScreen, whose
 * private fields are read by reflection: mode 2, layout 3 and two entries.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.BattleScreen;
import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetBagFullTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Wren's battle-pet bag holds 2 and is full: a summon offers the bag-full menu instead, and
     * its "sell pets" opens the pet screen's sell list with her two pets of 2.
     */
    @Test
    public void aFullBagOpensTheSellList() throws Exception {
        DkPlatform.getInstance().setLoginUid("10004");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 480, 1235);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen2, 10));
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 130, 1005);
        // State 5 is the state the bag-full menu is awaited in; its message is checked next.
        assertTrue(StandIn.runUntil(() -> PetBagPanel.getInstance().state == 5, 5));
        assertEquals("{战斗宠物背包}已满，请先整理背包", PetBagPanel.getInstance().message);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 730);          // 出售宠物
        // Choosing to sell replaces BattleScreen2 with BattleScreen as GameConfig.uiManager.
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen, 5));
        BattleScreen screen = (BattleScreen) GameConfig.uiManager;
        assertEquals(2, PetScreen.mode());
        assertEquals(3, screen.layout);
        // size() is an int, so assertEquals(long, long) is chosen here.
        assertEquals(2, ((java.util.List<?>) field("entries")).size());
        // field returns an Object, so 2 is boxed to Integer and compared with equals; a stored
        // value of any other boxed type would not match.
        assertEquals(2, field("entryCount2"));
    }

    /**
     * Reads a private BattleScreen field from whatever GameConfig.uiManager holds at the moment of
     * the call; Field.get throws IllegalArgumentException if that object is not a BattleScreen.
     */
    private static Object field(String name) throws ReflectiveOperationException {
        Field field = BattleScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(GameConfig.uiManager);
    }
}
