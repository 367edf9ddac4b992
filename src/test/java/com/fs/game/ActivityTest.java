package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ActivityScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.SceneHost;
import com.fs.game.screen.ShakeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The daily activity, the hub's first scene: bottom-bar tab 3 opens it. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** A private field of the program's object (the hub's scene, a screen's state). */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Logs in as Mira and opens the hub from the bottom bar's tab 3. */
    static Activity openHub() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 265, 1250);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof SceneHost && !GameLoader.busy, 10));
        return activity;
    }

    static Object scene() throws Exception {
        return field(GameConfig.uiManager, "current");
    }

    static int coins() {
        return GameConfig.player.statusA ^ HeroInfo.xorKey;
    }

    static int crystals() {
        return GameConfig.player.statusB ^ HeroInfo.xorKey;
    }

    /**
     * Mira finished 40 of the 60 points: the first chest gives its coins and crystals once and
     * stays claimed; the box shows what the chests hold; a task's "go" opens its scene (the money
     * tree).
     */
    @Test
    public void chestsPreviewAndGo() throws Exception {
        Activity activity = openHub();
        ActivityScreen activityScreen = (ActivityScreen) scene();
        assertEquals(40, field(activityScreen, "completedPoints"));
        assertEquals(60, field(activityScreen, "totalPoints"));
        assertEquals(2, ((java.util.List<?>) field(activityScreen, "taskList")).size());

        StandIn.tap(activity, 100, 460);
        assertTrue(StandIn.runUntil(() -> coins() == 13500 && crystals() == 85, 10));
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 100, 460);
        StandIn.runUntil(() -> false, 2);
        assertEquals(13500, coins());

        StandIn.tap(activity, 100, 380);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return (Boolean) field(activityScreen, "showingRewards");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        int[] counts = (int[]) field(activityScreen, "rewardCounts");
        assertEquals("[5, 1000, 3, 10, 2000, 20, 5000]", java.util.Arrays.toString(counts));
        StandIn.tap(activity, 60, 380);
        StandIn.runUntil(() -> false, 1);

        StandIn.tap(activity, 570, 760);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return scene() instanceof ShakeScreen && !GameLoader.busy;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));

        // Back to the activity from the strip: the server keeps the first chest claimed.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 155, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return scene() instanceof ActivityScreen && !GameLoader.busy;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        assertEquals("[2, 1, 0]", java.util.Arrays.toString((int[]) field(scene(), "tabStates")));
    }
}
