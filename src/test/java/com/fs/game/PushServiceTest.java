package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyraria.service.MessageService;
import com.fs.game.screen.MainMenuScreen;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushServiceTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * MainActivity starts the push service; its check, with the game in the background and push
     * on, polls push/index.php and posts the server's notice as a notification.
     */
    @Test
    public void theServiceNotifiesTheServersNotice() throws Exception {
        Activity activity = StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10);
        assertNotNull(activity);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        MessageService service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1).get();
        Field check = MessageService.class.getDeclaredField("checkTask");
        check.setAccessible(true);
        ((TimerTask) check.get(service)).run();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's own timer may have run its check as well (its first delay can be 0 minutes).
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("今晚八点双倍经验", shadowOf(notification).getContentText());
        }
    }
}
