package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.BattleScreen2;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummonTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Bottom-bar tab 5 opens the summon; the free single draw of the crystal pool, a paid one from
     * the room, then a confirmed ten-draw of the silver pool: each shows its cards, the pets join
     * the player's and the prices are paid.
     */
    @Test
    public void singleAndTenDraws() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        int pets = ExtraItemManager.getInstance().byType.size();
        StandIn.tap(activity, 480, 1235);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleScreen2 && get("scrollPanel") != null, 10));
        assertEquals(1, ((PlayerCard[]) get("friendList")).length);

        StandIn.tap(activity, 130, 1005);
        assertTrue(StandIn.runUntil(() -> Boolean.TRUE.equals(get("introDone")), 15));
        assertEquals(1, ((HeroCard[]) get("cardSlots")).length);
        assertEquals(80, GameConfig.player.statusB ^ HeroInfo.xorKey);

        StandIn.tap(activity, 70, 1190);
        // The draw's reply sets the crystals before it restarts the intro: the first draw's is still done.
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusB ^ HeroInfo.xorKey) == 50
                && Boolean.FALSE.equals(get("introDone")), 10));
        assertTrue(StandIn.runUntil(() -> Boolean.TRUE.equals(get("introDone")), 15));

        StandIn.tap(activity, 650, 1190);
        assertTrue(StandIn.runUntil(() -> Boolean.FALSE.equals(get("inRoom")), 5));
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 505, 796);
        assertTrue(StandIn.runUntil(() -> Boolean.TRUE.equals(get("armed")), 10));
        StandIn.runUntil(() -> false, 1.5);
        StandIn.tap(activity, 160, 780);
        assertTrue(StandIn.runUntil(() -> Boolean.TRUE.equals(get("inRoom")) && ((HeroCard[]) get("cardSlots")).length == 10, 10));
        assertEquals(2500, GameConfig.player.statusA ^ HeroInfo.xorKey);
        assertTrue(StandIn.runUntil(() -> ExtraItemManager.getInstance().byType.size() == pets + 12, 5));
    }

    static Object get(String name) {
        try {
            Field field = BattleScreen2.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameConfig.uiManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
