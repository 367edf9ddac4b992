/*
 * Launches MainActivity under Robolectric after StandIn.start() and checks the opening sequence by
 * its drawn pixels. First a RelativeLayout is the first content child, then GameConfig.screen
 * takes its place, then one point of the screen's frame turns a fixed blue while a point lower
 * down stays black.
 */
package com.fs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyraria.MainActivity;

import javax.microedition.lcdui.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @After
    public void stop() {
        // GameLoader.running is static, so it is reset after each test and no test starts with the
        // previous one's value.
        GameLoader.running = false;
    }

    /** The splash shows first; three seconds later the game's canvas draws the loading page. */
    @Test
    public void splashThenLoadingPageAsPixels() throws Exception {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RelativeLayout);

        assertTrue(StandIn.runUntil(() -> content.getChildAt(0) == GameConfig.screen, 10));
        // the loading page's background (fsres/back.dat) stands above the lower fifth of the screen
        int x = (int) (10 * c.T);
        int y = (int) ((c.R_2 * 4 / 5 - 10) * c.T);
        // getFrame() may be null before the first draw, so the null check and the colour check
        // share one wait.
        assertTrue(StandIn.runUntil(() -> GameConfig.screen.getFrame() != null
                && GameConfig.screen.getFrame().getPixel(x, y) == Color.rgb(30, 45, 90), 10));
        Bitmap frame = GameConfig.screen.getFrame();
        assertEquals(Color.BLACK, frame.getPixel(x, (int) (c.R_2 * 0.9f * c.T)));
    }
}
