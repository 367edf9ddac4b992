/*
 * Logs in account 10011, opens the calamity-boss screen and walks its modes by tapping. It checks
 * each list the screen fills: rewardListA for the found bosses, petEntries for one boss's
 * fighters, rewardListB for the friends' bosses and PointsRewardList for the points rewards. The
 * dialog is checked by comparing a pixel of the drawn frame with the centre pixel of PetBagPanel's
 * frame image.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fs.game.reward.PointsReward;
import com.fs.game.reward.PointsRewardList;
import com.fs.game.screen.BossChallengeScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Calamity bosses: the bosses Kestrel found, who fought one, and the points rewards. */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BossChallengeTest {

    @After
    public void stop() {
        GameLoader.running = false;
    }

    /**
     * Shared with BossAttackTest, it returns only after rewardListA holds two entries, so callers
     * can index that list at once.
     */
    static Activity openBosses() throws Exception {
        Activity activity = ArenaTest.logIn("10011");
        assertTrue(ArenaTest.tapUntil(activity, 450, 674,
                () -> GameConfig.uiManager instanceof BossChallengeScreen
                        && ((java.util.List<?>) ArenaTest.field0(GameConfig.uiManager, "rewardListA")).size() == 2));
        return activity;
    }

    @Test
    public void bossesFightersAndPointsRewards() throws Exception {
        Activity activity = openBosses();
        BossChallengeScreen screen = (BossChallengeScreen) GameConfig.uiManager;
        List<NetEntry> bosses = (List<NetEntry>) ArenaTest.field(screen, "rewardListA");
        assertEquals(2, bosses.size());
        assertEquals("Ash Wyrm", bosses.get(0).name);
        assertEquals(3000, bosses.get(0).hp);
        assertEquals("Kestrel", bosses.get(0).finder);
        assertEquals(340, ArenaTest.field(screen, "points"));

        // The boss's picture: who fought it.
        assertTrue(ArenaTest.tapUntil(activity, 120, 660, () -> (int) ArenaTest.field0(screen, "mode") == 1));
        List<PlayerCard> fighters = (List<PlayerCard>) ArenaTest.field(screen, "petEntries");
        assertEquals(2, fighters.size());
        assertEquals("Sable", fighters.get(0).playerName);
        assertEquals(1200, fighters.get(0).lastPower);

        // Back to the bosses, then the points rewards.
        assertTrue(ArenaTest.tapUntil(activity, 87, 213, () -> (int) ArenaTest.field0(screen, "mode") == 0));
        // The friends' bosses (the lists by category, 60, category 10): killed or escaped.
        assertTrue(ArenaTest.tapUntil(activity, 600, 450,
                () -> ((List<?>) ArenaTest.field0(screen, "rewardListB")).size() == 2));
        List<NetEntry> friends = (List<NetEntry>) ArenaTest.field(screen, "rewardListB");
        assertEquals("Rowan", friends.get(0).finder);
        assertEquals("Kestrel", friends.get(0).killer);
        assertEquals(1400, friends.get(1).hp);

        // dialogOpen turns true once the points rewards dialog opens, and the rewards are then
        // read from the PointsRewardList singleton, not from the screen.
        assertTrue(ArenaTest.tapUntil(activity, 618, 545, () -> (boolean) ArenaTest.field0(screen, "dialogOpen")));
        List<PointsReward> rewards = PointsRewardList.getInstance().list;
        assertEquals(3, rewards.size());
        assertEquals("积分达到500", rewards.get(1).title);
        assertEquals("Soul Draughtx2", rewards.get(1).descriptions[3]);
        // The dialog is drawn: its panel shows PetBagPanel's frame image; back closes it to the list.
        Bitmap frame = (Bitmap) ArenaTest.field(ArenaTest.field(PetBagPanel.getInstance(), "frameImage"), "bitmap");
        // The centre pixel serves as the reference colour of the panel.
        int colour = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // Point 533, 611 of the frame falls on the dialog panel, so it matches the reference only
        // once the dialog is drawn.
        assertTrue(StandIn.runUntil(() -> GameConfig.screen.getFrame().getPixel(533, 611) == colour, 10));
        assertTrue(ArenaTest.tapUntil(activity, 87, 480, () -> !(boolean) ArenaTest.field0(screen, "dialogOpen")));
        // After back, the same pixel must differ, which shows that the panel is no longer drawn
        // over the list.
        assertTrue(StandIn.runUntil(() -> GameConfig.screen.getFrame().getPixel(533, 611) != colour, 10));
        // Closing the dialog keeps the same screen object current.
        assertTrue(GameConfig.uiManager == screen);
    }
}
