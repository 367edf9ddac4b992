/*
 * Opens the settings, taps the switch-account row, and waits for the account screen with the
 * platform's logout text shown; after that the player is expected to be cleared.
 */
package com.fs.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.AccountScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwitchAccountTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The settings' switch-account row logs out through the platform and returns to the login screen. */
    @Test
    public void switchingAccountReturnsToTheLoginScreen() throws Exception {
        Activity activity = SettingsTest.openSettings();
        StandIn.tap(activity, 360, 355);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof AccountScreen
                && "帐号注销成功".equals(PetBagPanel.getInstance().text), 10));
        assertTrue(GameConfig.player == null);
    }
}
