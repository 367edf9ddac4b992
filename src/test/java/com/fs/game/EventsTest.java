/*
 * Logs in, checks the event lists that come with entering the game, then walks CityScreen through
 * its private state field. The bottom-bar tap shows state 3 (the notice), closing it gives 0 (the
 * list), an event gives 1 (its detail), and the banner opens BattleScreen2. get reads any
 * CityScreen field of the current screen and turns reflection failures into AssertionError so the
 * waiting lambdas can call it.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.CityScreen;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventsTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The events arrive with the enter; bottom-bar tab 4 shows the notice once, then the list; an
     * event opens its detail, and its banner opens the screen it names (summon).
     */
    @Test
    public void eventListDetailAndBanner() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        // Three events arrive, of which two are in the pickable list.
        assertEquals(3, StageManager.getInstance().allItems.size());
        assertEquals(2, StageManager.getInstance().pickable.size());

        StandIn.tap(activity, 370, 1235);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof CityScreen && (int) get("state") == 3, 10));
        // Lets frames run for a second so the notice is drawn before the close tap.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 650, 215);
        assertTrue(StandIn.runUntil(() -> (int) get("state") == 0, 5));
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 420);
        assertTrue(StandIn.runUntil(() -> (int) get("state") == 1, 5));
        // The opened detail's levelData has y of 1, tying the detail to the tapped event.
        assertEquals(1, ((RichText) get("levelData")).y);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 350);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen2, 10));
    }

    private static Object get(String name) {
        try {
            Field field = CityScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
