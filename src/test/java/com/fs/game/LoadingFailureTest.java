/*
 * Checks that, with every reported network disconnected, the game's activity stops loading and
 * shows an error dialog while its loading progress is still set. The network is cut after the
 * activity controller's create and before the rest of its lifecycle runs. The @After hook clears
 * GameLoader.running after each test.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyraria.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoadingFailureTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /** Without a network the network check stops the loading page with the code's error dialog. */
    @Test
    public void noNetworkShowsTheErrorDialog() throws Exception {
        StandIn.start();
        // The network is cut before the activity starts: its canvas then starts the network check.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The ConnectivityManager is taken from the created activity, so its Robolectric shadow is
        // the one that activity will query.
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network the manager reports is replaced, under its own type, by a DISCONNECTED info
        // with subtype 0 and isAvailable false, so no type is left connected.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // The remaining lifecycle steps run only now, with the network already cut, up to the top
        // resumed activity.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);

        // The wait passes only on a dialog that exists and is showing; one that is only created
        // would not pass.
        assertTrue(StandIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误！", shadowOf(dialog).getTitle().toString());
        assertEquals("网络未连接，请检查网络设置", shadowOf(dialog).getMessage().toString());
        // The loading progress must still be set: the dialog stops the loading page without
        // leaving it.
        assertNotNull(GameConfig.screen.loadingProgress);
    }
}
