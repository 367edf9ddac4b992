package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bridetra.platform.DkPlatform;
import com.fs.game.screen.CityScreen;
import com.fs.game.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventScenesTest {

    /** Each id that CityScreen.openScene handles, then the screen it opens. */
    private static final String[] SCENES = {"1 BattleScreen2", "3 SceneHost", "4 TaskScreen", "5 QuestPage",
            "6 RewardScreen", "7 RechargeScreen", "8 BattleScreen", "9 ArenaScreen", "10 SceneHost", "11 TreasureScreen",
            "12 ItemBagScreen", "13 ShopPanel", "14 MailScreen", "15 FriendPanel", "16 GuildPanel", "17 PetAlbum",
            "19 MainMenuScreen", "20 TaskScreen", "21 ChallengeScreen", "22 SceneHost", "23 SceneHost", "24 SceneHost",
            "25 RewardScreen", "26 RewardScreen", "27 ChatScreen", "28 BossChallengeScreen", "29 BattleScreen"};

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * An event's banner opens the screen its id names, from the events board, for each id (the
     * guild master of level 16 passes the level checks of the arena, treasure and guild).
     */
    @Test
    public void eachSceneIdOpensItsScreen() throws Exception {
        DkPlatform.getInstance().setLoginUid("10015");
        assertNotNull(StandIn.logIn(() -> GameConfig.uiManager instanceof MainMenuScreen, 10));
        for (String scene : SCENES) {
            int id = Integer.parseInt(scene.split(" ")[0]);
            // As a tap does: on the frame loop's lock, from the events board.
            synchronized (GameConfig.screen) {
                GameLoader.clearScreens();
                GameLoader.pushScreen(new CityScreen(null));
                CityScreen.openScene(id);
            }
            assertEquals(scene, id + " " + GameConfig.uiManager.getClass().getSimpleName());
            StandIn.runUntil(() -> !GameLoader.busy, 5);
        }
    }
}
