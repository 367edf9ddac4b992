/*
 * Drives the settings screen's comment row with taps and the input dialog. An empty submit must be
 * refused in the client, with nothing reaching StandIn.files.comments; a typed comment must be
 * recorded there and answered with the thanks.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * The settings' comment row: submitting with nothing typed is refused on the client; a typed
     * comment is posted to comments.php and the server's "success" shows the thanks.
     */
    @Test
    public void aTypedCommentIsPostedAndThanked() throws Exception {
        Activity activity = SettingsTest.openSettings();
        StandIn.tap(activity, 360, 805);
        // A condition that is never true just lets the game loop draw for a second, so the next
        // tap lands on the drawn panel.
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 500, 790);     // submit, with nothing typed
        assertTrue(StandIn.runUntil(() -> PetBagPanel.getInstance().text != null, 5));
        assertTrue(PetBagPanel.getInstance().text.startsWith("提交意见不能为空"));
        // Zero recorded comments shows the refusal happened before any request.
        assertEquals(0, StandIn.files.comments.size());
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 640);     // closes the message
        StandIn.runUntil(() -> false, 2);
        StandIn.tap(activity, 360, 500);     // the input box
        // The tap opens the dialog on another thread, so the test waits until it is showing.
        assertTrue(StandIn.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5));
        GameLoader.inputField.setText("更多宠物");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 500, 790);
        assertTrue(StandIn.runUntil(() -> PetBagPanel.getInstance().text != null
                && PetBagPanel.getInstance().text.startsWith("系统已成功接收您的意见"), 10));
        // toString of the list proves exactly one entry, holding the typed text.
        assertEquals("[更多宠物]", StandIn.files.comments.toString());
    }
}
