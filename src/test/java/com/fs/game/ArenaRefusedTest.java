/*
 * Logs in through ArenaTest.openArena and checks that the arena tap only sets PetBagPanel's
 * pendingText, read by reflection, while the main menu stays current.
 */
package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.game.screen.ArenaScreen;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Below level 10 the main menu keeps the arena closed (account 10012, Pip, level 5). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArenaRefusedTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void arenaIsRefusedBelowLevelTen() throws Exception {
        // The returned activity is not kept because no tap follows.
        ArenaTest.openArena("10012");
        // the text shows for 17 frames only
        assertTrue(StandIn.runUntil(() -> "\u7b49\u7ea7\u4e0d\u6ee110\u7ea7\uff0c\u4e0d\u80fd\u8fdb\u5165\u7ade\u6280\u573a"
                .equals(ArenaTest.field0(PetBagPanel.getInstance(), "pendingText")), 10));
        // Here runUntil must time out, with 2 seconds passing and no arena screen.
        assertFalse(StandIn.runUntil(() -> GameConfig.uiManager instanceof ArenaScreen, 2));
        assertTrue(GameConfig.uiManager instanceof MainMenuScreen);
    }
}
