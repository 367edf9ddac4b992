/*
 * Exercises the activity's pause and back-key paths against the game loop. A pause followed by a
 * resume must leave GameConfig.screen paused until a tap, and the back key must show the exit
 * dialog. The negative button keeps GameLoader.running and the activity alive, and the positive
 * one finishes the activity.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExitAndPauseTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Pausing the activity pauses the game ("游戏暂停"), which stays paused when the activity
     * comes back until a tap resumes it; the back key asks
     * "确定要退出吗？": no keeps the game, yes closes the activity.
     */
    @Test
    public void pauseResumesOnATapAndBackAsksBeforeExiting() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        new Instrumentation().callActivityOnPause(activity);
        // Resuming right after the pause must not clear the game's paused flag.
        new Instrumentation().callActivityOnResume(activity);
        assertTrue(GameConfig.screen.paused);
        // A second of frames confirms that the loop itself does not unpause.
        StandIn.runUntil(() -> false, 1);
        assertTrue(GameConfig.screen.paused);
        // A tap anywhere, here the screen's centre, is what resumes.
        StandIn.tap(activity, 360, 640);
        assertTrue(StandIn.runUntil(() -> !GameConfig.screen.paused, 3));

        activity.onBackPressed();
        assertTrue(StandIn.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must leave the loop running and the activity open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.runUntil(() -> false, 1);
        assertTrue(GameLoader.running);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The dismissed first dialog is still the latest until a new one shows, so the wait
        // requires a different instance.
        assertTrue(StandIn.runUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().isShowing(), 3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.runUntil(activity::isFinishing, 5));
    }
}
