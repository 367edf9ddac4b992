package com.fs.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.GuildPanel;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.widget.ScrollArea;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The guild tests' steps: account 10015 (Rowan, master of Azure Lotus) opens the guild from the
 * main menu, and taps its menu and rows (screen pixels, the canvas drawn 1.125 times from y 112).
 */
final class GuildPlay {
    /** The guild menu's rows, from the top: members, applicants, challenges, chests, exchange, leave. */
    static final int[] MENU_Y = {440, 538, 637, 736, 835, 934};
    /** The prompt's yes button. */
    static final int YES_X = 162;
    static final int YES_Y = 800;

    private GuildPlay() {
    }

    /** Logs in with the account and taps the main menu's guild button (b4). */
    static Activity tapGuildButton(String uid) throws Exception {
        DkPlatform.getInstance().setLoginUid(uid);
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        StandIn.runUntil(() -> false, 2);
        assertTrue(StandIn.runUntil(GuildPlay::idle, 10));
        StandIn.tap(activity, 569, 921);
        return activity;
    }

    /** Opens the guild screen with the account, and waits for its menu to be in place. */
    static Activity openGuild(String uid) throws Exception {
        Activity activity = tapGuildButton(uid);
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof GuildPanel && idle(), 10));
        return activity;
    }

    /**
     * Taps once the screen takes taps, then waits until the game has handled the tap and all it
     * led to: the answers in, the rows slid in, a message or prompt fully open.
     */
    static void tap(Activity activity, int x, int y) throws InterruptedException {
        assertTrue(StandIn.runUntil(GuildPlay::idle, 10));
        StandIn.tap(activity, x, y);
        assertTrue(StandIn.runUntil(GuildPlay::idle, 10));
    }

    /**
     * Whether the game is at rest: no tap waiting for a frame, no request waiting for its answer
     * (taps are dropped then), no message or prompt opening or closing (a prompt's buttons answer
     * once it is drawn), and on the guild screen no view pending and no list sliding (its taps are
     * ignored then). Read on the frame loop's lock, so no frame is seen half done.
     */
    static boolean idle() {
        synchronized (GameConfig.screen) {
            try {
                PetBagPanel panel = PetBagPanel.getInstance();
                if (!QuestBattleTest.settled()
                        || panel.animateIn || panel.animateOut || panel.state == 1 && panel.promptHeight <= 0) {
                    return false;
                }
                if (!(GameConfig.uiManager instanceof GuildPanel)) {
                    return true;
                }
                Method listOf = GuildPanel.class.getDeclaredMethod("listOf", int.class);
                listOf.setAccessible(true);
                ScrollArea list = (ScrollArea) listOf.invoke(GameConfig.uiManager, field(GameConfig.uiManager, "view"));
                return (Integer) field(GameConfig.uiManager, "pendingView") < 0 && !list.isAnimating();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the message the screen shows, which closes it. */
    static void closeMessage(Activity activity) throws InterruptedException {
        tap(activity, 360, 695);
    }

    /** The screen pixel y of a list row's middle. */
    static int rowY(int row) {
        return 462 + 144 * row;
    }

    /** A row's button: 0 the right one, 1 the one left of it. */
    static int buttonX(int area) {
        return area == 0 ? 601 : 430;
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The guild screen's list of that name. */
    static List<?> list(String name) throws Exception {
        return (List<?>) field(GameConfig.uiManager, name);
    }

    /** The message the screen shows. */
    static String message() {
        return PetBagPanel.getInstance().text;
    }
}
