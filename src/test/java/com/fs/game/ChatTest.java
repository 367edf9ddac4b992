package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.fs.game.screen.ChatScreen;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Types text into the input dialog that the last tap opened, and presses OK. */
    static void type(String text) throws InterruptedException {
        assertTrue(StandIn.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && GameLoader.inputField != null, 5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GameLoader.inputField.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Object field(String name) throws Exception {
        Field f = ChatScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(GameConfig.uiManager);
    }

    private static ChatEntry last() {
        List messages = ChatManager.getInstance().messages;
        return (ChatEntry) messages.get(messages.size() - 1);
    }

    private static boolean idle() {
        return !GameLoader.busy && !PetBagPanel.getInstance().hasTitle;
    }

    /**
     * The chat corner opens the world channel; a typed line comes back into the list; a sender's
     * name shows the profile, whose button adds the sender as a friend; a shown pet opens its card;
     * the second channel lists its own lines.
     */
    @Test
    public void worldChatSendsALineShowsProfilesAndPetsAndSwitchesChannel() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        StandIn.tap(activity, 50, 1100);             // the chat corner
        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof ChatScreen && idle()
                && ChatManager.getInstance().messages.size() == 3, 10));

        StandIn.tap(activity, 270, 1090);            // the input box
        type("大家好");
        assertTrue(StandIn.runUntil(() -> ChatManager.getInstance().messages.size() == 4, 10));
        assertEquals("大家好", last().text);
        assertEquals("Mira", last().pet.playerName);

        StandIn.tap(activity, 100, 518);             // Tao's name
        assertTrue(StandIn.runUntil(() -> {
            try {
                return (Boolean) field("profileOpen");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 1045);            // add as a friend
        // hasTitle is set before the text
        StandIn.runUntil(() -> PetBagPanel.getInstance().hasTitle && "添加好友成功".equals(PetBagPanel.getInstance().text), 10);
        assertTrue(PetBagPanel.getInstance().hasTitle);
        assertEquals("添加好友成功", PetBagPanel.getInstance().text);
        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 360, 690);             // closes the message
        assertTrue(StandIn.runUntil(ChatTest::idle, 5));
        StandIn.tap(activity, 85, 322);              // closes the profile

        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 230, 586);             // Bo's pet
        assertTrue(StandIn.runUntil(() -> {
            try {
                return (Boolean) field("dialogOpen");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));
        assertEquals("Cinder Kit", ((HeroCard) field("dialog")).name);
        StandIn.tap(activity, 360, 690);             // closes the card

        StandIn.runUntil(() -> false, 1);
        StandIn.tap(activity, 579, 340);             // the second channel
        assertTrue(StandIn.runUntil(() -> idle() && ChatManager.getInstance().channel == 2
                && ChatManager.getInstance().messages.size() == 1, 10));
        assertEquals("服务器将于今晚维护", last().text);
    }
}
