package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.reward.ActivityRewardData;
import com.fs.game.screen.ArenaScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.tools.GameUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The arena: the ladder around the player, the rivals, the rank rewards (account 10011, Kestrel). */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArenaTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Logs the account in as StandIn.logIn does, with more time for the loading page, which
     * fetches every part's resources, on a busy machine; the main menu's activity.
     */
    static Activity logIn(String uid) throws Exception {
        DkPlatform.getInstance().setLoginUid(uid);
        Activity activity = StandIn.launchOnWifi();
        // the network check can run before the device is put on Wi-Fi: its dialog's OK goes on
        for (int i = 0; i < 24 && !StandIn.runUntil(
                () -> GameConfig.uiManager instanceof com.fs.game.screen.AccountScreen, 5); i++) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                StandIn.tap(activity, 600, 790);
            }
        }
        assertTrue(GameConfig.uiManager instanceof com.fs.game.screen.AccountScreen);
        for (int i = 0; i < 10; i++) {
            StandIn.tap(activity, 360, 600);
            StandIn.runUntil(() -> false, 1.5);
            StandIn.tap(activity, 360, 340);
            if (StandIn.runUntil(() -> GameConfig.uiManager instanceof MainMenuScreen, 3)) {
                return activity;
            }
        }
        throw new AssertionError("no main menu");
    }

    /** Logs the account in and taps the main menu's arena button (b3). */
    static Activity openArena(String uid) throws Exception {
        Activity activity = logIn(uid);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 124, 787);
        return activity;
    }

    @Test
    public void ladderRivalsAndRankRewards() throws Exception {
        Activity activity = openArena("10011");
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ArenaScreen
                && ((List<?>) field0(GameConfig.uiManager, "petList")).size() == 5, 10));
        ArenaScreen arena = (ArenaScreen) GameConfig.uiManager;
        assertEquals(7, field(arena, "currentStage"));
        List<PlayerCard> ladder = (List<PlayerCard>) field(arena, "petList");
        assertEquals("Tamsin", ladder.get(0).playerName);
        assertEquals(7, ladder.get(4).ranking);

        // A row shows that player's lineup; back closes it.
        assertTrue(tapUntil(activity, 356, 610, () -> (boolean) field0(arena, "challengeActive")));
        PlayerCard shown = (PlayerCard) field(arena, "selectedCard");
        assertEquals("Tamsin", shown.playerName);
        assertEquals("Cinder Kit", shown.slots[0].name);
        assertTrue(tapUntil(activity, 67, 348, () -> !(boolean) field0(arena, "challengeActive")));

        assertTrue(tapTab(activity, arena, 1, () -> ((List<?>) field0(arena, "rivalList")).size() == 9));
        assertEquals("Rowan", ((List<PlayerCard>) field(arena, "rivalList")).get(0).playerName);

        // the ranks are listed before their rewards are set on them
        assertTrue(tapTab(activity, arena, 2, () -> {
            List<?> ranks = (List<?>) field0(arena, "rankList");
            return ranks.size() == 16 && field0(ranks.get(1), "titles") != null
                    && field0(ranks.get(2), "descriptions") != null;
        }));
        List<?> ranks = (List<?>) field(arena, "rankList");
        assertEquals("Tide Pupx1", ((String[]) field(ranks.get(1), "titles"))[1]);
        assertEquals("Soul Draughtx2", ((String[]) field(ranks.get(2), "descriptions"))[1]);
        assertEquals(20, ActivityRewardData.getInstance().currentStage);
    }

    /**
     * Taps until the condition holds (a list still scrolling into place takes no taps), 3 times at
     * most.
     */
    static boolean tapUntil(Activity activity, float x, float y, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            StandIn.runUntil(() -> false, 1);
            StandIn.tap(activity, x, y);
            if (StandIn.runUntil(condition, 4)) {
                // the game reads a reply on its own thread: let it finish the rest of it
                StandIn.runUntil(() -> false, 0.3);
                return true;
            }
        }
        return false;
    }

    /** Taps the arena's tab i, where its render draws it, until the condition holds. */
    static boolean tapTab(Activity activity, ArenaScreen arena, int i, java.util.function.BooleanSupplier condition)
            throws Exception {
        int top = MessageBox.bgImage.c() + HeroInfo.getPanelHeight()
                + ((javax.microedition.lcdui.j) field(arena, "topBanner")).c() + GameUtils.scaleForDevice(8);
        int x = GameUtils.scaleForDevice(((int[]) field(arena, "slotOffsets2"))[i]) + 4;
        for (int k = 0; k < 3; k++) {
            StandIn.runUntil(() -> false, 1);
            tapCanvas(activity, x, top + 4);
            if (StandIn.runUntil(condition, 4)) {
                StandIn.runUntil(() -> false, 0.3);
                return true;
            }
        }
        return false;
    }

    /** A tap at a point of the game's canvas (which the activity shows scaled, under its title). */
    static void tapCanvas(Activity activity, int x, int y) {
        int[] at = new int[2];
        ((android.view.View) GameConfig.screen).getLocationOnScreen(at);
        float scale = javax.microedition.lcdui.c.T;
        StandIn.tap(activity, at[0] + x * scale, at[1] + y * scale);
    }

    /** Taps the yes button of the yes/no prompt that shows (PetBagPanel.findTouchedButton). */
    static void tapYes(Activity activity) throws Exception {
        PetBagPanel panel = PetBagPanel.getInstance();
        assertTrue(StandIn.runUntil(() -> (int) field0(panel, "promptHeight") > 0 && !panel.animateIn, 5));
        int height = (int) field(panel, "promptHeight");
        javax.microedition.lcdui.j cap = (javax.microedition.lcdui.j) field(panel, "capImage");
        int top = (javax.microedition.lcdui.c.R_2 - height) / 2;
        tapCanvas(activity, 96 + cap.b() / 2, top + height - 56 + cap.c() / 2);
    }

    static Object field0(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
