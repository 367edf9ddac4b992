/*
 * Logs in through StandIn with up to ten attempts and checks the loaded player on the main menu:
 * name, level, target name and world code.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReturningPlayerTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Account 10001 has a hero on the first server: logging in there shows the main menu. */
    @Test
    public void returningPlayerReachesTheMainMenu() throws Exception {
        assertNotNull(StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10));
        assertEquals("Mira", GameConfig.player.name);
        // level is kept XORed with HeroInfo.xorKey, and XORing it again gives 11.
        assertEquals(11, GameConfig.player.level ^ HeroInfo.xorKey);
        assertEquals("Ember Fox", GameConfig.player.target.name);
        assertEquals(1, GameConfig.world.code);
    }
}
