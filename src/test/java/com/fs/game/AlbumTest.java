package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.PetAlbum;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Main-menu cell 3 opens the album; the books turn both ways, the complete first book's reward
     * is claimed once, and a card opens full screen.
     */
    @Test
    public void turnBooksClaimAndOpenACard() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 540, 1065);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof PetAlbum && (int) get("mode") == 1, 10));
        assertEquals(2, (int) get("bookCount"));

        StandIn.tap(activity, 540, 1110);
        assertTrue(StandIn.runUntil(() -> (int) get("bookIndex") == 1 && (int) get("mode") == 0, 10));
        assertEquals(3, (int) get("lastPage"));
        StandIn.tap(activity, 180, 1110);
        assertTrue(StandIn.runUntil(() -> (int) get("bookIndex") == 0 && (int) get("mode") == 1, 10));

        StandIn.tap(activity, 600, 1015);
        assertTrue(StandIn.runUntil(() -> (int) get("mode") == 2, 10));
        assertEquals(14500, GameConfig.player.statusA ^ HeroInfo.xorKey);
        assertEquals(90, GameConfig.player.statusB ^ HeroInfo.xorKey);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 2);

        StandIn.tap(activity, 120, 360);
        assertTrue(StandIn.runUntil(() -> (boolean) get("inDetail"), 10));
    }

    private static Object get(String name) {
        try {
            Field field = PetAlbum.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
