package com.fs.game;

import android.app.Activity;

import com.fs.game.screen.BattleScreen;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;

/** For the pet screen's tests: Mira opens the pet screen from the bottom bar; its mode. */
final class PetScreen {
    private PetScreen() {
    }

    /** Logs in as the returning player and taps bottom-bar tab 2; the activity, or null. */
    static Activity open() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        if (activity == null) {
            return null;
        }
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 160, 1265);
        return StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen, 10) ? activity : null;
    }

    /** Taps, then lets the program run for the given seconds. */
    static void tap(Activity activity, float x, float y, double seconds) throws InterruptedException {
        StandIn.tap(activity, x, y);
        StandIn.runUntil(() -> false, seconds);
    }

    /** The pet screen's mode (1 the leader page, 2 the pet list, 9 the squad, ...). */
    static int mode() {
        try {
            Field mode = BattleScreen.class.getDeclaredField("mode");
            mode.setAccessible(true);
            return mode.getInt(GameConfig.uiManager);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return -1;
        }
    }
}
