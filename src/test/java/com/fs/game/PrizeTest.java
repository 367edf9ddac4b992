/*
 * Logs player 10003 in until the prize screen shows, opens and closes the grand prize's detail,
 * draws a cell and checks the money it added, then closes the screen to reach the city screen.
 * Screen state is read by reflection from the private fields of the current PrizeScreen, and money
 * sums the two XOR-masked currency fields.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.CityScreen;
import com.fs.game.screen.PrizeScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrizeTest {

    /**
     * JUnit runs this after each test, pass or fail, clearing the static GameLoader.running flag
     * that all the tests share.
     */
    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * A player offered the day's prize draw sees it over the main menu: the grand prize's detail,
     * then a drawn cell and its prize; closing it shows the events board.
     */
    @Test
    public void drawACellAndSeeThePrize() throws Exception {
        DkPlatform.getInstance().setLoginUid("10003");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof PrizeScreen, 10);
        assertNotNull(activity);
        StandIn.runUntil(() -> false, 1);

        StandIn.tap(activity, 635, 1055);
        assertTrue(StandIn.runUntil(() -> (boolean) get("showingDetail") && get("detailState") != null, 10));
        assertEquals("Ember Fox", ((HeroCard) get("detailState")).name);
        StandIn.tap(activity, 360, 640);
        assertTrue(StandIn.runUntil(() -> !(boolean) get("showingDetail"), 5));

        // Taken before the draw so that the difference afterward is what the drawn prize added.
        int money = money();
        StandIn.tap(activity, 75, 400);
        // The reply sets the drawn item before the money.
        assertTrue(StandIn.runUntil(() -> (int) get("pendingItem") > 0 && money() != money, 10));
        assertEquals(0, (int) get("highlightedIndex"));
        int won = money() - money;
        // Because money sums both currency fields, the check accepts either prize amount whichever
        // field it lands in.
        assertTrue(won == 500 || won == 5);
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 360, 640);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof CityScreen, 10));
    }

    private static int money() {
        return (GameConfig.player.statusA ^ HeroInfo.xorKey) + (GameConfig.player.statusB ^ HeroInfo.xorKey);
    }

    /**
     * Only valid while GameConfig.uiManager is a PrizeScreen; a wrong field name becomes an
     * AssertionError that fails the test.
     */
    private static Object get(String name) {
        try {
            Field field = PrizeScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
