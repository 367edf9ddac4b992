package com.fs.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fs.game.screen.ItemBagScreen;
import com.fs.game.screen.MainMenuScreen;
import com.fs.game.screen.ShopPanel;

import org.robolectric.shadows.ShadowDialog;

/** The steps of the shop and item bag tests: the taps of a user, at the places the screens draw their controls. */
final class ShopSteps {
    /** The first item of a shop list, the quantity box and the dialog's confirm button. */
    static final int ROW_X = 300, ROW_Y = 475, BOX_X = 360, BOX_Y = 732, OK_X = 95, OK_Y = 920;

    private ShopSteps() {
    }

    /** Logs in as the returning player and opens the shop from the bottom bar; both lists loaded. */
    static Activity openShop() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 680, 1260);
        StandIn.runUntil(() -> GameConfig.uiManager instanceof ShopPanel && !GameLoader.busy, 10);
        StandIn.runUntil(() -> false, 1);
        return activity;
    }

    /** Logs in as the returning player and opens the item bag from the main menu's first cell. */
    static Activity openBag() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 189, 1065);
        StandIn.runUntil(() -> GameConfig.uiManager instanceof ItemBagScreen, 5);
        StandIn.runUntil(() -> false, 2);
        return activity;
    }

    /** Opens the item of the given row of the shown list, types the quantity and confirms. */
    static void order(Activity activity, int row, String quantity) throws Exception {
        StandIn.tap(activity, ROW_X, ROW_Y + row * 196);
        StandIn.runUntil(() -> false, 1);
        if (quantity != null) {
            StandIn.tap(activity, BOX_X, BOX_Y);
            StandIn.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3);
            GameLoader.inputField.setText(quantity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.runUntil(() -> false, 0.5);
        }
        StandIn.tap(activity, OK_X, OK_Y);
        StandIn.runUntil(() -> PetBagPanel.getInstance().promptHeight > 0, 3);
    }

    /** Taps the left (yes) button of the confirm prompt that is showing. */
    static void yes(Activity activity) throws Exception {
        PetBagPanel panel = PetBagPanel.getInstance();
        for (int y = 0; y < 1280; y += 4) {
            if (panel.findTouchedButton(120, y) == 0) {
                tapCanvas(activity, 120, y + 8);
                return;
            }
        }
        throw new AssertionError("no prompt");
    }

    /** A tap at a point of the game's canvas (the screens' own pixels, scaled to the window's). */
    static void tapCanvas(Activity activity, int x, int y) {
        int[] canvas = new int[2];
        GameConfig.screen.getLocationInWindow(canvas);
        float scale = javax.microedition.lcdui.c.T;
        StandIn.tap(activity, x * scale + canvas[0], y * scale + canvas[1]);
    }
}
