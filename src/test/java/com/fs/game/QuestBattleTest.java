package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;

import com.fs.game.screen.BattleResultScreen;
import com.fs.game.screen.DungeonScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.QuestPage;
import com.fs.game.screen.StoryScene;
import com.fs.game.tools.GameUtils;
import com.fs.game.widget.ScrollArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestBattleTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Taps once the game takes taps, then waits until it has handled the tap and has its answer,
     * with the rows of the new list slid in.
     */
    static void tapAndWait(Activity activity, float x, float y) throws InterruptedException {
        assertTrue(StandIn.runUntil(QuestBattleTest::settled, 10));
        StandIn.tap(activity, x, y);
        assertTrue(StandIn.runUntil(QuestBattleTest::settled, 10));
    }

    /**
     * Whether the game has no tap waiting for a frame and no request waiting for its answer (taps
     * are dropped then), and the quest list or the dungeon's list is not sliding (a tap on it is
     * swallowed then). Read on the frame loop's lock, so no frame is seen half done.
     */
    static boolean settled() {
        synchronized (GameConfig.screen) {
            try {
                if (GameLoader.busy || (Integer) field(GameConfig.screen, "touchCount") != 0
                        || (Integer) field(GameConfig.screen, "upCount") != 0) {
                    return false;
                }
                Object screen = GameConfig.uiManager;
                ScrollArea quests = screen instanceof QuestPage ? (ScrollArea) field(screen, "questPanel") : null;
                ScrollArea stages = screen instanceof DungeonScreen ? (ScrollArea) field(screen, "listView") : null;
                return (quests == null || !quests.isAnimating()) && (stages == null || !stages.isAnimating());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A field of an object, from its class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Taps the button of a quest's row on the quest page (20 units into the row, 210 from its
     * left, as QuestPage lays it out), then waits for the answer. The game draws 640 units wide
     * below a 112 pixel title bar on the 720 pixel screen.
     */
    static void tapQuest(Activity activity, int questId) throws Exception {
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof QuestPage && settled(), 10));
        Object list = field(GameConfig.uiManager, "questPanel");
        java.util.List<?> items = (java.util.List<?>) field(list, "items");
        int index = 0;
        while (((com.fs.game.RankItem) items.get(index)).id != questId) {
            index++;
        }
        int expanded = (Integer) field(list, "expandedIndex");
        int itemSize = (Integer) field(list, "itemSize");
        int top = (Integer) field(list, "position") + index * itemSize;
        if (expanded != -1 && index > expanded) {
            top += (Integer) field(list, "expandedSize") - itemSize;
        }
        int x = (Integer) field(list, "x") + 420 + 30;
        int y = top + 20 + 30;
        tapAndWait(activity, x * 1.125f, 112 + y * 1.125f);
    }

    /**
     * Sora's quest "Forest Path" is under way: its row opens the quest's dungeon, the first stage
     * is fought, the battle plays back and ends on the result screen with the stage's exp; its
     * lower left corner, with no battle saved for replay, goes on to the dungeon.
     */
    @Test
    public void questBattleEndsOnTheResultScreen() throws Exception {
        DkPlatform.getInstance().setLoginUid("10010");
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        tapAndWait(activity, 360, 822);
        assertTrue(GameConfig.uiManager instanceof QuestPage);
        tapQuest(activity, 3001);
        StandIn.tap(activity, 355, 570);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof StoryScene, 8));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 60));
        assertEquals(340 + 60, GameConfig.player.expCurrent ^ HeroInfo.xorKey);

        // No replay button is drawn there, so the corner goes on as the rest of the screen does.
        Object result = GameConfig.uiManager;
        javax.microedition.lcdui.j replay = (javax.microedition.lcdui.j) field(result, "closeButtonImage");
        float x = (GameUtils.scaleForDevice(5) + replay.b() / 2) * 1.125f;
        float y = 112 + (javax.microedition.lcdui.c.R_2 - GameUtils.scaleForDevice(40) - replay.c() / 2) * 1.125f;
        assertTrue(ArenaTest.tapUntil(activity, x, y, () -> GameConfig.uiManager != result));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof DungeonScreen, 10));
    }
}
