/*
 * Opens the summon screen, takes the first entry of its friendList, scrolls the list up with a
 * drawn gesture, and taps the entry's button until that card's requested flag turns true. The drag
 * helper builds the gesture from raw MotionEvents sent to the window's decor view and lets the
 * game run between them.
 */
package com.fs.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummonFriendTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** The summon's latest drawers list scrolls into view, and its button asks to add the drawer as a friend. */
    @Test
    public void addALatestDrawerAsFriend() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 480, 1235);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen2 && SummonTest.get("scrollPanel") != null, 10));
        StandIn.runUntil(() -> false, 1.5);
        PlayerCard drawer = ((PlayerCard[]) SummonTest.get("friendList"))[0];
        // The same card object is read again by the final wait, which passes only once its flag
        // flips.
        assertFalse(drawer.requested);

        drag(activity, 360, 1050, 360, 250);
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 490, 990);
        assertTrue(StandIn.runUntil(() -> drawer.requested, 5));
    }

    /** A finger drawn up the screen in small steps. */
    static void drag(Activity activity, float x, float y, float x2, float y2) throws InterruptedException {
        View view = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten move events each add a tenth of the distance: going from y 1050 to 250, step 1 lands
        // at 970 and step 10 at 250, and the float arithmetic keeps fractions.
        for (int i = 1; i <= 10; i++) {
            StandIn.runUntil(() -> false, 0.05);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE,
                    x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
        }
        // The up event comes 50 after the last move's event time of 200, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
