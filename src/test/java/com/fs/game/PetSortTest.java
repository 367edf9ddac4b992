package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.widget.ScrollArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PetSortTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The pet list's sort bar (排序) opens its selector; 稀有度降序, drawn up to the middle row and
     * tapped, puts Storm Kit (3 stars) first after the leader and the 1-star pets last; 默认 puts
     * the list back in the order of the pets' ids.
     */
    @Test
    public void sortByRarityThenByDefault() throws Exception {
        Activity activity = PetScreen.open();
        assertNotNull(activity);
        PetScreen.tap(activity, 470, 1010, 2);    // the album tab of the leader page
        assertTrue(StandIn.runUntil(() -> PetScreen.mode() == 2, 10));
        List<Integer> byId = Arrays.asList(12, 13, 14, 15, 16, 17);
        assertEquals(byId, ids());
        StandIn.tap(activity, 640, 211);          // 排序
        assertTrue(StandIn.runUntil(() -> (int) PetEvolveTest.field("focusIndex") == 1, 10)); // 默认
        SummonFriendTest.drag(activity, 360, 596, 360, 492);
        // the drag let go, the list at rest a row up: 稀有度降序 in the middle row
        assertTrue(StandIn.runUntil(() -> {
            ScrollArea options = (ScrollArea) PetEvolveTest.field("itemSelector");
            return !options.pressed && options.position == options.y - options.itemSize
                    && (int) PetEvolveTest.field("focusIndex") == 2;
        }, 10));
        StandIn.tap(activity, 360, 596);          // 稀有度降序
        List<Integer> byRarity = Arrays.asList(12, 16, 13, 17, 14, 15);
        StandIn.runUntil(() -> ids().equals(byRarity), 10);
        assertEquals(byRarity, ids());
        StandIn.tap(activity, 640, 211);
        assertTrue(StandIn.runUntil(() -> (int) PetEvolveTest.field("focusIndex") == 1, 10));
        StandIn.tap(activity, 360, 596);          // 默认
        StandIn.runUntil(() -> ids().equals(byId), 10);
        assertEquals(byId, ids());
    }

    /** The typeIds of the grid's pets, in its order. */
    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Object card : (List<?>) PetEvolveTest.field("entries")) {
            ids.add(((HeroCard) card).typeId);
        }
        return ids;
    }
}
