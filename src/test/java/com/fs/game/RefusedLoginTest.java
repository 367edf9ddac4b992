/*
 * Checks that a platform login answer other than 1021 leaves the client on AccountScreen, with no
 * world, no player, and DkPlatform not logged in.
 */
package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.AccountScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RefusedLoginTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A platform login that answers anything but 1021 sends nothing and stays on the login screen. */
    @Test
    public void refusedLoginStaysOnTheLoginScreen() throws Exception {
        DkPlatform.getInstance().setLoginAnswer(1022);
        // logIn returns null when the world never appears within its two attempts.
        assertNull(StandIn.logIn(() -> GameConfig.world != null, 2));
        assertTrue(GameConfig.uiManager instanceof AccountScreen);
        assertNull(GameConfig.player);
        assertFalse(DkPlatform.getInstance().dkIsLogined());
    }
}
