/*
 * Opens the album from the main menu by tapping device points, then waits on PetAlbum's private
 * fields, read by reflection through get, for each expected state. Coins and crystals are checked
 * after XOR with HeroInfo.xorKey. The field reads only make sense while GameConfig.uiManager is
 * the album.
 */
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

    /**
     * JUnit runs this after every test, failed or not, so GameLoader.running is false before the
     * next test starts.
     */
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
        // The instanceof check comes first, so && skips get until the album is the current screen.
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof PetAlbum && (int) get("mode") == 1, 10));
        assertEquals(2, (int) get("bookCount"));

        StandIn.tap(activity, 540, 1110);
        assertTrue(StandIn.runUntil(() -> (int) get("bookIndex") == 1 && (int) get("mode") == 0
                && (int) get("lastPage") == 3, 10));
        StandIn.tap(activity, 180, 1110);
        assertTrue(StandIn.runUntil(() -> (int) get("bookIndex") == 0 && (int) get("mode") == 1, 10));

        StandIn.tap(activity, 600, 1015);
        // The claim's reply sets the book's state before the money.
        assertTrue(StandIn.runUntil(() -> (int) get("mode") == 2 && (GameConfig.player.statusA ^ HeroInfo.xorKey) == 14500
                && (GameConfig.player.statusB ^ HeroInfo.xorKey) == 90, 10));
        // A condition that never holds turns runUntil into a plain wait of the given seconds.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 2);

        StandIn.tap(activity, 120, 360);
        assertTrue(StandIn.runUntil(() -> (boolean) get("inDetail"), 10));
    }

    private static Object get(String name) {
        try {
            // The field is looked up on PetAlbum itself, so it must be declared there; Field.get
            // throws IllegalArgumentException, which is not caught here, if uiManager is not a
            // PetAlbum.
            Field field = PetAlbum.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
