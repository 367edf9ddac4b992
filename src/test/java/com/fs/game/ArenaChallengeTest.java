package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fs.game.screen.ArenaScreen;
import com.fs.game.screen.BattleResultScreen;
import com.fs.game.tools.GameUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** An arena challenge (53): Kestrel beats Quill, played through to its result and replayed, and takes rank 5. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArenaChallengeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    @Test
    public void challengeIsPlayedToItsResult() throws Exception {
        Activity activity = ArenaTest.openArena("10011");
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ArenaScreen
                && ((java.util.List<?>) ArenaTest.field0(GameConfig.uiManager, "petList")).size() == 5, 10));
        ArenaScreen arena = (ArenaScreen) GameConfig.uiManager;

        // The challenge button of the third row, Quill (rank 5).
        assertTrue(ArenaTest.tapUntil(activity, 522, 1075, () -> GameConfig.uiManager != arena));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof BattleResultScreen, 90));
        BattleResultScreen result = (BattleResultScreen) GameConfig.uiManager;
        assertEquals(5, ArenaTest.field(result, "itemD"));
        assertEquals(20, ArenaTest.field(result, "itemA"));

        // The replay button (lower left) plays the saved battle again and returns to the result.
        javax.microedition.lcdui.j replay = (javax.microedition.lcdui.j) ArenaTest.field(result, "closeButtonImage");
        float x = (GameUtils.scaleForDevice(5) + replay.b() / 2) * 1.125f;
        float y = 112 + (javax.microedition.lcdui.c.R_2 - GameUtils.scaleForDevice(40) - replay.c() / 2) * 1.125f;
        assertTrue(ArenaTest.tapUntil(activity, x, y, () -> GameConfig.uiManager != result));
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager == result, 90));

        // A tap goes back to the arena, where Kestrel now stands fifth.
        assertTrue(ArenaTest.tapUntil(activity, 360, 700, () -> GameConfig.uiManager == arena));
        assertEquals(5, ArenaTest.field(arena, "currentStage"));
    }
}
