package com.fs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.game.screen.AccountScreen;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LostConnectionTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The game server closes the connection: the client connects again. Then the game server goes
     * away (its connections are reset): the client tries again three times, then returns to the
     * login screen without its hero.
     */
    @Test
    public void aLostConnectionReturnsToTheLoginScreen() throws Exception {
        assertNotNull(StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10));
        Object closed = ArenaTest.field0(GameConfig.connection, "socket");
        StandIn.game.hangUp();
        assertTrue(StandIn.runUntil(() -> {
            Object now = ArenaTest.field0(GameConfig.connection, "socket");
            return now != null && now != closed && GameConfig.connection.connected;
        }, 20));
        StandIn.game.stop();
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof AccountScreen && GameConfig.player == null, 60));
    }
}
