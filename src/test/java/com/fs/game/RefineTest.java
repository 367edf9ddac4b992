package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.RefineScreen;
import com.fs.game.screen.SceneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The furnace (八卦炉), from the hub's strip. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RefineTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The first chest gives 3 spirit stones; the regular recipe takes 2 and 500 coins and gives a
     * pet, whose card the result icon opens; with 1 stone left the recipe is refused.
     */
    @Test
    public void refineARecipeIntoAPet() throws Exception {
        Activity activity = ActivityTest.openHub();
        StandIn.tap(activity, 100, 460);
        // The chest's items are added after the money.
        assertTrue(StandIn.runUntil(() -> ActivityTest.coins() == 13500 && stones() == 3, 10));

        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 290, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ActivityTest.scene() instanceof RefineScreen
                        && ((RefineScreen) ActivityTest.scene()).stage2 == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        RefineScreen refine = (RefineScreen) ActivityTest.scene();
        assertEquals(1, ListCache.getInstance().history.size());
        assertEquals(1, ListCache.getInstance().pending.size());

        StandIn.tap(activity, 540, 970);
        assertTrue(StandIn.runUntil(() -> refine.stage2 == 2, 3));
        assertEquals(0, ActivityTest.field(refine, "category"));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 440, 370);
        assertTrue(StandIn.runUntil(() -> "炼化成功".equals(PetBagPanel.getInstance().text), 8));
        assertEquals(13000, ActivityTest.coins());
        assertEquals("Tide Pup", ((HeroCard) ExtraItemManager.getInstance().byType.get(2)).name);

        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 440, 370);
        assertTrue(StandIn.runUntil(() -> "材料不足，不能进行炼化".equals(PetBagPanel.getInstance().text), 3));

        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        SceneHost host = (SceneHost) GameConfig.uiManager;
        StandIn.tap(activity, 598, 358);
        assertTrue(StandIn.runUntil(() -> host.busy, 3));
        assertEquals("Tide Pup", host.dialog.name);
    }

    /** The spirit stones (item 501) the player has, 0 while the game thread is still adding them. */
    private static int stones() {
        try {
            GoodsItem item = ItemManager.getInstance().findById(501);
            return item == null ? 0 : item.checksum ^ HeroInfo.xorKey;
        } catch (java.util.ConcurrentModificationException e) {
            return 0;
        }
    }
}
