package com.fs.game;

import static org.junit.Assert.assertTrue;

import com.fs.game.screen.AccountScreen;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoadingTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * On Wi-Fi the loading page checks the network, unpacks res.zip, checks the version, connects
     * (1010, 148), syncs the resources (1016, 212, the listed downloads) and leaves for the login
     * screen.
     */
    @Test
    public void loadingPageRunsItsStepsToTheLoginScreen() throws Exception {
        StandIn.launchOnWifi();

        assertTrue(StandIn.runUntil(() -> GameConfig.uiManager instanceof AccountScreen
                && GameConfig.screen.loadingProgress == null, 90));
        assertTrue(new File(GameConfig.resourceDir, "officialRes.st").exists());
        assertTrue(new File(GameConfig.resourceDir, "res0835").exists());   // from res.zip
        assertTrue(new File(GameConfig.resourceDir, "res0366").exists());   // listed in 212, downloaded
        assertTrue(StandIn.files.notFound.isEmpty());
    }
}
