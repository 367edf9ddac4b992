package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.fs.game.screen.ExchangeScreen;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The exchange code, the strip's last scene. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExchangeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    private static Activity openExchange() throws Exception {
        Activity activity = ActivityTest.openHub();
        // Two steps of the strip's right arrow bring the exchange icon into view.
        StandIn.tap(activity, 690, 265);
        StandIn.runUntil(() -> false, 0.5);
        StandIn.tap(activity, 690, 265);
        StandIn.runUntil(() -> false, 0.5);
        StandIn.tap(activity, 560, 240);
        assertTrue(StandIn.runUntil(() -> {
            try {
                return ActivityTest.scene() instanceof ExchangeScreen;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5));
        return activity;
    }

    /** Types text into the input dialog that the tap on the field opens, and presses OK. */
    private static void type(Activity activity, String text) throws Exception {
        type(activity, text, text);
    }

    /** Types text into the input dialog and waits for the field to hold what the filter keeps. */
    private static void type(Activity activity, String text, String kept) throws Exception {
        // The game thread clears the code after it asks for the dialog, so a code typed before that
        // is lost: a mark in the field shows when it has.
        java.lang.reflect.Field code = ExchangeScreen.class.getDeclaredField("exchangeCode");
        code.setAccessible(true);
        code.set(ActivityTest.scene(), "-");
        StandIn.tap(activity, 200, 760);
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && GameLoader.inputField != null
                && code() == null;
        assertTrue(StandIn.runUntil(shown, 10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GameLoader.inputField.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.runUntil(() -> kept.equals(code()), 5));
        StandIn.runUntil(() -> false, 0.5);
    }

    private static Object code() {
        try {
            return ActivityTest.field(ActivityTest.scene(), "exchangeCode");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static BooleanSupplier message(String text) {
        return () -> text.equals(PetBagPanel.getInstance().text);
    }

    /**
     * With no code typed, OK sends nothing and shows the code's own tip. A code the world holds
     * is taken once, with the server's text; the same code again and a code the world doesn't
     * hold are refused with the server's texts.
     */
    @Test
    public void codeIsSentAndTheServerAnswers() throws Exception {
        Activity activity = openExchange();
        StandIn.tap(activity, 166, 875);
        // The tip is a flash that clears itself after some frames.
        assertTrue(StandIn.runUntil(
                () -> "兑换码不能为空".equals(ArenaTest.field0(PetBagPanel.getInstance(), "pendingText")), 10));
        assertEquals(false, GameLoader.busy);

        type(activity, "gift2026");
        assertEquals("gift2026", ActivityTest.field(ActivityTest.scene(), "exchangeCode"));
        int coins = GameConfig.player.statusA ^ HeroInfo.xorKey;
        int crystals = GameConfig.player.statusB ^ HeroInfo.xorKey;
        StandIn.tap(activity, 166, 875);
        assertTrue(StandIn.runUntil(message("兑换成功，获得2000金币和20晶魂"), 5));
        // the header's money
        assertTrue(StandIn.runUntil(() -> (GameConfig.player.statusA ^ HeroInfo.xorKey) == coins + 2000
                && (GameConfig.player.statusB ^ HeroInfo.xorKey) == crystals + 20, 5));
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 166, 875);
        assertTrue(StandIn.runUntil(message("该兑换码已经使用过了"), 5));
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        type(activity, "NOSUCH");
        StandIn.tap(activity, 166, 875);
        assertTrue(StandIn.runUntil(message("兑换码无效"), 5));
        // the code filter drops each separator and keeps every letter and digit around it
        StandIn.tap(activity, 360, 640);
        StandIn.runUntil(() -> false, 1);
        type(activity, "gift-20-26", "gift2026");
    }
}
